/*
 * Turns key presses into a turn-based map battle through a state machine in onKey. Depending on
 * state, a key feeds an opening or triggered event sequence, runs one AI unit's turn, or drives
 * the acting player unit through sub-steps held in that unit's actionStep field. advance picks the
 * next living unit or pending trigger and sets state. rebuildMenu builds the orbit menu or item
 * list for the current mode, and handleActionKey carries out the chosen entry. isDone steps back
 * out of one menu or selection. The fields mode, previousMode, returnState and savedPosition are
 * shared across these methods, and level must be assigned before the first key, since the
 * constructor leaves it null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Wraps map subscreen object and has this subscreen handle the map event
 */

public final class MapScreen extends Screen
{
	
	/**
	 * Holds the units, the priority-sorted unit list, map cells, opening events and triggers;
	 * almost every method reads it.
	 */
	public MapLoader level;
	/**
	 * The list widget for item lists (mode 4); the key handlers test it for null to decide where a
	 * key goes.
	 */
	private MenuScreen menu;
	/**
	 * The four-sprite action menu used in modes 0 to 3; in actionStep 2 it takes keys ahead of
	 * messageBox and menu whenever it is non-null.
	 */
	private OrbitCursor orbitMenu;
	/**
	 * Paged text for a unit's info or a pickup notice; keys 4 and 6 turn its pages while it
	 * exists.
	 */
	private PagedTextPanel dialog;
	/**
	 * Yes/no confirmation before an item is used or equipped; while it is non-null, key 4 accepts
	 * and key 6 declines.
	 */
	public QuantityDialog messageBox;
	/**
	 * Chooses what rebuildMenu shows and how handleActionKey reads an index: 0 and 1 are the orbit
	 * menu before moving, 2 and 3 the orbit menu after moving, and 4 is the item list.
	 */
	private int mode;
	/**
	 * In the item list, 0 shows goods and 1 shows weapons; keys 4 and 6 switch between them.
	 */
	private int listTab = 0 ;
    /**
     * The mode that restoreMode and isDone go back to after the item list, a failed attack, or a
     * range or target selection.
     */
    private int previousMode;
    /**
     * Templates matching the current list rows one to one, so menu.selectedIndex indexes both.
     */
    private Vector items;
    /**
     * The row item captured when confirm is pressed in the list; it is read again only after the
     * confirmation box answers yes.
     */
    private LabelBase selectedItem;
    private int selectedIndex;
    /**
     * Shows the occupant of the tile under the cursor; shown == 1 means it is on screen, and
     * confirm paths hide it before acting.
     */
    private StatusPanel statusPanel = null;
	/**
	 * The acting unit's column and row before a move, set only in range selection; isDone uses it
	 * to walk the unit back, and advance clears it.
	 */
	private int[] savedPosition;
	/**
	 * Turn flow: 0 plays the opening events, 1 starts a new round, 2 takes input for a player
	 * unit, 3 runs one AI unit, and 4 plays a triggered event and then advances to the next unit.
	 */
	public int state;
	/**
	 * The actionStep value a player unit goes back to when its info dialog closes.
	 */
	public int returnState;
	/**
	 * Index into level.triggers chosen by advance for state 4, or -1 when no trigger fired.
	 */
	public int eventIndex;
	/**
	 * The step sequence being played, for the opening events in state 0 or a trigger in state 4;
	 * it is null until the first key of that state creates it.
	 */
	private StepSequence transition;
	/**
	 * Position of the acting unit in level.sortedUnits; advance resets it to 0 once it reaches the
	 * list size.
	 */
	public int unitIndex;
	
	public MapScreen()
	{
		 
		super();
		this.layer = 4;
		// Replaces the game screen's map view with a fresh one and registers it, so this screen
		// draws into its own view; state 0 makes the first key play the opening.
		Game.getInstance().gameScreen.mapView = null;
		Game.getInstance().gameScreen.mapView = new MapView();
		this.statusPanel = new StatusPanel();
		Screen.addWidget(Game.getInstance().gameScreen.mapView);
		this.state = 0;
		System.gc();
		return;
	}
	
