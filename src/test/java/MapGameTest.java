/*
 * Drives the map mini game and reads the panel's private fields by reflection. One test walks the
 * marker to targets and lets the timer run out, then checks the score is saved for the level. The
 * other checks that the marker is clamped at the grid edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapGameTest {
    private static GameCanvas game;

    @BeforeClass
    public static void openMenu() {
        game = GameDriver.toMenu();
    }

    private static CreditsPanel panel() {
        return (CreditsPanel) GameDriver.get("creditsPanel");
    }

    private static int get(String name) {
        return GameDriver.getInt(panel(), name);
    }

    /** Walks the marker onto the target. */
    private static void reachTarget() {
        // Moves along x first, then y, rereading the fields after every press, since the game
        // thread handles each press.
        while (get("markerX") != get("targetX")) {
            GameDriver.press(get("markerX") < get("targetX") ? GameDriver.RIGHT : GameDriver.LEFT);
        }
        while (get("markerY") != get("targetY")) {
            GameDriver.press(get("markerY") < get("targetY") ? GameDriver.DOWN : GameDriver.UP);
        }
    }

    @Test
    public void reachingTargetsScoresUntilTheTimeRunsOut() {
        GameDriver.startMiniGame(GameCanvas.STATE_MAP, 1);
        assertEquals(7, GameDriver.getInt(panel(), "cols"));
        reachTarget();
        int score = get("score");
        assertTrue(score >= 1);
        assertFalse("the next target is elsewhere",
                get("markerX") == get("targetX") && get("markerY") == get("targetY"));
        // Cuts the timer to two frames so the round ends within the three frames waited.
        GameDriver.set(panel(), "framesLeft", 2);
        GameDriver.frames(3);
        assertEquals(2, panel().mode);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
        assertEquals(score, game.store.getScore(1));
    }

    @Test
    public void theMarkerStopsAtTheEdges() {
        GameDriver.startMiniGame(GameCanvas.STATE_MAP, 0);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, get("markerX"));
        assertEquals(0, get("markerY"));
        // Six presses from 0 would pass 4, so stopping at 4 shows the clamp.
        GameDriver.press(GameDriver.RIGHT, 6);
        GameDriver.press(GameDriver.DOWN, 6);
        assertEquals(4, get("markerX"));
        assertEquals(4, get("markerY"));
        // Leaves the mini game with the same key sequence as MenuTest's cleanup.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForState(GameCanvas.STATE_MENU);
    }
}
