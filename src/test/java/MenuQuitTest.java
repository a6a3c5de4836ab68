/*
 * Walks eight entries down the main menu and checks that the entry raises the quit question. It
 * then sends the left soft key and waits up to five seconds for the game's running flag to drop.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuQuitTest {
    @Test
    public void quitEntryAsksAndYesQuits() {
        GameCanvas game = GameDriver.toMenu();
        GameDriver.press(GameDriver.DOWN, 8);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(((Boolean) GameDriver.get("pendingQuit")).booleanValue());
        game.keyPressed(GameDriver.LEFT_SOFT);
        GameDriver.waitFor(5000, new GameDriver.Check() {
            public boolean ok() {
                return !((Boolean) GameDriver.get("running")).booleanValue();
            }
        });
    }
}
