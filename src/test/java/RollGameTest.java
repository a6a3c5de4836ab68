/*
 * Plays the dice mini-game through fields read by GameDriver. While hold is 0 the die rolls, and a
 * FIRE adds the shown face to score and uses up one round. A FIRE while the die is held changes
 * nothing. After the last round mode 2 is shown, and FIRE returns to the menu, where score slot 0
 * keeps the best result. Both tests share one canvas opened before the class runs.
 */
import static org.junit.Assert.assertEquals;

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

    /** Waits until the die rolls again after a stop, then confirms. */
    private static void confirmWhileRolling() {
        // A confirm only counts while hold is 0, as the held-die checks below show, so the helper
        // waits for the roll to resume before pressing.
        GameDriver.waitFor(5000, new GameDriver.Check() {
            public boolean ok() {
                return GameDriver.getInt(panel(), "hold") == 0;
            }
        });
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void eachConfirmAddsTheRolledFaceUntilTheRoundsRunOut() {
        GameDriver.startMiniGame(GameCanvas.STATE_ROLL, 1);
        assertEquals(5, game.roundsTotal);
        // RIGHT_SOFT pauses the game, setting mode 1, and FIRE resumes it with mode 0.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(1, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("resumed", 0, panel().mode);
        int total = 0;
        // roundsLeft goes 4, 3, 2, 1, 0 across the five confirms, and score is the running sum of
        // the faces.
        for (int round = 0; round < 5; round++) {
            confirmWhileRolling();
            int face = GameDriver.getInt(panel(), "face");
            total += face;
            assertEquals("adds the face shown", total, GameDriver.getInt(panel(), "score"));
            assertEquals(4 - round, game.roundsLeft);
            // The extra press is skipped after the fifth round because mode is then 2, and FIRE
            // there would leave for the menu.
            if (round < 4) {
                GameDriver.press(GameDriver.FIRE);
                assertEquals("the die stays on that face", face, GameDriver.getInt(panel(), "face"));
                assertEquals("a confirm while it stays is not counted", total, GameDriver.getInt(panel(), "score"));
                assertEquals(4 - round, game.roundsLeft);
            }
        }
        assertEquals(2, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
        assertEquals(total, game.store.getScore(0));
    }

    @Test
    public void aLowerResultKeepsTheBestScore() {
        // Seeds slot 0 with 200; after five rounds the slot must still read 200, so a lower result
        // does not replace it.
        game.store.saveScore(0, 200);
        GameDriver.startMiniGame(GameCanvas.STATE_ROLL, 0);
        for (int round = 0; round < 5; round++) {
            confirmWhileRolling();
        }
        assertEquals(2, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
        assertEquals(200, game.store.getScore(0));
    }
}
