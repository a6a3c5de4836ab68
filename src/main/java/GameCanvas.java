/*
 * Runs a state machine for the whole app, keyed by currentState. For each state, onEnterState
 * queues resource ids with the scene manager and starts a load, and onReset builds the state's
 * objects from those resources. update and handleInput advance the state each tick, drawState
 * paints by renderState, and releaseState drops what the state built. Boot state 0 registers scene
 * and sound types and moves to title state 1003, whose onReset reads the shared string and table
 * resources that resetStage, finishStage and the menus index into later. Menu sub-screens switch
 * through setState, and the remaining helpers (pause menu, curtains, bar and dialog animations,
 * framed boxes, '#'-separated lists) are shared with the game scene and panels.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses members not declared in this class, such as currentState, renderState, pressedAction,
 * sceneManager, demoTime, frameDelay and the screen size fields, as inherited state; each override
 * calls the superclass version first.
 */
public final class GameCanvas extends GameCanvas2 {
    // -------------------------------------------------------------
    // public static final field definitions
    // -------------------------------------------------------------

    public static final byte STATE_MENU = 8;
    /**
     * State codes held in currentState and renderState. Values 1000 to 1003 are used as raw
     * numbers, 1003 being the title screen the boot state moves to; STATE_PLAYAGAIN only returns
     * in every handler here.
     */
    public static final byte STATE_GAME = 20;
    public static final byte STATE_ROLL = 30;
    public static final byte STATE_MAP = 40;
    public static final byte STATE_CHOICE = 60;
    public static final byte STATE_PLAYAGAIN = 80;

    // -------------------------------------------------------------
    // private static final field definitions
    // -------------------------------------------------------------

    private static final byte STATE_READY = 0;

    // -------------------------------------------------------------
    // field definitions
    // -------------------------------------------------------------

    private Random random;
    /**
     * Persistent data: the chosen variant, whether a saved game exists, the unlock state, two
     * scores and the remaining demo time are read or written through it.
     */
    public SaveStore store;
    public int centerX;
    public int centerY;
    private boolean initialized;
    private String[] labels;
    /**
     * Number of unit slots, from row 0 column 0 of table 2288; slots below slotOffset belong to
     * variant 1 and the rest to variant 0, both when unit resources are queued and when
     * finishStage fills units.
     */
    public int slotCount;
    public int slotOffset;
    /**
     * Sized to labels.length plus slotCount, so the unit for slot i sits at index itemCount + i.
     */
    public TileMap tileMap;
    /**
     * Ticks since the title screen started; it drives the slide delay, the level-bar frames, the
     * hatch scroll and the blinking prompt.
     */
    private int titleTick;
    /**
     * Rows 0 to 2 hold x and y of the three title bars and row 3 those of the top bar; scrollMax
     * holds the resting y of bars 0 to 2. Both are built by the title state's onReset and dropped
     * in releaseState.
     */
    private short[][] scrollPos;
    private short[] scrollMax;
    private Image titleImage = null;
    /**
     * Horizontal shake of the title image: titleOffset ranges 0 to 3, the parity of titleFrame
     * picks the side, and titleDir is 0 while growing, 1 while shrinking and 2 once finished.
     */
    private int titleOffset = 0;
    private int titleY = 25;
    private int titleFrame = 0;
    private int titleDir = 0;
    /**
     * Height of anim 3 of sprite 438, the bottom-row tile; HUD labels and the 60-pixel prompt
     * boxes are placed relative to it.
     */
    public int barHeight;
    private int barTileWidth;
    private int cornerTileWidth;
    private int capWidth;
    private int bottomTileCount;
    private int cornerTileCount;
    /**
     * Number of bar tiles in the centre of the top row, set to 6 in onReset; drawGridLines places
     * the strip and its caps with a literal 6, so changing this alone would leave the tiles out of
     * line with the caps.
     */
    private int gridLines;
    /**
     * Horizontal step and vertical offset of the hatch tiles of sprite 437; rowCount is two more
     * than fit the width, so a row shifted left by up to one step still reaches the right edge.
     */
    private int rowStep;
    private int rowCount;
    private int rowOffset;
    private int topBandY;
    public int menuHeight;
    private Cursor mainMenu;
    private String[] mainMenuItems;
    /**
     * menuPage is the index of the first main-menu entry shown and menuCursor the row, 0 to 2, of
     * the selection among the three visible rows.
     */
    private int menuPage;
    private int menuCursor;
    /**
     * Menu sub-screen: 0 the main list, 1 the sound toggle, 2 and 3 scrolling text panels, 4 the
     * continue list, 5 the option list, 6 the value list or score display. It changes through
     * setState, and loadMenu resets it to 0.
     */
    private int menuState;
    private TextPanel promptBox;
    /**
     * At most one of these is set at a time, since they are set only from the main list while none
     * is set; each shows promptBox and blocks list navigation until answered.
     */
    private boolean pendingQuit;
    private boolean pendingMoreGames;
    private boolean pendingVisitSite;
    private Cursor subMenu;
    private String[] subMenuItems;
    private int subMenuSel;
    /**
     * Set from the value list just before entering the roll or map state, choiceActive becoming 1
     * there.
     */
    public int choiceActive;
    public int choiceIndex;
    private Cursor optionMenu;
    private String[] optionItems;
    /**
     * Which option entry opened the value screen: 0 leads to the roll state, 1 to the map state
     * and 2 shows the two stored scores.
     */
    private int optionMode;
    private Cursor valueMenu;
    private String[] valueItems;
    private short[] valueData;
    private boolean soundSetting;
    private String[] soundLabels;
    private TextPanel infoBar;
    private String infoText;
    /**
     * Either 0 or 1, flipped by 1 - variant; it picks rows of boardData, costs, stageSpeeds,
     * stageCounts and stageLimits and the slot range of units.
     */
    public int variant;
    private TextPanel hintBar;
    /**
     * 0 while choosing the variant, 1 while asking to confirm overwriting an existing save.
     */
    private int hintMode;
    /**
     * Set when the variant choice is left with back, so the menu's onReset opens straight on the
     * continue list if a save exists; cleared when leaving from the title or the pause menu.
     */
    public boolean inGame;
    /**
     * Queue of Unit objects; isLoaded and pauseGame look at the entry kind of element 0 when the
     * active unit has no current entry.
     */
    public Vector events;
    public PlayScene scene;
    public PlayerState player;
    public byte[] flags;
    /**
     * A new game starts at 0 for variant 1 and 11 for variant 0, and stepSleep moves to 0 or 14.
     * onEnterState queues resource 1 + stage for it.
     */
    public int stage;
    public int turn;
    public boolean stageDone;
    public boolean stageChanged;
    public short[][] layouts;
    public byte[] counters;
    public byte[][] counterGrid;
    public byte[] heldCounters;
    public short[] heldEvents;
    public int spareCount;
    public int leftSpareCount;
    public short[][][] boardData;
    public Cell[] cells;
    public short[][] ranks;
    public short[][] costs;
    public int fieldW;
    public int fieldH;
    public String[] texts;
    private short[][] stageLimits;
    private short[][] stageSpeeds;
    public String[] namesA;
    public String[] namesB;
    public String[] namesC;
    private String[] hintNames;
    public String[] descriptions;
    private short[][] stageCounts;
    public byte[][] markers;
    private String[] orderLabels;
    public byte[] order;
    public String[] modeNames;
    /**
     * Copied from scene.choice when the pause menu resumes the game; values 5 and 6 change the
     * results of isLoaded, pauseGame and the demo countdown in update.
     */
    public int choice;
    /**
     * Cleared by resetStage and when stepSleep has fully reopened the curtains; it changes which
     * cases isLoaded and pauseGame treat as pausable and which quit path the pause menu takes.
     */
    public boolean busy;
    public int roundsLeft;
    public int itemCount;
    private int namesCountA;
    private int namesCountB;
    public int itemTotal;
    public Unit[] units;
    /**
     * Starts at 52 for variant 1 and 56 for variant 0 and wraps at 96 in addMoves.
     */
    public int moveBudget;
    /**
     * One row per cell with fieldW + fieldH columns, zeroed by resetStage and whenever moveBudget
     * wraps.
     */
    public byte[][] usage;
    public Vector actions;
    public int roundsTotal;
    /**
     * frameCount counts phase 2 calls of stepSleep and is the frame drawPanel shows; phase 2 ends
     * when it reaches frameLimit.
     */
    public int frameCount;
    public int frameLimit;
    /**
     * Curtain phase shared by stepSleep and drawPanel: 0 closing, 2 holding, 1 opening. drawPanel
     * also draws a hint box at 3.
     */
    public int phase;
    /**
     * Width in pixels of each curtain half drawn by drawSplitPanels, from 0 up to half the screen
     * plus one.
     */
    public int slideX;
    public TextPanel leftBar;
    public TextPanel rightBar;
    public Vector events2;
    /**
     * Save state read from the store when the menu loads; 0 sends the first entry to the variant
     * choice, any other value to the continue list, and 1 lets the menu's onReset open that list
     * directly.
     */
    private byte saveSlot;
    /**
     * Set when continuing a saved game so finishStage restores units and the scene instead of
     * starting fresh; cleared there and whenever the main or continue list is built.
     */
    private boolean needsReload;
    /**
     * False from finishStage until the first game update, so the scene gets no input and is not
     * painted before it has updated once.
     */
    private boolean sceneActive;
    private int animTick;
    private IntroPanel introPanel;
    private CreditsPanel creditsPanel;
    /**
     * Selected pause entry, 0 to 3, wrapping at both ends.
     */
    public int menuSel;
    private boolean soundToggle;
    public int pausePage;
    private int barMode;
    /**
     * Four rows per shown line: row 0 the label index, row 1 the current value, row 2 the change
     * to apply, row 3 the maximum. barLine is the line being animated and barStep how much of its
     * change has been applied.
     */
    private short[][] barData;
    private int barIcon;
    private String[] barLabels;
    private int barLine;
    private int barStep;
    private int barTick;
    public boolean barDone;
    /**
     * Size and progress of the growing dialog box driven by stepDialog and drawn by paintDialog.
     */
    private int dialogMaxWidth;
    private int dialogWidth;
    private int dialogHeight;
    private int dialogStage;
    private int dialogTick;
    /**
     * Passed to loopMusic by applyState; every caller here sets it to 2 or 3 first.
     */
    public byte nextState;
    public boolean firstFrame = true;

    // -------------------------------------------------------------
    // overridden methods
    // -------------------------------------------------------------

    public final boolean isLoaded() {
        // Never true while the scene manager is loading, and always false in the menu, choice,
        // play-again and 1000-1003 states.
        boolean loaded = false;
        if (sceneManager.loading) {
            return false;
        }

        // Only the game, roll and map states can report true; every other state reports false.
        switch (currentState) {
            case STATE_MENU:
            case STATE_CHOICE:
            case STATE_PLAYAGAIN:
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                loaded = false;
                break;
            case STATE_GAME:
                // Without a scene or an active unit the game state reports false. When not busy
                // with choice 0, the kind type of the active unit's current entry decides, or
                // failing that the kind of the first queued event's entry: types 2, 7, 8, 14, 15
                // and 21 give true, any other type false, and true when there is neither.
                if (scene != null && scene.activeUnit != null) {
                    if (!busy) {
                        if (choice == 0) {
                            if (scene.activeUnit.entryIndex != -1) {
                                Entry e = scene.activeUnit.getEntry(scene.activeUnit.entryIndex);
                                Kind kind = e.getKind(e.kindIndex);
                                switch (kind.getType()) {
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 14:
                                    case 15:
                                    case 21:
                                        return true;
                                    default:
                                        return loaded;
                                }
                            }
                            if (events.size() > 0) {
                                Unit unit = (Unit) events.elementAt(0);
                                Entry e = unit.getEntry(unit.entryIndex);
                                Kind kind = e.getKind(e.kindIndex);
                                switch (kind.getType()) {
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 14:
                                    case 15:
                                    case 21:
                                        return true;
                                    default:
                                        return loaded;
                                }
                            }
                            loaded = true;
                            break;
                        }
                        // Not busy with a nonzero choice, only 5 and 6 give true; when busy the
                        // result is true whatever the choice.
                        if (choice != 6 && choice != 5) {
                            break;
                        }
                        loaded = true;
                        break;
                    }
                    loaded = true;
                    break;
                }
                return false;
            case STATE_ROLL:
                // The roll and map states report true only when their panel exists and is in mode
                // 0 or 1.
                if (introPanel == null) {
                    return false;
                }
                if (introPanel.mode != 0 && introPanel.mode != 1) {
                    break;
                }
                loaded = true;
                break;
            case STATE_MAP:
                if (creditsPanel == null) {
                    return false;
                }
                if (creditsPanel.mode != 0 && creditsPanel.mode != 1) {
                    break;
                }
                loaded = true;
                break;
            default:
                break;
        }
        return loaded;
    }

