package app.ui.icon;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font in assets/, loaded once.
 */
public class IconFont {

    public static final String FONT_ASSET = "iconfont.ttf";
    public static Typeface typeface;

    public static class Glyph {
        public final char character;

        public Glyph(char character) {
            this.character = character;
        }
    }

    public static synchronized Typeface typeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        }
        return typeface;
    }
}
