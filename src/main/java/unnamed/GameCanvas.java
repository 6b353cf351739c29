/*
 * Runs the game's front end on a fixed 240x320 canvas. A thread started by start loops while
 * running is true: it calls updateState, steps the shared ScriptRunner, requests a repaint and
 * then sleeps so each frame lasts at least frameDelay milliseconds. The static state code decides
 * what drawScreen paints and which handler keyPressed calls. setState loads or drops the images
 * and text a state needs, then resets frameCount before switching. From the splash (14) control
 * moves to the intro (9999) and the title menu (16), then to help, about, the link and exit
 * prompts, or the game, whose drawing, updating and key handling subclasses supply.
 */
package unnamed;

import game.GameMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements GameData, Runnable {
   public static boolean running;
   /**
    * Minimum frame length in milliseconds: start sets it to 20 and entering the title menu raises
    * it to 80.
    */
   public static int frameDelay;
   /**
    * Screen code read by drawScreen, keyPressed, keyReleased and updateState; in the shown code
    * only setState assigns it.
    */
   public static int state;
   /**
    * Frames since the last setState; the logo screen (15) moves on to the title once this reaches
    * 20.
    */
   public int frameCount;
   /**
    * Raw code of the latest key press; the private handlers read it through mapKey instead of
    * taking the key as a parameter.
    */
   public int lastKey;
   public static ScriptRunner updater = ScriptRunner.getInstance();
   public Thread thread;
   /**
    * Set by checkSavedGame from whether the record store holds any records; the title menu skips
    * entry 1 while it is false.
    */
   public boolean hasSavedGame;
   public static String recordStoreName = "QINDIGUO";
   public RecordStore recordStore;
   public static int saveRecordId = 0;
   public static int screenState;
   public static boolean resumingSave = false;
   public Image logoImage;
   public Image titleImage;
   public Image titleMenuImage;
   public String[] helpLines = null;
   public String[] aboutLines = null;
   /**
    * Selected title entry, 0 to 6. The link prompt also reads it to tell the link entry (2) from
    * the exit path (6).
    */
   public int menuIndex;
   private Image splashLogo;
   private Image splashPicture;
   public Image introBackground;
   public Image introTile;
   public Image sponsorLogo;
   public Image publisherLogo;
   public Image[] introFrames = new Image[3];
   public Image introMiddle;
   public Image introRight;
   public Image linkBackground;
   private static int introLength = 60;
   /**
    * updateState leaves the intro once the timer falls to this value, so the intro spans 65 paints
    * counting down from 60.
    */
   private static int introEnd = -5;
   /**
    * Countdown shared by the splash and the intro, decremented once per paint in their draw
    * methods rather than per update.
    */
   private int timer;
   private int[] menuPosition = new int[]{99, 287};

   /**
    * Must be called once to begin: it turns on full screen, starts the frame thread and enters the
    * splash state.
    */
   public final void start() {
      this.setFullScreenMode(true);
      running = true;
      frameDelay = 20;
      this.thread = new Thread(this);
      this.thread.start();
      setState(14);
   }

   public void paint(Graphics graphics) {
      this.drawScreen(graphics);
   }

   /**
    * Resets the clip to the full screen before filling, because drawTitle leaves a narrow clip
    * behind.
    */
   public static void fillScreen(Graphics graphics, int color) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
   }

   public static void fillWhite(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
   }

   public final void drawScreen(Graphics graphics) {
      // States 21, 24, 25 and 30, like unknown codes, paint nothing here.
      switch(state) {
      case 14:
         fillWhite(graphics);
         this.drawSplash(graphics);
         return;
      case 15:
         this.drawLogo(graphics);
         return;
      case 16:
         this.drawTitle(graphics);
         return;
      case 20:
         this.drawGame(graphics);
         return;
      case 21:
      case 24:
      case 25:
      case 30:
         return;
      case 22:
         this.drawHelp(graphics);
         return;
      case 23:
         this.drawAbout(graphics);
         return;
      case 9999:
         this.drawIntro(graphics);
         return;
      case 33333:
         this.drawLinkConfirm(graphics);
         return;
      case 33334:
         drawExitConfirm(graphics);
         break;
      default:
         break;
      }
   }

   /**
    * Anchor 36 is bottom-left and 40 is bottom-right, so the labels sit over the left and right
    * soft keys that handleExitKey checks.
    */
   private static void drawExitConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString("是否退出？", 120, 130, 17);
      graphics.drawString("是", 5, 315, 36);
      graphics.drawString("否", 235, 315, 40);
   }

   private void drawAbout(Graphics graphics) {
      fillScreen(graphics, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(font);
      int charWidth = font.charWidth('我');
      int lineHeight = font.getHeight();
      // Centres the heading by treating it as four characters, each as wide as one CJK glyph.
      graphics.drawString("游戏关于", (240 - charWidth * 4) / 2, 10, 0);
      graphics.drawString("返回", 240 - graphics.getFont().stringWidth("返回") - 2, 320 - graphics.getFont().getHeight() - 2, 0);

      // Lines start 35 px down, one font height apart, with no scrolling, so only as many as fit
      // on the screen are visible.
      for(int line = 0; line < this.aboutLines.length; ++line) {
         graphics.drawString(this.aboutLines[line], 8, 35 + line * lineHeight, 0);
      }

   }

   private void drawHelp(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(font);
      int charWidth = font.charWidth('我');
      int lineHeight = font.getHeight();
      graphics.drawString("游戏帮助", (240 - charWidth * 4) / 2, 10, 0);
      graphics.drawString("返回", 240 - graphics.getFont().stringWidth("返回") - 2, 320 - graphics.getFont().getHeight() - 2, 0);

      // helpLines is filled by setState(22) before state becomes 22, so it is set whenever this
      // runs.
      for(int line = 0; line < this.helpLines.length; ++line) {
         graphics.drawString(this.helpLines[line], 8, 35 + line * lineHeight, 0);
      }

   }

   /**
    * Which prompt appears depends on the entry that led here: 2 is the title link entry, 6 comes
    * from confirming the exit prompt. Any other index leaves a black screen.
    */
   private void drawLinkConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(font);
      if(this.menuIndex == 2) {
         graphics.drawImage(this.linkBackground, 120, 160, 3);
         graphics.drawString("你确定要访问", 120, 100, 17);
         graphics.drawString("游戏频道", 120, 130, 17);
         graphics.drawString("并退出游戏吗？", 120, 160, 17);
         graphics.drawString("确定", 5, 315, 36);
         graphics.drawString("返回", 235, 315, 40);
      } else if(this.menuIndex == 6) {
         graphics.drawImage(this.linkBackground, 120, 160, 3);
         graphics.drawString("更多精彩游戏", 120, 100, 17);
         graphics.drawString("尽在游戏频道", 120, 130, 17);
         graphics.drawString("wap.publisher.example", 120, 160, 17);
         graphics.drawString("确定", 5, 315, 36);
         graphics.drawString("退出", 235, 315, 40);
      }

   }

   public abstract void drawGame(Graphics graphics);

   private void drawTitle(Graphics graphics) {
      graphics.drawImage(this.titleImage, 120, 160, 3);
      // The menu strip holds one 20px row per entry; the clip shows only the selected one.
      graphics.setClip(this.menuPosition[0], this.menuPosition[1], 65, 20);
      // Example: with menuIndex 2 the strip moves up 40 px, so its rows 40 to 59 show in the
      // window at y 287.
      graphics.drawImage(this.titleMenuImage, this.menuPosition[0], this.menuPosition[1] - 20 * this.menuIndex, 20);
   }

   private void drawLogo(Graphics graphics) {
      graphics.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) / 2, (320 - this.logoImage.getHeight()) / 2, 0);
   }

   /**
    * Images load on first paint and are kept. A failed load leaves the field null, so the next
    * paint tries again.
    */
   private void drawSplash(Graphics graphics) {
      --this.timer;
      fillScreen(graphics, 0);
      if(this.splashLogo == null) {
         try {
            this.splashLogo = Image.createImage("/qindiguo.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(this.splashPicture == null) {
         try {
            this.splashPicture = Image.createImage("/pic_4.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      graphics.drawImage(this.splashLogo, 120, 130, 3);
      graphics.drawImage(this.splashPicture, 120, 230, 3);
      // timer starts at 40 in setState(14), so the enter label shows after 40 paints, the same
      // point at which keyPressed begins accepting keys.
      if(this.timer <= 0) {
         graphics.setColor(16777215);
         graphics.setFont(font);
         graphics.drawString("进入", 0, 320, 36);
      }

   }

   // Three images flip through the animation frames at staggered times as the timer counts down.
   private void drawIntro(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(this.introBackground, 120, 160, 3);
      // Each slot shows a still image, then cycles the three frames, then shows a final image.
      // Example: at timer 30 the left slot draws introFrames[2 - 31 % 3] = introFrames[1]; the +1
      // and +2 offsets keep the three cycles out of step.
      if(this.timer > 40) {
         graphics.drawImage(this.introTile, 70, 155, 3);
      } else if(this.timer > 25) {
         graphics.drawImage(this.introFrames[2 - (this.timer + 1) % 3], 70, 155, 3);
      } else {
         graphics.drawImage(this.publisherLogo, 67, 160, 3);
      }

      // The middle slot cycles while timer is 19 to 35 and the right slot while it is 11 to 30, so
      // the three slots settle one after another.
      if(this.timer > 35) {
         graphics.drawImage(this.introMiddle, 120, 160, 3);
      } else if(this.timer > 18) {
         graphics.drawImage(this.introFrames[2 - this.timer % 3], 120, 155, 3);
      } else {
         graphics.drawImage(this.introTile, 120, 160, 3);
      }

      if(this.timer > 30) {
         graphics.drawImage(this.introRight, 170, 160, 3);
      } else if(this.timer > 10) {
         graphics.drawImage(this.introFrames[2 - (this.timer + 2) % 3], 170, 155, 3);
      } else {
         graphics.drawImage(this.sponsorLogo, 171, 160, 3);
      }

      // Decrementing after drawing means the first paint uses the full starting value of 60.
      --this.timer;
   }

   /**
    * Taps with y above 240 act as soft keys: the left half sends -6 and the right half -7. A tap
    * exactly at x 120, or higher on the screen, does nothing.
    */
   public void pointerPressed(int x, int y) {
      if(x < 120 && y > 240) {
         this.keyPressed(-6);
      } else if(x > 120 && y > 240) {
         this.keyPressed(-7);
      }

   }

   public void pointerReleased(int x, int y) {
      if(x < 120 && y > 240) {
         this.keyReleased(-6);
      } else if(x > 120 && y > 240) {
         this.keyReleased(-7);
      }

   }

   /**
    * Only the game state reacts to releases; all other screens act on presses alone.
    */
   public void keyReleased(int key) {
      super.keyReleased(key);
      switch(state) {
      case 20:
         this.handleGameKeyRelease();
         return;
      default:
      }
   }

   public abstract void handleGameKeyRelease();

   /**
    * Stores the key before dispatching, because every handler except handleGameKey reads lastKey.
    */
   public void keyPressed(int key) {
      this.lastKey = key;
      switch(state) {
      case 14:
         if(this.timer <= 0) {
            this.handleSplashKey();
         }
         break;
      case 16:
         this.handleTitleKey();
         break;
      case 20:
         this.handleGameKey(key);
         break;
      case 22:
         this.handleHelpKey();
         break;
      case 23:
         this.handleAboutKey();
         break;
      case 33333:
         this.handleLinkKey();
         break;
      case 33334:
         this.handleExitKey();
      }

   }

   /**
    * Confirming goes to the link prompt with menuIndex still 6, so its exit variant appears. Going
    * back to the title resets menuIndex to 0.
    */
   private void handleExitKey() {
      if(mapKey(this.lastKey) == -6) {
         setState(33333);
      } else if(mapKey(this.lastKey) == -7) {
         setState(16);
      }

   }

   private void handleAboutKey() {
      if(mapKey(this.lastKey) == -7) {
         setState(16);
      }

   }

   private void handleHelpKey() {
      if(mapKey(this.lastKey) == -7) {
         setState(16);
      }

   }

   public abstract void handleGameKey(int key);

   /**
    * Example: up from 0 wraps to 6; down from 2 lands on 3 and jumps to 4; down from 0 without a
    * save skips 1 and stops at 2.
    */
   private void handleTitleKey() {
      if(mapKey(this.lastKey) == -3) {
         --this.menuIndex;
         if(this.menuIndex < 0) {
            this.menuIndex = 6;
         }

         // Entry 1 (continue) is skipped without a saved game, entry 3 always.
         if(this.menuIndex == 1 && !this.hasSavedGame) {
            --this.menuIndex;
         }

         if(this.menuIndex == 3) {
            this.menuIndex = 2;
            return;
         }
      } else if(mapKey(this.lastKey) == -4) {
         ++this.menuIndex;
         if(this.menuIndex > 6) {
            this.menuIndex = 0;
         }

         if(this.menuIndex == 1 && !this.hasSavedGame) {
            ++this.menuIndex;
         }

         if(this.menuIndex == 3) {
            this.menuIndex = 4;
            return;
         }
      } else if(mapKey(this.lastKey) == -6 || mapKey(this.lastKey) == -5) {
         switch(this.menuIndex) {
         case 0:
            resumingSave = false;
            setState(20);
            return;
         case 1:
            if(this.hasSavedGame) {
               resumingSave = true;
               setState(20);
               return;
            }
            break;
         case 2:
            setState(33333);
            return;
         case 3:
            return;
         case 4:
            setState(22);
            return;
         case 5:
            setState(23);
            return;
         case 6:
            setState(33334);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Confirming asks the platform to open the link and then quits, even if the request threw. Back
    * returns to the title from entry 2 but quits from the exit variant.
    */
   private void handleLinkKey() {
      if(mapKey(this.lastKey) == -6) {
         String url = "http://portal.publisher.example/go";

         try {
            GameMIDlet.instance.platformRequest(url);
         } catch (Exception e) {
            e.printStackTrace();
         }

         GameMIDlet.quit();
      } else if(mapKey(this.lastKey) == -7) {
         if(this.menuIndex == 2) {
            setState(16);
         } else if(this.menuIndex == 6) {
            GameMIDlet.quit();
         }
      }

   }

   /**
    * Reading the record store here sets hasSavedGame before the title menu, which needs it, is
    * reached.
    */
   private void handleSplashKey() {
      if(mapKey(this.lastKey) == -6 || mapKey(this.lastKey) == -5) {
         this.checkSavedGame();
         setState(9999);
      }

   }

   /**
    * Resources are prepared before state is assigned, so drawScreen only sees a state after its
    * images or text are ready. Entering 16 also resets menuIndex, and entering 20 drops the title
    * images before enterGame.
    */
   public final void setState(int newState) {
      switch(newState) {
      case 14:
         this.logoImage = null;
         this.timer = 40;
         ImageLoader.unload("/logo");
         break;
      case 15:
         ImageLoader.unload("/cplogo.png");
         this.logoImage = ImageLoader.load("/logo.png");
         break;
      case 16:
         frameDelay = 80;
         this.titleImage = ImageLoader.load("/title.png");
         this.titleMenuImage = ImageLoader.load("/titlemenu.png");
         this.menuIndex = 0;
         break;
      case 20:
         this.titleImage = null;
         this.titleMenuImage = null;
         ImageLoader.unload("/title.png");
         ImageLoader.unload("/titlemenu.png");
         ImageLoader.unload("/arrowhead.png");
         this.enterGame();
         break;
      case 22:
         // A width of 220 px drawn from x 8 keeps every line within the 240 px screen.
         this.helpLines = wrapText("按键说明:\n左软键:确定或调用相关菜单\n右软键:取消或调用系统菜单\n确定键和5键:确定或攻击或与NPC对话\n方向键和2/4/6/8键:主角行走\n0键:调用游戏地图\n*键:选择当前快捷方式\n#键:使用当前快捷功能\n", 220);
         break;
      case 23:
         this.aboutLines = wrapText("名称：大秦帝国-天下霸业\n版本号：V1.0\n发行商：\n示例发行商\n客服电话：\n000-00000000\n客服邮箱：\nservice@publisher.example\n网址：\nhttp://wap.publisher.example", 220);
         break;
      case 9999:
         this.sponsorLogo = ImageLoader.load("/sp.png");
         this.publisherLogo = ImageLoader.load("/feijoy.png");
         this.introBackground = ImageLoader.load("/pic_1.png");
         this.introTile = ImageLoader.load("/pic_4.png");
         this.introFrames[0] = ImageLoader.load("/pic_7.png");
         this.introFrames[1] = ImageLoader.load("/pic_8.png");
         this.introFrames[2] = ImageLoader.load("/pic_9.png");
         this.introMiddle = ImageLoader.load("/pic_10.png");
         this.introRight = ImageLoader.load("/pic_11.png");
         this.linkBackground = ImageLoader.load("/gaddurlbg.png");
         this.timer = introLength;
         break;
      default:
         break;
      }

      this.resetFrameCount();
      state = newState;
   }

   public abstract void enterGame();

   /**
    * Sleep only fills the rest of the frame: a 12 ms frame with frameDelay 20 sleeps 8 ms, and a
    * frame longer than frameDelay does not sleep. repaint only schedules painting, so the timer
    * decrements in the draw methods happen at paint time.
    */
   public void run() {
      while(running) {
         long frameStart = System.currentTimeMillis();
         ++this.frameCount;
         this.updateState();
         updater.step();
         this.repaint();
         long now;
         if((now = System.currentTimeMillis()) - frameStart < frameDelay) {
            try {
               Thread.sleep(frameDelay - (now - frameStart));
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }

   private void updateState() {
      switch(state) {
      case 14:
         return;
      case 15:
         if(this.frameCount == 20) {
            setState(16);
            return;
         }
         break;
      case 16:
         return;
      case 20:
         this.updateGame();
         break;
      case 9999:
         // The timer is clamped to introEnd before leaving, in case it has already passed that
         // value.
         if(this.timer <= introEnd) {
            this.timer = introEnd;
            setState(16);
            return;
         }
         break;
      default:
         return;
      }

   }

   public abstract void updateGame();

   private void resetFrameCount() {
      this.frameCount = 0;
   }

   // Maps soft keys, navigation keys and the 2/4/5/6/8 number keys to one set of codes.
   public static int mapKey(int key) {
      byte mapped;
      switch(key) {
      case -7:
         mapped = -7;
         break;
      case -6:
         mapped = -6;
         break;
      case -5:
      case KEY_NUM5:
         mapped = -5;
         break;
      case -4:
      case KEY_NUM6:
         mapped = -4;
         break;
      case -3:
      case KEY_NUM4:
         mapped = -3;
         break;
      case -2:
      case KEY_NUM8:
         mapped = -2;
         break;
      case -1:
      case KEY_NUM2:
         mapped = -1;
         break;
      // Any other key also yields -1, the same code as up and number 2.
      default:
         mapped = -1;
      }

      return mapped;
   }

   // Splits text at line breaks and wherever the running width reaches maxWidth.
   public static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int width = 0;
      Vector lines = new Vector();
      // The appended newline flushes the last line. Text that already ends with a newline
      // therefore gets an empty final entry.
      text = new StringBuffer(String.valueOf(text)).append('\n').toString();

      for(int pos = 0; pos < text.length(); ++pos) {
         width += font.charWidth(text.charAt(pos));
         // Example: with 12 px glyphs and maxWidth 220, the 19th character takes width to 228, so
         // the first 18 form a line and the next line starts with width 12.
         if(width >= maxWidth || text.charAt(pos) == '\n') {
            lines.addElement(new String(text.substring(lineStart, pos)));
            // When the width limit is hit, the current character is not added to this line but
            // begins the next one, and its width is counted there.
            lineStart = pos;
            if(text.charAt(pos) == '\n') {
               lineStart = pos + 1;
            }

            width = text.charAt(pos) == '\n' ? 0 : font.charWidth(text.charAt(pos));
         }
      }

      String[] result = new String[lines.size()];

      for(int line = 0; line < lines.size(); ++line) {
         result[line] = (String)lines.elementAt(line);
      }

      return result;
   }

   /**
    * The store is opened with create set to true, so a missing store is created empty and counts
    * as no save. An exception leaves hasSavedGame as it was.
    */
   public final void checkSavedGame() {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore(recordStoreName, true)).getNumRecords() > 0) {
            this.hasSavedGame = true;
         } else {
            this.hasSavedGame = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }
}
