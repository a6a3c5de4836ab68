/*
 * Runs menu checks against one game opened once for the class. After each test the cleanup returns
 * to page 0 of the main list, so the tests can run in any order. Each test moves with driver key
 * presses and reads the list cursor, page number and info panel by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static GameCanvas game;

    @BeforeClass
    public static void openMenu() {
        game = GameDriver.toMenu();
    }

    @After
    public void backToTheMainList() {
        // A test that left the menu for a game state is brought back with the soft key, up, fire,
        // soft key sequence.
        if (game.currentState != GameCanvas.STATE_MENU) {
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.press(GameDriver.UP);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.press(GameDriver.LEFT_SOFT);
            GameDriver.waitForState(GameCanvas.STATE_MENU);
        }
        // Then backs out of sub-pages until menuState is 0.
        while (((Integer) GameDriver.get("menuState")).intValue() != 0) {
            GameDriver.press(GameDriver.RIGHT_SOFT);
        }
    }

    private static Cursor mainList() {
        return (Cursor) GameDriver.get("mainMenu");
    }

    private static int page() {
        return ((Integer) GameDriver.get("menuState")).intValue();
    }

    /** Moves down the main list to an entry and opens it. */
    private static void open(int entry) {
        // Hidden entries are skipped, so the cursor can jump past the entry and open a later one.
        while (mainList().getSelected() < entry) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void mainListPagesThroughTheShownEntriesAndStopsAtBothEnds() {
        Cursor list = mainList();
        // Six entries are shown, yet indices run to 7 because skipped entries keep their numbers.
        assertEquals(6, list.getCount());
        GameDriver.press(GameDriver.UP);
        assertEquals(0, list.getSelected());
        GameDriver.press(GameDriver.DOWN);
        assertEquals("locked mini games are skipped", 2, list.getSelected());
        GameDriver.press(GameDriver.DOWN, 8);
        assertEquals(7, list.getSelected());
        // Reaching the last entry moved the view to page 3.
        assertEquals(3, ((Integer) GameDriver.get("menuPage")).intValue());
        GameDriver.press(GameDriver.UP, 8);
        assertEquals(0, list.getSelected());
        assertEquals(0, ((Integer) GameDriver.get("menuPage")).intValue());
    }

    @Test
    public void settingsTogglesTheSound() {
        open(3);
        assertEquals(1, page());
        boolean before = game.isSoundEnabled();
        GameDriver.press(GameDriver.LEFT);
        assertEquals(!before, game.isSoundEnabled());
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(before, game.isSoundEnabled());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, page());
    }

    @Test
    public void helpScrollsItsTextALineAtATime() {
        open(5);
        assertEquals(2, page());
        TextPanel help = (TextPanel) GameDriver.get("infoBar");
        // Each down press advances the first shown line by one.
        GameDriver.press(GameDriver.DOWN, 2);
        assertEquals(2, ((Integer) GameDriver.get(help, "first")).intValue());
        GameDriver.press(GameDriver.UP);
        assertEquals(1, ((Integer) GameDriver.get(help, "first")).intValue());
        GameDriver.press(GameDriver.CLEAR);
        assertEquals(0, page());
    }

    @Test
    public void aboutShowsItsText() {
        open(6);
        assertEquals(3, page());
        String[] lines = (String[]) GameDriver.get(GameDriver.get("infoBar"), "lines");
        // Checks the first wrapped line of the about text.
        assertEquals("版本：1.0", lines[0]);
    }

    @Test
    public void quitQuestionClosesOnNo() {
        // On the main page the right soft key raises the quit question, and clear dismisses it.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(((Boolean) GameDriver.get("pendingQuit")).booleanValue());
        GameDriver.press(GameDriver.CLEAR);
        assertFalse(((Boolean) GameDriver.get("pendingQuit")).booleanValue());
    }
}
