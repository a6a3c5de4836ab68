import javax.microedition.lcdui.Image;

/**
 * Resource type 1, a sprite: the first line is the image path, followed for a font sheet by its
 * colour as "r g b"; each further line is an animation, six numbers a frame: x y w h ox oy.
 */
public class LogoScene extends Scene {
    public Image image;
    /** The text colour when this sheet is a font, -1 otherwise. */
    public int color = -1;
    public short[][] anims;

    public Scene create() {
        return new LogoScene();
    }

    public void load(String[] lines) {
        int space = lines[0].indexOf(' ');
        String path = space < 0 ? lines[0] : lines[0].substring(0, space);
        if (space >= 0) {
            short[] rgb = SceneManager.parseNumbers(lines[0].substring(space + 1));
            color = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
        }
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            image = null;
        }
        anims = new short[lines.length - 1][];
        for (int i = 1; i < lines.length; i++) {
            anims[i - 1] = SceneManager.parseNumbers(lines[i]);
        }
    }
}
