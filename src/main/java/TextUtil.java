import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in SharedState.font. A font id >= 0 is a sprite resource whose colour the text takes; -1
 * keeps the Graphics colour.
 */
public final class TextUtil {
    public static int fontHeight(int font) {
        return SharedState.font.getHeight();
    }

    public static int stringWidth(String s, int font) {
        return SharedState.font.stringWidth(s);
    }

    /** Anchors: 1 centre, 8 right, else left; 2 centres on y, 32 bottom, else top. */
    public static void drawString(Graphics g, String s, int x, int y, int anchor, int font) {
        if (s == null) {
            return;
        }
        if (font >= 0) {
            LogoScene sheet = (LogoScene) SceneManager.getInstance().getResource(font);
            if (sheet != null && sheet.color >= 0) {
                g.setColor(sheet.color);
            }
        }
        if ((anchor & 1) != 0) {
            x -= stringWidth(s, font) / 2;
        } else if ((anchor & 8) != 0) {
            x -= stringWidth(s, font);
        }
        if ((anchor & 2) != 0) {
            y -= fontHeight(font) / 2;
        } else if ((anchor & 32) != 0) {
            y -= fontHeight(font);
        }
        g.setFont(SharedState.font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Breaks the text at "//" and wherever the next character would pass the width. */
    public static String[] wrap(String s, int width, int font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.startsWith("//", i)) {
                lines.addElement(line.toString());
                line.setLength(0);
                i++;
                continue;
            }
            if (line.length() > 0 && stringWidth(line.toString() + s.charAt(i), font) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(s.charAt(i));
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
