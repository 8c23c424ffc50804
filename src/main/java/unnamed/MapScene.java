/*
 * Runs the world-map scene shown between stages and the town shop that follows it. enter builds
 * the map from the number after the underscore in mapId and sets mode 100. In that mode, key 5, 7
 * or 9 goes straight to enterCity; other non-negative codes not taken by the key switch first play
 * an intro, animate a dot and bounce an arrow. enterCity swaps the map for a town picture and the
 * top trade menu. onKey then routes keys to the open overlay, and handleMenuAction applies each
 * purchase or sale to the player's money and item vectors.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapScene extends Screen {

    /**
     * originX and originY are the x and y passed to every option menu that showTextBox opens, so
     * the top menu and the buy/sell choice both open at 11, 11.
     */
    private int originX;
    private int originY;
    /**
     * Full map picture used by the arrow animation, which cuts a strip from it to paint over the
     * arrow's previous frame; mapLayer is a separate sprite built from the same file in enter.
     */
    private Image mapImage;
    /**
     * Id last passed to openMenu: -1 top menu, 2 sell list, 3 buy list, 5 buy/sell choice.
     * KEY_NUM6 and isDone read it to tell the buy list from the sell list, so it must change only
     * through openMenu.
     */
    private int stage;
    /**
     * One marker sprite per node already reached, created by enter and removed by enterCity; the
     * dot animation reads the first marker's width and height to start from its centre.
     */
    private Sprite[] nodeMarkers;
    /**
     * Item list for buying or selling. When the quantity dialog opens, its widget is taken off the
     * screen but this reference is kept so KEY_NUM6 can put the same list back.
     */
    private MenuScreen listMenu;
    /**
     * Node coordinates in stage order. x is measured from the left edge of the horizontally
     * centred map and y from the top of the screen. Entry n belongs to the mapId suffix n+1, and
     * enter shows markers for entries 0 up to suffix-1.
     */
    private int[][] nodePositions;
    /**
     * Menu mode: -1 town top menu, 3 medicine trade, 1 equipment trade, 100 map view. Each key
     * case in onKey only reacts in the modes it lists, and isDone returns true at once in mode
     * 100.
     */
    public int mode;
    /**
     * 0 selects medicine, which uses medicine templates and goodNames/goodCounts. 1 selects equipment,
     * which uses weapon templates and weaponNames/weaponWears.
     */
    private int tradeKind;
    /**
     * List index captured when the quantity dialog opens; confirming uses it as the item to trade
     * and cancelling uses it to redraw that item's hints.
     */
    private int selectedIndex;
    /**
     * Option menu overlay, used for the top menu and the buy/sell choice.
     */
    public MenuPanel textBox;
    /**
     * Message box shown after a trade; in a trade mode the next select closes it and reopens the
     * buy/sell choice.
     */
    public PagedTextPanel confirmBox;
    /**
     * Quantity dialog; while it is set, keys 2 and 8 change the count, 4 confirms, 6 cancels and
     * select is ignored.
     */
    public QuantityDialog choiceBox;
    /**
     * Catalog ids for the buy lists, filled by enterCity from the game's medicine and weapon
     * tables.
     */
    public Vector medicineList;
    public Vector equipmentList;
    public Vector pendingList;
    /**
     * Which menu the next selection belongs to: 14 top menu, 1 buy/sell choice, 2 buy list, 3 sell
     * list. Every handleMenuAction call in onKey passes this value as the menu id.
     */
    private int subState;
    /**
     * Quantity copied from the dialog on confirm; handleMenuAction multiplies prices by it and
     * sets it back to 0 after each completed trade.
     */
    private int amount;
    /**
     * Id vector of the trade in progress: a catalog vector when buying, the player's own name
     * vector when selling.
     */
    private Vector currentList;
    /**
     * Sprite of the map placed at the top and centred horizontally; half the difference between
     * screen and map width is the x offset added to every node position.
     */
    private Sprite mapLayer;

    /**
     * Only loads the map image and the node table; the map sprites themselves are built later by
     * enter.
     */
    public MapScene() {
        originX = 11;
        originY = 11;
        mapImage = DebugLog.loadImage("map.png");
        listMenu = null;
        nodePositions = (new int[][]{
            {
                162, 74
            }, {
                149, 96
            }, {
                129, 123
            }, {
                122, 48
            }, {
                96, 58
            }, {
                115, 13
            }, {
                55, 56
            }, {
                43, 92
            }, {
                14, 109
            }, {
                35, 124
            }, {
                54, 116
            }, {
                83, 129
            }, {
                99, 89
            }, {
                84, 78
            }, {
                14, 16
            }
        });
        layer = 3;
    }

    /**
     * Keys are the MIDP digit codes. 2 moves up, 8 moves down, 4 confirms a quantity and 6
     * cancels it. 5, 7 and 9 select. Overlays are checked in a
     * fixed order: choice dialog, text menu, list, message. The first one open gets the key.
     * showTextBox and showListMenu never leave textBox and listMenu set together.
     */
    public final void onKey(int keyCode) throws GameException {
        switch (keyCode) {
            // Up: an open quantity dialog counts up first; otherwise an open menu moves its
            // selection up through confirmChoice, or a message with more than one page turns back
            // a page.
            case Canvas.KEY_NUM2:
                switch (mode) {
                    case -1:
                    case 5:
                        if (choiceBox != null) {
                            choiceBox.increase();
                            return;
                        }
                        if (textBox != null) {
                            confirmChoice(0);
                            return;
                        }
                        // A message with a single page ignores the key.
                        if (confirmBox != null && confirmBox.getPageCount() > 1) {
                            confirmBox.prevPage();
                        }
                        return;

                    // The trade modes also accept the key in the item list, where confirmChoice
                    // moves the selection and redraws the item hints.
                    case 1:
                    case 3:
                        if (choiceBox != null) {
                            choiceBox.increase();
                            return;
                        }
                        if (textBox != null) {
                            confirmChoice(0);
                            return;
                        }
                        if (listMenu != null) {
                            confirmChoice(0);
                            return;
                        }
                        if (confirmBox != null && confirmBox.getPageCount() > 1) {
                            confirmBox.prevPage();
                        }
                        return;

                    default:
                        return;
                }

            // Confirm quantity. The count is read before the dialog is removed, then the trade for
            // subState and selectedIndex runs. listMenu is dropped here because its widget was
            // already removed when the dialog opened.
            case Canvas.KEY_NUM4:
                switch (mode) {
                    case 1:
                    case 3:
                        if (choiceBox != null) {
                            choiceBox.pressButton(0);
                            amount = choiceBox.count;
                            Screen.removeWidget(choiceBox);
                            choiceBox = null;
                            listMenu = null;
                            handleMenuAction(subState, selectedIndex);
                        }
                        return;

                    default:
                        return;
                }

            // Select. In the item list this opens the quantity dialog instead of trading at once;
            // in a message it closes the message and returns to the buy/sell choice.
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9: {
                PlayerData progress = Game.getInstance().progress;
                switch (mode) {
                    case -1:
                        // In the top menu the selection goes to handleMenuAction, where subState
                        // 14 handles medicine, equipment or leaving the town.
                        if (textBox != null) {
                            handleMenuAction(subState, textBox.selectedIndex());
                        }
                        return;

                    case 1:
                    case 3:
                        // While the quantity dialog is open only keys 4 and 6 end it, so select
                        // does nothing.
                        if (choiceBox != null) {
                            return;
                        }
                        if (textBox != null) {
                            handleMenuAction(subState, textBox.selectedIndex());
                            return;
                        }
                        if (listMenu != null) {
                            // Kept for the confirm or cancel step that follows the dialog.
                            selectedIndex = listMenu.selectedIndex;
                            switch (subState) {
                                case 2:
                                    switch (tradeKind) {
                                        case 0:
                                            // When buying, the dialog's maximum is what the money
                                            // covers at buyPrice per unit; for example, 250 money
                                            // at 30 each allows 8. buyPrice must not be 0.
                                            if (selectedIndex >= 0 && selectedIndex < medicineList.size()) {
                                                Screen.removeWidget(listMenu);
                                                showChoice(0, (new StringBuffer("您现有金钱")).append(progress.money).append("，您确定要买")
                                                        .append(Game.getInstance().getMedicineTemplate((String) medicineList.elementAt(selectedIndex)).name)
                                                        .append("吗？").toString(), progress.money /
                                                        Game.getInstance().getMedicineTemplate((String) medicineList.elementAt(selectedIndex)).buyPrice);
                                            }
                                            return;

                                        case 1:
                                            if (selectedIndex >= 0 && selectedIndex < equipmentList.size()) {
                                                Screen.removeWidget(listMenu);
                                                showChoice(1, (new StringBuffer("您现有金钱")).append(progress.money).append("，您确定要买")
                                                        .append(Game.getInstance().getWeaponTemplate((String) equipmentList.elementAt(selectedIndex)).name)
                                                        .append("吗？").toString(), progress.money /
                                                        Game.getInstance().getWeaponTemplate((String) equipmentList.elementAt(selectedIndex)).buyPrice);
                                            }
                                            return;

                                        default:
                                            return;
                                    }

                                // Selling medicine lets the dialog go up to the whole stack held
                                // at that index; for example a goodCounts entry of 5 allows 1 to
                                // 5.
                                case 3:
                                    switch (tradeKind) {
                                        case 0:
                                            // The range check keeps an empty or unselected list,
                                            // whose index may lie outside the vector, from opening
                                            // a dialog.
                                            if (selectedIndex >= 0 && selectedIndex < progress.goodNames.size()) {
                                                Screen.removeWidget(listMenu);
                                                showChoice(0, (new StringBuffer("您现有金钱")).append(progress.money).append("，您确定要卖")
                                                        .append(Game.getInstance().getMedicineTemplate((String) progress.goodNames
                                                                        .elementAt(selectedIndex)).name)
                                                        .append("吗？").toString(), ((Integer) progress.goodCounts.elementAt(selectedIndex))
                                                        .intValue());
                                            }
                                            return;

                                        case 1:
                                            if (selectedIndex >= 0 && selectedIndex < progress.weaponNames.size()) {
                                                Screen.removeWidget(listMenu);
                                                // Equipment is sold one at a time. weaponWears
                                                // holds wear, so remaining durability is template
                                                // durability minus that entry; for example, 50 - 12
                                                // shows 38.
                                                showChoice(1, (new StringBuffer("您现有金钱")).append(progress.money).append("，您确定要卖")
                                                        .append(Game
                                                                .getInstance().getWeaponTemplate(
                                                                (String) progress.weaponNames.elementAt(selectedIndex))
                                                                .name)
                                                        .append("(耐久：")
                                                        .append(Game
                                                                .getInstance().getWeaponTemplate(
                                                                (String) progress.weaponNames.elementAt(selectedIndex))
                                                                .durability -
                                                                ((Integer) progress.weaponWears.elementAt(selectedIndex)).intValue())
                                                        .append(")吗？").toString(), 1);
                                            }
                                            return;

                                        default:
                                            return;
                                    }

                                default:
                                    handleMenuAction(subState, textBox.selectedIndex());
                                    return;
                            }
                        }
                        // A message ends each trade; closing it reopens the buy/sell choice for
                        // the same tradeKind and sets subState back to 1.
                        if (confirmBox != null) {
                            Screen.removeWidget(confirmBox);
                            confirmBox = null;
                            openMenu(5);
                            subState = 1;
                        }
                        return;

                    // In the map view select skips the intro and the animation and goes straight
                    // to the town.
                    case 100:
                        enterCity();
                        return;

                    default:
                        return;
                }
            }

            // Cancel quantity: the dialog is removed without trading, the list widget comes back,
            // and the hints are redrawn for the item that had been picked.
            case Canvas.KEY_NUM6:
                switch (mode) {
                    case 1:
                    case 3:
                        if (choiceBox != null) {
                            choiceBox.pressButton(1);
                            Screen.removeWidget(choiceBox);
                            choiceBox = null;
                            Screen.addWidget(listMenu);
                            Screen.repaint();
                            LabelBase info = null;
                            // stage 3 is the buy list, so the id comes from the catalog vectors;
                            // stage 2 is the sell list, so it comes from the player's own vectors
                            // at the same index.
                            if (stage == 3) {
                                info = (tradeKind == 1) ? Game.getInstance().getWeaponTemplate((String)
                                        equipmentList.elementAt(selectedIndex)) : Game.getInstance().getMedicineTemplate((String)
                                        medicineList.elementAt(selectedIndex));
                            } else if (stage == 2) {
                                info = (tradeKind == 1) ? Game.getInstance()
                                        .getWeaponTemplate((String) Game.getInstance().progress.weaponNames.elementAt(selectedIndex))
                                        : Game.getInstance()
                                        .getMedicineTemplate((String) Game.getInstance().progress.goodNames.elementAt(selectedIndex));
                            }
                            showItemInfo(info, tradeKind);
                        }
                        return;

                    default:
                        return;
                }

            // Down mirrors key 2: the dialog counts down, an open menu moves its selection down,
            // and a paged message moves to the next page.
            case Canvas.KEY_NUM8:
                switch (mode) {
                    case -1:
                    case 5:
                    case 1:
                    case 3:
                        if (choiceBox != null) {
                            choiceBox.decrease();
                            return;
                        }
                        if (textBox != null) {
                            confirmChoice(1);
                            return;
                        }
                        if (listMenu != null) {
                            confirmChoice(1);
                            return;
                        }
                        if (confirmBox != null && confirmBox.getPageCount() > 1) {
                            confirmBox.nextPage();
                        }
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
        // Negative key codes and every mode except the map view stop here, so in the map view the
        // intro plays for the remaining non-negative codes, such as 0, 1 or 3.
        if (keyCode < 0 || mode != 100) {
            return;
        }
        // Story intro for the current stage: scroll the text, then animate the path to the next node
        int idx = Integer.parseInt(Game.getInstance().progress.mapId.substring(Game.getInstance().progress.mapId.indexOf("_") + 1)) - 1;
        Graphics g = Game.getInstance().getGraphics();
        // Marks the current node on the map before the intro box covers the bottom of the screen.
        g.drawImage(DebugLog.loadImage("c1.png"), (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0], nodePositions[idx][1], Graphics.TOP | Graphics.LEFT);
        int line = 0;
        int len = 0;
        Font ft = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(ft);
        // Smallest column count whose 11-pixel cells cover the screen width; for a width of 176
        // the loop stops at 16, since 16 times 11 is no longer below 176.
        for (line = 0; line * 11 < Game.getInstance().gameScreen.getWidth(); line++)
            ;
        // Rows enough for two lines of text, then two more for the top and bottom edges; a font 16
        // pixels high needs 32 pixels, so 3 rows, which becomes 5.
        for (len = 0; len * 11 < ft.getHeight() * 2; len++)
            ;
        len += 2;
        // Box built from 11-by-11 cells cut from confirm_bg.png; as the calls below use it, the
        // first two arguments are the column and row counts.
        GridLayer b = new GridLayer(line, len, DebugLog.loadImage("confirm_bg.png"), 11, 11);
        // Tile 5 fills the inside, 4 and 6 the left and right columns, 2 and 8 the top and bottom
        // rows, and 1, 3, 7 and 9 the top-left, top-right, bottom-left and bottom-right corners.
        b.fillCells(1, 1, line - 2, len - 2, 5);
        b.fillCells(0, 1, 1, len - 2, 4);
        b.fillCells(line - 1, 1, 1, len - 2, 6);
        b.fillCells(1, len - 1, line - 2, 1, 8);
        b.fillCells(1, 0, line - 2, 1, 2);
        b.setCell(0, 0, 1);
        b.setCell(line - 1, 0, 3);
        b.setCell(0, len - 1, 7);
        b.setCell(line - 1, len - 1, 9);
        // Characters per text line: the inner width divided by the width of the sample character.
        // With 16 columns the inner width is 14 times 11, or 154, and a 12-pixel character gives
        // 12 per line.
        int perLine = ((line - 2) * 11) / ft.stringWidth("\u6240");
        String conText = null;
        // One intro text for each node index; the fifteen texts match the fifteen entries of
        // nodePositions.
        if (idx == 0) {
            conText = "\u5546\u671d\u672b\u5e74\uff0c\u5546\u738b\u671d\u4e0e\u9644\u5c5e\u56fd\u4e4b\u95f4\u77db\u76fe\u65e5\u6e10\u5c16\u9510\uff0c\u6218\u4e8b\u8fde\u8fde\u3002\u695a\u5929\u5e73\u89c9\u5f97\u4e71\u4e16\u4e4b\u79cb\u6b63\u662f\u5efa\u529f\u7acb\u4e1a\u4e4b\u65f6\uff0c\u9042\u51b3\u5b9a\u79bb\u5f00\u5e73\u9759\u7684\u5c71\u6751\u53bb\u671d\u6b4c\u5bfb\u627e\u81ea\u5df1\u7684\u524d\u7a0b\u3002\u542f\u7a0b\u4e4b\u524d\uff0c\u6309\u7167\u7956\u4e0a\u60ef\u4f8b\u53bb\u9644\u8fd1\u7684\u5973\u5a32\u5bab\u4e0a\u9999\u7948\u798f";
        } else if (idx == 1) {
            conText = "\u695a\u5929\u5e73\u4e00\u884c\u542c\u8bf4\u897f\u6b67\u8d24\u738b\u59ec\u660c\u6b63\u5728\u5180\u5dde\u8ba8\u4f10\u53db\u4e71\u7684\u5180\u5dde\u4faf\u82cf\u62a4\uff0c\u4fbf\u8d76\u5f80\u5180\u5dde\u524d\u53bb\u6295\u5954\u59ec\u660c\u3002\u5f53\u8d76\u5230\u5180\u5dde\u57ce\u7684\u65f6\u6b63\u9047\u4e0a\u4e24\u519b\u4ea4\u6218\u2026\u2026";
        } else if (idx == 2) {
            conText = "\u695a\u5929\u5e73\u5728\u5180\u5dde\u57ce\u4e00\u6218\u8868\u73b0\u51fa\u8272\uff0c\u88ab\u59ec\u660c\u6536\u5230\u5e10\u4e0b\u542c\u7528\u3002\u8fd9\u4e00\u65e5\u59ec\u660c\u547d\u4e3b\u4eba\u516c\u9001\u4e66\u4fe1\u7ed9\u9648\u5858\u5173\u674e\u9756\u3002\u5f53\u4e3b\u4eba\u516c\u4e00\u884c\u6765\u5230\u9648\u5858\u5173\u524d\uff0c\u53d1\u73b0\u9648\u5858\u5173\u56db\u95e8\u7d27\u95ed\u5982\u4e34\u5927\u654c\u2026\u2026";
        } else if (idx == 3) {
            conText = "\u695a\u5929\u5e73\u5728\u9648\u5858\u5173\u9017\u7559\u671f\u95f4\uff0c\u5ffd\u95fb\u897f\u5c90\u6563\u5b9c\u751f\u4e70\u901a\u8d39\u4ef2\u3001\u5c24\u73f2\u4e8c\u4eba\u5e2e\u52a9\u59ec\u660c\u8fd4\u56de\u897f\u5c90\uff0c\u59ec\u660c\u8d81\u8de8\u5b98\u4e4b\u673a\u5df2\u7ecf\u9003\u79bb\u671d\u6b4c\uff0c\u695a\u5929\u5e73\u4e00\u884c\u51b3\u5b9a\u7acb\u5373\u51fa\u53d1\u524d\u53bb\u897f\u5c90\u3002\u5728\u9014\u4e2d\u6b63\u597d\u5de7\u9047\u59ec\u660c\u9677\u5165\u91cd\u56f4\u2026\u2026";
        } else if (idx == 4) {
            conText = "\u59ec\u660c\u7ecf\u5386\u79cd\u79cd\u78e8\u96be\u7ec8\u4e8e\u5e73\u5b89\u56de\u5230\u897f\u5c90\u3002\u56de\u5230\u897f\u5c90\u540e\uff0c\u59ec\u660c\u51b3\u5b9a\u904d\u8bbf\u8d24\u540d\u4e4b\u58eb\uff0c\u4ee5\u52a9\u81ea\u5df1\u4fdd\u4f4f\u897f\u5c90\u3002\u8bbf\u5bfb\u4e86\u5f88\u957f\u65f6\u95f4\u4e00\u76f4\u65e0\u8d24\u58eb\u7684\u97f3\u8baf\uff0c\u59ec\u660c\u7387\u9886\u7fa4\u81e3\u524d\u53bb\u6e2d\u6c34\u6cb3\u8fb9\u6563\u5fc3\u3002\u6b63\u9047\u5230\u4e00\u4f4d\u8001\u7fc1\u906d\u5230\u5996\u602a\u7684\u88ad\u51fb\u2026\u2026";
        } else if (idx == 5) {
            conText = "\u59ec\u660c\u5f97\u77e5\u906d\u5230\u5996\u602a\u88ad\u51fb\u7684\u8001\u6c49\u662f\u6606\u4ed1\u5c71\u7389\u865a\u5bab\u7684\u95e8\u4eba\u59dc\u5b50\u7259\u540e\uff0c\u5341\u5206\u9ad8\u5174\u5c06\u5b50\u7259\u63a5\u8fd1\u897f\u5c90\u5c01\u4e3a\u76f8\u56fd\u6cbb\u7406\u671d\u653f\uff0c\u4e00\u65e5\u59dc\u5b50\u7259\u5411\u59ec\u660c\u8fdb\u8a00\u8ba8\u4f10\u5d07\u4faf\u864e\u3002\u59ec\u660c\u5f00\u59cb\u5e76\u4e0d\u7b54\u5e94\uff0c\u59dc\u5b50\u7259\u4ee5\u6e05\u9664\u4f5e\u81e3\uff0c\u529d\u7ea3\u738b\u6548\u4eff\u5c27\u821c\u7684\u7406\u7531\u8bf4\u670d\u59ec\u660c\uff0c\u4eb2\u81ea\u5e26\u5175\u8ba8\u4f10\u5d07\u4faf\u864e\u2026\u2026";
        } else if (idx == 6) {
            conText = "\u59dc\u5b50\u7259\u5c06\u5d07\u4faf\u864e\u7236\u5b50\u62bc\u9001\u56de\u897f\u5c90\u540e\uff0c\u5c06\u5176\u4e8c\u4eba\u65a9\u9996\u793a\u4f17\u3002\u59ec\u660c\u5728\u5d07\u4faf\u864e\u6b7b\u540e\u5fc3\u795e\u4e0d\u5b9a\uff0c\u4e0d\u4e45\u6492\u624b\u4eba\u5bf0\u3002\u59dc\u5b50\u7259\u7acb\u59ec\u53d1\u4e3a\u6b66\u738b\uff0c\u5e76\u662d\u544a\u5929\u4e0b\u3002\u6d88\u606f\u4f20\u5230\u671d\u6b4c\uff0c\u7ea3\u738b\u9707\u6012\u53d1\u5175\u8ba8\u4f10\u897f\u5c90\u2026\u2026";
        } else if (idx == 7) {
            conText = "\u592a\u5e08\u6587\u4ef2\u5175\u8d25\u897f\u5c90\u540e\uff0c\u6536\u62e2\u8d25\u5175\u6b32\u518d\u6b21\u4e0e\u897f\u5c90\u4eba\u9a6c\u51b3\u4e00\u80dc\u8d1f\u3002\u9014\u4e2d\u9047\u5230\u524d\u6765\u52a9\u81ea\u5df1\u7684\u91d1\u9ccc\u5c9b\u5341\u5929\u541b\u3002\u5728\u5341\u5929\u541b\u7684\u4e3b\u6301\u4e0b\u5728\u897f\u5c90\u57ce\u4e0b\u6446\u4e0b\u5341\u7edd\u5927\u9635\u610f\u6b32\u7528\u6b64\u9635\u6536\u964d\u897f\u5c90\u2026\u2026";
        } else if (idx == 8) {
            conText = "\u6587\u592a\u5e08\u5175\u8d25\u6b32\u9000\u5b88\u6f7c\u5173\uff0c\u59dc\u5b50\u7259\u6d3e\u5175\u622a\u6740\uff0c\u6b32\u5c06\u6587\u592a\u5e08\u94f2\u9664\u3002\u8ffd\u5175\u661f\u591c\u8d76\u8def\u7ec8\u4e8e\u5728\u7edd\u9f99\u5cad\u5c06\u6587\u592a\u5e08\u622a\u4f4f\uff0c\u6587\u4ef2\u7387\u9886\u8d25\u519b\u4e0e\u8ffd\u5175\u5c55\u5f00\u6df7\u6218\u2026\u2026";
        } else if (idx == 9) {
            conText = "\u6587\u4ef2\u6218\u8d25\u540e\uff0c\u59dc\u5b50\u7259\u89c9\u5f97\u65f6\u673a\u6210\u719f\uff0c\u9042\u4e0a\u8868\u9886\u519b\u5411\u671d\u6b4c\u6740\u6765\u2026\u2026\u5728\u897f\u5c90\u8ba8\u4f10\u6218\u4e2d\u5927\u91cf\u622a\u6559\u95e8\u4eba\u4f24\u4ea1\u3002\u622a\u6559\u6559\u4e3b\u95fb\u4fe1\u4eb2\u7387\u4f17\u5f1f\u5b50\u6446\u4e0b\u8bdb\u4ed9\u9635\u62e6\u4f4f\u897f\u5c90\u5927\u519b\u7684\u53bb\u8def\uff0c\u8981\u5411\u59dc\u5b50\u7259\u8ba8\u4e2a\u8bf4\u6cd5\u2026\u2026";
        } else if (idx == 10) {
            conText = "\u8bdb\u4ed9\u9635\u88ab\u7834\u3001\u9635\u524d\u53d7\u8fb1\uff0c\u5f15\u5f97\u901a\u5929\u6559\u4e3b\u5927\u52a8\u809d\u706b\u3002\u901a\u5929\u6559\u4e3b\u518d\u6b21\u805a\u96c6\u624b\u4e0b\u7684\u6559\u4f17\u6446\u4e0b\u4e07\u4ed9\u9635\u8981\u4e3a\u81ea\u5df1\u6b7b\u53bb\u7684\u5f1f\u5b50\u62a5\u4ec7\u5e76\u4ee5\u8840\u524d\u803b\u2026\u2026";
        } else if (idx == 11) {
            conText = "\u901a\u5929\u6559\u4e3b\u56e0\u4e0e\u897f\u5c90\u519b\u8840\u6218\u591a\u573a\uff0c\u6740\u622e\u592a\u591a\u4f24\u4e86\u81ea\u8eab\u7684\u4ed9\u6839\u3002\u6700\u540e\uff0c\u65e0\u5948\u53ea\u5f97\u56de\u81ea\u5df1\u7684\u78a7\u6e38\u5bab\u7597\u4f24\u53bb\u4e86\u3002\u897f\u5c90\u5927\u519b\u5728\u59dc\u5b50\u7259\u7684\u5e26\u9886\u4e0b\uff0c\u51fb\u8d25\u4e86\u901a\u5929\u6559\u4e3b\u4e4b\u540e\u3002\u58eb\u6c14\u5982\u8679\uff0c\u4e00\u8def\u7834\u5173\u53d6\u57ce\uff0c\u8fdb\u5c55\u5341\u5206\u987a\u5229\u3002\u8fd9\u4e00\u65e5\uff0c\u7ec8\u4e8e\u6765\u5230\u4e86\uff0c\u671d\u6b4c\u57ce\u524d\u7684\u6700\u540e\u4e00\u4e2a\u5173\u9698\u2014\u2014\u5b5f\u6d25\u2026\u2026";
        } else if (idx == 12) {
            conText = "\u653b\u7834\u5b5f\u6d25\u4e4b\u540e\uff0c\u671d\u6b4c\u4ee5\u65e0\u9669\u53ef\u5b88\u3002\u897f\u5c90\u5927\u519b\u8fc5\u901f\u653b\u5230\u671d\u6b4c\u57ce\u4e0b\uff0c\u4e16\u4fd7\u6743\u5229\u4e89\u9738\u7684\u6700\u540e\u4e00\u5e55\u7ec8\u4e8e\u5f00\u6f14\u4e86\u2026\u2026";
        } else if (idx == 13) {
            conText = "\u695a\u5929\u5e73\u5f97\u77e5\u805a\u9b42\u65d7\u7684\u53ef\u6015\u4e4b\u5904\u540e\uff0c\u7acb\u5373\u548c\u4f19\u4f34\u5411\u5c01\u795e\u53f0\u8d76\u6765\u3002\u60f3\u8981\u5728\u59dc\u5b50\u7259\u52a8\u7528\u805a\u9b42\u65d7\u4e4b\u524d\u963b\u6b62\u4ed6\uff0c\u963b\u6b62\u4e00\u573a\u6d69\u52ab\u7684\u5230\u6765\u2026..";
        } else if (idx == 14) {
            conText = "\u695a\u5929\u5e73\u6309\u7167\u5730\u56fe\u6240\u6807\u8bb0\u7684\u65b9\u5411\u5411\u5973\u5a32\u5bab\u8d76\u53bb\u2026\u2026";
        }
        // Line count is the character count divided by perLine, rounded up: 30 characters at 12
        // per line give 2 full lines and a remainder, so 3 lines.
        int ch = conText.length();
        if ((ch / perLine) * perLine < conText.length()) {
            ch = ch / perLine + 1;
        } else {
            ch /= perLine;
        }
        String chs[] = new String[ch];
        for (int ll = 0; ll < chs.length; ll++) {
            // Each line takes the next perLine characters; Math.min keeps the last, shorter line
            // inside the string.
            chs[ll] = conText.substring(ll * perLine, Math.min(conText.length(), ll * perLine + perLine));

        }

        // The box sits flush with the bottom edge of the screen.
        b.setPosition(0, Screen.getHeight() - b.getHeight());
        // Text starts one cell above the bottom of the screen and moves up one pixel per frame.
        int index = Screen.getHeight() - 11;
        g.setColor(13434726);

        b.paint(g);
        Game.getInstance().gameScreen.flushGraphics();
        // Clip to the inner rows so text rising past the top edge is not drawn over the border
        // cells.
        g.setClip(0, b.getY() + 11, 11 * line, 11 * (len - 2));
        // Scrolls one pixel every 150 ms until the game screen is paused, key 5 is read, or the
        // block of lines has risen so its bottom is within 23 pixels of the box top.
        for (; !Game.getInstance().gameScreen.paused && Game.getInstance().gameScreen.consumePendingKey() != Canvas.KEY_NUM5 &&
                index + ft.getHeight() * chs.length > b.getY() + 23;) {
            b.paint(g);
            for (int num = 0; num < chs.length; num++)
                g.drawString(chs[num], b.getX() + 11, index + num * ft.getHeight(), Graphics.TOP | Graphics.LEFT);

            index--;
            try {
                Thread.sleep(150L);
                Game.getInstance().gameScreen.repaint();
                Game.getInstance().gameScreen.serviceRepaints();
            } catch (Exception exception) {}
        }

        // Restore the full-screen clip, otherwise all later drawing would stay limited to the text
        // area.
        g.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
        Screen.repaint();

        b.paint(g);
        g.setColor(13434726);
        // After scrolling only the last text line is left in the box, drawn one pixel to the right
        // of the scroll column.
        g.drawString(chs[chs.length - 1], b.getX() + 12, b.getY() + 11, Graphics.TOP | Graphics.LEFT);
        // The node marker is drawn again because the screen repaint above may have covered it.
        g.drawImage(DebugLog.loadImage("c1.png"), (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0], nodePositions[idx][1], Graphics.TOP | Graphics.LEFT);

        Screen.flushScreen();
        Image arrow = DebugLog.loadImage("arrow.png");
        boolean draw = true;
        // The arrow sits half its width right of the node's left edge, and iy lifts it 10 pixels
        // plus half its height above the node's top.
        int ix = (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0] + arrow.getWidth() / 2;
        int iy = nodePositions[idx][1] - arrow.getHeight() / 2 - 10;
        // Dot walks from the previous node towards the current one
        int dotX = (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[(idx - 1 >= 0) ? (idx - 1) : 0][0] +
                nodeMarkers[0].getWidth() / 2;
        // For index 0 there is no earlier node, so the dot starts at the centre of node 0's marker
        // and only walks to its top-left corner.
        int dotY = nodePositions[(idx - 1 >= 0) ? (idx - 1) : 0][1] + nodeMarkers[0].getHeight() / 2;
        g.setColor(16711680);
        // Each step moves up to 10 pixels on each axis separately, then snaps once closer than 10;
        // x going from 100 to 125 takes 110, 120, then 125. The loop ends when both axes reach the
        // node's top-left.
        for (; dotX != (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0] || dotY != nodePositions[idx][1]; ) {
            if (dotX - 10 >= (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0]) {
                dotX -= 10;
            } else if (dotX + 10 <= (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0]) {
                dotX += 10;
            } else {
                dotX = (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0];
            }
            if (dotY - 10 >= nodePositions[idx][1]) {
                dotY -= 10;
            } else if (dotY + 10 <= nodePositions[idx][1]) {
                dotY += 10;
            } else {
                dotY = nodePositions[idx][1];
            }
            // Each dot becomes visible at the next flush, and nothing erases earlier dots, so the
            // path stays on screen as a trail.
            Screen.flushScreen();
            g.fillArc(dotX - 3, dotY - 3, 6, 6, 0, 360);
            g.drawImage(DebugLog.loadImage("c1.png"), (Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[idx][0], nodePositions[idx][1], Graphics.TOP | Graphics.LEFT);
            try {
                Thread.sleep(800L);
            } catch (Exception exception) {}
        }

        // The strip starts at the map's top for a node near it, such as the sixth.
        int top = Math.max(0, iy - 5);
        // Bounce the arrow above the node until the fire key is pressed
        for (; Game.getInstance().gameScreen.consumePendingKey() != Canvas.KEY_NUM5; ) {
            // Paints over the last arrow frame by copying the matching column of mapImage, from
            // top down to the arrow's lower edge; the source x subtracts the map offset because
            // mapImage itself is not shifted.
            g.drawImage(Image.createImage(mapImage, ix - (Screen.getWidth() - mapLayer.getWidth()) / 2, top,
                    arrow.getWidth(), iy + arrow.getHeight() - top, 0), ix, top, Graphics.TOP | Graphics.LEFT);
            // The arrow alternates between 5 pixels higher and its rest position, one frame every
            // half second.
            g.drawImage(arrow, ix, draw ? iy - 5 : iy, Graphics.TOP | Graphics.LEFT);
            Screen.flushScreen();
            draw = !draw;
            try {
                Thread.sleep(500L);
            } catch (Exception e) {}
        }
        // Key 5 ends the bounce, and the scene moves on to the town exactly as a select key would.
        System.gc();
        enterCity();
    }

    /**
     * Replaces the map with the town picture and opens the top trade menu. It relies on the
     * sprites made by enter, since it removes each marker and mapLayer before dropping them.
     */
    private void enterCity() {
        BattleUtil.showLoadingIntro();
        int i;
        for (i = 0; i < nodeMarkers.length; i++) {
            Screen.removeSprite(nodeMarkers[i]);
        }

        Screen.removeSprite(mapLayer);
        mapLayer = null;
        nodeMarkers = null;
        System.gc();
        // The town picture is centred on the screen in both directions.
        Sprite mark = new Sprite(DebugLog.loadImage("city60.png"));
        mark.setPosition((Screen.getWidth() - mark.getWidth()) / 2, (Screen.getHeight() - mark.getHeight()) / 2);
        Screen.addSprite(mark);
        BattleUtil.showLoadingFade();
        // mode -1 and subState 14 mark the top menu, which resetMenu then opens.
        mode = -1;
        subState = 14;
        Enumeration medicineTemplates = Game.getInstance().medicines.elements();
        // medicineList holds medicine ids and equipmentList holds weapon ids. Both are indexed by
        // the buy lists, so they must be filled before any buy menu opens.
        medicineList = null;
        medicineList = new Vector();
        while (medicineTemplates.hasMoreElements()) {
            // Only ids are stored; names and prices are looked up again through the template
            // getters each time a list or hint is built.
            medicineList.addElement(((RecordEntry) medicineTemplates.nextElement()).id);
        }
        Enumeration weaponTemplates = Game.getInstance().weapons.elements();
        equipmentList = null;
        equipmentList = new Vector();
        while (weaponTemplates.hasMoreElements()) {
            equipmentList.addElement(((Equipment) weaponTemplates.nextElement()).id);
        }

        // The catalogs are filled before this call, so the buy lists the player can reach from the
        // top menu find them ready.
        resetMenu();
    }

    /**
     * Reopens the top menu only when mode is -1; any other mode leaves the screen unchanged.
     */
    private void resetMenu() {
        switch (mode) {
            case -1:
                openMenu(-1);
                subState = 14;
                break;
            default:
                break;
        }
    }

    /**
     * Shows a paged message with txt_ud.png and confirm_bg.png cells of 11 pixels. textBox is
     * dropped so onKey, which checks textBox before confirmBox, sends keys 2, 8 and select to the
     * message.
     */
    private void showMessage(String text) {
        if (textBox != null) {
            textBox = null;
        }
        confirmBox = null;
        confirmBox = new PagedTextPanel();
        confirmBox.anchor = 1;
        Screen.addWidget(confirmBox);
        // The text is laid out here; show then makes the box appear.
        confirmBox.setText(text, null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
        confirmBox.show();
    }

    /**
     * Builds the item list from entries of the form name&price as the callers build them, with
     * kind 0 for medicine and 1 for equipment. textBox is cleared so the list is the menu onKey
     * reaches.
     */
    private void showListMenu(String entries[], int kind) {
        // actionFrame on the game screen is set to 2 whenever a list opens.
        Game.getInstance().gameScreen.actionFrame = 2;

        textBox = null;
        listMenu = null;

        listMenu = new MenuScreen();

        Screen.addWidget(listMenu);

        listMenu.setItems(entries, kind);
    }

    /**
     * Opens an option menu at x, y; the zero width and height, column and row counts and title are
     * passed straight through to MenuPanel.open.
     */
    private void showTextBox(Image background, String options[], int x, int y, int w, int h, int columns, int rows, String title) {
        listMenu = null;
        textBox = null;
        textBox = new MenuPanel();
        Screen.addWidget(textBox);
        // The final true argument is passed for every option menu this class opens.
        textBox.open(options, background, x, y, w, h, columns, rows, title, true);
        Screen.repaint();
    }

    /**
     * Opens the quantity dialog with the question text and a count capped at maxCount; unitType
     * follows tradeKind. Both buttons use confirm_button.png at 32 by 16, and only keys 4 and 6
     * close the dialog.
     */
    private void showChoice(int unitType, String question, int maxCount) {
        choiceBox = null;
        choiceBox = new QuantityDialog();

        Screen.addWidget(choiceBox);
        Image bg = DebugLog.loadImage("confirm_bg.png");
        Image button = DebugLog.loadImage("confirm_button.png");
        choiceBox.setup(question, 10, 10, bg, 11, 11, button, 32, 16, button, 32, 16, unitType, maxCount, 0, 0);
    }

    /**
     * Moves the selection of whichever menu is open, up for direction 0 and down otherwise, then
     * redraws hints for the buy and sell lists. index stays 0 when neither menu is open.
     */
    private void confirmChoice(int direction) {
        PlayerData progress = Game.getInstance().progress;
        int index = 0;
        if (textBox != null) {
            if (direction == 0) {
                textBox.scrollUp();
            } else {
                textBox.scrollDown();
            }
            index = textBox.selectedIndex();
        } else if (listMenu != null) {
            if (direction == 0) {
                listMenu.selectPrevious();
            } else {
                listMenu.selectNext();
            }
            index = listMenu.selectedIndex;
        }
        LabelBase info = null;
        switch (subState) {
            case 2:
                // An index outside the vector, such as one on an empty list, leaves the hints as
                // they were and returns before the message removal below.
                if (index < 0 || index >= ((tradeKind == 1) ? equipmentList.size() : medicineList.size())) {
                    return;
                }
                info = (tradeKind == 1) ? Game.getInstance().getWeaponTemplate((String)
                        equipmentList.elementAt(index)) : Game.getInstance().getMedicineTemplate((String)
                        medicineList.elementAt(index));
                showItemInfo(info, tradeKind);
                break;

            case 3:
                if (index < 0 || index >= ((tradeKind == 1) ? progress.weaponNames.size() : progress.goodNames.size())) {
                    return;
                }
                info = (tradeKind == 1) ? Game.getInstance().getWeaponTemplate((String)
                        progress.weaponNames.elementAt(index)) : Game.getInstance().getMedicineTemplate((String)
                        progress.goodNames.elementAt(index));
                showItemInfo(info, tradeKind);
                break;

            default:
                return;
        }
        // Only reached after hints were drawn for a buy or sell list; other subStates return above
        // without touching the message.
        Screen.removeWidget(confirmBox);
    }

    /**
     * Fills the detail hints of the open list; nothing is drawn when obj is null or no list is
     * open. Type 0 reads a RecordEntry, 1 an Equipment and 2 a UnitInfo. Any other type
     * passes null.
     */
    private void showItemInfo(Object obj, int type) {
        // A null template lookup draws nothing and keeps the hints already shown.
        if (obj == null) {
            return;
        }
        String lines[] = null;
        switch (type) {
            default:
                break;

            case 0:
                // Medicine gets two hint lines: its name, then the effect name from effectType and
                // its potency.
                lines = new String[2];
                RecordEntry medicine = (RecordEntry) obj;
                lines[0] = (new StringBuffer("名称：")).append(medicine.name).append("&").toString();
                lines[1] = (new StringBuffer("功能：")).append(BattleUtil.getPotionName(medicine.effectType)).append("&药力：").append(medicine.potency)
                        .toString();
                break;

            case 1:
                lines = new String[2];
                Equipment weapon = (Equipment) obj;
                // classId 5 labels power as healing instead of attack; the absolute value is shown
                // either way, so a power of -20 prints 20.
                lines[0] = (new StringBuffer(
                        String.valueOf((weapon.classId == 5) ? (new StringBuffer("治疗：")).append(Math.abs(weapon.power)).toString() : (
                                (new StringBuffer("攻击：")).append(Math.abs(weapon.power)).toString()
                        )))).append("&职业：").append(BattleUtil.getClassNameById(weapon.classId)).toString();
                // A negative durability prints a dash instead of a number.
                String arms = (new StringBuffer("耐久：")).append((weapon.durability < 0) ? "-" : String.valueOf(weapon.durability)).append("&")
                        .toString();
                lines[1] = arms;
                break;

            case 2:
                lines = new String[5];
                UnitInfo info = (UnitInfo) obj;
                String nm = info.name;
                // Pads the name with spaces to at least 12 characters; a name already that long is
                // kept whole.
                do {
                    if (nm.length() >= 12) {
                        break;
                    }
                    nm = (new StringBuffer(String.valueOf(nm))).append(" ").toString();
                } while (true);

                lines[0] = nm;
                nm = (new StringBuffer("级别：")).append(info.level).toString();
                // Each later line pads its left field so that left field, second label and value
                // reach 12 characters together: a 4-character level field with a 3-character label
                // and a 2-character class name is 9, so 3 spaces are added.
                do {
                    if ((new StringBuffer(String.valueOf(nm))).append("职业：").append(BattleUtil.getClassNameById(info.typeCode))
                            .toString().length() >= 12) {
                        break;
                    }
                    nm = (new StringBuffer(String.valueOf(nm))).append(" ").toString();
                } while (true);

                lines[1] = (new StringBuffer(String.valueOf(nm))).append("职业：").append(BattleUtil.getClassNameById(info.typeCode))
                        .toString();
                nm = (new StringBuffer("生命：")).append(info.maxHealth).toString();
                do {
                    if ((new StringBuffer(String.valueOf(nm))).append("法力：").append(info.mana).toString()
                            .length() >= 12) {
                        break;
                    }
                    nm = (new StringBuffer(String.valueOf(nm))).append(" ").toString();
                } while (true);

                lines[2] = (new StringBuffer(String.valueOf(nm))).append("法力：").append(info.mana).toString();
                nm = (new StringBuffer("力量：")).append(info.strength).toString();
                do {
                    if ((new StringBuffer(String.valueOf(nm))).append("敏捷：").append(info.agility).toString().length() >=
                            12) {
                        break;
                    }
                    nm = (new StringBuffer(String.valueOf(nm))).append(" ").toString();
                } while (true);

                lines[3] = (new StringBuffer(String.valueOf(nm))).append("敏捷：").append(info.agility).toString();
                nm = (new StringBuffer("攻击：")).append(info.strength).toString();
                do {
                    if ((new StringBuffer(String.valueOf(nm))).append("防御：").append(info.defense).toString()
                            .length() >= 12) {
                        break;
                    }
                    nm = (new StringBuffer(String.valueOf(nm))).append(" ").toString();
                } while (true);

                lines[4] = (new StringBuffer(String.valueOf(nm))).append("防御：").append(info.defense).toString();
                break;
        }
        // Hints are drawn only in a list menu; when only an option menu is open, the lines are
        // built and then dropped.
        if (listMenu != null) {
            listMenu.paintHints(lines);
        }
    }

    /**
     * Builds the map view when the mapId suffix is above 0: one marker per reached node, then the
     * map sprite, then mode 100. A suffix of 0 leaves mode and sprites unchanged.
     */
    public final void enter() {
        // Unlike onKey, the suffix is not reduced by one here, so suffix 3 gives markers for nodes
        // 0, 1 and 2.
        int idx = Integer.parseInt(Game.getInstance().progress.mapId.substring(Game.getInstance().progress.mapId.indexOf("_") + 1));
        if (idx > 0) {
            System.gc();
            Game.getInstance().gameScreen.layers.setViewWindow(0, 0, Screen.getWidth(),
                    Screen.getHeight());
            mapLayer = null;
            mapLayer = new Sprite(DebugLog.loadImage("map.png"));
            // The scene is cleared after mapLayer is created but before any sprite is added, so
            // only the markers and map added below remain.
            Game.getInstance().gameScreen.clearScene();
            nodeMarkers = new Sprite[idx];
            Image mark = DebugLog.loadImage("c1.png");
            for (int nu = 0; nu < nodeMarkers.length; nu++) {
                nodeMarkers[nu] = new Sprite(mark);
                nodeMarkers[nu].setPosition((Screen.getWidth() - mapLayer.getWidth()) / 2 + nodePositions[nu][0], nodePositions[nu][1]);
                Screen.addSprite(nodeMarkers[nu]);
            }

            // The map uses the same horizontal offset as the markers, so each marker lands on its
            // node.
            mapLayer.setPosition((Screen.getWidth() - mapLayer.getWidth()) / 2, 0);
            Screen.addSprite(mapLayer);
            mode = 100;
        }
        System.gc();
    }

    /**
     * Applies a selection for menuId: 1 buy/sell choice, 2 buy, 3 sell, 14 top menu. In menu 1 a
     * selection of -1 closes back to the top menu, and in menu 14 it switches to an XmlLoadTask
     * for the current mapId.
     */
    private void handleMenuAction(int menuId, int selection) throws GameException {
        PlayerData progress = Game.getInstance().progress;
        LabelBase info = null;
        // Dropping the message reference keeps onKey from sending keys to a message that is no
        // longer current.
        if (confirmBox != null) {
            confirmBox = null;
        }
        switch (menuId) {
            case 1:
                switch (selection) {
                    case 0:
                        // Option 0 opens the buy list with openMenu 3 and subState 2, option 1 the
                        // sell list with openMenu 2 and subState 3; the menu id and subState
                        // numbers differ on purpose of their own schemes, so both must be set.
                        Screen.removeWidget(textBox);
                        openMenu(3);
                        subState = 2;
                        return;

                    case 1:
                        Screen.removeWidget(textBox);
                        openMenu(2);
                        subState = 3;
                        return;

                    case -1:
                        closeMessage();
                        return;

                    default:
                        return;
                }

            case 2:
                // currentList picks the catalog for the current tradeKind so the lookup below
                // matches the list that was shown.
                switch (tradeKind) {
                    case 0:
                        currentList = medicineList;
                        break;

                    case 1:
                        currentList = equipmentList;
                        break;
                }
                // A selection at or past the end of the catalog does nothing.
                if (selection < currentList.size()) {
                    info = (tradeKind == 1) ? Game.getInstance().getWeaponTemplate((String)
                            currentList.elementAt(selection)) : Game.getInstance().getMedicineTemplate((String)
                            currentList.elementAt(selection));
                    // Buying costs buyPrice per unit, so 3 at 30 needs 90 money. If the money falls
                    // short, nothing changes and the player is told how much is left.
                    if (progress.money >= info.buyPrice * amount) {
                        switch (tradeKind) {
                            case 0:
                                boolean found = false;
                                // Medicine stacks: an id already held gets amount added to its
                                // count. A new id is appended to goodNames and goodCounts
                                // together so the two stay index-aligned.
                                for (int un = 0; un < progress.goodNames.size(); un++) {
                                    if (((String) progress.goodNames.elementAt(un)).equals(info.id)) {
                                        progress.goodCounts.setElementAt(new Integer(((Integer) progress.goodCounts
                                                .elementAt(un)).intValue() + amount), un);
                                        found = true;
                                    }
                                }

                                if (!found) {
                                    progress.goodNames.addElement(info.id);
                                    progress.goodCounts.addElement(new Integer(amount));
                                }
                                break;

                            case 1:
                                // Equipment does not stack: each piece bought appends one entry
                                // with wear 0.
                                for (int n = 0; n < amount; n++) {
                                    progress.weaponNames.addElement(info.id);
                                    progress.weaponWears.addElement(new Integer(0));
                                }
                                break;
                        }
                        // Money is taken after the goods are added, by the same buyPrice times
                        // amount that was checked above.
                        progress.money -= info.buyPrice * amount;
                        // The list is removed before the thank-you message so the message is the
                        // only overlay left.
                        Screen.removeWidget(listMenu);
                        showMessage((new StringBuffer("谢谢光顾小店生意,")).append(info.buyPrice * amount).append(
                                "银子收下了，这是您的").append(info.name).append("客官以后还要常来呦!").toString());
                        amount = 0;
                    } else {
                        Screen.removeWidget(listMenu);
                        showMessage((new StringBuffer("对不起，您的金钱不够了。您还有")).append(progress.money).toString());
                    }
                    return;
                }
                return;

            // vc is the vector paired with currentList, counts for medicine and wear values for
            // equipment; both are edited at the same index so the pair stays aligned.
            case 3:
                Vector vc = new Vector();
                switch (tradeKind) {
                    case 0:
                        currentList = progress.goodNames;
                        vc = progress.goodCounts;
                        break;

                    case 1:
                        currentList = progress.weaponNames;
                        vc = progress.weaponWears;
                        break;
                }
                if (selection < currentList.size()) {
                    info = (tradeKind == 1) ? Game.getInstance().getWeaponTemplate((String)
                            currentList.elementAt(selection)) : Game.getInstance().getMedicineTemplate((String)
                            currentList.elementAt(selection));
                    // Equipment removes a single entry whatever amount is, since the dialog opened
                    // for it had a maximum of 1.
                    if (tradeKind == 1) {
                        currentList.removeElementAt(selection);
                        vc.removeElementAt(selection);
                    } else if (tradeKind == 0) {
                        // Medicine removes the whole entry once the count would reach 0 or below;
                        // with 5 held, selling 5 removes it and selling 2 leaves 3.
                        if ((((Integer) vc.elementAt(selection)).intValue() - amount) <= 0) {
                            currentList.removeElementAt(selection);
                            vc.removeElementAt(selection);
                        } else {
                            vc.setElementAt(new Integer(((Integer) vc.elementAt(selection)).intValue() - amount),
                                    selection);
                        }
                    }
                    // Selling pays sellPrice per unit, the price shown after '&' in the sell list;
                    // for example, 2 at 15 gives 30.
                    progress.money = progress.money + info.sellPrice * amount;
                    Screen.removeWidget(listMenu);
                    showMessage((new StringBuffer("谢谢光顾小店生意,")).append(info.name).append("收下了，这是您的")
                            .append(info.sellPrice * amount).append("银子").append("客官以后还要常来呦!").toString());
                    // amount is cleared so the next trade starts from a fresh dialog count.
                    amount = 0;
                    return;
                }
                return;

            case 14:
                // The top menu is taken off the screen before the next menu opens, whatever the
                // selection.
                if (textBox != null) {
                    Game.getInstance().gameScreen.removeWidget(textBox);
                    textBox = null;
                }

                // Option 0 enters medicine trade (tradeKind 0, mode 3) and option 1 equipment
                // trade (tradeKind 1, mode 1); both open the buy/sell choice with subState 1.
                switch (selection) {
                    default:
                        break;

                    case 0:
                        tradeKind = 0;
                        openMenu(5);
                        subState = 1;
                        mode = 3;
                        break;

                    case 1:
                        tradeKind = 1;
                        openMenu(5);
                        subState = 1;
                        mode = 1;
                        break;

                    case -1:
                        // Leaving the town loads the scene for the current mapId through the game
                        // screen.
                        XmlLoadTask xml = new XmlLoadTask(progress.mapId);
                        Game.getInstance().gameScreen.switchScene(xml);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Records menuId in stage and builds the matching overlay: -1 top menu, 2 sell list from the
     * player's vectors, 3 buy list from the catalogs, 5 buy/sell choice for the current tradeKind.
     */
    private void openMenu(int menuId) {
        stage = menuId;
        PlayerData progress = Game.getInstance().progress;
        switch (menuId) {
            case -1: {
                String options[] = {
                        "药品交易", "武器交易"
                };
                showTextBox(DebugLog.loadImage("menubg.png"), options, originX, originY, 0, 0, 2, 3, "开始战斗");
                break;
            }

            case 2: {
                String options[];

                int idx = 0;
                int sz = 0;
                switch (tradeKind) {
                    case 0:
                        idx = 0;
                        sz = 0;
                        // Each medicine sell entry reads the name, an x and the count, then & and
                        // sellPrice, one entry per goodNames index.
                        options = new String[progress.goodNames.size()];
                        for (; sz < progress.goodNames.size();) {

                            options[sz] = (new StringBuffer(
                                    String.valueOf(Game.getInstance().getMedicineTemplate(
                                            (String) progress.goodNames.elementAt(sz)).name))).append("x").append(
                                    progress.goodCounts.elementAt(sz)).append("&").append(Game.getInstance()
                                    .getMedicineTemplate((String) progress.goodNames.elementAt(sz)).sellPrice).toString();

                            sz++;
                        }

                        showListMenu(options, 0);
                        // Hints are drawn at once for the list's starting selection; an empty list
                        // has no valid index and draws none.
                        idx = listMenu.selectedIndex;

                        if (idx < 0 || idx >= progress.goodNames.size()) {
                            break;
                        }
                        showItemInfo(Game.getInstance().getMedicineTemplate((String) progress.goodNames
                                .elementAt(idx)), 0);
                        break;

                    case 1:
                        idx = 0;
                        sz = 0;
                        options = new String[progress.weaponNames.size()];
                        for (; sz < progress.weaponNames.size();) {
                            // Equipment sell entries show only name and sellPrice, one per owned
                            // piece, so identical pieces appear as repeated entries.
                            options[sz] = (new StringBuffer(
                                    String.valueOf(Game.getInstance().getWeaponTemplate(
                                            (String) progress.weaponNames.elementAt(sz)).name))).append("&")
                                    .append(Game
                                            .getInstance().getWeaponTemplate((String) progress.weaponNames
                                                    .elementAt(sz)).sellPrice).toString();

                            sz++;
                        }
                        showListMenu(options, 1);
                        idx = listMenu.selectedIndex;
                        if (idx < 0 || idx >= progress.weaponNames.size()) {
                            break;
                        }
                        showItemInfo(Game.getInstance().getWeaponTemplate((String) progress.weaponNames
                                .elementAt(idx)), 1);
                        break;
                }

                break;
            }

            // The buy list is built from currentList, which is set to the catalog for the current
            // tradeKind.
            case 3: {
                switch (tradeKind) {
                    case 0:
                        currentList = medicineList;
                        // Buy-list entries read name & buy price and follow the catalog vectors
                        // built by enterCity, in the same order.
                        String medicineEntries[] = new String[currentList.size()];
                        for (int nu = 0; nu < currentList.size();) {
                            medicineEntries[nu] = (new StringBuffer(String.valueOf(
                                    Game.getInstance().getMedicineTemplate((String) currentList.elementAt(nu)).name)))
                                    .append("&").append(Game.getInstance().getMedicineTemplate((String)
                                            currentList.elementAt(nu)).buyPrice).toString();

                            nu++;
                        }

                        showListMenu(medicineEntries, 0);
                        break;

                    case 1:
                        currentList = equipmentList;
                        String weaponEntries[] = new String[currentList.size()];
                        for (int nu = 0; nu < currentList.size();) {
                            weaponEntries[nu] = (new StringBuffer(
                                    String.valueOf(Game.getInstance().getWeaponTemplate((String) currentList
                                            .elementAt(nu)).name))).append("&").append(Game
                                    .getInstance().getWeaponTemplate((String) currentList.elementAt(nu))
                                    .buyPrice).toString();

                            nu++;
                        }

                        showListMenu(weaponEntries, 1);
                        break;
                }

                // As in the sell list, hints are drawn for the starting selection only when it
                // lies inside the catalog.
                int nu = listMenu.selectedIndex;
                if (nu < 0 || nu >= currentList.size()) {
                    break;
                }
                if (tradeKind == 1) {
                    showItemInfo(Game.getInstance().getWeaponTemplate((String) currentList.elementAt(nu)), tradeKind);
                    break;
                }

                if (tradeKind == 0) {
                    showItemInfo(Game.getInstance().getMedicineTemplate((String) currentList.elementAt(nu)), tradeKind);
                }

                break;
            }

            // Both trade kinds use the same menu layout and title; only the two option texts
            // differ.
            case 5:
                switch (tradeKind) {
                    case 0: {
                        String options[] = {
                                "\u4e70\u5165\u836f\u54c1", "\u5356\u51fa\u836f\u54c1"
                        };
                        showTextBox(DebugLog.loadImage("menubg.png"), options, originX, originY, 0, 0, 2, 3, "返回上级");
                        break;
                    }

                    case 1: {
                        String options[] = {
                                "\u4e70\u5165\u88c5\u5907", "\u5356\u51fa\u88c5\u5907"
                        };
                        showTextBox(DebugLog.loadImage("menubg.png"), options, originX, originY, 0, 0, 2, 3, "返回上级");
                        break;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Leaves a trade for the top menu by removing the option menu and restoring mode -1 and
     * subState 14 before resetMenu reopens it.
     */
    private void closeMessage() {
        Screen.removeWidget(textBox);
        subState = 14;
        mode = -1;
        resetMenu();
    }

    /**
     * Empties medicineList and pendingList before dropping them, and drops the choiceBox and
     * textBox references.
     */
    public final void release() {
        choiceBox = null;
        if (medicineList != null) {
            medicineList.removeAllElements();
        }
        medicineList = null;
        textBox = null;
        if (pendingList != null) {
            pendingList.removeAllElements();
        }
        pendingList = null;
    }

    /**
     * Always true in the map view. After a buy or sell list it removes any list, message and
     * dialog, restores the trade mode from tradeKind, reopens the buy/sell choice and returns
     * true; in other stages it returns false and changes nothing.
     */
    public final boolean isDone() {
        if (mode == 100) {
            return true;
        }
        switch (stage) {
            default:
                return false;

            // openMenu sets stage to 5 here, so an immediate second call falls to the default and
            // returns false.
            case 2:
            case 3:
                if (listMenu != null) {
                    Screen.removeWidget(listMenu);
                    listMenu = null;
                }
                if (confirmBox != null) {
                    Screen.removeWidget(confirmBox);
                    confirmBox = null;
                }
                if (choiceBox != null) {
                    Screen.removeWidget(choiceBox);
                    choiceBox = null;
                }
                switch (tradeKind) {
                    case 0:
                        mode = 3;
                        break;
                    case 1:
                        mode = 1;
                        break;
                    default:
                        break;
                }
                openMenu(5);
                subState = 1;
                break;
        }
        return true;
    }
}
