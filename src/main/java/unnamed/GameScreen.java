package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏界面类
 * 负责各界面的绘制、按键分发与游戏数据的加载
 */
public final class GameScreen extends GameCanvas {

    // ===== 常量定义 =====
    private static final int MENU_ABOUT = 32;
    private static final int MENU_TRANSITION_1 = 33;
    private static final int MENU_TRANSITION_2 = 34;
    private static final int MENU_SELECT = 35;
    private static final int MENU_WORLD_MAP = 36;
    private static final int MENU_TRANSITION_3 = 37;
    private static final int MENU_EXTRA_1 = 38;
    private static final int MENU_EXTRA_2 = 39;
    private static final int MENU_EXTRA_3 = 40;

    private static final int MENU_HELP = 44444;

    private static final int CHAR_PIPE = 124;

    // ===== 字段声明 =====
    public static int[] questFlags = new int[4];  // 任务标志位
    // 界面状态变量
    public static int currentStage;
    public static int currentLevel;
    public static int menuIndex3;
    public static int flagCount;
    public static int frame;
    public static int loadStep;
    public static GameCanvas2 dialogWindow;
    public static Actor player;  // 玩家角色
    public static SlidePanel hud;
    public boolean busy;
    public int keyCode;

    // 文本表数据
    public static byte[] dataBytes;
    public static String[] dialogLines;
    public static String[] dialogSpeakers;
    public static short levelTimer;

    public static String message = "";
    public static Image[] endingFrames;
    public static int counter;
    public static boolean hasHint = false;
    public static int hitCount = 0;
    public boolean ended;
    public int fadeStep;
    public int fadeOffsetX;
    public int fadeOffsetY;
    public int fadeWidth;
    public int fadeHeight;
    public static byte activePanel;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image bufferImage2;
    public static Graphics bufferGraphics2;
    public static int anim;
    public static Image imgMap;
    public static Image imgMapOverlay;
    public static Image imgMapMarker;
    public static Image imgBar;
    public static Image imgHeart;
    public static Image[] animFrames;
    public static Image imgCursor;
    public static Image imgArrow;
    public static Image[] frameImages2;
    public static Image imgBorder;
    public static Image itemIcons;
    public static Image cursorImage;
    public static Image[] boxProcessImages;
    public int menuIndex2;
    public static int equipIndex;
    public static int bagOffset2;
    public static int confirmIndex;
    public static byte[] equippedItems;  // 装备数据
    public static byte[] bagItems;
    public static byte[] allLevels;
    public static int gridCursor;
    public static int gridScroll;
    public static byte[] saveBuffer;
    public static byte[] allGridItems;
    public static byte[] gridLocked;
    public static byte menuMode;
    public static int battleWon;
    public static int battleLost;
    public static int bagSelect;
    public static int bagOffset;
    public static byte[] leftSlots;
    public static byte[] cacheBytes;
    public static byte[] bagFlags;
    public boolean firstRun;
    public static final byte[][] itemTable = {
        {0, 1, 2, 5, 7, 8, 9, 10, 13, 14},
        {2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16}
    };

    // 任务说明
    public static String[] helpLines2;
    public static String questTitle;
    public static String questName;
    public static String questDescription;
    public byte[] events;
    public byte[] eventWindow;
    public byte lives;
    public byte subState;

