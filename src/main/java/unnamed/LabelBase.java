package unnamed;

/**
 * Plain field holder. The constructor leaves every field at its Java default.
 */
public abstract class LabelBase {

    public String title;
    public int    offsetX;
    public int    offsetY;
    public String subtitle;
    public char   glyph;

    public LabelBase() {
    }
}
