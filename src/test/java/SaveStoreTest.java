/*
 * Checks SaveStore against the record store named "hsm3": defaults on a fresh store, keeping the
 * best score, and a field-by-field round trip of a saved game. All three tests share one canvas
 * opened before the class runs. Reads use a SaveStore separate from the one that wrote, so the
 * values come back through the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.toMenu();
    }

    @Test
    public void aNewStoreReadsTheDefaultsAndCreateWritesThem() throws Exception {
        // Deleting the store first means the reads below start from no records at all.
        RecordStore.deleteRecordStore("hsm3");
        SaveStore store = new SaveStore();
        assertEquals(0, store.recordCount());
        assertEquals(0, store.getSaveState());
        assertEquals(0, store.getScore(1));
        // Reading from an empty store leaves three records behind, and create() afterwards adds
        // none.
        assertEquals(3, store.recordCount());
        store.create();
        assertEquals(3, store.recordCount());
        store.saveTime(905000L);
        assertEquals(905000L, new SaveStore().loadTime());
    }

    @Test
    public void saveScoreKeepsTheHigherScore() {
        // Saving 5 over 12 keeps 12, while 300 replaces it; slot 1 is never written and reads 0.
        game.store.saveScore(0, 12);
        game.store.saveScore(0, 5);
        assertEquals(12, new SaveStore().getScore(0));
        game.store.saveScore(0, 300);
        assertEquals(300, new SaveStore().getScore(0));
        assertEquals(0, new SaveStore().getScore(1));
    }

    @Test
    public void aSavedGameReadsBackFieldByField() {
        GameDriver.startStory(1);
        // Fields are poked only after two frames have run with suspended set, and suspended is
        // cleared at the end of the test.
        game.suspended = true;
        GameDriver.frames(2);
        game.turn = 3;
        game.moveBudget = 70;
        game.setCursorPos(2, 3);
        game.setDirection(2, 2);
        game.player.speeds[1] = 6;
        game.player.costs[0] = 9;
        game.player.itemFlags[2] = 1;
        game.player.fieldFlags[1] = 1;
        game.flags[100] = 5;
        game.tileMap.items[game.itemCount + 1].next = 2;
        game.store.saveGame();

        // Every saved field is zeroed before loading, so each assert below can only pass through
        // loadGame.
        game.turn = 0;
        game.moveBudget = 0;
        game.setCursorPos(0, 0);
        game.setDirection(0, 0);
        game.player.speeds[1] = 0;
        game.player.costs[0] = 0;
        game.player.itemFlags[2] = 0;
        game.player.fieldFlags[1] = 0;
        game.flags[100] = 0;
        SaveStore store = new SaveStore();
        assertEquals(1, store.getSaveState());
        assertEquals(1, store.getVariant());
        store.loadGame();
        assertEquals(0, game.stage);
        assertEquals(3, game.turn);
        assertEquals(70, game.moveBudget);
        // Cell (2, 3) loads as pixel position col*16+4, row*16+4, that is (36, 52), with target
        // equal to position.
        assertArrayEquals(new int[] {2 * 16 + 4, 3 * 16 + 4}, game.player.position);
        assertArrayEquals(game.player.position, game.player.target);
        assertEquals(2, game.player.direction);
        assertEquals(6, game.player.speeds[1]);
        assertEquals(9, game.player.costs[0]);
        assertEquals(1, game.player.itemFlags[2]);
        assertEquals(1, game.player.fieldFlags[1]);
        assertEquals(5, game.flags[100]);
        // A fresh unit with the same index and a one-cell table gets next = 2 back from
        // restoreUnit.
        Unit unit = new Unit(game.itemCount + 1, new short[][] {{1}});
        store.restoreUnit(unit);
        assertEquals(2, unit.next);
        game.suspended = false;
    }
}
