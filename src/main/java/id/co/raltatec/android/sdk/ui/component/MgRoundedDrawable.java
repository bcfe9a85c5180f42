/*
 * Fills its bounds with a bitmap tiled in both directions and clipped to a rounded rectangle. The
 * shader is built once in the constructor, and each draw only refreshes the rectangle from the
 * current bounds.
 */
package id.co.raltatec.android.sdk.ui.component;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A background that repeats a bitmap over its bounds, with rounded corners.
 */
public class MgRoundedDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mCornerRadius;

    public MgRoundedDrawable(Bitmap aBitmap, float aCornerRadius) {
        mCornerRadius = aCornerRadius;
        // REPEAT on both axes tiles the bitmap when the bounds are larger than it; the shader's
        // tiles are laid from the canvas origin, not from the bounds' corner.
        mPaint.setShader(new BitmapShader(aBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void draw(Canvas aCanvas) {
        // Bounds are read at every draw because they can change after construction; reusing mRect
        // avoids an allocation per frame.
        mRect.set(getBounds());
        aCanvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int aAlpha) {
        mPaint.setAlpha(aAlpha);
    }

    @Override
    public void setColorFilter(ColorFilter aColorFilter) {
        mPaint.setColorFilter(aColorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the rounded rectangle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
