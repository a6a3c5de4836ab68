/**
 * A selection over a list of items, some of which may be hidden.
 */
public class Cursor {
    private boolean[] hidden;
    private int selected;

    public Cursor(int count, int selected) {
        hidden = new boolean[count];
        this.selected = selected;
    }

    public void hide(int item) {
        hidden[item] = true;
    }

    public void show(int item) {
        hidden[item] = false;
    }

    /** The selected item's index. */
    public int getSelected() {
        return selected;
    }

    /** Moves to the previous shown item, if there is one. */
    public void previous() {
        for (int i = selected - 1; i >= 0; i--) {
            if (!hidden[i]) {
                selected = i;
                return;
            }
        }
    }

    /** Moves to the next shown item, if there is one. */
    public void next() {
        for (int i = selected + 1; i < hidden.length; i++) {
            if (!hidden[i]) {
                selected = i;
                return;
            }
        }
    }

    /** The number of shown items. */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < hidden.length; i++) {
            if (!hidden[i]) {
                count++;
            }
        }
        return count;
    }

    /** The number of all items, shown or not. */
    public int getItemCount() {
        return hidden.length;
    }

    /** The item index of the pos-th shown item. */
    public int getItem(int pos) {
        for (int i = 0; i < hidden.length; i++) {
            if (!hidden[i] && pos-- == 0) {
                return i;
            }
        }
        return -1;
    }
}
