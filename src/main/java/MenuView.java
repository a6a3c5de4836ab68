/*
 * Holds a box's bounds and colours. setText wraps the text to the inner width once, and draw fills
 * the box, frames it if asked and lays out the stored lines by the anchor bits. Until setText
 * runs, lines is empty and draw shows only the box.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A filled box of wrapped text, used by the demo end screen.
 */
public class MenuView {
    private int x;
    private int y;
    private int w;
    private int h;
    private boolean framed;
    private int background;
    private int textColor;
    private String[] lines = new String[0];
    private int spacing;
    private int font;

    public static MenuView create(int x, int y, int w, int h, boolean framed) {
        MenuView view = new MenuView();
        view.x = x;
        view.y = y;
        view.w = w;
        view.h = h;
        view.framed = framed;
        return view;
    }

    public void setColors(int background, int text) {
        this.background = background;
        textColor = text;
    }

    public void setText(String text, int spacing, int font) {
        // Wraps to the width minus 4 pixels of padding on each side, matching the x + 4 and x + w
        // - 4 that draw uses.
        lines = TextUtil.wrap(text, w - 8, font);
        this.spacing = spacing;
        this.font = font;
    }

    /** Fills the box and draws the lines aligned by the anchor (1 centre, 8 right; 2 middle). */
    public void draw(Graphics g, int anchor) {
        g.setColor(background);
        g.fillRect(x, y, w, h);
        if (framed) {
            g.setColor(textColor);
            // Uses w - 1 and h - 1 because drawRect covers width + 1 by height + 1 pixels.
            g.drawRect(x, y, w - 1, h - 1);
        }
        int lineHeight = TextUtil.fontHeight(font) + spacing;
        int ty = y + 4;
        if ((anchor & 2) != 0) {
            // Centres the text block vertically; for example, 3 lines of 20 pixels in a 100-high
            // box start 20 below y.
            ty = y + (h - lines.length * lineHeight) / 2;
        }
        int tx = x + 4;
        if ((anchor & 1) != 0) {
            tx = x + w / 2;
        } else if ((anchor & 8) != 0) {
            tx = x + w - 4;
        }
        for (int i = 0; i < lines.length; i++) {
            g.setColor(textColor);
            // Only the horizontal bits 1 and 8 pass to drawString; the vertical placement is
            // already in ty.
            TextUtil.drawString(g, lines[i], tx, ty + i * lineHeight, anchor & 9, font);
        }
    }
}
