/**
 * Resource type 8: one row per body line of space-separated integers.
 */
public class TableScene extends Scene {
    private short[][] table;

    public Scene create() {
        return new TableScene();
    }

    public void load(String[] lines) {
        table = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            table[i] = SceneManager.parseNumbers(lines[i]);
        }
    }

    public short[][] getTable() {
        return table;
    }
}
