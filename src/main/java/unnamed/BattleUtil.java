package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BattleUtil {
    // Stat mask tables: which stat slots (0-7) each unit class uses for level-up gains
    // Slot 0=HP, 1=Strength, 2=Agility, 3=Luck, 4=Defense, 5=Mana, 6=Speed, 7=Movement
    public static final boolean statMask[][] = {
        {true, true, false, false, true, false, false, false},   // 战士 (warrior)
        {true, true, true,  false, false, false, false, false},  // 弓箭手 (archer)
        {true, true, false, false, true, false, false, false},   // 骑士 (knight)
        {true, true, true,  false, false, false, false, false},   // 飞行兵 (pegasus)
        {true, false, false, false, true, true, false, false},   // 练气士 (mage)
        {true, true, false, false, false, true, false, false}    // 道士 (taoist)
    };
    // Per-class initial stat values: {HP, Strength, Agility, Luck, Defense, Mana, Speed, Movement}
    public static final int statGains[][] = {
        {15, 5, 5,  8, 3, 0, 3,  4},   // 战士 (warrior)
        {18, 4, 6,  4, 3, 2, 4,  5},   // 弓箭手 (archer)
        {21, 8, 10, 2, 6, 1, 8,  7},   // 骑士 (knight)
        {17, 5, 12, 4, 6, 5, 12, 7},   // 飞行兵 (pegasus)
        {16, 3, 5,  1, 1, 5, 9,  5},   // 练气士 (mage)
        {13, 2, 6,  2, 2, 6, 8,  7}    // 道士 (taoist)
    };
    // Level ranges indexed by rank
    public static final int levelRanges[][] = {
        {0, 0}, {2, 4}, {5, 9}, {9, 15}, {14, 22}, {20, 30}
    };

    // Simple time-based random based on millisecond remainder. The square can overflow to a
    // negative value, so the remainder is taken as its absolute value.
    private static int timeRandom(int i) {
        return Math.abs((int)(System.currentTimeMillis() * System.currentTimeMillis() % (long)i));
    }

    // Crop a rectangular region from an image
    public static Image cropImage(Image image, int x, int y, int width, int height) {
        // The buffer holds width * height ARGB pixels with a scan length of width. getRGB throws
        // IllegalArgumentException if the region leaves the image.
        int buf[] = new int[width * height];
        image.getRGB(buf, 0, width, x, y, width, height);
        return Image.createRGBImage(buf, width, height, true);
    }

    // Reset the unit's stats and apply the base values of its class
    public static void initStats(Unit u) {
        // addStat only adds, so every field is zeroed first. Calling this twice gives the same
        // result instead of doubled stats.
        u.level = 1;
        u.maxHealth = 0;
        u.strength = 0;
        u.agility = 0;
        u.luck = 0;
        u.defense = 0;
        u.mana = 0;
        u.speed = 0;
        u.movement = 0;
        // typeCode is a digit char, so '3' selects row 2. A code outside '1'..'6' throws
        // NumberFormatException or ArrayIndexOutOfBoundsException.
        int gains[] = statGains[Integer.parseInt(String.valueOf(u.typeCode)) - 1];
        for(int i = 0; i < gains.length; i++)
            addStat(u, gains[i], i);
    }

    // Distribute level-up stat points based on unit type and AI role
    public static void distributeGains(Unit u, int pts) {
        boolean mask[] = statMask[Integer.parseInt(String.valueOf(u.typeCode)) - 1];
        if(u.groupCode == '2') {
            // Enemy unit: pts on every masked stat plus 1.5 * pts random points
            int extra = pts * 15 / 10;
            // For example, a warrior with mask slots 0, 1 and 4 and pts = 4 gets +4 HP, +4 strength
            // and +4 defense before the random points.
            for(int i = 0; i < mask.length; i++)
                if(mask[i])
                    addStat(u, pts, i);

            distributeRandom(u, extra);
            return;
        }
        if(u.groupCode == '3' || u.groupCode == '4') {
            // NPC unit: points go to all masked stats
            int extra = pts;
            for(int i = 0; i < mask.length; i++)
                if(mask[i])
                    addStat(u, pts, i);

            distributeRandom(u, extra);
            return;
        } else {
            // Other units: per point, one on each masked stat plus 1 or 2 random points
            Random r = random;
            for(int i = 0; i < pts; i++) {
                int nstats = 4;
                int rval = r.nextInt();
                // nextInt can be negative, so the remainder ranges from -19 to 19. Only 11..19
                // picks 5, meaning 2 random points for this level instead of 1.
                if(rval % 20 > 10)
                    nstats = 5;
                for(int j = 0; j < mask.length; j++)
                    if(mask[j])
                        addStat(u, 1, j);

                distributeRandom(u, nstats - 3);
            }

            return;
        }
    }

    // One generator for all level-ups, so calls within the same millisecond do not repeat a seed
    private static final Random random = new Random(System.currentTimeMillis());

    // Randomly distribute points across stats 0-7
    private static void distributeRandom(Unit u, int pts) {
        Random r = random;
        int indices[] = new int[8];
        for(int i = 0; i < pts; i++)
            indices[Math.abs(r.nextInt() % 8)]++;

        // All eight slots are applied, so slot 7 (Level) can also rise from random points.
        for(int i = 0; i < indices.length; i++)
            addStat(u, indices[i], i);
    }

    // Apply val to the stat at index i
    private static void addStat(Unit u, int val, int i) {
        // Indices outside 0..7 change nothing.
        if(i == 0)
            u.maxHealth += val;
        else
        if(i == 1)
            u.strength += val;
        else
        if(i == 2)
            u.agility += val;
        else
        if(i == 3)
            u.luck += val;
        else
        if(i == 4)
            u.defense += val;
        else
        if(i == 5)
            u.mana += val;
        else
        if(i == 6)
            u.speed += val;
        else
        if(i == 7)
            u.movement += val;
    }

    // Class name for a type code
    public static String getClassName(char i) {
        if(i == '1')
            return "\u6218\u58EB";
        if(i == '2')
            return "\u5F13\u7BAD\u624B";
        if(i == '3')
            return "\u9A91\u58EB";
        if(i == '4')
            return "\u98DE\u884C\u5175";
        if(i == '5')
            return "\u7EC3\u6C14\u58EB";
        if(i == '6')
            return "\u9053\u58EB";
        else
            return "\u4E0D\u8BE6";
    }

    // Class name for a numeric class id
    public static String getClassNameById(int i) {
        if(i == 1)
            return "\u6218\u58EB";
        if(i == 4)
            return "\u5F13\u7BAD\u624B";
        if(i == 2)
            return "\u9A91\u58EB";
        if(i == 3)
            return "\u98DE\u884C\u5175";
        if(i == 5)
            return "\u7EC3\u6C14\u58EB";
        if(i == 6)
            return "\u9053\u58EB";
        else
            return "\u4E0D\u8BE6";
    }

    // Consumable item name
    public static String getPotionName(char i) {
        if(i == '1')
            return "\u8865\u8840";// "补血" heal
        else
            return "\u8865\u6C14";// "补气" restore energy
    }

    // Test a tile property (solid or visible) for a given cell coordinate
    public static boolean getTileFlag(int col, int row, boolean solid) {
        MapScreen ms = (MapScreen)(Game.getInstance().gameScreen.currentScene);
        MapLoader ml = ms.level;
        MapCell cells[][] = ml.getCells();
        if(ml.isWalkable(col, row)) {
            if(solid)
                return cells[col][row].solid;
            else
                return cells[col][row].visible;
        } else {
            return false;
        }
    }

    // Returns 10 when the striker's kind counters the target's (1>3, 2>1, 3>2); 0 otherwise
    public static int getTypeBonus(Unit striker, Unit target) {
        char strikerClass = striker.getWeapon().classId;
        char targetClass = target.getWeapon().classId;
        return strikerClass != 1 || targetClass != 3 ? strikerClass != 2 || targetClass != 1 ? strikerClass != 3 || targetClass != 2 ? 0 : 10 : 10 : 10;
    }

    // Apply a cached move path to a unit
    public static void applyMoves(Unit u, Vector moves) {
        // findPath lists moves destination first, so replaying from the end starts with the step
        // leaving the unit's tile.
        for(int i = moves.size() - 1; i >= 0; i--)
            u.step(((Byte)moves.elementAt(i)).byteValue());

    }

    // Trace the flood-fill parent chain back to the unit's origin and return the reversed move list
    public static Vector findPath(Unit u, int destCol, int destRow) throws GameException {
        Vector moves = new Vector();
        int dc = destCol;
        int dr = destRow;
        MapScreen ms = (MapScreen)(Game.getInstance().gameScreen.currentScene);
        MapCell cells[][] = ms.level.getCells();
        MapCell dest = cells[destCol][destRow];
        // Each cell's data holds its parent tile, so this walks from the destination back to the
        // unit. The origin's parent link points at itself, so the occupant check is what ends the
        // walk there. A tile never reached has null data and yields an empty list.
        while(dest.data != null && dest.occupant != u) {
            // The code is the direction from the parent to this tile: 2 is one column left, 6 one
            // column right, 4 one row down and 0 one row up. For example, parent (5,3) and tile
            // (4,3) give 2, the same codes playAttack uses for facing.
            if(dc - dest.data[0] == -1)
                moves.addElement(new Byte((byte)2));
            else
            if(dc - dest.data[0] == 1)
                moves.addElement(new Byte((byte)6));
            else
            if(dr - dest.data[1] == 1)
                moves.addElement(new Byte((byte)4));
            else
            if(dr - dest.data[1] == -1)
                moves.addElement(new Byte((byte)0));
            dc = dest.data[0];
            dr = dest.data[1];
            dest = cells[dest.data[0]][dest.data[1]];
        }
        return moves;
    }

    // Play attack/spell animation at (cx, cy) and apply damage to the occupant
    // range: 1 = single target, >1 = AOE (hit markers on the target tile and its four neighbours)
    // mode: 2 = the target does not shake during the animation
    public static void playAttack(Unit u, int cx, int cy, int range, int mode)
            throws GameException {
        // Turn to face the target cell
        if(Math.abs(cx - u.column) - Math.abs(cy - u.row) > 0) {
            // Horizontal facing wins only when the column distance is strictly larger. A tie such
            // as dx = 2, dy = 2 turns vertically.
            if(cx - u.column < 0)
                u.facing = 2;
            else
                u.facing = 6;
        } else
        if(cy - u.row > 0)
            u.facing = 4;
        else
            u.facing = 0;
        MainCanvas mc = Game.getInstance().gameScreen;
        mc.requestRender();
        MapScreen ms = (MapScreen)mc.currentScene;
        MapLoader ml = ms.level;
        TileMap tm = ml.map;
        MapView ss = MapScreen.getMapView();
        ss.effects = null;
        Sprite spr[] = null;
        Image img = null;
        int pt[] = tm.getTilePosition(cx, cy);
        int positions[][] = null;
        if(range == 1) {
            // Single target: one hit marker on the tile centre
            positions = new int[1][2];
            positions[0][0] = pt[0];
            positions[0][1] = pt[1];
            spr = new Sprite[1];
        } else {
            // AOE: five hit markers
            spr = new Sprite[5];
            positions = new int[5][2];
            // Index 2 is the centre. The other four markers sit half a tile diagonally, while
            // damage goes to the four orthogonal neighbours.
            positions[2][0] = pt[0];
            positions[2][1] = pt[1];
            positions[0][0] = pt[0] - tm.tileWidth / 2;
            positions[0][1] = pt[1] - tm.tileHeight / 2;
            positions[1][0] = pt[0] + tm.tileWidth / 2;
            positions[1][1] = pt[1] - tm.tileHeight / 2;
            positions[3][0] = pt[0] - tm.tileWidth / 2;
            positions[3][1] = pt[1] + tm.tileHeight / 2;
            positions[4][0] = pt[0] + tm.tileWidth / 2;
            positions[4][1] = pt[1] + tm.tileHeight / 2;
        }
        mc.requestRender();
        u.flipped = true;
        mc.requestRender();
        int fc = 0;
        int tw = 0;
        // Select the effect image by class; class 6 picks a variant by attack code
        if(u.typeCode == '2' || u.typeCode == '4' || u.typeCode == '6') {
            if(u.typeCode == '2')
                img = ImageLoader.loadImage("effect3.png");
            else
            if(u.typeCode == '4')
                img = ImageLoader.loadImage("effect1.png");
            else
            if(u.typeCode == '6')
                img = ImageLoader.loadImage("effect6" + u.attackCode + ".png");
        } else {
            img = ImageLoader.loadImage("effect" + u.typeCode + ".png");
        }
        // For example, a 120-pixel sheet has 40-pixel frames, and with a 26-pixel tile fc = 7.
        fc = (img.getWidth() / 3 - tm.tileWidth) / 2;// Centre one frame horizontally on the tile
        // Subtracting the full height puts the bottom of the effect at the tile point.
        tw = img.getHeight();
        // Each effect sprite has three frames side by side
        for(int i = 0; i < spr.length; i++)
            spr[i] = new Sprite(img, img.getWidth() / 3, img.getHeight());

        ss.effects = spr;
        // The occupant is read before damage, because computeAttack may remove it from the cell.
        Unit occ = tm.cells[cx][cy].occupant;// Unit currently standing on the target cell
        for(int k = 0; k < 3; k++) {// Three animation frames
            for(int i = 0; i < positions.length; i++) {
                spr[i].setFrame(k);
                spr[i].setPosition((positions[i][0] - fc) - mc.viewX, (positions[i][1] - tw) - mc.viewY);
                // Classes '5' and '6' keep the effect untransformed. Facing 2 also keeps the
                // default orientation.
                if(u.typeCode == '5' || u.typeCode == '6')
                    continue;
                if(u.facing == 0)
                    spr[i].setTransform(Sprite.TRANS_MIRROR_ROT180);
                else
                if(u.facing == 6)
                    spr[i].setTransform(Sprite.TRANS_ROT180);
                else
                if(u.facing == 4)
                    spr[i].setTransform(Sprite.TRANS_MIRROR);
            }

            // The offsets +5, -5, 0 end at 0, so the target is back at rest after frame 2.
            if(mode != 2 && occ != null) {
                if(k == 0)
                    occ.offsetX = 5;
                else
                if(k == 1)
                    occ.offsetX = -5;
                else
                if(k == 2)
                    occ.offsetX = 0;
            }
            mc.requestRender();
            try {
                Thread.sleep(50L);
            }
            catch(InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }

        ss.effects = null;
        Vector dmgList = new Vector();
        // Group '1' units count their attacks
        if(u.groupCode == '1')
            u.weaponWear++;
        // Each call removes only a killed unit from its own cell, so the order of these calls does
        // not change the other cells' results.
        computeAttack(u, ml.getCells(), cx, cy, dmgList);
        if(range > 1) {
            computeAttack(u, ml.getCells(), cx, cy - 1, dmgList);
            computeAttack(u, ml.getCells(), cx + 1, cy, dmgList);
            computeAttack(u, ml.getCells(), cx, cy + 1, dmgList);
            computeAttack(u, ml.getCells(), cx - 1, cy, dmgList);
        }
        // Hold the damage digits on screen for ~250ms
        if(dmgList.size() > 0) {
            ss.damageNumbers = dmgList;
            for(int i = 0; i < 5; i++) {
                mc.requestRender();
                try {
                    Thread.sleep(50L);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        ss.damageNumbers = null;
        u.flipped = false;
        mc.requestRender();
    }

    // Returns true if the unit at (cx, cy) is a valid target given the attacker's faction
    public static boolean canTarget(Unit attacker, int cx, int cy) {
        MapScreen ms = (MapScreen)(Game.getInstance().gameScreen.currentScene);
        MapLoader ml = ms.level;
        MapCell cells[][] = ml.getCells();
        Unit occ = cells[cx][cy].occupant;
        // For type '5', any unit that is not an enemy qualifies, which includes same-group units.
        return occ != null && (attacker.typeCode != '5' && isEnemy(attacker, occ) || attacker.typeCode == '5' && !isEnemy(attacker, occ));
    }

    // Returns true if the equipment class requirement matches the unit type
    public static boolean canEquip(Unit u, Equipment e) {
        // Equipment type numbers follow the id order of getClassNameById: code '2' takes type 4,
        // '3' takes 2 and '4' takes 3.
        if(u.typeCode == '5' && e.classId == 5)
            return true;
        if(u.typeCode == '2' && e.classId == 4)
            return true;
        if(u.typeCode == '1' && e.classId == 1)
            return true;
        if(u.typeCode == '4' && e.classId == 3)
            return true;
        if(u.typeCode == '3' && e.classId == 2)
            return true;
        return u.typeCode == '6' && e.classId == 6;
    }

    // Compute damage from striker against the occupant at (tx, ty), apply it, award EXP, and
    // push the result onto dmgList for the floating-number animation.
    // dmgList entries are int[3]: {screenX, screenY, damage}
    // -9999 signals a kill
    private static void computeAttack(Unit striker, MapCell cells[][], int tx, int ty, Vector dmgList) {
        // Area attacks pass neighbours that may lie off the map. Those are ignored here.
        if(tx < 0 || tx >= cells.length || ty < 0 || ty >= cells[0].length)
            return;
        Unit occ = cells[tx][ty].occupant;
        // This filter matches canTarget: type '5' only affects units that are not enemies, every
        // other type only enemies.
        if(occ == null || striker.typeCode == '5' && isEnemy(striker, occ) ||
            striker.typeCode != '5' && !isEnemy(striker, occ))
            return;
        MainCanvas mc = Game.getInstance().gameScreen;
        MapScreen ms = (MapScreen)mc.currentScene;
        TileMap tm = ms.level.map;
        int pos[] = new int[3];
        int pt[] = tm.getTilePosition(tx, ty);
        // Base damage for this target; a critical hit may double it
        int dmg = tileThreat(striker, cells, tx, ty);
        pos[0] = pt[0] - mc.viewX;
        pos[1] = (pt[1] - mc.viewY) - 4;// Float the number slightly above the cell centre
        pos[2] = striker.isCritical()? dmg * (timeRandom(2) + 1) : dmg;
        dmgList.addElement(pos);
        // damageTaken goes down by the shown value, so a negative value raises it. Only the lower
        // bound of 0 is enforced.
        occ.damageTaken -= pos[2];
        if(occ.damageTaken < 0)
            occ.damageTaken = 0;
        // Check whether this blow was lethal and handle accordingly
        if(occ.isDead()) {
            // The shown number is replaced by the kill marker after the damage has been applied.
            pos[2] = -9999;
            cells[tx][ty].occupant = null;// Remove the defeated unit from the map
        }
        // Reward EXP to group '1' units only
        if(striker.groupCode != '1')
            return;
        // Group '1' strikers must be UnitInfo instances, or this cast throws ClassCastException.
        UnitInfo ui = (UnitInfo)striker;
        // Kill EXP: 33 * (5 + target.level - striker.level) / 5
        if(occ.isDead())
            ui.addExp(33 * (5 + occ.level - striker.level) / 5);
        else
        if(striker.typeCode == '5')
            ui.addExp(dmg);
    }

    // Returns true if the units are in different groups and one of them is group '2'
    private static boolean isEnemy(Unit u1, Unit u2) {
        // Groups '1', '3' and '4' are never enemies of each other. Only pairs that include group
        // '2' are.
        if(u1 == null || u2 == null)
            return false;
        if(u1.groupCode == u2.groupCode)
            return false;
        return u1.groupCode == '2' || u2.groupCode == '2';
    }

    // Choose and animate the best attack target for an enemy unit.
    // Strategy: score each tile within range by the sum of threat it (or its AoE) poses;
    // fall back to a walk-toward-player path if no one is in range.
    public static void runAiTurn(EnemyUnit ai) throws GameException {
        MapScreen ms = (MapScreen)(Game.getInstance().gameScreen.currentScene);
        // Show a selection cursor on the AI unit
        if(MapScreen.getMapView().cursor == null) {
            MapScreen.getMapView().cursor = new SelectionCursor(ai.column, ai.row, 1);
            int pt[] = ms.level.map.getTilePosition(ai.column, ai.row);
            Screen.centerView(pt[0], pt[1]);
            Screen.repaint();
        }
        MapCell cells[][] = ms.level.getCells();
        computeMoveRange(ai, false);
        System.gc();
        MapScreen.getMapView().unitsVisible = false;
        // Scan every reachable tile for the one with the highest total threat
        int bestTile[] = {-1, -1};
        int bestScore = 0;
        for(int i = 0; i < cells.length; i++) {
            for(int j = 0; j < cells[i].length; j++) {
                if(!cells[i][j].visible)
                    continue;
                // A step count of 1 scores the tile alone. Otherwise the tile and its four
                // orthogonal neighbours are scored, the same cells playAttack damages.
                int score = Unit.getStepCount() == 1?
                    tileThreat(ai, cells, i, j) :
                    tileThreat(ai, cells, i, j) + tileThreat(ai, cells, i, j - 1) + tileThreat(ai, cells, i, j + 1) + tileThreat(ai, cells, i - 1, j) + tileThreat(ai, cells, i + 1, j);
                // Using abs makes a lethal result (-9999) score 9999, so a kill outranks any plain
                // damage. Because the test is strict, ties keep the first tile found in
                // column-major order.
                if(Math.abs(score) > bestScore) {
                    bestScore = Math.abs(score);
                    bestTile[0] = i;
                    bestTile[1] = j;
                }
            }

        }
        MapScreen.getMapView().cursor = null;
        // No target found (bestTile still at sentinel -1) → chase the player
        if(bestTile[0] == -1) {
            if(!ai.autoMove)
                return;
            if(Game.getInstance().progress.leadUnit.isDead())
                return;
            int pCol = Game.getInstance().progress.leadUnit.column;
            int pRow = Game.getInstance().progress.leadUnit.row;
            // With no free tile around the player, the unit's own tile is the goal and it stays
            int movePos[] = {ai.column, ai.row};
            // Find a walkable tile in the 3×3 grid around the player
            for(int i = pCol - 1; i <= pCol + 1; i++) {
            for(int j = pRow - 1; j <= pRow + 1; j++) {
                if(i < 0 || j < 0 || i >= cells.length || j >= cells[0].length)
                    continue;
                if(cells[i][j].occupant == null && cells[i][j].kind > 0) {
                    movePos[0] = i;
                    movePos[1] = j;
                }
            }
            }
            // A 32-step budget with isMoveRange false only builds parent links, with no markers
            // and no attack range.
            computeReach(ai, false, 32, false);// Very large range to reach the player
            Vector path = findPath(ai, movePos[0], movePos[1]);
            // Cap the path to move range (a 32-range search may overshoot)
            if(path.size() > ai.getMoveRange()) {
                for(int n = path.size() - ai.getMoveRange(), i = 0; i < n; i++)
                    path.removeElementAt(0);
            }
            applyMoves(ai, path);
            return;
        }
        // Target found: move to the tile the attack range was traced from, then attack
        MapCell cell = cells[bestTile[0]][bestTile[1]];
        // extraData is the tile markPath projected from. For the unit's own tile it is the unit's
        // position.
        int xpos = cell.extraData[0];
        int ypos = cell.extraData[1];
        Vector path = findPath(ai, xpos, ypos);
        applyMoves(ai, path);
        // Type '5' units attack in mode 2, all others in mode 1
        if(ai.typeCode == '5')
            playAttack(ai, bestTile[0], bestTile[1], Unit.getStepCount(), 2);
        else
            playAttack(ai, bestTile[0], bestTile[1], Unit.getStepCount(), 1);
        System.gc();
    }

    // Estimate how much damage a target tile yields for striker.
    // Returns 0 for empty/dead/wrong-faction tiles, -9999 when damageTaken minus the damage
    // would reach maxHealth, otherwise the damage.
    // Used by runAiTurn() to score each candidate tile.
    private static int tileThreat(Unit striker, MapCell cells[][], int col, int row) {
        if(col < 0 || col >= cells.length || row < 0 || row >= cells[0].length)
            return 0;

        Unit occ = cells[col][row].occupant;
        // Returns 0 unless the striker is type '5' and the target is not an enemy, or the striker
        // is another type and the target is an enemy.
        if(occ == null || occ.isDead() == true ||
            (striker.typeCode != '5' || isEnemy(striker, occ)) &&
            (striker.typeCode == '5' || !isEnemy(striker, occ)))
                return 0;

        short dmg = occ.calculateDamage(striker);
        if(striker.typeCode == '5' && occ.damageTaken == 0)
            return 0;
        return occ.damageTaken - dmg >= occ.maxHealth ?-9999 : dmg;
    }

    // Returns true if the striker's attack code beats the target's (1>3, 2>1, 3>4, 4>2)
    public static boolean canCombine(Unit striker, Unit target) {
        char sk = striker.attackCode;
        char tk = target.attackCode;
        return sk == '1' && tk == '3' ||
            sk == '2' && tk == '1' ||
            sk == '3' && tk == '4' ||
            sk == '4' && tk == '2';
    }

    // ---------------------------------------------------------------------------
    // Reachability / flood-fill
    // ---------------------------------------------------------------------------

    // Shared flood-fill that marks either the attack range only (attackOnly) or the move range
    // with parent links. When isMoveRange is true, attack range is marked from every reachable
    // tile and range markers are created.
    private static void computeReach(Unit u, boolean attackOnly, int moveCount, boolean isMoveRange)
            throws GameException {
        Vector candidates = new Vector(25);
        MainCanvas mc = Game.getInstance().gameScreen;
        MapScreen ms = (MapScreen)mc.currentScene;
        MapLoader ml = ms.level;
        MapCell cells[][] = ml.getCells();
        int i;
        // All flags and links are cleared first, so results from an earlier call do not mix into
        // this one.
        for(i = 0; i < cells.length; i++) {
            for(int j = 0; j < cells[i].length; j++) {
                cells[i][j].visible = false;
                cells[i][j].solid = false;
                cells[i][j].count = 0;
                cells[i][j].data = null;// Parent reference for path reconstruction
                cells[i][j].extraData = null;
            }
        }
        int steps[] = new int[2];
        steps[0] = u.column;
        steps[1] = u.row;
        if(attackOnly) {
            // Attack-range only: just mark tiles within attack distance, excluding the unit's own tile
            markPath(cells, u, u.column, u.row, steps);
            cells[u.column][u.row].visible = false;
        } else {
            // Full move-range expansion
            expandReach(cells, u, u.column, u.row, steps, moveCount, moveCount, isMoveRange);
        }
        // The unit's own tile is always left visible, with extraData pointing at itself, so
        // runAiTurn can attack without moving.
        cells[u.column][u.row].visible = true;
        cells[u.column][u.row].extraData = steps;
        if(isMoveRange) {
            // Build one MapSprite per marked tile (solid cells + visible cells)
            for(i = 0; i < cells.length; i++) {
                for(int j = 0; j < cells[i].length; j++) {
                    MapCell cell = cells[i][j];
                    if(!cell.solid && !cell.visible)
                        continue;
                    // Move tiles use area1. Attack-only tiles use area3 for type '5' and area2 for
                    // the rest.
                    Sprite frame = cell.solid?
                        new Sprite(ImageLoader.loadImage("area1.png"), 26, 14) :
                        new Sprite(ImageLoader.loadImage(u.typeCode == '5'? "area3.png" : "area2.png"), 26, 14);
                    // A marker is built only on an empty tile with kind > 0 or on a tile whose
                    // occupant this unit can target.
                    if(u.typeCode == '5' && cell.occupant != null && !isEnemy(u, cell.occupant) ||
                         u.typeCode != '5' && cell.occupant != null && isEnemy(u, cell.occupant) ||
                         cell.occupant == null && cell.kind > 0)
                            candidates.addElement(new MapSprite(i, j, frame));

                }

            }

            MapSprite temp[] = new MapSprite[candidates.size()];
            for(i = 0; i < candidates.size(); i++)
                temp[i] = (MapSprite)candidates.elementAt(i);

            MapScreen.getMapView().units = temp;
            return;
        } else {
            return;
        }
    }

    // Public wrapper: flood-fill with move count = unit.getMoveRange()
    // Sets move-range sprite markers on MapView.
    public static void computeMoveRange(Unit u, boolean attackOnly) throws GameException {
        computeReach(u, attackOnly, u.getMoveRange(), true);
    }

    // Recursive flood-fill: marks walkable tiles reachable within moveCount steps and records parent links.
    // fromPlayer=true also marks the attack range from every reached tile.
    private static void expandReach(MapCell cells[][], Unit u, int col, int row, int from[], int moveCount, int count, boolean fromPlayer) {
        // This is the Manhattan distance from the unit's tile, checked against the total budget
        // count. moveCount is the number of steps still left on this branch.
        int mvCost = (short)(Math.abs(col - u.column) + Math.abs(row - u.row));
        if(mvCost > count)
            return;// Outside overall range
        if(moveCount <= -1)
            return;// Out of steps
        if(col < 0 || row < 0 || col >= cells.length || row >= cells[0].length)
            return;// Off-map
        MapCell cell = cells[col][row];
        // A tile is entered again only with more steps left than before, so a shorter route
        // overwrites the parent link and re-expands from there. For example, a tile first reached
        // with 2 steps left is redone when reached with 3.
        if(cell.solid && moveCount <= cell.count)
            return;// Already visited with at least this many steps remaining
        // The unit's own tile stays passable. Any other occupant blocks the tile and everything
        // reached only through it.
        if(u != cell.occupant && cell.occupant != null)
            return;// Blocked by another unit
        // For the starting call, from is the unit's own tile, so prev is the cell itself and the
        // kind difference is 0.
        MapCell prev = cells[from[0]][from[1]];
        // Enter only tiles of kind other than -1/-2 whose kind differs by at most 1; type '4' ignores terrain
        if(cell.kind != -1 && cell.kind != -2 && Math.abs(prev.kind - cell.kind) <= 1 ||
                u.typeCode == '4') {
            cell.solid = true;
            cell.count = moveCount;
            cell.data = from;// Remember parent tile
            int nfrom[] = new int[2];
            nfrom[0] = col;
            nfrom[1] = row;
            // Also mark the attack range from this tile
            if(fromPlayer) {
                markPath(cells, u, col + 1, row, nfrom);
                markPath(cells, u, col - 1, row, nfrom);
                markPath(cells, u, col, row + 1, nfrom);
                markPath(cells, u, col, row - 1, nfrom);
            }
            // Recurse in the four cardinal directions
            expandReach(cells, u, col + 1, row, nfrom, moveCount - 1, count, fromPlayer);
            expandReach(cells, u, col - 1, row, nfrom, moveCount - 1, count, fromPlayer);
            expandReach(cells, u, col, row + 1, nfrom, moveCount - 1, count, fromPlayer);
            expandReach(cells, u, col, row - 1, nfrom, moveCount - 1, count, fromPlayer);
            return;
        } else {
            return;
        }
    }

    // Mark tiles within attack range (Manhattan distance) as visible for attack targeting.
    private static void markPath(MapCell cells[][], Unit u, int col, int row, int from[]) {
        // The distance is measured from the origin tile in from, not from the unit, so each
        // reached tile projects its own attack range.
        int mvCost = (short)(Math.abs(col - from[0]) + Math.abs(row - from[1]));
        if(mvCost > u.getAttackRange())
            return;// Outside attack range
        if(col < 0 || row < 0 || col >= cells.length || row >= cells[0].length)
            return;
        MapCell cell = cells[col][row];
        if(cell.kind == -2)
            return;// Kind -2 blocks the attack range
        if(cell.visible && cell.visible &&
                cell.extraData[0] == from[0] && cell.extraData[1] == from[1])
                    return;// Already marked from this origin
        cell.visible = true;
        // A tile reached from several origins keeps the last one. runAiTurn later moves the unit
        // to that tile and attacks from it.
        cell.extraData = from;
        markPath(cells, u, col + 1, row, from);// Scan all four neighbours
        markPath(cells, u, col - 1, row, from);
        markPath(cells, u, col, row + 1, from);
        markPath(cells, u, col, row - 1, from);
    }

    // ---------------------------------------------------------------------------
    // Sprite loading
    // ---------------------------------------------------------------------------

    // Load the unit's sprite sheet (7 frames stacked vertically); the loader gets the
    // enemy-group flag and the class index.
    public static Sprite loadUnitSprite(Unit u) throws GameException {
        if(u.name.equals("\u695A\u5929\u5E73")) {
            // Dedicated sprite sheet for this named character
            Image image = ImageLoader.loadImage("humen0.png");
            // The sheet holds 7 frames stacked vertically, so the frame height is the image height
            // / 7.
            return new Sprite(image, image.getWidth(), image.getHeight() / 7);
        }
        // The class index is the digit minus 1, giving 0..5.
        Image image = ImageLoader.loadImageVariant("humen" + u.typeCode + ".png", u.groupCode == '2', Integer.parseInt(String.valueOf(u.typeCode)) - 1);
        return new Sprite(image, image.getWidth(), image.getHeight() / 7);
    }

    // Display a loading-curtain animation (horizontal gradient wipe with "载入中..." text)
    public static void showLoadingIntro() {
        MainCanvas mc = Game.getInstance().gameScreen;
        // For example, a width of 240 gives 30-pixel blocks.
        int blockSize = mc.getWidth() / 8;
        Graphics g = Game.getInstance().getGraphics();
        // Draw the current scene first
        mc.requestRender();
        mc.flushGraphics();
        // With width 240 this is (30 + 0) / 3 = 10.
        int skipOffset = (blockSize + mc.getWidth() % blockSize) / 3;
        // With width 240 the loop runs 30 + 8 + 0 = 38 inclusive, so 39 frames of 50 ms, roughly 2
        // s.
        for(int i = 0; i <= blockSize + mc.getWidth() / blockSize + mc.getWidth() % blockSize; i++) {
            int brightness = i;
            for(int j = 0; j < mc.getWidth() / blockSize; j++) {
                // Column shade goes from white toward black as the wipe advances
                int c = 0xFFFFFF - 0x111111 * Math.max(0, Math.min(15, i - j - skipOffset));
                g.setColor(c);
                // The fill width starts at i and shrinks by 1 per column to the right, so left
                // columns widen first.
                g.fillRect(j * blockSize, 0, brightness, mc.getHeight());
                brightness = Math.max(brightness - 1, 0);
            }

            mc.flushGraphics();
            try {
                Thread.sleep(50L);
            }
            catch(Exception e) { }
        }

        // This is face 0 (system), style 1 (bold), size 16 (large). Anchor 20 on the next calls is
        // TOP | LEFT.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString("\u8F7D\u5165\u4E2D...", (mc.getWidth() - font.stringWidth("\u8F7D\u5165\u4E2D...")) / 2, mc.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xccff66);
        // Coloured copy offset by one pixel over the white one
        g.drawString("\u8F7D\u5165\u4E2D...", (mc.getWidth() - font.stringWidth("\u8F7D\u5165\u4E2D...")) / 2 + 1, mc.getHeight() / 2 + 1, Graphics.TOP | Graphics.LEFT);
        mc.flushGraphics();
        System.gc();// Clean up garbage from curtain animation
    }

    // Brief fade-out wipe over the rendered scene
    public static void showLoadingFade() {
        MainCanvas mc = Game.getInstance().gameScreen;
        int i = mc.getWidth() / 8;
        Graphics g = Game.getInstance().getGraphics();
        // With width 240 this is (30 + 0) / 5 = 6.
        int k = (i + mc.getWidth() % i) / 5;
        for(int j = 0; j <= i + mc.getWidth() / i + mc.getWidth() % i; j++) {
            int l = j;
            // The scene is redrawn every frame, so the bars are painted over the current map.
            mc.render(false);
            for(int block = 0; block < mc.getWidth() / i; block++) {
                // The shade rises from black by 0x111111 per step, clamped at 15 steps, and
                // advances at two thirds the frame rate.
                int shade = 0 + 0x111111 * Math.max(0, Math.min(15, (j * 2) / 3 - block - k));
                g.setColor(shade);
                // Each bar covers its block from offset l to the block's right edge. Once l
                // reaches the block width, nothing is drawn.
                g.fillRect(block * i + l, 0, i - l, mc.getHeight());
                l = Math.max(l - 1, 0);
            }

            mc.flushGraphics();
            try {
                Thread.sleep(50L);
            }
            catch(Exception exception) { }
        }

        System.gc();// Clean up garbage from animation
    }
}
