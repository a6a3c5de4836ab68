/**
 * Resource type registered by GameCanvas.update; it holds no data.
 */
public class RecordScene extends Scene {
}
