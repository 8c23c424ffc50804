package unnamed;

import com.telbelio.client.MainMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Game {

    public MainMidlet midlet;

    public MainCanvas gameScreen;

    /** 游戏中单位的基础模板信息 */
    public Hashtable units = new Hashtable();

    /** 玩家进度 */
    public PlayerData progress;

    /** 游戏中的卡片(道具)模板信息 */
    public Hashtable items = new Hashtable();

    /** 0到90度的正弦值表(放大100000倍) */
    public Hashtable expTable;


    /**
     * Created lazily on first call, and every caller shares this one instance.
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
     * The values are sines scaled by 100000, keyed by whole degrees 0..90 as decimal strings. Look
     * up with String.valueOf(deg). For example, key "30" gives 50000, which is sin 30° = 0.5.
     * Other angles have no entry.
     */
    public final void initExpTable() {
        expTable = new Hashtable();
        expTable.put(String.valueOf(0), new Integer(0));
        expTable.put(String.valueOf(1), new Integer(1746));
        expTable.put(String.valueOf(2), new Integer(3490));
        expTable.put(String.valueOf(3), new Integer(5234));
        expTable.put(String.valueOf(4), new Integer(6976));
        expTable.put(String.valueOf(5), new Integer(8716));
        expTable.put(String.valueOf(6), new Integer(10453));
        expTable.put(String.valueOf(7), new Integer(12187));
        expTable.put(String.valueOf(8), new Integer(13918));
        expTable.put(String.valueOf(9), new Integer(15644));
        expTable.put(String.valueOf(10), new Integer(17365));
        expTable.put(String.valueOf(11), new Integer(19081));
        expTable.put(String.valueOf(12), new Integer(20792));
        expTable.put(String.valueOf(13), new Integer(22496));
        expTable.put(String.valueOf(14), new Integer(24193));
        expTable.put(String.valueOf(15), new Integer(25882));
        expTable.put(String.valueOf(16), new Integer(27564));
        expTable.put(String.valueOf(17), new Integer(29238));
        expTable.put(String.valueOf(18), new Integer(30902));
        expTable.put(String.valueOf(19), new Integer(32557));
        expTable.put(String.valueOf(20), new Integer(34203));
        expTable.put(String.valueOf(21), new Integer(35837));
        expTable.put(String.valueOf(22), new Integer(37461));
        expTable.put(String.valueOf(23), new Integer(39074));
        expTable.put(String.valueOf(24), new Integer(40674));
        expTable.put(String.valueOf(25), new Integer(42262));
        expTable.put(String.valueOf(26), new Integer(43838));
        expTable.put(String.valueOf(27), new Integer(45400));
        expTable.put(String.valueOf(28), new Integer(46948));
        expTable.put(String.valueOf(29), new Integer(48481));
        expTable.put(String.valueOf(30), new Integer(50000));
        expTable.put(String.valueOf(31), new Integer(51504));
        expTable.put(String.valueOf(32), new Integer(52992));
        expTable.put(String.valueOf(33), new Integer(54464));
        expTable.put(String.valueOf(34), new Integer(55920));
        expTable.put(String.valueOf(35), new Integer(57358));
        expTable.put(String.valueOf(36), new Integer(58779));
        expTable.put(String.valueOf(37), new Integer(60182));
        expTable.put(String.valueOf(38), new Integer(61567));
        expTable.put(String.valueOf(39), new Integer(62933));
        expTable.put(String.valueOf(40), new Integer(64279));
        expTable.put(String.valueOf(41), new Integer(65606));
        expTable.put(String.valueOf(42), new Integer(66914));
        expTable.put(String.valueOf(43), new Integer(68200));
        expTable.put(String.valueOf(44), new Integer(69466));
        expTable.put(String.valueOf(45), new Integer(70711));
        expTable.put(String.valueOf(46), new Integer(71934));
        expTable.put(String.valueOf(47), new Integer(73136));
        expTable.put(String.valueOf(48), new Integer(74315));
        expTable.put(String.valueOf(49), new Integer(75471));
        expTable.put(String.valueOf(50), new Integer(76605));
        expTable.put(String.valueOf(51), new Integer(77715));
        expTable.put(String.valueOf(52), new Integer(78802));
        expTable.put(String.valueOf(53), new Integer(79864));
        expTable.put(String.valueOf(54), new Integer(80902));
        expTable.put(String.valueOf(55), new Integer(81916));
        expTable.put(String.valueOf(56), new Integer(82904));
        expTable.put(String.valueOf(57), new Integer(83868));
        expTable.put(String.valueOf(58), new Integer(84805));
        expTable.put(String.valueOf(59), new Integer(85717));
        expTable.put(String.valueOf(60), new Integer(86603));
        expTable.put(String.valueOf(61), new Integer(87462));
        expTable.put(String.valueOf(62), new Integer(88295));
        expTable.put(String.valueOf(63), new Integer(89101));
        expTable.put(String.valueOf(64), new Integer(89880));
        expTable.put(String.valueOf(65), new Integer(90631));
        expTable.put(String.valueOf(66), new Integer(91355));
        expTable.put(String.valueOf(67), new Integer(92051));
        expTable.put(String.valueOf(68), new Integer(92719));
        expTable.put(String.valueOf(69), new Integer(93359));
        expTable.put(String.valueOf(70), new Integer(93970));
        expTable.put(String.valueOf(71), new Integer(94552));
        expTable.put(String.valueOf(72), new Integer(95106));
        expTable.put(String.valueOf(73), new Integer(95631));
        expTable.put(String.valueOf(74), new Integer(96127));
        expTable.put(String.valueOf(75), new Integer(96593));
        expTable.put(String.valueOf(76), new Integer(97030));
        expTable.put(String.valueOf(77), new Integer(97438));
        expTable.put(String.valueOf(78), new Integer(97815));
        expTable.put(String.valueOf(79), new Integer(98163));
        expTable.put(String.valueOf(80), new Integer(98481));
        expTable.put(String.valueOf(81), new Integer(98769));
        expTable.put(String.valueOf(82), new Integer(99027));
        expTable.put(String.valueOf(83), new Integer(99255));
        expTable.put(String.valueOf(84), new Integer(99453));
        expTable.put(String.valueOf(85), new Integer(99620));
        expTable.put(String.valueOf(86), new Integer(99757));
        expTable.put(String.valueOf(87), new Integer(99863));
        expTable.put(String.valueOf(88), new Integer(99940));
        expTable.put(String.valueOf(89), new Integer(99985));
        expTable.put(String.valueOf(90), new Integer(100000));
    }

    /**
	 * 加载卡片列表与单位模版列表
	 * @param content
	 */
	public final void loadData(String content) {
		// Units are read first, then items, each preceded by its own "num" count. Both sections
		// reuse the same attribute names, so the order of these getAttribute calls must match the
		// order in the data.
		TagParser data = new TagParser(content);

        int unitNum = Integer.parseInt(data.getAttribute("num"));
        
        String id;
        for (int j = 0; j < unitNum; ++j) {
        	id = data.getAttribute("id");
        	// A repeated id replaces the earlier template in the table. A non-numeric count or
        	// stat throws NumberFormatException.
        	units.put(id,
        			new RecordEntry(data.getAttribute("n"), id,
        			Integer.parseInt(data.getAttribute("sp")),
        			Integer.parseInt(data.getAttribute("bp")),
        			Byte.parseByte(data.getAttribute("f"))));
        }
		int itemNum = Integer.parseInt(data.getAttribute("num"));
		for (int j = 0; j < itemNum; ++j) {
			id = data.getAttribute("id");
			items.put(id,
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
	 * Returns null when the id was not loaded.
	 */
	public final RecordEntry getUnitTemplate(String id) {
		return (RecordEntry) units.get(id);
	}
	/**
	 * Returns null when the id was not loaded.
	 */
	public final Equipment getItemTemplate(String id) {
		return (Equipment) items.get(id);
	}
    
    /**
     * Requires gameScreen to be set first.
     */
    public final Graphics getGraphics()
    {
        return gameScreen.getCanvasGraphics();
    }

}
