/**
 * A run of kinds played one after another; kindIndex is the one running.
 */
public class Entry {
    public Kind[] kinds;
    public int kindIndex;

    /** Reads kinds of four numbers each: type a b c. */
    public Entry(short[] row) {
        kinds = new Kind[row.length / 4];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = new Kind(row[i * 4], row[i * 4 + 1], row[i * 4 + 2], row[i * 4 + 3]);
        }
    }

    public Kind getKind(int i) {
        return kinds[i];
    }
}
