import javax.microedition.lcdui.Font;

/**
 * Data shared by the canvas: the font every text is drawn in.
 */
public class SharedState {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
