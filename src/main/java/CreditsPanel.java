/*
 * Runs a timed chase over a grid. The constructor reads the grid size and a frame budget from the
 * table row that the canvas's choiceIndex picks, then places the first target. update counts the
 * frames down, handleInput moves the marker and scores when it reaches the target, and paint draws
 * the grid and the labels. All three share mode; once it reaches 2, only a confirm key leaves,
 * which saves the score in slot 1 and returns to the menu.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Mini game two: the arrows move a marker over a grid; reaching the drawn target scores and draws
 * the next, until the frames run out. mode 0 play, 1 paused, 2 result. Table 330 row level =
 * {columns, rows, frames}.
 */
public class CreditsPanel {
    public int mode;
    private int cols;
    private int rows;
    private int framesLeft;
    private int markerX;
    private int markerY;
    private int targetX;
    private int targetY;
    private int score;

    public CreditsPanel() {
        GameCanvas c = GameCanvas.getInstance();
        // The level row is picked by choiceIndex, so that field must be set before this panel is
        // built.
        short[] row = ((TableScene) c.sceneManager.getResource(330)).getTable()[c.choiceIndex];
        cols = row[0];
        rows = row[1];
        framesLeft = row[2];
        // markerX and markerY are still 0 here, so the first target is never the top-left cell.
        nextTarget();
    }

    private void nextTarget() {
        GameCanvas c = GameCanvas.getInstance();
        // Redraws while the target lands on the marker's cell, so each new target needs at least
        // one move.
        do {
            targetX = c.randomBetween(0, cols - 1);
            targetY = c.randomBetween(0, rows - 1);
        } while (targetX == markerX && targetY == markerY);
    }

    public void pause() {
        GameCanvas c = GameCanvas.getInstance();
        mode = 1;
        c.pausePage = 0;
        c.menuSel = 0;
    }

    public void update() {
        // Counts down only in play. At zero the count is pinned to 0, so the time label never goes
        // negative, and mode 2 stops any further counting.
        if (mode == 0 && --framesLeft <= 0) {
            framesLeft = 0;
            mode = 2;
        }
    }

    public void handleInput() {
        GameCanvas c = GameCanvas.getInstance();
        int key = c.pressedAction;
        if (mode == 1) {
            c.handlePauseMenu(2);
        } else if (mode == 2) {
            // In the result screen only keys 1 and 7 act; saveScore keeps the higher of the stored
            // and the new score.
            if (key == 1 || key == 7) {
                c.store.saveScore(1, score);
                c.changeState(GameCanvas.STATE_MENU);
            }
        } else if (key == 2 || key == 20) {
            pause();
        } else {
            // Each move is bounded by the grid edges, which keeps the marker in 0..cols-1 by
            // 0..rows-1; only one direction applies per press.
            if (key == 3 && markerY > 0) {
                markerY--;
            } else if (key == 4 && markerY < rows - 1) {
                markerY++;
            } else if (key == 5 && markerX > 0) {
                markerX--;
            } else if (key == 6 && markerX < cols - 1) {
                markerX++;
            }
            // Checked after every key in play, including keys that did not move the marker.
            if (markerX == targetX && markerY == targetY) {
                score++;
                nextTarget();
            }
        }
    }

    public void paint(Graphics r) {
        GameCanvas c = GameCanvas.getInstance();
        SceneManager sm = c.sceneManager;
        String labels = ((MenuScene) sm.getResource(55)).getStrings()[22];
        int w = c.i_screenWidth;
        r.setColor(3234993);
        r.fillRect(0, 0, w, c.i_screenHeight);
        c.drawGridLines(r);
        c.drawBottomRow(r);
        // The cell pitch is metric 2 of sprite 372 plus a 2-pixel gap, and the grid is centred:
        // for example, 5 columns at pitch 20 on a 240-wide screen start at x0 = 70.
        int size = sm.spriteMetric(372, 0, 0, 2) + 2;
        int x0 = (w - cols * size) / 2;
        int y0 = (c.i_screenHeight - rows * size) / 2;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // When marker and target share a cell, the marker sprite wins.
                int sprite = x == markerX && y == markerY ? 370 : x == targetX && y == targetY ? 371 : 372;
                sm.drawSprite(r, sprite, 0, 0, x0 + x * size, y0 + y * size);
            }
        }
        sm.drawSprite(r, 373, 0, 0, x0 - 2, y0 - 2);
        sm.drawSprite(r, 374, 0, 0, x0 + cols * size, y0 + rows * size);
        TextUtil.drawString(r, GameCanvas.splitItem(labels, 2) + ":" + score, 5, y0 - 4, 32, 445);
        // Seconds left = frames × frameDelay / 1000; for example, 250 frames at 80 ms show 20.
        TextUtil.drawString(r, GameCanvas.splitItem(labels, 3) + ":" + (framesLeft * c.frameDelay / 1000), w - 5, y0 - 4, 40, 445);
        if (mode == 1) {
            c.paintPauseMenu(r);
        } else if (mode == 2) {
            c.paintMessage(r, GameCanvas.splitItem(labels, 4) + ":" + score, -1, -1);
            c.paintHudLabel(r, 0);
        } else {
            c.paintHudLabel(r, 4);
        }
    }
}
