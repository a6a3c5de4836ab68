/*
 * Checks that computeTile inverts computeRect for 16-pixel cells over columns and rows -2 to 2,
 * including a point one pixel inside each cell.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileMathTest {
    @Test
    public void computeTileUndoesComputeRectAndRoundsDown() {
        int[] p = new int[2];
        int[] t = new int[2];
        for (int u = -2; u <= 2; u++) {
            for (int v = -2; v <= 2; v++) {
                GameCanvas.computeRect(p, u, v, 16);
                GameCanvas.computeTile(t, p[0], p[1]);
                assertEquals(u, t[0]);
                assertEquals(v, t[1]);
                GameCanvas.computeTile(t, p[0] + 1, p[1] + 1);
                assertEquals("inside the cell", u, t[0]);
                assertEquals("inside the cell", v, t[1]);
            }
        }
        // Pixel -1 maps to column -1, not 0, so negative coordinates round toward negative
        // infinity rather than toward zero.
        GameCanvas.computeTile(t, -1, 0);
        assertEquals(-1, t[0]);
        assertEquals(0, t[1]);
    }

    @Test
    public void newIntArrayHasTheSizeAsked() {
        assertEquals(5, GameCanvas.newIntArray(5).length);
    }
}
