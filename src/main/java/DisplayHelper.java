/*
 * Each method reaches the platform through the MIDlet that GameCanvas.getMidlet returns: the
 * display, exiting, application properties and platform requests.
 */
import javax.microedition.lcdui.Display;

/**
 * Static access to the running MIDlet's display, attributes and platform services.
 */
public final class DisplayHelper {
    public static Display getDisplay() {
        return Display.getDisplay(GameCanvas.getInstance().getMidlet());
    }

    public static void release() {
        GameCanvas.getInstance().getMidlet().notifyDestroyed();
    }

    public static String lookupAttribute(String key) {
        return GameCanvas.getInstance().getMidlet().getAppProperty(key);
    }

    public static boolean launch(String url) {
        // Any exception from the request is reported as false, so callers see only success or
        // failure.
        try {
            return GameCanvas.getInstance().getMidlet().platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }
}
