package unnamed;

/**
 * A medicine from good.xml: title is its id, subtitle its name, offsetX the sell price and offsetY
 * the buy price. level is its potency, which healing takes off damageTaken; rank '1' names it as
 * healing.
 */
public final class RecordEntry extends LabelBase {
    public int level;
    public char rank;

    public RecordEntry(String name, String id, int sellPrice, int buyPrice, byte potency) {
        this.glyph = '5';
        this.title = id;
        this.subtitle = name;
        this.offsetX = sellPrice;
        this.offsetY = buyPrice;
        this.level = potency;
        this.rank = '1';
    }
}
