/**
 * A character's standing in the story: index, state and the highest friendship it can reach.
 */
public class Cell extends Sound {
    public int index;
    public int state;
    public int baseValue;
}
