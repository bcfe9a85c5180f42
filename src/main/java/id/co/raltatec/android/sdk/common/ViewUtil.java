package id.co.raltatec.android.sdk.common;

import id.co.raltatec.android.common.NResUtils;
import id.co.raltatec.android.sdk.resources.R;

public class ViewUtil extends NResUtils {

    // Reference to R.java inside of id.co.raltatec.android.sdk.resources
    private static final Class<?> mResourceClass = R.class;

    public static int getId(String id) {
        return getId(mResourceClass, id);
    }

    public static int getLayoutId(String layoutName) {
        return getLayoutId(mResourceClass, layoutName);
    }

    public static int getDrawableId(String drawableId) {
        return getDrawableId(mResourceClass, drawableId);
    }

    public static int getAnimId(String animId) {
        return getResourceId(mResourceClass, "anim", animId);
    }

    public static int getStringId(String stringId) {
        return getStringId(mResourceClass, stringId);
    }

    public static int getColorId(String colorId) {
        return getColorId(mResourceClass, colorId);
    }
}
