package app.ui.icon;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IconDrawableTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawsGlyphInIconFontCentred() {
        IconDrawable icon = new IconDrawable(app, new IconFont.Glyph('A'));
        icon.setBounds(0, 0, 60, 48);
        final StringBuilder drawn = new StringBuilder();
        icon.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ').append(x).append(' ').append(paint.getTypeface() == IconFont.typeface(app))
                        .append(' ').append(paint.getStyle());
            }
        });
        assertEquals("A 30.0 true FILL", drawn.toString());
        assertSame(IconFont.typeface(app), IconFont.typeface(app));
    }

    @Test
    public void disabledStateHalvesAlphaAndReportsChangeOnly() {
        IconDrawable icon = new IconDrawable(app, new IconFont.Glyph('A'));
        icon.setAlpha(200);
        int[] enabled = {android.R.attr.state_enabled};
        assertFalse(icon.setState(enabled));
        assertTrue(icon.setState(new int[0]));
        assertEquals(100, icon.textPaint.getAlpha());
        assertFalse(icon.setState(new int[0]));
        assertTrue(icon.setState(enabled));
        assertEquals(200, icon.textPaint.getAlpha());
    }
}
