package unnamed;

/**
 * A goods template from good.xml: its id, sell and buy price, name, and category ('5' medicine,
 * '7' weapon). The constructor leaves every field at its Java default.
 */
public abstract class LabelBase {

    public String id;
    public int    sellPrice;
    public int    buyPrice;
    public String name;
    public char   category;

    public LabelBase() {
    }
}
