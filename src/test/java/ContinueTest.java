/*
 * Plays a story onto stage 11 and returns to the menu as after a restart. It then checks that
 * continuing restores variant, stage, move budget and position, and that a new game asks before
 * overwriting, then starts with turn 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void aStoryLeftOnAnotherStageContinuesThereAndANewGameAsksFirst() {
        GameCanvas game = GameDriver.toMenu();
        GameDriver.startStory(1);
        assertEquals(0, game.stage);
        // through the exit at (7, 2) to stage 11
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.frames(5);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.frames(5);
        GameDriver.waitForState(GameCanvas.STATE_GAME);
        assertEquals(11, game.stage);
        int budget = game.moveBudget;

        // the phone closes the game, which saves nothing more; the next start opens the menu
        game.stageDone = true;
        GameDriver.enter(GameCanvas.STATE_MENU);
        // Clearing these in memory shows that continuing brings them back.
        game.stage = 0;
        game.variant = 0;

        GameDriver.press(GameDriver.FIRE);
        assertEquals("continue or new game", 4, ((Integer) GameDriver.get("menuState")).intValue());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_GAME);
        assertEquals(1, game.variant);
        assertEquals(11, game.stage);
        assertEquals(budget, game.moveBudget);
        assertEquals(3 * 16 + 4, game.player.position[0]);

        // Opens the main entry again, picks its second option and confirms the character screen
        // without pressing right, so variant 0 is expected.
        GameDriver.enter(GameCanvas.STATE_MENU);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_CHOICE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("asks before overwriting", 1, ((Integer) GameDriver.get("hintMode")).intValue());
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForState(GameCanvas.STATE_GAME);
        assertEquals(0, game.variant);
        assertEquals(11, game.stage);
        assertEquals(0, game.turn);
    }
}
