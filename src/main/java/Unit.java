/**
 * A character's entries. entryIndex is the running entry, -1 when idle; next is the entry the next
 * talk runs, and the last one repeats.
 */
public class Unit {
    public int id;
    public int character;
    public Entry[] entries;
    public int entryIndex = -1;
    public int next;

    /** Row 0 of the table is {character}; each further row is an entry. */
    public Unit(int id, short[][] table) {
        this.id = id;
        character = table[0][0];
        entries = new Entry[table.length - 1];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry(table[i + 1]);
        }
    }

    public Entry getEntry(int i) {
        return entries[i];
    }
}
