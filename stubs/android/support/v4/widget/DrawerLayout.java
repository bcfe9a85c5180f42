/*
 * Stand-in for android.support.v4.widget.DrawerLayout of the Android Support Library (support-v4),
 * which the support-v4 r7 on Maven Central lacks. A frame whose children with a start or end
 * layout_gravity are drawers: hidden until opened, told to the listener when they open or close,
 * and drawn with the shadow beside them while open. No sliding, no scrim.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View aDrawerView);

        void onDrawerClosed(View aDrawerView);
    }

    private DrawerListener mListener;
    private Drawable mShadow;

    public DrawerLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) != 0) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public void setDrawerListener(DrawerListener aListener) {
        mListener = aListener;
    }

    /**
     * aGravity is ignored and only a left drawer gets the shadow, unlike the support class, which
     * keeps one per side.
     */
    public void setDrawerShadow(int aShadowResId, int aGravity) {
        mShadow = getContext().getDrawable(aShadowResId);
        invalidate();
    }

    /**
     * A gravity with no drawer does nothing here, where the support class throws
     * IllegalArgumentException.
     */
    public void openDrawer(int aGravity) {
        int side = Gravity.getAbsoluteGravity(aGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == side && !isDrawerOpen(child)) {
                child.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    mListener.onDrawerOpened(child);
                }
            }
        }
    }

    public void closeDrawer(View aDrawerView) {
        if (isDrawerOpen(aDrawerView)) {
            aDrawerView.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onDrawerClosed(aDrawerView);
            }
        }
    }

    public boolean isDrawerOpen(View aDrawerView) {
        return aDrawerView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {
        super.dispatchDraw(aCanvas);
        for (int i = 0; mShadow != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == Gravity.LEFT && isDrawerOpen(child)) {
                mShadow.setBounds(child.getRight(), child.getTop(), child.getRight() + mShadow.getIntrinsicWidth(), child.getBottom());
                mShadow.draw(aCanvas);
            }
        }
    }

    // Gravity.LEFT or RIGHT for a drawer, 0 for content
    private int drawerGravity(View aChild) {
        int gravity = ((FrameLayout.LayoutParams) aChild.getLayoutParams()).gravity;
        return gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
