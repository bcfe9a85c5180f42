/*
 * Looks up resource ids by name at run time through reflection. getResourceId builds the nested
 * class name from the given R class and a type, then reads the named static field; the five short
 * helpers only fix the type.
 */
package id.co.raltatec.android.common;

/**
 * Resource ids by name, read by reflection from the nested classes of an R class.
 */
public class NResUtils {
    private static final String KTag = NResUtils.class.getSimpleName();

    public static int getResourceId(Class<?> aRClass, String aType, String aName) {
        try {
            // An R class named a.b.R with type "layout" gives a.b.R$layout, the binary name
            // Class.forName needs for a nested class.
            Class<?> nested = Class.forName(aRClass.getName() + "$" + aType);
            return nested.getField(aName).getInt(null);
        } catch (Exception e) {
            NLog.e(KTag, "Resource not found: " + aType + "/" + aName);
            return 0;
        }
    }

    public static int getId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "id", aName);
    }

    public static int getLayoutId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "layout", aName);
    }

    public static int getDrawableId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "drawable", aName);
    }

    public static int getStringId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "string", aName);
    }

    public static int getColorId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "color", aName);
    }
}
