/*
 * Builds a squad from one XML fragment. It reads the name and loads a TileMap from the map tag,
 * then for each of num groups creates count units of a class chosen by the group's type and fills
 * each unit from the attributes. units keeps growing across calls until unload, which needs a
 * prior loadFrom because it clears the map.
 */
package unnamed;

import java.util.Vector;

public abstract class SquadLoader {
   public TileMap map;
   public Vector units;
   public String name;

   public void loadFrom(String xml) throws GameException {
      TagParser parser = new TagParser(xml);
      parser.getAttribute("id");
      this.name = parser.getAttribute("name");
      this.map = new TileMap();
      this.map.loadMap(parser.getTagContent("map"));
      int groupCount = Integer.parseInt(parser.getAttribute("num"));
      if(this.units == null) {
         this.units = new Vector();
      }

      for(int group = 0; group < groupCount; ++group) {
         char type = parser.getAttribute("type").charAt(0);
         int count = Integer.parseInt(parser.getAttribute("count"));

         for(int index = 0; index < count; ++index) {
            Unit unit;
            // Type '2' gives an EnemyUnit, '3' an NpcUnit, and '4' or any other character a
            // Warrior.
            if(type == '2') {
               unit = new EnemyUnit();
            } else if(type == '4') {
               unit = new Warrior();
            } else if(type == '3') {
               unit = new NpcUnit();
            } else {
               unit = new Warrior();
            }

            unit.name = parser.getAttribute("name");
            unit.cost = Integer.parseInt(parser.getAttribute("seq"));
            unit.typeCode = parser.getAttribute("career").charAt(0);
            unit.setLevel(Short.parseShort(parser.getAttribute("level")));
            unit.weaponId = parser.getAttribute("weapon");
            unit.attackCode = parser.getAttribute("religion").charAt(0);
            // Only enemy units read automove, and a value of "1" turns it on.
            if(type == '2') {
               ((EnemyUnit)unit).autoMove = parser.getAttribute("automove").equals("1");
            }

            this.units.addElement(unit);
         }
      }

   }

   public void unload() {
      this.map.clearCells();
      this.map = null;
      this.units = null;
   }
}
