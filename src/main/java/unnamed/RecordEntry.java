package unnamed;

/**
 * A medicine from good.xml. potency is what healing takes off damageTaken; effectType '1' names it
 * as healing.
 */
public final class RecordEntry extends LabelBase {
    public int potency;
    public char effectType;

    public RecordEntry(String name, String id, int sellPrice, int buyPrice, byte potency) {
        this.category = '5';
        this.id = id;
        this.name = name;
        this.sellPrice = sellPrice;
        this.buyPrice = buyPrice;
        this.potency = potency;
        this.effectType = '1';
    }
}
