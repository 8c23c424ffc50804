/*
 * Extends Unit with eight skill levels, eight skill-experience counters and a level experience
 * total. loadFrom() and serialize() convert the unit to and from a ';'-separated record of 37
 * fields in one fixed order, and serialize() wraps that record in a unit element's attribute.
 * addExp() raises experience and calls levelUp() once the total reaches 100. levelUp() applies
 * BattleUtil gains and shows a dialog listing the stats that rose.
 */
package unnamed;

import java.util.Vector;

public class UnitInfo extends Unit
{
    /** 技能等级 */
    public int[] skillLevels = new int[8];
    /** 技能熟练度 */
    public int[] skillExp    = new int[8];
    /** 经验值 */
    public int   exp;

    /**
     * 加载兵种数据
     *
     * @param data
     *            兵种数据
     */
    public final void loadFrom(String data)
    {
        // Fields are read strictly by position through i; fewer than 37 tokens makes elementAt
        // throw, non-numeric text makes a parse call throw NumberFormatException, and any extra
        // tokens are ignored.
        Vector token = StringUtil.split(data, ";");
        int i = 0;
      //基本属性
        this.name = (String) token.elementAt(i++);
        this.actionStep = Byte.parseByte((String) token.elementAt(i++));
        this.column = Integer.parseInt((String) token.elementAt(i++));
        this.row = Integer.parseInt((String) token.elementAt(i++));
        this.level = Short.parseShort((String) token.elementAt(i++));
        this.maxHealth = Short.parseShort((String) token.elementAt(i++));
        this.damageTaken = Short.parseShort((String) token.elementAt(i++));
        this.strength = Short.parseShort((String) token.elementAt(i++));
        this.agility = Short.parseShort((String) token.elementAt(i++));
        this.luck = Short.parseShort((String) token.elementAt(i++));
        this.defense = Short.parseShort((String) token.elementAt(i++));
        this.mana = Short.parseShort((String) token.elementAt(i++));
        this.speed = Short.parseShort((String) token.elementAt(i++));
        this.movement = Short.parseShort((String) token.elementAt(i++));

        // Only the first character of each of these tokens is kept; an empty token makes charAt(0)
        // throw.
        this.typeCode = ((String) token.elementAt(i++)).charAt(0);
        this.attackCode = ((String) token.elementAt(i++)).charAt(0);
        this.cost = Integer.parseInt((String) token.elementAt(i++));
        this.groupCode = ((String) token.elementAt(i++)).charAt(0);

        this.weaponId = (String) token.elementAt(i++);
        this.facing = Byte.parseByte((String) token.elementAt(i++));

        // The eight skill levels and then the eight skill-experience values must come in the same
        // index order that serialize() writes them.
        this.skillLevels[0] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[1] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[2] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[3] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[4] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[5] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[6] = Integer.parseInt((String) token.elementAt(i++));
        this.skillLevels[7] = Integer.parseInt((String) token.elementAt(i++));

        this.skillExp[0] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[1] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[2] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[3] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[4] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[5] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[6] = Integer.parseInt((String) token.elementAt(i++));
        this.skillExp[7] = Integer.parseInt((String) token.elementAt(i++));

        this.exp = Integer.parseInt((String) token.elementAt(i++));
    }

    /**
     * 序列化兵种
     *
     * @return 串序列化后的单位数据
     */
    public final String serialize()
    {
        StringBuffer sb = new StringBuffer();
        
        // name and weaponId must not contain ';' or '"', or the record no longer splits back
        // into the same fields.
        sb.append("<unit attribute=\"" + this.name + ";");
        
        sb.append(this.actionStep + ";");
        sb.append(this.column + ";");
        sb.append(this.row + ";");
        sb.append(this.level + ";");

        sb.append(this.maxHealth + ";" + this.damageTaken + ";" + this.strength + ";" + this.agility + ";" + this.luck + ";" + this.defense + ";" + this.mana + ";" + this.speed + ";" + this.movement + ";");

        // Char fields are appended as characters, so loadFrom() reads them back with charAt(0).
        sb.append(this.typeCode + ";");
        sb.append(this.attackCode + ";");
        sb.append(this.cost + ";");
        sb.append(this.groupCode + ";");
        
        sb.append(this.weaponId + ";");
        sb.append(this.facing + ";");

        // Writes all of skillLevels before all of skillExp, matching the order loadFrom() reads
        // them.
        for (int i=0;i < this.skillLevels.length;i++)
        {
            sb.append(this.skillLevels[i] + ";");
        }
        
        for (int i=0;i < this.skillExp.length;i++)
        {
            sb.append(this.skillExp[i] + ";");
        }
        
        // exp is followed by ';' and then the closing quote, so the attribute text ends with a
        // separator.
        sb.append(this.exp + ";\"");
        sb.append("/>");

        return sb.toString();
    }
    
