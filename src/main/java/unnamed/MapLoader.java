/*
 * Builds a battle level from a map id. It seeds units with the lead unit before super.loadFrom,
 * appends the party, and copies every unit into an agility-ordered sortedUnits. It then parses the
 * fightContent block for blocked cells, start positions, cell labels, the opening script, and the
 * triggers with their step lists, and finally shows a MapScreen bound to this loader. TagParser
 * only reads forward, so every attribute read below must follow the order of the data.
 */
package unnamed;

import java.util.Vector;

public final class MapLoader extends SquadLoader {

	public TaskStep[] events;
	public ActionCondition[] triggers;
	public Vector sortedUnits;
	public int[][] playerStart;

    public final void loadFrom(String mapId) throws GameException {
		MapScreen mapScreen = new MapScreen();
		// Bound here but made the current scene only after everything below parses; any exception
		// on the way leaves switchScene uncalled.
		mapScreen.level = this;
		// 把队长也算成单位加到units里边
		PlayerData progress = Game.getInstance().progress;
		// A fresh vector on each load, so units from an earlier map are dropped and the lead unit
		// is added first.
		this.units = new Vector();
		progress.leadUnit.sprite = BattleUtil.loadUnitSprite(progress.leadUnit);
        this.units.addElement(progress.leadUnit);
		super.loadFrom(mapId);
		TagParser parser = new TagParser(mapId);
		//获取关卡内容
		String content = parser.getTagContent("fightContent");
		// Re-parses only the fightContent body with a new parser, so the cursor restarts at that
		// body's beginning.
		parser = new TagParser(content);
		Unit role;
		// 加载玩家单位
		for (int i = 0; i < this.units.size(); i++) {
			role = (Unit) this.units.elementAt (i);
			role.sprite = BattleUtil.loadUnitSprite (role);
			role.damageTaken = 0;
		}
		// 加载单位
		for (int i = 0; i < progress.units.size(); i++) {
			// The cast requires every entry of progress.units to be a UnitInfo, or it throws
			// ClassCastException.
			role = (UnitInfo) progress.units.elementAt (i);
			role.damageTaken = 0;
			role.sprite = BattleUtil.loadUnitSprite (role);
			// 放进单位数组
			this.units.addElement (role);
		}
		// A second vector over the same Unit objects, so sorting it leaves the index order of
		// units, which MoveAction uses, untouched.
		this.sortedUnits = new Vector();
		for (int i = 0; i < this.units.size(); i++) {
			this.sortedUnits.addElement(this.units.elementAt(i));
		}
		sortByPriority();
		//解析地图//障碍区域 xxx,xxx;xxx,xxx
		Vector blockedCells = StringUtil.split (parser.getTagContent ("unreachcells"), ";");
		for (int i = 0; i < blockedCells.size(); i++) {
            Vector coords = StringUtil.split((String)blockedCells.elementAt(i), ",");
            int x = Integer.parseInt(((String)coords.elementAt(0)).trim());
            int y = Integer.parseInt(((String)coords.elementAt(1)).trim());
            this.getCells()[x][y].kind = -1;
        }
        // Each row holds three untrimmed integers, e.g. "2,5,1" gives {2, 5, 1}; spaces around a
        // number make parseInt throw.
        Vector startRows = StringUtil.split(parser.getTagContent("playerpos"), ";");
        playerStart = new int[startRows.size()][3];
        for (int i = 0; i < startRows.size(); i++) {
            Vector startRow = StringUtil.split((String)startRows.elementAt(i), ",");
            playerStart[i][0] = Integer.parseInt((String)startRow.elementAt(0));
            playerStart[i][1] = Integer.parseInt((String)startRow.elementAt(1));
            playerStart[i][2] = Integer.parseInt((String)startRow.elementAt(2));
        }

		// From here each getAttribute reads the next occurrence after the cursor: this num counts
		// cell labels, each followed by its x, y and t.
		int num = Integer.parseInt (parser.getAttribute ("num"));
		for (int i = 0; i < num; i++) {
			int x = Integer.parseInt (parser.getAttribute ("x"));
			int y = Integer.parseInt (parser.getAttribute ("y"));
			String t = parser.getAttribute ("t");
			this.getCells()[x][y].label = t;
		}
		// 获取脚本内容
		num = Integer.parseInt (parser.getAttribute ("num"));
		this.events = new TaskStep[num];
		for (int i = 0; i < num; i++) {
			char type = parser.getAttribute("t").charAt(0);
			if ('m' == type) {
				this.events[i] = new MoveAction (
					Integer.parseInt(parser.getAttribute("r")),
					Integer.parseInt(parser.getAttribute("sx")),
					Integer.parseInt(parser.getAttribute("sy")),
					Integer.parseInt(parser.getAttribute("tx")),
					Integer.parseInt(parser.getAttribute("ty")),
					Byte.parseByte(parser.getAttribute("state"))
				);
			} else if ('t' == type) {
				this.events[i] = new RoleDialogItem (
					Integer.parseInt(parser.getAttribute("r")),
					parser.getAttribute("content")
				);
			} else if ('e' == type) {
				this.events[i] = new StageTransition (
					parser.getAttribute("r"),
					parser.getAttribute("mapid"),
					"1".equals(parser.getAttribute("s"))
				);
			} else if ('d' == type) {
				this.events[i] = new NoticeAction (
					parser.getAttribute("content")
				);
			} else if ('r' == type) {
				this.events[i] = new MessageStep(parser.getAttribute("e"));
			}
		}
		num = Integer.parseInt(parser.getAttribute("num"));
		// Type 'k' triggers also carry from and to; any other type passes its letter to the
		// constructor instead.
		this.triggers = new ActionCondition[num];
		for (int i = 0; i < num; i++) {
			char type = parser.getAttribute("t").charAt(0);
			if ('k' == type) {
				this.triggers[i] = new ActionCondition(
					Byte.parseByte(parser.getAttribute("id")),
					Short.parseShort(parser.getAttribute("num")),
					Integer.parseInt(parser.getAttribute("from")),
					Integer.parseInt(parser.getAttribute("to"))
				);
			} else {
				this.triggers[i] = new ActionCondition (
					type,
					Byte.parseByte (parser.getAttribute("id")),
					Short.parseShort (parser.getAttribute ("num"))
				);
			}
			// 获取事件列表
			for (int j = 0; j < this.triggers[i].steps.length; j++) {
				// 区分类型
				type = parser.getAttribute("t").charAt(0);
				// The step count is the length of the steps array the ActionCondition constructor
				// allocated, and that many step records must follow each trigger; type a exists
				// only here.
				if ('m' == type) {
					//运动
					triggers[i].steps[j] = new MoveAction(
						Integer.parseInt(parser.getAttribute("r")),
						Integer.parseInt(parser.getAttribute("sx")),
						Integer.parseInt(parser.getAttribute("sy")),
						Integer.parseInt(parser.getAttribute("tx")),
						Integer.parseInt(parser.getAttribute("ty")),
						Byte.parseByte(parser.getAttribute("state"))
					);
				} else if ('t' == type) {
					//说话
					triggers[i].steps[j] = new RoleDialogItem(
						Integer.parseInt(parser.getAttribute("r")),
						parser.getAttribute("content")
					);
				} else if ('e' == type) {
					//地图切换
					triggers[i].steps[j] = new StageTransition(
						parser.getAttribute("r"),
						parser.getAttribute("mapid"),
						"1".equals(parser.getAttribute("s"))
					);
				} else if ('a' == type) {
					//增加金钱
					triggers[i].steps[j] = new SilverReward(Integer.parseInt(parser.getAttribute("m")));
				} else if ('d' == type) {
					triggers[i].steps[j] = new NoticeAction(parser.getAttribute("content"));
				} else if ('r' == type) {
					triggers[i].steps[j] = new MessageStep(parser.getAttribute("e"));
				}
			}
		}
		//初始化操作界面
		Game.getInstance().gameScreen.switchScene(mapScreen);
	}