    public static Image imgCity;	///common13.png
    public static Image imgIconB;	///common11.png
    public static Image imgIconC;	///common14.png
    public static Image digitFont;	///number.png
    public static Image barImage;	///common12.png
    public static Image iconSheet;	///common15.png
    public static Image[] boxImages;	///box0-8.png
    public static Image imgCommon7;	///common7.png
    public static Image[] animFrames1;
    public static Image[] animFrames2;
    public static Image[] animFrames3;
    public static Image[] animFrames4;
    public static Image[] animFrames5;
    public static Image[] animFrames6;
    public static Image[] animFrames7;
    public static Image[] animFrames8;
    public static Image[] animFrames9;
    public static Image[] commonImages;	///common0-3.png
    public static Image imgElevator;	///elev.png
    public static Image imgCoin;
    public static Image goldIcon;
    public static Image armImage;
    public static Image[] imgExtraFrames;
    public static int maxBox = 9;
    public Image[] localImages;
    public static boolean loaded;
    public static Image imgHelpA;	///common10.png
    public static Image imgHelpB;	///common9.png
    public static Image imgCommon4;	///common4.png
    public static Image imgCommon6;	///common6.png
    public static Image imgCommon5;	///common5.png
    public static boolean paused2;
    public static Image backdrop;	///jiao.png
    public boolean flagSkip;
    public boolean downPressed;
    public boolean flagTalk;
    public boolean flagMove;
    public boolean enemyContact;
    public boolean flagEnd;
    public boolean blocked;
    public static int lastTile = 0;
    public int cooldown;
    public byte panelIndex;
    public static int menuWidth;
    public static int menuHeight;
    public static int menuOffset;
    public int menuScroll;
    public int menuCursor;
    public static Random random;
    public static Image imgPanel;
    public static Image imgTitle;
    public static Image imgDialog;
    public IntroScene activeOverlay;	///当前叠加场景
    public static int autoScroll = 2;
    public static int drawMode = 1;
    public static boolean keyLeftDown = false;
    public static boolean keyRightDown = false;
    public static boolean exitConfirmShown = false;
    public static boolean helpShown = false;
    public static int doneCount = 0;

    static {
        byte[] slotOrder = {0, 1, 2, 3, 4, 5, 6};
    }

    /**
     * 构造函数
     */
    public GameScreen() {
        handleAboutKey();
    }

    /**
     * 标记首次运行
     */
    private void handleAboutKey() {
        firstRun = true;
    }

    /**
     * 按当前界面绘制
     *
     * @param g Graphics上下文
     */
    public final void drawMenu(Graphics g) {
        // Stage 31 is drawn but ignores keys, and unknown stages draw nothing.
        switch (currentStage) {
            case 31:
                drawExitConfirm(g);
                break;
            case MENU_ABOUT:
                drawAbout(g);
                break;
            case MENU_TRANSITION_2:
                drawLogo(g);
                break;
            case MENU_SELECT:
                drawUrlConfirm(g);
                break;
            case MENU_WORLD_MAP:
                drawTitleMenu(g);
                break;
            case MENU_TRANSITION_3:
                drawMapMarker(g);
                break;
            case MENU_EXTRA_1:
                clearScreen2(g);
                break;
            case MENU_EXTRA_2:
                drawFadeTransition(g, 0);
                break;
            case MENU_EXTRA_3:
                drawOverlay(g);
                break;
            case MENU_HELP:
                drawHelp(g);
                break;
            default:
                break;
        }
    }

    /**
     * 菜单按键触发
     *
     * @param key 按键代码
     */
    public final void handleMenuKey(int key) {
        // Stages 31, 39 and 40 take no keys.
        switch (currentStage) {
            case 31:
                break;
            case MENU_ABOUT:
                onKeyPressed(key);
                break;
            case MENU_TRANSITION_2:
                forwardKey(key);
                break;
            case MENU_SELECT:
                handleStageInput(key);
                break;
            case MENU_WORLD_MAP:
                handleMenuInput(key);
                break;
            case MENU_TRANSITION_3:
                handleKeyInput(key);
                break;
            case MENU_EXTRA_1:
                handleModeKey(key);
                break;
            case MENU_EXTRA_2:
                break;
            case MENU_EXTRA_3:
                break;
            case MENU_HELP:
                // On the ending screen a key goes to startNewGame.
                startNewGame(key);
                break;
            default:
                break;
        }
    }

    /**
     * 转发按键到GameCanvas的窗口
     *
     * @param key 按键代码
     */
    private static void forwardKey(int key) {
        // Keys are dropped when no window is open.
        if (GameCanvas.updater.window != null) {
            GameCanvas.updater.window.handleKey(key);
        }
    }

    /**
     * 按键按下处理
     *
     * @param key 按键代码
     */
    private void onKeyPressed(int key) {
        // busy and keyCode stay set until handleMenuRelease clears them.
        busy = true;
        keyCode = normalizeOffset(key);
    }

    /**
     * 按键释放处理
     */
    public final void handleMenuRelease() {
        // Release clears every held-key flag together.
        busy = false;
        flagEnd = false;
        flagMove = false;
        flagTalk = false;
        downPressed = false;
        flagSkip = false;
    }