    /**
     * Follows the same tests as isLoaded with a few differences: not busy, choice 5 pauses the
     * scene but 6 does not; busy, any choice but 6 pauses; and the intro and credits panels pause
     * only in mode 0.
     */
    public final void pauseGame() {
        super.pauseGame();

        // While resources are loading, only the superclass pause runs.
        if (sceneManager.loading) {
            return;
        }

        switch (currentState) {
            case STATE_GAME:
                if (scene != null && scene.activeUnit != null) {
                    if (!busy) {
                        if (choice == 0) {
                            if (scene.activeUnit.entryIndex != -1) {
                                Entry e = scene.activeUnit.getEntry(scene.activeUnit.entryIndex);
                                Kind kind = e.getKind(e.kindIndex);
                                switch (kind.getType()) {
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 14:
                                    case 15:
                                    case 21:
                                        scene.pause();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (events.size() > 0) {
                                Unit unit = (Unit) events.elementAt(0);
                                Entry e = unit.getEntry(unit.entryIndex);
                                Kind kind = e.getKind(e.kindIndex);
                                switch (kind.getType()) {
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 14:
                                    case 15:
                                    case 21:
                                        scene.pause();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            scene.pause();
                            return;
                        }
                        if (choice == 5) {
                            scene.pause();
                            return;
                        }
                        break;
                    }
                    if (choice != 6) {
                        scene.pause();
                        return;
                    }
                    break;
                }
                return;
            case STATE_ROLL:
                if (introPanel == null) {
                    return;
                }
                if (introPanel.mode == 0) {
                    introPanel.pause();
                    return;
                }
                break;
            case STATE_MAP:
                if (creditsPanel == null) {
                    return;
                }
                if (creditsPanel.mode == 0) {
                    creditsPanel.pause();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The remaining demo time is written on quit and initMenus reads it back on the next start
     * when a record exists, so the countdown carries over between launches.
     */
    protected final void beforeQuit() {
        if (demoMode && store != null) {
            store.saveTime(demoTime);
        }
    }

    /**
     * Every loading state clears the queue, queues the resource ids it uses, marks the load
     * pending, stops music and starts loading with "r". Ids read through getResource in onReset
     * and the drawing code, such as 55 for the shared strings, have to be among those queued for
     * the state.
     */
    public final void onEnterState() {
        super.onEnterState();

        switch (currentState) {
            case STATE_READY:
                return;
            case STATE_MENU:
                sceneManager.clearQueue();
                sceneManager.queue(436);
                sceneManager.queue(437);
                sceneManager.queue(438);
                sceneManager.queue(451);
                sceneManager.queue(442);
                sceneManager.queue(443);
                sceneManager.queue(445);
                sceneManager.queue(449);
                sceneManager.queue(448);
                sceneManager.queue(441);
                sceneManager.queue(55);
                sceneManager.loadPending = true;
                stopMusic();
                sceneManager.loadQueued("r");
                return;
            case STATE_GAME:
                try {
                    sceneManager.clearQueue();
                    sceneManager.queue(0);
                    sceneManager.queue(411);
                    sceneManager.queue(433);
                    sceneManager.queue(438);
                    sceneManager.queue(441);
                    sceneManager.queue(445);
                    sceneManager.queue(446);
                    sceneManager.queue(449);
                    sceneManager.queue(450);
                    sceneManager.queue(448);
                    sceneManager.queue(451);
                    sceneManager.queue(452);
                    sceneManager.queue(453);
                    // Stage resources are numbered from 1, one per stage, so stage 14 loads id 15.
                    sceneManager.queue(1 + stage);
                    // Variant 1 queues resource 434 on stage 0, and variant 0 queues 573 on stage
                    // 14. drawPanel draws 434 or 573 by variant, and stepSleep sends variant 1 to
                    // stage 0 and variant 0 to stage 14, so these must stay in step.
                    if (variant == 1) {
                        if (stage == 0) {
                            sceneManager.queue(434);
                        }
                        // Unit resources start at id 23 + itemCount; only the current variant's
                        // slot range is queued, the same range finishStage takes units from
                        // through tileMap.getUnit(itemCount + i).
                        for (int i = 0; i < slotOffset; i++) {
                            sceneManager.queue(23 + itemCount + i);
                        }
                    } else {
                        if (stage == 14) {
                            sceneManager.queue(573);
                        }
                        for (int i = slotOffset; i < slotCount; i++) {
                            sceneManager.queue(23 + itemCount + i);
                        }
                    }
                    if (variant == 1) {
                        // Each variant has its own block of ids: variant 1 queues 455 to 518 and
                        // 576 to 583, variant 0 queues 519 to 570 and 584 to 591.
                        for (int i = 455; i <= 518; i++) {
                            sceneManager.queue(i);
                        }
                        for (int i = 0; i < 8; i++) {
                            sceneManager.queue(i + 576);
                        }
                    } else {
                        for (int i = 519; i <= 570; i++) {
                            sceneManager.queue(i);
                        }
                        for (int i = 0; i < 8; i++) {
                            sceneManager.queue(i + 584);
                        }
                    }
                    // Any index i whose entry in stageLimits[variant] equals the current stage
                    // queues id 403 + i, so an entry 5 at index 2 loads id 405 on stage 5.
                    for (int i = 0; i < stageLimits[variant].length; i++) {
                        if (stageLimits[variant][i] == stage) {
                            sceneManager.queue(i + 403);
                        }
                    }
                    sceneManager.queue(55);
                    sceneManager.loadPending = true;
                    stopMusic();
                    sceneManager.loadQueued("r");
                } catch (Exception e) {
                    e.printStackTrace();
                    while (true) {
                    }
                }
                break;
            case STATE_ROLL:
                sceneManager.clearQueue();
                sceneManager.queue(438);
                sceneManager.queue(451);
                sceneManager.queue(445);
                sceneManager.queue(446);
                sceneManager.queue(449);
                sceneManager.queue(375);
                sceneManager.queue(376);
                sceneManager.queue(377);
                sceneManager.queue(378);
                // 571 + variant picks id 571 or 572 for the roll screen.
                sceneManager.queue(571 + variant);
                sceneManager.queue(574);
                sceneManager.queue(441);
                sceneManager.queue(448);
                sceneManager.queue(452);
                sceneManager.queue(55);
                // Seven ids, 2291 to 2297.
                for (int i = 0; i < 7; i++) {
                    sceneManager.queue(i + 2291);
                }
                stopMusic();
                sceneManager.loadPending = true;
                sceneManager.loadQueued("r");
                return;
            case STATE_MAP:
                sceneManager.clearQueue();
                sceneManager.queue(438);
                sceneManager.queue(451);
                sceneManager.queue(445);
                sceneManager.queue(446);
                sceneManager.queue(449);
                sceneManager.queue(370);
                sceneManager.queue(371);
                sceneManager.queue(372);
                sceneManager.queue(373);
                sceneManager.queue(374);
                sceneManager.queue(441);
                sceneManager.queue(448);
                sceneManager.queue(452);
                sceneManager.queue(55);
                sceneManager.queue(330);
                stopMusic();
                sceneManager.loadPending = true;
                sceneManager.loadQueued("r");
                break;
            case STATE_CHOICE:
                sceneManager.clearQueue();
                sceneManager.queue(438);
                sceneManager.queue(441);
                sceneManager.queue(454);
                sceneManager.queue(445);
                sceneManager.queue(449);
                sceneManager.queue(448);
                sceneManager.queue(55);
                sceneManager.queue(57);
                stopMusic();
                sceneManager.loadPending = true;
                sceneManager.loadQueued("r");
                return;
            case STATE_PLAYAGAIN:
                return;
            case 1003:
                // The title state loads the shared string and table resources that its onReset
                // copies into fields.
                useGameActions = true;
                sceneManager.clearQueue();
                sceneManager.queue(56);
                sceneManager.queue(2288);
                sceneManager.queue(55);
                sceneManager.queue(59);
                sceneManager.queue(60);
                sceneManager.queue(61);
                sceneManager.queue(367);
                sceneManager.queue(62);
                sceneManager.queue(134);
                sceneManager.queue(155);
                sceneManager.queue(366);
                sceneManager.queue(2283);
                sceneManager.queue(2286);
                sceneManager.queue(2287);
                sceneManager.queue(2284);
                sceneManager.queue(2285);
                sceneManager.queue(2289);
                sceneManager.queue(2290);
                sceneManager.queue(2298);
                sceneManager.queue(435);
                sceneManager.queue(437);
                sceneManager.queue(438);
                sceneManager.queue(445);
                sceneManager.loadPending = true;
                sceneManager.loadQueued("r");
                return;
            default:
                break;
        }
    }

    /**
     * Builds each state's objects. Every branch that builds something ends by setting nextState
     * and calling applyState to start the state's music; the game state does this inside
     * finishStage.
     */
    public final void onReset() {
        switch (currentState) {
            case STATE_READY:
                return;
            case STATE_MENU:
                loadMenu();
                nextState = 3;
                applyState();
                // setState first calls clearMenus for menuState 0, dropping the main list just
                // built, then builds the continue list; going back from it rebuilds the main list
                // through loadMenu.
                if (inGame && saveSlot == 1) {
                    setState(4);
                }
                return;
            case STATE_GAME:
                finishStage();
                return;
            case STATE_ROLL:
                useGameActions = true;
                introPanel = new IntroPanel();
                nextState = 2;
                applyState();
                return;
            case STATE_MAP:
                useGameActions = true;
                creditsPanel = new CreditsPanel();
                nextState = 3;
                applyState();
                break;
            case STATE_CHOICE:
                useGameActions = true;
                // The variant choice always opens on variant 0 with its description, string
                // variant of resource 57.
                variant = 0;
                // Same box as promptBox: full width less 2 pixels each side, 60 pixels tall,
                // ending 2 pixels above the bottom bar.
                hintBar = new TextPanel(2, i_screenHeight - barHeight - 2 - 60, i_screenWidth - 4, 60);
                hintBar.setFrame(448, 12, 12);
                hintBar.setText(((MenuScene) sceneManager.getResource(57)).getStrings()[variant], 1, 449);
                hintMode = 0;
                nextState = 3;
                applyState();
                return;
            case STATE_PLAYAGAIN:
                return;
            case 1003:
                firstFrame = true;
                labels = ((MenuScene) sceneManager.getResource(56)).getStrings();
                // Row 0 of table 2288 gives the slot count and the first slot of variant 0.
                slotCount = ((TableScene) sceneManager.getResource(2288)).getTable()[0][0];
                slotOffset = ((TableScene) sceneManager.getResource(2288)).getTable()[0][1];
                namesA = ((MenuScene) sceneManager.getResource(59)).getStrings();
                namesB = ((MenuScene) sceneManager.getResource(60)).getStrings();
                namesC = ((MenuScene) sceneManager.getResource(61)).getStrings();
                hintNames = ((MenuScene) sceneManager.getResource(367)).getStrings();
                descriptions = ((MenuScene) sceneManager.getResource(62)).getStrings();
                orderLabels = ((MenuScene) sceneManager.getResource(134)).getStrings();
                // One entry per label of resource 134; resetStage fills it with 1.
                order = newByteArray(orderLabels.length);
                modeNames = ((MenuScene) sceneManager.getResource(155)).getStrings();
                texts = ((MenuScene) sceneManager.getResource(366)).getStrings();
                layouts = ((TableScene) sceneManager.getResource(2283)).getTable();
                ranks = ((TableScene) sceneManager.getResource(2286)).getTable();
                costs = ((TableScene) sceneManager.getResource(2287)).getTable();
                stageLimits = ((TableScene) sceneManager.getResource(2290)).getTable();
                stageSpeeds = ((TableScene) sceneManager.getResource(2298)).getTable();
                // itemCount is the number of labels and itemTotal the number of namesC entries,
                // which is also the number of cells.
                itemCount = labels.length;
                namesCountA = namesA.length;
                namesCountB = namesB.length;
                itemTotal = namesC.length;
                cells = new Cell[itemTotal];
                for (int k = 0; k < cells.length; k++) {
                    cells[k] = null;
                }
                boardData = new short[2][][];

                boardData[0] = ((TableScene) sceneManager.getResource(2284)).getTable();
                boardData[1] = ((TableScene) sceneManager.getResource(2285)).getTable();

                stageCounts = ((TableScene) sceneManager.getResource(2289)).getTable();
                // Each counts the '#'-separated items of a description string, so "a#b#c" gives 3;
                // the item count of descriptions[2] also sizes player.fieldFlags in resetStage.
                fieldW = countItems(descriptions[1]);
                fieldH = countItems(descriptions[2]);

                // counterGrid has 100 columns per label; usage has one row per cell and fieldW +
                // fieldH columns.
                flags = newByteArray(128);
                counterGrid = newByteMatrix(itemCount, 100);
                counters = newByteArray(itemCount);
                usage = newByteMatrix(itemTotal, fieldW + fieldH);
                actions = new Vector();
                events2 = new Vector();
                int tileCount = labels.length + slotCount;
                tileMap = new TileMap(tileCount, 1, 23);

                units = new Unit[slotCount];
                for (int k = 0; k < units.length; k++) {
                    units[k] = null;
                }
                scene = new PlayScene();
                events = new Vector();
                titleTick = 0;
                // Measurements of sprite 438: index 2 is used as a horizontal step and index 3 as
                // a vertical size. Anim 3 is the bar tile, anim 0 the corner tile and anim 1 the
                // cap; topBandY comes from the corner tile and menuHeight from the cap.
                barTileWidth = sceneManager.spriteMetric(438, 3, 0, 2);
                barHeight = sceneManager.spriteMetric(438, 3, 0, 3);
                cornerTileWidth = sceneManager.spriteMetric(438, 0, 0, 2);
                capWidth = sceneManager.spriteMetric(438, 1, 0, 2);
                topBandY = sceneManager.spriteMetric(438, 0, 0, 3);
                menuHeight = sceneManager.spriteMetric(438, 1, 0, 3);

                // One extra tile covers a width that is not a multiple of the tile: width 240 with
                // 16-pixel tiles gives 16 tiles, 256 pixels.
                bottomTileCount = i_screenWidth / barTileWidth + 1;
                // Corner tiles per side fill the space beside the centre strip of six bar tiles
                // and two caps: width 240, bar 16, cap 8 and corner 16 give (240 - 112) / 2 / 16 +
                // 1 = 5.
                cornerTileCount = (i_screenWidth - (6 * barTileWidth + (capWidth << 1))) / 2 / cornerTileWidth + 1;
                gridLines = 6;
                rowStep = sceneManager.spriteMetric(437, 0, 0, 2);
                rowOffset = sceneManager.spriteMetric(437, 0, 0, 3);
                rowCount = i_screenWidth / rowStep + 2;
                animTick = 0;

                scrollPos = newShortMatrix(4, 2);
                scrollMax = newShortArray(3);
                // The top bar starts fully off the right edge at y 40.
                scrollPos[3][0] = (short) i_screenWidth;
                scrollPos[3][1] = 40;
                // the three title bars stack upwards from below the top bar, each starting further off screen
                int hy = scrollPos[3][1] + sceneManager.spriteMetric(435, 6, 0, 3);
                // Bars are laid out from 2 down to 0, each resting its own height above the one
                // below plus a 9-pixel gap and starting 100 pixels further above the screen. With
                // every height 20, hy starts at 60: bar 2 rests at 40, bar 1 at 11 and bar 0 at
                // -18, starting from -20, -120 and -220.
                for (int i2 = 2; i2 >= 0; i2--) {
                    hy -= sceneManager.spriteMetric(435, i2 + 3, 0, 3);
                    scrollMax[i2] = (short) hy;
                    scrollPos[i2][0] = 13;
                    scrollPos[i2][1] = (short) (-sceneManager.spriteMetric(435, i2 + 3, 0, 3) - (100 * (2 - i2)));
                    hy -= 9;
                }

                // Two more boxes of the same size; rightBar shows the pause menu's quit prompt and
                // drawPanel's phase 3 box.
                leftBar = new TextPanel(2, i_screenHeight - barHeight - 2 - 60, i_screenWidth - 4, 60);
                leftBar.setFrame(448, 12, 12);
                rightBar = new TextPanel(2, i_screenHeight - barHeight - 2 - 60, i_screenWidth - 4, 60);
                rightBar.setFrame(448, 12, 12);

                nextState = 3;
                applyState();
                return;
            default:
                break;
        }
    }

    /**
     * Demo time counts down by frameDelay each tick in the game, roll and map states, except when
     * choice is 6 or the panel mode is 1, and stops at 0.
     */
    public final void update() {
        if (demoMode) {
            switch (currentState) {
                case STATE_GAME:
                    if (choice != 6) {
                        demoTime -= frameDelay;
                        if (demoTime <= 0L) {
                            demoTime = 0L;
                        }
                    }
                    break;
                case STATE_ROLL:
                    if (introPanel.mode != 1) {
                        demoTime -= frameDelay;
                        if (demoTime <= 0L) {
                            demoTime = 0L;
                        }
                    }
                    break;
                case STATE_MAP:
                    if (creditsPanel.mode != 1) {
                        demoTime -= frameDelay;
                        if (demoTime <= 0L) {
                            demoTime = 0L;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // After the superclass update, nothing advances while suspended or while a load is
        // pending.
        super.update();

        if (suspended || sceneManager.loadPending) {
            return;
        }

        switch (currentState) {
            case STATE_READY:
                // Boot registers nine scene types and four sound types, loads definitions "d",
                // runs initGame and goes to the title.
                sceneManager.booting = true;
                Scene[] scenes = new Scene[9];
                scenes[0] = new IntroScene();
                scenes[1] = new LogoScene();
                scenes[2] = new SplashScene();
                scenes[3] = new HelpScene();
                scenes[4] = new AboutScene();
                scenes[5] = new RecordScene();
                scenes[6] = new StoryScene();
                scenes[7] = new MenuScene();
                scenes[8] = new TableScene();
                Sound[] sounds = new Sound[4];
                sounds[0] = new ClickSound();
                sounds[1] = new ChimeSound();
                sounds[2] = new Cell();
                sounds[3] = new BellSound();
                SceneManager.getInstance().sounds = sounds;
                sceneManager.registerScenes(scenes);
                sceneManager.loadDefinitions("d");
                initGame();
                changeState(1003);
                return;
            case STATE_MENU:
                switch (menuState) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        repaintNeeded = true;
                        break;
                    default:
                        break;
                }
                repaintNeeded = true;
                return;
            case STATE_GAME:
                scene.update();
                repaintNeeded = true;
                // sceneActive turns on only after the scene has updated once since finishStage.
                sceneActive = true;
                return;
            case STATE_ROLL:
                introPanel.update();
                repaintNeeded = true;
                return;
            case STATE_MAP:
                creditsPanel.update();
                repaintNeeded = true;
                break;
            case STATE_CHOICE:
                repaintNeeded = true;
                return;
            case STATE_PLAYAGAIN:
                return;
            case 1003:
                titleTick++;
                // after a short delay the title bars slide down, then the top bar slides in from the right
                if (titleTick > 14) {
                    for (int i = 0; i < 3; i++) {
                        scrollPos[i][1] += 30;
                        if (scrollPos[i][1] > scrollMax[i]) {
                            scrollPos[i][1] = scrollMax[i];
                        }
                    }
                    // Once bar 1 has reached its resting y, the top bar slides left 30 pixels per
                    // tick and stops 75 pixels from the right edge; on a 240-wide screen it goes
                    // 240, 210, 180, then is held at 165.
                    if (scrollPos[1][1] == scrollMax[1]) {
                        scrollPos[3][0] -= 30;
                        if (scrollPos[3][0] < i_screenWidth - 75) {
                            scrollPos[3][0] = (short) (i_screenWidth - 75);
                        }
                    }
                }
                repaintNeeded = true;
                return;
            default:
                break;
        }
    }

    /**
     * Action codes as used here: 1 and 7 select, 2 and 20 go back, 3 and 4 move up and down, 5 and
     * 6 toggle a setting.
     */
    protected final void handleInput() {
        super.handleInput();

        switch (currentState) {
            case STATE_READY:
                return;
            case STATE_MENU:
                switch (menuState) {
                    case 0:
                        // While one of the three prompts is open the main list ignores keys. Each
                        // prompt takes confirm (1) and back (2 or 20); confirm on pendingQuit
                        // quits.
                        if (!pendingQuit && !pendingMoreGames && !pendingVisitSite) {
                            switch (pressedAction) {
                                case 1:
                                case 7:
                                    // Main entries by index: 0 starts or continues a game, 1 opens
                                    // the option list, 2 and 4 are link entries, 3 is sound, 5 and
                                    // 6 are text panels, 7 asks to quit. Entry 0 goes to the
                                    // variant choice only when no save exists.
                                    switch (mainMenu.getSelected()) {
                                        case 0:
                                            if (saveSlot == 0) {
                                                changeState(STATE_CHOICE);
                                                break;
                                            }
                                            setState(4);
                                            break;
                                        case 1:
                                            setState(5);
                                            break;
                                        case 2:
                                            // When exitAfterConnect is set, opening a link first
                                            // asks through promptBox.
                                            if (exitAfterConnect) {
                                                pendingMoreGames = true;
                                                promptBox.setText(exitConfirmText, 1, 449);
                                                break;
                                            }
                                            openUrl(moreGamesUrl);
                                            break;
                                        case 3:
                                            setState(1);
                                            break;
                                        case 4:
                                            if (exitAfterConnect) {
                                                pendingVisitSite = true;
                                                promptBox.setText(exitConfirmText, 1, 449);
                                                break;
                                            }
                                            openUrl(visitDisneyUrl);
                                            break;
                                        case 5:
                                            setState(2);
                                            break;
                                        case 6:
                                            setState(3);
                                            break;
                                        case 7:
                                            pendingQuit = true;
                                            String text = ((MenuScene) sceneManager.getResource(55)).getStrings()[11];
                                            promptBox.setText(text, 1, 449);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                case 20:
                                    pendingQuit = true;
                                    String text = ((MenuScene) sceneManager.getResource(55)).getStrings()[11];
                                    promptBox.setText(text, 1, 449);
                                    break;
                                case 3:
                                    // Up and down move the selection and the visible row; past row
                                    // 0 or row 2 the row stays put and menuPage shifts the window
                                    // by one. Moves stop at selections 0 and 7.
                                    if (mainMenu.getSelected() > 0) {
                                        menuCursor--;
                                        mainMenu.previous();
                                        if (menuCursor < 0) {
                                            menuCursor = 0;
                                            menuPage--;
                                        }
                                    }
                                    break;
                                case 4:
                                    if (mainMenu.getSelected() < 7) {
                                        menuCursor++;
                                        mainMenu.next();
                                        if (menuCursor > 2) {
                                            menuCursor = 2;
                                            menuPage++;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // The three prompts are checked in turn on the same key; only one can be
                        // set, so only its branch acts.
                        if (pendingQuit) {
                            switch (pressedAction) {
                                case 1:
                                    stopMusic();
                                    quit();
                                    break;
                                case 2:
                                case 20:
                                    pendingQuit = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (pendingMoreGames) {
                            switch (pressedAction) {
                                case 1:
                                    openUrl(moreGamesUrl);
                                    break;
                                case 2:
                                case 20:
                                    pendingMoreGames = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (pendingVisitSite) {
                            switch (pressedAction) {
                                case 1:
                                    openUrl(visitDisneyUrl);
                                    break;
                                case 2:
                                case 20:
                                    pendingVisitSite = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    case 1:
                        switch (pressedAction) {
                            case 2:
                            case 20:
                                setState(0);
                                break;
                            case 5:
                            case 6:
                                // Flips the sound setting, applies it and replays the music for
                                // nextState.
                                soundSetting = !soundSetting;
                                setSoundEnabled(soundSetting);
                                applyState();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                    case 3:
                        switch (pressedAction) {
                            case 2:
                            case 20:
                                setState(0);
                                break;
                            case 3:
                                infoBar.scrollUp();
                                break;
                            case 4:
                                infoBar.scrollDown();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        switch (pressedAction) {
                            case 1:
                            case 7:
                                switch (subMenu.getSelected()) {
                                    case 0:
                                        // The saved variant is restored before resetStage, which
                                        // reads variant-specific tables; after loading the save,
                                        // needsReload makes finishStage restore the units and
                                        // scene.
                                        variant = store.getVariant();
                                        resetStage();
                                        store.loadGame();
                                        needsReload = true;
                                        changeState(STATE_GAME);
                                        break;
                                    case 1:
                                        changeState(STATE_CHOICE);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                            case 20:
                                setState(0);
                                break;
                            case 3:
                                if (subMenu.getSelected() > 0) {
                                    subMenu.previous();
                                }
                                break;
                            case 4:
                                if (subMenu.getSelected() < subMenu.getCount() - 1) {
                                    subMenu.next();
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 5:
                        switch (pressedAction) {
                            case 1:
                            case 7:
                                switch (optionMenu.getSelected()) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        // Entries 0 to 2 open the value screen in that mode; other
                                        // entries do nothing.
                                        optionMode = optionMenu.getSelected();
                                        setState(6);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                            case 20:
                                setState(0);
                                break;
                            case 3:
                                optionMenu.previous();
                                break;
                            case 4:
                                optionMenu.next();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 6:
                        // The score display responds only to back.
                        if (optionMode == 2) {
                            if (pressedAction == 2 || pressedAction == 20) {
                                setState(5);
                            }
                            return;
                        }
                        switch (pressedAction) {
                            case 1:
                            case 7:
                                choiceIndex = valueMenu.getSelected();
                                choiceActive = 1;
                                switch (optionMode) {
                                    case 0:
                                        changeState(STATE_ROLL);
                                        break;
                                    case 1:
                                        changeState(STATE_MAP);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                            case 20:
                                setState(5);
                                break;
                            case 3:
                                valueMenu.previous();
                                break;
                            case 4:
                                valueMenu.next();
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case STATE_GAME:
                if (sceneActive) {
                    scene.handleInput();
                }
                return;
            case STATE_ROLL:
                introPanel.handleInput();
                return;
            case STATE_MAP:
                creditsPanel.handleInput();
                break;
            case STATE_CHOICE:
                switch (hintMode) {
                    case 0:
                        switch (pressedAction) {
                            case 1:
                            case 7:
                                // If a save already exists, confirming first asks with string 10
                                // of resource 55; confirming in hintMode 1 also clears the stored
                                // progress.
                                if (store.getSaveState() == 1) {
                                    hintMode = 1;
                                    hintBar.setText(((MenuScene) sceneManager.getResource(55)).getStrings()[10], 1, 449);
                                    break;
                                }
                                // A new game starts at stage 0 for variant 1 and stage 11 for
                                // variant 0, and the chosen variant is saved.
                                if (variant == 1) {
                                    stage = 0;
                                    resetStage();
                                    changeState(STATE_GAME);
                                } else {
                                    stage = 11;
                                    resetStage();
                                    changeState(STATE_GAME);
                                }
                                store.saveVariant(variant);
                                break;
                            case 2:
                            case 20:
                                // Back marks inGame so the menu opens on the continue list if a
                                // save exists.
                                inGame = true;
                                changeState(STATE_MENU);
                                break;
                            case 5:
                            case 6:
                                // Left or right flips between the two variants and shows the
                                // matching description.
                                variant = 1 - variant;
                                hintBar.setText(((MenuScene) sceneManager.getResource(57)).getStrings()[variant], 1, 449);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (pressedAction) {
                            case 1:
                                if (variant == 1) {
                                    stage = 0;
                                    resetStage();
                                    changeState(STATE_GAME);
                                } else {
                                    stage = 11;
                                    resetStage();
                                    changeState(STATE_GAME);
                                }
                                store.clearProgress();
                                store.saveVariant(variant);
                                break;
                            case 2:
                            case 20:
                                hintMode = 0;
                                hintBar.setText(((MenuScene) sceneManager.getResource(57)).getStrings()[variant], 1, 449);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case STATE_PLAYAGAIN:
                return;
            case 1003:
                // On the title, any action other than -1, 0 and 20 opens the main menu, and 20
                // quits.
                if (pressedAction != -1 && pressedAction != 0 && pressedAction != 20) {
                    inGame = false;
                    changeState(STATE_MENU);
                    break;
                }
                if (pressedAction == 20) {
                    stopMusic();
                    quit();
                }
                return;
            default:
                break;
        }
    }

    public final void drawState(Graphics r) {
        super.drawState(r);

        // Painting follows renderState rather than currentState.
        switch (renderState) {
            case STATE_READY:
                return;
            case STATE_MENU:
                switch (menuState) {
                    case 0:
                        drawBackdrop(r);
                        paintPageList(r, mainMenu, mainMenuItems, menuPage);
                        if (!pendingQuit && !pendingMoreGames && !pendingVisitSite) {
                            paintHudLabel(r, 0);
                            paintHudLabel(r, 6);
                            break;
                        }
                        promptBox.paintBox(r, false, 0);
                        paintHudLabel(r, 1);
                        paintHudLabel(r, 7);
                        break;
                    case 1: {
                        drawBackdrop(r);
                        // Label 0 is shown when sound is on and 1 when off, with frames 2 and 3 of
                        // anim 3 of sprite 442 on either side of it.
                        int idx = soundSetting ? 0 : 1;
                        int w = TextUtil.stringWidth(soundLabels[idx], 442);
                        sceneManager.drawSprite(r, 442, 3, 2, (i_screenWidth >> 1) - w / 2, i_screenHeight >> 1);
                        sceneManager.drawSprite(r, 442, 3, 3, (i_screenWidth >> 1) + w / 2, i_screenHeight >> 1);
                        TextUtil.drawString(r, soundLabels[idx], i_screenWidth >> 1, i_screenHeight >> 1, 3, 442);
                        paintHudLabel(r, 2);
                        break;
                    }
                    case 2:
                    case 3:
                        r.setColor(16777215);
                        r.fillRect(0, 0, i_screenWidth, i_screenHeight);
                        // Hatch row anim 0 sits just above the bottom bar and anim 1 at the top,
                        // neither scrolled; four decorations of sprite 436 and a framed panel go
                        // behind the text.
                        drawHatchRows(r, 0, 0, i_screenHeight - barHeight - rowOffset, 0);
                        drawHatchRows(r, 0, 0, 0, 1);
                        sceneManager.drawSprite(r, 436, 5, 0, i_screenWidth, i_screenHeight - barHeight);
                        sceneManager.drawSprite(r, 436, 6, 0, 0, i_screenHeight / 4);
                        sceneManager.drawSprite(r, 436, 7, 0, i_screenWidth, i_screenHeight / 6);
                        sceneManager.drawSprite(r, 436, 8, 0, 0, i_screenHeight * 3 / 4);
                        drawFramedBox(r, 20, 30, i_screenWidth - 40, i_screenHeight - 60, 448, 12, 12, true, false);
                        infoBar.paint(r);
                        drawGridLines(r);
                        drawBottomRow(r);
                        paintHudLabel(r, 2);
                        break;
                    case 4:
                        drawBackdrop(r);
                        paintPageList(r, subMenu, subMenuItems, 0);
                        paintHudLabel(r, 0);
                        paintHudLabel(r, 2);
                        break;
                    case 5:
                        drawBackdrop(r);
                        paintPageList(r, optionMenu, optionItems, 0);
                        paintHudLabel(r, 0);
                        paintHudLabel(r, 2);
                        break;
                    case 6:
                        drawBackdrop(r);
                        // Each score line is item i of string 20 of resource 55, a colon and the
                        // score, inside a two-line box.
                        if (optionMode == 2) {
                            paintLineBox(r, 2);
                            int ty = lineBoxY(2);
                            String scoreList = ((MenuScene) sceneManager.getResource(55)).getStrings()[20];
                            r.setColor(16777215);
                            for (int i = 0; i < 2; i++) {
                                String text = splitItem(scoreList, i);
                                text += ":";
                                TextUtil.drawString(r, text + valueData[i], i_screenWidth / 2,
                                        ty + (6 + TextUtil.fontHeight(445)) * i, 17, 445);
                            }
                            paintHudLabel(r, 2);
                            break;
                        }
                        paintPageList(r, valueMenu, valueItems, 0);
                        paintHudLabel(r, 0);
                        paintHudLabel(r, 2);
                        break;
                    default:
                        break;
                }
                return;
            case STATE_GAME:
                if (sceneActive) {
                    // The game screen fills a solid background before the scene paints, and paints
                    // nothing until sceneActive is set.
                    r.setColor(3234993);
                    r.fillRect(0, 0, i_screenWidth, i_screenHeight);
                    scene.paint(r);
                }
                return;
            case STATE_ROLL:
                introPanel.paint(r);
                return;
            case STATE_MAP:
                creditsPanel.paint(r);
                break;
            case STATE_CHOICE:
                paintVariantChoice(r);
                return;
            case STATE_PLAYAGAIN:
                return;
            case 1003: {
                r.setColor(16777215);
                r.fillRect(0, 0, i_screenWidth, i_screenHeight);
                // The bottom hatch row scrolls left 5 pixels per tick, using titleTick as the
                // multiplier.
                drawHatchRows(r, -5, titleTick, i_screenHeight - barHeight - rowOffset, 0);
                // Three level bars start at ticks 3, 8 and 13, one near the centre and one about
                // 70 pixels to each side.
                drawLevelBar(r, 0, titleTick, (i_screenWidth >> 1) - 2);
                drawLevelBar(r, 1, titleTick, (i_screenWidth >> 1) + 71);
                drawLevelBar(r, 2, titleTick, (i_screenWidth >> 1) - 69);
                // The image is created on first use and kept.
                if (titleImage == null) {
                    try {
                        titleImage = Image.createImage("/title.png");
                    } catch (Exception e) {
                    }
                }
                // The shift binds after the subtraction, so this is the centred x: a 240-wide
                // screen and a 200-wide image give 20.
                int cx = getWidth() - titleImage.getWidth() >> 1;
                int x;
                // the title shakes left and right until the offset has grown and shrunk once
                if ((titleFrame & 1) == 0) {
                    x = cx - titleOffset;
                } else {
                    x = cx + titleOffset;
                }
                // titleOffset rises 1, 2, 3 while titleDir is 0; at 3 titleDir becomes 1 and it
                // falls back to 0, where titleDir becomes 2 and the offset stays at 0. Even frames
                // draw left of centre, odd frames right.
                if (titleOffset >= 3) {
                    titleDir = 1;
                }
                if (titleDir == 1) {
                    titleOffset--;
                    if (titleOffset <= 0) {
                        titleDir = 2;
                    }
                } else if (titleDir == 0) {
                    titleOffset++;
                }
                titleFrame++;
                if (titleOffset >= 3) {
                    titleOffset = 3;
                }
                if (titleOffset <= 0) {
                    titleOffset = 0;
                }
                r.drawImage(titleImage, x, titleY, 20);
                // the three title bars (anims 3-5) and the top bar (anim 6) at their slide positions
                for (int i = 0; i < 4; i++) {
                    sceneManager.drawSprite(r, 435, i + 3, 0, scrollPos[i][0], scrollPos[i][1]);
                }
                drawGridLines(r);
                drawBottomRow(r);
                String title = ((MenuScene) sceneManager.getResource(55)).getStrings()[7];
                int h = TextUtil.fontHeight(445);
                // gap centres the text vertically in the bottom bar.
                int gap = barHeight - h >> 1;
                r.setColor(16777215);
                // The prompt blinks, shown for three ticks and hidden for three.
                if (titleTick / 3 % 2 == 0) {
                    TextUtil.drawString(r, title, i_screenWidth >> 1, i_screenHeight - barHeight + gap, 17, 445);
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Drops what the leaving state built; the title's scroll arrays are rebuilt by its onReset if
     * it is entered again.
     */
    public final void releaseState() {
        super.releaseState();

        switch (currentState) {
            case STATE_READY:
                return;
            case STATE_MENU:
                clearMenus();
                return;
            case STATE_GAME:
                // The game scene ends its stage before releasing its resources.
                scene.endStage();
                scene.release();
                return;
            case STATE_ROLL:
                introPanel = null;
                return;
            case STATE_MAP:
                creditsPanel = null;
                break;
            case STATE_CHOICE:
                hintBar = null;
                return;
            case STATE_PLAYAGAIN:
                return;
            case 1003:
                scrollPos = null;
                scrollMax = null;
                return;
            default:
                break;
        }
    }

    // -------------------------------------------------------------
    // private method definitions
    // -------------------------------------------------------------

    private void drawGradient(Graphics r) {
        r.setColor(16777215);
        r.fillRect(0, 0, i_screenWidth, i_screenHeight);

        // colour channels in 10-bit fixed point, capped at 255
        int s1 = 117760;
        int s2 = 182272;
        int s3 = 215040;
        int bound = 261120;

        // 121 gradient lines starting from channels 115, 178 and 210; after 100 lines the first
        // channel is (117760 + 119400) >> 10 = 231.
        for (int i = 0; i < 121; i++) {
            r.setColor(s1 >> 10, s2 >> 10, s3 >> 10);
            r.drawLine(0, i, i_screenWidth, i);
            s1 += 1194;
            s2 += 657;
            s3 += 384;

            s1 = s1 > bound ? bound : s1;
            s2 = s2 > bound ? bound : s2;
            s3 = s3 > bound ? bound : s3;
        }
    }

    public final void drawOverlay(Graphics r) {
        drawGradient(r);
        // The bar is four fifths of the screen width, 192 pixels on a 240-wide screen.
        int barWidth = (i_screenWidth << 2) / 5;

        int x1 = (i_screenWidth - barWidth) / 2;
        int y1 = i_screenHeight - i_screenHeight / 6 - 5;

        if (loadingText != null) {
            r.setColor(0);
            TextUtil.drawString(r, loadingText, i_screenWidth / 2, y1 - 5, 33, -1);
        }

        // Three nested rectangles form a 9-pixel frame around the 5-pixel track that
        // drawProgressBar fills.
        r.setColor(2053308);
        r.fillRect(x1 - 2, y1 - 2, barWidth + 4, 9);
        r.setColor(4176127);
        r.fillRect(x1 - 1, y1 - 1, barWidth + 2, 7);
        r.setColor(1008216);
        r.fillRect(x1, y1, barWidth, 5);
        // Until the required resources are in, the bar grows only to loadedCount * 20 /
        // requiredCount pixels, at most 19, and loadProgress keeps that length.
        if (sceneManager.loadedCount < sceneManager.requiredCount) {
            drawProgressBar(r, x1, y1, sceneManager.loadedCount * 20 / sceneManager.requiredCount);
            loadProgress = sceneManager.loadedCount * 20 / sceneManager.requiredCount;
            return;
        }
        // Afterwards the length scales loadedCount over required plus extra across the full width
        // and never shrinks: 10 required, 30 extra and 20 loaded on a 192-pixel bar give 96. If
        // required plus extra is at most 1, the bar is drawn full.
        if (sceneManager.requiredCount + sceneManager.extraCount - 1 > 0) {
            int barCur;
            if ((barCur = sceneManager.loadedCount * barWidth / (sceneManager.requiredCount + sceneManager.extraCount)) > loadProgress
                    && barCur <= barWidth) {
                loadProgress = barCur;
            }
            drawProgressBar(r, x1, y1, loadProgress);
            return;
        }
        drawProgressBar(r, x1, y1, barWidth);
    }

    /**
     * Four stripes, 1, 1, 1 and 2 pixels tall, fill the 5-pixel track to length l.
     */
    private static void drawProgressBar(Graphics r, int x2, int y2, int l) {
        r.setColor(16777215);
        r.fillRect(x2, y2, l, 1);
        r.setColor(8248570);
        r.fillRect(x2, y2 + 1, l, 1);
        r.setColor(4176127);
        r.fillRect(x2, y2 + 2, l, 1);
        r.setColor(2058975);
        r.fillRect(x2, y2 + 3, l, 2);
    }

    /**
     * Returns at once after initMenus has set initialized; both update's boot branch and initMenus
     * call it.
     */
    private void initGame() {
        if (initialized) {
            return;
        }
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        // update subtracts frameDelay from demoTime each tick, so both are in the same unit.
        frameDelay = 100L;
        centerX = i_screenWidth / 2;
        centerY = i_screenHeight / 2;
        store = new SaveStore();
        sceneManager.loadBatch = 100;
    }

    /**
     * demoPhase 2 zeroes the stored demo time; an empty store is created and given the current
     * demo time; otherwise the stored time replaces demoTime.
     */
    protected final void initMenus() {
        super.initMenus();

        initGame();

        initialized = true;

        if (demoPhase == 2) {
            store.saveTime(0L);
            return;
        }
        if (store.recordCount() == 0) {
            store.create();
            store.saveTime(demoTime);
            return;
        }
        demoTime = store.loadTime();
    }

    /**
     * The splash image is centred on the gradient background, with the soft-key labels drawn over
     * it.
     */
    protected final void drawSplash(Graphics r) {
        drawGradient(r);
        r.drawImage(splashImage, i_screenWidth / 2, i_screenHeight / 2, 3);
        drawSoftKeys(r);
    }

    /**
     * Bar idx starts at tick 3 + 5 * idx and then shows one frame of anim idx of sprite 435 per
     * tick, holding its last frame. For idx 1 at tick 10 the frame is 2; with a four-frame anim,
     * tick 20 is held at frame 3.
     */
    private void drawLevelBar(Graphics r, int idx, int totalFrames, int x) {
        int startFrame = 3 + idx * 5;
        if (totalFrames >= startFrame) {
            if (totalFrames - startFrame > sceneManager.getFrameCount(435, idx) - 1) {
                totalFrames = startFrame + sceneManager.getFrameCount(435, idx) - 1;
            }
            sceneManager.drawSprite(r, 435, idx, totalFrames - startFrame, x, i_screenHeight - barHeight);
        }
    }

    /**
     * Top row: corner tiles from both screen edges inward, a centre strip of bar tiles and a cap
     * on each side of it. On a 240-wide screen with 16-pixel tiles the strip runs from 72 to 168,
     * since the shift binds after the arithmetic.
     */
    public final void drawGridLines(Graphics r) {
        for (int i = 0; i < cornerTileCount; i++) {
            sceneManager.drawSprite(r, 438, 0, 0, cornerTileWidth * i, 0);
            sceneManager.drawSprite(r, 438, 0, 0, i_screenWidth - cornerTileWidth * (i + 1), 0);
        }
        sceneManager.drawSprite(r, 438, 1, 0, (i_screenWidth - 6 * barTileWidth >> 1) - capWidth, 0);
        sceneManager.drawSprite(r, 438, 2, 0, i_screenWidth + 6 * barTileWidth >> 1, 0);
        for (int i = 0; i < gridLines; i++) {
            sceneManager.drawSprite(r, 438, 3, 0, (i_screenWidth - 6 * barTileWidth >> 1) + i * barTileWidth, 0);
        }
    }

    /**
     * bottomTileCount bar tiles run from x 0 along the bottom bar.
     */
    public final void drawBottomRow(Graphics r) {
        for (int i = 0; i < bottomTileCount; i++) {
            sceneManager.drawSprite(r, 438, 3, 0, i * barTileWidth, i_screenHeight - barHeight);
        }
    }

    /**
     * The first tile starts at a * b modulo rowStep, moved left one step when positive, so the row
     * begins at or left of 0. Java's remainder keeps the sign: with rowStep 16, a -5 and b 7 give
     * -3, while a 5 and b 7 give 3 and then -13.
     */
    private void drawHatchRows(Graphics r, int a, int b, int y, int row) {
        int start;
        if ((start = a * b % rowStep) > 0) {
            start -= rowStep;
        }
        for (int i = 0; i < rowCount; i++) {
            sceneManager.drawSprite(r, 437, row, 0, start + i * rowStep, y);
        }
    }

    /**
     * Rebuilds the main list from eight '#'-separated entries. Entry 1 is hidden while nothing is
     * unlocked; entries 2 and 4 are hidden unless their link feature is enabled, and then show the
     * configured name.
     */
    private void loadMenu() {
        menuState = 0;
        saveSlot = store.getSaveState();
        needsReload = false;
        String mainMenuSchema = "故事模式#小游戏#空置#设置#空置#帮助#关于#退出";
        mainMenuItems = new String[countItems(mainMenuSchema)];
        for (int i = 0; i < mainMenuItems.length; i++) {
            mainMenuItems[i] = splitItem(mainMenuSchema, i);
        }
        mainMenu = new Cursor(mainMenuItems.length, 0);

        if (store.getUnlocked() == 0) {
            mainMenu.hide(1);
        }
        mainMenu.hide(2);

        if (moreGamesEnabled) {
            mainMenu.show(2);
            mainMenuItems[2] = moreGamesName;
        }
        mainMenu.hide(4);
        if (visitDisneyEnabled) {
            mainMenu.show(4);
            mainMenuItems[4] = visitDisneyName;
        }
        promptBox = new TextPanel(2, i_screenHeight - barHeight - 2 - 60, i_screenWidth - 4, 60);
        promptBox.setFrame(448, 12, 12);

        useGameActions = true;
        menuCursor = 0;
        menuPage = 0;
        pendingQuit = false;
        pendingMoreGames = false;
        pendingVisitSite = false;
    }

    /**
     * Tears down the sub-screen named by the current menuState, then builds the new one. Leaving 0
     * clears every menu object, so returning to 0 rebuilds through loadMenu.
     */
    private void setState(int state) {
        switch (menuState) {
            case 0:
                clearMenus();
                break;
            case 1:
                soundLabels = null;
                break;
            case 2:
                clearInfo();
                break;
            case 3:
                clearInfoAlt();
                break;
            case 4:
                clearSubMenu();
                break;
            case 5:
                clearOptions();
                break;
            case 6:
                clearValues();
                break;
            default:
                break;
        }
        menuState = state;

        switch (menuState) {
            case 0:
                loadMenu();
                return;
            case 1: {
                soundSetting = isSoundEnabled();
                soundLabels = new String[2];
                // String 4 of resource 55 holds the two sound labels, the on label first.
                String soundOptions = ((MenuScene) sceneManager.getResource(55)).getStrings()[4];
                for (int k = 0; k < soundLabels.length; k++) {
                    soundLabels[k] = splitItem(soundOptions, k);
                }
                return;
            }
            case 2:
                // Text panel inset 20 pixels at the sides and 30 at top and bottom, with text
                // margins set inside it.
                infoBar = new TextPanel(20, 30, i_screenWidth - 40, i_screenHeight - 60);
                infoBar.setMargins(25, 25, 10, 10);
                infoText = ((MenuScene) sceneManager.getResource(55)).getStrings()[15];
                infoBar.setText(infoText, 1, 449);
                return;
            case 3:
                infoBar = new TextPanel(20, 30, i_screenWidth - 40, i_screenHeight - 60);
                infoBar.setMargins(25, 25, 10, 10);
                infoText = splitItem(((MenuScene) sceneManager.getResource(55)).getStrings()[16], 0);
                infoText = infoText + version;
                infoBar.setText("版本：1.0//示例工作室//客服邮箱://service@studio.example//客服电话://000-0000-0000", 1,
                        449);
                return;
            case 4:
                loadContinueMenu();
                break;
            case 5: {
                String soundList;
                // Option entries come from string 20 of resource 55.
                optionItems = new String[countItems(soundList = ((MenuScene) sceneManager.getResource(55))
                        .getStrings()[20])];
                for (int k = 0; k < optionItems.length; k++) {
                    optionItems[k] = splitItem(soundList, k);
                }
                optionMenu = new Cursor(optionItems.length, 0);
                return;
            }
            case 6: {
                // Score mode loads two scores and builds no list.
                if (optionMode == 2) {
                    valueData = new short[2];
                    for (int k = 0; k < valueData.length; k++) {
                        valueData[k] = store.getScore(k);
                    }
                    break;
                }
                String levelList;
                // Value entries come from string 21 of resource 55.
                valueItems = new String[countItems(levelList = ((MenuScene) sceneManager.getResource(55))
                        .getStrings()[21])];
                for (int k = 0; k < valueItems.length; k++) {
                    valueItems[k] = splitItem(levelList, k);
                }
                valueMenu = new Cursor(valueItems.length, 0);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Shows at most three entries starting at first, wrapping past the end. They are 40 pixels apart
     * and centred vertically, so three rows at font height 16 take 96 pixels. Arrows appear only
     * with more than three entries.
     */
    private void paintPageList(Graphics r, Cursor cursor, String items[], int first) {
        int selectedPos = cursor.getSelected();
        boolean isScrollable = false;
        int cntVisible;
        int total = cntVisible = cursor.getCount();
        if (cntVisible > 3) {
            isScrollable = true;
            cntVisible = 3;
        }

        int cx = i_screenWidth / 2;
        int totalListHeight = (cntVisible - 1) * 40 + TextUtil.fontHeight(442);
        // The shift binds after the subtraction, so cy centres the block: a 320-high screen with
        // three rows at font height 16 gives (320 - 96) / 2 = 112.
        int cy = i_screenHeight - totalListHeight >> 1;
        if (isScrollable) {
            if (cursor.getSelected() != 0) {
                sceneManager.drawSprite(r, 442, 3, 0, i_screenWidth >> 1, cy - 5);
            }
            if (cursor.getSelected() != cursor.getItemCount() - 1) {
                sceneManager.drawSprite(r, 442, 3, 1, i_screenWidth >> 1, cy + totalListHeight + 5);
            }
        }

        for (int i = 0; i < cntVisible; i++) {
            int pos;
            // Positions wrap past the end: with eight entries and first 7 the rows show positions
            // 7, 0 and 1.
            if ((pos = first + i) > total - 1) {
                pos -= total;
            }
            int item = cursor.getItem(pos);

            // The selected entry uses font 443 and the others 442.
            if (selectedPos == item) {
                TextUtil.drawString(r, items[item], cx, cy + i * 40, 1, 443);
            } else {
                TextUtil.drawString(r, items[item], cx, cy + i * 40, 1, 442);
            }
        }
    }

    /**
     * White fill, hatch rows at top and bottom, five decorations of sprite 436 at the corners and
     * sides, then the top and bottom tile rows.
     */
    private void drawBackdrop(Graphics r) {
        r.setColor(16777215);
        r.fillRect(0, 0, i_screenWidth, i_screenHeight);
        drawHatchRows(r, 0, 0, i_screenHeight - barHeight - rowOffset, 0);
        drawHatchRows(r, 0, 0, 0, 1);
        sceneManager.drawSprite(r, 436, 0, 0, i_screenWidth / 2, barHeight);
        sceneManager.drawSprite(r, 436, 1, 0, 0, i_screenHeight / 2);
        sceneManager.drawSprite(r, 436, 2, 0, i_screenWidth, barHeight);
        sceneManager.drawSprite(r, 436, 3, 0, 0, i_screenHeight - barHeight);
        sceneManager.drawSprite(r, 436, 4, 0, i_screenWidth, i_screenHeight - barHeight);
        drawGridLines(r);
        drawBottomRow(r);
    }

    /**
     * Drops every menu sub-screen's objects at once.
     */
    private void clearMenus() {
        mainMenu = null;
        mainMenuItems = null;
        promptBox = null;
        clearSubMenu();
        soundLabels = null;
        clearInfo();
        clearInfoAlt();
        clearOptions();
        clearValues();
    }

    /**
     * Continue entries come from string 1 of resource 55.
     */
    private void loadContinueMenu() {
        String[] subMenuStr;
        subMenuItems = new String[countItems((subMenuStr = ((MenuScene) sceneManager.getResource(55))
                .getStrings())[1])];
        for (int i = 0; i < subMenuItems.length; i++) {
            subMenuItems[i] = splitItem(subMenuStr[1], i);
        }

        subMenu = new Cursor(subMenuItems.length, 0);
        needsReload = false;
        useGameActions = true;
        subMenuSel = 0;
    }

    private void clearSubMenu() {
        subMenu = null;
        subMenuItems = null;
    }

    private void clearOptions() {
        optionMenu = null;
        optionItems = null;
    }

    private void clearValues() {
        valueMenu = null;
        valueItems = null;
        valueData = null;
    }

    private void clearInfo() {
        infoBar = null;
        infoText = null;
    }

    private void clearInfoAlt() {
        infoBar = null;
        infoText = null;
    }

    /**
     * The current variant's picture is frames 0 and 1 of sprite 454 side by side at y 50, centred
     * as a pair. The HUD labels switch to the confirm pair while hintMode is 1.
     */
    private void paintVariantChoice(Graphics r) {
        drawTopRow(r);
        drawBand(r);
        int w2 = sceneManager.spriteMetric(454, 0, 0, 2);
        int x = (i_screenWidth - (w2 << 1)) / 2;
        for (int i = 0; i < 2; i++) {
            sceneManager.drawSprite(r, 454, variant, i, x + w2 * i, 50);
        }
        hintBar.paintBox(r, false, 0);
        drawGridLines(r);
        drawBottomRow(r);
        if (hintMode == 0) {
            paintHudLabel(r, 0);
            paintHudLabel(r, 2);
            return;
        }
        paintHudLabel(r, 1);
        paintHudLabel(r, 7);
    }

    /**
     * Tiles anim 0 of sprite 441 across the top, one more than fit.
     */
    public final void drawTopRow(Graphics r) {
        int a = sceneManager.spriteMetric(441, 0, 0, 2);
        int cols = i_screenWidth / a + 1;

        for (int i = 0; i < cols; i++) {
            sceneManager.drawSprite(r, 441, 0, 0, i * a, 0);
        }
    }

    /**
     * Draws the top row twice, clipped to xOff pixels at the left edge and xOff at the right,
     * giving two curtains that meet when xOff reaches half the width; the clip is then reset to
     * the full screen.
     */
    public final void drawSplitPanels(Graphics r, int xOff) {
        r.setClip(0, 0, xOff, i_screenHeight);
        drawTopRow(r);
        r.setClip(i_screenWidth - xOff, 0, xOff, i_screenHeight);
        drawTopRow(r);
        r.setClip(0, 0, i_screenWidth, i_screenHeight);
    }

    /**
     * Resets all per-game state for the current variant from arrays built by the title state's
     * onReset, which has to have run first. Cells take their base value from column 3 of the
     * variant's board table.
     */
    private void resetStage() {
        stopMusic();
        stageDone = false;
        stageChanged = false;
        choice = 0;
        busy = false;
        // Every order entry starts at 1 and the other arrays at 0.
        fillBytes(order, (byte) 1);
        fillBytes(flags, (byte) 0);
        fillByteRows(counterGrid, (byte) 0);
        fillBytes(counters, (byte) 0);
        fillByteRows(usage, (byte) 0);
        int i;
        for (i = 0; i < cells.length; i++) {
            cells[i] = new Cell();
            cells[i].index = i;
            cells[i].state = 0;
            cells[i].baseValue = boardData[variant][i][3];
        }

        player = null;
        player = new PlayerState();
        player.itemFlags = newByteArray(namesCountA);

        player.costs = new short[namesCountB];
        for (i = 0; i < player.costs.length; i++) {
            // Costs come from row variant << 1 of the cost table: row 0 for variant 0 and row 2
            // for variant 1.
            player.costs[i] = costs[variant << 1][i];
        }

        player.speeds = new short[namesC.length];
        for (i = 0; i < player.speeds.length; i++) {
            player.speeds[i] = stageSpeeds[variant][i];
        }

        player.fieldFlags = newByteArray(countItems(descriptions[2]));

        markers = null;
        markers = new byte[3][];
        // Three marker rows sized by stageCounts[variant]; the first three entries of each row
        // start at 1, and variant 0 also sets a fourth in row 0, which needs that row to hold at
        // least four.
        markers[0] = new byte[stageCounts[variant][0]];
        markers[1] = new byte[stageCounts[variant][1]];
        markers[2] = new byte[stageCounts[variant][2]];
        for (i = 0; i < markers.length; i++) {
            for (int j = 0; j < markers[i].length; j++) {
                if (j < 3) {
                    markers[i][j] = 1;
                } else {
                    markers[i][j] = 0;
                }
            }
        }
        if (variant == 0) {
            markers[0][3] = 1;
        }

        player.baseValue = 0;
        player.bonusValue = 0;
        player.extraValue = 0;
        turn = 0;
        if (variant == 1) {
            // Variant 1 starts with 52 moves and variant 0 with 56, out of the 96 at which
            // addMoves wraps.
            moveBudget = 52;
        } else {
            moveBudget = 56;
        }
        for (i = 0; i < tileMap.items.length; i++) {
            tileMap.items[i] = null;
        }

        actions.removeAllElements();
        events2.removeAllElements();
    }

    private static void fillBytes(byte[] buffer, byte v) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = v;
        }
    }

    private void fillByteRows(byte[][] a, byte b) {
        for (int i = 0; i < a.length; i++) {
            fillBytes(a[i], (byte) 0);
        }
    }

    /**
     * Sets up the scene for the current stage on entering the game state. Stored base, bonus and
     * extra values are reapplied after player.reset, so they carry over into the new stage.
     */
    private void finishStage() {
        try {
            useGameActions = false;

            player.reset();
            player.applyBase(player.baseValue);
            player.applyBonus(player.bonusValue);
            player.applyExtra(player.extraValue);
            scene.loadStage(stage);

            for (int i = 0; i < units.length; i++) {
                units[i] = null;
            }
            // Only the variant's slot range is filled, from tileMap index itemCount + i; other
            // slots stay null.
            if (variant == 1) {
                for (int i = 0; i < slotOffset; i++) {
                    units[i] = tileMap.getUnit(itemCount + i);
                }
            } else {
                for (int i = slotOffset; i < slotCount; i++) {
                    units[i] = tileMap.getUnit(itemCount + i);
                }
            }
            // A continued game restores each loaded unit and the scene once, then clears
            // needsReload so later stage loads start normally.
            if (needsReload) {
                for (int i = 0; i < units.length; i++) {
                    if (units[i] != null) {
                        store.restoreUnit(units[i]);
                    }
                }
                scene.restore();
                needsReload = false;
            } else {
                scene.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            while (true) {
            }
        }
        // Game music starts, and painting waits for the next update.
        nextState = 3;
        applyState();
        sceneActive = false;
    }

    /**
     * Phase 0 closes the curtains 10 pixels per call until past half the width: on a 240-wide
     * screen the 13th call gives 130, clamped to 121. Then phase 2 begins, the player is placed by
     * variant, the scene is frozen and, if not already there, the stage becomes 14 for variant 0
     * or 0 for variant 1 and the game state is re-entered. Phase 2 counts frameCount to
     * frameLimit, adding one move per call; phase 1 opens the curtains and clears busy at 0.
     */
    public final void stepSleep() {
        animTick++;

        switch (phase) {
            case 0:
                slideX += 10;
                if (slideX > i_screenWidth / 2 + 1) {
                    slideX = i_screenWidth / 2 + 1;
                    phase = 2;
                    if (variant == 0) {
                        player.reset();
                        // Column 4, row 6 maps to pixel 68, 100: each cell is 16 pixels, plus 8
                        // for the centre, less 4.
                        setCursorPos(4, 6);
                        setDirection(1, 1);
                        scene.setFrozen(true);
                        if (stage != 14) {
                            stage = 14;
                            stageChanged = true;
                            changeState(STATE_GAME);
                            return;
                        }
                        break;
                    }
                    player.reset();
                    setCursorPos(6, 2);
                    setDirection(1, 0);
                    scene.setFrozen(true);
                    if (stage != 0) {
                        stage = 0;
                        stageChanged = true;
                        changeState(STATE_GAME);
                        return;
                    }
                }
                break;
            case 1:
                slideX -= 10;
                if (slideX < 0) {
                    slideX = 0;
                    busy = false;
                    return;
                }
                break;
            case 2:
                addMoves(1);
                frameCount++;
                if (frameCount >= frameLimit) {
                    phase = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Curtains at slideX, then in phase 2 a band with frame frameCount of resource 434 or 573 by
     * variant, or in phase 3 the variant's name label and rightBar animated by animTick; the tile
     * rows, HUD labels and scene overlay go on top.
     */
    public final void drawPanel(Graphics r) {
        drawSplitPanels(r, slideX);

        if (phase == 2) {
            drawBand(r);
            int y = i_screenHeight / 3;
            if (variant == 1) {
                sceneManager.drawSprite(r, 434, 0, frameCount, i_screenWidth / 2, y);
            } else {
                sceneManager.drawSprite(r, 573, 0, frameCount, i_screenWidth / 2, y);
            }
        } else if (phase == 3) {
            drawNameLabel(r, variant, i_screenHeight - barHeight - 2 - 60);
            rightBar.paintBox(r, true, animTick);
        }
        drawGridLines(r);
        drawBottomRow(r);

        if (phase == 2) {
            paintHudLabel(r, 5);
        }
        paintHudLabel(r, 4);
        scene.paintOverlay(r);
    }

    /**
     * Reallocates both held arrays at the given length, so earlier contents are lost.
     */
    public final void allocateHeld(int length) {
        if (heldEvents != null) {
            heldEvents = null;
        }

        if (heldCounters != null) {
            heldCounters = null;
        }
        // Both arrays share the length, so an index refers to the same entry in each.
        heldEvents = newShortArray(length);
        heldCounters = newByteArray(length);
    }

    /**
     * Pause menu input. owner names the one to resume: 0 the game scene (taking its choice), 1 the
     * intro panel, 2 the credits panel. Page 0 has four entries wrapping 0 to 3; pages 1, 2 and 3
     * are sound, help text and quit confirmation.
     */
    public final void handlePauseMenu(int owner) {
        switch (pausePage) {
            case 0:
                switch (pressedAction) {
                    case 1:
                    case 7:
                    // On page 0, codes 1, 7 and 15 select, 2 and 20 resume, 3 and 12 move up and 4
                    // and 18 move down.
                    case 15:
                        switch (menuSel) {
                            case 0:
                                switch (owner) {
                                    case 0:
                                        // Resuming copies scene.choice back into choice for the
                                        // game, or sets the panel's mode to 0, and replays the
                                        // state music.
                                        choice = scene.choice;
                                        applyState();
                                        break;
                                    case 1:
                                        introPanel.mode = 0;
                                        applyState();
                                        break;
                                    case 2:
                                        creditsPanel.mode = 0;
                                        applyState();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                // The toggle starts from the current sound setting each time the
                                // page opens.
                                soundToggle = isSoundEnabled();
                                pausePage = 1;
                                break;
                            case 2:
                                pausePage = 2;
                                // The help page builds its own panel, which back on that page
                                // drops again.
                                infoBar = new TextPanel(20, 30, i_screenWidth - 40, i_screenHeight - 60);
                                infoBar.setMargins(25, 25, 10, 10);
                                infoBar.setFrame(448, 12, 12);
                                infoText = ((MenuScene) sceneManager.getResource(55)).getStrings()[15];
                                infoBar.setText(infoText, 1, 449);
                                break;
                            case 3: {
                                // The quit page shows string 19 in rightBar over the list.
                                String buffer = ((MenuScene) sceneManager.getResource(55)).getStrings()[19];
                                rightBar.setText(buffer, 1, 449);
                                pausePage = 3;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    case 2:
                    case 20:
                        switch (owner) {
                            case 0:
                                choice = scene.choice;
                                applyState();
                                break;
                            case 1:
                                introPanel.mode = 0;
                                applyState();
                                break;
                            case 2:
                                creditsPanel.mode = 0;
                                applyState();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 3:
                    case 12:
                        menuSel--;
                        if (menuSel < 0) {
                            menuSel = 3;
                        }
                        return;
                    case 4:
                    case 18:
                        menuSel++;
                        if (menuSel > 3) {
                            menuSel = 0;
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                switch (pressedAction) {
                    case 2:
                    case 20:
                        pausePage = 0;
                        return;
                    case 3:
                    case 4:
                    case 12:
                    case 18:
                        // Any up or down code flips the setting and applies it at once.
                        soundToggle = !soundToggle;
                        setSoundEnabled(soundToggle);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (pressedAction) {
                    case 2:
                    case 20:
                        pausePage = 0;
                        infoBar = null;
                        infoText = null;
                        return;
                    case 3:
                    case 12:
                        infoBar.scrollUp();
                        return;
                    case 4:
                    case 18:
                        infoBar.scrollDown();
                        return;
                    default:
                        return;
                }
            case 3:
                switch (pressedAction) {
                    case 1:
                        // Confirming quit from the game ends the stage and clears saved progress
                        // when not busy, and only saves demo time when busy; from a panel it saves
                        // demo time. inGame is cleared so the menu opens on the main list.
                        if (owner == 0) {
                            if (!busy) {
                                scene.endStage();
                                store.clearProgress();
                            } else {
                                store.saveTime(demoTime);
                            }
                        } else {
                            store.saveTime(demoTime);
                        }
                        inGame = false;
                        changeState(STATE_MENU);
                        return;
                    case 2:
                    case 20:
                        pausePage = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void paintPauseMenu(Graphics r) {
        switch (pausePage) {
            case 0:
                paintPauseList(r);
                return;
            case 1: {
                String text = ((MenuScene) sceneManager.getResource(55)).getStrings()[4];
                String text2 = ((MenuScene) sceneManager.getResource(55)).getStrings()[14];
                int cnt = countItems(text) + 1;

                paintLineBox(r, cnt + 1);
                int ty = lineBoxY(cnt + 1);
                int lineHeight = TextUtil.fontHeight(445);
                r.setColor(16777215);
                TextUtil.drawString(r, splitItem(text2, 1), i_screenWidth / 2, ty, 17, 445);
                for (int i = 1; i < cnt; i++) {
                    int color = 445;
                    // option 1 is "on", option 2 is "off"
                    int selected;
                    if ((selected = soundToggle ? 1 : 2) == i) {
                        r.setColor(16711680);
                        color = 446;
                    } else {
                        r.setColor(16777215);
                    }
                    TextUtil.drawString(r, splitItem(text, i - 1), i_screenWidth / 2, ty + (lineHeight + 6) * (i + 1), 17,
                            color);
                }
                return;
            }
            case 2:
                infoBar.paint(r);
                return;
            case 3:
                paintPauseList(r);
                rightBar.paintBox(r, false, 0);
                break;
            default:
                break;
        }
    }

    public final void paintPauseList(Graphics r) {
        String gameModeMenuText = ((MenuScene) sceneManager.getResource(55)).getStrings()[13];
        String infoText = ((MenuScene) sceneManager.getResource(55)).getStrings()[14];
        int cnt = countItems(gameModeMenuText) + 1;

        paintLineBox(r, cnt + 1);
        int ty = lineBoxY(cnt + 1);
        int lineHeight = TextUtil.fontHeight(445);
        r.setColor(16777215);
        TextUtil.drawString(r, splitItem(infoText, 0), i_screenWidth / 2, ty, 17, 445);

        for (int i = 1; i < cnt; i++) {
            int color = 445;
            if (menuSel == i - 1) {
                color = 446;
                r.setColor(16711680);
            } else {
                r.setColor(16777215);
            }
            TextUtil.drawString(r, splitItem(gameModeMenuText, i - 1), i_screenWidth / 2,
                    ty + (lineHeight + 6) * (i + 1), 17, color);
        }
    }

    public final int randomBetween(int a, int b) {
        // Equal bounds return at once without drawing a random number.
        if (a == b) {
            return a;
        }

        int l, h;
        if (a > b) {
            h = a;
            l = b;
        } else {
            h = b;
            l = a;
        }
        // Gives a value from l to h inclusive. The modulo yields 0..h-l and adding l shifts
        // that up, so bounds 3 and 5 give 3, 4 or 5. The order of the two arguments does not
        // matter.
        return Math.abs(random.nextInt()) % (h - l + 1) + l;
    }

    /**
     * Converts a grid column and row to pixels and sets both target and position, so the player
     * appears there without moving.
     */
    public final void setCursorPos(int c, int r) {
        int d = (c << 4) + 8;
        int f = (r << 4) + 8;
        player.target[0] = d - 4;
        player.target[1] = f - 4;
        player.position[0] = player.target[0];
        player.position[1] = player.target[1];
    }

    public final void setDirection(int i, int j) {
        player.direction = i;
        player.facing = j;
    }

    /**
     * One call subtracts 96 once, so 95 plus 1 gives 0 and clears usage and actions, while 95 plus
     * 100 leaves 99.
     */
    public final void addMoves(int amount) {
        moveBudget += amount;
        if (moveBudget >= 96) {
            moveBudget -= 96;
            for (int i = 0; i < usage.length; i++) {
                for (int j = 0; j < usage[i].length; j++) {
                    usage[i][j] = 0;
                }
            }
            actions.removeAllElements();
        }
    }

    /**
     * signs 1 gives the difference and the halved sum: 10 and 4 give 6 and 7. For signs 16 the
     * shifts apply after the arithmetic: 10 and 4 give 96 and 112. Other values leave yx
     * unchanged.
     */
    public static void computeRect(int yx[], int uv, int vx, int signs) {
        switch (signs) {
            case 1:
                yx[0] = uv - vx;
                yx[1] = uv + vx >> 1;
                break;
            case 16:
                yx[0] = uv - vx << 4;
                yx[1] = uv + vx << 3;
                return;
            default:
                break;
        }
    }

    public static void computeTile(int xy[], int x, int y) {
        int y2 = y << 1;
        // The sum and difference are divided by 32, and the corrections below round a negative
        // quotient down. For example, x 16 and y 8 give y2 16, so xy[0] is 1 and xy[1] is 0.
        xy[0] = (y2 + x) / 32;
        xy[1] = (y2 - x) / 32;
        // >> 5 << 5 rounds the sum down to a multiple of 32, and a difference means the division
        // truncated toward zero. For x -8 and y 0 the sum -8 divides to 0, -8 >> 5 << 5 is -32, so
        // xy[0] becomes -1.
        if (y2 + x < 0 && y2 + x - (y2 + x >> 5 << 5) != 0) {
            xy[0]--;
        }
        if (y2 - x < 0 && y2 - x - (y2 - x >> 5 << 5) != 0) {
            xy[1]--;
        }
    }

    /**
     * One more than the number of '#' characters, so an empty string or one without '#' counts 1.
     */
    public static int countItems(String a) {
        int count = 1;

        for (int k = 0; k < a.length(); k++) {
            if (a.charAt(k) == '#') {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the item-th '#'-separated piece: "a#bc#d" gives "bc" for item 1. An empty piece
     * gives null, as does an index past the last piece, since start and end both stay -1; so
     * "a##b" item 1 and the empty string item 0 give null.
     */
    public static String splitItem(String a, int item) {
        int startPos = -1;
        int endPos = -1;
        int cnt = 0;
        if (item == 0) {
            startPos = 0;
        }
        for (int k = 0; k < a.length(); k++) {
            if (a.charAt(k) == '#') {
                if (startPos != -1) {
                    endPos = k;
                    break;
                }

                cnt++;
                if (cnt == item) {
                    startPos = k + 1;
                }
            }
        }

        if (startPos != -1 && endPos == -1) {
            endPos = a.length();
        }

        if (startPos == endPos) {
            return null;
        }
        return a.substring(startPos, endPos);
    }

    /**
     * Starts a bar display of count lines; labels come from namesC for kind 0 and namesB
     * otherwise, with no icon shown and barDone cleared.
     */
    public final void resetBars(int kind, int count) {
        barMode = kind;
        barData = null;
        barData = newShortMatrix(4, count);
        barLabels = null;

        if (barMode == 0) {
            barLabels = namesC;
        } else {
            barLabels = namesB;
        }
        barLine = 0;
        barStep = 0;
        barTick = 0;
        barIcon = -1;
        barDone = false;
    }

    public final void setBarValue(int line, int col, int val) {
        barData[line][col] = (short) val;
    }

    /**
     * Cuts each change so current plus change stays between 0 and the maximum: current 90, change
     * 20 and maximum 100 give a change of 10; current 5 and change -8 give -5.
     */
    public final void clampBars() {
        for (int k = 0; k < barData[1].length; k++) {
            if (barData[1][k] + barData[2][k] > barData[3][k]) {
                barData[2][k] = (short) (barData[3][k] - barData[1][k]);
            }
            if (barData[1][k] + barData[2][k] < 0) {
                barData[2][k] = (short) (-barData[1][k]);
            }
        }
    }

    public final void setBarMode(int kind) {
        barIcon = kind;
    }

    /**
     * Moves the current line's value one unit toward its change per call, clamped to 0 and the
     * maximum, and advances to the next line once barStep equals the change; a change of 3 takes
     * three calls plus a fourth to advance. Returns true and sets barDone once every line is
     * finished.
     */
    public final boolean stepBars() {
        barTick++;
        if (barLine > barData[0].length - 1) {
            barDone = true;
            return true;
        }
        if (barData[2][barLine] != barStep) {
            if (barData[2][barLine] > barStep) {
                barData[1][barLine]++;
                barStep++;
            } else {
                barData[1][barLine]--;
                barStep--;
            }
            if (barData[1][barLine] < 0) {
                barData[1][barLine] = 0;
            }
            if (barData[1][barLine] > barData[3][barLine]) {
                barData[1][barLine] = barData[3][barLine];
            }
        } else {
            barLine++;
            barStep = 0;
            if (barLine > barData[0].length - 1) {
                barDone = true;
                return true;
            }
        }
        barDone = false;
        return false;
    }

    /**
     * Each line shows label, colon and current value, a 100-pixel gauge frame filled in proportion
     * to value over maximum, and the change right-aligned. The current line uses font 446; with an
     * icon set, two more lines hold a caption and the icon, and when done anim 17 of sprite 441
     * plays at the bottom right.
     */
    public final void paintBars(Graphics r) {
        int cols = barData[0].length + 1;
        if (barIcon > -1) {
            cols = barData[0].length + 3;
        }
        int h = TextUtil.fontHeight(445);
        paintLineBox(r, cols);

        int ty = lineBoxY(cols);

        for (int k = 0; k < barData[0].length; k++) {
            String barName = barLabels[barData[0][k]];
            barName += ":";
            barName += barData[1][k];
            int y = ty + k * (h + 6);
            drawGauge(r, 441, 10, 105, y + (h - sceneManager.spriteMetric(441, 10, 0, 3)) / 2, 100);
            drawGauge(r, 441, 11, 105, y + (h - sceneManager.spriteMetric(441, 11, 0, 3)) / 2,
                    barData[1][k] * 100 / barData[3][k]);
            r.setColor(16777215);

            if (k == barLine) {
                TextUtil.drawString(r, barName, 5, ty + k * (h + 6), 0, 446);
                if (barLine < barData[0].length) {
                    if (barData[2][barLine] > 0) {
                        TextUtil.drawString(r, "+" + barData[2][barLine], i_screenWidth - 5, y, 8, 446);
                    } else if (barData[2][barLine] < 0) {
                        TextUtil.drawString(r, "" + barData[2][barLine], i_screenWidth - 5, y, 8, 446);
                    } else {
                        TextUtil.drawString(r, "" + barData[2][barLine], i_screenWidth - 5, y, 8, 446);
                    }
                }
            } else {
                TextUtil.drawString(r, barName, 5, ty + k * (h + 6), 0, 445);
                if (barData[2][k] != 0) {
                    if (barData[2][k] > 0) {
                        TextUtil.drawString(r, "+" + barData[2][k], i_screenWidth - 5, y, 8, 445);
                    } else {
                        TextUtil.drawString(r, "" + barData[2][k], i_screenWidth - 5, y, 8, 445);
                    }
                } else {
                    TextUtil.drawString(r, "" + barData[2][k], i_screenWidth - 5, y, 8, 445);
                }
            }
        }

        if (barIcon > -1) {
            String buffer = ((MenuScene) sceneManager.getResource(55)).getStrings()[12];
            String text = splitItem(buffer, 3);
            TextUtil.drawString(r, text, i_screenWidth - TextUtil.stringWidth(text, 445) >> 1,
                    ty + barData[0].length * (h + 6), 0, 445);
            sceneManager.drawSprite(r, 452, barIcon, 0, i_screenWidth >> 1,
                    ty + (barData[0].length + 1) * (h + 6) + sceneManager.spriteMetric(452, barIcon, 0, 3) / 2);
        }
        if (barDone) {
            sceneManager.drawSprite(r, 441, 17, barTick, i_screenWidth - sceneManager.spriteMetric(441, 17, 0, 2),
                    ty + cols * (h + 6) - sceneManager.spriteMetric(441, 17, 0, 3) / 2);
        }
    }

    /**
     * The dialog starts empty; its width is capped 60 pixels narrower than the screen.
     */
    public final void resetDialog() {
        dialogMaxWidth = i_screenWidth - 60;
        dialogWidth = 0;
        dialogHeight = 0;
        dialogStage = 0;
        dialogTick = 0;
    }

    /**
     * Grows 20 high and 60 wide per call to 80 high, then dips 4 and 2 pixels for one call and
     * springs back: heights 20, 40, 60, 80, then 78 at stage 1 and 80 at stage 2, and the seventh
     * call returns true. dialogTick counts every call.
     */
    public final boolean stepDialog() {
        boolean done = false;
        switch (dialogStage) {
            case 0:
                // grow the box, then shrink it slightly before the bounce back
                if (dialogHeight < 80) {
                    dialogHeight += 20;
                    dialogWidth += 60;
                    if (dialogWidth > dialogMaxWidth) {
                        dialogWidth = dialogMaxWidth;
                    }
                    if (dialogHeight > 80) {
                        dialogHeight = 80;
                    }
                } else {
                    dialogWidth = dialogMaxWidth;
                    dialogHeight = 80;
                    dialogWidth -= 4;
                    dialogHeight -= 2;
                    dialogStage = 1;
                }
                done = false;
                break;
            case 1:
                dialogWidth += 4;
                dialogHeight += 2;
                dialogStage = 2;
                done = false;
                break;
            case 2:
                done = true;
                break;
            default:
                break;
        }

        dialogTick++;

        return done;
    }

    /**
     * Centred 90 pixels above the bottom of the screen: a one-pixel border colour around the fill,
     * corner sprites once the box is 40 high, and a corner animation while dialogTick is within
     * its frames.
     */
    public final void paintDialog(Graphics r, String ext) {
        int cx = i_screenWidth / 2;
        int cy = i_screenHeight - 50 - 40;

        r.setColor(14585933);
        r.fillRect(cx - dialogWidth / 2, cy - dialogHeight / 2, dialogWidth, dialogHeight);
        r.setColor(10289682);
        r.fillRect(cx - dialogWidth / 2 + 1, cy - dialogHeight / 2 + 1, dialogWidth - 2, dialogHeight - 2);
        if (dialogHeight >= 40) {
            sceneManager.drawSprite(r, 441, 20, 0, cx - dialogWidth / 2, cy - dialogHeight / 2);
            sceneManager.drawSprite(r, 441, 20, 1, cx + dialogWidth / 2, cy + dialogHeight / 2);
        }
        if (dialogTick < sceneManager.getFrameCount(441, 21)) {
            sceneManager.drawSprite(r, 441, 21, dialogTick, cx - dialogWidth / 2, cy - dialogHeight / 2);
            sceneManager.drawSprite(r, 441, 21, dialogTick, cx + dialogWidth / 2, cy + dialogHeight / 2);
        }
        if (dialogStage >= 1) {
            String lines[];
            // Text wraps to the widest box less 10 and is centred vertically with one pixel of
            // leading: three lines of a 14-pixel font take 44 pixels, starting 22 above the
            // centre.
            int ty = cy - ((lines = TextUtil.wrap(ext, dialogMaxWidth - 10, 445)).length * (TextUtil.fontHeight(445) + 1) - 1) / 2;
            r.setColor(16777215);
            for (int y = 0; y < lines.length; y++) {
                TextUtil.drawString(r, lines[y], i_screenWidth >> 1, ty + (TextUtil.fontHeight(445) + 1) * y, 17, 445);
            }
        }
        // The continue marker appears once the box has settled at stage 2.
        if (dialogStage == 2) {
            sceneManager.drawSprite(r, 441, 17, dialogTick, i_screenWidth / 2, cy + dialogHeight / 2 - 1);
        }
    }

    public final void paintLineBox(Graphics r, int lineNum) {
        System.out.println("debug tag paintScoreBox");
        // The box is lineNum*(font+6)+6 high, and lineBoxY gives the top of the first text line
        // inside it. With font 14 and 4 lines the box is 86 high and the text 74, leaving 6 pixels
        // above and below.
        int l1 = (TextUtil.fontHeight(445) + 6) * lineNum + 6;

        drawFramedBox(r, 0, i_screenHeight - l1 >> 1, i_screenWidth, l1, 451, 20, 20, true, true);
    }

    /**
     * Top of the first line of a block of cnt lines centred on the screen.
     */
    public final int lineBoxY(int cnt) {
        int totalHeight = (TextUtil.fontHeight(445) + 6) * cnt - 6;
        return i_screenHeight - totalHeight >> 1;
    }

    /**
     * One line of text, or a four-line box when a sprite index is given, with the sprite from 452
     * or 453 centred below the text.
     */
    public final void paintMessage(Graphics r, String line, int a, int b) {
        int i1 = 1;
        if (a != -1 || b != -1) {
            i1 = 4;
        }

        paintLineBox(r, i1);
        int ty = lineBoxY(i1);
        r.setColor(16777215);
        TextUtil.drawString(r, line, i_screenWidth / 2, ty, 17, 445);
        if (a > -1) {
            sceneManager.drawSprite(r, 452, a, 0, i_screenWidth >> 1,
                    ty + 6 + TextUtil.fontHeight(445) + sceneManager.spriteMetric(452, a, 0, 3) / 2);
        }
        if (b > -1) {
            sceneManager.drawSprite(r, 453, b, 0, i_screenWidth >> 1,
                    ty + 6 + TextUtil.fontHeight(445) + sceneManager.spriteMetric(453, b, 0, 3) / 2);
        }
    }

    /**
     * Returns the values 0 to limit in random order. Each swap partner comes from beyond the
     * current index, so every value ends away from its start, and limit 0 gives just 0. Values
     * above 127 wrap to negative bytes.
     */
    public final byte[] shuffledIndices(int cnt, int limit) {
        int size;
        byte buf[] = new byte[size = limit + 1];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) i;
        }
        for (int i = 0; i < size - 1; i++) {
            int j = randomBetween(i + 1, size - 1);
            byte a = buf[j];
            buf[j] = buf[i];
            buf[i] = a;
        }
        return buf;
    }

    /**
     * Item step of string 5 of resource 55, centred vertically in the bottom bar: steps 0, 1, 3
     * and 5 sit 5 pixels from the left, 2, 4, 6 and 7 end 5 pixels from the right, and any other
     * step starts at 0.
     */
    public final void paintHudLabel(Graphics r, int step) {
        int x = 0;
        String strings[];
        String text = splitItem((strings = ((MenuScene) sceneManager.getResource(55)).getStrings())[5], step);
        switch (step) {
            case 0:
            case 1:
            case 3:
            case 5:
                x = 5;
                break;
            case 2:
            case 4:
            case 6:
            case 7:
                x = i_screenWidth - TextUtil.stringWidth(text, 445) - 5;
                break;
            default:
                break;
        }
        int h = TextUtil.fontHeight(445);
        int oy = barHeight - h >> 1;
        r.setColor(16777215);
        TextUtil.drawString(r, text, x, i_screenHeight - barHeight + oy, 0, 445);
    }

    /**
     * End caps from frames 0 and 1 go at x and x + w, and frame 2 is tiled between them under a
     * clip of width w, with one extra tile to cover the remainder.
     */
    public final void drawGauge(Graphics r, int i, int a, int x, int y, int w) {
        sceneManager.drawSprite(r, 441, a, 0, x, y);
        sceneManager.drawSprite(r, 441, a, 1, x + w, y);
        r.setClip(x, 0, w, i_screenHeight);
        int ww = sceneManager.spriteMetric(441, a, 2, 2);
        int cols = w / ww + 1;
        for (int j = 0; j < cols; j++) {
            sceneManager.drawSprite(r, 441, a, 2, x + ww * j, y);
        }

        r.setClip(0, 0, i_screenWidth, i_screenHeight);
    }

    /**
     * Black band from topBandY, centerY high, with anim 6 frame 0 tiled along its top edge and
     * frame 1 along its bottom edge.
     */
    public final void drawBand(Graphics r) {
        int my = this.centerY;
        int ty = this.topBandY;
        int a = sceneManager.spriteMetric(438, 6, 0, 2);
        int cols = i_screenWidth / a + 1;
        r.setColor(0);
        r.fillRect(0, ty, i_screenWidth, my);
        for (int i = 0; i < cols; i++) {
            sceneManager.drawSprite(r, 438, 6, 0, i * a, ty);
            sceneManager.drawSprite(r, 438, 6, 1, i * a, ty + my);
        }
    }

    /**
     * Returns a zero-filled array; a negative length throws NegativeArraySizeException.
     */
    public static byte[] newByteArray(int i) {
        byte buf[] = new byte[i];
        for (int j = 0; j < i; j++) {
            buf[j] = 0;
        }
        return buf;
    }

    /**
     * Each row is its own array, so rows can be filled or replaced separately.
     */
    public final byte[][] newByteMatrix(int a, int len) {
        byte buf[][] = new byte[a][];
        for (int i = 0; i < a; i++) {
            buf[i] = newByteArray(len);
        }

        return buf;
    }

    public static short[] newShortArray(int i) {
        short buf[] = new short[i];
        for (int j = 0; j < i; j++) {
            buf[j] = 0;
        }
        return buf;
    }

    public final short[][] newShortMatrix(int a, int len) {
        short buf[][] = new short[a][];
        for (int i = 0; i < a; i++) {
            buf[i] = newShortArray(len);
        }

        return buf;
    }

    public static int[] newIntArray(int i) {
        int buf[] = new int[i];
        for (int j = 0; j < i; j++) {
            buf[j] = 0;
        }
        return buf;
    }

    private void applyState() {
        loopMusic(nextState);
    }

    /**
     * Fills the box with anim 8 tiles, over the whole box when clear is set and only inside the
     * border otherwise, then tiles anims 4 to 7 along the top, bottom, left and right edges, each
     * clipped to its strip. With w 100 and tw 12 the top edge takes tiles at 12 to 84 under a
     * 76-wide clip.
     */
    public static void drawFramedBox(Graphics r, int x, int y, int w, int h,
                                     int a, int tw, int th, boolean fill, boolean clear) {
        SceneManager sm = SceneManager.getInstance();
        int body = 1;
        if (body != 0) {
            int i;
            int iEnd;
            int jEnd;
            if (clear) {
                i = 0;
                r.setClip(x, y, w, h);
                iEnd = w;
                jEnd = h;
            } else {
                i = tw;
                r.setClip(x + i, y + th, w - (tw << 1), h - (th << 1));
                iEnd = w - tw;
                jEnd = h - th;
            }
            for (; i < iEnd; i += tw) {
                int j;
                if (clear) {
                    j = 0;
                } else {
                    j = th;
                }
                for (; j < jEnd; j += th) {
                    sm.drawSprite(r, a, 8, 0, x + i, y + j);
                }
            }
        }

        // top edge
        int tx = tw;
        r.setClip(x + tx, y, w - (tw << 1), th);
        for (; tx < w - tw; tx += tw) {
            sm.drawSprite(r, a, 4, 0, x + tx, y);
        }

        // bottom edge
        int bx = tw;
        r.setClip(x + bx, y + h - th, w - (tw << 1), th);
        for (; bx < w - tw; bx += tw) {
            sm.drawSprite(r, a, 5, 0, x + bx, y + h - th);
        }

        // left edge
        int ly = th;
        r.setClip(x, y + ly, tw, h - (th << 1));
        for (; ly < h - th; ly += th) {
            sm.drawSprite(r, a, 6, 0, x, y + ly);
        }

        // right edge
        int ry = th;
        r.setClip(x + w - tw, y + ry, tw, h - (th << 1));
        for (; ry < h - th; ry += th) {
            sm.drawSprite(r, a, 7, 0, x + w - tw, y + ry);
        }

        // The clip is reset to the full screen before the corner anims 0 to 3, so they are not
        // cut.
        r.setClip(0, 0, getInstance().i_screenWidth, getInstance().i_screenHeight);
        sm.drawSprite(r, a, 0, 0, x, y);
        sm.drawSprite(r, a, 1, 0, x + w - tw, y);
        sm.drawSprite(r, a, 2, 0, x, y + h - th);
        sm.drawSprite(r, a, 3, 0, x + w - tw, y + h - th);
    }

    /**
     * Draws hintNames[x] in a gauge frame of anim 23 sized to the text plus 2, the frame's bottom
     * at y and the text centred in its height.
     */
    public final void drawNameLabel(Graphics r, int x, int y) {
        int x2;
        int ty = ((x2 = sceneManager.spriteMetric(441, 23, 0, 3)) - TextUtil.fontHeight(449)) / 2;
        drawGauge(r, 441, 23, 10, y - x2, TextUtil.stringWidth(hintNames[x], 449) + 2);
        TextUtil.drawString(r, hintNames[x], 11, y - x2 + ty, 0, 449);
    }
}
