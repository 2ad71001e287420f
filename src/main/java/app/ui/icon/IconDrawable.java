/*
 * A Drawable that draws one icon-font character, scaled to its bounds and centered. Color, alpha,
 * and color filter are kept on one shared TextPaint. setState halves the alpha when the enabled
 * state is missing, relative to the value last given to setAlpha.
 */
package app.ui.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class IconDrawable extends Drawable {
    public final IconFont.Glyph iconSpec;
    public final Context context;
    public TextPaint textPaint;
    public static final int ANDROID_ACTIONBAR_ICON_SIZE_DP = 24;
    /**
     * A value of -1 tells the framework the drawable has no intrinsic size, so it takes whatever
     * bounds it is given.
     */
    public int intrinsicSize = -1;
    /**
     * The base alpha that setState restores or halves, kept apart from the paint's current alpha.
     */
    public int alpha = 255;

    public IconDrawable(Context context, IconFont.Glyph iconSpec) {
        this.context = context;
        this.iconSpec = iconSpec;

        textPaint = new TextPaint();
        textPaint.setTypeface(IconFont.typeface(context));
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setUnderlineText(false);
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
    }



    /**
     * Takes a color resource id, not a color value. The alpha set on the drawable stays.
     */
    public IconDrawable setIconColor(int color)
    {
        int paintAlpha = textPaint.getAlpha();
        textPaint.setColor(context.getResources().getColor(color));
        textPaint.setAlpha(paintAlpha);
        invalidateSelf();
        return this;
    }

    @Override
    public void clearColorFilter() {
        textPaint.setColorFilter(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // The text size follows the bounds height, so the glyph scales with whatever size the
        // drawable is given.
        textPaint.setTextSize(getBounds().height());

        Rect textBounds = new Rect();
        String iconText = String.valueOf(iconSpec.character);
        textPaint.getTextBounds(iconText, 0, 1, textBounds);

        // Baseline that centers the glyph vertically in the bounds
        float shift = (getBounds().height() - textBounds.height()) / 2.0F + textBounds.height() - textBounds.bottom;
        // Example: bounds height 48, glyph bounds height 40 with bottom 2 gives a baseline (48 -
        // 40) / 2 + 40 - 2 = 42 below the top of the bounds.
        canvas.drawText(iconText, getBounds().exactCenterX(), getBounds().top + shift, textPaint);
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getOpacity() {
        // Anti-aliased glyph edges and the surrounding area are not opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored so that setState can derive the enabled and disabled alpha from it later.
        this.alpha = alpha;
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        int oldAlpha = textPaint.getAlpha();
        int newAlpha;
        if (StateUtils.isEnabled(stateSet)) {
            newAlpha = alpha;
        } else {
            // Integer halving: 255 becomes 127 when disabled.
            newAlpha = alpha / 2;
        }
        textPaint.setAlpha(newAlpha);
        // Returns true only when the alpha actually changed, which tells the framework a redraw is
        // needed.
        return oldAlpha != newAlpha;
    }

    @Override
    public boolean isStateful() {
        return true;
    }




}
