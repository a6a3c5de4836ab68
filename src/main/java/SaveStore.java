/*
 * Keeps three records through GameCanvas's saveRecords and loadRecords, each given a starting
 * index. saveTime writes at 0, the profile setters at 1, and saveGame writes the profile and the
 * game data together starting at 1, so the saved-game flag and its data go in one call. Every
 * profile getter rereads the store, and each setter reads the profile, changes one byte and writes
 * the whole profile back. loadGame fills the player's existing arrays in place and holds the unit
 * progress for restoreUnit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The saved data in record store "hsm3": record 1 the demo time; record 2 the profile (saved-game
 * flag, variant, mini games unlocked, two best scores); record 3 the saved game.
 */
public class SaveStore {
    /**
     * Unit progress from the last loadGame, one byte per slot; while empty, restoreUnit changes
     * nothing.
     */
    private byte[] unitProgress = new byte[0];

    public SaveStore() {
        GameCanvas.getInstance().setRecords(defaults());
    }

    private static byte[][] defaults() {
        // Default sizes: 8 bytes for the time (one long), 7 for the profile (flag, variant,
        // unlocked, two 2-byte scores) and 1 for the game.
        return new byte[][] {new byte[8], new byte[7], new byte[1]};
    }

    private static byte[][] read() {
        byte[][] records = new byte[3][];
        GameCanvas.getInstance().loadRecords(records, 0);
        return records;
    }

    /** Writes the default records. */
    public void create() {
        GameCanvas.getInstance().saveRecords(defaults(), 0);
    }

    public int recordCount() {
        try {
            // With false, a missing store is not created; the exception then yields a count of 0.
            RecordStore rs = RecordStore.openRecordStore("hsm3", false);
            int count = rs.getNumRecords();
            rs.closeRecordStore();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public void saveTime(long time) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // writeLong stores the time as 8 big-endian bytes.
            new DataOutputStream(bytes).writeLong(time);
        } catch (IOException e) {
        }
        GameCanvas.getInstance().saveRecords(new byte[][] {bytes.toByteArray()}, 0);
    }

    public long loadTime() {
        try {
            // Reads the first 8 bytes back; a shorter record ends in an IOException and gives 0.
            return new DataInputStream(new ByteArrayInputStream(read()[0])).readLong();
        } catch (IOException e) {
            return 0L;
        }
    }

    private static byte[] profile() {
        return read()[1];
    }

    private static void saveProfile(byte[] profile) {
        GameCanvas.getInstance().saveRecords(new byte[][] {profile}, 1);
    }

    public byte getSaveState() {
        return profile()[0];
    }

    public int getVariant() {
        return profile()[1];
    }

    public void saveVariant(int variant) {
        byte[] p = profile();
        p[1] = (byte) variant;
        saveProfile(p);
    }

    public int getUnlocked() {
        return profile()[2];
    }

    public void unlock() {
        byte[] p = profile();
        p[2] = 1;
        saveProfile(p);
    }

    public short getScore(int k) {
        byte[] p = profile();
        // Big-endian at bytes 3 + 2k and 4 + 2k, so slot 0 uses bytes 3 and 4 and slot 1 uses 5
        // and 6; for example, bytes 1 and 44 give 300.
        return (short) (((p[3 + k * 2] & 255) << 8) | (p[4 + k * 2] & 255));
    }

    /** Keeps the higher of the stored and the new score. */
    public void saveScore(int k, int score) {
        if (score > getScore(k)) {
            byte[] p = profile();
            p[3 + k * 2] = (byte) (score >> 8);
            p[4 + k * 2] = (byte) score;
            saveProfile(p);
        }
    }

    public void clearProgress() {
        byte[] p = profile();
        // Only the flag is cleared; the game record keeps its bytes.
        p[0] = 0;
        saveProfile(p);
    }

    /** Writes the running game to record 3 and sets the saved-game flag. */
    public void saveGame() {
        GameCanvas c = GameCanvas.getInstance();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The field order must match loadGame exactly, because the record carries no tags;
            // each array is preceded by a short length.
            out.writeShort(c.stage);
            out.writeShort(c.turn);
            out.writeShort(c.moveBudget);
            out.writeShort(c.player.position[0]);
            out.writeShort(c.player.position[1]);
            out.writeByte(c.player.direction);
            out.writeByte(c.player.facing);
            writeShorts(out, c.player.speeds);
            writeShorts(out, c.player.costs);
            writeBytes(out, c.player.itemFlags);
            writeBytes(out, c.player.fieldFlags);
            writeBytes(out, c.flags);
            // One byte per unit slot: the next entry of the unit at tileMap.items[itemCount + i],
            // or 0 for an empty slot.
            byte[] progress = new byte[c.slotCount];
            for (int i = 0; i < progress.length; i++) {
                Unit u = c.tileMap.items[c.itemCount + i];
                progress[i] = (byte) (u == null ? 0 : u.next);
            }
            writeBytes(out, progress);
        } catch (IOException e) {
        }
        byte[] p = profile();
        p[0] = 1;
        // The profile, now flagged 1, and the game bytes are written in one saveRecords call
        // starting at 1.
        c.saveRecords(new byte[][] {p, bytes.toByteArray()}, 1);
    }

    /** Reads the saved game back into the canvas, after resetStage has built the player. */
    public void loadGame() {
        GameCanvas c = GameCanvas.getInstance();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(read()[2]));
            c.stage = in.readShort();
            c.turn = in.readShort();
            c.moveBudget = in.readShort();
            c.player.position[0] = in.readShort();
            c.player.position[1] = in.readShort();
            // Setting the target to the position keeps the player from walking on the first frame.
            c.player.target[0] = c.player.position[0];
            c.player.target[1] = c.player.position[1];
            c.player.direction = in.readByte();
            c.player.facing = in.readByte();
            readShorts(in, c.player.speeds);
            readShorts(in, c.player.costs);
            readBytes(in, c.player.itemFlags);
            readBytes(in, c.player.fieldFlags);
            readBytes(in, c.flags);
            // The progress was written by writeBytes, so its short length comes first.
            unitProgress = new byte[in.readShort()];
            in.readFully(unitProgress);
        } catch (IOException e) {
        }
    }

    /** Gives a unit the progress saved for its slot. */
    public void restoreUnit(Unit u) {
        // The slot is the unit's id minus itemCount, matching the index that saveGame used.
        int slot = u.id - GameCanvas.getInstance().itemCount;
        if (slot >= 0 && slot < unitProgress.length) {
            u.next = unitProgress[slot];
        }
    }

    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] values) throws IOException {
        out.writeShort(values.length);
        out.write(values);
    }

    private static void readShorts(DataInputStream in, short[] values) throws IOException {
        // Reads all n saved values so the stream stays aligned, keeping only those that fit; for
        // example, 5 saved into a 3-long array keeps the first 3, and any extra entries keep their
        // current contents.
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            short v = in.readShort();
            if (i < values.length) {
                values[i] = v;
            }
        }
    }

    private static void readBytes(DataInputStream in, byte[] values) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            byte v = in.readByte();
            if (i < values.length) {
                values[i] = v;
            }
        }
    }
}
