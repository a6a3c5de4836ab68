/*
 * Runs a dice-stopping game whose three modes are shared by update, handleInput and paint. update
 * rolls the face every speed ticks unless a hold is counting down. handleInput stops the die, adds
 * the face and counts rounds down on the canvas. paint draws the face, the rounds and the score.
 * The round counters live in GameCanvas, so the constructor resets them for each new panel.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Mini game one: a die rolls through its faces; confirm stops it and adds the face to the score,
 * and the die stays on that face for about a second before it rolls again, for a number of rounds.
 * mode 0 play, 1 paused, 2 result. Table 2291 row level = {rounds, speed}.
 */
public class IntroPanel {
    public int mode;
    private int speed;
    /**
     * Faces cycle through 1..6, starting on 1.
     */
    private int face = 1;
    private int tick;
    private int score;
    private int hold;

    public IntroPanel() {
        GameCanvas c = GameCanvas.getInstance();
        // The row is chosen by the canvas's choiceIndex, which must be set beforehand.
        short[] row = ((TableScene) c.sceneManager.getResource(2291)).getTable()[c.choiceIndex];
        c.roundsTotal = row[0];
        c.roundsLeft = row[0];
        speed = row[1];
    }

    public void pause() {
        GameCanvas c = GameCanvas.getInstance();
        mode = 1;
        c.pausePage = 0;
        c.menuSel = 0;
    }

    public void update() {
        // tick keeps counting while paused, so the first roll after resuming can come sooner than
        // speed ticks.
        tick++;
        if (mode == 0 && hold > 0) {
            hold--;
        } else if (mode == 0 && tick % speed == 0) {
            // face % 6 + 1 steps 6 back to 1, since 6 % 6 + 1 = 1.
            face = face % 6 + 1;
        }
    }

    public void handleInput() {
        GameCanvas c = GameCanvas.getInstance();
        int key = c.pressedAction;
        if (mode == 1) {
            c.handlePauseMenu(1);
        } else if (mode == 2) {
            if (key == 1 || key == 7) {
                c.store.saveScore(0, score);
                c.changeState(GameCanvas.STATE_MENU);
            }
        } else if (key == 2 || key == 20) {
            pause();
        } else if ((key == 1 || key == 7) && hold == 0) {
            score += face;
            // The number of frames in one second; for example, 1000 / 50 ms gives 20 held frames.
            hold = (int) (1000L / c.frameDelay);
            c.roundsLeft--;
            // Using <= 0 also ends the game after the first stop if the table gives zero rounds.
            if (c.roundsLeft <= 0) {
                mode = 2;
            }
        }
    }

    public void paint(Graphics r) {
        GameCanvas c = GameCanvas.getInstance();
        String labels = ((MenuScene) c.sceneManager.getResource(55)).getStrings()[22];
        int w = c.i_screenWidth;
        int h = c.i_screenHeight;
        r.setColor(3234993);
        r.fillRect(0, 0, w, h);
        c.drawGridLines(r);
        c.drawBottomRow(r);
        c.sceneManager.drawSprite(r, 375, 0, face - 1, w / 2, h / 2 - 20);
        TextUtil.drawString(r, "" + face, w / 2, h / 2 - 20, 3, 445);
        TextUtil.drawString(r, GameCanvas.splitItem(labels, 0) + ":" + c.roundsLeft + "/" + c.roundsTotal, w / 2, h / 2 + 30, 1, 445);
        TextUtil.drawString(r, GameCanvas.splitItem(labels, 2) + ":" + score, w / 2, h / 2 + 55, 1, 445);
        if (mode == 1) {
            c.paintPauseMenu(r);
        } else if (mode == 2) {
            c.paintMessage(r, GameCanvas.splitItem(labels, 4) + ":" + score, -1, -1);
            c.paintHudLabel(r, 0);
        } else {
            c.paintHudLabel(r, 0);
            c.paintHudLabel(r, 4);
        }
    }
}
