/**
 * A loaded resource. Each registered type is a subclass; load reads the body lines of its section
 * in a data file. Types that hold no data keep this empty body.
 */
public class Scene {
    public void load(String[] lines) {
    }
}
