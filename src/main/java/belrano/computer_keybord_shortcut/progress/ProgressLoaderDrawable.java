/*
 * Draws a 90-degree stroked arc whose start angle follows the drawable's level, so animating the
 * level makes the arc spin.
 */
package belrano.computer_keybord_shortcut.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import belrano.computer_keybord_shortcut.drawable.LoaderDrawable;

/**
 * Indeterminate spinner: a quarter arc that turns with the level the ProgressBar animates.
 */
public class ProgressLoaderDrawable extends LoaderDrawable {
    private final RectF oval = new RectF();

    public ProgressLoaderDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a tenth of the shorter side but never under 4 px; bounds of 100 by 60 give
        // a stroke of 6.
        float stroke = Math.max(4f, Math.min(getBounds().width(), getBounds().height()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(getBounds());
        // The stroke is centred on the oval, so insetting by the stroke width keeps all of it
        // inside the bounds.
        oval.inset(stroke, stroke);
        // Levels 0 to 10000 map to 0 to 360 degrees; level 2500 starts the arc at 90.
        canvas.drawArc(oval, getLevel() * 360f / 10000f, 90f, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true reports that the appearance changed with the new level.
        return true;
    }
}
