package unnamed;

/**
 * A weapon from good.xml: title is its id, subtitle its name, offsetX the sell price and offsetY
 * the buy price. power is negative for attacks and positive for healing, kind the class id (1-6 of
 * BattleUtil.getClassNameById), durability the uses it lasts (negative: never wears) and
 * skillType the skill (0-7) it trains.
 */
public final class Equipment extends LabelBase {
    public short power;
    public char kind;
    public int skillType;
    public int durability;

    public Equipment(String name, String id, int sellPrice, int buyPrice, short power, byte kind,
            int skillType, int durability, short hit) {
        this.glyph = '7';
        this.title = id;
        this.subtitle = name;
        this.offsetX = sellPrice;
        this.offsetY = buyPrice;
        this.power = power;
        this.kind = (char) kind;
        this.skillType = skillType;
        this.durability = durability;
    }
}
