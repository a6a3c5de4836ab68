/**
 * Resource type 2; it holds no data, only the flag initMenus clears.
 */
public class SplashScene extends Scene {
    public static boolean skipIntro;
}
