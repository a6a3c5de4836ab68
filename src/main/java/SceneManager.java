/*
 * Keeps one shared manager whose scenes array maps resource ids to loaded objects, sized by
 * loadDefinitions. A load parses the data file into sections and, for each id, asks the registered
 * type of its definition for an instance and hands it the body lines. startGroup loads the queued
 * ids at once. loadQueued builds steps that updateScene runs a batch per call, also dropping
 * loaded ids that were not queued, while flags and counters report progress. Sprite calls read
 * frames of six shorts from LogoScene resources.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Loads the resources of a pack. A definitions file has a line "id type" per resource, type
 * indexing the registered scene types; a data file holds a section per id: a line "@id", then the
 * body lines up to the next '@'. scenes[id] holds each loaded resource.
 */
public class SceneManager {
    private static SceneManager instance;

    /**
     * Grown, never shrunk, by loadDefinitions; load writes here, so ids must be defined first.
     */
    public Scene[] scenes = new Scene[0];
    public Sound[] sounds;
    public boolean switching;
    public boolean loading;
    public boolean loaded;
    public boolean loadPending;
    public boolean paused;
    public boolean booting;
    public int sceneDelay;
    public int loadBatch = 1;
    /**
     * loadedCount rises once per step and reaches requiredCount + extraCount when the steps run
     * out.
     */
    public int requiredCount;
    public int extraCount;
    public int loadedCount;

    /**
     * Indexed by each definition's type number; registerScenes must run before any load.
     */
    private Scene[] types;
    private Hashtable definitions = new Hashtable();
    private Vector queued = new Vector();
    /** Steps left of loadQueued: an id >= 0 to load, -1 - id to drop. */
    private Vector steps = new Vector();
    /**
     * Held only while a group or a queued load runs.
     */
    private Hashtable sections;

    public static SceneManager create() {
        instance = new SceneManager();
        return instance;
    }

    public static SceneManager getInstance() {
        return instance;
    }

    public void registerScenes(Scene[] sceneTypes) {
        types = sceneTypes;
    }

    public void loadDefinitions(String name) {
        definitions = new Hashtable();
        String[] lines = readLines(name);
        int size = scenes.length;
        for (int i = 0; i < lines.length; i++) {
            // def[0] is the id and def[1] the type; a repeated id keeps the last type.
            short[] def = parseNumbers(lines[i]);
            definitions.put(new Integer(def[0]), new Integer(def[1]));
            if (def[0] >= size) {
                size = def[0] + 1;
            }
        }
        // Sized to the highest id plus one, keeping loaded entries: ids 3 and 9 over an empty
        // array give ten slots.
        Scene[] grown = new Scene[size];
        System.arraycopy(scenes, 0, grown, 0, scenes.length);
        scenes = grown;
    }

    public void clearQueue() {
        queued.removeAllElements();
    }

    public void queue(int id) {
        queued.addElement(new Integer(id));
    }

    /** Loads the queued ids at once. */
    public void startGroup(String name) {
        sections = readSections(name);
        for (int i = 0; i < queued.size(); i++) {
            load(((Integer) queued.elementAt(i)).intValue());
        }
        sections = null;
    }

    /** Starts loading the queued ids over the next frames, dropping the loaded ids not queued. */
    public void loadQueued(String name) {
        sections = readSections(name);
        steps.removeAllElements();
        for (int i = 0; i < queued.size(); i++) {
            steps.addElement(queued.elementAt(i));
        }
        extraCount = 0;
        for (int id = 0; id < scenes.length; id++) {
            if (scenes[id] != null && !queued.contains(new Integer(id))) {
                // Drops are stored as -1 - id so that id 0 still reads negative; updateScene turns
                // -4 back into id 3.
                steps.addElement(new Integer(-1 - id));
                extraCount++;
            }
        }
        requiredCount = queued.size();
        loadedCount = 0;
        switching = true;
        loading = true;
        loaded = true;
    }

