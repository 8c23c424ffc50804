package unnamed;

/**
 * A weapon from good.xml. power is negative for attacks and positive for healing, classId the class
 * id (1-6 of BattleUtil.getClassNameById), durability the uses it lasts (negative: never wears)
 * and skillType the skill (0-7) it trains.
 */
public final class Equipment extends LabelBase {
    public short power;
    public char classId;
    public int skillType;
    public int durability;

    public Equipment(String name, String id, int sellPrice, int buyPrice, short power, byte classId,
            int skillType, int durability, short hit) {
        this.category = '7';
        this.id = id;
        this.name = name;
        this.sellPrice = sellPrice;
        this.buyPrice = buyPrice;
        this.power = power;
        this.classId = (char) classId;
        this.skillType = skillType;
        this.durability = durability;
    }
}
