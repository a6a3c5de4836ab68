/*
 * Checks TextUtil.wrap with font 445. "//" forces a line break, and width-limited wrapping keeps
 * every line within the width without losing any characters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    @Test
    public void wrapBreaksAtDoubleSlash() {
        assertArrayEquals(new String[] {"第一行", "第二行"}, TextUtil.wrap("第一行//第二行", 200, 445));
    }

    @Test
    public void wrapBreaksWhereTheWidthIsReached() {
        String text = "方向键行走确定键交谈右软键暂停";
        // The width is measured from the first four characters, so the first line must hold
        // exactly those four.
        int width = TextUtil.stringWidth("方向键行", 445);
        String[] lines = TextUtil.wrap(text, width, 445);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(TextUtil.stringWidth(lines[i], 445) <= width);
            joined.append(lines[i]);
        }
        assertEquals("方向键行", lines[0]);
        // Joining the lines must give back the input, so wrapping neither drops nor adds
        // characters.
        assertEquals(text, joined.toString());
    }
}
