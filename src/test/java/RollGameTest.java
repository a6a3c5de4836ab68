import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RollGameTest {
    private static GameCanvas game;

    @BeforeClass
    public static void openMenu() {
        game = GameDriver.toMenu();
    }

    private static IntroPanel panel() {
        return (IntroPanel) GameDriver.get("introPanel");
    }

    @Test
    public void eachConfirmAddsTheRolledFaceUntilTheRoundsRunOut() {
        GameDriver.startMiniGame(GameCanvas.STATE_ROLL, 1);
        assertEquals(5, game.roundsTotal);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(1, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("resumed", 0, panel().mode);
        int total = 0;
        for (int round = 0; round < 5; round++) {
            GameDriver.press(GameDriver.FIRE);
            int face = GameDriver.getInt(panel(), "score") - total;
            assertTrue("adds a face of the die", face >= 1 && face <= 6);
            assertEquals(4 - round, game.roundsLeft);
            total += face;
        }
        assertEquals(2, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
        assertEquals(total, game.store.getScore(0));
    }

    @Test
    public void aLowerResultKeepsTheBestScore() {
        game.store.saveScore(0, 200);
        GameDriver.startMiniGame(GameCanvas.STATE_ROLL, 0);
        for (int round = 0; round < 5; round++) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(2, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
        assertEquals(200, game.store.getScore(0));
    }
}
