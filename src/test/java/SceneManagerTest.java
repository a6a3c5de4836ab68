/*
 * Builds a SceneManager once for the class, with scene types registered at indices 1, 7 and 8, and
 * loads definitions "d". Resources are queued by id. startGroup loads them at once, while
 * loadQueued spreads the loading over updateScene calls. The tests check parsed strings and
 * tables, the loading counters, dropped resources, and that drawSprite wraps the frame index by
 * the frame count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SceneManagerTest {
    private static SceneManager manager;

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
        manager = new SceneManager();
        Scene[] types = new Scene[9];
        types[1] = new LogoScene();
        types[7] = new MenuScene();
        types[8] = new TableScene();
        manager.registerScenes(types);
        manager.loadDefinitions("d");
    }

    @Test
    public void eachSectionHoldsTheLinesUpToTheNext() {
        manager.clearQueue();
        manager.queue(55);
        manager.queue(2288);
        manager.startGroup("r");
        // Resource 55 parses as a MenuScene with 23 strings and resource 2288 as a TableScene with
        // a single row {4, 2}.
        String[] strings = ((MenuScene) manager.getResource(55)).getStrings();
        assertEquals(23, strings.length);
        assertEquals("按任意键开始", strings[7]);
        short[][] table = ((TableScene) manager.getResource(2288)).getTable();
        assertEquals(1, table.length);
        assertEquals(4, table[0][0]);
        assertEquals(2, table[0][1]);
    }

    @Test
    public void loadingOverFramesCountsAnUndefinedIdAsDoneAndDropsTheRest() {
        manager.unloadGroups();
        manager.clearQueue();
        manager.queue(2288);
        // 2288 is first loaded at once into group "r"; the queue is then replaced with 411 and
        // 2283 and loaded over frames.
        manager.startGroup("r");
        manager.clearQueue();
        manager.queue(411);
        manager.queue(2283);
        manager.loadQueued("r");
        // requiredCount 2 plus extraCount 1 give the three steps that loadedCount reaches after
        // three updateScene calls.
        assertEquals(2, manager.requiredCount);
        assertEquals(1, manager.extraCount);
        manager.updateScene();
        assertEquals(1, manager.loadedCount);
        assertEquals(true, manager.loaded);
        manager.updateScene();
        manager.updateScene();
        assertEquals(3, manager.loadedCount);
        // loaded is true after the first step but false once all three are done, with loading also
        // finished.
        assertFalse(manager.loaded);
        assertFalse(manager.loading);
        // 411 resolves to null yet still counts as a done step; 2288 is gone because it was not in
        // the new queue.
        assertNull(manager.getResource(411));
        assertNull(manager.getResource(2288));
        assertEquals(15, ((TableScene) manager.getResource(2283)).getTable().length);
    }

    @Test
    public void drawSpriteWrapsTheFrameIndex() {
        manager.clearQueue();
        manager.queue(434);
        manager.startGroup("r");
        // Sprite 434, animation 0, has 3 frames, so frame index 4 wraps to 4 mod 3 = 1.
        assertEquals(3, manager.getFrameCount(434, 0));
        assertEquals(40, manager.spriteMetric(434, 0, 4, 2));
        Image image = Image.createImage(40, 20);
        int[] pixel = new int[1];
        manager.drawSprite(image.getGraphics(), 434, 0, 4, 20, 10);
        // The pixel at (5, 5) is sampled after each draw at (20, 10): frame 4 differs from frame 0
        // and matches frame 1.
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        int frameOne = pixel[0];
        manager.drawSprite(image.getGraphics(), 434, 0, 0, 20, 10);
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertFalse(frameOne == pixel[0]);
        manager.drawSprite(image.getGraphics(), 434, 0, 1, 20, 10);
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(frameOne, pixel[0]);
    }
}