    /**
     * Raises level by one, applies BattleUtil.distributeGains, then shows what rose in a
     * dialog for about 3 s, blocking the calling thread.
     */
    public final void levelUp()
    {
        // The level rises before the gains are applied, whatever the stats turn out to be.
        this.level ++;
        
        //记录升级前各属性值
        short maxHealth = this.maxHealth, strength = this.strength, agility = this.agility, luck = this.luck, defense = this.defense, mana = this.mana, speed = this.speed, movement = this.movement;
        //升级
        BattleUtil.distributeGains(this, 1);
        
        Vector tip = new Vector();
        tip.addElement("升级了");
        
        //列出提升的属性
        if(this.maxHealth > maxHealth)
        {
            tip.addElement("生命+" + (this.maxHealth - maxHealth));
        }
        
        if(this.strength > strength)
        {
            tip.addElement("力量+" + (this.strength - strength));
        }
        
        if(this.agility > agility)
        {
            tip.addElement("敏捷+" + (this.agility - agility));
        }
        
        if(this.luck > luck)
        {
            tip.addElement("幸运+" + (this.luck - luck));
        }
        
        if(this.defense > defense)
        {
            tip.addElement("防御+" + (this.defense - defense));
        }
        
        if(this.mana > mana)
        {
            tip.addElement("魔力+" + (this.mana - mana));
        }
        
        if(this.speed > speed)
        {
            tip.addElement("速度+" + (this.speed - speed));
        }
        
        if(this.movement > movement)
        {
            tip.addElement("移动+" + (this.movement - movement));
        }
        
        // The collected lines are copied from the Vector into a String array for setLines(), one
        // dialog line per entry.
        String tipStr[] = new String[tip.size()];
        for (int i=0;i < tipStr.length;i++)
        {
        	tipStr[i] = (String)tip.elementAt(i);
        }

        //显示升级消息
        MainCanvas gc = Game.getInstance().gameScreen;
        PagedTextPanel dialog = new PagedTextPanel();
        dialog.anchor = 1;
        dialog.setLines(tipStr, null, DebugLog.loadImage("txt_ud.png"), tipStr.length, 12, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
        dialog.show();
        try
        {
            // Blocks the calling thread for 3 s while the dialog is shown, then removes it and
            // asks for a redraw.
            Thread.sleep(3000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        gc.removeWidget(dialog);
        gc.requestRender();
    }

    /**
     * 给兵团添加经验值，能自动累加和升级
     *
     * @param v
     *            增加的经验值数值
     */
    public final void addExp(int v)
    {
        String txt = "获得经验值" + v;

        this.exp += v;

        // 级别经验
        if (this.exp >= 100)
        {
            this.exp -= 100;
            this.levelUp();
        }

        // 技能经验
        int sn = this.getWeapon().skillType;
        // Skill gain shrinks with level in integer division: v = 30 at level 2 adds 30 / 3 = 10.
        this.skillExp[sn] += v / (this.skillLevels[sn] + 1);
        // Threshold is 100 * (1 + (level + 1) / 2): level 0 needs more than 100, levels 1 and 2
        // more than 200, level 3 more than 300. On level-up the surplus is dropped, not carried
        // over.
        if (this.skillExp[sn] > 100 * (1 + (this.skillLevels[sn] + 1) / 2))
        {
            this.skillExp[sn] = 0;
            this.skillLevels[sn] += 1;
        }
    }

    /** 默认阵营代码为 '1' */
    public UnitInfo()
    {
        // StatusPanel picks its other frame image for groupCode '2', so this default gets
        // confirm_bg2.png.
        this.groupCode = '1';
    }

    public UnitInfo(String src)
    {
        this.loadFrom(src);
    }
}
