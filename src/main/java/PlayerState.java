/**
 * The player in the story: world position (16 pixels a cell), walking target, faced direction (0
 * up, 1 down, 2 left, 3 right), facing sprite and the values the entries change.
 */
public class PlayerState {
    public int[] target = new int[2];
    public int[] position = new int[2];
    public int direction;
    public int facing;
    public byte[] itemFlags;
    public short[] costs;
    public short[] speeds;
    public byte[] fieldFlags;
    public int baseValue;
    public int bonusValue;
    public int extraValue;
    public int total;

    /** Stops walking and zeroes the applied sum. */
    public void reset() {
        target[0] = position[0];
        target[1] = position[1];
        total = 0;
    }

    public void applyBase(int value) {
        total += value;
    }

    public void applyBonus(int value) {
        total += value;
    }

    public void applyExtra(int value) {
        total += value;
    }
}
