/**
 * The units of the story, item k built once from table base + k * step.
 */
public class TileMap {
    public Unit[] items;
    private int step;
    private int base;

    public TileMap(int count, int step, int base) {
        items = new Unit[count];
        this.step = step;
        this.base = base;
    }

    public Unit getUnit(int k) {
        if (items[k] == null) {
            TableScene table = (TableScene) SceneManager.getInstance().getResource(base + k * step);
            items[k] = new Unit(k, table.getTable());
        }
        return items[k];
    }
}
