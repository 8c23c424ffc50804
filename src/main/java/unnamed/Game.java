/*
 * Holds shared game state behind one lazily created instance: the midlet and canvas references,
 * player progress, a degree-keyed sine table, and two Hashtables of medicine and weapon templates
 * keyed by id. loadData fills both template tables from tagged text in one sequential pass, and
 * the two template getters read them back by id. sineTable stays null until initSineTable runs,
 * and getGraphics needs gameScreen to be assigned first.
 */
package unnamed;

import com.telbelio.client.MainMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Game {

    /**
     * Not set anywhere in this class, so it stays null until other code assigns it.
     */
    public MainMidlet midlet;

    /**
     * Also assigned from outside; getGraphics and any code reading currentScene through this
     * instance need it set first.
     */
    public MainCanvas gameScreen;

    /** 游戏中药品的模板信息 */
    public Hashtable medicines = new Hashtable();

    /** 玩家进度 */
    public PlayerData progress;

    /** 游戏中武器的模板信息 */
    public Hashtable weapons = new Hashtable();

    /** 0到90度的正弦值表(放大100000倍) */
    public Hashtable sineTable;


    /**
     * Created on the first getInstance call and reused for every later call, so all callers share
     * the same tables and progress.
     */
    private static Game instance;
    public static Game getInstance()
    {
        if (instance == null)
        {
            instance = new Game();
        }
        return instance;
    }

    /**
     * Replaces any earlier table with a fresh one holding 91 entries, keys "0" to "90" as decimal
     * strings, so lookups must use String keys, not Integer ones.
     */
    public final void initSineTable() {
        sineTable = new Hashtable();
        sineTable.put(String.valueOf(0), new Integer(0));
        sineTable.put(String.valueOf(1), new Integer(1746));
        sineTable.put(String.valueOf(2), new Integer(3490));
        sineTable.put(String.valueOf(3), new Integer(5234));
        sineTable.put(String.valueOf(4), new Integer(6976));
        sineTable.put(String.valueOf(5), new Integer(8716));
        sineTable.put(String.valueOf(6), new Integer(10453));
        sineTable.put(String.valueOf(7), new Integer(12187));
        sineTable.put(String.valueOf(8), new Integer(13918));
        sineTable.put(String.valueOf(9), new Integer(15644));
        sineTable.put(String.valueOf(10), new Integer(17365));
        sineTable.put(String.valueOf(11), new Integer(19081));
        sineTable.put(String.valueOf(12), new Integer(20792));
        sineTable.put(String.valueOf(13), new Integer(22496));
        sineTable.put(String.valueOf(14), new Integer(24193));
        sineTable.put(String.valueOf(15), new Integer(25882));
        sineTable.put(String.valueOf(16), new Integer(27564));
        sineTable.put(String.valueOf(17), new Integer(29238));
        sineTable.put(String.valueOf(18), new Integer(30902));
        sineTable.put(String.valueOf(19), new Integer(32557));
        sineTable.put(String.valueOf(20), new Integer(34203));
        sineTable.put(String.valueOf(21), new Integer(35837));
        sineTable.put(String.valueOf(22), new Integer(37461));
        sineTable.put(String.valueOf(23), new Integer(39074));
        sineTable.put(String.valueOf(24), new Integer(40674));
        sineTable.put(String.valueOf(25), new Integer(42262));
        sineTable.put(String.valueOf(26), new Integer(43838));
        sineTable.put(String.valueOf(27), new Integer(45400));
        sineTable.put(String.valueOf(28), new Integer(46948));
        sineTable.put(String.valueOf(29), new Integer(48481));
        // Worked example: key "30" maps to 50000, which is 0.5 at the table's scale.
        sineTable.put(String.valueOf(30), new Integer(50000));
        sineTable.put(String.valueOf(31), new Integer(51504));
        sineTable.put(String.valueOf(32), new Integer(52992));
        sineTable.put(String.valueOf(33), new Integer(54464));
        sineTable.put(String.valueOf(34), new Integer(55920));
        sineTable.put(String.valueOf(35), new Integer(57358));
        sineTable.put(String.valueOf(36), new Integer(58779));
        sineTable.put(String.valueOf(37), new Integer(60182));
        sineTable.put(String.valueOf(38), new Integer(61567));
        sineTable.put(String.valueOf(39), new Integer(62933));
        sineTable.put(String.valueOf(40), new Integer(64279));
        sineTable.put(String.valueOf(41), new Integer(65606));
        sineTable.put(String.valueOf(42), new Integer(66914));
        sineTable.put(String.valueOf(43), new Integer(68200));
        sineTable.put(String.valueOf(44), new Integer(69466));
        sineTable.put(String.valueOf(45), new Integer(70711));
        sineTable.put(String.valueOf(46), new Integer(71934));
        sineTable.put(String.valueOf(47), new Integer(73136));
        sineTable.put(String.valueOf(48), new Integer(74315));
        sineTable.put(String.valueOf(49), new Integer(75471));
        sineTable.put(String.valueOf(50), new Integer(76605));
        sineTable.put(String.valueOf(51), new Integer(77715));
        sineTable.put(String.valueOf(52), new Integer(78802));
        sineTable.put(String.valueOf(53), new Integer(79864));
        sineTable.put(String.valueOf(54), new Integer(80902));
        sineTable.put(String.valueOf(55), new Integer(81916));
        sineTable.put(String.valueOf(56), new Integer(82904));
        sineTable.put(String.valueOf(57), new Integer(83868));
        sineTable.put(String.valueOf(58), new Integer(84805));
        sineTable.put(String.valueOf(59), new Integer(85717));
        sineTable.put(String.valueOf(60), new Integer(86603));
        sineTable.put(String.valueOf(61), new Integer(87462));
        sineTable.put(String.valueOf(62), new Integer(88295));
        sineTable.put(String.valueOf(63), new Integer(89101));
        sineTable.put(String.valueOf(64), new Integer(89880));
        sineTable.put(String.valueOf(65), new Integer(90631));
        sineTable.put(String.valueOf(66), new Integer(91355));
        sineTable.put(String.valueOf(67), new Integer(92051));
        sineTable.put(String.valueOf(68), new Integer(92719));
        sineTable.put(String.valueOf(69), new Integer(93359));
        sineTable.put(String.valueOf(70), new Integer(93970));
        sineTable.put(String.valueOf(71), new Integer(94552));
        sineTable.put(String.valueOf(72), new Integer(95106));
        sineTable.put(String.valueOf(73), new Integer(95631));
        sineTable.put(String.valueOf(74), new Integer(96127));
        sineTable.put(String.valueOf(75), new Integer(96593));
        sineTable.put(String.valueOf(76), new Integer(97030));
        sineTable.put(String.valueOf(77), new Integer(97438));
        sineTable.put(String.valueOf(78), new Integer(97815));
        sineTable.put(String.valueOf(79), new Integer(98163));
        sineTable.put(String.valueOf(80), new Integer(98481));
        sineTable.put(String.valueOf(81), new Integer(98769));
        sineTable.put(String.valueOf(82), new Integer(99027));
        sineTable.put(String.valueOf(83), new Integer(99255));
        sineTable.put(String.valueOf(84), new Integer(99453));
        sineTable.put(String.valueOf(85), new Integer(99620));
        sineTable.put(String.valueOf(86), new Integer(99757));
        sineTable.put(String.valueOf(87), new Integer(99863));
        sineTable.put(String.valueOf(88), new Integer(99940));
        sineTable.put(String.valueOf(89), new Integer(99985));
        sineTable.put(String.valueOf(90), new Integer(100000));
    }

    /**
	 * 加载药品模板与武器模板列表
	 * @param content
	 */
	public final void loadData(String content) {
		// Medicines are read first, then weapons, each preceded by its own "num" count. Both sections
		// reuse the same attribute names, so the order of these getAttribute calls must match the
		// order in the data.
		TagParser data = new TagParser(content);

        // The first "num" read gives the medicine count; a count of zero or less skips the loop,
        // and a non-numeric value throws NumberFormatException before anything is stored.
        int medicineNum = Integer.parseInt(data.getAttribute("num"));
        
        String id;
        // The id is read before the other attributes, so it must come first in each record in the
        // data.
        for (int j = 0; j < medicineNum; ++j) {
        	id = data.getAttribute("id");
        	// A repeated id replaces the earlier template, because Hashtable.put keeps only the
        	// latest value per key.
        	medicines.put(id,
        			new RecordEntry(data.getAttribute("n"), id,
        			Integer.parseInt(data.getAttribute("sp")),
        			Integer.parseInt(data.getAttribute("bp")),
        			Byte.parseByte(data.getAttribute("f"))));
        }
		// This second "num" is read only after all medicine attributes have been consumed, so a
		// medicine count that doesn't match the data makes the weapon section read the wrong
		// attributes.
		int weaponNum = Integer.parseInt(data.getAttribute("num"));
		for (int j = 0; j < weaponNum; ++j) {
			id = data.getAttribute("id");
			// Weapon records carry nine attributes, with "f" parsed as a short here but as a byte
			// for medicines, so the same attribute name allows different ranges in the two
			// sections.
			weapons.put(id,
	                    new Equipment(
	                    		data.getAttribute("n"),
	                            id,
	                            Integer.parseInt(data.getAttribute("sp")),
	                            Integer.parseInt(data.getAttribute("bp")),
	                            Short.parseShort(data.getAttribute("f")), 
	                            Byte.parseByte(data.getAttribute("u")),
	                            Integer.parseInt(data.getAttribute("seq")),
	                            Integer.parseInt(data.getAttribute("wt")), 
	                            Short.parseShort(data.getAttribute("hit"))));
		}
	}
	
	/**
	 * Returns null when no template has that id; a null id throws, since Hashtable rejects null
	 * keys.
	 */
	public final RecordEntry getMedicineTemplate(String id) {
		return (RecordEntry) medicines.get(id);
	}
	/**
	 * Same lookup rules as getMedicineTemplate, against the weapon table filled by loadData.
	 */
	public final Equipment getWeaponTemplate(String id) {
		return (Equipment) weapons.get(id);
	}
    
    /**
     * Delegates to the canvas, so the result depends on whatever graphics object gameScreen
     * currently exposes.
     */
    public final Graphics getGraphics()
    {
        return gameScreen.getCanvasGraphics();
    }

}