    public void updateScene() {
        // Takes at most loadBatch steps from the front, so loads run before drops.
        for (int n = 0; n < loadBatch && steps.size() > 0; n++) {
            int id = ((Integer) steps.elementAt(0)).intValue();
            steps.removeElementAt(0);
            if (id >= 0) {
                load(id);
            } else {
                scenes[-1 - id] = null;
            }
            loadedCount++;
        }
        // Also runs when idle, keeping the flags cleared.
        if (steps.size() == 0) {
            sections = null;
            loaded = false;
            loading = false;
            loadPending = false;
        }
    }

    public void unloadGroups() {
        for (int i = 0; i < scenes.length; i++) {
            scenes[i] = null;
        }
    }

    public Scene getResource(int id) {
        // Null for ids out of range or not loaded.
        return id >= 0 && id < scenes.length ? scenes[id] : null;
    }

    public void drawSprite(Graphics g, int id, int anim, int frame, int x, int y) {
        LogoScene sprite = (LogoScene) getResource(id);
        if (sprite == null) {
            return;
        }
        short[] f = sprite.anims[anim];
        int k = frameOffset(f, frame);
        g.drawRegion(sprite.image, f[k], f[k + 1], f[k + 2], f[k + 3], 0, x + f[k + 4], y + f[k + 5],
                Graphics.TOP | Graphics.LEFT);
    }

    /** The k-th of the six numbers of a frame: 0 x, 1 y, 2 width, 3 height, 4 and 5 the offset. */
    public int spriteMetric(int id, int anim, int frame, int k) {
        short[] f = ((LogoScene) getResource(id)).anims[anim];
        return f[frameOffset(f, frame) + k];
    }

    public int getFrameCount(int id, int anim) {
        return ((LogoScene) getResource(id)).anims[anim].length / 6;
    }

    private static int frameOffset(short[] anim, int frame) {
        int count = anim.length / 6;
        // Wraps both ways: with 4 frames, frame 9 gives offset 6 and frame -1 gives (-1 + 4) % 4 *
        // 6 = 18.
        return (frame % count + count) % count * 6;
    }

    private void load(int id) {
        Integer type = (Integer) definitions.get(new Integer(id));
        String[] body = (String[]) sections.get(new Integer(id));
        // An id lacking a definition or a section in this file is skipped, and its slot is left
        // unchanged.
        if (type == null || body == null) {
            return;
        }
        // Data types return a fresh object; the others return the registered instance.
        Scene scene = types[type.intValue()].create();
        scene.load(body);
        scenes[id] = scene;
    }

    private Hashtable readSections(String name) {
        Hashtable table = new Hashtable();
        String[] lines = readLines(name);
        Vector body = null;
        for (int i = 0; i <= lines.length; i++) {
            if (i == lines.length || lines[i].charAt(0) == '@') {
                if (body != null) {
                    // Element 0 is the id, so body lines start at 1: "@3", "a", "b", "@5" gives 3
                    // -> {a, b} and 5 -> {}.
                    String[] b = new String[body.size() - 1];
                    for (int j = 0; j < b.length; j++) {
                        b[j] = (String) body.elementAt(j + 1);
                    }
                    table.put(body.elementAt(0), b);
                }
                if (i < lines.length) {
                    body = new Vector();
                    body.addElement(Integer.valueOf(lines[i].substring(1).trim()));
                }
            } else if (body != null) {
                body.addElement(lines[i]);
            }
        }
        return table;
    }

    /** The non-empty lines of a UTF-8 text file at the jar's root. */
    private String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole file is buffered before decoding, so a UTF-8 character never splits across
            // reads.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                // Blank lines are dropped here, so neither parser sees them.
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The space-separated integers of a line. */
    public static short[] parseNumbers(String line) {
        Vector values = new Vector();
        int start = 0;
        // The <= takes the number that ends at the line's end; extra spaces give empty pieces,
        // which are skipped below.
        while (start <= line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                values.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        short[] numbers = new short[values.size()];
        for (int i = 0; i < numbers.length; i++) {
            // Values outside the short range throw.
            numbers[i] = Short.parseShort((String) values.elementAt(i));
        }
        return numbers;
    }
}
