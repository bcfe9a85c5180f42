/*
 * Resolves resource ids by name against the SDK resources R class, passing that class to the
 * inherited NResUtils lookups so that callers supply only the name.
 */
package id.co.raltatec.android.sdk.common;

import id.co.raltatec.android.common.NResUtils;
import id.co.raltatec.android.sdk.resources.R;

public class ViewUtil extends NResUtils {

    // Reference to R.java inside of id.co.raltatec.android.sdk.resources
    private static final Class<?> mResourceClass = R.class;

    public static int getId(String idName) {
        return getId(mResourceClass, idName);
    }

    public static int getLayoutId(String layoutName) {
        return getLayoutId(mResourceClass, layoutName);
    }

    public static int getDrawableId(String drawableName) {
        return getDrawableId(mResourceClass, drawableName);
    }

    /**
     * No anim-specific helper is used, so the generic getResourceId is called with the resource
     * type anim.
     */
    public static int getAnimId(String animName) {
        return getResourceId(mResourceClass, "anim", animName);
    }

    public static int getStringId(String stringName) {
        return getStringId(mResourceClass, stringName);
    }

    public static int getColorId(String colorName) {
        return getColorId(mResourceClass, colorName);
    }
}
