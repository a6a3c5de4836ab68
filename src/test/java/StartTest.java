/*
 * Starts the game, expects state 1003 right away, and checks that pressing DOWN leads to
 * STATE_MENU.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTitleAndAKeyOpensTheMenu() {
        GameCanvas game = GameDriver.start();
        assertEquals(1003, game.currentState);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
    }
}