	/**
	 * Every key drives the turn machine. Keypad digits 2, 4, 6 and 8 move up, left, right and
	 * down, and 5, 7 and 9 confirm. In state 2 the acting unit's actionStep field selects the sub-step.
	 */
	public final void onKey(int key)
	{
		
try 
{
switch (this.state)
{
case 0:
    if (transition == null) 
    {
        // The n-th unit with groupCode '1' takes the n-th playerStart row as column, row and
        // facing. For example, the third such unit gets playerStart[2]. There must be at least as
        // many rows as such units.
        int counter = 0;
		
    	for (int i = 0; i < this.level.units.size(); i++)
		{
			if (((Unit)this.level.units.elementAt(i)).groupCode == '1')
			{
				((Unit)this.level.units.elementAt(i)).setGridPosition(this.level.playerStart[counter][0], this.level.playerStart[counter][1]);
			    ((Unit)this.level.units.elementAt(i)).facing = (byte)this.level.playerStart[counter][2];
				counter++;
			}
		}
    	
    	//display the level text for two seconds
    	PagedTextPanel banner = new PagedTextPanel();
		banner.setText(" "+this.level.name+" ", null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
		// Centres the banner: for a 240-pixel-wide screen and a 100-pixel-wide panel, posX = (240
		// - 100) / 2 = 70.
		banner.posY = (Screen.getHeight() - banner.getGridHeight()) / 2;
		banner.posX = (Screen.getWidth() - banner.getGridWidth()) / 2;
		
        Screen.addWidget(banner);
        Screen.repaint();
        try
        {
        	// The sleep blocks the key-handling call for two seconds while the banner shows, so no
        	// other key is handled meanwhile.
        	Thread.sleep(2000L);
        }
        catch (InterruptedException ex)
        {
        	ex.printStackTrace();
        }
        Screen.removeWidget(banner);
        Screen.repaint();
        transition = null;
        // The sequence is built once, on the first key of state 0; later keys only feed it.
        transition = new StepSequence(this.level.events);
    }
    // When the opening finishes, the events are dropped and the units are sorted. State 1 then
    // waits for another key to start the round, and the key that found the sequence finished is
    // not dispatched.
    if (transition.finished)
    {
    	this.transition = null;
        this.level.events = null;
        this.level.sortByPriority();
        this.state = 1;
        break;
    }
    transition.dispatch(key);
	break;
case 1:
	
    // Each round sorts again, so a unit's place in sortedUnits can change between rounds. advance
    // then picks the first living unit or a pending trigger.
    this.level.sortByPriority();
    this.unitIndex = 0;
    this.advance();
	break;
case 2:
	Game.getInstance().gameScreen.actionFrame = 4;
    System.gc();
	// advance only sets state 2 while unitIndex is below the sorted list size, so this lookup
	// stays in range.
	final Unit actingUnit = (Unit)this.level.sortedUnits.elementAt(this.unitIndex);
	
	switch (actingUnit.actionStep)
	{
		case 0:
			// The cursor is created lazily at the unit's tile on the first key of step 0, and the
			// view is centred on it; later keys reuse it.
			if (MapScreen.getMapView().cursor == null)
			{
				MapScreen.getMapView().cursor = new SelectionCursor(actingUnit.column, actingUnit.row, 1);
				int[] pos = this.level.map.getTilePosition(actingUnit.column, actingUnit.row);
				Screen.centerView(pos[0], pos[1]);
				Screen.repaint();
			}
			final SelectionCursor sel = MapScreen.getMapView().cursor;

			switch (key)
			{
				case '2':
					// The cursor moves only onto tiles that isWalkable accepts; against a blocked
					// tile the key does nothing.
					if (this.level.isWalkable(sel.tileX, sel.tileY - 1))
					{
						sel.moveTo(sel.tileX, sel.tileY - 1);
						sel.centerOnTile();
						this.showTileCursor(sel.tileX, sel.tileY);
					}
					break;
				case '4':
					if (this.level.isWalkable(sel.tileX - 1, sel.tileY))
					{
						sel.moveTo(sel.tileX - 1, sel.tileY);
						sel.centerOnTile();
						this.showTileCursor(sel.tileX, sel.tileY);
					}
					break;
				case '5':
				case '7':
				case '9':
					if (this.statusPanel.shown == 1)
					{
						this.statusPanel.hide();
						Screen.removeWidget(this.statusPanel);
					}
					// returnState is saved before branching, so closing the info dialog opened
					// here puts the unit back in step 0.
					this.returnState = actingUnit.actionStep;

					Unit tmpunit = this.level.getCells()[sel.tileX][sel.tileY].occupant;

					// On an empty tile, confirm does nothing and actionStep stays 0.
					if (tmpunit == null)
					{
						break;
					}

					if (tmpunit == actingUnit)
					{
						//open the action menu for the selected unit
						this.mode = (actingUnit.typeCode == '5' ? 1 : 0);
						// Confirming on the acting unit's own tile opens the orbit menu before
						// moving, in mode 1 for typeCode '5' and mode 0 otherwise.
						this.rebuildMenu();
						actingUnit.actionStep = 2;
					}
					else
					{
						// Confirming on another unit shows that unit's info and moves the acting
						// unit to step 1.
						this.showUnitInfo(tmpunit);
						actingUnit.actionStep = 1;
					}
					break;
				case '6':
					if (this.level.isWalkable(sel.tileX + 1, sel.tileY))
					{
						sel.moveTo(sel.tileX + 1, sel.tileY);
						sel.centerOnTile();
						this.showTileCursor(sel.tileX, sel.tileY);
					}
					break;
				case '8':
					if (this.level.isWalkable(sel.tileX, sel.tileY + 1))
					{
						sel.moveTo(sel.tileX, sel.tileY + 1);
						sel.centerOnTile();
						this.showTileCursor(sel.tileX, sel.tileY);
					}
					break;
			}

			break;
		// Info dialog open. Keys 4 and 6 page it, and confirm closes it and restores actionStep from
		// returnState.
		case 1:
			Game.getInstance().gameScreen.actionFrame = 0;
			switch (key)
			{
				case '4':
					if (this.dialog != null)
					{
						//scroll the dialog

						Screen.addWidget(this.dialog);
						this.dialog.nextPage();
						Screen.removeWidget(this.dialog);
					}
					break;
				case '6':
					if (this.dialog != null)
					{
						//scroll the dialog

						Screen.addWidget(this.dialog);
						this.dialog.prevPage();
						Screen.removeWidget(this.dialog);
					}
					break;
				case '5':
				case '7':
				case '9':
					if (this.statusPanel.shown == 1)
					{
						this.statusPanel.hide();
						Screen.removeWidget(this.statusPanel);
					}

					if (this.dialog != null)
					{
						Screen.removeWidget(this.dialog);
						this.dialog = null;
					}

					// returnState is 0 when the dialog came from the tile cursor, and 5 when it
					// came from the menu after a move (set in range selection). Step 5 then
					// rebuilds the after-move menu and goes back to step 2 instead of range
					// selection.
					actingUnit.actionStep = (byte)this.returnState;

					if (actingUnit.actionStep == 5)
					{
						this.mode = (actingUnit.typeCode == '5' ? 3 : 2);
						this.rebuildMenu();
						actingUnit.actionStep = 2;
					}
					Screen.repaint();
					break;
			}
			break;
		// Same list keys as actionStep 2, without the orbit menu or confirmation box branches.
		case 7:
			switch (key)
			{
				case '2':
					this.menu.selectPrevious();
					if (this.mode == 4)
					{
						// The list can be empty and the selection can be -1, so showItemInfo runs
						// only for a row that exists.
						if (this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.items.size())
						{
							this.showItemInfo((LabelBase)this.items.elementAt(this.menu.selectedIndex));
						}
					}
					break;
				case '4':
					if (this.dialog != null)
					{
						//scroll the dialog

						Screen.addWidget(this.dialog);
						this.dialog.nextPage();
						Screen.removeWidget(this.dialog);
					}
					else if (this.menu != null)
					{
						//switch the list tab
						switch (this.listTab)
						{
							// Only the values 0 and 1 toggle; rebuildMenu then refills the list
							// for the new tab.
							case 0:
								this.listTab = 1;
								break;
							case 1:
								this.listTab = 0;
								break;
						}
						this.rebuildMenu();
					}
					
					break;
				case '5':
				case '7':
				case '9':
					this.handleActionKey(this.menu.selectedIndex);
					break;
				case '6':
					if (this.dialog != null)
					{
						//scroll the dialog

						Screen.addWidget(this.dialog);
						this.dialog.prevPage();
						Screen.removeWidget(this.dialog);
					}
					else if (this.menu != null)
					{
						//switch the list tab
						switch (this.listTab)
						{
							case 0:
								this.listTab = 1;
								break;
							case 1:
								this.listTab = 0;
								break;
						}
						this.rebuildMenu();
					}
					
					break;
				case '8':
					this.menu.selectNext();
					if (this.mode == 4)
					{
						if (this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.items.size())
						{
							this.showItemInfo((LabelBase)this.items.elementAt(this.menu.selectedIndex));
						}
					}
					break;
			}

			break;
		// Widgets are checked in the order orbitMenu, messageBox, menu, and only the first
		// non-null one receives the key.
		case 2:
			Game.getInstance().gameScreen.actionFrame = 2;
			if (this.orbitMenu != null)
			{
				switch (key)
				{
					case '2':
						// runAnimation blinks the chosen sprite until the next key arrives and
						// then passes that key back into onKey, so this call returns only after
						// that key has been handled.
						this.orbitMenu.runAnimation(3);
						break;
					case '4':
						this.orbitMenu.runAnimation(0);
						break;
					case '5':
						// Runs the entry whose index runAnimation last stored: keys 4, 6, 8 and 2
						// store 0, 1, 2 and 3, and start leaves 0.
						this.handleActionKey(this.orbitMenu.state);
						break;
					case '6':
						this.orbitMenu.runAnimation(1);
						break;
					case '8':
						this.orbitMenu.runAnimation(2);
						break;
				}

			}
			else if (this.messageBox != null)
			{
				switch (key)
				{
					case '4':
						//yes
						this.messageBox.pressButton(0);
						// After yes, the box is removed and the row saved in selectedIndex is run
						// under mode 4, which equips or uses selectedItem.
						Screen.removeWidget(this.messageBox);
						this.messageBox = null;
						Screen.repaint();
						this.handleActionKey(this.selectedIndex);
						break;
					case '6':
						//no
						this.messageBox.pressButton(1);
						Screen.removeWidget(this.messageBox);
						this.messageBox = null;
						Screen.repaint();
						// After no, restoreMode rebuilds the menu that was open before the item
						// list.
						this.restoreMode();
						break;
				}

			}
			else if (this.menu != null)
			{
				switch (key)
				{
					case '2':
						//scroll the menu
						this.menu.selectPrevious();
						if (this.mode == 4)
						{
							if (this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.items.size())
							{
								this.showItemInfo((LabelBase)this.items.elementAt(this.menu.selectedIndex));
							}
						}
						break;
					case '4':
						//switch the list tab
						if (this.menu != null)
						{
							switch (this.listTab)
							{
								case 0:
									this.listTab = 1;
									break;
								case 1:
									this.listTab = 0;
									break;
							}
							this.rebuildMenu();
						}
						else if (this.dialog != null)
						{
							//scroll the dialog

							Screen.addWidget(this.dialog);
							this.dialog.nextPage();
							Screen.removeWidget(this.dialog);
						}
						
						break;
					case '5':
					case '7':
					case '9':
						if (this.statusPanel.shown == 1)
						{
							this.statusPanel.hide();
							Screen.removeWidget(this.statusPanel);
						}
						// Runs only in mode 4 with a row in range. Category '7' items are treated
						// as Equipment and category '5' as RecordEntry; other categories do
						// nothing.
						if (this.items != null && this.items.size() > 0 && this.mode == 4 && this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.items.size())
						{
							this.selectedItem = (LabelBase)this.items.elementAt(this.menu.selectedIndex);
							this.selectedIndex = this.menu.selectedIndex;
							if (this.selectedItem != null && this.selectedItem.category == '7')
							{
								// If canEquip refuses, a warning shows for two seconds and the
								// list stays open.
								if (BattleUtil.canEquip(actingUnit, (Equipment)this.selectedItem))
								{
									// The list is removed before the confirmation box is shown, so
									// the next key reaches the messageBox branch.
									Screen.removeWidget(this.menu);
									this.menu = null;
									this.showMessage(1, "您确定更换装备" + this.selectedItem.name + "到该单位身上么？", 0);
								}
								else
								{
									PagedTextPanel warntext = new PagedTextPanel();
									warntext.setText("装备类型不符,不能使用", null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
									warntext.show();

									Screen.addWidget(warntext);
									Screen.repaint();
									try
									{
										Thread.sleep(2000L);
									}
									catch (InterruptedException ex)
									{
										ex.printStackTrace();
									}
									Screen.removeWidget(warntext);
									Screen.repaint();
								}
							}
							else if (this.selectedItem != null && this.selectedItem.category == '5')
							{
								Screen.removeWidget(this.menu);
								this.menu = null;
								this.showMessage(1, "您确定使用" + this.selectedItem.name + "么？", 0);
							}
						}
						else if (this.mode == 5)
						{
							Screen.removeWidget(this.dialog);
							Screen.repaint();
						}
						else
						{
							// In other modes, confirm runs the highlighted row directly.
							this.handleActionKey(this.menu.selectedIndex);
						}
						break;
					case '6':
						//switch the list tab
						if (this.menu != null)
						{
							switch (this.listTab)
							{
								case 0:
									this.listTab = 1;
									break;
								case 1:
									this.listTab = 0;
									break;
							}
							this.rebuildMenu();
						}
						else if (this.dialog != null)
						{
							//scroll the dialog

							Screen.addWidget(this.dialog);
							this.dialog.prevPage();
							Screen.removeWidget(this.dialog);
						}
						
						break;
					case '8':
						this.menu.selectNext();
						if (this.mode == 4)
						{
							if (this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.items.size())
							{
								this.showItemInfo((LabelBase)this.items.elementAt(this.menu.selectedIndex));
							}
						}
						break;
				}

			}
			break;
		case 5:
			//range selection
			Game.getInstance().gameScreen.actionFrame = 2;
			
			// On the first key of range selection, the cursor starts on the unit. Moves are
			// limited by getTileFlag with the argument true, while target selection passes false.
			if (MapScreen.getMapView().cursor == null)
			{
				MapScreen.getMapView().cursor = new SelectionCursor(actingUnit.column, actingUnit.row, 1);
				Screen.repaint();
			}
			final SelectionCursor moveTarget = MapScreen.getMapView().cursor;

			switch (key)
			{
				case '2':
					if (BattleUtil.getTileFlag(moveTarget.tileX, moveTarget.tileY - 1, true))
					{
						moveTarget.moveTo(moveTarget.tileX, moveTarget.tileY - 1);
						Screen.repaint();
						moveTarget.centerOnTile();
						this.showTileCursor(moveTarget.tileX, moveTarget.tileY);
					}
					break;
				case '4':
					Screen.repaint();
					if (BattleUtil.getTileFlag(moveTarget.tileX - 1, moveTarget.tileY, true))
					{
						moveTarget.moveTo(moveTarget.tileX - 1, moveTarget.tileY);
						Screen.repaint();
						moveTarget.centerOnTile();
						this.showTileCursor(moveTarget.tileX, moveTarget.tileY);
					}
					break;
				case '6':
					if (BattleUtil.getTileFlag(moveTarget.tileX + 1, moveTarget.tileY, true))
					{
						moveTarget.moveTo(moveTarget.tileX + 1, moveTarget.tileY);
						moveTarget.centerOnTile();
						this.showTileCursor(moveTarget.tileX, moveTarget.tileY);
					}
					break;
				case '5':
				case '7':
				case '9':
					if (this.statusPanel.shown == 1)
					{
						this.statusPanel.hide();
						Screen.removeWidget(this.statusPanel);
					}
					// Hides the cursor and the range overlay, saves the start tile so isDone can
					// undo the move, then walks the unit along the path that findPath returns.
					MapScreen.getMapView().cursor = null;
					MapScreen.getMapView().unitsVisible = false;
					this.savedPosition = new int[2];
					this.savedPosition[0] = actingUnit.column;
					this.savedPosition[1] = actingUnit.row;
					//walk to that tile and then open the action menu
					BattleUtil.applyMoves(actingUnit, BattleUtil.findPath(actingUnit, moveTarget.tileX, moveTarget.tileY));
					
					// After moving, the menu is mode 3 for typeCode '5' and mode 2 otherwise.
					this.mode = (actingUnit.typeCode == '5' ? 3 : 2);
					// actionStep is still 5 here, which lets the info dialog return to the post-move
					// menu.
					this.returnState = actingUnit.actionStep;
					this.rebuildMenu();
					actingUnit.actionStep = 2;
					break;
				case '8':
					if (BattleUtil.getTileFlag(moveTarget.tileX, moveTarget.tileY + 1, true))
					{
						moveTarget.moveTo(moveTarget.tileX, moveTarget.tileY + 1);
						moveTarget.centerOnTile();
						this.showTileCursor(moveTarget.tileX, moveTarget.tileY);
					}
					break;
			}

			break;
case 6://target selection

	Game.getInstance().gameScreen.actionFrame = 2;
	if (MapScreen.getMapView().cursor == null)
			{
				MapScreen.getMapView().unitsVisible = true;
				// The target cursor takes Unit.getStepCount() as its third argument, the same
				// value passed to playAttack.
				MapScreen.getMapView().cursor = new SelectionCursor(actingUnit.column, actingUnit.row, Unit.getStepCount());
				Screen.repaint();
			}
	final SelectionCursor attackTarget = MapScreen.getMapView().cursor;

			switch (key)
			{
				case '2':
					if (BattleUtil.getTileFlag(attackTarget.tileX, attackTarget.tileY - 1, false))
					{
						attackTarget.moveTo(attackTarget.tileX, attackTarget.tileY - 1);
						Screen.repaint();
						attackTarget.centerOnTile();
						this.showTileCursor(attackTarget.tileX, attackTarget.tileY);
					}
					break;
				case '4':
					Screen.repaint();
					if (BattleUtil.getTileFlag(attackTarget.tileX - 1, attackTarget.tileY, false))
					{
						attackTarget.moveTo(attackTarget.tileX - 1, attackTarget.tileY);
						Screen.repaint();
						attackTarget.centerOnTile();
						this.showTileCursor(attackTarget.tileX, attackTarget.tileY);
					}
					break;
				case '6':
					if (BattleUtil.getTileFlag(attackTarget.tileX + 1, attackTarget.tileY, false))
					{
						attackTarget.moveTo(attackTarget.tileX + 1, attackTarget.tileY);
						attackTarget.centerOnTile();
						this.showTileCursor(attackTarget.tileX, attackTarget.tileY);
					}
					break;
				case '5':
				case '7':
				case '9':
					if (this.statusPanel.shown == 1)
					{
						this.statusPanel.hide();
						Screen.removeWidget(this.statusPanel);
					}
					// If canTarget rejects the tile, confirm is ignored and selection continues.
					// Otherwise the attack plays and the turn passes to the next unit.
					if (BattleUtil.canTarget(actingUnit, attackTarget.tileX, attackTarget.tileY))
					{
						// The last argument is 2 for typeCode '5' and 1 otherwise.
						BattleUtil.playAttack(actingUnit, attackTarget.tileX, attackTarget.tileY, Unit.getStepCount(), (actingUnit.typeCode == '5' ? 2 : 1));
						MapScreen.getMapView().cursor = null;
						MapScreen.getMapView().unitsVisible = false;
						Screen.repaint();
						this.unitIndex++;
						this.advance();
					}
					break;
				case '8':
					if (BattleUtil.getTileFlag(attackTarget.tileX, attackTarget.tileY + 1, false))
					{
						attackTarget.moveTo(attackTarget.tileX, attackTarget.tileY + 1);
						attackTarget.centerOnTile();
						this.showTileCursor(attackTarget.tileX, attackTarget.tileY);
					}
					break;
			}
	break;
	}
	break;
			// Any key runs one AI unit's whole turn and then advances.
			case 3:
				//AI move for each unit
				System.gc();
				// advance sets state 3 only for groupCode '2' units, which is what this cast
				// relies on.
				BattleUtil.runAiTurn((EnemyUnit)this.level.sortedUnits.elementAt(this.unitIndex));
				this.unitIndex++;
				this.advance();
				break;
			case 4:
	
    if (this.transition == null)
    {
            // advance picked eventIndex.
            this.transition = new StepSequence(this.level.triggers[this.eventIndex].steps);
    }
    // The key that finds the sequence finished goes to advance instead of being dispatched.
    if (this.transition.finished)
    {
    	this.transition = null;
        // The next unit may be of the other side or dead, so advance picks its state again.
        this.advance();
        break;
    }
    this.transition.dispatch(key);
    break;
}
}

catch (GameException ex)
{
	// A GameException from any step is printed and the key is dropped; fields changed before the
	// throw keep their new values.
	ex.printStackTrace();
}
// Repaints only if at least 200 ms have passed since the map view's lastBlink.
if (System.currentTimeMillis() - MapScreen.getMapView().lastBlink >= 200L)
{
	Screen.repaint();
}
	}

	/**
	 * Drops any shown status panel, then shows one for the unit on tile (x, y); an empty tile
	 * leaves it hidden. The flag is x + y <= 16, so tile (10, 7) gives 17 and passes false.
	 */
	private void showTileCursor(final int x, final int y)
	{
		Unit u = this.level.map.cells[x][y].occupant;
		if (this.statusPanel.shown == 1)
		{
			this.statusPanel.hide();
			Screen.removeWidget(this.statusPanel);
		}
		if (u != null)
		{
			Screen.addWidget(this.statusPanel);
			this.statusPanel.show(u, x + y <= 16);
		}
	}
	
	public static MapView getMapView()
	{
		return Game.getInstance().gameScreen.mapView;
	}

	private void showItemInfo(final LabelBase item)
	{
		if (item == null)
			return;

		String[] info = null;

		// Category '5' items yield name, effect and potency lines; category '7' yields power,
		// class and durability. Any other category passes null hints.
		if (item.category == '5')
		{
			info = new String[2];
			RecordEntry tmpitem = (RecordEntry)item;
			info[0] = "名称：" + tmpitem.name + "&";
			info[1] = "功能：" + BattleUtil.getPotionName(tmpitem.effectType) + "&药力：" + tmpitem.potency;
		}
		else if (item.category == '7')
		{
			info = new String[2];
			Equipment tmpweapon = (Equipment)item;
			// Power is shown as an absolute value with a heal label when classId is 5, so a power
			// of -12 prints as 12.
			info[0] = (tmpweapon.classId == 5 ? "治疗：" : "攻击：") + Math.abs(tmpweapon.power) + "&职业：" + BattleUtil.getClassNameById(tmpweapon.classId);
			// A negative durability prints as "-".
			info[1] = "耐久：" + (tmpweapon.durability < 0 ? "-" : String.valueOf(tmpweapon.durability)) + "&";
		}

		if (this.menu != null)
		{
			this.menu.paintHints(info);
		}
	}
	
	/**
	 * Builds a fresh eight-line dialog from the unit's stats and shows it at once; a null unit
	 * changes nothing.
	 */
	private void showUnitInfo(final Unit tmpunit)
	{
		String tmpstr = "";
		if (tmpunit == null)
			return;
		this.dialog = null;
		this.dialog = new PagedTextPanel();
		Screen.addWidget(this.dialog);
		Unit unit = tmpunit;
		String[] info = new String[8];

        info[0] = unit.name;
		if (unit.groupCode == '1')
		{
			UnitInfo u = (UnitInfo)unit;
			// Only groupCode '1' units are cast to UnitInfo to show experience out of 100.
			info[0] += "(经验 " + (u.exp) + "/100)";
		}

		//each line is padded with spaces to at least 12 characters
		tmpstr = "级别" + unit.level;
		while ((tmpstr + "职业" + BattleUtil.getClassName(unit.typeCode)).length() < 12)
		{
			tmpstr = tmpstr + " ";
		}
		info[1] = tmpstr + "职业" + BattleUtil.getClassName(unit.typeCode);

        // Current health is maxHealth minus damageTaken, for example 40 - 15 shows 25/40.
        tmpstr = "生命" + (unit.maxHealth - unit.damageTaken) + "/" + unit.maxHealth;
        while ((tmpstr + "魔力" + unit.mana).length() < 12)
		{
           tmpstr = tmpstr + " ";
		}
        info[2] = tmpstr + "魔力" + unit.mana;

        tmpstr = "力量" + unit.strength;
        while ((tmpstr + "敏捷" + unit.agility).length() < 12)
		{
          tmpstr = tmpstr + " ";
		}
        info[3] = tmpstr + "敏捷" + unit.agility;

        tmpstr = "攻击力" + unit.strength;
        while ((tmpstr + "防御力" + unit.defense).length() < 12)
		{
           tmpstr = tmpstr + " ";
		}
        info[4] = tmpstr + "防御力" + unit.defense;

        tmpstr = "武器";
        while (tmpstr.length() < 12)
		{
          tmpstr = tmpstr + " ";
		}
        info[5] = tmpstr;

        int goodval = unit.getWeapon().power;
        // A positive weapon power is shown as a health bonus, and a negative one as attack with
        // its sign flipped: power 8 gives a bonus of 8, and power -5 gives attack 5.
        String bonus = (goodval > 0 ? "+生命" + goodval : "攻击力" + -goodval);
        tmpstr = "武器";
        while (tmpstr.length() < 12)
		{
          tmpstr = tmpstr + " ";
		}

        tmpstr = "名称:" + unit.getWeapon().name;
        while (tmpstr.length() < 12)
		{
			tmpstr = tmpstr + " ";
		}
        info[6] = tmpstr;

        // Remaining durability is the template durability minus the unit's weaponWear, for example
        // 30 - 12 shows 18/30.
        tmpstr = bonus + " " + "耐久:" + (unit.getWeapon().durability - unit.weaponWear) + "/" + unit.getWeapon().durability;
        while (tmpstr.length() < 12)
		{
           tmpstr = tmpstr + " ";
		}

		info[7] = tmpstr;

        this.dialog.anchor = 1;
		this.dialog.setLines(info, null, DebugLog.loadImage("txt_lr.png"), 2, 12, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
		this.dialog.show();
	}

/**
 * Runs the entry chosen in the current menu. A negative index leaves the menu and orbit menu on
 * screen.
 */
private void handleActionKey(final int index)
{
	// The status panel is hidden first, so a chosen action never leaves it over the next widget.
	if (this.statusPanel.shown == 1)
	{
		this.statusPanel.hide();
		Screen.removeWidget(this.statusPanel);
	}
	
	final Unit tmpunit = (Unit)this.level.sortedUnits.elementAt(this.unitIndex);
	
	try
{
	// For modes 0 and 1, rows 0 to 3 are attack, pick up, items and move. For modes 2 and 3 they
	// are attack, info, items and pick up.
	switch (this.mode)
	{
		case 0:
		case 1:
			// Widgets are cleared only for a real row, so a negative index leaves the menus as
			// they were.
			if (index >= 0)
			{
				if (this.menu != null)
				{
					Screen.removeWidget(this.menu);
					this.menu = null;
				}

				if (this.orbitMenu != null)
				{
					Screen.removeWidget(this.orbitMenu);
					this.orbitMenu = null;
				}
			}

			switch (index)
			{
				case 0:
					// previousMode is recorded before leaving the menu, so restoreMode and isDone
					// can return to it.
					this.previousMode = this.mode;
					this.tryAttack(tmpunit);
					break;
				case 1:
					// pickUpItem ends the unit's turn through advance.
					this.pickUpItem();
					break;
				case 2:
					this.previousMode = this.mode;
					this.mode = 4;
					this.rebuildMenu();
					tmpunit.actionStep = 2;
					break;
				case 3:
					this.previousMode = this.mode;
					// actionStep 5 routes the next keys to range selection.
					tmpunit.actionStep = 5;
					// Marks the reachable tiles for range selection, and unitsVisible shows them
					// on the map.
					BattleUtil.computeMoveRange(tmpunit, false);
					MapScreen.getMapView().unitsVisible = true;
					Screen.repaint();
					break;
			}

			break;
		case 2:
		case 3:
			if (index >= 0)
			{
				if (this.menu != null)
				{
					Screen.removeWidget(this.menu);
					this.menu = null;
				}

				if (this.orbitMenu != null)
				{
					Screen.removeWidget(this.orbitMenu);
					this.orbitMenu = null;
				}
			}

			switch (index)
			{
				case 0:
					this.previousMode = this.mode;
					this.tryAttack(tmpunit);
					break;
				case 1:
					Game.getInstance().gameScreen.actionFrame = -1;
					this.previousMode = this.mode;
					// Step 1 lets the next confirm close the info, and returnState (5 after a
					// move) routes back to this menu.
					tmpunit.actionStep = 1;
					this.showUnitInfo(tmpunit);
					break;
				case 2:
					this.previousMode = this.mode;
					this.mode = 4;
					this.rebuildMenu();
					tmpunit.actionStep = 2;
					break;
				case 3:
					Game.getInstance().gameScreen.actionFrame = 4;
					this.pickUpItem();
					break;
			}

			break;
		case 4://unit item menu

	// The row only has to exist; the item acted on is selectedItem, and index itself goes only to
	// replaceWeapon.
	if (index >= 0 && index < this.items.size())
			{
				if (index >= 0)
			{
				if (this.menu != null)
				{
					Screen.removeWidget(this.menu);
					this.menu = null;
				}

				if (this.orbitMenu != null)
				{
					Screen.removeWidget(this.orbitMenu);
					this.orbitMenu = null;
				}
			}

				final PlayerData player = Game.getInstance().progress;
				if (this.selectedItem != null && this.selectedItem.category == '7')
				{
					player.replaceWeapon(index, tmpunit);
				}
				else if (this.selectedItem != null && this.selectedItem.category == '5')
				{
					// Healing lowers damageTaken by the potency but not below zero: damage 30 with
					// potency 10 gives 20, and with potency 50 gives 0.
					tmpunit.damageTaken = (short)(tmpunit.damageTaken - ((RecordEntry)this.selectedItem).potency > 0 ? tmpunit.damageTaken - ((RecordEntry)this.selectedItem).potency : 0);
					// The used good is removed by id.
					player.removeGood(this.selectedItem.id);
				}
				//after an item has been used rebuild the menu
				this.mode = 4;
				this.rebuildMenu();
			}
			break;
	}
}

catch (final GameException ex)
{
}
	}
	//compute the attack range, or warn when the weapon is worn out
	private void tryAttack(Unit tmpunit) throws GameException
	{
		// Only a remaining durability (durability minus weaponWear) of exactly zero blocks the
		// attack.
		if (tmpunit.getWeapon().durability - tmpunit.weaponWear != 0)
		{
		
		MapScreen.getMapView().cursor = null;
		MapScreen.getMapView().unitsVisible = true;
		BattleUtil.computeMoveRange(tmpunit, true);
		// actionStep 6 routes the next keys to target selection.
		tmpunit.actionStep = 6;
		Screen.repaint();
		}
		else
		{
			PagedTextPanel warntext = new PagedTextPanel();
			warntext.setText("武器耐久不足,请更换武器", null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
			warntext.posX = (Screen.getWidth() - warntext.getGridWidth()) / 2;
			warntext.posY = (Screen.getHeight() - warntext.getGridHeight()) / 2;
			warntext.show();

			Screen.addWidget(warntext);
			Screen.repaint();
			try
			{
				Thread.sleep(2000L);
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
			Screen.removeWidget(warntext);
			Screen.repaint();
			// previousMode was just set to the current mode, so restoreMode rebuilds the same
			// orbit menu the player came from.
			this.restoreMode();
		}
	}

	/**
	 * Looks at the label on the acting unit's own cell. A non-null label is added as a weapon and
	 * announced for two seconds. Either way the unit's turn ends.
	 */
	private void pickUpItem() throws GameException
	{
		final Unit tmpunit = (Unit)this.level.sortedUnits.elementAt(this.unitIndex);
		
			final String itemId = this.level.getCells()[tmpunit.column][tmpunit.row].label;
			if (itemId != null)
			{
				final PlayerData data = Game.getInstance().progress;
				// weaponNames and weaponWears are parallel by index, and rebuildMenu reads a wear
				// at the same index as its name, so they must be appended together.
				data.weaponNames.addElement(itemId);
				data.weaponWears.addElement(new Integer(0));

				this.dialog = null;
				this.dialog = new PagedTextPanel();
				this.dialog.setText("  获得" + Game.getInstance().getWeaponTemplate(itemId).name + " ", null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
				this.dialog.show();
				Screen.addWidget(this.dialog);
				Screen.repaint();
			        try
			        {
			        	Thread.sleep(2000L);
			        }
			        catch (InterruptedException ex)
			        {
			        	ex.printStackTrace();
			        }
			        Screen.removeWidget(this.dialog);
			        
				// Clearing the label keeps the same weapon from being picked up twice.
				this.level.getCells()[tmpunit.column][tmpunit.row].label = null;
			}
			Screen.repaint();
			// Moves to the next unit, or to a trigger or a new round, as advance decides.
			this.unitIndex++;
			this.advance();
	}

	/**
	 * Returns to the mode saved in previousMode and rebuilds its menu.
	 */
	private void restoreMode()
	{
		this.mode = this.previousMode;
		this.rebuildMenu();
	}
	
	private void showMessage(final int listMode, final String message, final int selectedIndex)
	{
		
		this.messageBox = new QuantityDialog();
		Screen.addWidget(this.messageBox);
		final Image bgImage = DebugLog.loadImage("confirm_bg.png");
		final Image button = DebugLog.loadImage("confirm_button.png");

		// The same button image and size are used for both buttons; listMode and selectedIndex are
		// passed through as given.
		this.messageBox.setup(message, 10, 10, bgImage, 11, 11, button, 32, 16, button, 32, 16, listMode, selectedIndex, 0, 20);
	}


	/**
	 * Removes both menu widgets first, so at most one of them exists afterwards. A mode outside 0
	 * to 4 leaves neither on screen.
	 */
	private void rebuildMenu()
	{
		if (this.orbitMenu != null)
		{
			Screen.removeWidget(this.orbitMenu);
			this.orbitMenu = null;
		}

		if (this.menu != null)
		{
			Screen.removeWidget(this.menu);
			this.menu = null;
		}

		System.gc();
		switch (this.mode)
		{
			case 0:
				this.orbitMenu = new OrbitCursor(this);
				Screen.addWidget(this.orbitMenu);
			
				this.orbitMenu.start();
				break;
			case 1:
				this.orbitMenu = new OrbitCursor(this);
				Screen.addWidget(this.orbitMenu);
				
				// Orbit flags by mode: 0 none, 1 left only, 2 right only, 3 both; the flags select
				// alternate sprite frames.
				this.orbitMenu.setLeftFlag(1);
				this.orbitMenu.start();
				break;
			case 2:
				this.orbitMenu = new OrbitCursor(this);
				
				this.orbitMenu.setRightFlag(1);
				Screen.addWidget(this.orbitMenu);
				this.orbitMenu.start();
				break;
			case 3:
				this.orbitMenu = new OrbitCursor(this);
				
				this.orbitMenu.setLeftFlag(1);
				this.orbitMenu.setRightFlag(1);
				Screen.addWidget(this.orbitMenu);
				this.orbitMenu.start();
				break;
			case 4:
				
				// items is rebuilt alongside hints, so row i of the list and items.elementAt(i)
				// refer to the same template.
				this.items = null;
				this.items = new Vector();
				final PlayerData player = Game.getInstance().progress;
				String[] hints = null;

				switch (this.listTab)
				{
					case 0:
						// With no goods, hints stays null, the loop is skipped, showList gets
						// null, and items is empty, so showItemInfo is not called.
						if (player.goodNames.size() > 0)
						{
							hints = new String[player.goodNames.size()];
						}

						for (int i = 0; hints != null && i < player.goodNames.size(); ++i)
						{
							this.items.addElement(Game.getInstance().getMedicineTemplate((String)player.goodNames.elementAt(i)));
							// Each row joins the good's name and its count from goodCounts at the
							// same index.
							hints[i] = Game.getInstance().getMedicineTemplate((String)player.goodNames.elementAt(i)).name + "x" + ((Integer)player.goodCounts.elementAt(i)).intValue() + "& ";
						}

						this.showList(hints, 0);
						if (this.menu.selectedIndex < this.items.size() && this.menu.selectedIndex >= 0)
						{
							this.showItemInfo((LabelBase)this.items.elementAt(this.menu.selectedIndex));
						}

						break;
					case 1:
						if (player.weaponNames.size() > 0)
						{
							hints = new String[player.weaponNames.size()];
						}

						for (int i = 0; hints != null && i < player.weaponNames.size(); ++i)
						{
							this.items.addElement(Game.getInstance().getWeaponTemplate((String)player.weaponNames.elementAt(i)));
							final Equipment tmpitem = Game.getInstance().getWeaponTemplate((String)player.weaponNames.elementAt(i));
							// The row's remaining durability is the template durability minus the
							// wear at the same index, for example 30 and 12 give 18/30.
							hints[i] = tmpitem.name + "&耐久:" + (tmpitem.durability - ((Integer)player.weaponWears.elementAt(i)).intValue()) + "/" + tmpitem.durability;
						}
						this.showList(hints, 1);
						if (this.menu.selectedIndex < this.items.size() && this.menu.selectedIndex >= 0)
						{
							this.showItemInfo((LabelBase)this.items.elementAt(this.menu.selectedIndex));
						}
						break;
				}
				break;
		}
	}
	
	/**
	 * Creates and registers a new list widget; the second argument is the tab index passed through
	 * to setItems.
	 */
	private void showList(String[] action, final int items)
	{
		this.menu = null;
		this.menu = new MenuScreen();
		Screen.addWidget(this.menu);
		this.menu.setItems(action, items);
	    System.gc();
	}
	
	private void advance() throws GameException
	{
		// Clearing savedPosition here means isDone can undo a move only until the unit's turn
		// ends.
		this.savedPosition = null;
		// Past the last unit, a new round starts on the next key, and its first advance checks the
		// triggers, so unitIndex always names a unit while an event plays.
		if (this.unitIndex == this.level.sortedUnits.size())
		{
			this.state = 1;
			this.unitIndex = 0;
			return;
		}
		// findTriggered returns -1 when no trigger is due, and that value is checked before any
		// unit is chosen.
		this.eventIndex = this.level.findTriggered();
		
		// A triggered event runs before the next unit, and when it ends the turn machine advances
		// again from the same unitIndex.
		if (this.eventIndex != -1)
		{
			this.state = 4;
			return;
		}
		final Unit u = (Unit)this.level.sortedUnits.elementAt(this.unitIndex);
		// groupCode '2' units go to the AI state 3. Any other unit goes to state 2 with actionStep
		// reset to 0, so its input starts at the tile cursor.
		this.state = (u.groupCode == '2' ? 3 : 2);
		
		if (u.groupCode != '2')
		{
			u.actionStep = 0;
		}
		
		// Dead units are skipped by recursing. For example, with units 2 and 3 dead, index 1
		// recurses twice to 4, or to the list end, which starts a new round. Triggers are checked
		// again at each step.
		if (u.isDead())
		{
			this.unitIndex++;
			this.advance();
		}
	}
	
	public final void release()
	{
		// Unloads the level's resources.
		this.level.unload();
	}
	
	public final void enter()
	{

	}

/**
 * Handles a back press by undoing one level and returning true, or false when nothing applies. It
 * tries, in order: item list back to the previous menu, after-move menu with a saved tile back to
 * step 0, pre-move menu to step 0, and range or target selection back to the previous menu.
 */
@Override
public final boolean isDone()
{

	//step back out of the current menu or selection
	final Unit u = ((Unit)this.level.sortedUnits.elementAt(this.unitIndex));

	// The status panel is hidden on every back press, even one that returns false.
	if (this.statusPanel.shown == 1)
	{
		this.statusPanel.hide();
		Screen.removeWidget(this.statusPanel);
	}

    if (u.actionStep == 2 && this.mode == 4)
    {
        if (this.menu != null)
        {
            Screen.removeWidget(this.menu);
            this.menu = null;
        }

        if (this.dialog != null)
        {
            Screen.removeWidget(this.dialog);
            this.dialog = null;
        }

		if (this.messageBox != null)
        {
            Screen.removeWidget(this.messageBox);
            this.messageBox = null;
        }

		this.orbitMenu = null;
        System.gc();
        this.restoreMode();
          return true;
    }
    // savedPosition is non-null only after a move in this turn, so this case walks the unit back
    // to the tile it left.
    if (u.actionStep == 2 && this.savedPosition != null && this.orbitMenu != null)
    {
        u.actionStep = 0;
        Screen.removeWidget(this.orbitMenu);
        this.orbitMenu = null;
        
        try
        {
            if (this.savedPosition != null)
            {
                // Reachable tiles are recomputed before findPath, which plans the walk back.
                BattleUtil.computeMoveRange(u, false);
                BattleUtil.applyMoves(u, BattleUtil.findPath(u, this.savedPosition[0], this.savedPosition[1]));
            }
        }
		catch (GameException ex)
		{
			ex.printStackTrace();
		}
        this.savedPosition = null;
        return true;
    }
    // Before any move, backing out of the orbit menu returns to the tile cursor.
    if (u.actionStep == 2 && (this.mode == 0 || this.mode == 1))
    {
        u.actionStep = 0;
        Screen.removeWidget(this.orbitMenu);
        this.orbitMenu = null;
          return true;
    }
    // previousMode was recorded by handleActionKey before entering steps 5 and 6, so this rebuilds
    // the menu they came from.
    if (u.actionStep == 6 || u.actionStep == 5)
    {
        this.mode = this.previousMode;
        this.rebuildMenu();
        u.actionStep = 2;
          return true;
    }
        return false;
	}
}
