/*
 * Wraps text with TextUtil to the width left inside the margins and keeps the index of the first
 * shown line. It paints as many lines as fit from there, over an optional framed box.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text, scrolled a line at a time, optionally inside a nine-part frame.
 */
public class TextPanel {
    private int x;
    private int y;
    private int w;
    private int h;
    private int frame = -1;
    private int tileW;
    private int tileH;
    private int left;
    private int right;
    private int top;
    private int bottom;
    private String[] lines = new String[0];
    private int spacing;
    private int font = -1;
    private int first;

    public TextPanel(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void setFrame(int sprite, int tw, int th) {
        frame = sprite;
        tileW = tw;
        tileH = th;
        // A frame sets margins equal to its tile size; a later setMargins call overrides them.
        setMargins(tw, tw, th, th);
    }

    public void setMargins(int l, int r, int t, int b) {
        left = l;
        right = r;
        top = t;
        bottom = b;
    }

    /** Wraps the text to the inner width and goes back to its first line. */
    public void setText(String text, int spacing, int font) {
        // Wraps at the margins in force now, so margins must be set before the text.
        lines = TextUtil.wrap(text, w - left - right, font);
        this.spacing = spacing;
        this.font = font;
        first = 0;
    }

    private int visibleLines() {
        // Spacing is added once because n lines need only n - 1 gaps: h 100, margins 10, spacing 2
        // and a 16-pixel font give 82 / 18 = 4 lines.
        return (h - top - bottom + spacing) / (TextUtil.fontHeight(font) + spacing);
    }

    public void scrollUp() {
        if (first > 0) {
            first--;
        }
    }

    public void scrollDown() {
        // Stops once the last line is on screen.
        if (first + visibleLines() < lines.length) {
            first++;
        }
    }

    public void paintBox(Graphics g, boolean more, int tick) {
        if (frame >= 0) {
            GameCanvas.drawFramedBox(g, x, y, w, h, frame, tileW, tileH, true, false);
        }
        int lineHeight = TextUtil.fontHeight(font) + spacing;
        for (int i = 0; i < visibleLines() && first + i < lines.length; i++) {
            // Set before each line because drawString may replace it with a font sheet's colour.
            g.setColor(16777215);
            TextUtil.drawString(g, lines[first + i], x + left, y + top + i * lineHeight, 0, font);
        }
        if (more) {
            SceneManager.getInstance().drawSprite(g, 441, 17, tick, x + w - right, y + h - bottom);
        }
    }

    public void paint(Graphics g) {
        paintBox(g, false, 0);
    }
}
