/**
 * Sound type registered by GameCanvas.update.
 */
public class ChimeSound extends Sound {
}