	//判断某个条件有没有触发，如果有就返回触发的条件index
	public final int findTriggered()
	throws GameException {
		// Triggers are checked in array order and the first whose evaluate returns true wins; -1
		// means none fired.
		for (int i = 0; i < this.triggers.length; i++) {
			if (this.triggers[i].evaluate()) {
				return i;
			}
		}
		return -1;
	}

    public final boolean isWalkable(int x, int y) {
		// Only kind -2 blocks here, so cells marked -1 from unreachcells still count as walkable;
		// the y bound uses column 0, so the grid is taken as rectangular.
		if (x < 0 || y < 0 || x >= this.getCells().length || y >= this.getCells()[0].length || this.getCells()[x][y].kind == -2) {
			return false;
		}
		return true;
	}

	///敏捷排序
	public final void sortByPriority() {
		// Sorts descending by agility, in place, with O(n²) swaps. Units with equal agility may
		// change order.
		Unit temp = null;
		// Example: agilities 3, 5, 4. i=0: j=1 swaps to 5, 3, 4; j=2 keeps. i=1: j=2 swaps to 5,
		// 4, 3. Elements are re-read on every pass, so a swap is seen at once.
		for (int i = 0; i < this.sortedUnits.size() - 1; i++) {
			for (int j = i + 1; j < this.sortedUnits.size(); j++) {
				Unit u1 = (Unit) this.sortedUnits.elementAt(i);
				Unit u2 = (Unit) this.sortedUnits.elementAt(j);
				if (u1.agility < u2.agility) {
					this.sortedUnits.setElementAt(u1, j);
					this.sortedUnits.setElementAt(u2, i);
				}
			}
		}
	}

	public final MapCell[][] getCells() {
		return map.cells;
	}

	public final void unload()
	{
		// Afterwards findTriggered throws NullPointerException until loadFrom runs again.
		super.unload();
		triggers = null;
		this.sortedUnits = null;
	}
}
