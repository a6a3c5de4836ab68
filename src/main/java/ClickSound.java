/**
 * Sound type registered by GameCanvas.update.
 */
public class ClickSound extends Sound {
}
