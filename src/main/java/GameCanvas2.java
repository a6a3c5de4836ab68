/*
 * Runs a full-screen game canvas on its own thread. start sets up the screen, the key flags and
 * the first state, then launches run. Each frame, run passes the key codes recorded by keyPressed
 * and keyReleased to handleInput, calls update, repaints, and sleeps so frames keep a fixed
 * period. States are plain integers changed through changeState, which frees the old state's
 * resources in releaseState and loads the new state's in onEnterState; paint draws by renderState.
 * While sceneManager.switching is set, run drives the scene manager and paint draws the overlay
 * instead. MIDI playback and a record store with an in-memory fallback are handled here too.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas2 extends Canvas
  implements Runnable
{
  /**
   * Holder for the lazily created shared instance returned by getInstance.
   */
  private static GameCanvas m_GameCanvas = null;
  public SharedState gameData;
  public boolean suspended;
  /**
   * Frame period in milliseconds, set to 150 by start; run takes remainders by it and divides it,
   * so it must be non-zero before the thread starts.
   */
  protected long frameDelay;
  private AppHost midlet;
  /**
   * Holds two things in turn within run: first the wake-up time planned at the end of the previous
   * frame, then the start time of the current frame, then the time the frame's work took.
   */
  private long lastFrameTime;
  /**
   * Timing debt in milliseconds: late wake-ups and frames forced to sleep the 10 ms minimum add to
   * it, and later frames pay it back by sleeping less.
   */
  private int accumulatedTime;
  private boolean running;
  /**
   * True while paint runs on the UI thread; run waits briefly on it so that update does not race a
   * paint in progress.
   */
  private boolean painting;
  public SceneManager sceneManager;
  protected int loadProgress;
  private boolean optionsOn;
  protected int subState;
  /**
   * Set by resumeGame so that looping music restarts on the game thread rather than in the show
   * callback.
   */
  private boolean musicPending = false;
  /**
   * Toggled by each failed loopMusic call; while set, run retries the current track every frame.
   */
  private boolean musicRetry = false;
  public String version;
  public String loadingText = "载入中...";
  public String exitConfirmText;
  public boolean cheatEnabled;
  public boolean demoMode;
  public boolean moreGamesEnabled;
  public String moreGamesName;
  public String moreGamesUrl;
  public boolean visitDisneyEnabled;
  public String visitDisneyName;
  public String visitDisneyUrl;
  public boolean exitAfterConnect = true;
  public long demoTime;
  private byte unusedFlag = 0;
  private String demoUrl;
  private String[] menuItems;
  public int i_screenWidth;
  public int i_screenHeight;
  public boolean repaintNeeded;
  public static SharedState sharedMenuData;
  /**
   * Action code that mapKey gives the -8 key and that the state handlers treat as quit.
   */
  public int cancelKey;
  /**
   * Action code of the latest unhandled press, or -1; run clears it after handleInput sees it.
   */
  public int pressedAction;
  private int releasedAction;
  /**
   * Action of the key currently held down, or -1; cleared only when the released key maps to the
   * same action.
   */
  public int heldAction;
  private boolean holding;
  private int leftSoftKey;
  private int rightSoftKey;
  protected boolean useGameActions = true;
  public int currentState;
  /**
   * Kept at -2 while changeState swaps states, and drawState has no branch for -2, so a paint
   * during the swap draws nothing from half-released resources.
   */
  public int renderState;
  private Image logoImage = null;
  private int logoTimer;
  public static boolean soundOn = false;
  private Image leftHintImage;
  private Image rightHintImage;
  private MenuScene mainMenu;

  // fallback values for application attributes, stored as key/value pairs
  private String[] defaultAttributes = {"MIDlet-Version", "//版本:/1.0", "Game-Cheat", "on", "DemoMode", "off", "DemoTime", "15", "DemoURL", "http://publisher.example", "More-Games-Enable", "false", "More-Games-Name", "更多游戏", "More-Games-URL", "http://publisher.example", "Visit-Disney-Enable", "off", "Visit-Disney-Name", "官方网站", "Visit-Disney-URL", "http://publisher.example", "Exit-After-Connect", "false"};

  public Image splashImage;
  private MenuView primaryMenu;
  private MenuView secondaryMenu;
  /**
   * 0 for the normal demo menu, 1 after quit in demo mode, 2 after the demo time runs out;
   * initMenus uses it as the index into the menu strings and to pick the soft keys.
   */
  public int demoPhase = 0;
  private Player player;
  /**
   * Track number of the music last started, used to restart that track after a pause or a failed
   * attempt.
   */
  private int musicId;
  private boolean soundEnabled = false;
  /**
   * Set once loopMusic has been called, so resumeGame and the retry in run only restart music that
   * was playing.
   */
  private boolean musicStarted = false;
  /**
   * In-memory copy of the saved records, used to seed a new record store and as the data source
   * when the store can't be read.
   */
  private byte[][] records;

  /**
   * Creates the instance on first call; the check is not synchronized, so the first call should
   * come from one thread.
   */
  public static final GameCanvas getInstance()
  {
    if (m_GameCanvas == null) {
      m_GameCanvas = new GameCanvas();
    }
    return m_GameCanvas;
  }

  public GameCanvas2()
  {
    this.running = false;
    this.sceneManager = SceneManager.create();
    if (this.gameData == null)
      this.gameData = new SharedState();
  }

  public final AppHost getMidlet()
  {
    return midlet;
  }

  /**
   * The first call sets everything up and starts the game thread; later calls only resume, because
   * running stays true until the loop is told to stop.
   */
  public final void start(AppHost host)
  {
    try
    {
      if (!this.running)
      {
        midlet = host;
        frameDelay = 150L;

        setFullScreenMode(true);

        i_screenWidth = getWidth();

        i_screenHeight = getHeight();

        repaintNeeded = true;

        if (sharedMenuData == null)
        {
          sharedMenuData = new SharedState();
        }
        cancelKey = 20;

        pressedAction = -1;

        releasedAction = -1;

        heldAction = -1;

        holding = false;

        leftSoftKey = -1;

        rightSoftKey = -1;

        // Entering the logo state before the canvas is shown and the thread starts means the logo
        // image is loaded before the first paint.
        changeState(5000);

        DisplayHelper.getDisplay().setCurrent(this);

        this.running = true;

        this.suspended = false;

        this.painting = false;

        // The new thread runs run, which owns all game updates from here on.
        new Thread(this).start();
      }
      else
      {
        resumeGame();
      }
    }
    catch (RuntimeException localRuntimeException)
    {
    }
  }

  /**
   * When this returns true, pausing leaves the music alone and enabling sound plays track 0 once.
   */
  public abstract boolean isLoaded();

  public void pauseGame()
  {
    this.suspended = true;
    // Music is stopped on pause only while isLoaded is false, matching the condition resumeGame
    // uses to restart it.
    if ((!isLoaded()) && (this.soundEnabled))
      stopMusic();
  }

  /**
   * Music is not restarted here; musicPending hands that to run on the game thread. Key flags are
   * cleared so keys pressed while hidden are dropped.
   */
  private void resumeGame()
  {
    if ((!isLoaded()) && (this.soundEnabled) && (this.musicStarted) && (!this.sceneManager.switching))
    {
      this.musicPending = true;
    }

    this.repaintNeeded = true;

    this.pressedAction = -1;

    this.releasedAction = -1;

    this.heldAction = -1;

    this.holding = false;

    this.suspended = false;
  }

  /**
   * In demo mode the game does not end; it shows the demo-end menu with phase 1. Otherwise
   * clearing running ends the loop in run, which then releases the display.
   */
  public final void quit()
  {
    beforeQuit();

    if (this.demoMode)
    {
      this.demoPhase = 1;
      changeState(1004);
    }
    else
    {
      this.running = false;
    }
  }

  protected void beforeQuit()
  {
  }

  protected final void hideNotify()
  {
    pauseGame();
  }

  protected final void showNotify()
  {
    resumeGame();
  }

  /**
   * Game loop: it exits once running is false, and it swallows runtime and interrupt exceptions so
   * that one bad frame does not kill the thread.
   */
  public final void run()
  {
    int i = 0;
    while (this.running)
    {
      try
      {
        // While a paint is in progress, the loop sleeps half a frame at most three times in a row
        // (i counts the waits) and then goes on anyway.
        if ((this.painting) && (i < 3))
        {
          i++;

          Thread.sleep(this.frameDelay / 2L);
          continue;
        }
        else
        {
          i = 0;

          if (this.musicPending)
          {
            loopMusic(this.musicId);
            this.musicPending = false;
          }
          // A failed loopMusic sets musicRetry, so this retries on the next frame; a second
          // failure clears it again, so retries alternate between frames.
          if ((this.musicRetry) && (!isLoaded()) && (this.soundEnabled) && (this.musicStarted))
          {
            loopMusic(this.musicId);
          }

          // How late the thread woke compared with the planned time is added to the debt. Example:
          // planned wake at T, actual wake at T+20 with frameDelay 150 adds 20. An early wake
          // gives a negative value that lowers the debt; the first frame skips this because
          // lastFrameTime is still 0.
          if (this.lastFrameTime > 0L)
          {
            this.lastFrameTime = (System.currentTimeMillis() - this.lastFrameTime);

            this.lastFrameTime %= this.frameDelay;
          }

          this.accumulatedTime = ((int)(this.accumulatedTime + this.lastFrameTime));

          this.lastFrameTime = System.currentTimeMillis();

          // holding is reset every frame unless a release is queued. So a key kept down makes the
          // branch below run handleInput each frame with pressedAction at -1, while a queued press
          // or release runs it once and then both are cleared.
          if (this.releasedAction == -1)
            this.holding = false;
          if (!this.sceneManager.switching)
          {
            if (((!this.holding) || (this.heldAction == -1)) && (this.pressedAction == -1) && (this.releasedAction == -1))
            {
              if (this.heldAction != -1)
              {
                this.holding = true;

                if (!this.suspended)
                  handleInput();
              }
            }
            else
            {
              if (!this.suspended)
                handleInput();

              this.pressedAction = -1;

              this.releasedAction = -1;
            }

            // update is skipped while suspended or once handleInput has started a scene switch in
            // this frame.
            if ((!this.suspended) && (!this.sceneManager.switching))
              update();

            if (this.repaintNeeded)
            {
              this.repaintNeeded = false;

              repaint();

              // serviceRepaints blocks until paint finishes, so the paint time counts toward this
              // frame's work time.
              serviceRepaints();
            }
          }
          else if (!this.suspended)
          {
            this.pressedAction = -1;

            this.releasedAction = -1;

            if (!this.sceneManager.loaded)
            {
              this.sceneManager.switching = false;

              onReset();

              this.subState = 0;
            }
            else
            {
              this.sceneManager.updateScene();
            }

            repaint();

            serviceRepaints();
          }
          else
          {
            this.pressedAction = -1;

            this.releasedAction = -1;
          }
        }

        // Time spent on this frame's work, reduced modulo the period.
        this.lastFrameTime = (System.currentTimeMillis() - this.lastFrameTime);

        this.lastFrameTime %= this.frameDelay;

        // remaining time of this frame, balanced against the accumulated lag
        long l = this.frameDelay - this.lastFrameTime;

        // Less than 10 ms left: the thread still sleeps 10 ms and the shortfall becomes debt.
        // Example: frameDelay 150, work 145, so l is 5, the debt grows by 5 and the sleep is 10.
        if (l < 10L)
        {
          this.accumulatedTime = ((int)(this.accumulatedTime + (10L - l)));

          l = 10L;
        }
        else
        {
          long l1;
          // Pays back at most frameDelay/5 of debt per frame without cutting the sleep below 10
          // ms. Example: l 50, debt 70, so 30 is repaid and the sleep is 20. With l 35 the
          // repayment shrinks to 25 so the sleep stays at 10.
          if ((l1 = this.accumulatedTime) > this.frameDelay / 5L)
          {
            l1 = this.frameDelay / 5L;
          }
          if (l - l1 < 10L)
          {
            l1 -= l - 10L;

            l = 10L;
          }
          else
          {
            l -= l1;
          }
          this.accumulatedTime = ((int)(this.accumulatedTime - l1));
        }

        // The planned wake-up time, which the next frame compares against to measure lateness.
        this.lastFrameTime = (System.currentTimeMillis() + l);

        // Once demoTime is zero or less, any state other than loading and the demo menu is left
        // for the demo-end menu with phase 2.
        if (this.demoMode)
          if ((this.demoTime <= 0L) && (this.currentState != 1004) && (this.currentState != 1000))
          {
            this.demoPhase = 2;
            changeState(1004);
          }

        Thread.sleep(l);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
      catch (RuntimeException localRuntimeException)
      {
      }
    }

    // Runs once the loop has stopped, whether through quit, the menu exit or openUrl.
    DisplayHelper.release();
  }

  /**
   * Runs on the UI thread. The painting flag tells run to hold off, and it is cleared in finally
   * even if drawing throws.
   */
  public final void paint(Graphics g)
  {
    try
    {
      painting = true;

      // Full-screen mode and the screen size are set again on every paint, so the layout follows
      // any size change.
      setFullScreenMode(true);

      i_screenWidth = getWidth();

      i_screenHeight = getHeight();

      g.setClip(0, 0, i_screenWidth, i_screenHeight);

      g.setFont(SharedState.font);

      if (!sceneManager.switching)
      {
        drawState(g);
      }
      else
      {
        drawOverlay(g);

        repaintNeeded = true;
      }

      // Red countdown as minutes:seconds at the top left, with seconds padded to two digits.
      // Example: demoTime 125000 gives seconds 125 % 60 = 5, so "05", and minutes 2, so "2:05".
      if ((demoMode) && (currentState != 1000))
      {
        g.setColor(16711680);

        long l = demoTime / 1000L % 60L;

        String str1 = "";
        String str2;
        if (l < 10L)
          str2 = new StringBuffer().append(str1).append("0").append(l).toString();
        else {
          str2 = new StringBuffer().append(str1).append(l).toString();
        }

        str2 = new StringBuffer().append(demoTime / 1000L / 60L).append(":").append(str2).toString();

        g.drawString(str2, 2, 1, 20);
      }
    }
    catch (RuntimeException localObject)
    {
    }
    finally
    {
      painting = false;
    }
  }

  private void setSoftKeys(int left, int right)
  {
    this.leftSoftKey = left;

    this.rightSoftKey = right;
  }

  /**
   * A new press replaces a pending one only if none is pending or it maps to a non-zero action, so
   * an unmapped key can't hide a real press in the same frame.
   */
  protected final void keyPressed(int keyCode)
  {
    try
    {
      int i = mapKey(keyCode);

      if ((this.pressedAction == -1) || (i != 0))
      {
        this.pressedAction = i;

        this.heldAction = i;
      }
    }
    catch (RuntimeException localRuntimeException)
    {
    }
  }

  protected final void keyReleased(int keyCode)
  {
    try
    {
      int i = mapKey(keyCode);

      if ((this.releasedAction == -1) || (i != 0))
      {
        // The held action is cleared only when the released key is the held one, so releasing a
        // different key keeps the hold.
        this.releasedAction = i;

        if (this.heldAction == i)
          this.heldAction = -1;
      }
    }
    catch (RuntimeException localRuntimeException)
    {
    }
  }

  /**
   * Turns a key code into an action code: soft keys -6, -7 and -8 become 1, 2 and 20; the UP,
   * DOWN, RIGHT, LEFT and FIRE game actions become 3, 4, 6, 5 and 7; '0'–'9' become 10–19, '*'
   * becomes 8 and '#' becomes 9. i prefers the game action and j prefers the digit. Example: a '2'
   * key that the device reports as UP gives i=3 and j=12.
   */
  private int mapKey(int keyCode)
  {
    // soft keys
    if (keyCode == -6) return 1;
    if (keyCode == -8) return 20;
    if (keyCode == -7) return 2;

    int i;
    switch (getGameAction(keyCode))
    {
    case 1:
      i = 3;

      break;
    case 6:
      i = 4;

      break;
    case 5:
      i = 6;

      break;
    case 2:
      i = 5;

      break;
    case 8:
      // FIRE from key code -10 falls through to the default and maps to 0.
      if (keyCode != -10)
      {
        i = 7;

        break;
      }

    default:
      i = 0;
    }

    if (i == 0)
    {
      if ((keyCode >= 48) && (keyCode <= 57))
        i = 10 + (keyCode - 48);
      else if (keyCode == 42)
        i = 8;
      else if (keyCode == 35)
        i = 9;
    }
    int j = i;
    if ((keyCode >= 48) && (keyCode <= 57))
      j = 10 + (keyCode - 48);
    else if (keyCode == 42)
      j = 8;
    else if (keyCode == 35)
      j = 9;
    // useGameActions chooses between the two mappings; it is true by default.
    if (this.useGameActions)
      return i;
    return j;
  }

  /**
   * Order matters: renderState is hidden first, then the old state's resources are freed and
   * collected, and only then is the new state set and loaded, so paint never sees a mix of the
   * two.
   */
  public final void changeState(int state)
  {
    this.renderState = -2;

    releaseState();

    System.gc();

    this.currentState = state;

    onEnterState();

    this.renderState = this.currentState;

    this.repaintNeeded = true;
  }

  protected void onEnterState()
  {
    switch (this.currentState)
    {
    // Loading state: registers the logo, splash and menu scenes in slots 1, 2 and 7, queues groups
    // 2 and 3, and sets switching so that run drives the scene manager until it reports loaded
    // false.
    case 1000:
        loadProgress = 0;
        try
        {
            sceneManager.sceneDelay = 10;

            Scene[] arrayOfScene = new Scene[8];

            arrayOfScene[1] = new LogoScene();

            arrayOfScene[2] = new SplashScene();

            arrayOfScene[7] = new MenuScene();

            sceneManager.registerScenes(arrayOfScene);

            sceneManager.loadDefinitions("logo_d");

            sceneManager.queue(2);

            sceneManager.queue(3);

            sceneManager.switching = true;

            sceneManager.paused = false;

            sceneManager.startGroup("logo_r");
        }
        catch (Exception localException)
        {
        }
      break;
    case 1002:
        loadProgress = 0;
        try
        {
            // If any image fails to load, the later images stay null and the catch goes on without
            // them.
            splashImage = Image.createImage("/3.png");
            leftHintImage = Image.createImage("/4.png");
            rightHintImage = Image.createImage("/5.png");
        }
        catch (Exception localException2)
        {
        }

      // Soft key 1 draws the left hint image and 3 the right one (see drawSoftKeys).
      setSoftKeys(1, 3);
      break;
    case 1004:
        initMenus();
      break;
    // The logo image is loaded only once and kept until update drops it when the logo state ends.
    case 5000:
        if (logoImage == null)
        {
            try
            {
                logoImage = Image.createImage("/cmcc_logo.png");
            }
            catch (Exception localException1)
            {
                localException1.printStackTrace();
            }
        }
      break;
    }
  }

  /**
   * Runs for a queued press or release, and every frame while a key is held; pressedAction is -1
   * in the held case.
   */
  protected void handleInput()
  {
    switch (this.currentState)
    {
    case 1000:
      if ((pressedAction == -1) || (pressedAction == 0))
        break;
      switch (pressedAction)
      {
      case 20:
        quit();
      break;
      default:
        // Any key other than quit skips ahead in loading. A value between 1 and 35 jumps to 35,
        // where update stops the music. A value past 35 jumps to 35 + 1000/frameDelay (41 at 150
        // ms), where the next update leaves loading. At 35 or below 2 nothing happens.
        if ((loadProgress > 1) && (loadProgress < 35))
        {
          loadProgress = 35;
        }
        else
        {
          if (loadProgress <= 35)
            break;
          loadProgress = (int)(35L + 1000L / frameDelay); return;
        }
      }

      break;
    case 1002:
      // Fire or the left soft key turns sound on, the right soft key turns it off; both then start
      // loading.
      switch (this.pressedAction)
      {
      case 7:
      case 1:
        setSoundEnabled(true);

        changeState(1000);

        break;
      case 2:
        setSoundEnabled(false);

        changeState(1000);

        break;
      case 20:
        quit();
        break;
      } break;
    case 1004:
        // Phase 0 is the normal menu: left or fire exits when the options text is shown, goes to
        // the time-out screen when demoTime is 0, and otherwise enters state 0; right toggles the
        // options text and the soft keys. In the other phases left opens the demo URL and right
        // stops the loop.
        if (demoPhase == 0)
            switch(pressedAction)
            {
            case 1: //左侧按钮
            case 7:
              if (optionsOn)
              {
                running = false;
              }
              else if (demoTime == 0L)
              {
                demoPhase = 2;
                changeState(1004);
              }
              else
              {
                changeState(0);
              }break;
            case 2: //右侧按钮
              optionsOn = (!optionsOn);
              if (optionsOn)
              {
                setSoftKeys(1, 3);
              }
              else
              {
                setSoftKeys(0, 5);
              }break;
            case 20:
                quit();
               break;
            }
        else
        {
          if (pressedAction == 1)
          {
            openUrl(demoUrl);
          }
          else if (pressedAction == 2)
          {
            running = false;
          }
        }
      break;
    case 5000:
      // Each time input is handled on the logo screen, 500 is added, which passes the threshold of
      // 20 in update, so any key ends the logo on the next frame.
      logoTimer += 500;
    }
  }

  protected void update()
  {
    switch(currentState)
    {
      case 5000: //logo
        boolean bool = false;
        // The logo stays for 21 updates, the 21st finding logoTimer at 20; that is about 3.15 s at
        // a 150 ms frame.
        if (logoTimer++ >= 20)
        {
          bool = true;

          logoImage = null;
        }
        if(bool)
        {
          setSoundEnabled(soundOn);

          changeState(1000);
        }
        break;
      case 1002:
        loadProgress += 1;

        repaintNeeded = true;
        break;
      case 1000:
        // loadProgress counts frames. Step 0 starts MIDI track 1 and reads the exit text. Step 1
        // reads the attributes. Step 35 stops the music. From 35 + 1000/frameDelay the game leaves
        // for the demo menu or state 0. Any exception skips the rest of that step, but progress
        // still advances.
        try
        {
          if (loadProgress == 0)
          {
            playMidi(1);

            MenuScene localMenuScene = (MenuScene)sceneManager.scenes[2];

            String[] arrayOfString = localMenuScene.getStrings();

            loadingText = "载入中...";

            exitConfirmText = arrayOfString[1];
          }
          else if(loadProgress == 1)
          {
            version = getAttribute("MIDlet-Version");

            cheatEnabled = false;
            String str1;
            if ((str1 = getAttribute("Game-Cheat")) != null)
            {
              str1 = str1.toLowerCase();
              if (str1.equals("on"))
                cheatEnabled = true;
            }
            demoMode = false;

            str1 = getAttribute("DemoMode");

            if (str1 != null)
            {
                str1 = str1.toLowerCase();

                if (str1.equals("on"))
                demoMode = true;
            }

            if (demoMode)
            {
                str1 = getAttribute("DemoTime");

                if (str1 != null)
                {
                    // DemoTime is in minutes and becomes milliseconds, so "15" gives 900000. A
                    // value that is not a number throws, and the rest of step 1 is skipped.
                    demoTime = Integer.parseInt(str1);

                    demoTime = (demoTime * 60L * 1000L);
                }
                demoUrl = getAttribute("DemoURL");
            }
            if ((str1 = getAttribute("More-Games-Enable")) != null)
            {
                str1 = str1.toLowerCase();
                if (str1.equals("on"))
                    moreGamesEnabled = true;
            }
            if (moreGamesEnabled)
            {
                moreGamesName = getAttribute("More-Games-Name");
                moreGamesUrl = getAttribute("More-Games-URL");
            }
            if ((str1 = getAttribute("Visit-Disney-Enable")) != null)
            {
                str1 = str1.toLowerCase();
                if (str1.equals("on"))
                    visitDisneyEnabled = true;
            }
            if (visitDisneyEnabled)
            {
                visitDisneyName = getAttribute("Visit-Disney-Name");
                visitDisneyUrl = getAttribute("Visit-Disney-URL");
            }
            String str2;
            if ((str2 = getAttribute("Exit-After-Connect")) != null)
            {
                str2 = str2.toLowerCase();
                if (str2.equals("true"))
                  exitAfterConnect = true;
            }

            // Whatever the attributes said, the more-games settings, exitAfterConnect and the exit
            // text end up with these fixed values.
            moreGamesEnabled = true;
            moreGamesName = "更多游戏";
            moreGamesUrl = "http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel";
            exitAfterConnect = true;
            exitConfirmText = "退出游戏，启动浏览器？";
          }
          else if(loadProgress == 35)
          {
            stopMusic();
          }
          else if (loadProgress >= 35L + 1000L / frameDelay)
          {
            if (demoMode)
              changeState(1004);
            else
              changeState(0);
          }

        }
        catch (Exception localException)
        {
        }

        loadProgress += 1;
        repaintNeeded = true;

        break;
      case 1004:
        repaintNeeded = true;
        break;
      // State -1 leads straight to the logo.
      case -1:
        changeState(5000);
        break;

    }
  }

  protected void drawState(Graphics g)
  {
      switch(renderState)
      {
      case 5000:
        if(logoImage != null)
        {
            g.setColor(16777215);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(logoImage, getWidth() - logoImage.getWidth() >> 1, getHeight() - logoImage.getHeight() >> 1, 20);
        }
        break;
      case 1000:
        // Before progress 35 the loading sprite is drawn on a dark fill; from 35 on it is drawn
        // with the other variant on white, both centred.
        if(loadProgress < 35)
        {
            g.setColor(2377373);
            g.fillRect(0, 0, i_screenWidth, i_screenHeight);
            sceneManager.drawSprite(g, 3, 0, loadProgress, i_screenWidth / 2, i_screenHeight / 2);
        }
        else
        { 
            g.setColor(16777215);
            g.fillRect(0, 0, i_screenWidth, i_screenHeight);
            sceneManager.drawSprite(g, 3, 1, loadProgress, i_screenWidth / 2, i_screenHeight / 2);
        }
        break;
        case 1002:
        drawSplash(g);
        
        break;
        case 1004:
        g.setColor(16777215);
        g.fillRect(0, 0, i_screenWidth, i_screenHeight);

        g.setColor(0);
        // The options text replaces the main menu text while optionsOn is set.
        if (optionsOn)
          secondaryMenu.draw(g, 3);
        else
          primaryMenu.draw(g, 3);

        drawSoftKeys(g);
        break;
      case -1:
        g.setColor(16777215);

        g.fillRect(0, 0, i_screenWidth, i_screenHeight);
      }
  }

  protected void onReset()
  {
  }

  protected void drawOverlay(Graphics g)
  {
  }

  /**
   * Runs for the state being left, before currentState changes; both the loading state and the
   * demo menu unload their scene groups.
   */
  protected void releaseState()
  {
      switch (this.currentState)
      {        
        case 1000: //LOADING
          sceneManager.unloadGroups();
          System.gc();
          break;
        case 1002:
          splashImage = null;
          leftHintImage = null;
          rightHintImage = null;
          break;
        case 1004:
          sceneManager.unloadGroups();
          primaryMenu = null;
          secondaryMenu = null;
          leftHintImage = null;
          rightHintImage = null;
          break;
      }

  }

  /**
   * The built-in pairs are searched first, with keys at even indexes and their values just after,
   * so a key listed there never reaches lookupAttribute. Example: "DemoMode" gives "off".
   */
  private String getAttribute(String key)
  {
    for (int i = 0; i < this.defaultAttributes.length; i++)
    {
      if (this.defaultAttributes[i].equals(key))
        return this.defaultAttributes[(i + 1)];
    }
    return DisplayHelper.lookupAttribute(key);
  }

  protected void drawSplash(Graphics g)
  {
    g.setColor(0);

    g.fillRect(0, 0, this.i_screenWidth, this.i_screenHeight);

    // Anchor 3 is HCENTER|VCENTER, so the splash image is centred.
    g.drawImage(this.splashImage, this.i_screenWidth / 2, this.i_screenHeight / 2, 3);

    drawSoftKeys(g);
  }

  /**
   * Registers the same scenes again but queues groups 0, 1 and 4 with switching off, so run keeps
   * calling handleInput and update. The main text is menu string demoPhase from scene 0, and the
   * options text is string 0 from scene 1.
   */
  protected void initMenus()
  {
    try
    {
        SplashScene.skipIntro = false;

        Scene[] arrayOfScene = new Scene[8];

        arrayOfScene[1] = new LogoScene();

        arrayOfScene[2] = new SplashScene();

        arrayOfScene[7] = new MenuScene();

        sceneManager.registerScenes(arrayOfScene);

        sceneManager.loadDefinitions("logo_d");

        sceneManager.queue(0);
        sceneManager.queue(1);
        sceneManager.queue(4);

        sceneManager.switching = false;
        sceneManager.paused = false;

        sceneManager.startGroup("logo_r");

        mainMenu = (MenuScene)sceneManager.scenes[0];

        menuItems = mainMenu.getStrings();

        primaryMenu = MenuView.create(0, 0, i_screenWidth, i_screenHeight, false);

        primaryMenu.setColors(16777215, 0);

        primaryMenu.setText(menuItems[demoPhase], 2, -1);

        MenuScene localMenuScene = (MenuScene)sceneManager.scenes[1];

        String[] arrayOfString = localMenuScene.getStrings();

        secondaryMenu = MenuView.create(0, 0, i_screenWidth, i_screenHeight, false);

        secondaryMenu.setColors(16777215, 0);

        secondaryMenu.setText(arrayOfString[0], 2, -1);

        leftHintImage = Image.createImage("/4.png");
        rightHintImage = Image.createImage("/5.png");
    }
    catch (Exception localException) 
    {
    }

    // Left soft key 0 or 4 draws a different left label from sprite set 4; both phases use 5 on
    // the right.
    if (demoPhase == 0)
      setSoftKeys(0, 5);
    else
      setSoftKeys(4, 5);
  }

  public final boolean isSoundEnabled()
  {
    return this.soundEnabled;
  }

  /**
   * Turning sound off stops the player. Turning it on with isLoaded true plays track 0 once, but
   * restores musicId afterwards so a later restart resumes the earlier track rather than track 0.
   */
  public final void setSoundEnabled(boolean enabled)
  {
    this.soundEnabled = enabled;
    if (!this.soundEnabled)
    {
      stopMusic();
    }
    else
    {
      if (isLoaded())
      {
        int i = this.musicId;
        try
        {
          playMidi(0);
        }
        catch (Exception localException)
        {
        }
        finally {
          this.musicId = i;
        }
      }
    }
  }

  /**
   * Loads "<track>.mid" next to the host class and plays it once, since the loop count is 1. Each
   * player step has its own catch, so a failure in one does not stop the next from being tried.
   */
  private void playMidi(int track)
  {
    if (!this.soundEnabled)
      return;
    if (this.player != null)
      stopMusic();
    try
    {
        this.player = Manager.createPlayer(midlet.getClass().getResourceAsStream(new StringBuffer().append(track).append(".mid").toString()), "audio/midi");
    }
    catch (Exception localException) 
    {
        localException.printStackTrace();
    }

    try
    {
        this.player.realize();
    }
    catch (Throwable localThrowable)
    {
        localThrowable.printStackTrace();
    }

    try
    {
        this.player.prefetch();
    }
    catch (Throwable localThrowable1)
    {
        localThrowable1.printStackTrace();
    }

    try
    {
        this.player.setLoopCount(1);
    }
    catch (Throwable localThrowable2)
    {
        localThrowable2.printStackTrace();
    }

    try
    {
        this.player.start();
    }
    catch (Throwable localThrowable3)
    {
        localThrowable3.printStackTrace();
    }

    this.musicId = track;
  }

  /**
   * Plays the track with a loop count of -1, meaning it repeats until stopped. On failure,
   * musicRetry is toggled for run to retry; musicStarted is set either way so that resume logic
   * treats the track as playing.
   */
  public final void loopMusic(int track)
  {
    if (!this.soundEnabled)
      return;
    if (this.player != null)
      stopMusic();

    this.musicId = track;
    try
    {
        this.player = Manager.createPlayer(midlet.getClass().getResourceAsStream(new StringBuffer().append(track).append(".mid").toString()), "audio/midi");

        this.player.realize();

        this.player.prefetch();

        this.player.setLoopCount(-1);

        this.player.start();

        this.musicRetry = false;
    }
    catch (Throwable localThrowable)
    {
        this.musicRetry = (!this.musicRetry);
    }
    this.musicStarted = true;
  }

  /**
   * Stops and frees the player, then drops it, so the next play call creates a new player.
   */
  public final void stopMusic()
  {
    if (this.player == null)
      return;
    try
    {
        this.player.stop();
    }
    catch (Throwable localThrowable)
    {
        localThrowable.printStackTrace();
    }

    try
    {
        this.player.deallocate();
    }
    catch (Throwable localThrowable1)
    {
        localThrowable1.printStackTrace();
    }

    this.player = null;
  }

  /**
   * Draws the soft-key labels 2 px in from the bottom corners. Left 0 and 4 come from sprite set 4
   * and left 1 is the hint image at BOTTOM|LEFT (36). Right 3 is the hint image at BOTTOM|RIGHT
   * (40), right 5 comes from sprite set 4, and right 2 draws nothing.
   */
  public final void drawSoftKeys(Graphics g)
  {
    int margin = 2;
    try
    {
        switch (leftSoftKey)
        {
        case 0:
          sceneManager.drawSprite(g, 4, 0, 0, margin, i_screenHeight - margin);

          break;
        case 4:
          sceneManager.drawSprite(g, 4, 1, 0, margin, i_screenHeight - margin);

          break;
        case 1:
          g.drawImage(leftHintImage, margin, i_screenHeight - margin, 36);

          break;
        }
        switch (rightSoftKey)
        {
        case 2:
            break;
        case 3:
          g.drawImage(rightHintImage, i_screenWidth - margin, i_screenHeight - margin, 40);

          break;
        case 5:
          sceneManager.drawSprite(g, 4, 2, 0, i_screenWidth - margin, i_screenHeight - margin);

          break;
        }
    }
    catch (Exception localException)
    {
        localException.printStackTrace();
    }
  }

  /**
   * The records must be set before loadRecords or saveRecords need the fallback, because both read
   * them from their catch blocks.
   */
  public final void setRecords(byte[][] records)
  {
    this.records = records;
  }

  /**
   * Record IDs start at 1, so data[i] gets record i+1. The store is opened without creating it, so
   * a missing store throws: data is then filled from the in-memory records, even slots already
   * read, and a new store is written from them.
   */
  public final void loadRecords(byte[][] data, int offset)
  {
    RecordStore localRecordStore = null;
    try
    {
        localRecordStore = RecordStore.openRecordStore("hsm3", false);

        for (int i = 0; i < data.length; i++)
        {
          data[i] = localRecordStore.getRecord(i + 1);
        }
    }
    catch (Exception localException)
    {
      for (int i = 0; i < data.length; i++)
      {
          data[i] = this.records[i];
      }

      initRecordStore();
    }
    finally
    {
      try
      {
        if (localRecordStore != null)
          localRecordStore.closeRecordStore(); 
      }
      catch (Exception localException5)
      {
      }
    }
  }

  public final void saveRecords(byte[][] data, int offset)
  {
    RecordStore localRecordStore = null;
    try
    {
        // false means the store is not created here; a missing store goes through the catch and is
        // rebuilt by initRecordStore.
        localRecordStore = RecordStore.openRecordStore("hsm3", false);

        for (int i = 0; i < data.length; i++)
        {
          // Slot i is written to record offset + i + 1. On failure the data goes to
          // records[offset + i] and the store is rebuilt from records.
          localRecordStore.setRecord(offset + i + 1, data[i], 0, data[i].length);
        }
    }
    catch (Exception localException)
    {
      for (int i = 0; i < data.length; i++)
      {
          this.records[(offset + i)] = data[i];
      }

      initRecordStore();
    }
    finally
    {
      try
      {
        if (localRecordStore != null) 
          localRecordStore.closeRecordStore();
      }
      catch (Exception localException5)
      {
      }
    }
  }

  /**
   * Creates the store if needed and appends every in-memory record in order, so a new store holds
   * IDs 1..n to match loadRecords. In an existing store the records are added after the ones
   * already there.
   */
  private void initRecordStore()
  {
    RecordStore localRecordStore = null;
    try
    {
        localRecordStore = RecordStore.openRecordStore("hsm3", true);

        for (int i = 0; i < this.records.length; i++)
        {
            byte[] arrayOfByte;

            localRecordStore.addRecord(arrayOfByte = this.records[i], 0, arrayOfByte.length);
        }
    }
    catch (Exception localException)
    {
    }
    finally
    {
      try
      {
        if (localRecordStore != null) 
          localRecordStore.closeRecordStore();
      }
      catch (Exception localException5)
      {
      }
    }
  }

  /**
   * Stops the music, then tries the platform request for the URL. Whether it succeeds, fails or
   * throws, the result is the same: quit followed by release of the display.
   */
  public final void openUrl(String url)
  {
      stopMusic();
      try
      {
          boolean openWeb = DisplayHelper.launch(url);

          if ((openWeb) && (this.exitAfterConnect))
          {
            quit();
            DisplayHelper.release();
          }
          else
          {
            quit();
            DisplayHelper.release();
          }
      }
      catch (Exception localException)
      {
          quit();
          DisplayHelper.release();
      }
  }
}
