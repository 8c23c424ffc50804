/*
 * Holds a player's save state and converts it to and from a tagged text form. load reads
 * attributes and tag bodies through TagParser, turns the first unit record into leadUnit and the
 * rest into units, and splits events, goods and weapons on semicolons and commas. toXml writes the
 * fields back as a player element with units, events, goods and weapons children. The update
 * methods keep each name vector aligned by index with its count or wear vector.
 */
package unnamed;

import java.util.Vector;

/**
 * Player state read by load and written back by toXml. Goods and weapons are parallel vectors: the
 * name at index i belongs with the count (for weapons, the wear) at the same index.
 */
public final class PlayerData {
    public String mapId;
    public String nickName;
    public String userName;
    /**
     * Null until load runs; it does not include the lead unit.
     */
    public Vector units;
    public Vector goodNames = new Vector();
    public Vector goodCounts = new Vector();
    public Vector weaponNames = new Vector();
    public Vector weaponWears = new Vector();
    public int money;
    public UnitInfo leadUnit;
    public Vector events = new Vector();

    public PlayerData() {
    }

    /**
     * Linear scan that calls equals on the argument, so eventName must not be null.
     */
    public final boolean hasEvent(String eventName) {
        for (int i = 0; i < this.events.size(); i++) {
            if (eventName.equals(this.events.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasGood(String name) {
        for (int i = 0; i < this.goodNames.size(); i++) {
            if (name.equals(this.goodNames.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    public final void load(String requestXml) throws GameException {
        TagParser parser = new TagParser(requestXml);
        this.userName = parser.getAttribute("username");
        this.nickName = parser.getAttribute("nick");
        this.mapId = parser.getAttribute("mapid");
        // money and num must be decimal integers, or Integer.parseInt throws
        // NumberFormatException.
        this.money = Integer.parseInt(parser.getAttribute("money"));
        int unitCount = Integer.parseInt(parser.getAttribute("num"));
        this.units = new Vector();
        // The first of the num records becomes leadUnit, so num counts the lead unit: num 3 gives
        // leadUnit plus two entries in units.
        for (int i = 0; i < unitCount; i++) {
            if (i == 0) {
                this.leadUnit = new UnitInfo(parser.getAttribute("attribute"));
            } else {
                this.units.addElement(new UnitInfo(parser.getAttribute("attribute")));
            }
        }
        this.events = StringUtil.split(parser.getTagContent("events"), ";");
        Vector goodList = StringUtil.split(parser.getTagContent("goods"), ";");
        this.goodNames = new Vector();
        this.goodCounts = new Vector();
        for (int i = 0; i < goodList.size(); i++) {
            // Each goods entry is name,count; the entry a,2 adds a to goodNames and 2 to
            // goodCounts at the same index.
            Vector goodEntry = StringUtil.split((String) goodList.elementAt(i), ",");
            this.goodNames.addElement(goodEntry.elementAt(0));
            this.goodCounts.addElement(Integer.valueOf((String) goodEntry.elementAt(1)));
        }
        Vector weaponList = StringUtil.split(parser.getTagContent("weapons"), ";");
        this.weaponNames = new Vector();
        this.weaponWears = new Vector();
        for (int i = 0; i < weaponList.size(); i++) {
            Vector weaponEntry = StringUtil.split((String) weaponList.elementAt(i), ",");
            this.weaponNames.addElement(weaponEntry.elementAt(0));
            this.weaponWears.addElement(Integer.valueOf((String) weaponEntry.elementAt(1)));
        }
    }

    public final String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<player ");
        xml.append("username=\"" + this.userName + "\" ");
        xml.append("nick=\"" + this.nickName + "\" ");
        xml.append("mapid=\"" + this.mapId + "\" ");
        xml.append("money=\"" + this.money + "\" ");
        xml.append(">\n");
        // The count includes the lead unit, as the num attribute does in load; leadUnit and units
        // must both be set.
        xml.append("<units num=\"" + (this.units.size() + 1) + "\">\n");
        xml.append(this.leadUnit.serialize());
        for (int i = 0; i < this.units.size(); i++) {
            UnitInfo unit = (UnitInfo) this.units.elementAt(i);
            xml.append(unit.serialize());
        }
        xml.append("</units>");
        xml.append("<events>");
        for (int i = 0; i < this.events.size(); i++) {
            // Every event is followed by a semicolon, including the last one.
            xml.append(((String) this.events.elementAt(i)) + ";");
        }
        xml.append("</events>");
        xml.append("<goods>");
        for (int i = 0; i < this.goodNames.size(); i++) {
            // Names [a, b] with counts [2, 1] are written as a,2;b,1;.
            xml.append(((String) this.goodNames.elementAt(i)) + "," + ((Integer) this.goodCounts.elementAt(i)).intValue() + ";");
        }
        xml.append("</goods>");
        xml.append("<weapons>");
        for (int i = 0; i < this.weaponNames.size(); i++) {
            xml.append(((String) this.weaponNames.elementAt(i)) + "," + ((Integer) this.weaponWears.elementAt(i)).intValue() + ";");
        }
        xml.append("</weapons>");
        xml.append("</player>");
        return xml.toString();
    }

    /**
     * Swaps the unit's weaponId and weaponWear with the stored weapon id and wear at idx. This
     * happens only if the unit can equip the stored item; otherwise nothing changes. The stored
     * wear becomes a byte, so 200 arrives as -56.
     */
    public final Unit replaceWeapon(int idx, Unit unit) {
        String weaponId = (String) this.weaponNames.elementAt(idx);
        if (BattleUtil.canEquip(unit, Game.getInstance().getWeaponTemplate(weaponId))) {
            // Read before the slot is overwritten with the unit's current weapon.
            int wear = ((Integer) this.weaponWears.elementAt(idx)).intValue();
            this.weaponNames.setElementAt(unit.weaponId, idx);
            this.weaponWears.setElementAt(new Integer(unit.weaponWear), idx);
            unit.weaponId = weaponId;
            unit.weaponWear = (byte) wear;
        }
        return unit;
    }

    /**
     * For each entry whose name matches, a count above 1 drops by one, while a count of 1 or less
     * removes the name and the count together so the vectors stay aligned.
     */
    public final void removeGood(String name) {
        for (int i = 0; i < this.goodNames.size(); i++) {
            if (((String) this.goodNames.elementAt(i)).equals(name)) {
                Integer count = (Integer) this.goodCounts.elementAt(i);
                if (count.intValue() > 1) {
                    this.goodCounts.setElementAt(new Integer(count.intValue() - 1), i);
                } else {
                    this.goodNames.removeElementAt(i);
                    this.goodCounts.removeElementAt(i);
                }
            }
        }
    }
}
