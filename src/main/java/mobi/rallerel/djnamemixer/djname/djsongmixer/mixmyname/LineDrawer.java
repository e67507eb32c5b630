package mobi.rallerel.djnamemixer.djname.djsongmixer.mixmyname;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One straight line through the centre of the bounds, edge to edge. When glowing, the glow paint
 * is drawn first and the core paint over it; otherwise the core paint alone.
 */
public class LineDrawer extends Drawable {
    private final Paint glow;
    private final Paint core;
    private final boolean glowing;

    public LineDrawer(Paint glow, Paint core, boolean glowing) {
        this.glow = glow;
        this.core = core;
        this.glowing = glowing;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float y = bounds.exactCenterY();
        if (glowing) {
            canvas.drawLine(bounds.left, y, bounds.right, y, glow);
        }
        canvas.drawLine(bounds.left, y, bounds.right, y, core);
    }

    @Override
    public void setAlpha(int alpha) {
        glow.setAlpha(alpha);
        core.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        glow.setColorFilter(colorFilter);
        core.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
