/*
 * Walks the pause menu of a story started with variant 0. RIGHT_SOFT opens the list, setting
 * choice to 6, and FIRE on the first entry resumes with choice 0. The next three entries open
 * pausePage 1 (sound, toggled by UP), 2 (help, scrolled by DOWN) and 3 (a question before
 * leaving). CLEAR goes back to the list.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void thePauseMenuResumesTogglesSoundShowsHelpAndLeavesAfterAsking() {
        GameCanvas game = GameDriver.toMenu();
        GameDriver.startStory(0);
        assertEquals("variant 0 starts on stage 11", 11, game.stage);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(6, game.choice);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("resumed", 0, game.choice);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, game.pausePage);
        boolean sound = game.isSoundEnabled();
        GameDriver.press(GameDriver.UP);
        assertEquals(!sound, game.isSoundEnabled());
        GameDriver.press(GameDriver.CLEAR);

        // CLEAR keeps the cursor on the entry just used, so one DOWN reaches the next entry.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, game.pausePage);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, ((Integer) GameDriver.get(GameDriver.get("infoBar"), "first")).intValue());
        GameDriver.press(GameDriver.CLEAR);

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("asks first", 3, game.pausePage);
        // Cancelling the question returns to page 0 and stays in STATE_GAME; only FIRE followed by
        // LEFT_SOFT actually leaves.
        GameDriver.press(GameDriver.CLEAR);
        assertEquals(0, game.pausePage);
        assertEquals(GameCanvas.STATE_GAME, game.currentState);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
        assertEquals("leaving clears the saved game", 0, game.store.getSaveState());
    }
}
