/**
 * A registered sound type; the types hold no members.
 */
public class Sound {
}
