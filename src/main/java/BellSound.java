/**
 * Sound type registered by GameCanvas.update.
 */
public class BellSound extends Sound {
}
