/*
 * Takes one canvas into the story once per class, and a @Before hook returns to stage 0 before
 * each test. Tests position the player by setting a cell and direction while the loop is
 * suspended, then step with keys plus five frames. Unit fields such as next and values like
 * moveBudget carry over between tests, so each test sets the ones it relies on. The helpers read
 * the player's cell back from the pixel position and the running Kind from the active unit's
 * current entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The story with variant 1: stage 0 is home, 阿强 stands at (3, 3), 小美 at (2, 1) on stage 11. */
public class StoryTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startStory() {
        game = GameDriver.toMenu();
        GameDriver.startStory(1);
    }

    @Before
    public void backOnStageZero() {
        // Re-entering only happens when an earlier test left the player on another stage.
        if (game.stage != 0) {
            enterStage(0);
        }
    }

    /** Enters a stage the way an exit does. */
    private static void enterStage(int stage) {
        game.stage = stage;
        GameDriver.enter(GameCanvas.STATE_GAME);
    }

    /** Puts the player on a cell, facing a direction (0 up, 1 down, 2 left, 3 right). */
    private static void place(int col, int row, int direction) {
        // The cursor and direction are set after a frame has run with suspended set, and suspended
        // is cleared afterwards.
        game.suspended = true;
        GameDriver.frames(1);
        game.setCursorPos(col, row);
        game.setDirection(direction, direction);
        game.suspended = false;
    }

    private static void step(int key) {
        GameDriver.press(key);
        // Five frames after a key are enough for one cell of movement, which the walking test
        // relies on.
        GameDriver.frames(5);
    }

    private static int col() {
        // A cell sits at pixel c*16+4, so adding 4 and shifting by 4 recovers c: (3*16+4+4)>>4 =
        // 56>>4 = 3.
        return (game.player.position[0] + 4) >> 4;
    }

    private static int row() {
        return (game.player.position[1] + 4) >> 4;
    }

    private static Unit unitOf(int character) {
        for (int i = 0; i < game.units.length; i++) {
            if (game.units[i] != null && game.units[i].character == character) {
                return game.units[i];
            }
        }
        // Throwing AssertionError makes a missing unit fail the test instead of returning null.
        throw new AssertionError("no unit for " + character);
    }

    private static Kind runningKind() {
        Unit u = game.scene.activeUnit;
        // Null means nothing is running: either no unit is active or its entryIndex is -1.
        return u == null || u.entryIndex == -1 ? null : u.getEntry(u.entryIndex).getKind(u.getEntry(u.entryIndex).kindIndex);
    }

    /** Confirms each kind of the running entry once it has finished showing. */
    private static void finishEntry() {
        // At most ten rounds of 8 frames plus FIRE; the loop stops early once no kind runs or busy
        // is set, as in the sleep test.
        for (int i = 0; i < 10 && runningKind() != null && !game.busy; i++) {
            GameDriver.frames(8);
            GameDriver.press(GameDriver.FIRE);
        }
    }

    @Test
    public void walkingStopsAtBlockedCellsAndCharacters() {
        // From (2, 1) facing right, DOWN only turns the player, because (2, 2) is blocked.
        place(2, 1, 3);
        step(GameDriver.DOWN);
        assertEquals("(2, 2) is blocked", 1, row());
        assertEquals(1, game.player.direction);
        step(GameDriver.RIGHT);
        assertEquals(3, col());
        step(GameDriver.DOWN);
        assertEquals(2, row());
        // The character at (3, 3) blocks the step down from (3, 2) the same way a blocked cell
        // does.
        step(GameDriver.DOWN);
        assertEquals("阿强 stands on (3, 3)", 2, row());
        step(GameDriver.LEFT);
        assertEquals("(2, 2) is blocked", 3, col());
        assertEquals(2, game.player.direction);
    }

    @Test
    public void anExitLeadsToTheOtherStageAndBack() {
        // The exit east of (6, 2) leads to stage 11 at (3, 3), and the one west of (1, 2) there
        // leads back to (5, 2).
        place(6, 2, 3);
        step(GameDriver.RIGHT);
        GameDriver.waitForState(GameCanvas.STATE_GAME);
        assertEquals(11, game.stage);
        assertEquals(3, col());
        assertEquals(3, row());
        place(1, 2, 2);
        step(GameDriver.LEFT);
        GameDriver.waitForState(GameCanvas.STATE_GAME);
        assertEquals(0, game.stage);
        assertEquals(5, col());
        assertEquals(2, row());
    }

    @Test
    public void talkingRunsTheNextEntryEachForAnHour() {
        Unit unit = unitOf(0);
        unit.next = 0;
        game.player.speeds[0] = 1;
        int budget = game.moveBudget;
        // Standing on (4, 3) facing left puts the player next to the unit at (3, 3), and FIRE
        // talks to it.
        place(4, 3, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(2);
        // Entry 0 shows a kind of type 2, finished when dialogDone is set, then one of type 7,
        // finished when barDone is set.
        assertEquals(2, runningKind().getType());
        GameDriver.waitFor(5000, new GameDriver.Check() {
            public boolean ok() {
                return ((Boolean) GameDriver.get(game.scene, "dialogDone")).booleanValue();
            }
        });
        GameDriver.press(GameDriver.FIRE);
        assertEquals(7, runningKind().getType());
        GameDriver.waitFor(5000, new GameDriver.Check() {
            public boolean ok() {
                return game.barDone;
            }
        });
        GameDriver.press(GameDriver.FIRE);
        assertEquals(null, runningKind());
        // Entry 0 raises speeds[0] from 1 to 3, adds 4 to moveBudget and advances next to 1; entry
        // 1 sets itemFlags[1] and adds another 4.
        assertEquals(3, game.player.speeds[0]);
        assertEquals(budget + 4, game.moveBudget);
        assertEquals(1, unit.next);

        GameDriver.press(GameDriver.FIRE);
        finishEntry();
        assertEquals("the letter", 1, game.player.itemFlags[1]);
        assertEquals(budget + 8, game.moveBudget);
        assertEquals(2, unit.next);
    }

    @Test
    public void aChangeIsClampedToItsMaximum() {
        unitOf(0).next = 0;
        game.player.speeds[0] = 9;
        place(4, 3, 2);
        GameDriver.press(GameDriver.FIRE);
        finishEntry();
        // Entry 0 adds 2, so 9 would become 11, which is clamped to 10.
        assertEquals(10, game.player.speeds[0]);
    }

    @Test
    public void passingMidnightStartsANewDayAndUnlocksTheMiniGames() {
        unitOf(0).next = 0;
        game.moveBudget = 94;
        int day = game.turn;
        place(4, 3, 2);
        GameDriver.press(GameDriver.FIRE);
        finishEntry();
        GameDriver.frames(2);
        // 94 plus the entry's 4 is 98, which rolls over to 2 with turn advanced by one.
        assertEquals(2, game.moveBudget);
        assertEquals(day + 1, game.turn);
        assertEquals(1, game.store.getUnlocked());
    }

    @Test
    public void sleepingAwayFromHomeEndsAtHomeOnTheNextDayAtSeven() {
        enterStage(11);
        Unit unit = unitOf(1);
        unit.next = 2;
        game.moveBudget = 80;
        int day = game.turn;
        // On stage 11, facing up from (2, 2) faces the unit at (2, 1); entry 2 leaves busy set
        // with phase 3 until FIRE, then up to 30 s pass until busy clears.
        place(2, 2, 0);
        GameDriver.press(GameDriver.FIRE);
        finishEntry();
        assertTrue(game.busy);
        assertEquals(3, game.phase);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor(30000, new GameDriver.Check() {
            public boolean ok() {
                return !game.busy;
            }
        });
        assertEquals(0, game.stage);
        assertEquals(6, col());
        assertEquals(2, row());
        assertEquals(day + 1, game.turn);
        // The player wakes on stage 0 at (6, 2) with moveBudget 28, seven times the 4 added per
        // entry, and next stays at 2.
        assertEquals(28, game.moveBudget);
        assertEquals("the last entry repeats", 2, unitOf(1).next);
    }

    @Test
    public void theGameIsSavedOncePerStage() {
        // endStage saves the first time; after clearProgress a second endStage on the same stage
        // saves nothing.
        game.scene.endStage();
        assertEquals(1, game.store.getSaveState());
        game.store.clearProgress();
        game.scene.endStage();
        assertEquals(0, game.store.getSaveState());
        enterStage(11);
        assertEquals("stage 0 was already saved", 0, game.store.getSaveState());
        assertFalse(game.stageDone);
        enterStage(0);
        assertEquals("leaving stage 11 saves it", 1, game.store.getSaveState());
    }
}
