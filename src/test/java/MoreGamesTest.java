/*
 * Drives the main menu's second entry: FIRE raises the pendingMoreGames flag and RIGHT_SOFT drops
 * it again. The test then selects the entry once more and confirms with LEFT_SOFT, which must stop
 * the game loop.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesAsksThenLaunchesAndQuits() {
        GameCanvas game = GameDriver.toMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(((Boolean) GameDriver.get("pendingMoreGames")).booleanValue());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse(((Boolean) GameDriver.get("pendingMoreGames")).booleanValue());
        GameDriver.press(GameDriver.FIRE);
        // LEFT_SOFT goes straight to keyPressed instead of through GameDriver.press; the check
        // then polls the running flag for up to 5000 ms.
        game.keyPressed(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(5000, new GameDriver.Check() {
            public boolean ok() {
                return !((Boolean) GameDriver.get("running")).booleanValue();
            }
        });
    }
}
