/**
 * Starts the game in-process in MicroEmulator (headless, in-memory record store) and plays it
 * through the canvas's own key handlers.
 */
public class GameDriver {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int CLEAR = -8;

    private static GameCanvas game;

    /** Starts the game once per test JVM and waits for the title. */
    public static synchronized GameCanvas start() {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AppHost"});
                }
            };
            host.setDaemon(true);
            host.start();
            // the MIDlet creates the canvas once the emulator's device is set up
            waitFor(10000, new Check() {
                public boolean ok() {
                    game = created();
                    return game != null;
                }
            });
            // keys shorten the logo and the loading screen
            waitFor(5000, new Check() {
                public boolean ok() {
                    return game.currentState == 1000;
                }
            });
            while (game.currentState == 1000) {
                press(FIRE);
            }
            waitForState(1003);
            waitFor(5000, new Check() {
                public boolean ok() {
                    return !game.sceneManager.switching;
                }
            });
        }
        return game;
    }

    private static GameCanvas created() {
        try {
            java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField("m_GameCanvas");
            f.setAccessible(true);
            return (GameCanvas) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a field of the canvas, private ones included. */
    public static Object get(String name) {
        return get(game, name);
    }

    /** Reads a field of an object or its superclasses, private ones included. */
    public static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    public static void set(Object owner, String name, int value) {
        try {
            field(owner, name).setInt(owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static java.lang.reflect.Field field(Object owner, String name) {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Enters a state between two frames, as the game's own changeState calls do. */
    public static void enter(int state) {
        game.suspended = true;
        frames(2);
        game.changeState(state);
        game.suspended = false;
        waitForState(state);
    }

    /** Starts a mini game (STATE_ROLL or STATE_MAP) at a level, as the menu's level list does. */
    public static void startMiniGame(int state, int level) {
        game.choiceIndex = level;
        enter(state);
    }

    /** From the menu with no saved game: chooses a variant on the character screen and starts. */
    public static void startStory(int variant) {
        press(FIRE);
        waitForState(GameCanvas.STATE_CHOICE);
        if (variant == 1) {
            press(RIGHT);
        }
        press(FIRE);
        waitForState(GameCanvas.STATE_GAME);
    }

    /** Opens the menu from the title. */
    public static GameCanvas toMenu() {
        start();
        press(DOWN);
        waitForState(GameCanvas.STATE_MENU);
        return game;
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(long ms, Check check) {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** Waits until the state is entered and its resources are loaded. */
    public static void waitForState(final int state) {
        waitFor(10000, new Check() {
            public boolean ok() {
                return game.currentState == state && !game.sceneManager.switching && !game.sceneManager.loadPending;
            }
        });
        frames(2);
    }

    /** Presses and releases a key, then waits until the game thread has handled it. */
    public static void press(int keyCode) {
        game.keyPressed(keyCode);
        frames(1);
        game.keyReleased(keyCode);
        waitFor(10000, new Check() {
            public boolean ok() {
                return game.pressedAction == -1 && ((Integer) get("releasedAction")).intValue() == -1;
            }
        });
        frames(1);
    }

    public static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    public static void frames(int n) {
        sleep(n * game.frameDelay + 20);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
