/*
 * Exercises a Cursor that skips hidden items and a TextPanel whose scrolling stops at both ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    @Test
    public void cursorSkipsHiddenItems() {
        // With items 1 and 4 hidden, the shown items are 0, 2 and 3, so three of five are counted
        // and shown position 2 is item 3.
        Cursor c = new Cursor(5, 0);
        c.hide(1);
        c.hide(4);
        assertEquals(3, c.getCount());
        assertEquals(5, c.getItemCount());
        assertEquals(3, c.getItem(2));
        // next moves from 0 to 2, skipping hidden item 1; further next calls stay on 3 because 4
        // is hidden.
        c.next();
        assertEquals(2, c.getSelected());
        c.next();
        c.next();
        assertEquals("no shown item after 3", 3, c.getSelected());
        c.previous();
        c.previous();
        c.previous();
        assertEquals(0, c.getSelected());
    }

    @Test
    public void textPanelScrollStopsAtBothEnds() {
        int line = TextUtil.fontHeight(449) + 1;
        // The box is two lines tall, each fontHeight(449)+1 pixels, and holds four lines of text.
        TextPanel panel = new TextPanel(0, 0, 200, line * 2);
        panel.setText("一//二//三//四", 1, 449);
        panel.scrollUp();
        assertEquals(0, ((Integer) GameDriver.get(panel, "first")).intValue());
        panel.scrollDown();
        panel.scrollDown();
        panel.scrollDown();
        // Of four lines with two visible, first can reach at most 4 - 2 = 2, and scrollUp at the
        // top leaves it at 0.
        assertEquals("the last two lines fill the box", 2, ((Integer) GameDriver.get(panel, "first")).intValue());
    }
}
