/**
 * Resource type registered by GameCanvas.update; it holds no data.
 */
public class StoryScene extends Scene {
}
