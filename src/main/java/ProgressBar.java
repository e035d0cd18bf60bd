/*
 * Draws a horizontal bar with a one-pixel border whose interior is filled in proportion to a
 * percentage value. draw paints the border and forces a full interior redraw; drawFill repaints
 * the interior only when value differs from lastValue.
 */
import javax.microedition.lcdui.Graphics;

public class ProgressBar {
    public int x;
    public int y;
    public int width;
    public int height;
    public int value;
    public int lastValue;
    public String label;
    public int direction;
    public int fillColor;
    public int emptyColor;
    public int borderColor;

    public ProgressBar(String l, int px, int py, int w, int h, int d, int clrFill, int clrEmpty, int clrBorder) {
        label = l;
        x = px;
        y = py;
        width = w;
        height = h;
        value = 0;
        // -1 never equals a clamped value, so the first drawFill always paints.
        lastValue = -1;
        direction = d;
        fillColor = clrFill;
        emptyColor = clrEmpty;
        borderColor = clrBorder;
    }

    /**
     * Clamps to 0..100; for example -5 becomes 0 and 130 becomes 100.
     */
    public void setValue(int progress) {
        value = progress;
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
    }

    public void drawFill(Graphics g) {
        if (lastValue != value) {
            lastValue = value;

            // Rounds to the nearest pixel: width 52, value 37 gives (50 * 37 * 10 + 500) / 1000 =
            // 19.
            int fillWidth = ((width - 2) * (value) * 10 + 500) / 1000;  // calculate fill width 0-100%

            if (direction == 0) {
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, fillWidth, height - 2);
                g.setColor(emptyColor);
                g.fillRect(x + 1 + fillWidth, y + 1, width - fillWidth - 2, height - 2);
            } else {
                // Nonzero direction fills from the right edge: the empty part is drawn on the
                // left.
                int emptyWidth = width - 2 - fillWidth;
                g.setColor(fillColor);
                g.fillRect(x + 1 + emptyWidth, y + 1, width - emptyWidth - 2, height - 2);
                g.setColor(emptyColor);
                g.fillRect(x + 1, y + 1, emptyWidth, height - 2);
            }
        }
    }

    public void draw(Graphics g) {
        g.setColor(borderColor);
        g.drawRect(x, y, width - 1, height - 1);  // draw border
        // Resetting lastValue makes drawFill repaint even when value is unchanged.
        lastValue = -1;
        drawFill(g);  // draw fill
    }
}
