package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 		角色或NPC类
 */
public abstract class Unit{
	
    public short damageTaken;
    public short strength;          //力量
    public short agility;           //敏捷, 决定行动顺序
    public short luck;              //幸运, 决定暴击几率
    
    public byte actionStep;         //本回合行动的步骤
    public String name;             //单位名
    public int column, row;         //单位的横纵坐标
    public int screenX, screenY;    //位置的实际坐标
    public short level;             //等级
    public short defense;     //防御
    public short mana;        //魔力
    public short speed;       //速度
    public short maxHealth = 20;    //生命上限
    public short movement     = 4;    //移动力
    public char  typeCode;            //表示角色的类型，以及所用的地图图块的大小
    public char  attackCode   = '1'; //表示角色的攻击方式
    public String weaponId;          //所持武器的编号
    public int cost;
    public char  groupCode;          //表示角色所属的阵营
    public byte weaponWear;    //所持武器已用的次数
    public byte facing = 4; //人物朝向
    public Sprite sprite;
    
    public int offsetX = 0;    //左右偏移值
    public boolean flipped = false;
	
    /**
     * 判定是否死亡
     */
    public final boolean isDead(){
    	// A unit is dead once damage taken reaches or exceeds its health cap. For example,
    	// maxHealth 20 with damageTaken 20 counts as dead.
    	return (maxHealth - damageTaken <= 0);
    }
    
    // 计算移动力，限制在3到5之间
    public final short getMoveRange() {
    	
        // Clamps to the range 3..5, so a movement of 7 reads as 5 and a movement of 1 reads as 3.
        short lvl = movement;
        if (movement > 5) {
            lvl = 5;
        }
        if (movement < 3) {
            lvl = 3;
        }
        return lvl;
    }
    
    /**
	 * 画当前这个单位
	 */
	public final void paint(Graphics g){
		int frameIndex = 0;
		
        // Facings 4 and above reuse the mirrored frames.
        sprite.setTransform(
        		facing >= 4 ?
        		Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);

		
        // Flipped units use frames 4-5, and all others use 0-3. For example, facing 3 not flipped
        // gives 2 + 1 = frame 3, and facing 5 flipped gives frame 5.
        if (flipped) {
            frameIndex += 4;
            if (facing == 2 || facing == 3 || facing == 4 || facing == 5) {
                frameIndex++;
            }
        }
        else {
            if (facing == 2 || facing == 3 || facing == 4 || facing == 5) {
                frameIndex += 2;
            }
            frameIndex += facing % 2;
        }

        //画简单影子Shadow
        g.setColor(3355443);
        // Dark grey (0x333333) 16x10 ellipse near the bottom of the sprite.
        g.fillArc(screenX + 7, screenY + sprite.getHeight() - 8, 16, 10, 0, 360); 
        sprite.setFrame(frameIndex);
		        
        // Centres the sprite over a 32-pixel cell. A 48-pixel-wide sprite shifts left by 8, then
        // by offsetX.
        sprite.setPosition(screenX - ((
			    sprite.getWidth() - 32) / 2) - offsetX, screenY);
        
        sprite.paint(g);
	}
	
	/**
	 * 计算对方攻击本单位时的伤害
	 * @param opponent
	 */
    public final short calculateDamage(Unit opponent) {
        // Type '5' attackers deal their template power directly and skip all modifiers.
        if (opponent.typeCode == '5') {
            return opponent.getWeapon().power;
        }
        // Example: power 10 with a type bonus of 20 gives 10 * 120 / 100 = 12. That minus the attacker's
        // strength 2 plus defense 0 gives 10.
        short damage = (short)((opponent.getWeapon().power * (100 + BattleUtil.getTypeBonus(opponent, this)) / 100 - opponent.strength + defense));
        		// Group '1' attackers must be UnitInfo instances, since their skill level indexes
        		// levelRanges.
        		if (opponent.groupCode == '1') {
        			damage -= BattleUtil.
        			levelRanges[((UnitInfo)opponent).skillLevels[opponent.getWeapon().skillType]][0];
        		}
        		
        if (opponent.typeCode == '6') {
        	if (BattleUtil.canCombine(opponent, this)) {
                        //满足条件时伤害提升20%
        		damage = (short) (damage * 120 / 100);
        	}
        }
        if (damage > 0) {
            return (short) 0;
        }
        return damage;
    }
    
