/*
 * Drives the story stage frame by frame. update walks the player four pixels a frame toward a
 * target one cell away, changes stage when a walk ends on an exit, takes the next queued unit from
 * the canvas's events, and steps dialogs or bars. handleInput turns keys into walking, talking and
 * advancing the running kind. Each unit's entry runs kind by kind through startKind and nextKind,
 * and a sleep kind keeps the canvas busy until confirm. update counts a new day whenever
 * moveBudget falls below its previous value.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The story's stage: a grid of cells (0 floor, 1 blocked, n >= 2 an exit to stage n - 2) drawn in
 * isometric view around the player, the characters standing on it and the entries they run.
 */
public class PlayScene {
    /** The unit whose entry runs. */
    public Unit activeUnit;
    /** The canvas's choice kept while the pause menu is open. */
    public int choice;

    /**
     * Column and row deltas indexed by direction (0 up, 1 down, 2 left, 3 right).
     */
    private static final int[] STEP_COL = {0, 0, -1, 1};
    private static final int[] STEP_ROW = {-1, 1, 0, 0};

    private short[][] grid;
    private boolean frozen;
    private boolean dialogDone;
    private int lastBudget;
    private int tick;
    /**
     * Scratch pair that computeRect fills for each drawn point.
     */
    private int[] point = new int[2];

    private static GameCanvas canvas() {
        return GameCanvas.getInstance();
    }

    public void loadStage(int stage) {
        GameCanvas c = canvas();
        // Stage n's grid is resource 1 + n, so an exit cell with code 3 leads to stage 1 and loads
        // resource 2.
        grid = ((TableScene) c.sceneManager.getResource(1 + stage)).getTable();
        c.stageDone = false;
        activeUnit = null;
        // Drops any units still queued from the previous stage.
        c.events.removeAllElements();
    }

    /** Places the player where the stage is entered, unless stepSleep already placed it. */
    public void start() {
        GameCanvas c = canvas();
        // Clearing the flag here makes it skip placement only once.
        if (c.stageChanged) {
            c.stageChanged = false;
        } else {
            c.setCursorPos(c.layouts[c.stage][0], c.layouts[c.stage][1]);
        }
        restore();
    }

    /** Starts the stage with the position loadGame set. */
    public void restore() {
        GameCanvas c = canvas();
        // Taking the budget now keeps the first update from counting a new day across a load or a
        // stage change.
        lastBudget = c.moveBudget;
        // While busy, frozen, phase and slideX are left as they are.
        if (!c.busy) {
            frozen = false;
            c.phase = 1;
            c.slideX = 0;
        }
    }

    public void setFrozen(boolean b) {
        frozen = b;
    }

    public void pause() {
        GameCanvas c = canvas();
        choice = c.choice;
        c.choice = 6;
        c.pausePage = 0;
        c.menuSel = 0;
    }

    /** Saves the game once per stage. */
    public void endStage() {
        GameCanvas c = canvas();
        if (!c.stageDone) {
            c.store.saveGame();
            c.stageDone = true;
        }
    }

    public void release() {
        grid = null;
        activeUnit = null;
        canvas().events.removeAllElements();
    }

    private Kind runningKind() {
        if (activeUnit == null || activeUnit.entryIndex == -1) {
            return null;
        }
        Entry e = activeUnit.getEntry(activeUnit.entryIndex);
        return e.getKind(e.kindIndex);
    }

    public void update() {
        GameCanvas c = canvas();
        tick++;
        // choice 6 means the pause menu is open; the stage stands still, though tick has already
        // counted.
        if (c.choice == 6) {
            return;
        }
        if (c.busy) {
            c.stepSleep();
            // If stepSleep began a scene switch, the rest of this frame is skipped.
            if (c.sceneManager.switching) {
                return;
            }
        } else {
            frozen = false;
        }
        PlayerState p = c.player;
        if (walking()) {
            // Four pixels per axis per frame, so a 16-pixel step takes four frames.
            p.position[0] += 4 * sign(p.target[0] - p.position[0]);
            p.position[1] += 4 * sign(p.target[1] - p.position[1]);
            // An exit cell counts only once the walk has stopped on it.
            int code = grid[row()][col()];
            if (!walking() && code >= 2) {
                // Exit code n leads to stage n - 2 (for example, 4 leads to stage 2), and the
                // player is placed at that stage's layout entry.
                c.stage = code - 2;
                c.setCursorPos(c.layouts[c.stage][0], c.layouts[c.stage][1]);
                c.changeState(GameCanvas.STATE_GAME);
                return;
            }
        }
        Kind k = runningKind();
        // A new unit is taken only when none is running, so units run in the order that talk
        // queued them.
        if (k == null && c.events.size() > 0) {
            activeUnit = (Unit) c.events.elementAt(0);
            c.events.removeElementAt(0);
            startKind();
        } else if (k != null && k.type == 2) {
            dialogDone = c.stepDialog();
        } else if (k != null && k.type == 7) {
            c.stepBars();
        }
        if (c.moveBudget < lastBudget) {
            // the clock passed midnight: a new day
            c.turn++;
            c.store.unlock();
        }
        // Refreshed every frame, so each drop in moveBudget counts exactly one day.
        lastBudget = c.moveBudget;
    }