    /**
     * 处理主状态输入
     *
     * @param key 按键代码
     */
    private void handleStageInput(int key) {
        busy = true;
        keyCode = normalizeOffset(key);

        // 根据二级状态分发输入
        switch (currentLevel) {
            case 350:
                handleHelpKey();
                break;
            case 351:
                // On this sub-screen only the right soft key acts, returning to sub-menu 350.
                if (keyCode == -7) {
                    setStage(350);
                }
                break;
            case 352:
                handleMainKey();
                break;
            case 353:
                handleGridKey();
                break;
            case 354:
                handleSubKey();
                break;
            case 355:
                handleInput();
                break;
            case 356:
                if (keyCode == -7) {
                    setStage(350);
                }
                break;
            default:
                break;
        }

        // busy is true only while the sub-screen handler runs.
        busy = false;
    }

    /**
     * 处理游戏菜单输入
     *
     * @param key 按键代码
     */
    private void handleMenuInput(int key) {
        keyCode = normalizeOffset(key);

        // 返回主页面确认
        if (exitConfirmShown) {
            // While the exit confirm is shown it takes every key. Only the left soft key, which
            // resets and leaves, or the right soft key, which goes back to the game, closes it.
            switch (keyCode) {
                case -6: // 左软键
                    // 确认返回主页面
                    equippedItems = new byte[4];
                    allLevels = new byte[36];
                    allGridItems = new byte[36];
                    leftSlots = new byte[4];
                    bagFlags = new byte[4];
                    counter = 0;
                    readSaveFlag();
                    GameCanvas.paused = false;
                    GameCanvas.updater.clear();
                    setState(16);
                    setScreen(MENU_TRANSITION_1);
                    exitConfirmShown = false;
                    break;
                case -7: // 右软键
                    menuCursor = 0;
                    setScreen(MENU_ABOUT);
                    exitConfirmShown = false;
                    break;
            }
            return;
        }

        // 帮助菜单
        if (helpShown) {
            if (keyCode == -7) { // 右软键
                menuCursor = 0;
                setScreen(MENU_ABOUT);
                helpShown = false;
            }
            return;
        }

        switch (keyCode) {
            case -1: // 上
                menuCursor--;
                // Up from the first item wraps to the last, and down past the last wraps to 0.
                if (menuCursor < 0) {
                    menuCursor = GameData.menuItems.length - 1;
                    return;
                }
                break;
            case -2: // 下
                menuCursor++;
                if (menuCursor > GameData.menuItems.length - 1) {
                    menuCursor = 0;
                }
                break;
            // The left soft key, fire or '5' (code 53) confirms the highlighted item.
            case -6: // 确认
            case -5:
            case 53:
                switch (menuCursor) {
                    case 0: // 返回游戏
                        menuCursor = 0;
                        setScreen(MENU_ABOUT);
                        return;
                    case 1: // 存储进度
                        saveGame();
                        menuCursor = 0;
                        setScreen(MENU_ABOUT);
                        return;
                    case 2: // 帮助
                        helpShown = true;
                        return;
                    case 3: // 返回主页面
                        exitConfirmShown = true;
                        return;
                    default:
                        return;
                }
            case -7: // 取消/返回
                menuCursor = 0;
                setScreen(MENU_ABOUT);
                return;
            default:
                break;
        }
    }