    /**
	 * 产生暴击调用
	 */
    public final boolean isCritical() {
        // The current time modulo 100 acts as a 0..99 roll. A luck of 30 succeeds on
        // roughly 30 of every 100 values.
        if ((System.currentTimeMillis() % 100) < luck) {
            return true;
        }
        return false;
    }
    
    /**
     *   设置单位的格子位置
     * @param column 单位列
     * @param row 单位行
     */
    public final void setGridPosition(int column, int row) {
        this.column = column;
        this.row = row;
        
        MapScreen mapScreen = (MapScreen)Game.getInstance().gameScreen.currentScene;
        
        // 计算角色屏幕位置
        int[] position = mapScreen.level.map.getTilePosition(column, row);
        screenX = position[0];
        // typeCode must be a digit starting at '1'. The digit minus one indexes tileOffsets, and a
        // non-digit throws NumberFormatException.
        screenY = position[1] - GameConfig.tileOffsets[Integer.parseInt(new Character(typeCode).toString()) - 1];
        
        // 将单位位置加入地图
        mapScreen.level.map.cells[column][row].occupant = this;
    }
    
    /**
	 * 初始化该单位各属性
	 * @param level
	 */
    public final void setLevel(int level) {
    	// Stats are reset first, then gains are distributed for level - 1 steps on top of them.
    	BattleUtil.initStats(this);
    	
        // 调整等级
        this.level = (short)level;
        BattleUtil.distributeGains(this, level - 1);
    }
    
    /**
     *   设置单位的实际位置(用于单步移动)
     * @param screenX 屏幕横坐标
     * @param screenY 屏幕纵坐标
     */
    public final void setScreenPosition(int screenX, int screenY) {
        MainCanvas screen = Game.getInstance().gameScreen;
        this.screenX = screenX;
        this.screenY = screenY;
        // With no game screen, only the coordinates are stored and the view is not moved.
        if (screen != null) {
            screen.centerView(this.screenX, this.screenY);
            screen.requestRender();
        }
    }
    
    
    /**
     *   将单位移动到某一方向的下一个格子
     * @param direction 移动方向
     */
    public final void step(byte direction){
        MainCanvas screen = Game.getInstance().gameScreen;
        MapScreen mapScreen = (MapScreen)screen.currentScene;
        
        int column = this.column;
        int row = this.row;
        // Direction 0 is up, 4 is down and 2 is left. Any other value moves right.
        if (direction == 0) {
            this.row--;
        }
        else if (direction == 4) {
            this.row++;
        }
        else if (direction == 2) {
            this.column--;
        }
        else {
            this.column++;
        }
        
        int[] pos = mapScreen.level.map.getTilePosition(this.column, this.row);
        
        this.facing = direction;
        // Half the distance to the target cell. For example, moving from x 32 to 64 steps 16
        // first.
        int screenStepX = (pos[0] - screenX) / 2;
        int screenStepY = (pos[1] - GameConfig.tileOffsets[Integer.parseInt(new Character(typeCode).toString()) - 1] - screenY) /
                2;
        
        
        
        // 更新单位相关数据        
        mapScreen.level.getCells()[this.column][this.row].occupant = this;
        mapScreen.level.getCells()[column][row].occupant = null;
        
        // 先移动半格，再移动到目标格子
        this.facing++;
        setScreenPosition(screenX + screenStepX, screenY + screenStepY);
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        this.facing--;
        setScreenPosition(pos[0], pos[1] - GameConfig.tileOffsets[Integer.parseInt(new Character(typeCode).toString()) - 1]);
        
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        this.facing = direction;
    }
    /**
	 * 取得该单位的可攻距离
	 * @return
	 */
    
    public final int getAttackRange() {
        // Types '2', '5' and '6' reach 2 cells, and every other type reaches 1.
        if (this.typeCode == '2' ||
            this.typeCode == '6')
        {
            return 2;
        }
        else if (this.typeCode == '1'){
            return 1;
        }
        else if (this.typeCode == '5') {
            return 2;
        }
        else {
            return 1;
        }
    }
    /**
	 * 取得移动次数
	 * @return
	 */
    public static  int getStepCount(){
       	return  1;
    }
    public final Equipment getWeapon()
    {
        // Returns null for an unknown weaponId. calculateDamage dereferences the result without
        // a check.
        return Game.getInstance().getWeaponTemplate(weaponId);
    }
}
