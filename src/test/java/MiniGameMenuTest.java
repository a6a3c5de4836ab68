/*
 * Unlocks the mini games and saves a best score of 7 for level 1. It then checks that the scores
 * page shows that score and that the level list starts the map game at the chosen level.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiniGameMenuTest {
    private static int page() {
        return ((Integer) GameDriver.get("menuState")).intValue();
    }

    @Test
    public void miniGamesOpenTheBestScoresAndALevelList() {
        GameCanvas game = GameDriver.toMenu();
        game.store.unlock();
        game.store.saveScore(1, 7);
        // the list is rebuilt when the main page is entered again
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, ((Cursor) GameDriver.get("mainMenu")).getSelected());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(5, page());
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(7, ((short[]) GameDriver.get("valueData"))[1]);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(6, page());
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_MAP);
        // The level chosen with two down presses becomes choiceIndex.
        assertEquals(2, game.choiceIndex);
    }
}
