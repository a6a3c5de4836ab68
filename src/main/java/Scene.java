/**
 * A loaded resource. Each registered type is a subclass; load reads the body lines of its section
 * in a data file. Types that hold no data keep this empty body.
 */
public class Scene {
    /** A new resource of this type; types that hold no data share the registered instance. */
    public Scene create() {
        return this;
    }

    public void load(String[] lines) {
    }
}
