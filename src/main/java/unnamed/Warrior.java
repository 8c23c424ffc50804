/*
 * Unit info whose group code is set to '4' when constructed.
 */
package unnamed;

public final class Warrior extends UnitInfo {

    public Warrior()
{
        groupCode = '4';
    }
}
