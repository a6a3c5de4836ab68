/**
 * Resource type registered by GameCanvas.update; it holds no data.
 */
public class IntroScene extends Scene {
}
