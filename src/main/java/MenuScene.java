/**
 * Resource type 7: one string per body line. '#' separates fields and "//" breaks a line.
 */
public class MenuScene extends Scene {
    private String[] strings;

    public Scene create() {
        return new MenuScene();
    }

    public void load(String[] lines) {
        strings = lines;
    }

    public String[] getStrings() {
        return strings;
    }
}