    /**
     * 处理子菜单按键
     */
    private void handleHelpKey() {
        switch (keyCode) {
            case -7: // 右软键
                resumeGame();
                setScreen(MENU_ABOUT);
                break;
            case -6: // 左软键
            case -5:
            case 53:
                switch (menuIndex2) {
                    case 0:
                        setStage(351);
                        break;
                    case 1:
                        equipIndex = 0;
                        loadVisibleLevels(0);
                        loadEquipImages();
                        new SlidePanel(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
                        setStage(352);
                        setPendingScene(3520);
                        break;
                    case 2:
                        gridScroll = 0;
                        gridCursor = 0;
                        // The grid view starts scrolled to the top with a fresh 9-byte buffer.
                        saveBuffer = new byte[9];
                        loadVisibleItems(0);
                        loadArmImages();
                        setStage(353);
                        resetFrame(3530);
                        break;
                    case 3:
                        battleLost = 0;
                        battleWon = 0;
                        bagOffset = 0;
                        bagSelect = 0;
                        bagItems = new byte[6];
                        loadVisibleLevels(0);
                        loadRightSlots(0);
                        loadMoneyImages();
                        new SlidePanel(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
                        setStage(355);
                        setPendingPanel(3550);
                        break;
                    case 4:
                        // Flags are checked from the highest index down, so the latest quest wins.
                        // With none set, the quest texts keep their earlier values.
                        if (questFlags[3] == 1) {
                            questTitle = "【当前任务】";
                            questName = "霸鼎天下";
                            questDescription = "\n【任务资料】霸鼎天下的路线图已经确定，韩赵燕魏齐楚。您在重温成就秦帝国的梦想。\n游戏界面按0键查看世界地图";
                        } else if (questFlags[2] == 1) {
                            questTitle = "【当前任务】";
                            questName = "解救郑国";
                            questDescription = "\n【任务资料】郑国现在正在建造被后人称为“郑国渠”的水渠，先去咸阳狱。如果不在就去云阳狱。这两座监狱内部是联通的。\n游戏界面按0键查看世界地图";
                        } else if (questFlags[1] == 1) {
                            questTitle = "【当前任务】";
                            questName = "平定嫪毐叛乱";
                            questDescription = "\n【任务资料】嫪毐在听说秦王亲政的消息后在毐国起兵叛乱。要经过咸阳西南部的山阳郡。\n游戏界面按0键查看世界地图";
                        } else if (questFlags[0] == 1) {
                            questTitle = "【当前任务】";
                            questName = "平定成蟜叛乱";
                            questDescription = "\n【任务资料】王弟赢成蟜在其门客的煽动下在旧都雍城起兵造反。要去雍城，先到咸阳北。\n游戏界面按0键查看世界地图";
                        }
                        // Title, name and description are wrapped as one text at width 220.
                        helpLines2 = wrapText(questTitle + questName + questDescription, 220);
                        new SlidePanel(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
                        setStage(356);
                        break;
                    default:
                        break;
                }
                return;
            case -4:
            case 54: // 右
                // menuIndex2 cycles through 0..4. Adding 5 before % sends left from 0 to 4 instead
                // of Java's negative remainder -1.
                menuIndex2 = (menuIndex2 + 1) % 5;
                return;
            case -3:
            case 52: // 左
                menuIndex2 = (menuIndex2 - 1 + 5) % 5;
                return;
            default:
                break;
        }
    }

    /**
     * 进入游戏：读档时直接加载，否则先播放开场
     */
    public final void initMenu() {
        // A set paused flag means a save is being resumed, so the intro is skipped.
        if (GameCanvas.paused) {
            handleExitKey();
            return;
        }
        loadEffectImages();
        activeOverlay = new IntroScene(this);
        setScreen(MENU_EXTRA_3);
    }

    /**
     * 执行加载资源
     */
    public final void handleExitKey() {
        // 初始化装备数据
        equippedItems = new byte[4];
        allLevels = new byte[36];
        allGridItems = new byte[36];
        leftSlots = new byte[4];
        bagFlags = new byte[4];
        gridLocked = new byte[16];
        events = new byte[7];
        eventWindow = new byte[4];
        // Only the first three event slots start as 1, 2 and 3. events[3..6] and eventWindow[3]
        // stay 0.
        eventWindow[0] = events[0] = 1;
        eventWindow[1] = events[1] = 2;
        eventWindow[2] = events[2] = 3;
        fadeOffsetX = 8;
        fadeOffsetY = 8;
        fadeWidth = 0;
        fadeHeight = 0;

        // 加载图片资源
        loadImages();

        commonImages = new Image[4];
        for (int i = 0; i < commonImages.length; i++) {
            commonImages[i] = ImageLoader.load("/common" + i + ".png");
        }
        imgCommon4 = ImageLoader.load("/common4.png");
        imgCommon5 = ImageLoader.load("/common5.png");
        imgCommon6 = ImageLoader.load("/common6.png");
        imgCommon7 = ImageLoader.load("/common7.png");
        ImageLoader.load("/common8.png");
        imgHelpB = ImageLoader.load("/common9.png");
        imgHelpA = ImageLoader.load("/common10.png");
        imgIconB = ImageLoader.load("/common11.png");
        barImage = ImageLoader.load("/common12.png");
        imgCity = ImageLoader.load("/common13.png");
        imgIconC = ImageLoader.load("/common14.png");
        iconSheet = ImageLoader.load("/common15.png");
        digitFont = ImageLoader.load("/number.png");

        boxImages = new Image[9];
        for (int i = 0; i < boxImages.length; i++) {
            boxImages[i] = ImageLoader.load("/box" + i + ".png");
        }

        imgElevator = ImageLoader.load("/elev.png");
        backdrop = ImageLoader.load("/jiao.png");

        loadXyImages();

        // 初始化游戏数据
        lives = 3;

        // 读取文本表
        dialogWindow = new GameCanvas2("/l");
        // The text tables are read through the "/l" window before dialogWindow is replaced by the
        // "/p" window below.
        handleTitleKey();
        dialogWindow.init();

        // 执行变量脚本
        dialogWindow = new GameCanvas2("/p");
        // The updater is paused while var.s runs to completion and is resumed afterwards.
        GameCanvas.updater.paused = true;
        GameCanvas.updater.setScript(dialogWindow, "/var.s");
        GameCanvas.updater.runAll();
        GameCanvas.updater.paused = false;

        // The player is created and added to the actor list only on the first call. Later calls
        // reuse it but still refill hp, mana and energy to their maxima.
        if (player == null) {
            player = new Actor(0, 0);
            System.out.println("生命curShengming ==" + player.hp);
            System.out.println("总的shengming ==" + player.maxHp);
            player.side = 1;
            GameCanvas.updater.actors[GameCanvas.updater.actorCount++] = player;
            player.reset();
            player.state = 0;
        }
        player.hp = player.maxHp;
        player.mana = player.maxMana;
        player.energy = player.maxEnergy;
        // GameCanvas.paused selects the saved-game path, the same flag initMenu checks. Only a new
        // game clears the buffer and quest flags and sets the starting levels and class 4.
        if (!GameCanvas.paused) {
            // 新游戏
            GameCanvas.updater.buffer[0] = 0;
            GameCanvas.updater.buffer[1] = 0;
            GameCanvas.updater.buffer[2] = 0;
            GameCanvas.updater.buffer[3] = 0;
            questFlags[0] = 0;
            questFlags[1] = 0;
            questFlags[2] = 0;
            questFlags[3] = 0;
            allLevels[0] = 5;
            allLevels[1] = 1;
            allLevels[2] = 2;
            allLevels[3] = 8;
            allLevels[4] = 8;
            allLevels[5] = 9;
            equippedItems[1] = 4;
            player.setClass(equippedItems[1]);
            questTitle = "";
            questName = "";
            questDescription = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。" + "\n" + "游戏界面按0键查看世界地图";
            GameCanvas.updater.setScript(dialogWindow, "/start.s");
        } else {
            // 读取存档
            loadGame();
            player.setClass(equippedItems[1]);
            questTitle = "";
            questName = "";
            questDescription = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。" + "\n" + "游戏界面按0键查看世界地图";
            // The saved scene name comes from vars[2] after loadGame has restored state.
            ScriptRunner.replaceScene("/" + GameCanvas.updater.vars[2].value);
            GameCanvas.updater.setScript(dialogWindow, "/0.s");
        }

        // firstRun is set only by the constructor, so these buffers are allocated once and kept
        // across later loads.
        if (firstRun) {
            firstRun = false;
            bagItems = new byte[3];
            saveBuffer = new byte[9];
            cacheBytes = new byte[6];
        }

        // The effect images loaded in initMenu for the intro are released once loading ends.
        unloadEffectImages();
    }

    /**
     * 设置状态
     *
     * @param state 状态值
     */
    public static void setScreen(int state) {
        // Every state change zeroes counter, which drives frame-based drawing such as the loading
        // screen, so each screen starts from its first frame.
        currentStage = state;
        counter = 0;
    }

    /**
     * 设置二级状态
     *
     * @param state 状态值
     */
    private static void setStage(int state) {
        currentLevel = state;
        counter = 0;
    }

    /**
     * 设置场景ID
     *
     * @param sceneId 场景ID
     */
    private static void setPendingScene(int sceneId) {
        menuIndex3 = sceneId;
        counter = 0;
    }

    /**
     * 重置帧计数，参数不使用
     *
     * @param frame 帧值
     */
    private static void resetFrame(int frame) {
        // Only the counter is reset, and the argument is ignored.
        counter = 0;
    }

    /**
     * 设置标志
     *
     * @param flag 标志值
     */
    private static void setPendingStage(int flag) {
        flagCount = flag;
        counter = 0;
    }

    /**
     * 设置面板
     *
     * @param panel 面板值
     */
    private static void setPendingPanel(int panel) {
        frame = panel;
        counter = 0;
    }

    /**
     * 设置菜单
     *
     * @param menu 菜单值
     */
    public static void setPendingMenu(int menu) {
        loadStep = menu;
        counter = 0;
    }

    /**
     * 读取文本表
     */
    private static void handleTitleKey() {
        // With no window the tables keep their previous contents.
        if (dialogWindow == null) {
            return;
        }
        // 读取条目数
        dataBytes = dialogWindow.readBytes("/hello");
        // The entry count is the first two bytes read big-endian, each masked with 0xff so byte
        // sign bits stay out. Bytes 0x01 and 0x2C give 300 lines and 300 speakers.
        levelTimer = (short) (((dataBytes[0] & 0xff) << 8) | (dataBytes[1] & 0xff));
        dialogLines = new String[levelTimer];
        dialogSpeakers = new String[levelTimer];

        // 读取成对文本，以'|'分隔
        String text = dialogWindow.readText("/world");
        int i = 0;
        int j = 0;

        // Pieces end at each '|' and alternate line, speaker, line, speaker. "A|x|B|y|" gives
        // dialogLines[0]=A, dialogSpeakers[0]=x, dialogLines[1]=B and dialogSpeakers[1]=y. Text
        // after the last '|' is never stored. The file must hold at most twice the counted number
        // of pieces, or the store throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < text.length(); k++) {
            if (text.charAt(k) == CHAR_PIPE) {
                if (i % 2 == 0) {
                    dialogLines[i / 2] = new String(text.substring(j, k));
                } else {
                    dialogSpeakers[i / 2] = new String(text.substring(j, k));
                }
                i++;
                j = k + 1;
            }
        }
    }

    /**
     * 绘制加载界面
     */
    private void drawExitConfirm(Graphics g) {
        if (endingFrames == null) {
            return;
        }
        if (autoScroll == 1) {
            GameCanvas.fillScreen(g, 0);
            // Shift binds looser than minus, so "320 - h >> 1" is (320 - h) / 2. A 100-pixel-high
            // image is drawn at y 110, centred on the 320-pixel screen.
            g.drawImage(endingFrames[1], 120, 320 - endingFrames[1].getHeight() >> 1, Graphics.HCENTER
                    | Graphics.TOP);
            // The clip top moves down by one tenth of the back image's height per counter step,
            // plus 4, so the front image shows less from its top each step. The division runs
            // before the multiply, so a 95-pixel image gives 9 pixels per step.
            g.setClip(240 - endingFrames[0].getWidth() >> 1, (320 - endingFrames[0].getHeight() >> 1) + endingFrames[1].getHeight()
                    / 10 * counter + 4, endingFrames[0].getWidth(), endingFrames[0].getHeight());
            g.drawImage(endingFrames[0], 120, 320 - endingFrames[0].getHeight() >> 1, Graphics.HCENTER
                    | Graphics.TOP);
        } else if (autoScroll == 2) {
            GameCanvas.fillScreen(g, 0);
            // 帧图为5列2行
            int frameW = endingFrames[0].getWidth() / 5;
            int frameH = endingFrames[0].getHeight() / 2;
            int startX = (240 - frameW) / 2;
            int startY = (320 - frameH) / 2;
            g.setClip(startX, startY, frameW, frameH);
            int d;
            // Past frame 9 the last frame stays on screen and keyLeftDown is raised.
            if ((d = counter) > 9) {
                d = 9;
                keyLeftDown = true;
            }
            if (d < 5) {
                g.drawImage(endingFrames[0], startX - frameW * d, startY, 0);
            } else {
                g.drawImage(endingFrames[0], startX - frameW * (d - 5), startY - frameH, 0);
            }
            // The clip is reset to the whole screen before the bar, because the frame clip above
            // would hide it.
            g.setClip(0, 0, 240, 320);
            g.setColor(0xcecece);
            // There are ten light segments, 15 pixels wide, one every 20 pixels from x=20. The
            // dark pass covers segments 0..d, so frame 0 already shows one dark segment.
            for (int x = 0; x < 10; x++) {
                g.fillRect(20 + x * 20, 290, 15, 5);
            }
            g.setColor(0x252525);
            for (int x = 0; x <= d; x++) {
                g.fillRect(20 + x * 20, 290, 15, 5);
            }
        }
    }

    /**
     * 绘制游戏主画面
     */
    private void drawAbout(Graphics g) {
        // Layers are drawn back to front, so later calls cover earlier ones.
        handleUrlKey();
        drawSplash(g);
        drawPlayerMarker(g);
        drawIntro(g);
        drawDecorations(g);
        drawMessage(g);
        drawMinimap(g);
        drawStatusBar(g);
        drawHud(g);
    }

    /**
     * 绘制结局界面
     */
    private static void drawHelp(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        // Text offsets are counted in widths of one CJK glyph back from the centre x=120.
        int charWidth = g.getFont().charWidth('啊');

        // The win text needs all four buffer flags equal to 1. The new-game path in handleExitKey
        // clears them.
        if (GameCanvas.updater.buffer[0] == 1
                && GameCanvas.updater.buffer[1] == 1
                && GameCanvas.updater.buffer[2] == 1
                && GameCanvas.updater.buffer[3] == 1) {
            g.drawString("完成帝国霸业！", 120 - 4 * charWidth, 125, 0);
            g.drawString("游戏结束！", 120 - 2 * charWidth, 150, 0);
        } else {
            g.drawString("饮恨……", 95, 150, 0);
        }
        g.drawString("按右软键回主菜单", 120 - 5 * charWidth, 185, 0);
    }

    /**
     * 绘制子菜单界面
     */
    private void drawUrlConfirm(Graphics g) {
        // Sub-menu 350 is drawn over the live game frame, while other sub-screens replace it
        // entirely.
        if (currentLevel == 350) {
            handleUrlKey();
            drawSplash(g);
            drawPlayerMarker(g);
            drawIntro(g);
            drawDecorations(g);
            drawScreen(g);
            drawMinimap(g);
            drawHud(g);
        } else {
            drawScreen(g);
        }
    }

    /**
     * 绘制游戏画面及居中的菜单面板
     */
    private void drawTitleMenu(Graphics g) {
        drawAbout(g);
        // The panel is centred on the 240x320 screen, so a 160-wide panel sits at x=40.
        drawMenuPanel(g, (240 - menuWidth) / 2, (320 - menuHeight) / 2);
    }

    /**
     * 绘制游戏画面及对话窗口
     */
    private void drawLogo(Graphics g) {
        drawAbout(g);
        // The dialog window is painted last, over the game frame.
        if (GameCanvas.updater.window != null) {
            GameCanvas.updater.window.draw(g);
        }
    }

    /**
     * 按深度排序后绘制可见角色
     *
     * @param g 图形上下文
     */
    private void drawIntro(Graphics g) {
        // 深度排序
        int[] drawOrder = new int[GameCanvas.updater.actorCount];
        int[] depthValues = new int[GameCanvas.updater.actorCount];
        int count = 0;
        // Only on-screen actors enter the sort, so count ends at or below actorCount.
        for (int i = 0; i < depthValues.length; i++) {
            if (isOnScreen(GameCanvas.updater.actors[i])) {
                // The depth key is the actor's right edge, x + width. The ascending exchange sort
                // draws smaller keys first, so actors further right paint over those to their
                // left.
                depthValues[count] = GameCanvas.updater.actors[i].x + GameCanvas.updater.actors[i].width;
                drawOrder[count] = i;
                count++;
            }
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (depthValues[i] > depthValues[j]) {
                    int temp = depthValues[i];
                    depthValues[i] = depthValues[j];
                    depthValues[j] = temp;
                    temp = drawOrder[i];
                    drawOrder[i] = drawOrder[j];
                    drawOrder[j] = temp;
                }
            }
        }
        // 渲染可见角色
        for (int i = 0; i < count; i++) {
            GameCanvas.updater.actors[drawOrder[i]].draw(g, GameCanvas.updater.scrollX, GameCanvas.updater.scrollY);
        }
    }

}
