/*
 * Holds one anti-aliased Paint that subclasses draw with; each setter changes the paint and then
 * invalidates, so the next draw uses the new value.
 */
package belrano.computer_keybord_shortcut.drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the loading spinners: a drawable painted in one colour.
 */
public abstract class LoaderDrawable extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because anti-aliased edges and alpha leave some pixels
        // partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
