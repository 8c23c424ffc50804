/*
 * Runs the game's full-screen canvas. A loop thread polls a one-slot key buffer that keyPressed
 * fills, and under lock passes the key to the help page or to the current scene; it then sleeps
 * frameDelay and finishes any save load the menu asked for. render draws either the framed,
 * scrollable help text or a banded background with the layer stack, widgets and two corner icons,
 * plus a pause banner. The menu key opens a form whose commands load slot 2, show help or exit;
 * skipResume keeps that switch from counting as a pause, while hideNotify and showNotify otherwise
 * pause and resume. switchScene swaps scenes, and centerView clamps the viewport to the map.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas extends GameCanvasBase implements CommandListener {
   /**
    * Raw key codes. keyPressed turns confirmKey into KEY_NUM5, and consumePendingKey intercepts menuKey
    * outside scene state 1.
    */
   private int confirmKey = -6;
   private int menuKey = -7;
   /**
    * One-slot buffer that keyPressed writes and consumePendingKey drains. A second press before
    * the loop reads it replaces the first, and 0 means empty.
    */
   private int pendingKey = 0;
   public GameLayers layers;
   private Command confirmCommand = new Command("确定", Command.OK, 1);
   private Command backCommand = new Command("返回", Command.OK, 1);
   private Form mainMenu;
   /**
    * Frame shown by the right-hand icon in render; 0 and -1 hide it.
    */
   public byte actionFrame = 0;
   /**
    * inputLocked and paused are set by the host's event thread (commands, hideNotify, keys) and
    * read by the game loop's thread, which spins on them, so both are volatile.
    */
   public volatile boolean inputLocked = false;
   public MapView mapView;
   public int mapWidth;
   public int mapHeight;
   /**
    * Milliseconds the loop sleeps after each input pass, so with 100 input is polled about every
    * tenth of a second.
    */
   public int frameDelay = 100;
   /**
    * icons[0] is the right-hand action icon, whose frame follows actionFrame; icons[1] always
    * shows frame 0 at the left.
    */
   private Sprite[] icons = new Sprite[2];
   public boolean running = true;
   public int viewX;
   public int viewY;
   public Screen currentScene;
   public int sceneState;
   /**
    * Guards processInput and switchScene, so a scene is not replaced while it is handling a key.
    */
   public Object lock = new Object();
   public boolean helpVisible = false;
   /**
    * Index of the first help line shown; render clamps it to the line count minus the ten visible
    * rows.
    */
   private int helpScroll = 0;
   /**
    * Save that loadGame reads on the command thread and the loop thread consumes once switchToCity
    * is set.
    */
   private RecordStoreManager pendingLoad = null;
   public volatile boolean paused = false;
   private Vector widgets = new Vector();
   private boolean switchToCity = false;
   /**
    * Starts set, because the first showNotify is no resume: the host calls it before the canvas is
    * current, when it cannot be repainted yet.
    */
   public boolean skipResume = true;

   /**
    * mainMenu is always null here, so the menu form is built once up front; sceneState 1 makes the
    * first processInput create the title screen.
    */
   public MainCanvas(boolean suppressKeyEvents) {
      super(suppressKeyEvents);
      if(this.mainMenu == null) {
         this.buildMainMenu();
      }

      this.icons[0] = new Sprite(DebugLog.loadImage("icon.png"), 12, 12);
      this.icons[1] = new Sprite(DebugLog.loadImage("icon.png"), 12, 12);
      this.setFullScreenMode(true);
      this.layers = new GameLayers();
      this.sceneState = 1;
   }

   private void processInput() throws GameException {
      synchronized(this.lock) {
         if(this.helpVisible) {
            int key = this.consumePendingKey();
            // Keys 5, menuKey and confirmKey close the help page. Outside scene state 1, menuKey
            // has already come back as 0 by this point.
            if(key != KEY_NUM5 && key != this.menuKey && key != this.confirmKey) {
               // 2 scrolls the help text up, 8 scrolls it down
               if(key == KEY_NUM2) {
                  if(this.helpScroll > 0) {
                     --this.helpScroll;
                  }
               } else if(key == KEY_NUM8) {
                  // There is no upper bound here; render clamps helpScroll before drawing.
                  ++this.helpScroll;
               }
            } else {
               this.helpVisible = false;
               this.actionFrame = -1;
            }

            this.requestRender();
            return;
         }

         // Only states 1 to 4 take input; any other state returns with the key still buffered.
         switch(this.sceneState) {
         case 1:
            if(this.currentScene == null) {
               this.currentScene = new TitleScreen();
            }
            break;
         case 2:
         case 3:
         case 4:
            break;
         default:
            return;
         }

         // consumePendingKey returns 0 when nothing was pressed or when it sent the menu key to
         // the menu form, so scenes must treat 0 as no key.
         this.currentScene.onKey(this.consumePendingKey());
      }
   }

   /**
    * Advances the bar one tenth per call. For example, width 176 at mode 3 fills 176*3/10+1 = 53
    * pixels. Nothing here resets GameConfig.loadingStep.
    */
   public final void drawLoadingBar() {
      if(this.sceneState == 2) {
         Graphics graphics = this.getCanvasGraphics();
         graphics.setColor(0);
         graphics.fillRect(0, this.getHeight() - 5, this.getWidth(), 5);
         graphics.setColor(255);
         graphics.fillRect(0, this.getHeight() - 5, GameConfig.loadingStep * this.getWidth() / 10 + 1, 5);
         ++GameConfig.loadingStep;
         this.flushGraphics();
      }

   }

   public final void switchScene(Screen screen) throws GameException {
      synchronized(this.lock) {
         ImageLoader.clearCache();
         // The screen's layer value becomes the scene state, which decides input routing and
         // whether drawLoadingBar draws.
         this.sceneState = screen.layer;
         // Dropping the old scene and the image cache before System.gc lets their memory be
         // reclaimed before enter() loads the new scene.
         this.currentScene = null;
         System.gc();
         this.currentScene = screen;
         this.currentScene.enter();
         Game.getInstance().gameScreen.drawLoadingBar();
         System.gc();
      }
   }

   public final void render(boolean flush) {
      Graphics graphics = this.getCanvasGraphics();
      if(this.helpVisible) {
         Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         // Tiles are 11 pixels, so a 176 by 208 screen gives 16 columns and 18 rows.
         int columns = this.getWidth() / 11;
         int rows = this.getHeight() / 11;
         GridLayer grid = new GridLayer(columns, rows, DebugLog.loadImage("confirm_bg.png"), 11, 11);

         // build the framed background: corners, edges and fill tiles
         for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < columns; ++col) {
               int tile;
               // Tile indices follow a 3 by 3 pattern: corners 1, 3, 7 and 9, edges 2, 4, 6 and 8,
               // and 5 for the interior.
               if(row == 0 && col == 0) {
                  tile = 1;
               } else if(row == 0 && col == columns - 1) {
                  tile = 3;
               } else if(row == rows - 1 && col == columns - 1) {
                  tile = 9;
               } else if(row == rows - 1 && col == 0) {
                  tile = 7;
               } else if(row == 0) {
                  tile = 2;
               } else if(col == 0) {
                  tile = 4;
               } else if(row == rows - 1) {
                  tile = 8;
               } else if(col == columns - 1) {
                  tile = 6;
               } else {
                  tile = 5;
               }

               grid.setCell(col, row, tile);
            }
         }

         // Centers the grid vertically; the leftover height below rows*11 is split above and
         // below.
         grid.setPosition(0, (this.getHeight() - grid.getHeight()) / 2);
         grid.paint(graphics);
         graphics.setFont(font);
         graphics.setColor(16777215);
         String[] lines = new String[]{"游戏介绍：《女娲传》", "是一款大型策略战棋单", "机游戏，由示例游戏工", "作室出品，样本发行公", "司代理发行。", " ", "操作说明：上下左右键", "或2468键控制人物移动", "，左软键或5键为确定，", "右软键为取消或调出系", "统菜单键。游戏进行中", "，小箭头所指的人物为", "当前能够行动的人物。", "在光标停留在当前能够", "行动的人物身上后，按", "5键弹出人物命令菜单，", "上边是移动，左边是攻", "击，右边是休息，下边", "是交换/使用道具；人", "物移动后再次弹出的菜", "单，上面是休息，左边", "是攻击，右边是人物状", "态，下边是交换/使用", "道具。按上下左右键或", "2468键，选择人物命令", "菜单，命令菜单选中后", "会变色。按左软键或5", "键执行选中的人物命令", "菜单。人物移动时，右", "软键取消选择的命令。", " ", "客服电话：", "电话010-55501234", "e-mail:", "service@publisher.example", " ", "资费说明：按次下载每", "次8元，下载后游戏过", "程中不再产生任何费用"};
         this.helpScroll = Math.min(this.helpScroll, lines.length - 10);

         for(int line = 0; line < 10; ++line) {
            // The text is centred as a block ten wide glyphs across and ten lines tall, measured
            // with a single wide character.
            graphics.drawString(lines[line + this.helpScroll], (this.getWidth() - font.stringWidth("用") * 10) / 2, (this.getHeight() - font.getHeight() * 10) / 2 + line * font.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         this.icons[1].setFrame(0);
         this.icons[1].setPosition(0, 196);
         this.icons[1].paint(graphics);
         this.icons[0].setFrame(2);
         this.icons[0].setPosition(164, 196);
         this.icons[0].paint(graphics);
         this.flushGraphics();
      } else {
         // Eight horizontal bands, each an eighth of the height and drawn 10 pixels taller so it
         // overlaps the next one; the last band reaches the bottom edge.
         graphics.setColor(255);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight() / 8);
         graphics.setColor(8959);
         graphics.fillRect(0, 1 * this.getHeight() / 8, this.getWidth(), this.getHeight() / 8 + 10);
         graphics.setColor(17663);
         graphics.fillRect(0, 2 * this.getHeight() / 8, this.getWidth(), this.getHeight() / 8 + 10);
         graphics.setColor(26367);
         graphics.fillRect(0, 3 * this.getHeight() / 8, this.getWidth(), this.getHeight() / 8 + 10);
         graphics.setColor(35071);
         graphics.fillRect(0, 4 * this.getHeight() / 8, this.getWidth(), this.getHeight() / 8 + 10);
         graphics.setColor(43775);
         graphics.fillRect(0, 5 * this.getHeight() / 8, this.getWidth(), this.getHeight() / 8 + 10);
         graphics.setColor(48127);
         graphics.fillRect(0, 6 * this.getHeight() / 8, this.getWidth(), this.getHeight() / 8 + 10);
         graphics.setColor(52479);
         graphics.fillRect(0, 7 * this.getHeight() / 8, this.getWidth(), this.getHeight() - 7 * this.getHeight() / 8 + 10);
         this.layers.paint(graphics, 0, 0);

         try {
            // Widgets paint after the layers in insertion order, so later ones overlap earlier
            // ones. A null or hidden entry is skipped, and a GameException stops the remaining
            // widgets for this frame.
            for(int index = 0; index < this.widgets.size(); ++index) {
               Widget widget;
               if((widget = (Widget)this.widgets.elementAt(index)) != null && widget.visible) {
                  widget.paint(graphics);
               }
            }
         } catch (GameException e) {
            DebugLog.logMessage(e.toString());
            e.printStackTrace();
         }

         this.icons[1].setFrame(0);
         this.icons[1].setPosition(0, 196);
         this.icons[1].paint(graphics);
         // The action icon is hidden in the title state (1) and when actionFrame is 0 or -1.
         if(this.sceneState != 1 && this.actionFrame != -1 && this.actionFrame != 0) {
            this.icons[0].setFrame(this.actionFrame);
            this.icons[0].setPosition(164, 196);
            this.icons[0].paint(graphics);
         }

         // Callers passing false draw into the buffer and flush later themselves.
         if(flush) {
            this.flushGraphics();
         }
      }

      if(this.paused) {
         graphics.setColor(0);
         graphics.fillRect(0, this.getHeight() / 2 - 30, this.getWidth(), 60);
         graphics.setColor(255);
         graphics.fillRect(0, this.getHeight() / 2 - 33, this.getWidth(), 3);
         graphics.fillRect(0, this.getHeight() / 2 + 30, this.getWidth(), 3);
         String message = "按任意键继续游戏";
         graphics.setColor(16777215);
         graphics.drawString(message, (this.getWidth() - graphics.getFont().stringWidth(message)) / 2, (this.getHeight() - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * repaint followed by serviceRepaints makes the paint happen before this returns, so a drawing
    * thread sees its frame on screen before it continues.
    */
   public final void flushGraphics() {
      this.repaint();
      this.serviceRepaints();
   }

   public final void requestRender() {
      this.render(true);
   }

   public final void startLoop() {
      this.runGameLoop();
   }

   public final void addLayer(GridLayer grid) {
      this.layers.append(grid);
   }

   public final void addSprite(Sprite sprite) {
      this.layers.append(sprite);
   }

   public final void removeSprite(Sprite sprite) {
      this.layers.remove(sprite);
   }

   public final Graphics getCanvasGraphics() {
      return this.getGraphics();
   }

   public final int consumePendingKey() {
      int key = 0;
      if(this.pendingKey != 0) {
         key = this.pendingKey;
         this.pendingKey = 0;
      }

      // Every key except the menu key passes through unchanged, and in scene state 1 the menu key
      // does too.
      if(key != this.menuKey || this.sceneState == 1) {
         return key;
      } else if(!this.currentScene.isDone()) {
         // skipResume keeps the hideNotify caused by showing the form from pausing the game; help
         // is closed so that returning shows the scene.
         this.skipResume = true;
         if(this.helpVisible) {
            this.helpVisible = false;
         }

         if(this.mainMenu == null) {
            this.buildMainMenu();
         }

         Display.getDisplay(Game.getInstance().midlet).setCurrent(this.mainMenu);
         this.mainMenu.setCommandListener(this);
         return 0;
      } else {
         // When the scene reports done, the menu key is swallowed.
         return 0;
      }
   }

   public final void keyPressed(int keyCode) {
      // While paused and unlocked, any key only resumes and redraws and is not buffered.
      if(!this.inputLocked && this.paused) {
         this.paused = false;
         this.requestRender();
      } else {
         this.pendingKey = 0;
         // map game actions onto the numeric keypad codes
         switch(this.getGameAction(keyCode)) {
         case UP:
            this.pendingKey = KEY_NUM2;
            break;
         case LEFT:
            this.pendingKey = KEY_NUM4;
            break;
         case RIGHT:
            this.pendingKey = KEY_NUM6;
            break;
         case DOWN:
            this.pendingKey = KEY_NUM8;
            break;
         case FIRE:
            this.pendingKey = KEY_NUM5;
         }

         // Digit codes are checked after game actions, so a digit always yields its own code even
         // if the device maps it to a direction.
         switch(keyCode) {
         case KEY_NUM0:
            this.pendingKey = KEY_NUM0;
            break;
         case KEY_NUM1:
            this.pendingKey = KEY_NUM1;
            break;
         case KEY_NUM2:
            this.pendingKey = KEY_NUM2;
            break;
         case KEY_NUM3:
            this.pendingKey = KEY_NUM3;
            break;
         case KEY_NUM4:
            this.pendingKey = KEY_NUM4;
            break;
         case KEY_NUM5:
            this.pendingKey = KEY_NUM5;
            break;
         case KEY_NUM6:
            this.pendingKey = KEY_NUM6;
            break;
         case KEY_NUM7:
            this.pendingKey = KEY_NUM7;
            break;
         case KEY_NUM8:
            this.pendingKey = KEY_NUM8;
            break;
         case KEY_NUM9:
            this.pendingKey = KEY_NUM9;
         }

         // For unmapped keys, confirmKey becomes 5 and any other nonzero code is buffered raw,
         // which is how menuKey reaches consumePendingKey; for example, -7 with no game action
         // stays -7.
         if(this.pendingKey == 0 && keyCode == this.confirmKey) {
            this.pendingKey = KEY_NUM5;
         } else {
            if(this.pendingKey != 0 || keyCode == 0) {
               return;
            }

            this.pendingKey = keyCode;
         }
      }

   }

   private void runGameLoop() {
      while(this.running) {
         // While paused, the loop spins without sleeping until keyPressed clears paused.
         if(this.paused) {
            continue;
         }

         GameConfig.frameToggle = !GameConfig.frameToggle;
         if(!this.inputLocked && !this.paused) {
            try {
               this.processInput();
            } catch (GameException e) {
               e.printStackTrace();
            } catch (Error e) {
               DebugLog.messages.addElement(e.toString());
            }

            try {
               // The sleep comes after input handling; an interrupted sleep is ignored.
               Thread.sleep(this.frameDelay);
            } catch (Exception e) {
               ;
            }

            // The load requested on commandAction's thread is carried out here on the loop thread,
            // between input passes. The flag and the save are cleared even if loading fails.
            if(this.switchToCity && this.pendingLoad != null) {
               try {
                  PlayerData progress = new PlayerData();
                  progress.load(this.pendingLoad.value);
                  Game.getInstance().progress = progress;
                  this.switchScene(new XmlLoadTask("city2_5"));
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.pendingLoad = null;
               this.switchToCity = false;
            }
         }
      }

   }

   public final void centerView(int centerX, int centerY) {
      int halfWidth = this.getWidth() / 2;
      int halfHeight = this.getHeight() / 2;
      // Clamps the centre so the window stays on the map: with width 176 (half 88) and mapWidth
      // 400, centre 30 becomes 88, giving viewX 0, and centre 380 becomes 312, giving viewX 224.
      if(centerX - halfWidth < 0) {
         centerX = halfWidth;
      } else if(this.mapWidth < halfWidth + centerX) {
         centerX = this.mapWidth - halfWidth;
      }

      if(centerY - halfHeight < 0) {
         centerY = halfHeight;
      } else if(centerY + halfHeight > this.mapHeight) {
         centerY = this.mapHeight - halfHeight;
      }

      // The layer stack and the map view get the same window, and viewX and viewY keep its
      // top-left corner.
      this.layers.setViewWindow(centerX - halfWidth, centerY - halfHeight, this.getWidth(), this.getHeight());
      if(this.mapView != null) {
         this.mapView.setViewport(centerX - halfWidth, centerY - halfHeight, this.getWidth(), this.getHeight());
      }

      this.viewX = centerX - halfWidth;
      this.viewY = centerY - halfHeight;
   }

   public final void addWidget(Widget widget) {
      this.widgets.addElement(widget);
   }

   public final void removeWidget(Widget widget) {
      this.widgets.removeElement(widget);
   }

   public final void clearScene() {
      this.widgets.removeAllElements();

      int index;
      // Removing from the last index down keeps the remaining indices valid as the stack shrinks.
      for(index = this.layers.getSize() - 1; index >= 0; --index) {
         this.layers.remove(this.layers.getLayerAt(index));
      }

      if(this.mapView != null) {
         this.mapView.release();
      }

      if(this.currentScene != null) {
         this.currentScene.release();
      }

   }

   private void buildMainMenu() {
      this.mainMenu = null;
      this.mainMenu = new Form("主 菜 单");
      String[] options = new String[]{"读取存档", "游戏帮助", "退出游戏"};
      // The option order matches the indices handled in commandAction.
      ChoiceGroup group = new ChoiceGroup("请您选择：", Choice.EXCLUSIVE, options, null);
      this.mainMenu.append(group);
      this.mainMenu.addCommand(this.confirmCommand);
      this.mainMenu.addCommand(this.backCommand);
   }

   public final void loadGame() {
      try {
         this.pendingLoad = new RecordStoreManager();
         this.pendingLoad.loadSlot(2);
         // The string "null" marks an empty slot; otherwise the flag lets the loop thread finish
         // the load.
         if(!"null".equals(this.pendingLoad.value)) {
            this.switchToCity = true;
            return;
         }

         // With no save, a message panel is shown for two seconds, blocking the calling thread,
         // and then removed; a GameException while building it abandons the message.
         PagedTextPanel panel = new PagedTextPanel();
         panel.setText("没有有效进度", null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
         panel.show();
         Screen.addWidget(panel);
         Screen.repaint();

         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         Screen.removeWidget(panel);
         Screen.repaint();
      } catch (GameException e) {
         return;
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      // inputLocked stays set while a command is handled, which keeps the loop from running
      // processInput and keeps keyPressed from resuming a pause; it is cleared afterwards,
      // including after the two-second no-save wait.
      if(!this.inputLocked) {
         if(command == this.backCommand) {
            this.inputLocked = true;
            Display.getDisplay(Game.getInstance().midlet).setCurrent(this);
         } else {
            if(command != this.confirmCommand) {
               return;
            }

            this.inputLocked = true;
            // Index 0 loads slot 2, 1 opens the help page over the canvas, and 2 asks the MIDlet
            // to shut down.
            switch(((ChoiceGroup)this.mainMenu.get(0)).getSelectedIndex()) {
            case 0:
               Display.getDisplay(Game.getInstance().midlet).setCurrent(this);
               this.loadGame();
               break;
            case 1:
               Display.getDisplay(Game.getInstance().midlet).setCurrent(this);
               this.helpVisible = true;
               this.requestRender();
               break;
            case 2:
               Game.getInstance().midlet.destroySafely();
            }
         }

         this.inputLocked = false;
      }

   }

   public final void hideNotify() {
      super.hideNotify();
      // Hiding the canvas pauses the game unless skipResume marks this hide as the menu switch.
      if(!this.skipResume) {
         this.inputLocked = true;
         this.paused = true;
      }

   }

   public final void showNotify() {
      super.showNotify();
      // A real resume redraws and unlocks input, but paused stays set, so the banner waits for a
      // key; skipResume is cleared so that the next hide pauses again.
      if(!this.skipResume) {
         this.requestRender();
         this.inputLocked = false;
      }

      this.skipResume = false;
   }

   public static void logPause() {
      System.out.println("pause");
   }
}