    private static boolean walking() {
        PlayerState p = canvas().player;
        return p.position[0] != p.target[0] || p.position[1] != p.target[1];
    }

    private static int sign(int v) {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    private int col() {
        // Rounds with a 4-pixel lead: position 12 gives 16 >> 4 = 1, while 11 gives 0.
        return (canvas().player.position[0] + 4) >> 4;
    }

    private int row() {
        return (canvas().player.position[1] + 4) >> 4;
    }

    private void startKind() {
        GameCanvas c = canvas();
        PlayerState p = c.player;
        Kind k = runningKind();
        switch (k.type) {
            case 2:
                dialogDone = false;
                c.resetDialog();
                return;
            case 7: {
                // The bars get the index, its current value, the change c and its maximum, and are
                // then clamped.
                c.resetBars(k.a == 0 ? 0 : 1, 1);
                c.setBarValue(0, 0, changeLabel(k));
                c.setBarValue(1, 0, changeValues(k)[changeLabel(k)]);
                c.setBarValue(2, 0, k.c);
                c.setBarValue(3, 0, changeMax(k));
                c.clampBars();
                return;
            }
            case 8:
                // Sets the flag at once; the kind then waits for confirm in handleInput.
                p.itemFlags[k.a] = 1;
                return;
            case 15:
                c.rightBar.setText(c.texts[k.a], 1, 449);
                // busy hands the frames to stepSleep, and walking is blocked until confirm arrives
                // in phase 3.
                c.busy = true;
                c.phase = 3;
                c.slideX = 0;
                // Worked example for frameLimit: at 22:00 (moveBudget 88) the entry ends at 92
                // (23:00), so frameLimit = (124 - 92) % 96 = 32 quarters, or eight hours.
                c.frameCount = 0;
                // quarters from the end of this entry (an hour on) to the next 07:00
                c.frameLimit = (96 + 28 - (c.moveBudget + 4) % 96) % 96;
                return;
            default:
                // A kind of any other type does nothing and passes straight on to the next.
                nextKind();
        }
    }

    /** Ends the running kind; after the entry's last kind the unit goes idle and an hour passes. */
    private void nextKind() {
        Entry e = activeUnit.getEntry(activeUnit.entryIndex);
        // Recursing through startKind runs pass-through kinds back to back until one waits or the
        // entry ends.
        e.kindIndex++;
        if (e.kindIndex < e.kinds.length) {
            startKind();
            return;
        }
        // kindIndex resets so the entry can run again. next advances but stops at the last entry,
        // which then repeats on each talk.
        e.kindIndex = 0;
        activeUnit.entryIndex = -1;
        if (activeUnit.next < activeUnit.entries.length - 1) {
            activeUnit.next++;
        }
        canvas().addMoves(4);
    }

    /** A change kind's index: with a = 0 the unit's character, else attribute b. */
    private int changeLabel(Kind k) {
        return k.a == 0 ? activeUnit.character : k.b;
    }

    /** The friendships (a = 0) or the attributes a change kind changes. */
    private static short[] changeValues(Kind k) {
        PlayerState p = canvas().player;
        return k.a == 0 ? p.speeds : p.costs;
    }

    private int changeMax(Kind k) {
        GameCanvas c = canvas();
        // Friendship caps come from the character's cell, and attribute caps from costs row
        // variant * 2 + 1; for example, variant 1 reads row 3.
        return k.a == 0 ? c.cells[changeLabel(k)].baseValue : c.costs[c.variant * 2 + 1][changeLabel(k)];
    }

    /** The value a change kind leaves, clamped to 0..maximum. */
    private void applyChange(Kind k) {
        short[] values = changeValues(k);
        int label = changeLabel(k);
        // For example, with value 8 and maximum 10, c = 5 gives 10 and c = -12 gives 0.
        values[label] = (short) Math.max(0, Math.min(changeMax(k), values[label] + k.c));
    }

    public void handleInput() {
        GameCanvas c = canvas();
        if (c.choice == 6) {
            c.handlePauseMenu(0);
            return;
        }
        int key = c.pressedAction;
        // The pause keys act even while a kind or a sleep is running.
        if (key == 2 || key == 20) {
            pause();
            return;
        }
        boolean confirm = key == 1 || key == 7 || key == 15;
        Kind k = runningKind();
        if (c.busy) {
            // While busy, only a confirm in phase 3 acts, and it ends the sleep kind.
            if (confirm && c.phase == 3) {
                c.phase = 0;
                nextKind();
            }
            return;
        }
        if (k != null) {
            // An item ends on confirm at once, a dialog only after stepDialog reported it done,
            // and a change only once the bars are done; the change is applied at that moment.
            if (confirm && (k.type == 8 || k.type == 2 && dialogDone || k.type == 7 && c.barDone)) {
                if (k.type == 7) {
                    applyChange(k);
                }
                nextKind();
            }
            return;
        }
        if (confirm) {
            // Talking works only when standing still, so the faced cell is a whole cell.
            if (!walking()) {
                talk();
            }
            return;
        }
        // With no fresh press, the held key keeps the player walking.
        walk(key != -1 ? key : c.heldAction);
    }

    /** The character standing on a cell of this stage, or -1. */
    private int characterAt(int col, int row) {
        GameCanvas c = canvas();
        short[][] board = c.boardData[c.variant];
        for (int ch = 0; ch < board.length; ch++) {
            if (board[ch][0] == c.stage && board[ch][1] == col && board[ch][2] == row) {
                return ch;
            }
        }
        return -1;
    }

    /** Queues the unit of the character on the faced cell. */
    private void talk() {
        GameCanvas c = canvas();
        int d = c.player.direction;
        int ch = characterAt(col() + STEP_COL[d], row() + STEP_ROW[d]);
        // Every idle unit of that character is queued. A unit already running (entryIndex not -1)
        // is skipped, so talking again mid-entry adds nothing.
        for (int i = 0; i < c.units.length; i++) {
            Unit u = c.units[i];
            if (ch >= 0 && u != null && u.character == ch && u.entryIndex == -1) {
                u.entryIndex = u.next;
                u.getEntry(u.entryIndex).kindIndex = 0;
                c.events.addElement(u);
            }
        }
    }

    private void walk(int key) {
        GameCanvas c = canvas();
        PlayerState p = c.player;
        int d;
        if (key == 3 || key == 12) {
            d = 0;
        } else if (key == 4 || key == 18) {
            d = 1;
        } else if (key == 5 || key == 14) {
            d = 2;
        } else if (key == 6 || key == 16) {
            d = 3;
        } else {
            return;
        }
        // While frozen or walking, the key is ignored, including the change of facing.
        if (frozen || walking()) {
            return;
        }
        c.setDirection(d, d);
        int col = col() + STEP_COL[d];
        int row = row() + STEP_ROW[d];
        // The target moves only into an in-bounds cell that is not blocked and holds no character;
        // otherwise the player only turns.
        if (row >= 0 && row < grid.length && col >= 0 && col < grid[row].length && grid[row][col] != 1
                && characterAt(col, row) == -1) {
            p.target[0] += 16 * STEP_COL[d];
            p.target[1] += 16 * STEP_ROW[d];
        }
    }

    public void paint(Graphics r) {
        GameCanvas c = canvas();
        SceneManager sm = c.sceneManager;
        PlayerState p = c.player;
        // The player's point, offset by -4 like col and row, is computed at scale 1 so that the
        // view centres on it.
        GameCanvas.computeRect(point, p.position[0] - 4, p.position[1] - 4, 1);
        int ox = c.centerX - point[0];
        int oy = c.centerY - point[1];
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                GameCanvas.computeRect(point, col, row, 16);
                // Cell codes above 2 all draw as frame 2, the exit look.
                sm.drawSprite(r, 0, Math.min(grid[row][col], 2), 0, ox + point[0], oy + point[1]);
            }
        }
        short[][] board = c.boardData[c.variant];
        for (int ch = 0; ch < board.length; ch++) {
            if (board[ch][0] == c.stage) {
                GameCanvas.computeRect(point, board[ch][1], board[ch][2], 16);
                // Characters use sprite 403 + index, animated by tick.
                sm.drawSprite(r, 403 + ch, 0, tick, ox + point[0], oy + point[1]);
                r.setColor(0);
                TextUtil.drawString(r, c.namesC[ch], ox + point[0], oy + point[1] - 22, 33, -1);
            }
        }
        sm.drawSprite(r, (c.variant == 1 ? 576 : 584) + p.facing, 0, tick, c.centerX, c.centerY);
        c.drawPanel(r);
        Kind k = runningKind();
        if (k != null && k.type == 2) {
            c.paintDialog(r, c.texts[k.a]);
        } else if (k != null && k.type == 7) {
            c.paintBars(r);
        } else if (k != null && k.type == 8) {
            c.paintMessage(r, c.namesA[k.a], k.a, -1);
        }
        if (c.choice == 6) {
            c.paintPauseMenu(r);
        }
    }

    /** The day and the time of day. */
    public void paintOverlay(Graphics r) {
        GameCanvas c = canvas();
        int minutes = c.moveBudget % 4 * 15;
        // moveBudget counts quarter hours: 30 shows 7:30, since 30 / 4 = 7 and 30 % 4 * 15 = 30. A
        // turn of 0 shows day 1.
        String time = "第" + (c.turn + 1) + "天 " + c.moveBudget / 4 + ":" + (minutes < 10 ? "0" : "") + minutes;
        r.setColor(16777215);
        TextUtil.drawString(r, time, c.i_screenWidth / 2, 2, 1, 445);
    }
}
