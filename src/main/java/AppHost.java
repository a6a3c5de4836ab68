import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts; it hands itself to the game canvas.
 */
public class AppHost extends MIDlet {
    protected void startApp() {
        GameCanvas.getInstance().start(this);
    }

    protected void pauseApp() {
        GameCanvas.getInstance().pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
