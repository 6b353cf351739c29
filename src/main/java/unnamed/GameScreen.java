/*
 * Runs a 240 x 320 game screen: drawGame, handleGameKey and updateGame each branch on
 * currentStage, and the role menu branches again on currentSubScreen and on per-page state codes
 * such as equipPanelState, talentPanelState and forgePanelState. Nearly all state is static and
 * shared. The player Actor, the item arrays and their visible windows, the quest and story flags,
 * the loaded images and the box sizes are written by key handlers and read by the draw methods on
 * the next frame. The map is drawn from an off-screen tile buffer, which is redrawn in full or
 * shifted by one tile whenever the scroll offset crosses a tile boundary. startGame must run
 * before play: it allocates the item arrays, loads images and text tables, runs the variable
 * script, and creates or restores the player. saveGame and loadGame keep one RecordStore record
 * whose fields are written and read in the same fixed order.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏界面类
 * 负责各界面的绘制、按键分发与游戏数据的加载
 */
public final class GameScreen extends GameCanvas {

    // ===== 常量定义 =====
    private static final int SCREEN_PLAY = 32;
    /**
     * SCREEN_TITLE is set when the pause menu or the ending returns to the title. drawGame and
     * handleGameKey have no case for it, so this class neither draws nor handles keys while it is
     * current. Stage 31, the loading screen, has no constant and appears as a literal in the
     * switches.
     */
    private static final int SCREEN_TITLE = 33;
    private static final int SCREEN_DIALOG = 34;
    private static final int SCREEN_ROLE_MENU = 35;
    private static final int SCREEN_PAUSE_MENU = 36;
    private static final int SCREEN_WORLD_MAP = 37;
    private static final int SCREEN_BLANK = 38;
    private static final int SCREEN_FADE = 39;
    private static final int SCREEN_INTRO = 40;

    /**
     * The ending stage is entered from hurtPlayer when hp drops below 0, and from attackNearby
     * when the final story kill sets storyFlags[3]. drawEndingScreen then chooses its text from
     * the four story flags.
     */
    private static final int SCREEN_ENDING = 44444;

    /**
     * 124 is the character code of '|', which separates the pieces of the /world text that
     * loadTextTables splits.
     */
    private static final int CHAR_PIPE = 124;

    // ===== 字段声明 =====
    public static int[] questFlags = new int[4];  // 任务标志位
    // 界面状态变量
    public static int currentStage;
    /**
     * Role-menu page while currentStage is SCREEN_ROLE_MENU: 350 icon bar, 351 stats, 352
     * equipment, 353 item grid, 354 talents, 355 forge, 356 quest text. It is changed through
     * setSubScreen, which also restarts animTick so each page's animations begin at frame 0.
     */
    public static int currentSubScreen;
    /**
     * Equipment page step: 3520 browsing, 3521 the item detail with two options, and 3523 and 3524
     * one-line notices set by showNotice that the fire key dismisses back to 3520.
     */
    public static int equipPanelState;
    /**
     * Talent page step: 3540 browsing the tree, 3541 the talent detail with three options, and
     * 3542 to 3547 one-line notices from showNotice that fire returns to 3540.
     */
    public static int talentPanelState;
    /**
     * Forge page step: 3550 browsing both panels, 3552 the tip for a bag item, 3553 the tip for a
     * left-panel item, and 3551 or 3554 to 3556 notices that fire returns to 3550.
     */
    public static int forgePanelState;
    /**
     * Read only by handleBlankScreenKey, which reacts to 380 and 381. showNotice sets 384 and 385,
     * which that handler has no case for.
     */
    public static int blankScreenState;
    /**
     * Resource window that scripts and text are read through. startGame opens "/l" for the text
     * tables and closes it, then opens "/p". That second window stays in use for every later
     * setScript call in this class.
     */
    public static ResourceFolder dataFolder;
    /**
     * Created by the first startGame and appended to the updater's actor list. Later starts reuse
     * the same object and only reset or restore its fields.
     */
    public static Actor player;  // 玩家角色
    /**
     * Message panel drawn over the play screen. showMessage replaces it with a new SlidePanel for
     * each message, and drawHud advances and draws whichever panel is current.
     */
    public static SlidePanel hud;
    /**
     * In play, a key press sets keyPending and keyCode, and updateGame handles the key on the next
     * frame. The role menu sets keyPending and clears it around its immediate handling.
     */
    public boolean keyPending;
    public int keyCode;

    // 文本表数据
    public static byte[] dataBytes;
    /**
     * dialogLines and dialogSpeakers are filled side by side by loadTextTables. Piece 0 of /world
     * goes to dialogLines[0], piece 1 to dialogSpeakers[0], piece 2 to dialogLines[1], and so on.
     */
    public static String[] dialogLines;
    public static String[] dialogSpeakers;
    /**
     * Entry count, read as a big-endian 16-bit value from the first two bytes of /hello. It sizes
     * both text arrays.
     */
    public static short textEntryCount;

    /**
     * Drawn at the top of the play screen by drawMessage, and compared with place names by
     * drawWorldMap to position the pointer. showMessage declares a local of the same name, so
     * calling it leaves this field unchanged.
     */
    public static String message = "";
    /**
     * Holds two images for loadingStyle 1 and one sheet for style 2. The array is created only
     * while null, so it keeps its first length if loadingStyle changes later.
     */
    public static Image[] loadingFrames;
    /**
     * While true, enemies in contact still start a swing, but chasePlayer returns before
     * hurtPlayer, so the player takes no damage.
     */
    public static boolean hasHint = false;
    /**
     * Hits landed in a row by a team-0 attacker. Each hit in attackNearby adds one and sets
     * comboTimer to 37 per hit. Above 7, applyPlayerInput plays the heavy hit once the current
     * sequence ends.
     */
    public static int comboHits = 0;
    /**
     * Set by useQuickBarEntry once a skill's mp cost is paid. applyPlayerInput starts action 4 and
     * clears the flag, unless a diagonal move takes priority that frame, in which case it waits.
     */
    public boolean skillRequested;
    /**
     * Frames since the last hit. updateUnits clears comboHits when this count passes 37 *
     * (comboHits + 1).
     */
    public int comboTimer;
    /**
     * fadeOffsetX and fadeOffsetY are the inset of each black square inside its 16 px cell, and
     * fadeWidth and fadeHeight are its size. drawFadeTransition advances all four, and startGame
     * resets them.
     */
    public int fadeOffsetX;
    public int fadeOffsetY;
    public int fadeWidth;
    public int fadeHeight;
    /**
     * Forge page focus: 0 is the four-slot panel on the left, 1 the six-entry bag window on the
     * right. The left and right arrows move focus across the boundary between them.
     */
    public static byte activePanel;
    /**
     * Off-screen copy of the visible tiles, one tile larger than the view in each direction.
     * updateMapBuffer redraws or shifts it and drawMapBuffer blits it. It and bufferImage2 must
     * exist before the play screen draws.
     */
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    /**
     * Scratch image for the row-by-row scroll methods. A strip of bufferImage is copied here and
     * then back at its new position, so no source row is overwritten in the middle of a copy.
     */
    public static Image bufferImage2;
    public static Graphics bufferGraphics2;
    public static int lastActorId;
    /**
     * imgBanner, imgTassel and imgRain are loaded by enterGame for the intro scene and released at
     * the end of startGame.
     */
    public static Image imgBanner;
    public static Image imgTassel;
    public static Image imgRain;
    /**
     * Role-menu images loaded by loadSubImages: imgBar is the bottom bar, imgRoleMenuIcons a strip
     * of five 25 px icons, imgCursor the 27 px selection frame, imgArrow the label strip, and
     * imgBorder the highlighted label strip.
     */
    public static Image imgBar;
    public static Image imgRoleMenuIcons;
    /**
     * Two frames of the equipment page figure, alternated by animTick % 2.
     */
    public static Image[] animFrames;
    public static Image imgCursor;
    public static Image imgArrow;
    public static Image[] forgeButtonImages;
    public static Image imgBorder;
    public static Image equipIcons;
    /**
     * Bobbing pointer drawn at the centre of the selected cell on the equipment, grid, talent and
     * forge pages. Several image groups load and clear this one shared field.
     */
    public static Image cursorImage;
    /**
     * Two scroll indicator images. Index 0 is drawn at a fixed place, and index 1 is offset by the
     * current scroll or cursor position to show where the list stands.
     */
    public static Image[] boxProcessImages;
    /**
     * Selected icon on the role-menu bar, 0 to 4, wrapping in both directions.
     */
    public int roleMenuCursor;
    /**
     * Equipment page focus: 0 to 3 select an equipment slot, and 4 means the bag row has focus,
     * where equipBagCursor picks the entry.
     */
    public static int equipIndex;
    /**
     * First allBagItems index shown in the three-entry bag window of the equipment page. It stays
     * between 0 and 33, so the window never passes entry 35.
     */
    public static int equipBagOffset;
    /**
     * Highlighted option in a detail box, reset to 0 by showItemTip. There are two options on the
     * equipment and forge tips and three on the talent tip.
     */
    public static int optionCursor;
    /**
     * Four equipment slots indexed by item type (equipStats column 0). Each holds a 1-based item
     * id, with 0 for empty. Slot 1 is the one passed to player.setWeapon.
     */
    public static byte[] equippedItems;  // 装备数据
    /**
     * Visible window of allBagItems: three entries on the equipment page and six on the forge
     * page. It is reallocated at that length each time one of those pages opens.
     */
    public static byte[] bagItems;
    /**
     * The full bag: 36 entries of 1-based equipment ids, with 0 for empty. The bag windows, the
     * save record and the equip and forge moves all read or write it.
     */
    public static byte[] allBagItems;
    /**
     * Shared cursor. On the item grid page it is an allGridItems index; on the talent page it is a
     * talent slot from 3 to 15, set to 3 on entry.
     */
    public static int gridCursor;
    /**
     * Number of three-cell rows scrolled off the top of the item grid. visibleGridItems is loaded
     * from index gridScroll * 3.
     */
    public static int gridScroll;
    /**
     * Nine-cell window of allGridItems, shown as a 3 x 3 grid. allGridItems holds 36 entries of
     * 1-based item ids, used by both the quick bar and the grid page.
     */
    public static byte[] visibleGridItems;
    public static byte[] allGridItems;
    /**
     * Sixteen flags, one per talent slot, where 1 means learned. Slots 0 to 2 can never be
     * selected, so they stay 0 unless a save sets them.
     */
    public static byte[] talentLearned;
    public static byte dialogLinesLeft;
    /**
     * Left forge panel selection, 0 to 3, laid out two per row. forgeRowOffset stays 0 because
     * this panel never scrolls.
     */
    public static int forgeCursor;
    public static int forgeRowOffset;
    /**
     * Bag selection on the forge page, as an allBagItems index. forgeBagRowOffset counts scrolled
     * rows of two, so the visible slot is forgeBagCursor - forgeBagRowOffset * 2.
     */
    public static int forgeBagCursor;
    public static int forgeBagRowOffset;
    /**
     * visibleForgeSlots mirrors forgeSlots through loadVisibleForgeSlots. Only entries 0 and 1
     * ever receive items; positions 2 and 3 are the action buttons drawn below them.
     */
    public static byte[] visibleForgeSlots;
    /**
     * Six shop entries that loadShopStock builds from itemTable, each stored as the table value
     * plus one.
     */
    public static byte[] shopStock;
    public static byte[] forgeSlots;
    /**
     * Stays true until the first startGame, which then allocates bagItems, visibleGridItems and
     * shopStock once.
     */
    public boolean firstRun;
    /**
     * Two rows of shop ids. loadShopStock uses row 1 once player level is above 5, and stores each
     * value plus one so that 0 can mean empty.
     */
    public static final byte[][] itemTable = {
        {0, 1, 2, 5, 7, 8, 9, 10, 13, 14},
        {2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16}
    };

    // 任务说明
    public static String[] detailLines;
    /**
     * questTitle, questName and questDescription make up the quest page text. The role menu's
     * quest entry joins them and wraps the result into detailLines at 220 px.
     */
    public static String questTitle;
    public static String questName;
    public static String questDescription;
    /**
     * Seven entries. Ids 1 to 3 are the item actions in useQuickBarEntry, ids 4 and up are a
     * talent slot plus one, and 0 is empty. startGame fills entries 0 to 2 with 1, 2 and 3.
     */
    public byte[] quickBar;
    /**
     * Four entries copied from quickBar by loadVisibleQuickBar. They are drawn as the icons inside
     * the status bar boxes.
     */
    public byte[] quickBarWindow;
    /**
     * Index, 0 to 3, of the status bar box drawn with the animated frame. It starts at 3, the
     * rightmost box.
     */
    public byte quickBarBox;
    public byte subState;

    public static Image imgDialogBox;	///common13.png
    public static Image imgPortrait;	///common11.png
    public static Image imgMinimap;	///common14.png
    public static Image digitFont;	///number.png
    public static Image barImage;	///common12.png
    public static Image iconSheet;	///common15.png
    /**
     * box0 is the plain cell and box1 to box8 are the animated highlight frames. The pages pick
     * frame animTick % 8 + 1, and the status bar picks animTick % 7 + 1.
     */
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
    public static Image imgMask;
    public static Image goldIcon;
    public static Image armImage;
    public static Image[] imgDecorations;
    /**
     * Number of /xy decoration images that loadXyImages loads. drawDecorations reads entries up to
     * 8, so the count must stay at least 9.
     */
    public static int decorationCount = 9;
    /**
     * Skill images, reloaded into a fresh two-entry array each time a skill is cast from the quick
     * bar.
     */
    public Image[] localImages;
    /**
     * When set, the next updateMapBuffer redraws the whole buffer and clears the flag, instead of
     * shifting the buffer by a tile.
     */
    public static boolean needsFullRedraw;
    public static Image imgHelpA;	///common10.png
    public static Image imgHelpB;	///common9.png
    public static Image imgCommon4;	///common4.png
    public static Image imgCommon6;	///common6.png
    public static Image imgCommon5;	///common5.png
    /**
     * Set by the heavy hit and cleared when the player returns to rest. While it is true,
     * chasePlayer and attackNearby return at once, so no actor chases and no swing lands, the
     * player's included.
     */
    public static boolean foesStunned;
    public static Image backdrop;	///jiao.png
    /**
     * Direction flags, set in pairs by handlePendingKey and all cleared by handleGameKeyRelease.
     * applyPlayerInput turns each pair into one diagonal move.
     */
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    /**
     * Set by canMoveTo when the tested actor touches actor 0 while able to attack. chasePlayer
     * reads it to start a swing.
     */
    public boolean enemyContact;
    /**
     * Set by the fire key once the dialog triggers have been checked. applyPlayerInput starts an
     * attack from it.
     */
    public boolean fireHeld;
    /**
     * Set by canMoveTo when a walkability test, not another actor, stopped the move. chasePlayer
     * then turns the actor around.
     */
    public boolean blocked;
    /**
     * Cell index of the player's centre at the last move. A trigger cell fires once on entry and
     * not again while the player stays on it.
     */
    public static int lastTile = 0;
    /**
     * While above 0, an enemy swing does not hurt the player. updateUnits lowers it by one each
     * frame.
     */
    public int cooldown;
    public byte panelIndex;
    /**
     * menuWidth and menuHeight size whichever box is on screen: the pause menu, a notice or a tip.
     * Each caller sets them just before the box appears.
     */
    public static int menuWidth;
    public static int menuHeight;
    public static int menuOffset;
    public int menuScroll;
    /**
     * Selected pause menu label, wrapping across GameData.menuLabels.
     */
    public int menuCursor;
    /**
     * Created on first use by randomInt and seeded with the current time.
     */
    public static Random random;
    public static Image imgPanel;
    public static Image imgTitle;
    public static Image imgDialog;
    public IntroScene intro;	///当前叠加场景
    /**
     * 1 reveals a two-image loading picture over ten ticks. 2 plays ten frames from one sheet and
     * fills a ten-segment progress bar. Any other value loads and draws nothing.
     */
    public static int loadingStyle = 2;
    /**
     * 0 draws tiles with drawImage under a cell clip. 1 draws them through drawBaseTile and
     * drawOverlayTile, which can apply per-cell transforms. Any other value leaves newly exposed
     * cells undrawn.
     */
    public static int drawMode = 1;
    /**
     * Stage 31 ends only when both loadingAnimDone and loadingScriptDone are true.
     * loadLoadingImages clears both, and drawLoadingScreen sets the first once frame 9 is reached.
     */
    public static boolean loadingAnimDone = false;
    public static boolean loadingScriptDone = false;
    /**
     * exitConfirmShown and helpShown switch the pause menu to the return-to-title question or to
     * the help page until a soft key clears them.
     */
    public static boolean exitConfirmShown = false;
    public static boolean helpShown = false;
    /**
     * Set to 1 when the first quest starts on map 1.
     */
    public static int doneCount = 0;

    /**
     * 构造函数
     */
    public GameScreen() {
        // firstRun makes the first startGame allocate the window arrays that later starts reuse.
        markFirstRun();
    }

    /**
     * 标记首次运行
     */
    private void markFirstRun() {
        firstRun = true;
    }

    /**
     * 按当前界面绘制
     *
     * @param g Graphics上下文
     */
    public final void drawGame(Graphics g) {
        // Stage 31 draws the loading animation. SCREEN_TITLE and unknown stages fall to the
        // default and draw nothing.
        switch (currentStage) {
            case 31:
                drawLoadingScreen(g);
                break;
            case SCREEN_PLAY:
                drawPlayScreen(g);
                break;
            case SCREEN_DIALOG:
                drawDialogScreen(g);
                break;
            case SCREEN_ROLE_MENU:
                drawRoleMenuScreen(g);
                break;
            case SCREEN_PAUSE_MENU:
                drawPauseMenuScreen(g);
                break;
            case SCREEN_WORLD_MAP:
                drawWorldMap(g);
                break;
            case SCREEN_BLANK:
                drawBlankScreen(g);
                break;
            case SCREEN_FADE:
                // The fade stage always grows the squares (direction 0), so the screen turns black
                // over three frames and stays black until the stage changes.
                drawFadeTransition(g, 0);
                break;
            case SCREEN_INTRO:
                drawOverlay(g);
                break;
            case SCREEN_ENDING:
                drawEndingScreen(g);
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
    public final void handleGameKey(int key) {
        // Keys are dropped while loading (31), fading or playing the intro. Play keys are only
        // stored here and acted on in updateGame.
        switch (currentStage) {
            case 31:
                break;
            case SCREEN_PLAY:
                handlePlayKey(key);
                break;
            case SCREEN_DIALOG:
                forwardKey(key);
                break;
            case SCREEN_ROLE_MENU:
                handleRoleMenuInput(key);
                break;
            case SCREEN_PAUSE_MENU:
                handlePauseMenuInput(key);
                break;
            case SCREEN_WORLD_MAP:
                handleWorldMapKey(key);
                break;
            case SCREEN_BLANK:
                handleBlankScreenKey(key);
                break;
            case SCREEN_FADE:
                break;
            case SCREEN_INTRO:
                break;
            case SCREEN_ENDING:
                // On the ending screen a key goes to handleEndingKey.
                handleEndingKey(key);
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
        // The dialog window owned by the updater takes the key. With no window open, the key has
        // no effect.
        if (GameCanvas.updater.window != null) {
            GameCanvas.updater.window.handleKey(key);
        }
    }

    /**
     * 按键按下处理
     *
     * @param key 按键代码
     */
    private void handlePlayKey(int key) {
        // keyPending and keyCode stay set until handleGameKeyRelease clears them.
        keyPending = true;
        // normalizeKey maps -11 onto KEY_RIGHT_SOFT before the code is stored for
        // handlePendingKey.
        keyCode = normalizeKey(key);
    }

    /**
     * 按键释放处理
     */
    public final void handleGameKeyRelease() {
        // A release clears every direction and fire flag at once, because no record is kept of
        // which key went up.
        keyPending = false;
        fireHeld = false;
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        upHeld = false;
    }

    /**
     * 处理主状态输入
     *
     * @param key 按键代码
     */
    private void handleRoleMenuInput(int key) {
        // The role menu acts on the key immediately, unlike play, which waits for updateGame.
        keyPending = true;
        keyCode = normalizeKey(key);

        // 根据二级状态分发输入
        switch (currentSubScreen) {
            // Fire on the icon bar opens the page chosen by roleMenuCursor. On the stats page
            // (351), fire opens the talent tree.
            case 350:
                handleRoleMenuRootKey();
                break;
            case 351:
                // The right soft key returns to sub-menu 350, and fire opens the talents.
                if (keyCode == KEY_RIGHT_SOFT) {
                    setSubScreen(350);
                } else if (keyCode == -5 || keyCode == KEY_NUM5) {
                    // The talent tree needs the mask and cursor images. gridCursor 3 is the lowest
                    // slot that can be selected, since slots 0 to 2 are drawn off screen.
                    loadMaskImages();
                    gridCursor = 3;
                    setSubScreen(354);
                    setTalentPanelState(3540);
                }
                break;
            case 352:
                handleEquipKey();
                break;
            case 353:
                handleGridKey();
                break;
            case 354:
                handleTalentKey();
                break;
            case 355:
                handleForgeKey();
                break;
            // The quest page (356) only listens for the right soft key.
            case 356:
                if (keyCode == KEY_RIGHT_SOFT) {
                    setSubScreen(350);
                }
                break;
            default:
                break;
        }

        // keyPending is true only while the sub-screen handler runs.
        keyPending = false;
    }

    /**
     * 处理游戏菜单输入
     *
     * @param key 按键代码
     */
    private void handlePauseMenuInput(int key) {
        // The pause menu also acts immediately, and keyPending is not touched here.
        keyCode = normalizeKey(key);

        // 返回主页面确认
        if (exitConfirmShown) {
            switch (keyCode) {
                case -6: // 左软键
                    // 确认返回主页面
                    equippedItems = new byte[4];
                    allBagItems = new byte[36];
                    allGridItems = new byte[36];
                    visibleForgeSlots = new byte[4];
                    forgeSlots = new byte[4];
                    animTick = 0;
                    checkSavedGame();
                    GameCanvas.resumingSave = false;
                    GameCanvas.updater.clearVars();
                    setState(16);
                    setScreen(SCREEN_TITLE);
                    exitConfirmShown = false;
                    break;
                case KEY_RIGHT_SOFT: // 右软键
                    menuCursor = 0;
                    setScreen(SCREEN_PLAY);
                    exitConfirmShown = false;
                    break;
            }
            return;
        }

        // 帮助菜单
        if (helpShown) {
            if (keyCode == KEY_RIGHT_SOFT) { // 右软键
                menuCursor = 0;
                setScreen(SCREEN_PLAY);
                helpShown = false;
            }
            return;
        }

        switch (keyCode) {
            // menuCursor wraps over GameData.menuLabels. With four labels, up from 0 gives 3 and
            // down from 3 gives 0.
            case -1: // 上
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = GameData.menuLabels.length - 1;
                    return;
                }
                break;
            case -2: // 下
                menuCursor++;
                if (menuCursor > GameData.menuLabels.length - 1) {
                    menuCursor = 0;
                }
                break;
            case -6: // 确认
            case -5:
            case KEY_NUM5:
                // Fire, or either confirm key, acts on menuCursor: 0 resumes, 1 saves and then
                // resumes, 2 shows help, and 3 asks whether to return to the title.
                switch (menuCursor) {
                    case 0: // 返回游戏
                        menuCursor = 0;
                        setScreen(SCREEN_PLAY);
                        return;
                    case 1: // 存储进度
                        // saveGame writes the whole state before play resumes.
                        saveGame();
                        menuCursor = 0;
                        setScreen(SCREEN_PLAY);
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
            case KEY_RIGHT_SOFT: // 取消/返回
                menuCursor = 0;
                setScreen(SCREEN_PLAY);
                return;
            default:
                break;
        }
    }

    /**
     * 处理子菜单按键
     */
    private void handleRoleMenuRootKey() {
        switch (keyCode) {
            // The right soft key closes the role menu and releases its bar images.
            case KEY_RIGHT_SOFT: // 右软键
                unloadSubImages();
                setScreen(SCREEN_PLAY);
                break;
            case -6: // 左软键
            case -5:
            case KEY_NUM5:
                switch (roleMenuCursor) {
                    case 0:
                        setSubScreen(351);
                        break;
                    case 1:
                        // The equipment page opens with slot 0 selected and a three-entry bag
                        // window taken from the start of allBagItems.
                        equipIndex = 0;
                        bagItems = new byte[3];
                        equipBagCursor = 0;
                        equipBagOffset = 0;
                        loadVisibleBagItems(0);
                        loadEquipImages();
                        new SlidePanel(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
                        setSubScreen(352);
                        setEquipPanelState(3520);
                        break;
                    case 2:
                        // The item grid opens at the top, with nine cells visible.
                        gridScroll = 0;
                        gridCursor = 0;
                        visibleGridItems = new byte[9];
                        loadVisibleGridItems(0);
                        loadArmImages();
                        setSubScreen(353);
                        resetFrame(3530);
                        break;
                    case 3:
                        // The forge opens with both cursors at 0 and a six-entry bag window. Shop
                        // stock is also filled from offset 0.
                        forgeRowOffset = 0;
                        forgeCursor = 0;
                        forgeBagRowOffset = 0;
                        forgeBagCursor = 0;
                        bagItems = new byte[6];
                        loadVisibleBagItems(0);
                        loadShopStock(0);
                        loadForgeImages();
                        new SlidePanel(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
                        setSubScreen(355);
                        setForgePanelState(3550);
                        break;
                    case 4:
                        // The quest shown follows the highest-numbered flag that is set, checked
                        // from 3 down. With no flag set, the three quest strings keep whatever
                        // they last held, such as the no-quest text from startGame.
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
                        // Title, name and description are joined and wrapped at 220 px. The '\n'
                        // characters inside the description force line breaks.
                        detailLines = wrapText(questTitle + questName + questDescription, 220);
                        new SlidePanel(null, null, 0, -320, 0, 0, 0, 8, 20, 2);
                        setSubScreen(356);
                        break;
                    default:
                        break;
                }
                return;
            case -4:
            case KEY_NUM6: // 右
                // roleMenuCursor cycles through 0..4. Adding 5 before % sends left from 0 to 4 instead
                // of Java's negative remainder -1.
                roleMenuCursor = (roleMenuCursor + 1) % 5;
                return;
            case -3:
            case KEY_NUM4: // 左
                roleMenuCursor = (roleMenuCursor - 1 + 5) % 5;
                return;
            default:
                break;
        }
    }

    /**
     * 进入游戏：读档时直接加载，否则先播放开场
     */
    public final void enterGame() {
        // A set resumingSave flag means a save is being resumed, so the intro is skipped.
        if (GameCanvas.resumingSave) {
            startGame();
            return;
        }
        // A new game loads the effect images the intro draws, builds the intro and switches to
        // SCREEN_INTRO. startGame runs later and releases those images at its end.
        loadEffectImages();
        intro = new IntroScene(this);
        setScreen(SCREEN_INTRO);
    }

    /**
     * 执行加载资源
     */
    public final void startGame() {
        // 初始化装备数据
        equippedItems = new byte[4];
        // Every call replaces the item arrays, so equipment and bags start empty until the
        // new-game defaults or loadGame fill them again.
        allBagItems = new byte[36];
        allGridItems = new byte[36];
        visibleForgeSlots = new byte[4];
        forgeSlots = new byte[4];
        talentLearned = new byte[16];
        quickBar = new byte[7];
        quickBarWindow = new byte[4];
        // Only the first three quick-bar slots start as 1, 2 and 3. quickBar[3..6] and
        // quickBarWindow[3] stay 0.
        quickBarWindow[0] = quickBar[0] = 1;
        quickBarWindow[1] = quickBar[1] = 2;
        quickBarWindow[2] = quickBar[2] = 3;
        // Inset 8 with size 0 leaves the fade squares empty, so drawFadeTransition grows them from
        // nothing.
        fadeOffsetX = 8;
        fadeOffsetY = 8;
        fadeWidth = 0;
        fadeHeight = 0;

        // 加载图片资源
        loadLoadingImages();

        // common0 to common3 fill commonImages, and common4 to common15 go into named fields.
        // common8 is loaded without being stored in a field.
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
        imgPortrait = ImageLoader.load("/common11.png");
        barImage = ImageLoader.load("/common12.png");
        imgDialogBox = ImageLoader.load("/common13.png");
        imgMinimap = ImageLoader.load("/common14.png");
        iconSheet = ImageLoader.load("/common15.png");
        digitFont = ImageLoader.load("/number.png");

        // Nine box images: box0 is the plain cell and box1 to box8 are the highlight frames.
        boxImages = new Image[9];
        for (int i = 0; i < boxImages.length; i++) {
            boxImages[i] = ImageLoader.load("/box" + i + ".png");
        }

        imgElevator = ImageLoader.load("/elev.png");
        backdrop = ImageLoader.load("/jiao.png");

        // Decoration images for map 0, loaded into imgDecorations up to decorationCount.
        loadXyImages();

        // 初始化游戏数据
        quickBarBox = 3;

        // 读取文本表
        dataFolder = new ResourceFolder("/l");
        // The text tables are read through the "/l" window before dataFolder is replaced by the
        // "/p" window below.
        loadTextTables();
        // The "/l" window is closed once the text tables are in memory.
        dataFolder.close();

        // 执行变量脚本
        dataFolder = new ResourceFolder("/p");
        // batchMode is true only while var.s runs through runAll. Play then continues with it off.
        GameCanvas.updater.batchMode = true;
        GameCanvas.updater.setScript(dataFolder, "/var.s");
        GameCanvas.updater.runAll();
        GameCanvas.updater.batchMode = false;

        // The player Actor is made once, with side 1, the value canMoveTo uses to recognise the
        // player's side when recording contact.
        if (player == null) {
            player = new Actor(0, 0);
            System.out.println("生命curShengming ==" + player.hp);
            System.out.println("总的shengming ==" + player.maxHp);
            player.side = 1;
            GameCanvas.updater.actors[GameCanvas.updater.actorCount++] = player;
            player.reset();
            player.currentAction = 0;
        }
        // hp, mp and energy are refilled from their maxima on every start. For a resumed game,
        // loadGame may then overwrite hp and mp.
        player.hp = player.maxHp;
        player.mp = player.maxMp;
        player.energy = player.maxEnergy;
        // GameCanvas.resumingSave selects the saved-game path, the same flag enterGame checks. Only a
        // new game clears the story and quest flags and sets the starting levels and class 4.
        if (!GameCanvas.resumingSave) {
            // 新游戏
            player.reset();
            // A new game clears all story and quest flags, puts six starting items in the bag, and
            // places item 4 in slot 1.
            GameCanvas.updater.storyFlags[0] = 0;
            GameCanvas.updater.storyFlags[1] = 0;
            GameCanvas.updater.storyFlags[2] = 0;
            GameCanvas.updater.storyFlags[3] = 0;
            questFlags[0] = 0;
            questFlags[1] = 0;
            questFlags[2] = 0;
            questFlags[3] = 0;
            allBagItems[0] = 5;
            allBagItems[1] = 1;
            allBagItems[2] = 2;
            allBagItems[3] = 8;
            allBagItems[4] = 8;
            allBagItems[5] = 9;
            // Item 4 in slot 1 is also passed to setWeapon, so the player's weapon matches that
            // slot.
            equippedItems[1] = 4;
            player.setWeapon(equippedItems[1]);
            questTitle = "";
            questName = "";
            questDescription = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。" + "\n" + "游戏界面按0键查看世界地图";
            // start.s is queued as the first script of a new game.
            GameCanvas.updater.setScript(dataFolder, "/start.s");
        } else {
            // 读取存档
            loadGame();
            // After loadGame, the slot 1 id read from the record goes to setWeapon. The quest
            // strings are reset to the no-quest text even for a resumed game.
            player.setWeapon(equippedItems[1]);
            questTitle = "";
            questName = "";
            questDescription = "尊敬的游戏玩家，您暂时没有任务在身。最近还没有去看望恩师李斯呢，赶紧去李斯府。" + "\n" + "游戏界面按0键查看世界地图";
            // vars[2] holds the map id, so the folder named after it is opened and its 0.s script
            // is queued.
            ScriptRunner.openFolder("/" + GameCanvas.updater.vars[2].value);
            GameCanvas.updater.setScript(dataFolder, "/0.s");
        }

        if (firstRun) {
            firstRun = false;
            bagItems = new byte[3];
            visibleGridItems = new byte[9];
            shopStock = new byte[6];
        }

        // The effect images loaded in enterGame for the intro are released once loading ends.
        unloadEffectImages();
    }

    /**
     * 设置状态
     *
     * @param state 状态值
     */
    public static void setScreen(int state) {
        // Every stage change restarts animTick, so stage animations and the loading progress start
        // at frame 0.
        currentStage = state;
        animTick = 0;
    }

    /**
     * 设置二级状态
     *
     * @param state 状态值
     */
    private static void setSubScreen(int state) {
        currentSubScreen = state;
        animTick = 0;
    }

    /**
     * 设置场景ID
     *
     * @param sceneId 场景ID
     */
    private static void setEquipPanelState(int sceneId) {
        equipPanelState = sceneId;
        animTick = 0;
    }

    /**
     * 重置帧计数，参数不使用
     *
     * @param frame 帧值
     */
    private static void resetFrame(int frame) {
        animTick = 0;
    }

    /**
     * 设置标志
     *
     * @param flag 标志值
     */
    private static void setTalentPanelState(int flag) {
        talentPanelState = flag;
        animTick = 0;
    }

    /**
     * 设置面板
     *
     * @param panel 面板值
     */
    private static void setForgePanelState(int panel) {
        forgePanelState = panel;
        animTick = 0;
    }

    /**
     * 设置菜单
     *
     * @param menu 菜单值
     */
    public static void setBlankScreenState(int menu) {
        blankScreenState = menu;
        animTick = 0;
    }

    /**
     * 读取文本表
     */
    private static void loadTextTables() {
        // Nothing is read when no data folder is open.
        if (dataFolder == null) {
            return;
        }
        // 读取条目数
        dataBytes = dataFolder.getBytes("/hello");
        // Bytes 0x01 and 0x2C give 300 entries. Masking with 0xff stops bytes above 127 from being
        // sign-extended into negative counts.
        textEntryCount = (short) (((dataBytes[0] & 0xff) << 8) | (dataBytes[1] & 0xff));
        dialogLines = new String[textEntryCount];
        dialogSpeakers = new String[textEntryCount];

        // 读取成对文本，以'|'分隔
        String text = dataFolder.getText("/world");
        // i counts the pieces seen so far, and j marks where the current piece begins in the text.
        int i = 0;
        int j = 0;

        for (int k = 0; k < text.length(); k++) {
            // A piece is stored only when its closing '|' is found, so any text after the last '|'
            // is not stored. /world may hold at most 2 * textEntryCount pieces.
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
    private void drawLoadingScreen(Graphics g) {
        if (loadingFrames == null) {
            return;
        }
        // Style 1. Shift binds more loosely than subtraction, so 320 - h >> 1 is the centred top.
        // Frame 1 is drawn whole, and frame 0 is drawn through a clip whose top moves down by h1 /
        // 10 each tick; updateGame caps animTick at 10.
        if (loadingStyle == 1) {
            GameCanvas.fillScreen(g, 0);
            g.drawImage(loadingFrames[1], 120, 320 - loadingFrames[1].getHeight() >> 1, Graphics.HCENTER
                    | Graphics.TOP);
            g.setClip(240 - loadingFrames[0].getWidth() >> 1, (320 - loadingFrames[0].getHeight() >> 1) + loadingFrames[1].getHeight()
                    / 10 * animTick + 4, loadingFrames[0].getWidth(), loadingFrames[0].getHeight());
            g.drawImage(loadingFrames[0], 120, 320 - loadingFrames[0].getHeight() >> 1, Graphics.HCENTER
                    | Graphics.TOP);
        } else if (loadingStyle == 2) {
            GameCanvas.fillScreen(g, 0);
            // 帧图为5列2行
            int frameW = loadingFrames[0].getWidth() / 5;
            int frameH = loadingFrames[0].getHeight() / 2;
            int startX = (240 - frameW) / 2;
            int startY = (320 - frameH) / 2;
            g.setClip(startX, startY, frameW, frameH);
            int d;
            // Past frame 9 the last frame stays on screen and loadingAnimDone is raised.
            if ((d = animTick) > 9) {
                d = 9;
                loadingAnimDone = true;
            }
            // Frames 0 to 4 come from the top row and 5 to 9 from the bottom row. For d 7 with 100
            // px frames, the sheet is drawn 200 px left of startX and one frame height up.
            if (d < 5) {
                g.drawImage(loadingFrames[0], startX - frameW * d, startY, 0);
            } else {
                g.drawImage(loadingFrames[0], startX - frameW * (d - 5), startY - frameH, 0);
            }
            g.setClip(0, 0, 240, 320);
            // Ten light segments, 15 px wide and 20 px apart, form the bar at y 290. The first d +
            // 1 are redrawn dark, so d 9 darkens all ten.
            g.setColor(0xcecece);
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
    private void drawPlayScreen(Graphics g) {
        // The call order sets the layering: map, ground decoration, actors, upper decorations,
        // then message, minimap, status bar and HUD. updateMapBuffer must run before drawMapBuffer
        // so the buffer matches the current scroll.
        updateMapBuffer();
        drawMapBuffer(g);
        drawGroundDecoration(g);
        drawActors(g);
        drawDecorations(g);
        drawMessage(g);
        drawMinimap(g);
        drawStatusBar(g);
        drawHud(g);
    }

    /**
     * 绘制结局界面
     */
    private static void drawEndingScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        // The lines are centred by hand: each x is 120 minus about half the line's width, counted
        // in widths of one full-width character.
        int charWidth = g.getFont().charWidth('啊');

        // The win text needs all four story flags equal to 1. The new-game path in startGame
        // clears them.
        if (GameCanvas.updater.storyFlags[0] == 1
                && GameCanvas.updater.storyFlags[1] == 1
                && GameCanvas.updater.storyFlags[2] == 1
                && GameCanvas.updater.storyFlags[3] == 1) {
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
    private void drawRoleMenuScreen(Graphics g) {
        // On the icon bar the map keeps drawing under the bar. Every other page replaces the whole
        // screen with drawPanelScreen.
        if (currentSubScreen == 350) {
            updateMapBuffer();
            drawMapBuffer(g);
            drawGroundDecoration(g);
            drawActors(g);
            drawDecorations(g);
            drawPanelScreen(g);
            drawMinimap(g);
            drawHud(g);
        } else {
            drawPanelScreen(g);
        }
    }

    /**
     * 绘制游戏画面及居中的菜单面板
     */
    private void drawPauseMenuScreen(Graphics g) {
        drawPlayScreen(g);
        // The menu box is centred using menuWidth and menuHeight, which were set when the menu
        // opened.
        drawSystemMenu(g, (240 - menuWidth) / 2, (320 - menuHeight) / 2);
    }

    /**
     * 绘制游戏画面及对话窗口
     */
    private void drawDialogScreen(Graphics g) {
        drawPlayScreen(g);
        if (GameCanvas.updater.window != null) {
            GameCanvas.updater.window.draw(g);
        }
    }

    /**
     * 按深度排序后绘制可见角色
     *
     * @param g 图形上下文
     */
    private void drawActors(Graphics g) {
        // 深度排序
        int[] drawOrder = new int[GameCanvas.updater.actorCount];
        // Only visible actors are collected. Depth is the right edge, posX + width, sorted
        // ascending by exchange sort, so an actor further right draws later and covers those to
        // its left.
        int[] depthValues = new int[GameCanvas.updater.actorCount];
        int count = 0;
        for (int i = 0; i < depthValues.length; i++) {
            if (isOnScreen(GameCanvas.updater.actors[i])) {
                depthValues[count] = GameCanvas.updater.actors[i].posX + GameCanvas.updater.actors[i].width;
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
            // drawOrder maps sorted positions back to actor slots. Each actor draws itself offset
            // by the current scroll.
            GameCanvas.updater.actors[drawOrder[i]].draw(g, GameCanvas.updater.scrollX, GameCanvas.updater.scrollY);
        }
    }

    /**
     * Frame counter for the current stage or page. updateGame advances it, and every set...State
     * method restarts it at 0.
     */
    public static int animTick;

    /**
     * Brings the map buffer up to date with the current offset, either by a full
     * redraw or by scrolling the cached image and drawing only the new tiles.
     */
    private void updateMapBuffer() {
        if (needsFullRedraw) {
            redrawMapBuffer();
            needsFullRedraw = false;
            return;
        }
        // Tiles are treated as 16 px squares: shifts by 4 and tileWidth/tileHeight are used
        // interchangeably throughout, so both must stay 16. The arithmetic shift floors, so
        // scrollX -40 gives column 2.
        int mapX = -updater.scrollX >> 4;
        int mapY = -updater.scrollY >> 4;
        int mapW = updater.visibleCols + 1;
        int mapH = updater.visibleRows + 1;
        // Nothing is redrawn while the view stays within the same tile cell. Movement inside a
        // cell is handled by the sub-tile offset in drawMapBuffer.
        if (updater.bufferCol != mapX || updater.bufferRow != mapY) {
            // bottomRow and rightCol are the last map row and column the buffer covers after the
            // move, the places where new tiles appear.
            int bottomRow = mapY + mapH - 1;
            int rightCol = mapX + mapW - 1;
            // tilesw is the number of 16 px tiles in each row of the tile sheet, used to find each
            // tile's source cell.
            int tilesw = updater.tileImage.getWidth() >> 4;
            bufferGraphics.setClip(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
            // When both axes change, one of four diagonal shifts runs. Colours are set to black
            // first for the fills those methods do.
            if (updater.bufferCol != mapX && updater.bufferRow != mapY) {
                bufferGraphics.setColor(0);
                bufferGraphics2.setColor(0);
                // bufferCol > mapX means the view moved toward lower map columns, so the old image
                // moves right and a new column appears at the left. The same reasoning applies on
                // the Y axis.
                if (updater.bufferCol > mapX && updater.bufferRow > mapY) {
                    scrollViewUpLeft(mapY, mapX, mapW, mapH, bottomRow, tilesw);
                    return;
                }
                if (updater.bufferCol < mapX && updater.bufferRow > mapY) {
                    scrollViewUpRight(mapY, mapX, mapW, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
                if (updater.bufferCol > mapX && updater.bufferRow < mapY) {
                    scrollViewDownLeft(mapY, mapX, mapW, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
                if (updater.bufferCol < mapX && updater.bufferRow < mapY) {
                    scrollViewDownRight(mapY, mapX, mapW, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
            } else {
                // bufferCol < mapX means the view moved right: the image shifts left and column
                // rightCol is drawn fresh. The other straight cases follow the same pattern on
                // their own axis.
                if (updater.bufferCol < mapX && updater.bufferRow == mapY) {
                    scrollViewRight(mapY, mapX, mapH, bottomRow, rightCol, tilesw);
                    return;
                }
                if (updater.bufferCol > mapX && updater.bufferRow == mapY) {
                    scrollViewLeft(mapY, mapX, mapH, bottomRow, tilesw);
                    return;
                }
                if (updater.bufferCol == mapX && updater.bufferRow < mapY) {
                    scrollViewDown(mapY, mapX, mapW, bottomRow, tilesw);
                    return;
                }
                if (updater.bufferCol == mapX && updater.bufferRow > mapY) {
                    scrollViewUp(mapY, mapX, mapW, tilesw);
                }
            }
        }
    }

    private static void drawMapBuffer(Graphics graphics) {
        int posX, posY;
        // posX ends up as the sub-tile remainder, between -15 and 0. For scrollX -40, (40 >> 4) <<
        // 4 is 32, and -40 + 32 gives -8. Tile column 2 at buffer x 0 then lands 8 px left of the
        // screen edge.
        posX = -updater.scrollX >> 4 << 4;
        posX = updater.scrollX + posX;
        posY = -updater.scrollY >> 4 << 4;
        posY = updater.scrollY + posY;
        // The screen is cleared to black first, so any part the buffer does not cover shows black.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(bufferImage, posX, posY, 0);
    }

    /**
     * システムメッセージ描画
     */
    private static void drawMessage(Graphics graphics) {
        if (message == null) return;
        // The message uses the shared game font, is clipped to the top 80 px, and gets an outline
        // in colour 0.
        graphics.setFont(GameData.font);
        graphics.setClip(0, 0, 240, 80);
        drawOutlinedText(graphics, message, 4, 30, 0, 20651);
    }

    private void drawPanelScreen(Graphics g) {
        // The page draws first, and the detail or notice box for the page's sub-state goes on top
        // of it.
        g.setFont(GameData.font);
        switch (currentSubScreen) {
            case 350:
                drawRoleMenuBar(g);
                break;
            case 351:
                drawStatsPanel(g);
                break;
            case 352:
                drawEquipPanel(g);
                break;
            case 353:
                drawGridPanel(g);
                break;
            case 354:
                drawSkillTree(g);
                break;
            case 355:
                drawForgePanel(g);
                break;
            case 356:
                drawDetailLines(g);
                break;
        }
        // Centred on the 240×320 screen. It is drawn even when currentSubScreen matches none of the
        // cases above.
        drawDetail(g, detailLines, (240 - menuWidth) >> 1, (320 - menuHeight) >> 1, menuWidth, menuHeight);
    }

    private void drawRoleMenuBar(Graphics g) {
        // Rows are {clip x, draw x, clip width, clip height}. The first shows the left 120 x 81 px
        // of imgBar at the bottom-left corner. The second draws imgBar again from x 120,
        // bottom-aligned, through a 120 x 33 clip.
        int[][] area = new int[][] {{0, 0, 24 * 5, 24 + 57},
                                    {2 * 60, 5 * 24, 24 * 5, 24 * 1 + 9}};
        g.setClip(area[0][0], 320 - area[0][3], area[0][2], area[0][3]);
        g.drawImage(imgBar, area[0][1], 320 - area[0][3], 0);
        g.setClip(area[1][0], 320 - area[1][3], area[1][2], area[1][3]);
        g.drawImage(imgBar, area[1][1], 320 - imgBar.getHeight(), 0);
        // Icon i has a 25 px cell at x 65 + 32i, and drawing the strip at 65 + 32i - 25i puts cell
        // i under the clip. For i 2 the clip is at x 129 and the strip at x 79, so strip pixels 50
        // to 74 show.
        for (int i = 0; i < 5; i++) {
            g.setClip(65 + i * 32, 274, 28 - 3, 28 - 3);
            g.drawImage(imgRoleMenuIcons, 65 + i * 32 - i * 25, 274, 0);
        }
        // The labels use 23 px cells of imgArrow under each icon at y 302, positioned by the same
        // shift.
        for (int i = 0; i < 5; i++) {
            g.setClip(66 + i * 32, 302, 28 - 5, 12 - 1);
            g.drawImage(imgArrow, 66 + i * 32 - i * 23, 302, 0);
        }
        // The selected icon gets a 27 px frame from imgCursor, and its label is redrawn from
        // imgBorder.
        g.setClip(64 + roleMenuCursor * 32, 273, 28 - 1, 28 - 1);
        g.drawImage(imgCursor, 64 + roleMenuCursor * 32 - roleMenuCursor * 27, 273, 0);
        g.setClip(66 + roleMenuCursor * 32, 302, 28 - 5, 12 - 1);
        g.drawImage(imgBorder, 66 + roleMenuCursor * 32 - roleMenuCursor * 23, 302, 0);
    }

    private void drawStatusBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // The portrait sits at the top-left, and gold is drawn in 7 px digit cells at x 30.
        if (imgPortrait != null) {
	        g.drawImage(imgPortrait, 2, 0, 0);
	    }
        //ゴールドを描く
        drawImageNumbers(g, "" + player.gold, digitFont, 30, 0, 7);
        //HP
        if (player.hp > 0) {
	        // The HP bar is 33 px wide at full health, and its clip width scales with hp: 50 of
	        // 200 gives 8 px.
	        g.setClip(2 + imgPortrait.getWidth(), 7, player.hp * 33 / player.maxHp, 5);
	        g.drawImage(barImage, 2 + imgPortrait.getWidth(), 7, 0);
	    }
        //MP
        if (player.maxMp > 0)
        g.setClip(2 + imgPortrait.getWidth(), 12, player.mp * 33 / player.maxMp, 5);
        g.drawImage(barImage, 2 + imgPortrait.getWidth(), 7, 0);
        //アイコンを描く
        for (int i = 0; i < quickBarWindow.length; i++) {
            if (quickBarWindow[i] > 0) {
                g.setClip(206 - boxImages[1].getWidth() * (4 - i), 26 - boxImages[1].getHeight() + 3, 18, 18);
                g.drawImage(iconSheet, 206 - boxImages[1].getWidth() * (4 - i) - 18 * ((quickBarWindow[i] - 1) % 4),
                        -294 + (320 - boxImages[1].getHeight() + 3) - 18 * ((quickBarWindow[i] - 1) / 4), 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 4; ++i) {
            if (quickBarBox == i) {
                // With a BOTTOM|RIGHT anchor, x is the right edge, and each box sits one box width
                // further left. The box at index quickBarBox cycles through frames 1 to 7 with animTick.
                g.drawImage(boxImages[animTick % 7 + 1], 203 - boxImages[1].getWidth() * i, 26, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(boxImages[1], 203 - boxImages[1].getWidth() * i, 26, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    private static void drawGroundDecoration(Graphics g) {
        // Drawn only while vars[2] holds 0.
        if (updater.vars[2].value != 0) return;
        g.setClip(0, 0, 240, 320);
        // Positions are in map pixels. Adding scrollX and scrollY, which are zero or negative,
        // turns them into screen coordinates.
        g.drawImage(imgDecorations[3], updater.scrollX + 118, updater.scrollY + 307, 0);
    }

    private static void drawDecorations(Graphics g) {
        if (updater.vars[2].value != 0) return;
        g.setClip(0, 0, 240, 320);
        // Each point is a map-pixel position, and kinds[i] picks the imgDecorations entry drawn
        // there, so every kind must be below decorationCount. Kind 3 is absent because
        // drawGroundDecoration draws it beneath the actors.
        final int[][] points=new int[][] {
        		{58, 60}, {13, 74}, {141, 26}, {234, 81},
				{346, 145}, {106, 273}, {240, 371}, {304, 339},
				{368, 307}, {212, 141}, {260, 157}, {35, 106},
				{19, 217}, {335, 179}, {224, 257}, {304, 225}, {400, 225}};
    	// kinds must have the same length as points. Entry 0 keeps the default 0, so it draws
    	// imgDecorations[0].
    	final int[] kinds=new int[points.length];
    	kinds[1]=kinds[2]=1;
    	kinds[3]=kinds[4]=kinds[5]=2;
    	kinds[6]=kinds[7]=kinds[8]=4;
    	kinds[9]=kinds[10]=5;
    	kinds[11]=kinds[12]=6;
    	kinds[13]=7;
    	kinds[14]=kinds[15]=kinds[16]=8;
        for (int i=0; i<kinds.length; i++)
        g.drawImage(imgDecorations[kinds[i]], updater.scrollX + points[i][0], updater.scrollY + points[i][1], 0);
    }

    /**
     * ミニマップ描画
     */
    private static void drawMinimap(Graphics g) {
        if (imgMinimap == null) {
            return;
        }
        // The minimap is right-aligned one pixel below the top edge. It is skipped entirely when
        // imgMinimap is null.
        final int mapX = 240 - imgMinimap.getWidth();
        g.setClip(mapX, 1, imgMinimap.getWidth(), imgMinimap.getHeight());
        g.drawImage(imgMinimap, mapX, 1, 0);
        g.setColor(0xFFFFFF);
        // Scales the player's map pixel position to a 25 px span, multiplying before dividing to
        // keep precision. For posX 160 on a 20-column, 16 px map, 25 * 160 / 320 gives 12.
        // mapWidth, tileWidth, mapHeight and tileHeight must be nonzero.
        final int cx = (5 * 5) * player.posX / (updater.mapWidth * updater.tileWidth) + (240 - imgMinimap.getWidth()) + 5;
        final int cy = (5 * 5) * player.posY / (updater.mapHeight * updater.tileHeight) + 8;
        // The player marker is a 3 px white cross centred on (cx, cy).
        g.drawLine(cx - 1, cy, cx + 1, cy);
        g.drawLine(cx, cy - 1, cx, cy + 1);
    }

    private static void drawHud(Graphics g) {
        // hud is updated and drawn every frame while it exists.
        if (hud != null) {
            hud.update();
            hud.draw(g);
        }
    }

    private void redrawMapBuffer() {
        // Clearing the whole buffer first leaves cells outside the map black.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
        int mapX = -updater.scrollX >> 4;
        int mapY = -updater.scrollY >> 4;
        // mapW and mapH are exclusive end column and row here: visibleCols + 1 columns and
        // visibleRows + 1 rows, so a tile partly shown at the far edge is included.
        int mapW = mapX + updater.visibleCols + 1;
        int mapH = mapY + updater.visibleRows + 1;
        int tilesw = updater.tileImage.getWidth() >> 4;
        for (int tyy = mapY; tyy < mapH; tyy++) {
            // offY is the cell's pixel row inside the buffer, 16 px for each map row below mapY.
            int offY = (tyy - mapY) << 4;
            if (tyy < 0 || tyy >= updater.mapHeight)continue;
            for (int txx = mapX; txx < mapW; txx++) {
                if (txx < 0 || txx >= updater.mapWidth)continue;
                int offX = (txx - mapX) << 4;
                int drawTile;
                if (drawMode == 0) {
                    bufferGraphics.setClip(offX, offY, updater.tileWidth, updater.tileHeight);
                    // A value of 0 from toUnsigned is an empty cell. Tile numbers are 1-based
                    // into a sheet tilesw cells wide. With tilesw 8 and tile 11, index 10 is
                    // column 2, row 1, so the sheet is drawn at (-32, -16) relative to the cell.
                    if ((drawTile = toUnsigned(updater.tileIds[tyy][txx])) != 0) {//空白
                        bufferGraphics.drawImage(
                                updater.tileImage,
                                offX - (((drawTile - 1) % tilesw) << 4),
                                offY - (((drawTile - 1) / tilesw) << 4), 0);
                    }
                    // overlayTileIds is drawn after tileIds so it overlays it in the same cell.
                    if ((drawTile = toUnsigned(updater.overlayTileIds[tyy][txx])) != 0) {//空白
                        bufferGraphics.drawImage(
                                updater.tileImage,
                                offX - (((drawTile - 1) % tilesw) << 4),
                                offY - (((drawTile - 1) / tilesw) << 4), 0);
                    }
                } else if (drawMode == 1) {
                    // order is the row-major cell index, row * mapWidth + col, used to look up the
                    // cell's transform.
                    int order = txx + tyy * updater.mapWidth;
                    drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                    // drawBaseTile and drawOverlayTile draw nothing for tile 0, so the source
                    // offsets computed for it are never used.
                    drawBaseTile(bufferGraphics, offX, offY, updater.tileImage,
                            (((drawTile - 1) % tilesw) << 4),
                            (((drawTile - 1) / tilesw) << 4),
                            updater.tileWidth, updater.tileHeight, drawTile, order);
                    drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                    drawOverlayTile(bufferGraphics, offX, offY, updater.tileImage,
                            (((drawTile - 1) % tilesw) << 4),
                            (((drawTile - 1) / tilesw) << 4),
                            updater.tileWidth, updater.tileHeight, drawTile, order);
                }
            }
        }
        // Recording which map cell the buffer's top-left now shows lets updateMapBuffer detect the
        // next tile crossing.
        updater.bufferCol = mapX;
        updater.bufferRow = mapY;
        bufferGraphics.setClip(0, 0, 240, 320);
    }

    private void scrollViewUp(int mapY, int mapX, int mapW, int tilesw) {
        int tyy, txx;
        // The view moved up one row. Rows move down one at a time, last row first, through
        // bufferImage2, so no row is overwritten before it is copied; row tyy goes to tyy + 1.
        for (tyy = updater.visibleRows; tyy >= 0; tyy--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -(tyy << 4), 0);
            bufferGraphics.drawImage(bufferImage2, 0, (tyy + 1) << 4, 0);
        }
        // Only the new top row, mapY, is drawn, at buffer y 0. Everything else came from the
        // shift.
        tyy = mapY;
        if (tyy >= 0 && tyy < updater.mapHeight) {
            for (txx = mapX; txx < mapX + mapW; txx++) {
                if (txx >= 0 && txx < updater.mapWidth) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        drawBaseTile(bufferGraphics, offX, 0, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        drawOverlayTile(bufferGraphics, offX, 0, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        // Mode 0 clears each cell before drawing, because the shift left old
                        // pixels in it.
                        bufferGraphics.setClip(offX, 0, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, 0, updater.tileWidth, updater.tileHeight);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        // Only the axis that scrolled is updated; bufferCol already matches.
        updater.bufferRow = mapY;
    }

    private void scrollViewDown(int mapY, int mapX, int mapW, int bottomRow, int tilesw) {
        int tyy, txx;
        // The view moved down one row. Rows move up, first row first, so each source row is read
        // before it is overwritten; row tyy goes to tyy - 1.
        for (tyy = 1; tyy <= updater.visibleRows; tyy++) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -tyy * updater.tileHeight, 0);
            bufferGraphics.drawImage(bufferImage2, 0, (tyy - 1) * updater.tileHeight, 0);
        }
        // Only the new bottom row is drawn.
        tyy = bottomRow;
        if (tyy >= 0 && tyy < updater.mapHeight) {
            for (txx = mapX; txx < mapX + mapW; txx++) {
                if (txx >= 0 && txx < updater.mapWidth) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        drawBaseTile(bufferGraphics, offX, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        drawOverlayTile(bufferGraphics, offX, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(offX, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.bufferRow = mapY;
    }

    private void scrollViewLeft(int mapY, int mapX, int mapH, int bottomRow, int tilesw) {
        int tyy, txx;
        // The view moved left one column. Each row strip is drawn back one tile width further
        // right, bottom row first.
        for (tyy = updater.visibleRows; tyy >= 0; tyy--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -(tyy << 4), 0);
            bufferGraphics.drawImage(bufferImage2, updater.tileWidth, tyy << 4, 0);
        }
        // The new left column, mapX, is drawn at buffer x 0 for every row.
        txx = mapX;
        if (txx >= 0 && txx < updater.mapWidth) {
            for (tyy = mapY; tyy < mapY + mapH; tyy++) {
                if (tyy >= 0 && tyy < updater.mapHeight) {
                    int drawTile, order;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        drawBaseTile(bufferGraphics, 0, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        drawOverlayTile(bufferGraphics, 0, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(0, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(0, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(updater.tileImage,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.bufferCol = mapX;
    }

    private void scrollViewRight(int mapY, int mapX, int mapH, int bottomRow, int rightCol, int tilesw) {
        int tyy, txx;
        // The view moved right one column. Each row strip is read from one tile width in and
        // written at x 0, which moves it left.
        for (tyy = updater.visibleRows; tyy >= 0; tyy--) {
            int offY = tyy * updater.tileWidth;
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, -updater.tileWidth, -offY, 0);
            bufferGraphics.drawImage(bufferImage2, 0, offY, 0);
        }
        // The new right column is drawn at buffer x (rightCol - mapX) * 16.
        txx = rightCol;
        if (txx >= 0 && txx < updater.mapWidth) {
            for (tyy = mapY; tyy < mapY + mapH; tyy++) {
                if (tyy >= 0 && tyy < updater.mapHeight) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        drawBaseTile(bufferGraphics, offX, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        drawOverlayTile(bufferGraphics, offX, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(offX, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.bufferCol = mapX;
    }

    private void scrollViewUpLeft(int mapY, int mapX, int mapW, int mapH, int bottomRow, int tilesw) {
        int tyy, txx;
        // Up-left: each row moves one tile right and one down together. The loop starts at
        // visibleRows - 1 because the last buffer row has nowhere to go.
        for (tyy = updater.visibleRows - 1; tyy >= 0; tyy--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage, 0, -(tyy * updater.tileHeight), 0);
            bufferGraphics.drawImage(bufferImage2, updater.tileWidth, (tyy + 1) * updater.tileHeight, 0);
        }
        // The new left column is drawn for every row, including the top-left corner cell.
        txx = mapX;
        if (txx >= 0 && txx < updater.mapWidth) {
            for (tyy = mapY; tyy < mapY + mapH; tyy++) {
                if (tyy >= 0 && tyy < updater.mapHeight) {
                    int drawTile, order;
                    int offY = (tyy - mapY) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        drawBaseTile(bufferGraphics, 0, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        drawOverlayTile(bufferGraphics, 0, offY, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(0, offY, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(0, offY, updater.tileWidth, updater.tileHeight);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    - (((drawTile - 1) % tilesw) << 4),
                                    offY - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        // The new top row starts at mapX + 1, because the column pass already drew the corner.
        tyy = mapY;
        if (tyy >= 0 && tyy < updater.mapHeight) {
            for (txx = mapX + 1; txx < mapX + mapW; txx++) {
                if (txx >= 0 && txx < updater.mapWidth) {
                    int drawTile, order;
                    int offX = (txx - mapX) << 4;
                    if (drawMode == 1) {
                        order = toTileIndex(tyy, txx);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        drawBaseTile(bufferGraphics, offX, 0, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        drawOverlayTile(bufferGraphics, offX, 0, updater.tileImage,
                                (((drawTile - 1) % tilesw) << 4),
                                (((drawTile - 1) / tilesw) << 4),
                                updater.tileWidth, updater.tileHeight, drawTile, order);
                    } else if (drawMode == 0) {
                        bufferGraphics.setClip(offX, 0, updater.tileWidth, updater.tileHeight);
                        bufferGraphics.fillRect(offX, 0, updater.tileWidth, updater.tileHeight);
                        drawTile = toUnsigned(updater.tileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                        drawTile = toUnsigned(updater.overlayTileIds[tyy][txx]);
                        if (drawTile != 0) {
                            bufferGraphics.drawImage(
                                    updater.tileImage,
                                    offX - (((drawTile - 1) % tilesw) << 4),
                                    - (((drawTile - 1) / tilesw) << 4),
                                    0);
                        }
                    }
                }
            }
        }
        updater.bufferRow = mapY;
        updater.bufferCol = mapX;
    }


    public static int levelsCompleted;
    /**
     * Position 0 to 6 in the star key's cycle. useQuickBarEntry reads quickBar[quickBarIndex] as
     * the entry to use.
     */
    public byte quickBarIndex;

    // Shifts the buffered map down row by row, then redraws the exposed column and top row.
    private void scrollViewUpRight(int mapY, int mapX, int mapW, int mapH,
            int bottomRow, int rightCol, int tilesw) {
        // Each row is read from one tile width in, so it also moves one tile left as it moves
        // down.
        for (int i8 = updater.visibleRows - 1; i8 >= 0; i8--) {
            bufferGraphics2.fillRect(0, 0, bufferImage2.getWidth(), bufferImage2.getHeight());
            bufferGraphics2.drawImage(bufferImage,
                    -updater.tileWidth,
                    -i8 * updater.tileHeight,
                    0);
            bufferGraphics.drawImage(bufferImage2, 0, (i8 + 1) * updater.tileHeight, 0);
        }

        // This column starts at row mapY + 1 because the top row mapY is redrawn in full by the loop
        // below. Map cells outside the map are skipped and keep whatever the shift left there.
        if (rightCol >= 0 && rightCol < updater.mapWidth) {
            for (int i8 = mapY + 1; i8 < mapY + mapH; i8++) {
                if (i8 < 0 || i8 >= updater.mapHeight) {
                    continue;
                }

                // Subtraction binds tighter than the shift, so this is (rightCol - mapX) * 16. For
                // example, rightCol = 12 and mapX = 5 give x = 112.
                int i9 = rightCol - mapX << 4;
                int i10 = i8 - mapY << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(i8, rightCol);

                    // Tile ids are 1-based: id n sits at sheet column (n - 1) % tilesw and sheet row
                    // (n - 1) / tilesw, in 16-pixel cells. With tilesw = 8 and id 10, that is column 1,
                    // row 1, or pixel offset (16, 16).
                    int i12 = toUnsigned(updater.tileIds[i8][rightCol]);
                    drawBaseTile(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);

                    i12 = toUnsigned(updater.overlayTileIds[i8][rightCol]);
                    drawOverlayTile(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i9, i10, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i9, i10, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i8][rightCol])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % tilesw << 4),
                                i10 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.overlayTileIds[i8][rightCol])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % tilesw << 4),
                                i10 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                }
            }
        }
        // The top row is drawn at y = 0, covering columns mapX through mapX + mapW - 1.
        if (mapY >= 0 && mapY < updater.mapHeight) {
            for (int i8 = mapX; i8 < mapX + mapW; i8++) {
                if (i8 < 0 || i8 >= updater.mapWidth) {
                    continue;
                }

                int i10 = i8 - mapX << 4;

                if (drawMode == 1) {
                    int i9 = toTileIndex(mapY, i8);

                    int i11 = toUnsigned(updater.tileIds[mapY][i8]);
                    drawBaseTile(bufferGraphics,
                            i10, 0,
                            updater.tileImage,
                            (i11 - 1) % tilesw << 4,
                            (i11 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);

                    i11 = toUnsigned(updater.overlayTileIds[mapY][i8]);
                    drawOverlayTile(bufferGraphics,
                            i10, 0,
                            updater.tileImage,
                            (i11 - 1) % tilesw << 4,
                            (i11 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i10, 0, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i10, 0, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[mapY][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % tilesw << 4),
                                -((i12 - 1) / tilesw << 4),
                                0);
                    }

                    if ((i12 = toUnsigned(updater.overlayTileIds[mapY][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % tilesw << 4),
                                -((i12 - 1) / tilesw << 4),
                                0);
                    }
                }
            }
        }

        // bufferRow keeps the map row and bufferCol the map column that the buffer's top-left
        // cell now shows. Each scroll method ends by storing them.
        updater.bufferRow = mapY;
        updater.bufferCol = mapX;
    }

    // Shifts the buffered map by one tile, then redraws the exposed left column and bottom row.
    private void scrollViewDownLeft(int mapY, int mapX, int mapW, int mapH,
            int bottomRow, int rightCol, int tilesw) {
        // The image is drawn onto itself one tile right and one tile up in a single call, without
        // the scratch buffer the row-by-row shifts use.
        bufferGraphics.drawImage(bufferImage,
                updater.tileWidth,
                -updater.tileHeight,
                0);

        // The left column is drawn at x = 0 for rows mapY through mapY + mapH - 1.
        if (mapX >= 0 && mapX < updater.mapWidth) {
            for (int i8 = mapY; i8 < mapY + mapH; i8++) {
                if (i8 < 0 || i8 >= updater.mapHeight) {
                    continue;
                }

                // Map row i8 lands at buffer y (i8 - mapY) * 16.
                int i10 = i8 - mapY << 4;

                if (drawMode == 1) {
                    int i9 = toTileIndex(i8, mapX);

                    int i11 = toUnsigned(updater.tileIds[i8][mapX]);
                    drawBaseTile(bufferGraphics,
                            0, i10,
                            updater.tileImage,
                            (i11 - 1) % tilesw << 4,
                            (i11 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);

                    i11 = toUnsigned(updater.overlayTileIds[i8][mapX]);
                    drawOverlayTile(bufferGraphics,
                            0, i10,
                            updater.tileImage,
                            (i11 - 1) % tilesw << 4,
                            (i11 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i11,
                            i9);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(0, i10, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(0, i10, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i8][mapX])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                -((i12 - 1) % tilesw << 4),
                                i10 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.overlayTileIds[i8][mapX])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                -((i12 - 1) % tilesw << 4),
                                i10 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                }
            }
        }
        if (bottomRow >= 0 && bottomRow < updater.mapHeight) {
            // The bottom row starts at column mapX + 1, because column mapX was already drawn by the
            // loop above.
            for (int i8 = mapX + 1; i8 < mapX + mapW; i8++) {
                if (i8 < 0 || i8 >= updater.mapWidth) {
                    continue;
                }

                int i9;
                int i10;
                i10 = i8 - mapX << 4;
                // Row bottomRow lands at y = (bottomRow - mapY) * 16. For example, bottomRow = 14 and mapY = 4 give y =
                // 160.
                i9 = bottomRow - mapY << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(bottomRow, i8);
                    int i12 = toUnsigned(updater.tileIds[bottomRow][i8]);
                    drawBaseTile(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    i12 = toUnsigned(updater.overlayTileIds[bottomRow][i8]);
                    drawOverlayTile(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i10, i9, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i10, i9, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[bottomRow][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % tilesw << 4),
                                i9 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.overlayTileIds[bottomRow][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % tilesw << 4),
                                i9 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                }
            }
        }
        updater.bufferRow = mapY;
        updater.bufferCol = mapX;
    }

    // Shifts the buffered map diagonally by one tile, then redraws the exposed right column and bottom row.
    private void scrollViewDownRight(int mapY, int mapX, int mapW, int mapH,
            int bottomRow, int rightCol, int tilesw) {
        // The buffer is moved one tile left and one tile up. This exposes the right column, rightCol,
        // and the bottom row, bottomRow.
        bufferGraphics.drawImage(bufferImage,
                -updater.tileWidth,
                -updater.tileHeight,
                0);

        if (rightCol >= 0 && rightCol < updater.mapWidth) {
            for (int i8 = mapY; i8 < mapY + mapH; i8++) {
                if (i8 < 0 || i8 >= updater.mapHeight) {
                    continue;
                }

                int i9 = rightCol - mapX << 4;
                int i10 = i8 - mapY << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(i8, rightCol);

                    int i12 = toUnsigned(updater.tileIds[i8][rightCol]);
                    drawBaseTile(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);

                    i12 = toUnsigned(updater.overlayTileIds[i8][rightCol]);
                    drawOverlayTile(bufferGraphics,
                            i9, i10,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i9, i10, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i9, i10, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[i8][rightCol])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % tilesw << 4),
                                i10 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.overlayTileIds[i8][rightCol])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i9 - ((i12 - 1) % tilesw << 4),
                                i10 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                }
            }
        }

        if (bottomRow >= 0 && bottomRow < updater.mapHeight) {
            // The bottom row stops one column short of mapX + mapW, so the last column of the row is
            // left to the column loop above.
            for (int i8 = mapX; i8 < mapX + mapW - 1; i8++) {
                if (i8 < 0 || i8 >= updater.mapWidth) {
                    continue;
                }

                int i9;
                int i10;

                i10 = i8 - mapX << 4;
                i9 = bottomRow - mapY << 4;
                if (drawMode == 1) {
                    int i11 = toTileIndex(bottomRow, i8);
                    int i12 = toUnsigned(updater.tileIds[bottomRow][i8]);
                    drawBaseTile(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    i12 = toUnsigned(updater.overlayTileIds[bottomRow][i8]);
                    drawOverlayTile(bufferGraphics,
                            i10, i9,
                            updater.tileImage,
                            (i12 - 1) % tilesw << 4,
                            (i12 - 1) / tilesw << 4,
                            updater.tileWidth,
                            updater.tileHeight,
                            i12,
                            i11);
                    continue;
                }

                if (drawMode == 0) {
                    bufferGraphics.setClip(i10, i9, updater.tileWidth, updater.tileHeight);
                    bufferGraphics.fillRect(i10, i9, updater.tileWidth, updater.tileHeight);

                    int i12;
                    if ((i12 = toUnsigned(updater.tileIds[bottomRow][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % tilesw << 4),
                                i9 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                    if ((i12 = toUnsigned(updater.overlayTileIds[bottomRow][i8])) != 0) {
                        bufferGraphics.drawImage(updater.tileImage,
                                i10 - ((i12 - 1) % tilesw << 4),
                                i9 - ((i12 - 1) / tilesw << 4),
                                0);
                    }
                }
            }
        }
        updater.bufferRow = mapY;
        updater.bufferCol = mapX;
    }

    //判断actor是否在屏幕上显示
    private static boolean isOnScreen(Actor actor) {
        // Null and dead actors count as off screen, so they are not drawn, moved or hit.
        if (actor == null || actor.dead) {
            return false;
        }

        // This is a strict overlap test against a 240 x 320 view whose origin is the absolute
        // scroll offset. An actor that only touches an edge is treated as off screen. posY is
        // tested against the vertical scroll and hitHeight.
        if (actor.posX + actor.hitWidth > Math.abs(updater.scrollX)
                && actor.posY + actor.hitHeight > Math.abs(updater.scrollY)
                && actor.posX < Math.abs(updater.scrollX) + 240
                && actor.posY < Math.abs(updater.scrollY) + 320) {
            return true;
        }
        return false;
    }

    /**
     * Runs one frame of the current stage. Stages without a case here do not advance animTick.
     */
    public final void updateGame() {
        switch (currentStage) {
            case 31:
                // The loading stage counts frames for drawLoadingScreen and its progress bar.
                animTick++;
                // While loadingStyle is 1, the counter is held at 10 in this stage.
                if (loadingStyle == 1 && animTick > 10) {
                    animTick = 10;
                }
                // Both the loading animation and the script must be done to leave stage 31.
                if (loadingAnimDone && loadingScriptDone) {
                    setScreen(SCREEN_PLAY);
                    return;
                }
                break;
            // Each play frame: the stored key sets flags, the flags move or animate the player,
            // then the other actors act.
            case SCREEN_PLAY:
                animTick++;
                handlePendingKey();
                applyPlayerInput();
                updateUnits();
                return;
            case SCREEN_ROLE_MENU:
                // The role menu only animates here, because its keys are handled as they arrive.
                animTick++;
                return;
            case SCREEN_WORLD_MAP:
                animTick++;
                break;
            case SCREEN_INTRO:
                animTick++;
                // The intro updates itself. enterGame creates it before switching to this stage.
                intro.update();
                return;
            default:
                break;
        }
    }

    private void handlePendingKey() {
        // keyPending marks one pending key press. It is cleared on every path that handles a key, so
        // each press is handled once.
        if (!this.keyPending) {
            return;
        }

        switch (keyCode) {
            case KEY_RIGHT_SOFT:
                // size the popup menu to its widest entry
                menuWidth = GameData.font.stringWidth(GameData.menuLabels[0]);
                for (int i1 = 0; i1 < GameData.menuLabels.length; i1++) {
                    if (GameData.font.stringWidth(GameData.menuLabels[i1]) > menuWidth) {
                        menuWidth = GameData.font.stringWidth(GameData.menuLabels[i1]);
                    }
                }
                // 18 px of padding is added to the widest label. The height is one line per label
                // plus 20 px, so four labels in a 16 px font give 84.
                menuWidth += 18;
                menuHeight = GameData.font.getHeight() * GameData.menuLabels.length + 20;
                menuCursor = 0;
                setScreen(SCREEN_PAUSE_MENU);
                break;
            case -6:
                // The left soft key opens the role menu on its icon bar, with the first icon
                // selected.
                loadSubImages();
                this.roleMenuCursor = 0;
                setScreen(SCREEN_ROLE_MENU);
                setSubScreen(350);
                break;
            case -5:
            case KEY_NUM5: {
                // On maps 0, 1 and 5, the press is dropped when any of the listed triggerEvent
                // checks passes, and fireHeld is then left unset.
                switch (updater.vars[2].value) {
                    case 0:
                        // The checks short-circuit, so at most one dialog script starts per press;
                        // once one spot matches, the later spots are not tested.
                        if (triggerEvent(6, 17, 10) || triggerEvent(6, 22, 13) || triggerEvent(5, 13, 16)) {
                            this.keyPending = false;
                            return;
                        }
                        break;
                    case 1:
                        if (triggerEvent(5, 12, 7)) {
                            this.keyPending = false;
                            return;
                        }
                        break;
                    case 5:
                        if (triggerEvent(5, 6, 10)) {
                            this.keyPending = false;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                this.fireHeld = true;
                break;
            }
            // Each arrow sets two flags, which gives one diagonal move: right is up-right (6),
            // left down-left (7), down down-right (8), and up up-left (5).
            case -4:
            case KEY_NUM6:
                this.upHeld = true;
                this.rightHeld = true;
                break;
            case -3:
            case KEY_NUM4:
                this.downHeld = true;
                this.leftHeld = true;
                break;
            case -2:
            case KEY_NUM8:
                this.downHeld = true;
                this.rightHeld = true;
                break;
            case -1:
            case KEY_NUM2:
                this.upHeld = true;
                this.leftHeld = true;
                break;
            case KEY_POUND:
                // The pound key uses the quick-bar entry at quickBarIndex.
                useQuickBarEntry();
                break;
            case KEY_STAR:
                // quickBarIndex cycles from 0 to 6. At 0 to 2, the highlighted box moves one to the
                // left, never going below 0. At 3 to 5, windows 1 to 3 are copied. At 6, quickBarBox
                // goes back to 3 and window 2 is copied.
                if (this.quickBarIndex < 3) {
                    if (this.quickBarBox > 0) {
                        this.quickBarBox--;
                    }
                } else if (this.quickBarIndex == 6) {
                    this.quickBarBox = 3;
                    this.loadVisibleQuickBar(this.quickBarIndex - 4);
                } else {
                    this.loadVisibleQuickBar(this.quickBarIndex - 2);
                }

                // After index 6, the cycle wraps to 0 and window 0 is copied. This means that at
                // index 6 two copies happen in a row.
                if (this.quickBarIndex < 6) {
                    this.quickBarIndex = (byte) (this.quickBarIndex + 1);
                    break;
                }
                this.quickBarIndex = 0;
                this.loadVisibleQuickBar(0);
                break;
            case KEY_NUM0:
                // Key 0 loads the world map images and shows the map.
                loadWorldMapImages();
                setScreen(SCREEN_WORLD_MAP);
                break;
            default:
                break;
        }
        this.keyPending = false;
    }

    private void applyPlayerInput() {
        // Two-key combinations are checked first, then skillRequested, then fireHeld, then the hit
        // threshold, then a plain move. Only the first matching branch runs each frame.
        if (this.upHeld == true && this.leftHeld == true) {
            this.movePlayer(5);
        } else if (this.upHeld == true && this.rightHeld == true) {
            this.movePlayer(6);
        } else if (this.downHeld == true && this.leftHeld == true) {
            this.movePlayer(7);
        } else if (this.downHeld == true && this.rightHeld == true) {
            this.movePlayer(8);
        } else if (this.skillRequested == true) {
            // The skill's first frame depends on facing: 9, 19, 4 and 14 for facings 5 to 8. Frame
            // and step restart so the sequence plays from its beginning.
            player.startAction(4);
            this.skillRequested = false;
            if (player.facing == 5) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 9;
            } else if (player.facing == 6) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 19;
            } else if (player.facing == 7) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 4;
            } else if (player.facing == 8) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 14;
            }
            player.sequenceDone = false;
        } else if (this.fireHeld == true && player.currentAction != 2 && player.currentAction != 3) {
            player.startAction(2);
            if (player.facing == 5) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 7;
            } else if (player.facing == 6) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 17;
            } else if (player.facing == 7) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 2;
            } else if (player.facing == 8) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 12;
            }
            player.sequenceDone = false;
        } else if (comboHits > 7 && player.sequenceDone) {
            if (player.facing == 5) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 8;
            } else if (player.facing == 6) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 18;
            } else if (player.facing == 7) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 3;
            } else if (player.facing == 8) {
                player.animFrame = 0;
                player.animStep = 0;
                player.animIndex = 13;
            }
            player.sequenceDone = false;
            foesStunned = true;
            comboHits = 0;
        } else if (player.sequenceDone) {
            // A finished sequence with nothing else pending returns the player to the standing
            // frame for the facing and to action 0.
            switch (player.facing) {
                case 5:
                    player.animIndex = 5;
                    break;
                case 6:
                    player.animIndex = 15;
                    break;
                case 7:
                    player.animIndex = 0;
                    break;
                case 8:
                    player.animIndex = 10;
                    break;
                default:
                    break;
            }

            // Frame and step are reset for every character type, including types that have no move
            // animation of their own. Back at rest, the foes held by the heavy hit move again.
            player.animFrame = 0;
            player.animStep = 0;
            player.startAction(0);
            player.sequenceDone = false;
            foesStunned = false;
        }
    }

    private void updateUnits() {
        // Only live, visible actors act, so actors off screen stay where they are.
        for (int i1 = 0; i1 < updater.actorCount; i1++) {
            if (updater.actors[i1].dead || !isOnScreen(updater.actors[i1])) {
                continue;
            }

            // Actors of team 10 and above chase on even ticks. On odd ticks, and for every other
            // team, attackNearby runs, and it only swings for a team-0 actor in action 2.
            if (updater.actors[i1].team >= 10 && animTick % 2 == 0) {
                this.chasePlayer(updater.actors[i1]);
            } else {
                attackNearby(updater.actors[i1]);
            }
        }

        this.comboTimer++;
        // comboHits is cleared once comboTimer passes 37 * (comboHits + 1). With comboHits = 2, that is
        // after 111 steps, so more hits keep them counted for longer.
        if (this.comboTimer > 37 * (comboHits + 1)) {
            this.comboTimer = 0;
            comboHits = 0;
        }
        // Every 101 ticks, one point of hp and one of mp regenerate, each capped at its maximum.
        if ((animTick % 101) == 0) {
            if (player.hp < player.maxHp) {
                player.hp++;
            }
            if (player.mp < player.maxMp) {
                player.mp++;
            }
        }
        if (this.cooldown > 0) {
            this.cooldown--;
        }
    }

    private void movePlayer(int i1) {
        player.setDirection(i1);
        // tile index under the centre of the player
        int j = (player.posY + player.offsetY + player.height / 2) / updater.tileHeight * updater.mapWidth
                + (player.posX + player.offsetX + player.width / 2) / updater.tileWidth;
        int subIndex;
        // A tile triggers only when the player moves onto it from a different tile, and only in
        // ScriptRunner.mode 2.
        if ((subIndex = findTileScript(j)) != -1 && j != lastTile && ScriptRunner.mode == 2) {
            int mapId;
            // On map 3, entries above 3 always open. Entries 0 to 3 need vars[0] to be 1;
            // otherwise message 6 appears and the move goes on as normal.
            if ((mapId = updater.vars[2].value) == 3) {
                if (subIndex > 3 || updater.vars[0].value == 1) {
                    this.runTileScript(subIndex);
                    return;
                }
                showMessage(6);
            } else {
                // Every map other than 3 and 5 runs the tile script at once.
                if (mapId != 5) {
                    if (mapId == 12) {
                        this.runTileScript(subIndex);
                        return;
                    }
                    this.runTileScript(subIndex);
                    return;
                }
                // On map 5, entry 0 always opens, entry 6 needs storyFlags[1] to be 1 and entry 12
                // needs storyFlags[2] to be 1. Other entries do nothing.
                if (subIndex == 0) {
                    this.runTileScript(subIndex);
                    return;
                }
                if (subIndex == 6) {
                    if (updater.storyFlags[1] == 1) {
                        this.runTileScript(subIndex);
                        return;
                    }
                    showMessage(12);
                } else if (subIndex == 12) {
                    if (updater.storyFlags[2] == 1) {
                        this.runTileScript(subIndex);
                        return;
                    }
                    showMessage(13);
                }
            }
        }

        lastTile = j;
        // facing is saved after setDirection so it can be restored once the probes below
        // have turned the player.
        byte i3 = player.facing;
        // Each entry of stepDirections is tried on its own: turnTo faces it, canMoveTo tests it,
        // and only passing steps move the player or scroll the map.
        int i4 = player.stepDirections.length;

        for (int i5 = 0; i5 < i4; i5++) {
            player.turnTo(player.stepDirections[i5]);
            if (canMoveTo(player)) {
                movePlayerOrScroll(player.stepDirections[i5]);
            }
        }

        player.setDirection(i3);
    }

    private void runTileScript(int i1) {
        // The fade covers the change, the loading flags are cleared, and the trigger's script is
        // queued from dataFolder under its name in triggerScripts.
        setScreen(SCREEN_FADE);
        loadLoadingImages();
        updater.setScript(dataFolder, (new StringBuffer()).append("/").append(updater.triggerScripts[i1]).toString());
    }


    // 移动碰撞检测
    private boolean canMoveTo(Actor actor) {
        // blocked and enemyContact tell the caller why the move failed, so both are reset before
        // each test.
        blocked = false;
        enemyContact = false;
        // checkX and checkY are the corner of the tested collision box. checkLeft and checkTop are
        // the tested sprite corner, used for the map bounds check.
        int checkX = actor.posX + actor.boxX;
        int checkY = actor.posY + actor.boxY;

        int checkLeft = actor.posX;
        int checkTop = actor.posY;

        // Direction 1 moves Y down (+y) and 2 up, 3 moves X right (+x) and 4 left, and 5 to 8 combine
        // both. Horizontal steps are twice the speed, so speed 2 tests 4 pixels sideways and 2
        // vertically. Other values test the current position.
        switch (actor.facing) {
            case 2:
                checkY -= actor.speed;
                checkTop -= actor.speed;
                break;
            case 1:
                checkY += actor.speed;
                checkTop += actor.speed;
                break;
            case 4:
                checkX -= 2 * actor.speed;
                checkLeft -= 2 * actor.speed;
                break;
            case 3:
                checkX += 2 * actor.speed;
                checkLeft += 2 * actor.speed;
                break;
            case 5:
                checkY -= actor.speed;
                checkTop -= actor.speed;
                checkX -= 2 * actor.speed;
                checkLeft -= 2 * actor.speed;
                break;
            case 6:
                checkY -= actor.speed;
                checkTop -= actor.speed;
                checkX += 2 * actor.speed;
                checkLeft += 2 * actor.speed;
                break;
            case 7:
                checkY += actor.speed;
                checkTop += actor.speed;
                checkX -= 2 * actor.speed;
                checkLeft -= 2 * actor.speed;
                break;
            case 8:
                checkY += actor.speed;
                checkTop += actor.speed;
                checkX += 2 * actor.speed;
                checkLeft += 2 * actor.speed;
                break;
            default:
                break;
        }

        // The sprite must stay inside the map in pixels, and touching the far edge counts as
        // outside. With 20 columns of 16 px, checkLeft + width must stay below 320.
        if (checkLeft < 0 || checkTop < 0 || checkLeft + actor.width >= updater.mapWidth * updater.tileWidth
                || checkTop + actor.height >= updater.mapHeight * updater.tileHeight) {
            return false;
        }

        // Check tile collisions (edge midpoints, corners, center)
        if (!isWalkable((checkX + actor.boxWidth / 2) / updater.tileWidth, checkY / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable(checkX / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable(checkX / updater.tileWidth, checkY / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable(checkX / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth) / updater.tileWidth, checkY / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) {
            blocked = true;
            return false;
        }
        if (!isWalkable((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) {
            blocked = true;
            return false;
        }

        // The same nine points must also have tile and overlay ids that the current map allows.
        // Failing this check leaves blocked false.
        if (!isTileAllowed((checkX + actor.boxWidth / 2) / updater.tileWidth, checkY / updater.tileHeight)) return false;
        if (!isTileAllowed((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) return false;
        if (!isTileAllowed(checkX / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight))return false;
        if (!isTileAllowed((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) return false;
        if (!isTileAllowed(checkX / updater.tileWidth, checkY / updater.tileHeight))return false;
        if (!isTileAllowed(checkX / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight))return false;
        if (!isTileAllowed((checkX + actor.boxWidth) / updater.tileWidth, checkY / updater.tileHeight))return false;
        if (!isTileAllowed((checkX + actor.boxWidth) / updater.tileWidth, (checkY + actor.boxHeight) / updater.tileHeight)) return false;
        if (!isTileAllowed((checkX + actor.boxWidth / 2) / updater.tileWidth, (checkY + actor.boxHeight / 2) / updater.tileHeight)) return false;

        // Check actor collisions
        boolean noCollision = true;
        // Visible actors in action 6 are skipped, so they never block movement.
        for (int i = 0; i < updater.actorCount; i++) {
            if (isOnScreen(updater.actors[i]) && updater.actors[i].currentAction != 6) {
                // The 6-tile proximity filter measures from the current position, not the tested
                // one. It only covers actors that are on screen, in a different group, and of a
                // currentAction other than 6.
                int dx = Math.abs(updater.actors[i].posX - actor.posX) / updater.tileWidth;
                int dy = Math.abs(updater.actors[i].posY - actor.posY) / updater.tileHeight;
                if (updater.actors[i].group != actor.group && dx < 6 && dy < 6) {
                    if (updater.actors[i].hitTest(checkX, checkY)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX + actor.boxWidth, checkY)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX, checkY + actor.boxHeight)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX + actor.boxWidth, checkY + actor.boxHeight)) {
                        noCollision = false;
                    } else if (updater.actors[i].hitTest(checkX + actor.boxWidth / 2, checkY + actor.boxHeight / 2)) {
                        noCollision = false;
                    }
                    // A hit on any of the five points stops the move. Contact is recorded only
                    // when the tested actor is not on side 1, has positive attack, and touches
                    // actor 0.
                    if (!noCollision) {
                        if ((actor.side != 1 || updater.actors[i].attack <= 0) && actor.side != 1 && i == 0 && actor.attack > 0) {
                            enemyContact = true;
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // 玩家移动或地图滚动
    public static void movePlayerOrScroll(int direction) {
        // Past the centre in the move's direction, the map scrolls and stepOnMap runs. If the map
        // cannot scroll further, or the sprite is short of the centre, stepWithin moves it inside
        // the 240 x 320 screen.
        if (isPastScreenCentre(direction)) {
            if (scrollMap(direction, player.speed)) {
                player.stepOnMap(direction);
                return;
            }
            player.stepWithin(direction, 0, 0, 240, 320);
            return;
        }
        player.stepWithin(direction, 0, 0, 240, 320);
    }

    private static boolean isPastScreenCentre(int direction) {
        // The sprite centre, in screen coordinates, is compared with the screen centre (120, 160)
        // on the move's axis. Diagonal and other directions count as past the centre.
        int px = player.viewX + player.width / 2;
        int py = player.viewY + player.height / 2;
        if (direction == 1) {
            return py >= 160;
        }
        if (direction == 2) {
            return py <= 160;
        }
        if (direction == 3) {
            return px >= 120;
        }
        if (direction == 4) {
            return px <= 120;
        }
        return true;
    }

    private static boolean scrollMap(int direction, int speed) {
        switch (direction) {
            case 1:
                // Directions 1 and 2 move scrollY against the 320-pixel height and the map height.
                // Directions 3 and 4 move scrollX against the 240-pixel width and the map width.
                // This test reduces to scrollY > 320 - mapHeight * tileHeight: with 30 rows of 16
                // pixels, scrolling continues while the offset is above -160.
                if (updater.scrollY - speed > 320 - updater.mapHeight * updater.tileHeight - speed) {
                    updater.scrollY -= speed;
                    return true;
                }
                return false;
            case 2:
                // Up scrolls until scrollY reaches 0, the top edge of the map.
                if (updater.scrollY < 0) {
                    updater.scrollY += speed;
                    return true;
                }
                return false;
            case 3:
                // Horizontal scrolling moves twice the speed, matching the doubled horizontal step
                // in canMoveTo.
                if (updater.scrollX - 2 * speed > 240 - updater.mapWidth * updater.tileWidth - 2 * speed) {
                    updater.scrollX -= 2 * speed;
                    return true;
                }
                return false;
            case 4:
                if (updater.scrollX < 0) {
                    updater.scrollX += 2 * speed;
                    return true;
                }
                return false;
            default:
                // Any other direction counts as a successful scroll, so movePlayerOrScroll calls
                // stepOnMap for it.
                return true;
        }
    }

    private static boolean isWalkable(int col, int row) {
        if (col < 0 || col >= updater.mapWidth || row < 0 || row >= updater.mapHeight) return false;
        // A cell is walkable only if its layer-1 id is positive and its layer-2 value is non-negative.
        // Cells outside the map never are.
        if (updater.tileIds[row][col] <= 0) return false;
        if (updater.overlayTileIds[row][col] < 0) return false;
        return true;
    }

    // 对话框
    public static void showMessage(int type) {
        // Every call replaces hud with a new panel whose text is wrapped at 190 px. A type with no
        // case shows an empty panel.
        String message = "";
        switch (type) {
            case 1:
                message = "\u6ca1\u6709\u5e93\u5b58\u4e86";
                break;
            case 2:
                message = "\u751f\u547d\u503c\u5df2\u6ee1";
                break;
            case 3:
                message = "\u6cd5\u529b\u503c\u5df2\u6ee1";
                break;
            case 4:
                message = "\u6cd5\u529b\u503c\u4e0d\u8db3";
                break;
            case 5:
                message = "\u606d\u559c\u5434\u53cc\u5347\u7ea7";
                break;
            case 6:
                message = "\u8d76\u7d27\u53bb\u5e73\u5b9a\u6210\u87dc\u53db\u4e71";
                break;
            case 7:
                message = "\u6210\u87dc\u53db\u4e71\u5df2\u7ecf\u5e73\u5b9a\uff0c\u8d76\u7d27\u628a\u8fd9\u4e2a\u597d\u6d88\u606f\u544a\u8bc9\u8001\u5e08\u3002";
                break;
            case 8:
                message = "\u83b7\u5f97 100 \u91d1\u94b1";
                break;
            case 9:
                message = "\u5aea\u6bd0\u53db\u4e71\u5df2\u7ecf\u5e73\u5b9a\uff0c\u8d76\u7d27\u628a\u8fd9\u4e2a\u597d\u6d88\u606f\u544a\u8bc9\u8001\u5e08\u3002";
                break;
            case 10:
                message = "\u89e3\u6551\u90d1\u56fd\u5df2\u7ecf\u5b8c\u6210\u3002\u8d76\u7d27\u56de\u53bb\u3002";
                break;
            case 11:
                message = "\u5f00\u59cb\u9738\u9f0e\u5929\u4e0b\u7684\u7edf\u4e00\u5f81\u7a0b";
                break;
            case 12:
                message = "\u9700\u8981\u5e73\u5b9a\u5aea\u6bd0\u53db\u4e71\uff0c\u624d\u80fd\u89e3\u6551\u90d1\u56fd\u3002";
                break;
            case 13:
                message = "\u9700\u8981\u89e3\u6551\u90d1\u56fd\uff0c\u624d\u80fd\u5f00\u59cb\u7edf\u4e00\u5f81\u7a0b\u3002";
                break;
            case 14:
                message = "\u9700\u8981\u6218\u8d25\u8fd9\u91cc\u7684\u5c06\u519b";
                break;
            case 101:
                // Type 101 acts only while quest 0 is active, while 102 to 104 always set their
                // quest. Each fills the quest page strings and shows the quest name.
                if (questFlags[0] != 1) return;
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u5e73\u5b9a\u6210\u87dc\u53db\u4e71";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u738b\u5f1f\u8d62\u6210\u87dc\u5728\u5176\u95e8\u5ba2\u7684\u717d\u52a8\u4e0b\u5728\u65e7\u90fd\u96cd\u57ce\u8d77\u5175\u9020\u53cd\u3002\u8981\u53bb\u96cd\u57ce\uff0c\u5148\u5230\u54b8\u9633\u5317\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 102:
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u5e73\u5b9a\u5aea\u6bd0\u53db\u4e71";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u5aea\u6bd0\u5728\u542c\u8bf4\u79e6\u738b\u4eb2\u653f\u7684\u6d88\u606f\u540e\u5728\u6bd0\u56fd\u8d77\u5175\u53db\u4e71\u3002\u8981\u7ecf\u8fc7\u54b8\u9633\u897f\u5357\u90e8\u7684\u5c71\u9633\u90e1\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 103:
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u89e3\u6551\u90d1\u56fd";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u90d1\u56fd\u73b0\u5728\u6b63\u5728\u5efa\u9020\u88ab\u540e\u4eba\u79f0\u4e3a\u201c\u90d1\u56fd\u6e20\u201d\u7684\u6c34\u6e20\uff0c\u5148\u53bb\u54b8\u9633\u72f1\u3002\u5982\u679c\u4e0d\u5728\u5c31\u53bb\u4e91\u9633\u72f1\u3002\u8fd9\u4e24\u5ea7\u76d1\u72f1\u5185\u90e8\u662f\u8054\u901a\u7684\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 104:
                questTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
                questName = "\u9738\u9f0e\u5929\u4e0b";
                questDescription = "\n\u3010\u4efb\u52a1\u8d44\u6599\u3011\u9738\u9f0e\u5929\u4e0b\u7684\u8def\u7ebf\u56fe\u5df2\u7ecf\u786e\u5b9a\uff0c\u97e9\u8d75\u71d5\u9b4f\u9f50\u695a\u3002\u60a8\u5728\u91cd\u6e29\u6210\u5c31\u79e6\u5e1d\u56fd\u7684\u68a6\u60f3\u3002\n\u6e38\u620f\u754c\u9762\u63090\u952e\u67e5\u770b\u4e16\u754c\u5730\u56fe";
                message = questName;
                break;
            case 1000:
                // Type 1000 shows the text held in player.message.
                message = player.message;
                break;
            default:
                break;
        }
        hud = new SlidePanel(null, wrapText(message, 190), 0, -30, 10, 0, 0, 1, 30, 3);
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        // Four copies offset one pixel left, right, up and down draw the outline, then the text is
        // drawn on top in textColor.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    private static void drawImageNumbers(Graphics g, String text, Image image, int x, int y, int charWidth) {
        // The sheet holds 0 to 9, then '/' at cell 10 and '%' at cell 11, each charWidth wide. For
        // '7' at position 2, the sheet starts five cells left of x, so cell 7 falls under the clip
        // at x + 2 * charWidth.
        int charHeight = image.getHeight();
        for (int i = 0; i < text.length(); i++) {
            int digit;
            if (text.charAt(i) == '/') {
                digit = 10;
            } else if (text.charAt(i) == '%') {
                digit = 11;
            } else {
                digit = text.charAt(i) - '0';
            }
            g.setClip(x + i * charWidth, y, charWidth, charHeight);
            g.drawImage(image, x + (i - digit) * charWidth, y, 0);
        }
    }

    private void drawFadeTransition(Graphics g, int direction) {
        g.setColor(0x000000);
        g.setClip(0, 0, 240, 320);
        // Squares sit on a 15 x 20 grid of 16 px cells covering the screen. Drawing happens before
        // growth, so the first call after startGame draws nothing.
        for (int col = 0; col < 15; col++) {
            for (int row = 0; row < 20; row++) {
                g.fillRect(fadeOffsetX + col * 16, fadeOffsetY + row * 16, fadeWidth, fadeHeight);
            }
        }
        // Direction 0 grows each cell by up to 6 pixels per call, to at most 16, while the offset
        // falls to 0, so three calls from zero cover the screen. Direction 1 shrinks width and
        // height to 0 while the offset rises to 8. Other values only redraw.
        if (direction == 0) {
            // Starting from inset 8 and size 0, one call gives inset 2 and size 6, the next inset
            // 0 and size 12, and the third size 16.
            for (int i = 0; i < 6; i++) {
                if (fadeOffsetX > 0) {
                    fadeOffsetX--;
                }
                if (fadeWidth < 16) {
                    fadeWidth++;
                }
                if (fadeOffsetY > 0) {
                    fadeOffsetY--;
                }
                if (fadeHeight < 16) {
                    fadeHeight++;
                }
            }
        } else if (direction == 1) {
            for (int i = 0; i < 6; i++) {
                if (fadeOffsetX < 8) {
                    fadeOffsetX++;
                }
                if (fadeWidth > 0) {
                    fadeWidth--;
                }
                if (fadeOffsetY < 8) {
                    fadeOffsetY++;
                }
                if (fadeHeight > 0) {
                    fadeHeight--;
                }
            }
        }
    }

    private static int normalizeKey(int value) {
        // -11 is treated as a second code for the right soft key.
        if (value == -11) {
            return KEY_RIGHT_SOFT;
        }
        return value;
    }

    private static int findTileScript(int value) {
        // Returns the first trigger whose cell index matches and that has a script, or -1 if none
        // does. Cells are numbered row * mapWidth + col, as in movePlayer.
        int count = updater.triggerCells.length;
        for (int i = 0; i < count; i++) {
            if (value == updater.triggerCells[i] && updater.triggerScripts[i] != null) {
                return i;
            }
        }
        return -1;
    }

    // 检查玩家位置与朝向并触发剧情对话
    private static boolean triggerEvent(int direction, int col, int row) {
        // This uses the cell under the player's top-left corner, not the centre cell that
        // movePlayer uses.
        int playerCol = player.posX / updater.tileWidth;
        int playerRow = player.posY / updater.tileHeight;
        if (playerCol != col) return false;
        if (playerRow != row) {
            return false;
        }
        if (player.facing != direction) {
            return false;
        }
        // vars[2], the map id, selects the script set. Maps 0, 1 and 5 are handled; any other map
        // shows nothing and returns false.
        if (updater.vars[2].value == 0) {
            // col and row have already matched, so these tests only tell the three map 0 spots
            // apart: 22/13 takes the else branch, 17/10 plays dia5, and 13/16 picks dia2, dia3 or
            // dia4 from the story flags.
            if (playerCol != 22 && playerRow != 13) {
                if (playerCol == 17 || playerRow == 10) {
                    updater.setScript(dataFolder, "/dia5.s");
                    return true;
                } else if (playerCol == 13 || playerRow == 16) {
                    if (updater.storyFlags[0] == 1 && updater.storyFlags[1] == 1) {
                        return false;
                    } else if (updater.storyFlags[0] == 1) {
                        if (updater.vars[0].value != 2) {
                            updater.setScript(dataFolder, "/dia4.s");
                            // dia4 adds 100 gold every time it is chosen, which needs
                            // storyFlags[0] set, storyFlags[1] clear, and vars[0] other than 2.
                            player.gold += 100;
                        } else {
                            updater.setScript(dataFolder, "/dia3.s");
                        }
                        return true;
                    } else {
                        updater.setScript(dataFolder, "/dia2.s");
                        return true;
                    }
                }
            } else {
                if (updater.vars[1].value == 0) {
                    updater.setScript(dataFolder, "/dia.s");
                    return true;
                } else if (updater.vars[1].value == 1) {
                    updater.setScript(dataFolder, "/dia1.s");
                    return true;
                }
            }
        } else {
            if (updater.vars[2].value == 1) {
                // On map 1, the first quest whose prerequisites hold and that has not been taken
                // is started and flagged. When none qualifies, the highest taken quest picks a
                // repeat script, and dia7 is the fallback.
                if (updater.storyFlags[0] == 0 && questFlags[0] == 0) {
                    questFlags[0] = 1;
                    updater.setScript(dataFolder, "/dia.s");
                    doneCount = 1;
                    return true;
                } else if (updater.storyFlags[1] == 0 && updater.storyFlags[0] == 1 && questFlags[1] == 0) {
                    questFlags[1] = 1;
                    updater.setScript(dataFolder, "/dia1.s");
                    return true;
                } else if (updater.storyFlags[0] == 1 && updater.storyFlags[1] == 1 && updater.storyFlags[2] == 0 && questFlags[2] == 0) {
                    questFlags[2] = 1;
                    updater.setScript(dataFolder, "/dia2.s");
                    return true;
                } else if (updater.storyFlags[0] == 1 && updater.storyFlags[1] == 1 && updater.storyFlags[2] == 1 && updater.storyFlags[3] == 0
                        && questFlags[3] == 0) {
                    questFlags[3] = 1;
                    updater.setScript(dataFolder, "/dia3.s");
                    return true;
                } else if (questFlags[3] == 1) {
                    updater.setScript(dataFolder, "/dia4.s");
                    return true;
                } else if (questFlags[2] == 1) {
                    updater.setScript(dataFolder, "/dia5.s");
                    return true;
                } else if (questFlags[1] == 1) {
                    updater.setScript(dataFolder, "/dia6.s");
                    return true;
                } else {
                    updater.setScript(dataFolder, "/dia7.s");
                    return true;
                }
            } else if (updater.vars[2].value == 5) {
                // Map 5 queues a script and shows message 10 but still returns false, so
                // handlePendingKey goes on to set fireHeld.
                if (updater.storyFlags[0] == 1 && updater.storyFlags[1] == 1 && updater.storyFlags[2] == 0) {
                    updater.setScript(dataFolder, "/dia.s");
                    updater.storyFlags[2] = 1;
                    showMessage(10);
                    player.startAction(2);
                    if (player.facing == 5) {
                        player.animFrame = 0;
                        player.animStep = 0;
                        player.animIndex = 7;
                    }
                } else if (updater.storyFlags[0] == 1 && updater.storyFlags[1] == 1 && updater.storyFlags[2] == 1) {
                    updater.setScript(dataFolder, "/dia1.s");
                    showMessage(10);
                    player.startAction(2);
                    if (player.facing == 5) {
                        player.animFrame = 0;
                        player.animStep = 0;
                        player.animIndex = 7;
                    }
                }
            }
        }
        return false;
    }

    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        // A '\n' is appended so the last line is always emitted. A null text becomes the string
        // "null".
        String remaining = String.valueOf(text) + '\n';
        int width = 0;
        int start = 0;

        for (int i = 0; i < remaining.length(); i++) {
            width += GameData.font.charWidth(remaining.charAt(i));
            // A line ends when the running width reaches maxWidth, or at '\n', and the overflowing
            // character begins the next line. With maxWidth 100 and 12 px characters, the ninth
            // character reaches 108, so the first line holds eight.
            if (width >= maxWidth || remaining.charAt(i) == '\n') {
                lines.addElement(new String(remaining.substring(start, i)));
                start = i;
                if (remaining.charAt(i) == '\n') {
                    start++;
                }
                width = 0;
            }
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String)lines.elementAt(i);
        }

        return result;
    }

    private void chasePlayer(Actor actor) {
        // An enemy turns toward the player when close on one axis and steps if canMoveTo allows.
        // Otherwise it turns away from a wall, or swings on contact.
        if (actor == null || player == null) {
            return;
        }
        if (actor.inactive || foesStunned) {
            return;
        }

        try {
            // Distances are in whole tiles, so being within 2 tiles on an axis counts as close.
            int xDiff = Math.abs(actor.posX - player.posX) / updater.tileWidth;
            int yDiff = Math.abs(actor.posY - player.posY) / updater.tileHeight;

            for (int i = 0; i < 2; i++) {
                if (actor.currentAction == 2 || actor.currentAction == 5) {
                    continue;
                }

                // For ten of every twenty ticks the horizontal distance is tested first, and for
                // the other ten the vertical, so the chosen facing alternates between axes.
                if (animTick % 20 < 10) {
                    if (xDiff <= 2 && xDiff >= 0) {
                        if (actor.posX > player.posX) {
                            actor.setDirection(7);
                        } else if (actor.posX < player.posX) {
                            actor.setDirection(6);
                        }
                    } else if (xDiff == 0 && yDiff <= 2 && yDiff >= 0) {
                        if (actor.posY > player.posY) {
                            actor.setDirection(5);
                        } else if (actor.posY < player.posY) {
                            actor.setDirection(8);
                        }
                    }
                } else if (yDiff <= 2 && yDiff >= 0) {
                    if (actor.posY > player.posY) {
                        actor.setDirection(5);
                    } else if (actor.posY < player.posY) {
                        actor.setDirection(8);
                    }
                } else if (yDiff == 0 && xDiff <= 2 && xDiff >= 0) {
                    if (actor.posX > player.posX) {
                        actor.setDirection(7);
                    } else if (actor.posX < player.posX) {
                        actor.setDirection(6);
                    }
                }
            }

            if (!canMoveTo(actor)) {
                int newDirection = 5;

                if (blocked) {
                    // A wall reverses the diagonal: 5 and 8 swap, and 6 and 7 swap.
                    switch (actor.facing) {
                        case 5:
                            newDirection = 8;
                            break;
                        case 6:
                            newDirection = 7;
                            break;
                        case 7:
                            newDirection = 6;
                            break;
                        case 8:
                            newDirection = 5;
                            break;
                        default:
                            break;
                    }
                    actor.setDirection(newDirection);
                    return;
                } else if (enemyContact && actor.swingCooldown <= 0 && !foesStunned) {
                    // On contact the enemy swings. The player is hurt only while hasHint is false
                    // and cooldown is 0.
                    actor.startAction(2);
                    if (hasHint || cooldown > 0) {
                        return;
                    }
                    hurtPlayer(actor);
                }
                return;
            }
            moveActor(actor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static final int STATE_RUNNING = 0;
    public static int stateCode;
    public static Image imgListCorner;
    public static Image imgWorldMap;
    public static Image imgMapPointer;

    private void hurtPlayer(Actor actor) {
        // Action 7 is the hit reaction, the same state attackNearby gives an enemy it hits. Being
        // struck also ends the player's combo run.
        player.currentAction = 7;
        comboHits = 0;
        // Only directions 5 to 8 set a hurt animation. Any other direction keeps the previous
        // animIndex.
        switch (player.facing) {
            case 5:
                player.animIndex = 21;
                break;
            case 6:
                player.animIndex = 23;
                break;
            case 7:
                player.animIndex = 20;
                break;
            case 8:
                player.animIndex = 22;
                break;
        }
        player.animFrame = 0;
        player.animStep = 0;
        player.sequenceDone = false;

        int damage;
        // Damage is attack minus defence. If defence absorbs all of it, a random 10 to 19 is used
        // instead. Attack 30 against defence 12 deals 18.
        if ((damage = actor.attack - player.defense) <= 0) {
            damage = randomInt(10) + 10;
        }
        player.hp -= damage;
        // This tests the hp left after this hit's damage; exactly 0 never triggers it.
        if (player.hp < 0) {
            player.hp = 0;
            showNotice(0);
            setScreen(SCREEN_ENDING);
        }
    }

    private static void showNotice(int code) {
        // The listed codes size the notice box at the text's width plus 4 and one line plus 8,
        // then move the page into the state whose draw case prints that text. Unlisted codes
        // change nothing.
        int height = GameData.font.getHeight();
        switch (code) {
            case 0:
                // Only code 0 resets stateCode and queues no follow-up. Every other case hands a
                // follow-up value to one of the set...PanelState methods.
                stateCode = STATE_RUNNING;
                // Code 0 is used on defeat. It sizes a larger box and leaves the page state alone.
                menuWidth = GameData.font.stringWidth("饮恨.....") + 44;
                menuHeight = height + 48;
                return;
            case 1:
                menuWidth = GameData.font.stringWidth("金钱不够！") + 4;
                menuHeight = height + 8;
                setBlankScreenState(384);
                return;
            case 2:
                menuWidth = GameData.font.stringWidth("等级不够！") + 4;
                menuHeight = height + 8;
                setEquipPanelState(3523);
                return;
            case 3:
                menuWidth = GameData.font.stringWidth("箱子已满！") + 4;
                menuHeight = height + 8;
                setBlankScreenState(385);
                return;
            case 7:
                menuWidth = GameData.font.stringWidth("物品已满") + 4;
                menuHeight = height + 8;
                setForgePanelState(3554);
                return;
            case 8:
                menuWidth = GameData.font.stringWidth("物品不足") + 4;
                menuHeight = height + 8;
                setForgePanelState(3551);
                return;
            case 9:
                menuWidth = GameData.font.stringWidth("物品无变化") + 4;
                menuHeight = height + 8;
                setForgePanelState(3555);
                return;
            case 10:
                menuWidth = GameData.font.stringWidth("物品属性增加") + 4;
                menuHeight = height + 8;
                setForgePanelState(3556);
                return;
            case 11:
                menuWidth = GameData.font.stringWidth("天赋点数不足") + 4;
                menuHeight = height + 8;
                setTalentPanelState(3542);
                return;
            case 12:
                menuWidth = GameData.font.stringWidth("已经具有此天赋") + 4;
                menuHeight = height + 8;
                setTalentPanelState(3545);
                return;
            case 13:
                menuWidth = GameData.font.stringWidth("未具有前一等级天赋") + 4;
                menuHeight = height + 8;
                setTalentPanelState(3546);
                return;
            case 14:
                menuWidth = GameData.font.stringWidth("赋予此天赋成功!") + 4;
                menuHeight = height + 8;
                setTalentPanelState(3543);
                return;
            case 15:
                menuWidth = GameData.font.stringWidth("导入快捷栏成功!") + 4;
                menuHeight = height + 8;
                setTalentPanelState(3544);
                return;
            case 16:
                menuWidth = GameData.font.stringWidth("还未具有此天赋") + 4;
                menuHeight = height + 8;
                setTalentPanelState(3547);
                return;
            case 17:
                menuWidth = GameData.font.stringWidth("宝石不能装备") + 4;
                menuHeight = height + 8;
                setEquipPanelState(3524);
                break;
        }
    }

    // Non-negative random value below bound for a positive bound; signed remainder otherwise
    private static int randomInt(int bound) {
        // The generator is seeded lazily on first use.
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        int value;
        if (bound > 0) {
            // >>> 1 clears the sign bit, so the remainder falls in 0 to bound - 1; bound 10 gives
            // 0 to 9.
            value = (random.nextInt() >>> 1) % bound;
        } else {
            value = random.nextInt() % -bound;
        }
        return value;
    }

    private static void moveActor(Actor actor) {
        if (actor != null) {
            // Actions 1, 3, 4 and 6 hold the actor in place, and tick does not advance for them.
            if (actor.currentAction == 6 || actor.currentAction == 4 || actor.currentAction == 1 || actor.currentAction == 3) {
                return;
            }

            // tick advances even for actors that then skip moving, whether not chasing or of action 2
            // or 5.
            actor.tick++;
            if (actor.chasesPlayer) {
                if (actor.currentAction == 2 || actor.currentAction == 5)
                    return;

                // Only diagonal facings move, with the horizontal step twice the speed. Nothing is
                // tested here, so chasePlayer calls canMoveTo first.
                switch (actor.facing) {
                    case 5:
                        actor.posY -= actor.speed;
                        actor.posX -= 2 * actor.speed;
                        return;
                    case 6:
                        actor.posX += 2 * actor.speed;
                        actor.posY -= actor.speed;
                        return;
                    case 7:
                        actor.posX -= 2 * actor.speed;
                        actor.posY += actor.speed;
                        return;
                    case 8:
                        actor.posY += actor.speed;
                        actor.posX += 2 * actor.speed;
                        return;
                }
            } else {
                return;
            }
        }
    }

    // Hit test of the attacker's swing against every other visible actor; the first hit is resolved and ends the scan
    private void attackNearby(Actor actor) {
        try {
            if (actor == null || player == null)
                return;

            // Only a team-0 attacker of action 2 gets past these checks to swing.
            if (actor.team > 0 && actor.team < 10)
                return;

            if (actor.dead)
                return;

            if (foesStunned)
                return;

            boolean targetHit = false;
            if (GameCanvas.updater == null)
                return;

            if (actor.team != 0 || actor.currentAction != 2)
                return;

            // The scan ends entirely at the first empty actor slot.
            for (int idx = 0; idx < GameCanvas.updater.actorCount; idx++) {
                if (GameCanvas.updater.actors[idx] == null)
                    return;

                if (GameCanvas.updater.actors[idx] == actor)
                    continue;

                if (GameCanvas.updater.actors[idx].currentAction == 6)
                    continue;

                if (!isOnScreen(GameCanvas.updater.actors[idx]))
                    continue;

                switch (actor.facing) {
                    case 5:
                        if (Math.abs(GameCanvas.updater.actors[idx].posX + GameCanvas.updater.actors[idx].bodyOffX + GameCanvas.updater.actors[idx].bodyOffY - (actor.posX + actor.bodyOffX)) >= 10)
                            break;

                        // Facing 5 tests four points 25 px left of the attacker and 3 px up. Only
                        // team 0, or teams 10 and above, can take damage.
                        if ((GameCanvas.updater.actors[idx].hitTest(actor.posX - 25, actor.posY - 3) || GameCanvas.updater.actors[idx].hitTest(actor.posX - 25 + actor.bodyW, actor.posY - 3) || GameCanvas.updater.actors[idx].hitTest(actor.posX - 25 + actor.bodyW / 2, actor.posY - 3) || GameCanvas.updater.actors[idx].hitTest(actor.posX - 25 + actor.bodyW / 2, actor.posY + actor.bodyH / 3 - 3)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = randomInt(10) + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    case 6:
                        // Facing 6 needs the body midlines within 14 px vertically, then tests
                        // three points 10 px past the attacker's right side.
                        if ((actor.bodyMidY + actor.posY <= GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].bodyMidY && Math.abs(actor.bodyMidY + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].bodyMidY) < 14 || actor.bodyMidY + actor.posY > GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].bodyMidY && Math.abs(actor.bodyMidY + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].bodyMidY) < 14) && (GameCanvas.updater.actors[idx].hitTest(actor.posX + actor.bodyW + 10, actor.posY) || GameCanvas.updater.actors[idx].hitTest(actor.posX + actor.bodyW + 10, actor.posY + actor.bodyH / 2) || GameCanvas.updater.actors[idx].hitTest(actor.posX + actor.bodyW + 10, actor.posY + actor.bodyH)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = randomInt(10) + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    case 7:
                        // Facing 7 allows 14 px when the target's midline is lower and 7 px when
                        // it is higher, then tests three points 10 px to the left.
                        if ((actor.bodyMidY + actor.posY < GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].bodyMidY && Math.abs(actor.bodyMidY + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].bodyMidY) < 14 || actor.bodyMidY + actor.posY > GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].bodyMidY && Math.abs(actor.bodyMidY + actor.posY - GameCanvas.updater.actors[idx].posY - GameCanvas.updater.actors[idx].bodyMidY) < 7) && (GameCanvas.updater.actors[idx].hitTest(actor.posX - 10, actor.posY) || GameCanvas.updater.actors[idx].hitTest(actor.posX - 10, actor.posY + actor.bodyH / 2) || GameCanvas.updater.actors[idx].hitTest(actor.posX - 10, actor.posY + actor.bodyH)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = randomInt(10) + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    case 8:
                        // Facing 8 needs the bodies roughly lined up horizontally, then tests four
                        // points just below the attacker's body.
                        if ((Math.abs(actor.posX + actor.bodyOffX + actor.bodyOffY - GameCanvas.updater.actors[idx].posX - GameCanvas.updater.actors[idx].bodyOffX) < 8 || Math.abs(actor.posX + actor.bodyOffX - GameCanvas.updater.actors[idx].posX - GameCanvas.updater.actors[idx].bodyOffX) < 5) && (GameCanvas.updater.actors[idx].hitTest(actor.posX, actor.posY + actor.bodyH + 3) || GameCanvas.updater.actors[idx].hitTest(actor.posX + actor.bodyW, actor.posY + 3 + actor.bodyH) || GameCanvas.updater.actors[idx].hitTest(actor.posX + actor.bodyW / 2, actor.posY + actor.bodyH + 3) || GameCanvas.updater.actors[idx].hitTest(actor.posX + actor.bodyW / 2, actor.posY + actor.bodyH * 2 / 3 + 3)) && (GameCanvas.updater.actors[idx].team == 0 || GameCanvas.updater.actors[idx].team >= 10)) {
                            int dmg;
                            if ((dmg = actor.attack - GameCanvas.updater.actors[idx].defense) <= 0) {
                                dmg = randomInt(10) + 10;
                            }
                            GameCanvas.updater.actors[idx].hp -= dmg;
                            targetHit = true;
                        }
                        break;
                    default:
                        break;
                }
                if (targetHit) {
                    // Knock the target back unless it is dead or at the map border; undo moves that land on blocked tiles
                    if (GameCanvas.updater.actors[idx].hp > 0 && GameCanvas.updater.actors[idx].posX > 0 && GameCanvas.updater.actors[idx].posX + GameCanvas.updater.actors[idx].bodyW < GameCanvas.updater.mapWidth * GameCanvas.updater.tileWidth - GameCanvas.updater.tileWidth && GameCanvas.updater.actors[idx].posY > 0 && GameCanvas.updater.actors[idx].posY + GameCanvas.updater.actors[idx].bodyH < GameCanvas.updater.mapHeight * GameCanvas.updater.tileHeight - GameCanvas.updater.tileHeight) {
                        int oldX = GameCanvas.updater.actors[idx].posX;
                        int oldY = GameCanvas.updater.actors[idx].posY;
                        int actorX = actor.posX;
                        int actorY = actor.posY;
                        // Each straight facing shares its push with a diagonal one: 1 and 5 push
                        // up-left, 2 and 8 down-right, 3 and 7 left and down, and 4 and 6 right
                        // and up.
                        switch (actor.facing) {
                            case 1:
                            case 5:
                                GameCanvas.updater.actors[idx].posY -= 2;
                                GameCanvas.updater.actors[idx].posX--;
                                break;
                            case 2:
                            case 8:
                                GameCanvas.updater.actors[idx].posY += 2;
                                GameCanvas.updater.actors[idx].posX++;
                                break;
                            case 3:
                            case 7:
                                GameCanvas.updater.actors[idx].posX -= 2;
                                GameCanvas.updater.actors[idx].posY++;
                                break;
                            case 4:
                            case 6:
                                GameCanvas.updater.actors[idx].posX += 2;
                                GameCanvas.updater.actors[idx].posY--;
                                break;
                            default:
                                break;
                        }
                        // canMoveTo tests one more step from the pushed position in the target's
                        // own facing. If that step fails, the push is undone.
                        if (!canMoveTo(GameCanvas.updater.actors[idx])) {
                            GameCanvas.updater.actors[idx].posX = oldX;
                            GameCanvas.updater.actors[idx].posY = oldY;
                        }
                        if (!canMoveTo(actor)) {
                            actor.posX = actorX;
                            actor.posY = actorY;
                        }
                    }

                    if (GameCanvas.updater.actors[idx].hp < 0) {
                        GameCanvas.updater.actors[idx].hp = 0;
                        GameCanvas.updater.actors[idx].startAction(6);
                        addKillReward(GameCanvas.updater.actors[idx]);
                        // The kill chain must go in order. flags[0] needs a team-12 kill while
                        // vars[2] is 3. flags[1] needs flags[0] and a team-13 kill at 7. flags[3]
                        // needs flags[2] and a team-18 kill at 13. Every kill returns before
                        // comboHits grows, so kills never count toward it.
                        if (GameCanvas.updater.actors[idx].team == 12 && GameCanvas.updater.storyFlags[0] == 0 && GameCanvas.updater.vars[2].value == 3) {
                            GameCanvas.updater.storyFlags[0] = 1;
                            showMessage(7);
                            return;
                        } else if (GameCanvas.updater.actors[idx].team == 13 && GameCanvas.updater.storyFlags[0] == 1 && GameCanvas.updater.storyFlags[1] == 0 && GameCanvas.updater.vars[2].value == 7) {
                            GameCanvas.updater.storyFlags[1] = 1;
                            showMessage(9);
                            return;
                        } else if (GameCanvas.updater.actors[idx].team == 18 && GameCanvas.updater.storyFlags[2] == 1 && GameCanvas.updater.storyFlags[3] == 0 && GameCanvas.updater.vars[2].value == 13) {
                            GameCanvas.updater.storyFlags[3] = 1;
                            setScreen(SCREEN_ENDING);
                            return;
                        } else if (GameCanvas.updater.actors[idx].team == 18) {
                            showNotice(-1);
                            return;
                        } else {
                            return;
                        }
                    }

                    // A surviving target enters action 7, and a target other than the player also
                    // starts action 5 one time in ten.
                    GameCanvas.updater.actors[idx].currentAction = 7;
                    if (GameCanvas.updater.actors[idx] != player && randomInt(10) == 7) {
                        GameCanvas.updater.actors[idx].startAction(5);
                    }

                    comboHits++;
                    // For example, the third hit in a row gives comboTimer 111. comboHits returns to
                    // 0 when the player is hit, after the heavy hit, or once comboTimer runs out.
                    comboTimer = comboHits * 37;
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    private void addKillReward(Actor actor) {
        // Experience is attack / 8 plus 0 to 9, so an attack of 40 gives 5 to 14.
        player.exp += (actor.attack >> 3) + randomInt(10);
    }

    public static void drawListBox(Graphics graphics, int x, int y, int w, int h) {
        // list.png is loaded on first use and kept for every later box.
        if (imgListCorner == null) {
            imgListCorner = ImageLoader.load("/list.png");
        }
        graphics.setClip(x, y, w, h);
        drawFrame(graphics, imgListCorner, x, y, w, h);
    }

    // Nested fill layers, then the corner image mirrored into all four corners
    private static void drawFrame(Graphics graphics, Image image, int x, int y, int w, int h) {
        graphics.setFont(GameData.font);
        graphics.setColor(4286023);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(993553);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(1655586);
        graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(397830);
        graphics.fillRect(x + 5, y + 5, w - 10, h - 10);
        // The corner image goes top-left as it is, mirrored to the top-right (anchor 24,
        // TOP|RIGHT), rotated to the bottom-left (36, BOTTOM|LEFT), and turned 180 degrees to the
        // bottom-right (40, BOTTOM|RIGHT).
        graphics.drawImage(image, x, y, 0);
        drawMirrored(graphics, image, x + w, y, 24);
        drawRotated270(graphics, image, x, y + h, 36);
        drawRotated180(graphics, image, x + w, y + h, 40);
    }

    private static void drawMirrored(Graphics graphics, Image image, int x, int y, int anchor) {
        // Transform 2 is TRANS_MIRROR in the MIDP Sprite constants.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, anchor);
    }

    private static void drawRotated90(Graphics graphics, Image image, int x, int y, int anchor) {
        // Transform 5 is TRANS_ROT90.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, x, y, anchor);
    }

    private static void drawRotated180(Graphics graphics, Image image, int x, int y, int anchor) {
        // Transform 3 is TRANS_ROT180.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, x, y, anchor);
    }

    private static void drawRotated270(Graphics graphics, Image image, int x, int y, int anchor) {
        // Transform 6 is TRANS_ROT270.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, x, y, anchor);
    }

    private static void loadEffectImages() {
        // Only the intro uses these three images. unloadEffectImages clears the fields and drops
        // them from ImageLoader.
        imgBanner = ImageLoader.load("/jingqi.png");
        imgTassel = ImageLoader.load("/qisui.png");
        imgRain = ImageLoader.load("/rain.png");
    }

    private static void unloadEffectImages() {
        imgBanner = null;
        imgTassel = null;
        imgRain = null;
        ImageLoader.unload("/jingqi.png");
        ImageLoader.unload("/qisui.png");
        ImageLoader.unload("/rain.png");
    }

    private static void loadSubImages() {
        // Loaded on entering the role menu, and released when the right soft key leaves its icon
        // bar.
        imgBar = ImageLoader.load("/sub/sub0.png");
        imgRoleMenuIcons = ImageLoader.load("/sub/sub1.png");
        imgCursor = ImageLoader.load("/sub/sub2.png");
        imgArrow = ImageLoader.load("/sub/sub3.png");
        imgBorder = ImageLoader.load("/sub/sub4.png");
    }

    private static void unloadSubImages() {
        imgBar = null;
        imgRoleMenuIcons = null;
        imgCursor = null;
        imgArrow = null;
        imgBorder = null;
        ImageLoader.unload("/sub/sub0.png");
        ImageLoader.unload("/sub/sub1.png");
        ImageLoader.unload("/sub/sub2.png");
        ImageLoader.unload("/sub/sub3.png");
        ImageLoader.unload("/sub/sub4.png");
    }

    private static void loadEquipImages() {
        // Equipment page images. The cursor and scroll images are shared fields that other page
        // groups also load and clear.
        animFrames = new Image[2];
        animFrames[0] = ImageLoader.load("/rs0.png");
        animFrames[1] = ImageLoader.load("/rs1.png");
        equipIcons = ImageLoader.load("/eq.png");
        cursorImage = ImageLoader.load("/boxindex.png");
        boxProcessImages = new Image[2];
        boxProcessImages[0] = ImageLoader.load("/boxprocess0.png");
        boxProcessImages[1] = ImageLoader.load("/boxprocess1.png");
    }

    private static void unloadEquipImages() {
        animFrames = null;
        equipIcons = null;
        cursorImage = null;
        boxProcessImages = null;
        ImageLoader.unload("/rs0.png");
        ImageLoader.unload("/rs1.png");
        ImageLoader.unload("/eq.png");
        ImageLoader.unload("/boxindex.png");
        ImageLoader.unload("/boxprocess0.png");
        ImageLoader.unload("/boxprocess1.png");
    }

    private static void loadMaskImages() {
        // The talent tree needs the mask drawn over unlearned slots and the cursor.
        imgMask = ImageLoader.load("/mask.png");
        cursorImage = ImageLoader.load("/boxindex.png");
    }

    private static void unloadMaskImages() {
        imgMask = null;
        // cursorImage is shared with the equip, arm and forge groups. Clearing it here clears it
        // for whichever group loaded it.
        cursorImage = null;
        ImageLoader.unload("/mask.png");
        ImageLoader.unload("/boxindex.png");
    }

    private static void loadArmImages() {
        // Item grid images. loadForgeImages also calls this.
        armImage = ImageLoader.load("/arm.png");
        boxProcessImages = new Image[2];
        boxProcessImages[0] = ImageLoader.load("/boxprocess0.png");
        boxProcessImages[1] = ImageLoader.load("/boxprocess1.png");
        cursorImage = ImageLoader.load("/boxindex.png");
    }

    private static void unloadArmImages() {
        armImage = null;
        // boxProcessImages and cursorImage are shared fields. Unloading this group empties them
        // even if the equip or forge group still draws with them.
        boxProcessImages = null;
        cursorImage = null;
        ImageLoader.unload("/arm.png");
        ImageLoader.unload("/boxprocess0.png");
        ImageLoader.unload("/boxprocess1.png");
        ImageLoader.unload("/boxindex.png");
    }

    private void loadForgeImages() {
        // The forge screen includes the arm images, and unloadForgeImages likewise starts with
        // unloadArmImages.
        loadArmImages();
        goldIcon = ImageLoader.load("/money.png");
        equipIcons = ImageLoader.load("/eq.png");
        boxProcessImages = new Image[2];
        boxProcessImages[0] = ImageLoader.load("/boxprocess0.png");
        boxProcessImages[1] = ImageLoader.load("/boxprocess1.png");
        cursorImage = ImageLoader.load("/boxindex.png");
        forgeButtonImages = new Image[3];
        forgeButtonImages[0] = ImageLoader.load("/s0.png");
        forgeButtonImages[1] = ImageLoader.load("/s1.png");
        forgeButtonImages[2] = ImageLoader.load("/s2.png");
    }

    private void unloadForgeImages() {
        unloadArmImages();
        goldIcon = null;
        forgeButtonImages = null;
        equipIcons = null;
        boxProcessImages = null;
        cursorImage = null;
        ImageLoader.unload("/money.png");
        ImageLoader.unload("/s0.png");
        ImageLoader.unload("/s1.png");
        ImageLoader.unload("/s2.png");
        ImageLoader.unload("/eq.png");
        ImageLoader.unload("/boxprocess0.png");
        ImageLoader.unload("/boxprocess1.png");
        ImageLoader.unload("/boxindex.png");
    }

    private static void loadWorldMapImages() {
        // World map and pointer images, released by unloadWorldMapImages when the map closes.
        imgWorldMap = ImageLoader.load("/wmap.png");
        imgMapPointer = ImageLoader.load("/point.png");
    }

    private static void unloadWorldMapImages() {
        imgWorldMap = null;
        imgMapPointer = null;
        ImageLoader.unload("/wmap.png");
        ImageLoader.unload("/point.png");
    }

    private static void loadXyImages() {
        // decorationCount must be set before this runs. With 3, it loads /xy/xy0.png to /xy/xy2.png; 0
        // gives an empty array and a negative value throws NegativeArraySizeException.
        imgDecorations = new Image[decorationCount];
        for (int i = 0; i < decorationCount; i++) {
            imgDecorations[i] = ImageLoader.load(new StringBuffer("/xy/xy").append(i).append(".png").toString());
        }
    }

    private void drawPanelBackground(Graphics graphics) {
        // Every page except the icon bar starts from this backdrop.
        drawBackdrop(graphics);
    }






    //////////////////////////////////////////////////////////////////////







    //////////////////////////////////////////////////////////////////////


    // 当前背包指针
    public static int equipBagCursor;






    //////////////////////////////////////////////////////////////////////








    //////////////////////////////////////////////////////////////////////









    //////////////////////////////////////////////////////////////////////


    private void drawStatsPanel(Graphics graphics) {

        graphics.setFont(GameData.font);

        // digitFont is split into 11 equal cells.
        int digitWidth = digitFont.getWidth() / 11;

        drawPanelBackground(graphics);


        String[] panelLabels = {"\u91d1\u5e01", "\u85aa\u4ff8", "\u7ecf\u9a8c",
                "\u751f\u547d", "\u9b54\u6cd5",
                "\u653b\u51fb", "\u9632\u5fa1", "\u5929\u8d4b"};

        // 全部官职表
        String[] rankNames = new String[]{"\u516c\u58eb", "\u4e0a\u9020",
                "\u7c2a\u892d", "\u4e0d\u66f4",
                "\u5927\u592b", "\u5b98\u5927\u592b",
                "\u516c\u5927\u592b", "\u516c\u4e58", "\u4e94\u5927\u592b",
                "\u5de6\u5eb6\u957f", "\u53f3\u5eb6\u957f", "\u5de6\u66f4",
                "\u4e2d\u66f4", "\u53f3\u66f4", "\u5c11\u4e0a\u9020",
                "\u5927\u826f\u9020", "\u9a77\u8f66\u5eb6\u957f", "\u5927\u5eb6\u957f",
                "\u5173\u5185\u4faf", "\u5f7b\u4faf"};

        graphics.setColor(15790064);

        // Each row gets a light outline and a darker one 2 px to the right and below.
        for (int i = 0; i < panelLabels.length; i++) {

            graphics.drawRect(20, 77 + 25 * i, 200, 25);
        }

        graphics.setColor(10855077);

        for (int i = 0; i < panelLabels.length; i++) {

            graphics.drawRect(22, 79 + 25 * i, 200, 25);
        }

        graphics.setColor(3908300);

        for (int i = 0; i < panelLabels.length; i++) {

            graphics.drawString(panelLabels[i],
                    40, 78 + 25 * i + 5, 0);
        }

        drawDigits(graphics, player.gold + "",
                digitFont, 135, 84, digitWidth);

        // The second row shows rank * 50.
        drawDigits(graphics, player.rank * 50 + "",
                digitFont, 135, 114, digitWidth);

        drawDigits(graphics, player.exp + "",
                digitFont, 135, 139, digitWidth);

        drawDigits(graphics, player.hp + "/" + player.maxHp,
                digitFont, 135, 164, digitWidth);

        drawDigits(graphics, player.mp + "/" + player.maxMp,
                digitFont, 135, 189, digitWidth);

        drawDigits(graphics, player.attack + "",
                digitFont, 135, 214, digitWidth);

        drawDigits(graphics, player.defense + "",
                digitFont, 135, 239, digitWidth);

        drawDigits(graphics, player.talentPoints + "",
                digitFont, 135, 264, digitWidth);

        // The HP and MP bars are 33 px wide at their maximum and are placed right of the portrait.
        graphics.setClip(20 + imgPortrait.getWidth(),
                32, player.hp * 33 / player.maxHp, 5);

        graphics.drawImage(barImage, 20 + imgPortrait.getWidth(), 32, 0);

        graphics.setClip(20 + imgPortrait.getWidth(),
                37, player.mp * 33 / player.maxMp, 5);

        graphics.drawImage(barImage, 20 + imgPortrait.getWidth(), 32, 0);

        graphics.setClip(0, 0, 240, 320);

        graphics.drawImage(imgPortrait, 21, 20, 0);

        // 官衔名
        graphics.setColor(15790064);

        graphics.drawRect(100, 20, 120, 25);

        graphics.drawRect(100, 45, 120, 25);

        graphics.setColor(10855077);

        graphics.drawRect(102, 22, 120, 25);

        graphics.drawRect(102, 47, 120, 25);

        graphics.setColor(16711680);

        graphics.drawString("\u79e6\u56fd\u5434\u53cc",
                110, 27, 0);

        // Ranks outside 0 to 19 show the last entry of rankNames.
        if (player.rank < 0 || player.rank > 19) {

            graphics.drawString("\u8d50\u7235" + rankNames[19],
                    110, 52, 0);

        } else {

            graphics.drawString(new StringBuffer("\u8d50\u7235").append(rankNames[player.rank]).toString(), 110, 52, 0);
        }
    }

    private static void drawDigits(Graphics graphics, String text, Image digitSheet, int x, int y, int digitWidth) {

        // Same sheet layout as drawImageNumbers: 0 to 9, '/' at 10 and '%' at 11. digitWidth comes
        // from the caller.
        int digitHeight = digitSheet.getHeight();

        for (int i = 0; i < text.length(); i++) {

            int digit;

            if (text.charAt(i) == '/') {

                digit = 10;

            } else if (text.charAt(i) == '%') {

                digit = 11;

            } else {

                digit = text.charAt(i) - 48;
            }

            graphics.setClip(x + i * digitWidth,
                    y, digitWidth, digitHeight);

            graphics.drawImage(digitSheet,
                    x + (i - digit) * digitWidth,
                    y, 0);
        }
    }

    private void drawEquipPanel(Graphics graphics) {

        drawPanelBackground(graphics);

        // Anchor 17 is HCENTER|TOP, which centres the animated figure at x 120.
        graphics.drawImage(animFrames[animTick % 2],
                120, 40, 17);

        // Slots 0 to 3 are the equipment slots in type order, and slots 4 to 6 show the
        // three-entry bag window.
        int[] slotX = {108, 68, 108, 148, 77, 106, 135};

        int[] slotY = {25, 48, 107, 48, 145, 145, 145};

        int iconsPerRow = equipIcons.getWidth() / 18;

        for (int slot = 0; slot < slotX.length; slot++) {

            int x = slotX[slot];
            int y = slotY[slot];

            boolean isBag = slot >= 4;

            // Unselected equipment slots get a plain box. While focus is on an equipment slot, the
            // three bag boxes are also redrawn plain.
            if (!isBag && slot != equipIndex) {

                graphics.setClip(x, y,
                        boxImages[0].getWidth(),
                        boxImages[0].getWidth());

                graphics.drawImage(boxImages[0],
                        x, y, 0);

                if (equipIndex != 4) {

                    graphics.setClip(slotX[4], slotY[4],
                            boxImages[0].getWidth(),
                            boxImages[0].getWidth());

                    graphics.drawImage(boxImages[0],
                            slotX[4], slotY[4], 0);

                    graphics.setClip(slotX[5], slotY[5],
                            boxImages[0].getWidth(),
                            boxImages[0].getWidth());

                    graphics.drawImage(boxImages[0],
                            slotX[5], slotY[5], 0);

                    graphics.setClip(slotX[6], slotY[6],
                            boxImages[0].getWidth(),
                            boxImages[0].getWidth());

                    graphics.drawImage(boxImages[0],
                            slotX[6], slotY[6], 0);
                }
            }

            // Slots 4 to 6 show a three-entry window of the bag; 4 + (equipBagCursor - equipBagOffset) is
            // the window slot of the selected entry.
            if (isBag && slot != 4 + (equipBagCursor - equipBagOffset)) {

                graphics.setClip(x, y,
                        boxImages[0].getWidth(),
                        boxImages[0].getWidth());

                graphics.drawImage(boxImages[0],
                        x, y, 0);
            }

            // A filled slot shows an 18 px icon centred in its box, where id n uses sheet cell n -
            // 1.
            if ((slot >= 4 && bagItems[slot - 4] >= 1) || (slot < 4 && equippedItems[slot] >= 1)) {

                byte itemId = slot < 4 && equippedItems[slot] >= 1 ?
                        equippedItems[slot] : bagItems[slot - 4];

                int iconX = x + (boxImages[0].getWidth() - 18) / 2;
                int iconY = y + (boxImages[0].getHeight() - 18) / 2;

                graphics.setClip(iconX, iconY, 18, 18);

                graphics.drawImage(equipIcons,
                        iconX - 18 * ((itemId - 1) % iconsPerRow),
                        iconY - 18 * ((itemId - 1) / iconsPerRow), 0);
            }
        }

        for (int slot = 0; slot < slotX.length; slot++) {

            int x = slotX[slot];
            int y = slotY[slot];


            // A second pass draws the selection: an animated frame from boxImages 1 to 8 when the
            // cell holds an item, or a plain box otherwise, then the cursor at the cell centre,
            // shifted 1 px on alternate pairs of ticks.
            if (equipIndex < 4 && slot == equipIndex) {

                if (equippedItems[slot] > 0) {

                    graphics.setClip(x - 1, y - 1,
                            boxImages[1].getWidth(),
                            boxImages[1].getHeight());

                    graphics.drawImage(boxImages[animTick %
                                    (boxImages.length - 1) + 1],
                            x - 1, y - 1, 0);

                } else {

                    graphics.setClip(x, y,
                            boxImages[0].getWidth(),
                            boxImages[0].getHeight());

                    graphics.drawImage(boxImages[0],
                            x, y, 0);
                }

                graphics.setClip(x + boxImages[0].getWidth() / 2 + animTick / 2 % 2, y + boxImages[0].getHeight() / 2 + animTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());

                graphics.drawImage(cursorImage, x + boxImages[0].getWidth() / 2 + animTick / 2 % 2, y + boxImages[0].getHeight() / 2 + animTick / 2 % 2, 0);

            } else if (equipIndex >= 4 && slot == 4 + (equipBagCursor - equipBagOffset)) {

                // Reads the full bag list at equipBagCursor; after loadVisibleBagItems this equals the window
                // entry at equipBagCursor - equipBagOffset.
                if (allBagItems[equipBagCursor] > 0) {

                    graphics.setClip(x - 1, y - 1,
                            boxImages[1].getWidth(),
                            boxImages[1].getHeight());

                    graphics.drawImage(boxImages[animTick %
                                    (boxImages.length - 1) + 1],
                            x - 1, y - 1, 0);

                } else {

                    graphics.setClip(x, y,
                            boxImages[0].getWidth(),
                            boxImages[0].getHeight());

                    graphics.drawImage(boxImages[0],
                            x, y, 0);
                }

                graphics.setClip(x + boxImages[0].getWidth() / 2 + animTick / 2 % 2, y + boxImages[0].getHeight() / 2 + animTick / 2 % 2, boxImages[0].getWidth(), boxImages[0].getHeight());

                graphics.drawImage(cursorImage, x + boxImages[0].getWidth() / 2 + animTick / 2 % 2, y + boxImages[0].getHeight() / 2 + animTick / 2 % 2, 0);
            }
        }

        graphics.setClip(0, 0, 240, 320);

        graphics.drawImage(boxProcessImages[0],
                120, 220, 17);

        // The marker moves one pixel per bag entry, starting 12 px right of the centred track's
        // left edge.
        graphics.drawImage(boxProcessImages[1],
                12 + (240 - boxProcessImages[0].getWidth() >> 1) + equipBagCursor,
                220, 0);

        graphics.setClip(104, 55, 50, 30);

        // The slot label is clamped to the last name, so bag focus (equipIndex 4) shows the last
        // entry.
        drawOutlinedText(graphics, GameData.slotNames[equipIndex <=
                        GameData.slotNames.length - 1 ? equipIndex : GameData.slotNames.length - 1],
                104, 55, 13989898, 16777215);
    }

    /**
     * Copies a window of bagItems.length entries starting at offset, so allBagItems must hold at
     * least offset + bagItems.length entries.
     */
    private static void loadVisibleBagItems(int offset) {

        for (int i = 0; i < bagItems.length; i++) {

            bagItems[i] = allBagItems[offset + i];
        }
    }

    /**
     * Reads visibleGridItems.length entries from offset, so allGridItems must reach offset +
     * visibleGridItems.length.
     */
    private static void loadVisibleGridItems(int offset) {

        for (int i = 0; i < visibleGridItems.length; i++) {

            visibleGridItems[i] = allGridItems[offset + i];
        }
    }

    private void handleEquipKey() {
        // In 3520, up and left step back through slots 0 to 3, and down and right step forward.
        // Moving forward from slot 3 puts focus on the bag row.
        if (equipPanelState == 3520) {
            switch (keyCode) {
                case -1: {

                    if (equipIndex < 4) {

                        equipIndex--;

                        if (equipIndex < 0) {
                            equipIndex = 0;
                        }

                    } else {

                        // Up from the bag row returns focus to slot 3.
                        equipIndex = 3;
                    }

                    break;
                }

                case -2: {
                    if (equipIndex < 4) {

                        equipIndex++;
                    }

                    break;
                }

                case -3: {
                    if (equipIndex < 4) {

                        equipIndex--;

                        if (equipIndex < 0) {

                            equipIndex = 0;
                        }

                    } else {

                        // Left in the bag moves the cursor, and the window scrolls back one entry
                        // when the cursor passes its start.
                        equipBagCursor--;

                        if (equipBagCursor < 0) {

                            equipBagCursor = 0;
                        }

                        if (equipBagCursor < equipBagOffset) {

                            equipBagOffset--;

                            if (equipBagOffset < 0) {

                                equipBagOffset = 0;
                            }

                            loadVisibleBagItems(equipBagOffset);
                        }
                    }

                    break;
                }

                case -4: {
                    if (equipIndex < 4) {
                        equipIndex++;

                    } else {
                        equipBagCursor++;

                        // equipBagCursor stays in 0..35, so allBagItems needs at least 36 entries.
                        if (equipBagCursor > 35) {
                            equipBagCursor = 35;
                        }

                        // The window holds three entries, so it scrolls when the cursor is more
                        // than 2 past its start. The offset stops at 33 so the window ends at
                        // entry 35.
                        if (equipBagCursor - equipBagOffset > 2) {
                            equipBagOffset++;

                            if (equipBagOffset > 33) {
                                equipBagOffset = 33;
                            }

                            loadVisibleBagItems(equipBagOffset);
                        }
                    }

                    break;
                }

                case -5: {
                    // Fire opens the detail only for a filled slot or bag entry.
                    boolean canOperate = false;

                    if (equipIndex < 4) {
                        if (equippedItems[equipIndex] >= 1) {
                            canOperate = true;
                        }

                    } else if (bagItems[equipBagCursor - equipBagOffset] >= 1) {
                        canOperate = true;
                    }

                    if (canOperate) {
                        showItemTip(0);
                        setEquipPanelState(3521);
                    }

                    break;
                }

                case KEY_RIGHT_SOFT: {
                    unloadEquipImages();
                    setSubScreen(350);
                    break;
                }

                default:
            }

        } else if (equipPanelState == 3521) {
            switch (keyCode) {
                case -3: {
                    // In the detail, left picks option 0 and right picks option 1.
                    optionCursor = 0;

                    break;
                }

                case -4: {
                    optionCursor = 1;

                    break;
                }

                case -6:
                case -5: {
                    onConfirm();

                    break;
                }

                case KEY_RIGHT_SOFT: {
                    // Leaves the confirm step directly, without going through setEquipPanelState.
                    equipPanelState = 3520;

                    break;
                }

                default:
            }
        } else if ((equipPanelState == 3523 || equipPanelState == 3524) && keyCode == -5) {
            // Fire dismisses notices 3523 and 3524.
            equipPanelState = 3520;
        }
    }

    private void drawGridPanel(Graphics graphics) {

        drawPanelBackground(graphics);


        drawOutlinedText(graphics, GameData.titles[3],
                (240 - GameData.font.stringWidth(GameData.titles[3])) / 2, 10,
                13989898, 16777215);

        int iconsPerRow = armImage.getWidth() / 18;

        graphics.setClip(0, 0, 240, 320);

        // Each cell is a box plus 5 px. The 3 x 3 grid is centred horizontally and starts at y
        // 120.
        int cellW = boxImages[0].getWidth() + 5;
        int cellH = boxImages[0].getHeight() + 5;

        int startX = (240 - cellW * 3) / 2;

        for (int cell = 0; cell < 9; cell++) {

            int cellX = startX + cellW * (cell % 3);
            int cellY = 120 + cellH * (cell / 3);

            // The selected cell skips its plain box only when it is filled, because the highlight
            // pass draws an animated frame there.
            if (gridCursor - gridScroll * 3 != cell || visibleGridItems[cell] <= 0) {

                graphics.setClip(cellX, cellY, cellW, cellH);
                graphics.drawImage(boxImages[0], cellX, cellY, 0);
            }

            if (visibleGridItems[cell] > 0) {

                int iconX = cellX + (cellW - 18) / 2;
                int iconY = cellY + (cellH - 18) / 2;

                graphics.setClip(iconX, iconY, 18, 18);

                graphics.drawImage(armImage,
                        iconX - 18 * ((visibleGridItems[cell] - 1) % iconsPerRow),
                        iconY - 18 * ((visibleGridItems[cell] - 1) / iconsPerRow), 0);
            }
        }

        for (int cell = 0; cell < 9; cell++) {

            int cellX = startX + cellW * (cell % 3);
            int cellY = 120 + cellH * (cell / 3);

            // The highlight and cursor are drawn only while GameCanvas.screenState is 19.
            if (GameCanvas.screenState == 19) {

                if (gridCursor - gridScroll * 3 == cell) {

                    if (visibleGridItems[cell] > 0) {

                        graphics.setClip(cellX - 1, cellY - 1,
                                cellW, cellH);

                        graphics.drawImage(boxImages[animTick %
                                        (boxImages.length - 1) + 1],
                                cellX - 1, cellY - 1, 0);
                    }

                    graphics.setClip(cellX + cellW / 2 + animTick / 2 % 2, cellY + cellH / 2 + animTick / 2 % 2, cellW, cellH);
                    graphics.drawImage(cursorImage, cellX + cellW / 2 + animTick / 2 % 2, cellY + cellH / 2 + animTick / 2 % 2, 0);
                }
            }
        }

        graphics.setClip(0, 0, 240, 320);
        // The scroll marker moves 4 px per scrolled row.
        drawRotated90(graphics, boxProcessImages[0], 210, 123, 17);
        drawRotated180(graphics, boxProcessImages[1], 210,
                (gridScroll >= 9 ? 133 : 136) + 4 * gridScroll,
                17);
    }

    private void handleGridKey() {
        switch (keyCode) {
            case -3: {
                // Left and right stay inside the cursor's row of three. gridCursor / 3 * 3 is the
                // row start, so from 5, left reaches 4 and 3 but not 2.
                if (gridCursor > gridCursor / 3 * 3) {

                    gridCursor--;
                }

                break;
            }

            case -4: {
                if (gridCursor < gridCursor / 3 * 3 + 2) {

                    gridCursor++;
                }

                break;
            }

            case -1: {
                // Up moves one row, and the step is undone on the top row. The window scrolls back
                // when the cursor's row is above gridScroll.
                gridCursor -= 3;

                if (gridCursor < 0) {

                    gridCursor += 3;
                }

                if (gridCursor / 3 < gridScroll) {

                    gridScroll--;

                    if (gridScroll < 0) {

                        gridScroll = 0;
                    }

                    loadVisibleGridItems(gridScroll * 3);
                }

                break;
            }

            case -2: {
                // Down moves one row unless that would pass the last allGridItems entry. The
                // three-row window scrolls when the cursor row is more than 2 below gridScroll.
                gridCursor += 3;

                if (gridCursor > allGridItems.length - 1) {

                    gridCursor -= 3;
                }

                if (gridCursor / 3 - gridScroll > 2) {

                    gridScroll++;

                    if (gridScroll > (allGridItems.length - 1) / 3) {

                        gridScroll = (allGridItems.length - 1) / 3;
                    }

                    loadVisibleGridItems(gridScroll * 3);
                }

                break;
            }

            case -5: {
                // Fire fills detailLines for the selected entry, and the page keeps its state.
                showItemTip(1);

                break;
            }

            case KEY_RIGHT_SOFT: {
                unloadArmImages();
                setSubScreen(350);

                break;
            }

            default:
        }
    }

    private void drawSkillTree(Graphics graphics) {

        drawPanelBackground(graphics);

        // 前三格位于屏幕外
        int[] slotX = {-50, -50, -50, 46, 46, 46, 79, 79, 79, 112, 112, 112, 46, 79, 112, 46};

        // Slots 3 to 5, 6 to 8 and 9 to 11 stack upward in three columns at x 46, 79 and 112.
        // Slots 12 to 14 form a row above them, and 15 sits at the top.
        int[] slotY = new int[16];
        slotY[3] = 174;
        slotY[4] = 139;
        slotY[5] = 105;

        slotY[6] = 158;
        slotY[7] = 122;
        slotY[8] = 87;

        slotY[9] = 140;
        slotY[10] = 104;
        slotY[11] = 68;

        slotY[12] = 70;
        slotY[13] = 51;
        slotY[14] = 32;
        slotY[15] = 20;

        int cursorX = 0;
        int cursorY = 0;

        graphics.setClip(0, 0, 240, 320);

        graphics.setColor(13882065);

        // Lines link the slots into a tree: three vertical trunks and four horizontal joins.
        graphics.drawLine(58, 44, 58, 174);
        graphics.drawLine(91, 75, 91, 158);
        graphics.drawLine(123, 56, 123, 140);

        graphics.drawLine(59, 46, 112, 46);
        graphics.drawLine(59, 61, 79, 61);
        graphics.drawLine(92, 80, 112, 80);
        graphics.drawLine(59, 101, 79, 101);

        for (int i = 0; i < slotX.length; i++) {

            int slotXPos = slotX[i];
            int slotYPos = slotY[i];

            graphics.setClip(slotXPos, slotYPos, 24, 24);

            graphics.drawImage(boxImages[0],
                    slotXPos, slotYPos, 0);

            int iconX = slotXPos + 3;
            int iconY = slotYPos + 3;

            graphics.setClip(iconX, iconY, 18, 18);

            // Icons are 18 px cells of iconSheet, four per row, with cell i for slot i.
            graphics.drawImage(iconSheet,
                    iconX - 18 * (i % 4),
                    iconY - 18 * (i / 4), 0);

            // Slots whose talentLearned value is below 1 get the overlay on top of their icon.
            if (talentLearned[i] < 1) {

                graphics.drawImage(imgMask,
                        iconX, iconY, 0);
            }
        }

        for (int i = 0; i < slotX.length; i++) {

            if (i >= 3) {
                // Only slots 3 and up can hold the cursor. cursorX and cursorY start at 0 and
                // match one slot at most, so the cursor lands at that slot's centre (half of the
                // 24 px box).
                if (gridCursor == i) {

                    cursorX += slotX[i] + 12;
                    cursorY += slotY[i] + 12;

                    graphics.setClip(cursorX, cursorY, cursorImage.getWidth() + animTick / 2 % 2, cursorImage.getHeight() + animTick / 2 % 2);

                    graphics.drawImage(cursorImage, cursorX + animTick / 2 % 2, cursorY + animTick / 2 % 2, 0);

                }
            }
        }


        graphics.setClip(0, 0, 240, 320);

        // The points line sits eight full-width characters from the right edge and 6 px above the
        // bottom.
        graphics.drawString(new StringBuffer("可用天赋点数：").append(player.talentPoints).toString(), 240 - 8 * GameData.font.charWidth('\u6211'), 320 - GameData.font.getHeight() - 6, 0);


    }

    private void handleTalentKey() {
        if (talentPanelState == 3540) {
            switch (keyCode) {
                case -1: {
                    // Up climbs a column (3, 4, 5; 6, 7, 8; 9, 10, 11), leaves each column top for
                    // the slot above it (5 to 12, 8 to 13, 11 to 14), goes from 12, 13 or 14 up to
                    // 15, and wraps 15 to 3.
                    if (gridCursor < 5) {
                        gridCursor++;

                    } else if (gridCursor == 5) {
                        gridCursor = 12;

                    } else if (gridCursor < 8) {
                        gridCursor++;

                    } else if (gridCursor == 8) {
                        gridCursor = 13;

                    } else if (gridCursor < 11) {
                        gridCursor++;

                    } else if (gridCursor == 11) {
                        gridCursor = 14;

                    } else if (gridCursor <= 14) {
                        gridCursor = 15;

                    } else if (gridCursor == 15) {
                        gridCursor = 3;
                    }

                    break;
                }

                case -2: {
                    // Down: 3 wraps to 15; 4, 5, 7, 8, 10 and 11 step down; 6 goes to 13, 9 to 14,
                    // 12 to 5, 13 to 8, 14 to 11, and 15 to 12.
                    if (gridCursor == 3) {
                        gridCursor = 15;

                    } else if (gridCursor < 6) {
                        gridCursor--;

                    } else if (gridCursor == 6) {
                        gridCursor = 13;

                    } else if (gridCursor < 9) {
                        gridCursor--;

                    } else if (gridCursor == 9) {
                        gridCursor = 14;

                    } else if (gridCursor < 12) {
                        gridCursor--;

                    } else if (gridCursor == 12) {
                        gridCursor = 5;

                    } else if (gridCursor == 13) {
                        gridCursor = 8;

                    } else if (gridCursor == 14) {
                        gridCursor = 11;

                    } else if (gridCursor == 15) {
                        gridCursor = 12;
                    }

                    break;
                }

                case -3: {
                    // Left: 3, 4 and 5 wrap to 9, 10 and 11; 6 to 11 move one column left; 12
                    // wraps to 14; 13 and 14 step left; 15 goes to 14.
                    if (gridCursor == 3) {
                        gridCursor = 9;

                    } else if (gridCursor == 4) {
                        gridCursor = 10;

                    } else if (gridCursor == 5) {
                        gridCursor = 11;

                    } else if (gridCursor < 12) {
                        gridCursor -= 3;

                    } else if (gridCursor == 12) {
                        gridCursor = 14;

                    } else if (gridCursor < 15) {
                        gridCursor--;

                    } else if (gridCursor == 15) {
                        gridCursor = 14;
                    }

                    break;
                }

                case -4: {
                    // Right: 3 to 8 move one column right; 9, 10 and 11 wrap to 3, 4 and 5; 12 and
                    // 13 step right; 14 wraps to 12; 15 goes to 14.
                    if (gridCursor < 9) {
                        gridCursor += 3;

                    } else if (gridCursor == 9) {
                        gridCursor = 3;

                    } else if (gridCursor == 10) {
                        gridCursor = 4;

                    } else if (gridCursor == 11) {
                        gridCursor = 5;

                    } else if (gridCursor < 14) {
                        gridCursor++;

                    } else if (gridCursor == 14) {
                        gridCursor = 12;

                    } else if (gridCursor == 15) {
                        gridCursor = 14;
                    }

                    break;
                }

                case -6:
                case -5: {
                    // Fire builds the tip for the talent at gridCursor and opens the three-option
                    // detail.
                    showItemTip(8);
                    setTalentPanelState(3541);

                    break;
                }

                case KEY_RIGHT_SOFT: {
                    unloadMaskImages();
                    setSubScreen(350);

                    break;
                }

                default:
            }

        } else if (talentPanelState == 3541) {
            switch (keyCode) {
                case -3: {
                    // Options 0 to 2 wrap in both directions.
                    if (optionCursor == 0) {
                        optionCursor = 2;

                    } else {
                        optionCursor--;
                    }

                    break;
                }

                case -4: {
                    if (optionCursor == 2) {
                        optionCursor = 0;

                    } else {
                        optionCursor++;
                    }

                    break;
                }

                case -5:
                case -6: {
                    onConfirm();

                    break;
                }

                case KEY_RIGHT_SOFT: {
                    setTalentPanelState(3540);

                    break;
                }

                default:
            }

        } else if (talentPanelState == 3543 || talentPanelState == 3542 || talentPanelState == 3544 || talentPanelState == 3546 || talentPanelState == 3545 || talentPanelState == 3547) {
            switch (keyCode) {
                case -5: {
                    // Fire dismisses a talent notice and returns to browsing.
                    setTalentPanelState(3540);

                    break;
                }

                default:
            }
        }
    }






    /**
     * Title colour grade for the open tip: 1 to 3 for equipStats column 6 values 0 to 2, and 4 for
     * item index 7.
     */
    public byte tipGrade;

    private void drawForgePanel(Graphics graphics) {
        drawPanelBackground(graphics);
        int iconX;
        int iconY;
        // Icons sit on a sheet of 18-pixel cells, iconsPerRow per row. Item ids are 1-based, with 0
        // meaning empty. Id itemId sits at column (itemId-1)%iconsPerRow, row (itemId-1)/iconsPerRow.
        // For example, iconsPerRow 10 and id 13 give column 2, row 1, so the sheet is drawn 36
        // pixels left and 18 up under an 18x18 clip.
        int iconsPerRow = equipIcons.getWidth() / 18;

        int slotCount = 4;

        graphics.setClip(0, 0, 240, 60);
        drawOutlinedText(graphics, GameData.shopTitles[2], (240
                - GameData.font.stringWidth(GameData.shopTitles[2])) / 2, 10,
                13989898, 16777215);
        graphics.drawImage(goldIcon, 15, 40, 0);
        // Gold is shown beside the icon in 7 px digit cells.
        drawDigits(graphics, new StringBuffer().append(player.gold).toString(),
                digitFont, 15 + goldIcon.getWidth() + 5, 42, 7);

        // left panel: four slots, only the top row has a frame
        for (int slot = 0; slot < slotCount; slot++) {

            int boxX = 10 + (slot % 2) * boxImages[0].getWidth();
            int boxY = 60 + (slot / 2) * boxImages[0].getHeight();
            graphics.setClip(boxX, boxY, boxImages[0].getWidth(), boxImages[0]
                    .getHeight());

            // The bottom row gets no box here; one of forgeButtonImages is drawn at the bottom row's
            // origin below.
            if (slot < 2) {
                graphics.drawImage(boxImages[0], boxX, boxY, 0);

            }
            int itemId;
            if ((itemId = visibleForgeSlots[slot]) > 0) {
                iconX = boxX + (boxImages[0].getWidth() - 18) / 2;
                iconY = boxY + (boxImages[0].getHeight() - 18) / 2;
                graphics.setClip(iconX, iconY, 18, 18);
                graphics.drawImage(equipIcons, iconX - 18 * ((itemId - 1) % iconsPerRow),
                        iconY - 18 * ((itemId - 1) / iconsPerRow), 0);

            }

        }

        if (activePanel == 0) {
            // While the left panel is active, selecting slot 2 or 3 picks forgeButtonImages[1] or [2]
            // for the bottom row; any other selection uses [0]. forgeCursor is compared as is,
            // without subtracting the row offset.
            if (forgeCursor == 2) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(forgeButtonImages[1], 10, 60 + boxImages[0].getHeight(),
                        0);
            } else if (forgeCursor == 3) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(forgeButtonImages[2], 10, 60 + boxImages[0].getHeight(),
                        0);
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(forgeButtonImages[0], 10, 60 + boxImages[0].getHeight(),
                        0);
            }
        } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(forgeButtonImages[0], 10, 60 + boxImages[0].getHeight(), 0);
        }

        for (int slot = 0; slot < slotCount; slot++) {
            int boxX = 10 + (slot % 2) * boxImages[0].getWidth();
            int boxY = 60 + (slot / 2) * boxImages[0].getHeight();

            // The left cursor shows only while the left panel has focus.
            if (activePanel == 0 && forgeCursor - forgeRowOffset * 2 == slot) {
                graphics.setClip(boxX + boxImages[0].getWidth() / 2 + animTick / 2 % 2,
                        boxY + boxImages[0].getHeight() / 2 + animTick / 2 % 2,
                        boxImages[0].getWidth(), boxImages[0].getHeight());
                graphics.drawImage(cursorImage, boxX + boxImages[0].getWidth() / 2
                        + animTick / 2 % 2, boxY + boxImages[0].getHeight() / 2
                        + animTick / 2 % 2, 0);

            }
        }



        // right panel: six visible bag slots
        slotCount = 6;
        for (int slot = 0; slot < slotCount; slot++) {
            // The bag panel is a 2 x 3 grid of boxes starting at x 100.
            int boxX = 100 + (slot % 2) * boxImages[0].getWidth();
            int boxY = 60 + (slot / 2) * boxImages[0].getHeight();
            graphics.setClip(boxX, boxY, boxImages[0].getWidth(), boxImages[0]
                    .getHeight());

            graphics.drawImage(boxImages[0], boxX, boxY, 0);

            if (bagItems[slot] > 0) {
                iconX = boxX + (boxImages[0].getWidth() - 18) / 2;
                iconY = boxY + (boxImages[0].getHeight() - 18) / 2;
                graphics.setClip(iconX, iconY, 18, 18);
                graphics.drawImage(equipIcons, iconX - 18 * ((bagItems[slot] - 1) % iconsPerRow),
                        iconY - 18 * ((bagItems[slot] - 1) / iconsPerRow), 0);
            }
        }

        for (int slot = 0; slot < slotCount; slot++) {
            int boxX = 100 + (slot % 2) * boxImages[0].getWidth();
            int boxY = 60 + (slot / 2) * boxImages[0].getHeight();
            // forgeBagCursor - forgeBagRowOffset*2 is the visible slot, 0..5, since forgeBagRowOffset counts scrolled
            // rows of two.
            if (activePanel == 1 && forgeBagCursor - forgeBagRowOffset * 2 == slot) {
                graphics.setClip(boxX + boxImages[0].getWidth() / 2 + animTick / 2 % 2,
                        boxY + boxImages[0].getHeight() / 2 + animTick / 2 % 2,
                        boxImages[0].getWidth(), boxImages[0].getHeight());
                graphics.drawImage(cursorImage, boxX + boxImages[0].getWidth() / 2
                        + animTick / 2 % 2, boxY + boxImages[0].getHeight() / 2
                        + animTick / 2 % 2, 0);
            }
        }

        graphics.setClip(0, 0, 240, 320);
        drawRotated90(graphics, boxProcessImages[0], 220, 63, 17);

        // The marker moves 2 px per scrolled bag row.
        drawRotated180(graphics, boxProcessImages[1], 220, (forgeBagRowOffset >= 15 ? 78 : 76) + 2
                * forgeBagRowOffset, 17);
    }




    private void handleForgeKey() {
        int keyCodeTmp = keyCode;
        // 3550: browsing the panels; 3552/3553: item tip shown
        if (forgePanelState == 3550) {
            int cursor;
            int rowOffset;
            if (activePanel == 0) {
                // cursor and rowOffset hold the active panel's selection and row offset. Each case
                // writes them back to that panel's own fields.
                cursor = forgeCursor;
                rowOffset = forgeRowOffset;
            } else {
                cursor = forgeBagCursor;
                rowOffset = forgeBagRowOffset;
            }
            int startCursor = cursor;
            switch (keyCodeTmp) {
                case KEY_RIGHT_SOFT:
                    // The right soft key leaves the forge and releases its images.
                    unloadForgeImages();
                    setSubScreen(350);
                    break;
                case -6:
                    // The left soft key and fire behave the same way on this page.
                    if (activePanel == 0) {
                        // cursor - rowOffset*2 turns the selection into a visible slot index. A positive
                        // entry there is a 1-based item id.
                        if (visibleForgeSlots[cursor - rowOffset * 2] > 0) {
                            showItemTip(7);
                            setForgePanelState(3553);
                        }
                        // Slot 3 moves each filled slot among 0 and 1 into the first zero entry of
                        // allBagItems, clearing that slot and its forgeSlots entry. If no zero entry
                        // is left, the slot keeps its item. The break leaves the switch, so slot 3
                        // never reaches the exchange below.
                        if (cursor == 3) {
                            boolean moved = false;
                            for (int i = 0; i < 2; i++) {
                                if (visibleForgeSlots[i] > 0) {
                                    int j = 0;
                                    while (j < allBagItems.length) {
                                        if (allBagItems[j] != 0) {
                                            j++;
                                            continue;
                                        }
                                        allBagItems[j] = visibleForgeSlots[i];
                                        forgeSlots[i] = 0;
                                        visibleForgeSlots[i] = 0;
                                        moved = true;
                                        break;
                                    }
                                }
                                if (moved) {
                                    loadVisibleBagItems(forgeBagRowOffset * 2);
                                }
                            }

                            break;
                        }
                        // Slot 2 runs upgradeWithGem on the items in slots 0 and 1.
                        if (cursor == 2) {
                            upgradeWithGem();
                        }
                    } else if (activePanel == 1) {
                        // In the bag, a filled entry opens its tip with the put-in options.
                        if (bagItems[cursor - rowOffset * 2] > 0) {
                            showItemTip(6);
                            setForgePanelState(3552);
                        }
                    }
                    break;
                case -5:
                    if (activePanel == 0) {
                        if (visibleForgeSlots[cursor - rowOffset * 2] > 0) {
                            showItemTip(7);
                            setForgePanelState(3553);
                        }
                        if (cursor == 3) {
                            boolean moved = false;
                            for (int i = 0; i < 2; i++) {
                                if (visibleForgeSlots[i] > 0) {
                                    int j = 0;
                                    while (j < allBagItems.length) {
                                        if (allBagItems[j] != 0) {
                                            j++;
                                            continue;
                                        }
                                        allBagItems[j] = visibleForgeSlots[i];
                                        forgeSlots[i] = 0;
                                        visibleForgeSlots[i] = 0;
                                        moved = true;
                                        break;
                                    }
                                }
                                if (moved) {
                                    loadVisibleBagItems(forgeBagRowOffset * 2);
                                }
                            }

                            break;
                        }
                        if (cursor == 2) {
                            upgradeWithGem();
                        }
                    } else if (activePanel == 1) {
                        if (bagItems[cursor - rowOffset * 2] > 0) {
                            showItemTip(6);
                            setForgePanelState(3552);
                        }
                    }
                    break;
                case -2:
                    // On the left panel, down moves from row 0 to row 1 and stops there. In the
                    // bag it moves two entries, and the six-entry window scrolls one row when the
                    // cursor passes its third row.
                    if (activePanel == 0) {
                        cursor += 2;
                        if (cursor > 3) {
                            cursor -= 2;
                        }
                        forgeCursor = cursor;
                        forgeRowOffset = 0;
                    } else if (activePanel == 1) {
                        cursor += 2;
                        if (cursor > allGridItems.length - 1) {
                            cursor -= 2;
                        }
                        if (cursor / 2 - rowOffset > 2) {
                            rowOffset++;
                            if (rowOffset > (allGridItems.length - 1) / 2 - 2) {
                                rowOffset = (allGridItems.length - 1) / 2 - 2;
                            }
                            loadVisibleBagItems(rowOffset * 2);
                        }
                        forgeBagCursor = cursor;
                        forgeBagRowOffset = rowOffset;
                    }
                    break;
                case -1:
                    // Up mirrors down. The left panel stops at row 0, and the bag window scrolls
                    // back when the cursor's row is above rowOffset.
                    if (activePanel == 0) {
                        cursor -= 2;
                        if (cursor < 0) {
                            cursor += 2;
                        }
                        forgeCursor = cursor;
                        forgeRowOffset = 0;
                    } else if (activePanel == 1) {
                        cursor -= 2;
                        if (cursor < 0) {
                            cursor += 2;
                        }
                        if (cursor / 2 < rowOffset) {
                            rowOffset--;
                            if (rowOffset < 0) {
                                rowOffset = 0;
                            }
                            loadVisibleBagItems(rowOffset * 2);
                        }
                        forgeBagCursor = cursor;
                        forgeBagRowOffset = rowOffset;
                    }
                    break;
                case -3:
                    // startCursor/2*2 is the left-column index of the current row, so startCursor 5 gives 4.
                    // Because cursor starts equal to startCursor, this step always moves one cell left,
                    // and the checks below catch a step past the row start.
                    if (cursor >= startCursor / 2 * 2) {
                        cursor--;
                    }
                    if (activePanel == 1) {
                        if (cursor < startCursor / 2 * 2) {
                            forgeBagCursor = startCursor / 2 * 2;
                            forgeBagRowOffset = rowOffset;
                            // Leaving the bag from its left column lands on the left panel's right
                            // column in the same visible row. For example, forgeBagCursor 9 with
                            // forgeBagRowOffset 3 is visible row 1, which gives forgeCursor 3. Rows past the
                            // second clamp to slot 3 because the left panel has only two rows.
                            forgeCursor = forgeRowOffset * 2
                                    + (forgeBagCursor / 2 - forgeBagRowOffset) * 2 + 1;
                            if (forgeCursor > 3) {
                                forgeCursor = 3;
                            }

                            activePanel = 0;
                        } else {
                            forgeBagCursor = cursor;
                            forgeBagRowOffset = rowOffset;
                        }
                    } else {
                        if (cursor < startCursor / 2 * 2) {
                            cursor = startCursor / 2 * 2;
                        }
                        forgeCursor = cursor;
                        forgeRowOffset = rowOffset;
                    }
                    break;
                case -4:
                    // Right steps one cell within the row. Past the left panel's right column,
                    // focus moves into the bag.
                    if (cursor < startCursor / 2 * 2 + 2) {
                        cursor++;
                    }
                    if (activePanel == 0) {
                        if (cursor >= startCursor / 2 * 2 + 2) {
                            forgeCursor = startCursor / 2 * 2 + 1;
                            forgeRowOffset = rowOffset;
                            // Entering the bag keeps the visible row. For example, forgeCursor 1
                            // with forgeRowOffset 0 is row 0, so forgeBagCursor becomes forgeBagRowOffset*2, the
                            // left column of the top visible row.
                            forgeBagCursor = forgeBagRowOffset * 2 + (forgeCursor / 2 - forgeRowOffset)
                                    * 2;
                            activePanel = 1;
                        } else {
                            forgeCursor = cursor;
                            forgeRowOffset = rowOffset;
                        }
                    } else {
                        if (cursor >= startCursor / 2 * 2 + 2) {
                            cursor = startCursor / 2 * 2 + 1;
                        }
                        forgeBagCursor = cursor;
                        forgeBagRowOffset = rowOffset;
                    }
                    break;
            }
        } else if ((forgePanelState != 3552) && (forgePanelState != 3553)) {
            // In notice states only fire reacts, and it returns to browsing.
            switch (keyCodeTmp) {
                case -1:
                case -2:
                    break;
                case -3:
                    break;
                case -4:
                    break;
                case -5:
                    setForgePanelState(3550);
                    break;
                case KEY_RIGHT_SOFT:
                    break;
            }
        } else {
            // In the tip states (3552 opened from the bag, 3553 from the left panel), left and
            // right set optionCursor to 0 or 1, and -7 returns to browsing without confirming.
            switch (keyCodeTmp) {
                case KEY_RIGHT_SOFT:
                    setForgePanelState(3550);
                    break;
                case -3:
                    optionCursor = 0;
                    break;
                case -4:
                    optionCursor = 1;
                    break;
                case -5:
                case -6:
                    onConfirm();
                    break;
            }
        }
    }

    /**
     * Builds the description lines of the entry selected in the panel given by kind.
     */
    private void showItemTip(int kind) {
        // The animation, the option highlight and the text scroll restart, so every tip opens
        // fresh.
        animTick = 0;
        optionCursor = 0;
        tipScrollY = 0;

        // i becomes the 0-based table row: id - 1 for item kinds, and the slot number itself for
        // talents (kind 8).
        int i = 0;

        if (kind == 0) {
            if (equipIndex < 4) {
                i = equippedItems[equipIndex] - 1;
            } else {
                i = bagItems[equipBagCursor - equipBagOffset] - 1;
            }
        } else if (kind == 1) {
            i = visibleGridItems[gridCursor - gridScroll * 3] - 1;

        } else if (kind == 2) {
            i = visibleGridItems[forgeCursor - forgeRowOffset * 2] - 1;
        } else if (kind == 3) {
            i = shopStock[forgeBagCursor - forgeBagRowOffset * 2] - 1;
        } else if (kind == 4) {
            i = bagItems[forgeCursor - forgeRowOffset * 2] - 1;
        } else if (kind == 5) {
            i = shopStock[forgeBagCursor - forgeBagRowOffset * 2] - 1;
        } else if (kind == 6) {
            i = bagItems[forgeBagCursor - forgeBagRowOffset * 2] - 1;
        } else if (kind == 7) {
            i = visibleForgeSlots[forgeCursor - forgeRowOffset * 2] - 1;
        } else if (kind == 8) {
            i = gridCursor;
        }

        // An empty slot returns here and leaves detailLines and direction as they were. The three
        // resets above have already happened by then.
        if (i < 0) {
            return;
        }

        // Kinds 0, 4 and 5 read the equipment tables; kinds 1 to 3 read the item tables. Kinds 3
        // and 5 both read shopStock but describe it with different tables.
        if ((kind == 0) || (kind == 4) || (kind == 5)) {
            int price = 0;
            price = GameData.equipStats[i][5];
            if (kind == 4) {
                // Kind 4 halves the price, so 35 becomes 17.
                price = price >> 1;
            }
            // Two text fields, then columns 1 to 3 with '+', column 4 without, column 6 with '+',
            // and finally the price, all wrapped at 100 px.
            detailLines = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.equipTexts[i][2]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.equipTexts[i][3]).append("\n")
                            .append(GameData.statLabels[0]).append("：").append("+").append(
                            GameData.equipStats[i][1]).append("\n").append(GameData.statLabels[1])
                            .append("：").append("+").append(GameData.equipStats[i][2]).append("\n")
                            .append(GameData.statLabels[2]).append("：").append("+").append(
                            GameData.equipStats[i][3]).append("\n").append(GameData.statLabels[3]).append("：")
                            .append(GameData.equipStats[i][4]).append("\n").append(GameData.statLabels[4]).append(
                                    "：").append("+").append(GameData.equipStats[i][6]).append("\n")
                            .append("价格").append("：").append(price).append("金币")
                            .toString(), 100);

        } else if ((kind >= 1) && (kind <= 3)) {
            int price = 0;
            price = GameData.itemStats[i][5];
            if (kind == 2) {
                price = price / 2;
            }
            String str = "";
            // Item type 0 adds an effect line from column 1, and type 1 adds one from column 4.
            // Other types add no effect line.
            if (GameData.itemStats[i][0] == 0) {
                str = new StringBuffer(String.valueOf(GameData.effectLabels[0])).append("：")
                        .append("+").append(GameData.itemStats[i][1]).append("\n").toString();
            } else if (GameData.itemStats[i][0] == 1) {
                str = new StringBuffer(String.valueOf(GameData.effectLabels[1])).append("：").append(
                        "+").append(GameData.itemStats[i][4]).append("\n").toString();
            }
            detailLines = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.itemTexts[i][1]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.itemTexts[i][2]).append("\n")
                            .append(str).append("价格").append("：").append(price)
                            .append("金币").toString(),
                    100);
        } else if ((kind == 6) || (kind == 7)) {
            byte price = 0;
            // Kinds 6 and 7 show the full price.
            price = GameData.equipStats[i][5];
            detailLines = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.equipTexts[i][2]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.equipTexts[i][3]).append("\n")
                            .append(GameData.statLabels[0]).append("：").append("+").append(
                            GameData.equipStats[i][1]).append("\n").append(GameData.statLabels[1])
                            .append("：").append("+").append(GameData.equipStats[i][2]).append("\n")
                            .append(GameData.statLabels[2]).append("：").append("+").append(
                            GameData.equipStats[i][3]).append("\n").append(GameData.statLabels[3]).append("：")
                            .append(GameData.equipStats[i][4]).append("\n").append(GameData.statLabels[4]).append(
                                    "：").append("+").append(GameData.equipStats[i][6]).append("\n")
                            .append("价格").append("：").append(price).append("金币")
                            .toString(), 100);
        } else if (kind == 8) {
            // Rows are indexed by talent slot, with blank rows for the off-screen slots 0 to 2.
            // Columns 2 and 3 fill the two info lines.
            String mags[][] =
                    {{"0", " ", "", ""}, {"1", " ", "", ""},
                            {"2", " ", "", ""},
                            {"3", "\u51b0\u51bd\u6676", "\u51b0\u7cfb\u9b54\u6cd5 ",
                                    "\u5f15\u6d77\u5e95\u6d77\u773c\u4e2d\u4e07\u5e74\u6c34\u51b0\u6676\u653b\u51fb\u654c\u4eba\uff0c\u5bd2\u6c14\u903c\u4eba\u3002"},
                            {"4", "\u5723\u5929\u6676", "\u51b0\u7cfb\u9b54\u6cd5",
                                    "\u4ee5\u4e5d\u5929\u4e4b\u4e0a\u5bd2\u6c14\u6240\u5316\u51b0\u6676\u653b\u51fb\u654c\u4eba\uff0c\u5a01\u529b\u65e0\u8fb9."},
                            {"5", "\u7384\u6b66\u4e4b\u51bb\u606f", "\u51b0\u7cfb\u9b54\u6cd5",
                                    "\u7384\u6b66\u672c\u5b88\u62a4\u6781\u5317\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u5f15\u4e07\u5e74\u51bb\u571f\u4e4b\u606f\u653b\u51fb\uff0c\u4e07\u7269\u51bb\u7ed3"},
                            {"6", "\u5929\u96f7\u9e23", "\u7535\u7cfb\u9b54\u6cd5",
                                    "\u5929\u754c\u795e\u96f7\uff0c\u53d1\u52a8\u65f6\u96f7\u58f0\u5982\u540c\u602a\u517d\u54c0\u9e23\uff0c\u5a01\u529b\u5de8\u5927"},
                            {"7", "\u96f7\u7535\u6012\u6d9b", "\u7535\u7cfb\u9b54\u6cd5",
                                    "\u5f15\u6570\u9053\u795e\u96f7\uff0c\u8fde\u7eed\u653b\u51fb\u5982\u60ca\u6d77\u6012\u6d9b\u822c\u6c79\u6d8c\u800c\u6765."},
                            {"8", "\u767d\u864e\u4e4b\u6012\u543c", "\u7535\u7cfb\u9b54\u6cd5",
                                    "\u767d\u864e\u672c\u5b88\u62a4\u6781\u897f\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u5f15\u5929\u5730\u96f7\u7535\u4e4b\u529b\u653b\u51fb\uff0c\u4e07\u91cc\u7126\u571f"},
                            {"9", "\u4e09\u6627\u706b", "\u706b\u7cfb\u9b54\u6cd5",
                                    "\u706b\u529b\u7eaf\u6b63\uff0c\u80fd\u878d\u5316\u4e16\u95f4\u4e07\u7269\uff0c\u5a01\u529b\u60ca\u4eba\u3002"},
                            {"10", "\u7ea2\u83b2\u706b", "\u706b\u7cfb\u9b54\u6cd5",
                                    "\u706b\u8000\u661f\u541b\u624b\u4e2d\u6cd5\u5b9d\u7ea2\u83b2\u53d1\u51fa\uff0c\u6bd4\u4e09\u6627\u771f\u706b\u5a01\u529b\u66f4\u80dc\u4e00\u7b79"},
                            {"11", "\u6731\u96c0\u4e4b\u7fbd\u7130", "\u706b\u7cfb\u9b54\u6cd5",
                                    "\u6731\u96c0\u672c\u5b88\u62a4\u6781\u5357\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u6240\u53d1\u51fa\u7684\u706b\u5143\u529b\u66f4\u80fd\u6bc1\u5929\u706d\u5730\uff0c."},
                            {"12", "\u4e5d\u5929\u51b0\u96f7\u6012", "\u51b0\u7535\u7cfb\u9b54\u6cd5",
                                    "\u540c\u65f6\u91ca\u653e\u7384\u6b66\u4e4b\u51bb\u606f\u4e0e\u767d\u864e\u4e4b\u6012\u543c\uff0c\u4ee5\u51b0\u7535\u4e4b\u5143\u529b\u653b\u51fb."},
                            {"13", "\u82cd\u7a79\u7535\u706b\u7a9f ", "\u7535\u706b\u7cfb\u9b54\u6cd5",
                                    "\u540c\u65f6\u91ca\u653e\u767d\u864e\u4e4b\u6012\u543c\u4e0e\u6731\u96c0\u4e4b\u7fbd\u7130\uff0c\u4ee5\u6216\u706b\u7535\u4e4b\u5143\u529b\u653b\u51fb."},
                            {"14", "\u56db\u6d77\u51b0\u706b\u754c ", "\u51b0\u706b\u7cfb\u9b54\u6cd5",
                                    "\u540c\u65f6\u91ca\u653e\u7384\u6b66\u4e4b\u51bb\u606f\u4e0e\u6731\u96c0\u4e4b\u7fbd\u7130\uff0c\u4ee5\u51b0\u706b\u4e4b\u5143\u529b\u653b\u51fb."},
                            {"15", "\u6df7\u6c8c\u4e07\u5143\u7075", "\u7ec8\u6781\u9b54\u6cd5",
                                    "\u76d8\u53e4\u5f00\u5929\u540e\u7531\u6df7\u6c8c\u4e4b\u6c14\u7ed3\u5408\u51b0\u3001\u706b\u3001\u7535\u4e09\u79cd\u5143\u529b\uff0c\u5a01\u529b\u80fd\u4ece\u521b\u5929\u5730"}};

            String[] ts =
                    new String[]{"攻击力", "攻击范围", "消耗魔法", "需天赋点"};

            detailLines = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(mags[i][2]).append("\n")
                            .append(GameData.infoLabels[1]).append("：").append(mags[i][3]).append(
                                    "\n").append(ts[0]).append("：")
                            .append("+").append(GameData.talentStats[i][1]).append("\n")
                            .append(ts[1]).append("：").append("+").append(
                                    GameData.talentStats[i][2]).append("\n").append(
                                    ts[2]).append("：").append("+").append(GameData.talentStats[i][3])
                            .append("\n").append(ts[3]).append("：")
                            .append(GameData.talentStats[i][4]).append("\n").toString()
                    , 100);

        }

        // Item index 7 replaces the text with its two info lines and price, unless
        // GameCanvas.screenState is 4.
        if ((i == 7) && (GameCanvas.screenState != 4)) {
            byte price = 0;
            price = GameData.equipStats[i][5];
            detailLines = wrapText(new StringBuffer(String.valueOf(GameData.infoLabels[0]))
                            .append("：").append(GameData.equipTexts[i][2]).append("\n").append(
                            GameData.infoLabels[1]).append("：").append(GameData.equipTexts[i][3]).append("\n")
                            .append("价格").append("：").append(price)
                            .append("金币").toString(),
                    100);
        }

        // tipGrade follows equipStats[i][6] for every kind, so i must also be a valid equipStats
        // row for item and magic tips. Values outside 0..2 leave tipGrade unchanged, and id 7
        // forces 4.
        if (GameData.equipStats[i][6] == 0) {
            tipGrade = 1;
        } else if (GameData.equipStats[i][6] == 1) {
            tipGrade = 2;
        } else if (GameData.equipStats[i][6] == 2) {
            tipGrade = 3;
        }

        if (i == 7) {
            tipGrade = 4;
        }

        // The tip box is 124 px wide and six lines plus 34 px tall.
        menuWidth = 124;
        menuHeight = 4 + 30 + GameData.font.getHeight() * 6;
    }


    /**
     * Fills shopStock from itemTable starting at offset. Entries are stored as id+1 so that 0
     * marks an empty slot, matching the -1 in showItemTip kinds 3 and 5. Table row 1 is used once
     * player.level exceeds 5; otherwise row 0 is used.
     */
    private static void loadShopStock(int offset) {
        int tableRow = 0;
        if (player.level > 5) {
            tableRow = 1;

        }
        for (int k = 0; k < shopStock.length; k++) {
            // Past the end of the row a slot gets 0, meaning empty. Row 0 has ten entries, so at
            // offset 0 all six slots are filled.
            if (k + offset < itemTable[tableRow].length) {
                shopStock[k] = (byte) (itemTable[tableRow][k + offset] + 1);
            } else {

                shopStock[k] = 0;
            }

        }

    }


	public static int[] scratchInts = new int[4];
	public static int auxValue;

	// One slot must hold item 8, which is used up; the item in the other slot is upgraded,
	// and the chance of success falls with the level kept in column 6 of its stats.
	private void upgradeWithGem() {
		int slot = 0;
		// Notice 8 appears when a slot is empty or when neither slot holds item 8. Notice 9
		// appears when both do.
		if(visibleForgeSlots[0] != 0 && visibleForgeSlots[1] != 0) {
			if(visibleForgeSlots[0] != 8 && visibleForgeSlots[1] != 8) {
				showNotice(8);
				return;
			}
			if(visibleForgeSlots[0] == 8 && visibleForgeSlots[1] == 8) {
				showNotice(9);
				return;
			}
			// slot becomes the gem's index, and 1 - slot is the item to upgrade.
			for(int i = 0; i < 2; ++i) {
				if(visibleForgeSlots[i] == 8) {
					slot = i;
					break;
				}
			}
			// At level 0 the attempt fails when the first roll is odd and the second is not a
			// multiple of 3, about 3 times in 10. On failure the gem is used up and the item is
			// unchanged.
			if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6] == 0) {
				if(randomInt(10) % 2 != 0 && randomInt(10) % 3 != 0) {
					visibleForgeSlots[slot] = 0;
					forgeSlots[slot] = 0;
					showNotice(9);
					return;
				}
				// The gain depends on item type (column 0). Every branch raises the price in
				// column 5 and the level in column 6; for type 0, columns 1, 3 and 4 gain 3, 3 and
				// 5. The change is made to the shared table row, so every item with this id shares
				// it.
				if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 0) {
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 3;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 3;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 10;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
				} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 1) {
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][2] += 5;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 10;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
				} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 2) {
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 5;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 5;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 20;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
				} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 3) {
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 3;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 3;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 20;
					GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
				}
				visibleForgeSlots[slot] = 0;
				forgeSlots[slot] = 0;
				showNotice(10);
				return;
			}
			// Level 1 succeeds on an even roll, about half the time. Failure uses up the gem and
			// lowers the level to 0.
			if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6] == 1) {
				if(randomInt(10) % 2 == 0) {
					if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 0) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 10;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 1) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][2] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 10;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 2) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 20;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 3) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 20;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					}
					visibleForgeSlots[slot] = 0;
					forgeSlots[slot] = 0;
					showNotice(10);
					return;
				}
				visibleForgeSlots[slot] = 0;
				forgeSlots[slot] = 0;
				GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]--;
				showNotice(9);
				return;
			}
			// Level 2 succeeds on a roll of 0, 3, 6 or 9, about 4 times in 10.
			if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6] == 2) {
				if(randomInt(10) % 3 == 0) {
					if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 0) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 10;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 1) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][2] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 10;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 2) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 20;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					} else if(GameData.equipStats[visibleForgeSlots[1 - slot] - 1][0] == 3) {
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][1] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][3] += 3;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][4] += 5;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][5] += 20;
						GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]++;
					}
					visibleForgeSlots[slot] = 0;
					forgeSlots[slot] = 0;
					showNotice(10);
					return;
				}
				visibleForgeSlots[slot] = 0;
				forgeSlots[slot] = 0;
				GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]--;
				showNotice(9);
				return;
			}
			// At any other level the attempt always fails: the gem is used up and the level drops
			// by one, while the stat columns are not changed.
			visibleForgeSlots[slot] = 0;
			forgeSlots[slot] = 0;
			GameData.equipStats[visibleForgeSlots[1 - slot] - 1][6]--;
			showNotice(9);
			return;
		}
		showNotice(8);
	}

	private void drawDetailLines(Graphics graphics) {
		// Prints detailLines one per font height plus 4 px, starting at y 10.
		drawPanelBackground(graphics);
		graphics.setColor(14211288);

		for(int i = 0; i < detailLines.length; ++i) {
			graphics.drawString(detailLines[i], 9, 10 + i * (GameData.font.getHeight() + 4), 0);
		}
	}

	private void drawSystemMenu(Graphics graphics, int x, int y) {
		if(exitConfirmShown) {
			// Font.getFont(0, 0, 8) is the system face, plain style, small size.
			Font font = Font.getFont(0, 0, 8);
			graphics.setFont(font);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			String s = "\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
			graphics.drawString(s, (240 - font.stringWidth(s)) / 2, 106, 0);
			int stringWidth = graphics.getFont().stringWidth("\u554a");
			int height = graphics.getFont().getHeight();
			// The two answers sit in the bottom corners, above the soft keys that
			// handlePauseMenuInput treats as yes and no.
			graphics.drawString("\u662f", 2, 320 - height - 2, 0);
			graphics.drawString("\u5426", 240 - stringWidth - 2, 320 - height - 2, 0);
			return;
		}
		if(helpShown) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.setFont(GameData.font);
			int charWidth = GameData.font.charWidth('\u6211');
			int height = GameData.font.getHeight();
			graphics.drawString("\u6e38\u620f\u5e2e\u52a9", (240 - charWidth * 4) / 2, 10, 0);
			graphics.drawString("\u8fd4\u56de", 240 - graphics.getFont().stringWidth("\u8fd4\u56de") - 2,
					320 - graphics.getFont().getHeight() - 2, 0);
			// The help text is wrapped at 220 px and drawn one font line apart, starting at y 35.
			String[] lines = wrapText("\u6309\u952e\u8bf4\u660e:\n\u5de6\u8f6f\u952e:\u786e\u5b9a\u6216\u8c03\u7528\u76f8\u5173\u83dc\u5355\n\u53f3\u8f6f\u952e:\u53d6\u6d88\u6216\u8c03\u7528\u7cfb\u7edf\u83dc\u5355\n\u786e\u5b9a\u952e\u548c5\u952e:\u786e\u5b9a\u6216\u653b\u51fb\u6216\u4e0eNPC\u5bf9\u8bdd\n\u65b9\u5411\u952e\u548c2/4/6/8\u952e:\u4e3b\u89d2\u884c\u8d70\n0\u952e:\u8c03\u7528\u6e38\u620f\u5730\u56fe\n*\u952e:\u9009\u62e9\u5f53\u524d\u5feb\u6377\u65b9\u5f0f\n#\u952e:\u4f7f\u7528\u5f53\u524d\u5feb\u6377\u529f\u80fd\n", 220);

			for(int i = 0; i < lines.length; ++i) {
				graphics.drawString(lines[i], 8, 35 + i * height, 0);
			}
			return;
		}
		drawListBox(graphics, x, y, menuWidth, menuHeight);
		graphics.setClip(x, y, menuWidth, menuHeight);

		for(int i = 0; i < GameData.menuLabels.length; ++i) {
			graphics.setColor(16777215);
			String s = GameData.menuLabels[i];
			// The selected label is outlined, and the others are plain white.
			if(i == this.menuCursor) {
				drawOutlinedText(graphics, s, x + 9, y + 10 + i * GameData.font.getHeight(), 20651, 16777215);
			} else {
				graphics.drawString(s, x + 9, y + 10 + i * GameData.font.getHeight(), 0);
			}
		}
	}

	private void drawOverlay(Graphics graphics) {
		if(this.intro != null) {
			this.intro.paint(graphics);
		}
	}

	private static void loadLoadingImages() {
		// Clearing both flags restarts stage 31's wait.
		loadingAnimDone = false;
		loadingScriptDone = false;

		if(loadingStyle == 1) {
			if(loadingFrames == null) {
				loadingFrames = new Image[2];
			}

			for(int i = 0; i < loadingFrames.length; ++i) {
				loadingFrames[i] = ImageLoader.load("/loading" + i + ".png");
			}
			return;
		}
		// Any loadingStyle value other than 1 or 2 loads nothing.
		if(loadingStyle == 2) {
			if(loadingFrames == null) {
				loadingFrames = new Image[1];
			}

			loadingFrames[0] = ImageLoader.load("/loading.png");
		}
	}






    /**
     * Vertical offset of the tip text, reset by showItemTip and lowered by drawScrollText.
     */
    public int tipScrollY;

    /**
     * This dispatches on currentSubScreen and then on a sub-state: talentPanelState for 354, equipPanelState for
     * 352 and frame for 355. Message states draw a menu box with one line centred on x = 120.
     */
    private void drawDetail(Graphics g, String[] help, int ox, int oy, int width, int height) {
        switch (currentSubScreen) {
            case 354: // 菜单-技能
                switch (talentPanelState) {
                    case 3541: { // 技能详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画技能图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);
                        // Icon cell for the talent slot, in the same layout as drawSkillTree.
                        int crtIdx = 18 * (gridCursor % 4);
                        int crtIdy = 18 * (gridCursor / 4);
                        g.drawImage(iconSheet, ox + 11 - crtIdx, oy + 7 - crtIdy, 0);
                        g.setClip(ox, oy, width, height);


                        g.setColor(0x028ED6);
                        String skillDetail[][] = {{"0", " ", "", ""},
                                                 {"1", " ", "", ""},
                                                 {"2", " ", "", ""},
                        {"3", "\u51b0\u51bd\u6676", "\u51b0\u7cfb\u9b54\u6cd5 ",
                                "\u5f15\u6d77\u5e95\u6d77\u773c\u4e2d\u4e07\u5e74\u6c34\u51b0\u6676\u653b\u51fb\u654c\u4eba\uff0c\u5bd2\u6c14\u903c\u4eba\u3002"},
                        {"4", "\u5723\u5929\u6676", "\u51b0\u7cfb\u9b54\u6cd5",
                                "\u4ee5\u4e5d\u5929\u4e4b\u4e0a\u5bd2\u6c14\u6240\u5316\u51b0\u6676\u653b\u51fb\u654c\u4eba\uff0c\u5a01\u529b\u65e0\u8fb9."},
                        {"5", "\u7384\u6b66\u4e4b\u51bb\u606f", "\u51b0\u7cfb\u9b54\u6cd5",
                                "\u7384\u6b66\u672c\u5b88\u62a4\u6781\u5317\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u5f15\u4e07\u5e74\u51bb\u571f\u4e4b\u606f\u653b\u51fb\uff0c\u4e07\u7269\u51bb\u7ed3"},
                        {"6", "\u5929\u96f7\u9e23", "\u7535\u7cfb\u9b54\u6cd5",
                                "\u5929\u754c\u795e\u96f7\uff0c\u53d1\u52a8\u65f6\u96f7\u58f0\u5982\u540c\u602a\u517d\u54c0\u9e23\uff0c\u5a01\u529b\u5de8\u5927"},
                        {"7", "\u96f7\u7535\u6012\u6d9b", "\u7535\u7cfb\u9b54\u6cd5",
                                "\u5f15\u6570\u9053\u795e\u96f7\uff0c\u8fde\u7eed\u653b\u51fb\u5982\u60ca\u6d77\u6012\u6d9b\u822c\u6c79\u6d8c\u800c\u6765."},
                        {"8", "\u767d\u864e\u4e4b\u6012\u543c", "\u7535\u7cfb\u9b54\u6cd5",
                                "\u767d\u864e\u672c\u5b88\u62a4\u6781\u897f\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u5f15\u5929\u5730\u96f7\u7535\u4e4b\u529b\u653b\u51fb\uff0c\u4e07\u91cc\u7126\u571f"},
                        {"9", "\u4e09\u6627\u706b", "\u706b\u7cfb\u9b54\u6cd5",
                                "\u706b\u529b\u7eaf\u6b63\uff0c\u80fd\u878d\u5316\u4e16\u95f4\u4e07\u7269\uff0c\u5a01\u529b\u60ca\u4eba\u3002"},
                        {"10", "\u7ea2\u83b2\u706b", "\u706b\u7cfb\u9b54\u6cd5",
                                "\u706b\u8000\u661f\u541b\u624b\u4e2d\u6cd5\u5b9d\u7ea2\u83b2\u53d1\u51fa\uff0c\u6bd4\u4e09\u6627\u771f\u706b\u5a01\u529b\u66f4\u80dc\u4e00\u7b79"},
                        {"11", "\u6731\u96c0\u4e4b\u7fbd\u7130", "\u706b\u7cfb\u9b54\u6cd5",
                                "\u6731\u96c0\u672c\u5b88\u62a4\u6781\u5357\u4e4b\u5730\u7684\u5b88\u62a4\u795e\u517d\uff0c\u6240\u53d1\u51fa\u7684\u706b\u5143\u529b\u66f4\u80fd\u6bc1\u5929\u706d\u5730\uff0c."},
                        {"12", "\u4e5d\u5929\u51b0\u96f7\u6012", "\u51b0\u7535\u7cfb\u9b54\u6cd5",
                                "\u540c\u65f6\u91ca\u653e\u7384\u6b66\u4e4b\u51bb\u606f\u4e0e\u767d\u864e\u4e4b\u6012\u543c\uff0c\u4ee5\u51b0\u7535\u4e4b\u5143\u529b\u653b\u51fb."},
                        {"13", "\u82cd\u7a79\u7535\u706b\u7a9f ", "\u7535\u706b\u7cfb\u9b54\u6cd5",
                                "\u540c\u65f6\u91ca\u653e\u767d\u864e\u4e4b\u6012\u543c\u4e0e\u6731\u96c0\u4e4b\u7fbd\u7130\uff0c\u4ee5\u6216\u706b\u7535\u4e4b\u5143\u529b\u653b\u51fb."},
                        {"14", "\u56db\u6d77\u51b0\u706b\u754c ", "\u51b0\u706b\u7cfb\u9b54\u6cd5",
                                "\u540c\u65f6\u91ca\u653e\u7384\u6b66\u4e4b\u51bb\u606f\u4e0e\u6731\u96c0\u4e4b\u7fbd\u7130\uff0c\u4ee5\u51b0\u706b\u4e4b\u5143\u529b\u653b\u51fb."},
                        {"15", "\u6df7\u6c8c\u4e07\u5143\u7075", "\u7ec8\u6781\u9b54\u6cd5",
                                "\u76d8\u53e4\u5f00\u5929\u540e\u7531\u6df7\u6c8c\u4e4b\u6c14\u7ed3\u5408\u51b0\u3001\u706b\u3001\u7535\u4e09\u79cd\u5143\u529b\uff0c\u5a01\u529b\u80fd\u4ece\u521b\u5929\u5730"}};

                        g.drawString(skillDetail[gridCursor][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        String skillOptions[] = {"赋予", "使用", "取消"};
                        for (int i = 0; i < skillOptions.length; i++) {
                            g.setColor(0x00FF00);
                            int offset = 0;
                            if (optionCursor == i) {
                                g.setColor(0xFF0000);
                                // This nudges the selected option 1 pixel every two ticks.
                                // animTick 0 or 1 gives 0, and 2 or 3 gives 1.
                                offset = (animTick / 2) % 2;
                            }
                            // Option i starts at ox + 5 + i * (width - labelWidth - 5) / 2, which
                            // spreads the three labels across the box.
                            g.drawString(skillOptions[i], ox + 5 + i * (width - GameData.font.stringWidth(skillOptions[i]) - 5) / 2 + offset, oy + height - GameData.font.getHeight() - 4, 0);
                        }
                        break;
                    }
                    case 3542: // 技能点不足
                        drawMenuBox(g);
                        g.drawString("天赋点数不足", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3543: // 学习技能成功
                        drawMenuBox(g);
                        g.drawString("赋予此天赋成功!", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3544: // 导入快捷栏成功
                        drawMenuBox(g);
                        g.drawString("导入快捷栏成功!", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3545: // 该级别已领悟
                        drawMenuBox(g);
                        g.drawString("已经具有此天赋", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3546: // 前一等级未领悟
                        drawMenuBox(g);
                        g.drawString("未具有前一等级天赋", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3547: // 还未具有此天赋
                        drawMenuBox(g);
                        g.drawString("还未具有此天赋", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;

            case 352: // 装备背包菜单
                switch (equipPanelState) {
                    case 3523: // 等级不够
                        drawMenuBox(g);
                        g.drawString("等级不够！", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3524: // 宝石不能装备
                        drawMenuBox(g);
                        g.drawString("宝石不能装备", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3521: { // 装备详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画装备图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);

                        int atlasW = equipIcons.getWidth() / 18;
                        // equipIndex 0..3 selects one of the four equipment slots. Higher values
                        // select a bag entry, indexed relative to the visible window start
                        // equipBagOffset.
                        int itemIndex = (equipIndex < 4) ? (equippedItems[equipIndex] - 1) : (bagItems[equipBagCursor - equipBagOffset] - 1);
                        int iconX = 11;
                        int iconY = 7;
                        int imgOffX = 18 * (itemIndex % atlasW);
                        int imgOffY = 18 * (itemIndex / atlasW);

                        g.drawImage(equipIcons, iconX + ox - imgOffX, iconY + oy - imgOffY, 0);
                        g.setClip(ox, oy, width, height);


                        // tipGrade 1..4 picks the title colour. Any other value keeps the colour
                        // last set, 0x0000FF.
                        if (tipGrade == 1) {
                            g.setColor(0xFFFFFF);
                        } else if (tipGrade == 2) {
                            g.setColor(0xC000FF);
                        } else if (tipGrade == 3) {
                            g.setColor(0xFFFC00);
                        } else if (tipGrade == 4) {
                            g.setColor(0xE3047D);
                        }
                        g.drawString(GameData.equipTexts[itemIndex][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        String[] optionLabels = GameData.unequipOptions;
                        if (equipIndex >= 4) {
                            optionLabels = GameData.equipOptions;
                        }
                        // Two options: option 0 sits at the left edge, and option 1 ends at the
                        // right edge, because i * (width - labelWidth - 5) moves it by the box
                        // width less its own.
                        for (int i = 0; i < optionLabels.length; i++) {
                            g.setColor(0xFFFF00);
                            int offset = 0;
                            if (optionCursor == i) {
                                g.setColor(0xFF0000);
                                offset = (animTick / 2) % 2;
                            }
                            // 物品 7 不显示选项
                            if (itemIndex != 7) {
                                g.drawString(optionLabels[i], ox + 5 + i * (width - GameData.font.stringWidth(optionLabels[i]) - 5) + offset, oy + height - GameData.font.getHeight() - 4, 0);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            case 355:
                switch (forgePanelState) {
                    case 3551: // 物品不足
                        drawMenuBox(g);
                        g.drawString("物品不足", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3552: { // 装备详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画装备图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);
                        int atlasW2 = equipIcons.getWidth() / 18;
                        // bagItems is indexed relative to the window start forgeBagRowOffset * 2.
                        // allBagItems is indexed by forgeBagCursor directly (see onConfirm).
                        int itemIndex = bagItems[forgeBagCursor - forgeBagRowOffset * 2] - 1;
                        int iconX2 = 11;
                        int iconY2 = 7;
                        int imgOffX2 = 18 * (itemIndex % atlasW2);
                        int imgOffY2 = 18 * (itemIndex / atlasW2);

                        g.drawImage(equipIcons, iconX2 + ox - imgOffX2, iconY2 + oy - imgOffY2, 0);
                        g.setClip(ox, oy, width, height);
                        if (tipGrade == 1) {
                            g.setColor(0xFFFFFF);
                        } else if (tipGrade == 2) {
                            g.setColor(0xC000FF);
                        } else if (tipGrade == 3) {
                            g.setColor(0xFFFC00);
                        } else if (tipGrade == 4) {
                            g.setColor(0xE3047D);
                        }
                        g.drawString(GameData.equipTexts[itemIndex][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        // Bag tips offer GameData.putInOptions.
                        String[] itemOptions = GameData.putInOptions;
                        for (int i = 0; i < itemOptions.length; i++) {
                            g.setColor(0xFFFF00);
                            int offset = 0;
                            if (optionCursor == i) {
                                g.setColor(0xFF0000);
                                offset = (animTick / 2) % 2;
                            }

                            g.drawString(itemOptions[i], ox + 5 + i * (width - GameData.font.stringWidth(itemOptions[i]) - 5) + offset, oy + height - GameData.font.getHeight() - 4, 0);
                        }
                        break;
                    }
                    case 3553: { // 物品详情
                        drawListBox(g, ox, oy, width, height);
                        drawScrollText(g, help, ox, oy, width);

                        // 画装备图标
                        g.setClip(ox + 11, oy + 7, 18, 18);
                        g.setColor(0xFFFF00);
                        g.setColor(0x0000FF);

                        // These icons come from armImage, not equipIcons. Their names still come
                        // from GameData.slotNames.
                        int atlasW4 = armImage.getWidth() / 18;
                        // visibleForgeSlots is read at forgeCursor - forgeRowOffset * 2 here. onConfirm reads
                        // visibleForgeSlots[forgeCursor] unshifted.
                        int itemIndex = visibleForgeSlots[forgeCursor - forgeRowOffset * 2] - 1;
                        int iconX4 = 11;
                        int iconY4 = 7;
                        int imgOffX4 = 18 * (itemIndex % atlasW4);
                        int imgOffY4 = 18 * (itemIndex / atlasW4);
                        g.drawImage(armImage, iconX4 + ox - imgOffX4, iconY4 + oy - imgOffY4, 0);
                        g.setClip(ox, oy, width, height);

                        if (tipGrade == 1) {
                            g.setColor(0xFFFFFF);
                        } else if (tipGrade == 2) {
                            g.setColor(0xC000FF);
                        } else if (tipGrade == 3) {
                            g.setColor(0xFFFC00);
                        } else if (tipGrade == 4) {
                            g.setColor(0xE3047D);
                        }
                        g.drawString(GameData.equipTexts[itemIndex][1], 120, oy + 4, Graphics.HCENTER | Graphics.TOP);

                        String[] slotOptions = GameData.takeOutOptions;
                        for (int i = 0; i < slotOptions.length; i++) {
                            g.setColor(0xFFFF00);
                            int offset = 0;
                            if (optionCursor == i) {
                                g.setColor(0xFF0000);
                                offset = (animTick / 2) % 2;
                            }

                            g.drawString(slotOptions[i], ox + 5 + i * (width - GameData.font.stringWidth(slotOptions[i]) - 5) + offset, oy + height - GameData.font.getHeight() - 4, 0);
                        }
                        break;
                    }
                    case 3554: // 物品已满
                        drawMenuBox(g);
                        g.drawString("物品已满", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3555:  // 物品无变化
                        drawMenuBox(g);
                        g.drawString("物品无变化", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3556:  // 物品属性增加
                        drawMenuBox(g);
                        g.drawString("物品属性增加", 120, oy + 8, Graphics.HCENTER | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void drawScrollText(Graphics g, String[] help, int ox, int oy, int width) {
        g.setColor(0xD8D8D8);

        // 滚动区高度 = 5 行
        int scrollHeight = 5 * GameData.font.getHeight();

        int px = ox + 2;
        // The text window starts 26 px below the box top, under the title, and is five lines tall.
        int py = oy + 16 + 10;

        // 裁剪区：只在滚动区域内绘制
        g.setClip(px, py, width - 4, scrollHeight);

        int textStartY = py + scrollHeight; // 从滚动区底部进入

        // Every second tick the text moves up 4 px, until tipScrollY passes minus the text height
        // (or minus the window height for short text), where the step is undone. With a 16 px font
        // and eight lines it settles at -128.
        if (animTick % 2 == 0) {
            final int spd = 4; // 每帧移动像素
            tipScrollY -= spd;

            // 向上滚动，文本完全离开后停住
            if (detailLines.length * GameData.font.getHeight() <= scrollHeight) {
                if (tipScrollY < -scrollHeight) {
                    tipScrollY += spd;
                }
            } else {
                int totalH = detailLines.length * GameData.font.getHeight();
                if (tipScrollY < -totalH) {
                    tipScrollY += spd;
                }
            }
        }

        // 按像素逐行绘制 help
        for (int a = 0; a < help.length; a++) {
            g.drawString(help[a],
                    ox + 5,
                    textStartY + tipScrollY + a * GameData.font.getHeight(),
                    0);
        }
    }

    /**
     * This applies the highlighted option, optionCursor, in the current detail panel. Option 0
     * acts, and other options mostly just return to the list.
     */
    private void onConfirm() {
        switch (currentSubScreen) {
            case 352:
                switch (optionCursor) {
                    case 0:
                        boolean equipSuccess = false;
                        // Slots 0..3 unequip into the bag. A bag entry is equipped from the window
                        // index equipBagCursor - equipBagOffset.
                        if (equipIndex < 4) {
                            // 从装备槽取下
                            equipSuccess = unequipItem(equipIndex);
                        } else {
                            // Item index 7 is never equipped and falls through to notice 17.
                            if (bagItems[equipBagCursor - equipBagOffset] - 1 != 7) {
                                equipSuccess = equipFromBag(equipBagCursor - equipBagOffset);
                            }
                        }
                        // On failure the message depends on the item. Index 7 shows 17 and
                        // anything else shows 2, until fire goes back to list state 3520.
                        if (!equipSuccess) {
                            if (bagItems[equipBagCursor - equipBagOffset] - 1 == 7) {
                                showNotice(17);
                            } else {
                                showNotice(2);
                            }
                            return;
                        }
                        equipPanelState = 3520;
                        break;
                    default:
                        equipPanelState = 3520;
                        break;  //取消
                }
                break;

            case 354:
                switch (optionCursor) {
                    case 0: // 赋予
                        // The first slot of each column (3, 6 and 9) needs no prerequisite.
                        if (gridCursor < 6) {
                            // 冰系
                            if (gridCursor == 3) {
                                if (talentLearned[gridCursor] == 1) {
                                    // 已领悟
                                    showNotice(12);
                                } else {
                                    // 未领悟
                                    if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                        // Learning sets the flag and spends column 4 of the
                                        // talent's stats row.
                                        talentLearned[gridCursor] = 1;
                                        player.talentPoints -= GameData.talentStats[gridCursor][4];
                                        showNotice(14);
                                    } else {
                                        showNotice(11); // 点数不足
                                    }
                                }
                            } else {
                                // This branch covers every index below 6 except 3, and it reads
                                // talentLearned[gridCursor - 1] as the prerequisite.
                                if (talentLearned[gridCursor] == 1) {
                                    // 已领悟
                                    showNotice(12);
                                } else {
                                    // 未领悟
                                    if (talentLearned[gridCursor - 1] == 0) {
                                        // 上级无天赋
                                        showNotice(13);
                                    } else { // 上级有天赋
                                        if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                            talentLearned[gridCursor] = 1;
                                            player.talentPoints -= GameData.talentStats[gridCursor][4];
                                            showNotice(14);
                                        } else {
                                            showNotice(11); // 点数不足
                                        }
                                    }
                                }
                            }
                        } else if (gridCursor < 9) {
                            // 电系
                            if (gridCursor == 6) {
                                if (talentLearned[gridCursor] == 1) {
                                    // 已领悟
                                    showNotice(12);
                                } else {
                                    // 未领悟
                                    if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                        talentLearned[gridCursor] = 1;
                                        player.talentPoints -= GameData.talentStats[gridCursor][4];
                                        showNotice(14);
                                    } else {
                                        showNotice(11); // 点数不足
                                    }
                                }
                            } else {
                                if (talentLearned[gridCursor] == 1) {
                                    // 已领悟
                                    showNotice(12);
                                } else {
                                    // 未领悟
                                    if (talentLearned[gridCursor - 1] == 0) {
                                        // 上级无天赋
                                        showNotice(13);
                                    } else { // 上级有天赋
                                        if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                            talentLearned[gridCursor] = 1;
                                            player.talentPoints -= GameData.talentStats[gridCursor][4];
                                            showNotice(14);
                                        } else {
                                            showNotice(11); // 点数不足
                                        }
                                    }
                                }
                            }
                        } else if (gridCursor < 12) {
                            // 火系
                            if (gridCursor == 9) {
                                if (talentLearned[gridCursor] == 1) {
                                    // 已领悟
                                    showNotice(12);
                                } else {
                                    if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                        talentLearned[gridCursor] = 1;
                                        player.talentPoints -= GameData.talentStats[gridCursor][4];
                                        showNotice(14);
                                    } else {
                                        showNotice(11); // 点数不足
                                    }
                                }
                            } else {
                                if (talentLearned[gridCursor] == 1) {
                                    // 已领悟
                                    showNotice(12);
                                } else {
                                    // 未领悟
                                    if (talentLearned[gridCursor - 1] == 0) {
                                        // 上级无天赋
                                        showNotice(13);
                                    } else { // 上级有天赋
                                        if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                            talentLearned[gridCursor] = 1;
                                            player.talentPoints -= GameData.talentStats[gridCursor][4];
                                            showNotice(14);
                                        } else {
                                            showNotice(11); // 点数不足
                                        }
                                    }
                                }
                            }
                        } else if (gridCursor == 12) { // 组合九天冰雷怒
                            if (talentLearned[gridCursor] == 1) {
                                showNotice(12); // 已领悟
                                return;
                            }
                            // Talent 12 needs slots 5 and 8, the tops of the first two columns.
                            if (talentLearned[5] == 0 || talentLearned[8] == 0) {
                                showNotice(13);
                                return;
                            }
                            if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                talentLearned[gridCursor] = 1;
                                player.talentPoints -= GameData.talentStats[gridCursor][4];
                                showNotice(14);
                            } else {
                                showNotice(11);
                            }
                        } else if (gridCursor == 13) { // 苍穹电火窟
                            if (talentLearned[gridCursor] == 1) {
                                showNotice(12); // 已领悟
                                return;
                            }
                            // Talent 13 needs slots 11 and 8.
                            if (talentLearned[11] == 0 || talentLearned[8] == 0) {
                                showNotice(13);
                                return;
                            }
                            if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                talentLearned[gridCursor] = 1;
                                player.talentPoints -= GameData.talentStats[gridCursor][4];
                                showNotice(14);
                            } else {
                                showNotice(11);
                            }
                        } else if (gridCursor == 14) { // 四海冰火界
                            if (talentLearned[gridCursor] == 1) {
                                showNotice(12); // 已领悟
                                return;
                            }
                            // Talent 14 needs slots 11 and 5.
                            if (talentLearned[11] == 0 || talentLearned[5] == 0) {
                                showNotice(13);
                                return;
                            }
                            if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                talentLearned[gridCursor] = 1;
                                player.talentPoints -= GameData.talentStats[gridCursor][4];
                                showNotice(14);
                            } else {
                                showNotice(11);
                            }
                        } else if (gridCursor == 15) { // 混沌万元灵
                            if (talentLearned[gridCursor] == 1) {
                                showNotice(12); // 已领悟
                                return;
                            }
                            // Talent 15 needs all three column tops.
                            if (talentLearned[5] == 0 || talentLearned[8] == 0 || talentLearned[11] == 0) {
                                showNotice(13);
                                return;
                            }
                            if (player.talentPoints >= GameData.talentStats[gridCursor][4]) {
                                talentLearned[gridCursor] = 1;
                                player.talentPoints -= GameData.talentStats[gridCursor][4];
                                showNotice(14);
                            } else {
                                showNotice(11);
                            }
                        }
                        break;
                    case 1: // 使用
                        // The quick-bar slots start at quickBar[3]. The talent goes into the first
                        // empty slot (0) as gridCursor + 1. If no slot is empty, quickBar[3] is
                        // overwritten, so importing always succeeds once the talent is learned.
                        if (talentLearned[gridCursor] > 0) {
                            boolean placed = false;
                            for (int a = 3; a < quickBar.length; a++) {
                                if (quickBar[a] == 0) { // 有空位
                                    quickBar[a] = (byte) (gridCursor + 1); // 导入快捷栏
                                    loadVisibleQuickBar(0);
                                    // Each import resets quickBarIndex to 0 and quickBarBox to 3, whichever
                                    // slot was used.
                                    quickBarIndex = 0x00;
                                    quickBarBox = 0x03;
                                    placed = true;
                                    break;
                                }
                            }
                            if (!placed) {
                                quickBar[3] = (byte) (gridCursor + 1); // 导入快捷栏
                                loadVisibleQuickBar(0);
                                quickBarIndex = 0x00;
                                quickBarBox = 0x03;
                            }
                            // Success shows notice 15.
                            showNotice(15); // 导入快捷栏成功
                        } else {
                            showNotice(16); // 还未具有此天赋
                        }
                        break;
                    default: // 取消
                        setTalentPanelState(3540);
                        break;
                }
                break;

            case 355:
                switch (forgePanelState) {
                    case 3552:
                        switch (optionCursor) {
                            case 0: {
                                boolean placed = false;
                                // The item goes into the first empty forgeSlots entry, and the last
                                // two entries are never used. Both the window copy and the full
                                // list entry allBagItems[forgeBagCursor] are cleared, and then the
                                // visibleForgeSlots window is refreshed.
                                for (int b = 0; b < forgeSlots.length - 2; b++) {
                                    if (forgeSlots[b] == 0) {
                                        forgeSlots[b] = bagItems[forgeBagCursor - forgeBagRowOffset * 2];
                                        bagItems[forgeBagCursor - forgeBagRowOffset * 2] = 0;
                                        allBagItems[forgeBagCursor] = 0;
                                        placed = true;
                                        break;
                                    }
                                }
                                int firstVar = 0;
                                if (placed) {
                                    // The left panel window is refreshed from forgeSlots. When
                                    // both usable slots are full, notice 7 appears and the item
                                    // stays in the bag.
                                    loadVisibleForgeSlots(forgeRowOffset * 2);
                                } else {
                                    firstVar = 7;
                                }

                                if (firstVar == 7) {
                                    showNotice(7);
                                } else {
                                    setForgePanelState(3550);
                                }
                                break;
                            }
                            default:
                                setForgePanelState(3550);
                                break;  //取消
                        }
                        break;

                    case 3553:
                        switch (optionCursor) {
                            case 0: {
                                boolean placed = false;
                                // This is the reverse move. visibleForgeSlots[forgeCursor] goes into the
                                // first empty allBagItems entry and forgeSlots[forgeCursor] is cleared.
                                // Both windows are then refreshed, the second only on success.
                                for (int a = 0; a < allBagItems.length; a++) {
                                    if (allBagItems[a] == 0) {
                                        allBagItems[a] = visibleForgeSlots[forgeCursor];
                                        forgeSlots[forgeCursor] = 0;
                                        loadVisibleForgeSlots(forgeRowOffset * 2);
                                        placed = true;
                                        break;
                                    }
                                }
                                int secondIndex = 0;
                                if (placed) {
                                    loadVisibleBagItems(forgeBagRowOffset * 2);
                                } else {
                                    secondIndex = 7;
                                }

                                if (secondIndex == 7) {
                                    showNotice(7);
                                } else {
                                    setForgePanelState(3550);
                                }
                                break;
                            }
                            default:
                                setForgePanelState(3550); // 取消
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private boolean unequipItem(int slot) {
        // The removed item goes to the first empty bag entry and its bonus is subtracted. With a
        // full bag, the slot keeps its item and false is returned.
        boolean moved = false;
        for (int b = 0; b < allBagItems.length; b++) {
            if (allBagItems[b] == 0) {
                allBagItems[b] = equippedItems[slot]; // 放入背包
                moved = true;
                break;
            }
        }

        if (moved) {
            applyItemBonus(equippedItems[slot] - 1, -1);
            equippedItems[slot] = 0;
            // This refreshes the visible bag window from equipBagOffset after the change to allBagItems.
            loadVisibleBagItems(equipBagOffset);
            return true;
        }
        return false;
    }




    /**
     * -7 is the right soft key code used by every handler, and normalizeKey maps -11 onto it as
     * well.
     */
    private static final byte KEY_RIGHT_SOFT = -7;
    /**
     * Quick-bar ids 1 to 3 select the heal, mana and return item actions in useQuickBarEntry.
     */
    private static final int QUICK_HEAL = 1;
    private static final int QUICK_MANA = 2;
    private static final int QUICK_RETURN = 3;


    private boolean equipFromBag(int index) {
        // Item ids are 1-based, and 0 marks an empty slot, so the equipStats row is id - 1. Column 0
        // is the item type, which also selects the equippedItems slot. Column 6 must not exceed
        // player.level, or nothing changes and false is returned.
        byte type = GameData.equipStats[bagItems[index] - 1][0];
        if (player.level >= GameData.equipStats[bagItems[index] - 1][6]) {
            if (equippedItems[type] == 0) {
                equippedItems[type] = bagItems[index];
                allBagItems[equipBagCursor] = 0;
                applyItemBonus(equippedItems[type] - 1, 1);
            } else {
                byte prevId = equippedItems[type];
                // The old item's bonus is removed before the new one is applied, so stats never
                // hold both. The old id goes back into allBagItems at equipBagCursor, not at index.
                applyItemBonus(equippedItems[type] - 1, -1);
                equippedItems[type] = bagItems[index];
                allBagItems[equipBagCursor] = prevId;
                applyItemBonus(equippedItems[type] - 1, 1);
            }

            // A new type 1 item is passed to player.setWeapon, as startGame does with
            // equippedItems[1].
            if (type == 1) {
                player.setWeapon(equippedItems[type]);
            }
            loadVisibleBagItems(equipBagOffset);
            return true;
        }
        return false;
    }

    private static void applyItemBonus(int index, int sign) {
        // sign 1 adds an item's bonuses and -1 removes them. Types 0, 2 and 3 change maxHp,
        // defence and magic from columns 1, 3 and 4; type 1 changes attack from column 2.
        switch (GameData.equipStats[index][0]) {
            case 0:
            case 2:
            case 3:
                player.maxHp += sign * GameData.equipStats[index][1];
                player.defense += sign * GameData.equipStats[index][3];
                player.magic += sign * GameData.equipStats[index][4];
                return;

            case 1:
                player.attack += sign * GameData.equipStats[index][2];

            default:
                return;
        }
    }

    private void loadVisibleQuickBar(int start) {
        // The caller must keep start + quickBarWindow.length within quickBar.length, or the copy throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < quickBarWindow.length; i++) {
            quickBarWindow[i] = quickBar[start + i];
        }
    }

    /// 画居中的菜单框并设置文字裁剪区
    private static void drawMenuBox(Graphics graphics) {
        graphics.setFont(GameData.font);
        // The box is 20 px wider and 10 px taller than menuWidth by menuHeight, and centred. The
        // clip left for the caller's text is inset 4 px.
        int boxX = 240 - menuWidth - 20 >> 1;
        int boxY = 320 - menuHeight - 10 >> 1;
        drawListBox(graphics, boxX, boxY, menuWidth + 20, menuHeight + 10);
        graphics.setColor(0xD8D8D8);
        graphics.setClip(boxX + 4, boxY + 4, menuWidth + 20, menuHeight + 10);
    }

    private static void loadVisibleForgeSlots(int start) {
        // The caller must keep start + visibleForgeSlots.length within forgeSlots.length.
        for (int i = 0; i < visibleForgeSlots.length; i++) {
            visibleForgeSlots[i] = forgeSlots[start + i];
        }
    }

    /// 在地图上标出当前地点
    private static void drawWorldMap(Graphics g) {
        // mapPositions[i] is the pointer position for mapNames[i]; the first three names share one
        // spot.
        short[][] mapPositions = {{74, 93}, {74, 93}, {74, 93}, {45, 23}, {201, 18}, {128, 59}, {176, 25},
                {132, 126}, {200, 170}, {15, 141}, {64, 180}, {124, 227}, {60, 233}, {171, 255}, {39, 295}};
        String[] mapNames = {"李斯府", "秦工匠铺", "咸阳", "雍城", "咸阳北", "咸阳狱", "云阳狱", "山阳郡",
                "毐国", "韩", "赵", "燕", "魏", "齐", "楚"};

        int posIndex = 0;
        // The location is found by matching the message field. With no match, the pointer stays at
        // entry 0.
        for (int i = 0; i < mapNames.length; i++) {
            if (message.equals(mapNames[i])) {
                posIndex = i;
                break;
            }
        }

        g.setClip(0, 0, 240, 320);
        g.drawImage(imgWorldMap, 0, 0, 0);
        g.setClip(mapPositions[posIndex][0], mapPositions[posIndex][1], 16, 16);
        // imgMapPointer is a strip of 16 px frames. animTick / 2 % 3 picks one of three frames, each
        // held for two ticks. For example, animTick 5 gives frame 2, a 32 px shift.
        g.drawImage(imgMapPointer, mapPositions[posIndex][0] - animTick / 2 % 3 * (16), mapPositions[posIndex][1], 0);
    }

    private void handleWorldMapKey(int key) {
        keyCode = normalizeKey(key);
        switch (keyCode) {
            // The right soft key closes the map, releases its images and resumes play.
            case KEY_RIGHT_SOFT:
                unloadWorldMapImages();
                setScreen(SCREEN_PLAY);
                break;
        }
    }

    /// 执行当前选中的事件：使用物品或释放技能
    private void useQuickBarEntry() {
        // Ids 1 to 3 use an item from allGridItems. Ids of 4 and above are skills, read from
        // quickBarSkills[id - 4]. Ids of 0 or below do nothing.
        int entryId = quickBar[quickBarIndex];
        if (entryId == QUICK_HEAL) {
            boolean hasItem = false;

            label201:
            if (player.hp < player.maxHp) {
                int i;
                for (i = 0; i < allGridItems.length; i++) {
                    if (allGridItems[i] > 0 && allGridItems[i] < 4) {
                        useItem(allGridItems[i] - 1);
                        allGridItems[i] = 0;
                        loadVisibleGridItems(0);
                        hasItem = true;
                        break label201;
                    }
                }
            } else {
                showMessage(2);

                return;
            }
            if (!hasItem) {
                showMessage(1);
            }
            return;
        } else if (entryId == QUICK_MANA) {
            boolean found = false;
            label200:
            {
                // Mana consumes the first entry with an id above 4.
                if (player.mp < player.maxMp) {
                    for (int index = 0; index < allGridItems.length; ++index) {
                        if (allGridItems[index] > 4) {
                            useItem(allGridItems[index] - 1);
                            allGridItems[index] = 0;
                            loadVisibleGridItems(0);
                            found = true;
                            break label200;
                        }
                    }
                } else {
                    showMessage(3);

                    return;
                }
            }


            if (!found) {
                showMessage(1);
            }
            return;
        } else if (entryId == QUICK_RETURN) {
            boolean found = false;
            label198:
            {
                // The return action consumes the first entry with id exactly 4, with no hp or mp
                // check.
                for (int index = 0; index < allGridItems.length; ++index) {
                    if (allGridItems[index] == 4) {
                        useItem(allGridItems[index] - 1);
                        allGridItems[index] = 0;
                        loadVisibleGridItems(0);
                        found = true;
                        break label198;
                    }
                }
            }

            if (!found) {
                showMessage(1);
            }
            return;
        } else if (entryId <= QUICK_RETURN) {
            return;
        }

        // Column 3 of the skill row is compared with MP, and the skill spends it.
        if (player.mp >= GameData.quickBarSkills[quickBar[quickBarIndex] - 4][3]) {
            // Each cast reloads the two pskill images and sets skillRequested for
            // applyPlayerInput.
            loadSkillImages();
            player.mp -= GameData.quickBarSkills[quickBar[quickBarIndex] - 4][3];
            skillRequested = true;
        } else {
            showMessage(4);
        }


    }

    private void loadSkillImages() {
        localImages = new Image[2];
        for (int i = 0; i < localImages.length; i++) {
            localImages[i] = ImageLoader.load(new StringBuffer("/pskill").append(i).append(".png").toString());
        }
    }

    private void useItem(int index) {
        // index is item id - 1 into itemStats. Type 0 heals by column 1, and type 1 restores MP by
        // column 4. Type 3 loads images and switches to script "/1.s". Any other type does nothing.
        switch (GameData.itemStats[index][0]) {
            case 0:
                healHero(GameData.itemStats[index][1]);
                return;
            case 1:
                restoreMana(GameData.itemStats[index][4]);
                return;
            case 3:
                loadLoadingImages();
                ScriptRunner.openFolder("/1");
                GameCanvas.updater.setScript(dataFolder, "/1.s");
                break;
        }

    }

    private static void healHero(int amount) {
        // hp is capped at maxHp, so healing 30 at 90 of 100 gives 100.
        player.hp += amount;
        if (player.hp >= player.maxHp) {
            player.hp = player.maxHp;
        }
    }

    private static void restoreMana(int amount) {
        // mp is capped at maxMp in the same way.
        player.mp += amount;
        if (player.mp > player.maxMp) {
            player.mp = player.maxMp;
        }
    }

    /// 画图块，图层A开启时按其变换标志画
    private void drawBaseTile(Graphics g, int x, int y, Image image, int sx, int sy, int w, int h, int tile, int cellIndex) {
        // Tile 0 draws nothing. Other values draw the cell from (sx, sy), using the transform from
        // baseTransforms when hasBaseTransforms is set, and no transform otherwise.
        if (tile == 0) {
            return;
        } else if (tile > 0) {
            if (!GameCanvas.updater.hasBaseTransforms) {
                drawRegionClipped(g, x, y, image, sx, sy, w, h, 0);
                return;
            }
            drawRegionClipped(g, x, y, image, sx, sy, w, h, GameCanvas.updater.baseTransforms[cellIndex]);
            return;
        }

        if (!GameCanvas.updater.hasBaseTransforms) {
            drawRegionClipped(g, x, y, image, sx, sy, w, h, 0);

            return;
        }
        drawRegionClipped(g, x, y, image, sx, sy, w, h, GameCanvas.updater.baseTransforms[cellIndex]);


    }

    /// 画图块，图层B开启时按其变换标志画
    private void drawOverlayTile(Graphics g, int dx, int dy, Image image, int sx, int sy, int w, int h, int tile, int cellIndex) {
        // A zero value draws nothing. cellIndex indexes overlayTransforms only when they are on.
        if (tile == 0) {

        } else {
            if (GameCanvas.updater.hasOverlayTransforms) {
                drawRegionClipped(g, dx, dy, image, sx, sy, w, h, GameCanvas.updater.overlayTransforms[cellIndex]);
            } else {
                drawRegionClipped(g, dx, dy, image, sx, sy, w, h, 0);
            }
        }

    }

    private static void drawRegionClipped(Graphics g, int clipX, int clipY, Image image, int sx, int sy, int w, int h, int transform) {
        // drawRegion throws when the source rectangle falls outside the image, for example for a
        // tile id past the end of the sheet. The exception is caught and the cell keeps its
        // previous pixels.
        g.setClip(clipX, clipY, w, h);
        try {
            g.drawRegion(image, sx, sy, w, h, transform, clipX, clipY, 0);
            return;
        } catch (Exception ignored) {

        }

    }

    /**
     * The row is multiplied by mapWidth. For example, mapWidth 20, row 3 and col 5 give 65.
     */
    private static int toTileIndex(int row, int col) {
        return row * GameCanvas.updater.mapWidth + col;
    }

    /// 判断该格的图块号与标志是否都在当前场景的列表里
    private boolean isTileAllowed(int x, int y) {
        // The tile id is made 0-based before the lookup, while the overlay id is compared as a
        // signed byte.
        int baseTile = GameCanvas.updater.tileIds[y][x] - 1;
        byte overlayTile = GameCanvas.updater.overlayTileIds[y][x];
        int[] allowedBase = getAllowedTileIds();
        int[] allowedOverlays = getAllowedOverlayIds();

        boolean baseFound = false;
        boolean overlayFound = false;

        for (int i = 0; i < allowedBase.length; i++) {
            if (baseTile == allowedBase[i]) {
                baseFound = true;
                break;
            }
        }

        for (int i = 0; i < allowedOverlays.length; i++) {
            if (overlayTile == allowedOverlays[i]) {
                overlayFound = true;
                break;
            }
        }

        // A cell passes only when its tile id is in the allowed list and its overlay id is in the
        // allowed overlay list.
        return baseFound && overlayFound;
    }

    private static int[] getAllowedTileIds() {
        // Allowed 0-based tile ids for each map id (vars[2]). Lists made with new int[n] keep
        // entry 0 at 0, so those maps also allow id 0, and any other map gets {0}.
        int key = GameCanvas.updater.vars[2].value;
        int[] result = null;

        if (key == 0) {
            result = new int[8];
            result[1] = 1;
            result[2] = 2;
            result[3] = 3;
            result[4] = 4;
            result[5] = 5;
            result[6] = 6;
            result[7] = 7;
        } else if (key == 1) {
            result = new int[]{48};
        } else if (key == 2 || key == 3) {
            result = new int[29];
            result[1] = 1;
            result[2] = 2;
            result[3] = 3;
            result[4] = 4;
            result[5] = 5;
            result[6] = 10;
            result[7] = 11;
            result[8] = 12;
            result[9] = 13;
            result[10] = 14;
            result[11] = 15;
            result[12] = 60;
            result[13] = 61;
            result[14] = 70;
            result[15] = 71;
            result[16] = 92;
            result[17] = 93;
            result[18] = 102;
            result[19] = 103;
            result[20] = 112;
            result[21] = 113;
            result[22] = 98;
            result[23] = 107;
            result[24] = 108;
            result[25] = 109;
            result[26] = 117;
            result[27] = 118;
            result[28] = 119;
        } else if (key == 4 || key == 5) {
            result = new int[]{33, 34, 35, 54, 55, 56, 62, 63, 64, 70, 71};
        } else if (key >= 6 && key <= 13) {
            result = new int[12];
            result[1] = 1;
            result[2] = 2;
            result[3] = 20;
            result[4] = 21;
            result[5] = 22;
            result[6] = 40;
            result[7] = 41;
            result[8] = 42;
            result[9] = 60;
            result[10] = 61;
            result[11] = 62;
        }

        if (result == null) {
            return new int[1];
        }
        return result;
    }

    private static int[] getAllowedOverlayIds() {
        // Only map 0 has overlay ids besides 0. Every other map gets {0}, so only overlay 0 passes
        // there.
        int key = GameCanvas.updater.vars[2].value;
        int[] result = null;

        if (key == 0) {
            result = new int[7];
            result[1] = 67;
            result[2] = 68;
            result[3] = 76;
            result[4] = 77;
            result[5] = 78;
            result[6] = 88;
        } else if (key == 1) {
            result = new int[1];
        }
        if (result == null) {
            return new int[1];
        }
        return result;
    }

    private static void drawBlankScreen(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
    }

    private void handleBlankScreenKey(int key) {
        keyCode = normalizeKey(key);
        // Only blankScreenState 380 and 381 react, and both go to the loading screen on this key.
        switch (blankScreenState) {
            case 380:
                switch (keyCode) {
                    case KEY_RIGHT_SOFT:
                        // In state 380 the right soft key returns to play.
                        setScreen(SCREEN_PLAY);
                }
                break;
            case 381: {
                switch (keyCode) {
                    case KEY_RIGHT_SOFT:

                        setScreen(SCREEN_PLAY);
                        return;
                }
                break;
            }
        }
    }

    private void handleEndingKey(int key) {
        keyCode = normalizeKey(key);
        switch (keyCode) {
            case KEY_RIGHT_SOFT:
                // A completed game clears every quest and story flag before returning to the
                // title. After a defeat they are kept.
                if (GameCanvas.updater.storyFlags[0] == 1 && GameCanvas.updater.storyFlags[1] == 1 && GameCanvas.updater.storyFlags[2] == 1 && GameCanvas.updater.storyFlags[3] == 1) {
                    questFlags[0] = 0;
                    questFlags[1] = 0;
                    questFlags[2] = 0;
                    questFlags[3] = 0;
                    GameCanvas.updater.storyFlags[0] = 0;
                    GameCanvas.updater.storyFlags[1] = 0;
                    GameCanvas.updater.storyFlags[2] = 0;
                    GameCanvas.updater.storyFlags[3] = 0;
                }
                // menuCursor 4 is stored for the title stage.
                menuCursor = 4;
                // The sizes 4 and 36 must be at least the counts stored in a save, because
                // loadGame writes by the stored count. talentLearned is not reallocated here.
                equippedItems = new byte[4];
                allBagItems = new byte[36];
                allGridItems = new byte[36];
                visibleForgeSlots = new byte[4];
                forgeSlots = new byte[4];
                animTick = 0;
                checkSavedGame();
                resumingSave = false;
                GameCanvas.updater.clearVars();
                /// State Chang
                setState(16);
                ///Screen Chang
                setScreen(SCREEN_TITLE);
        }
    }

    private static int toUnsigned(byte b) {
        // Tile bytes are read as 0 to 255, so a stored -56 becomes 200.
        return b & 0xff;
    }

    private static void drawBackdrop(Graphics g) {
        // A black screen with an outline inset one pixel, then the backdrop corner image in all
        // four corners, as drawFrame does.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xe89d1b);
        g.drawRect(1, 1, 237, 317);
        g.drawImage(backdrop, 0, 0, 0);
        drawMirrored(g, backdrop, 240, 0, 24);
        drawRotated270(g, backdrop, 0, 320, 36);
        drawRotated180(g, backdrop, 240, 320, 40);
    }

    private void saveGame() {
        try {
            // The store is deleted first. When that succeeds, the store opened below is empty and
            // addRecord creates a new record. The exception raised when no store exists is printed
            // and ignored.
            RecordStore.deleteRecordStore(GameCanvas.recordStoreName);
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        }
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The record layout must match loadGame read for read. It holds 8 bytes, then 4 ints
            // of vars and 12 ints of player stats (72 bytes so far). Then come length-prefixed
            // arrays, with equipped and bag entries as pairs of id byte and column 6 byte. The
            // total is 72 + 12 + 76 + 40 + 4 + talentLearned.length.
            dos.writeByte(GameCanvas.updater.storyFlags[0]);//写一个byte 值
            dos.writeByte(GameCanvas.updater.storyFlags[1]);//写一个byte 值
            dos.writeByte(GameCanvas.updater.storyFlags[2]);//写一个byte 值
            dos.writeByte(GameCanvas.updater.storyFlags[3]);//写一个byte 值
            dos.writeByte(questFlags[0]);//写一个byte 值
            dos.writeByte(questFlags[1]);//写一个byte 值
            dos.writeByte(questFlags[2]);//写一个byte 值
            dos.writeByte(questFlags[3]);//写一个byte 值
            dos.writeInt(GameCanvas.updater.vars[0].value);//写一个int
            dos.writeInt(GameCanvas.updater.vars[1].value);//写一个int
            dos.writeInt(GameCanvas.updater.vars[2].value);//写一个int
            dos.writeInt(GameCanvas.updater.vars[3].value);//写一个int
            dos.writeInt(player.level);//写一个int
            dos.writeInt(player.exp);//写一个int
            dos.writeInt(player.strength);//写一个int
            dos.writeInt(player.gold);//写一个int
            dos.writeInt(player.skill);//写一个int
            dos.writeInt(player.hp);//写一个int
            dos.writeInt(player.maxHp);//写一个int
            dos.writeInt(player.mp);//写一个int
            dos.writeInt(player.maxMp);//写一个int
            dos.writeInt(player.attack);//写一个int
            dos.writeInt(player.defense);//写一个int
            dos.writeInt(player.agility);//写一个int
            dos.writeInt(equippedItems.length);
            for (int i = 0; i < equippedItems.length; i++) {
                dos.writeByte(equippedItems[i]);//写一个 byte
                // An empty entry reads row 0's column 6. loadGame also uses row 0 for such an
                // entry, and id 0 changes no row.
                dos.writeByte(GameData.equipStats[equippedItems[i] <= 0 ? equippedItems[i] : equippedItems[i] - 1][6]);//写一个 byte
            }
            dos.writeInt(allBagItems.length);
            for (int i = 0; i < allBagItems.length; i++) {
                dos.writeByte(allBagItems[i]);//写一个 byte
                dos.writeByte(GameData.equipStats[allBagItems[i] <= 0 ? allBagItems[i] : allBagItems[i] - 1][6]);//写一个 byte
            }
            dos.writeInt(allGridItems.length);
            for (int i = 0; i < allGridItems.length; i++) {
                dos.writeByte(allGridItems[i]);//写一个 byte
            }
            dos.writeInt(talentLearned.length);
            for (int i = 0; i < talentLearned.length; i++) {
                dos.writeByte(talentLearned[i]);//写一个 byte
            }
            // The store is created if it does not exist.
            recordStore = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
            byte[] data = baos.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                GameCanvas.saveRecordId = recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(GameCanvas.saveRecordId, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the store is closed. If it never opened, the inner catch handles the
            // resulting exception.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void loadGame() {
        byte[] emptyRecord = new byte[4];
        for (int i = 0; i < emptyRecord.length; i++) {
            emptyRecord[i] = 0;
        }
        try {
            // The saved record is taken to be the last one added, getNextRecordID minus one. This
            // holds while the store keeps only the single record saveGame writes.
            recordStore = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
            GameCanvas.saveRecordId = recordStore.getNextRecordID();//获取 紧接着的第一个记录号 ID ～存在的话，
            if (GameCanvas.saveRecordId > 0) {
                GameCanvas.saveRecordId--;
            }
            // A short record, such as the four-byte placeholder, sets the story flags and then
            // ends in an EOFException at questFlags. That exception is caught below.
            if (recordStore.getNumRecords() != 0) {

                // Fields are read in saveGame's order. A shorter record ends in an exception,
                // which the outer catch absorbs after closing the store.
                byte[] data = recordStore.getRecord(GameCanvas.saveRecordId);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                GameCanvas.updater.storyFlags[0] = dis.readByte();
                GameCanvas.updater.storyFlags[1] = dis.readByte();
                GameCanvas.updater.storyFlags[2] = dis.readByte();
                GameCanvas.updater.storyFlags[3] = dis.readByte();
                questFlags[0] = dis.readByte();
                questFlags[1] = dis.readByte();
                questFlags[2] = dis.readByte();
                questFlags[3] = dis.readByte();
                GameCanvas.updater.vars[0].value = dis.readInt();
                GameCanvas.updater.vars[1].value = dis.readInt();
                GameCanvas.updater.vars[2].value = dis.readInt();
                GameCanvas.updater.vars[3].value = dis.readInt();

                player.level = dis.readInt();
                player.exp = dis.readInt();
                player.strength = dis.readInt();
                player.gold = dis.readInt();
                player.skill = dis.readInt();

                player.hp = dis.readInt();
                player.maxHp = dis.readInt();
                player.mp = dis.readInt();
                player.maxMp = dis.readInt();
                player.attack = dis.readInt();
                player.defense = dis.readInt();
                player.agility = dis.readInt();
                //整理格子数据
                int count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    equippedItems[i] = dis.readByte();
                    // The levels gained since the shared table was last scaled: a second load, or
                    // the same id twice, gains none. An empty slot (id 0) changes no row.
                    int gained = dis.readByte() - GameData.equipStats[equippedItems[i] <= 0 ? equippedItems[i] : equippedItems[i] - 1][6];
                    if (equippedItems[i] > 0) {
                        GameData.equipStats[equippedItems[i] - 1][6] += gained;
                        // Stats rise by multiples of the levels gained. Type 0, for example, gets
                        // 3x on columns 1 and 3, 5x on column 4 and 10x on column 5, so two
                        // levels add 6, 6, 10 and 20.
                        if (GameData.equipStats[equippedItems[i] - 1][0] == 0) {
                            GameData.equipStats[equippedItems[i] - 1][1] += 3 * gained;
                            GameData.equipStats[equippedItems[i] - 1][3] += 3 * gained;
                            GameData.equipStats[equippedItems[i] - 1][4] += 5 * gained;
                            GameData.equipStats[equippedItems[i] - 1][5] += 10 * gained;
                        } else if (GameData.equipStats[equippedItems[i] - 1][0] == 1) {
                            GameData.equipStats[equippedItems[i] - 1][2] += 5 * gained;
                            GameData.equipStats[equippedItems[i] - 1][5] += 10 * gained;
                        } else if (GameData.equipStats[equippedItems[i] - 1][0] == 2) {
                            GameData.equipStats[equippedItems[i] - 1][1] += 5 * gained;
                            GameData.equipStats[equippedItems[i] - 1][3] += 5 * gained;
                            GameData.equipStats[equippedItems[i] - 1][4] += 5 * gained;
                            GameData.equipStats[equippedItems[i] - 1][5] += 20 * gained;
                        } else if (GameData.equipStats[equippedItems[i] - 1][0] == 3) {
                            GameData.equipStats[equippedItems[i] - 1][1] += 3 * gained;
                            GameData.equipStats[equippedItems[i] - 1][3] += 3 * gained;
                            GameData.equipStats[equippedItems[i] - 1][4] += 5 * gained;
                            GameData.equipStats[equippedItems[i] - 1][5] += 20 * gained;
                        }
                    }

                }
                // The bag list is restored the same way, raising each id's table row by the levels
                // recorded for it.
                int countLevle = dis.readInt();
                for (int i = 0; i < countLevle; i++) {
                    allBagItems[i] = dis.readByte();
                    int gained = dis.readByte() - GameData.equipStats[allBagItems[i] <= 0 ? allBagItems[i] : allBagItems[i] - 1][6];
                    if (allBagItems[i] > 0) {
                        GameData.equipStats[allBagItems[i] - 1][6] += gained;
                        if (GameData.equipStats[allBagItems[i] - 1][0] == 0) {
                            GameData.equipStats[allBagItems[i] - 1][1] += 3 * gained;
                            GameData.equipStats[allBagItems[i] - 1][3] += 3 * gained;
                            GameData.equipStats[allBagItems[i] - 1][4] += 5 * gained;
                            GameData.equipStats[allBagItems[i] - 1][5] += 10 * gained;
                        } else if (GameData.equipStats[allBagItems[i] - 1][0] == 1) {
                            GameData.equipStats[allBagItems[i] - 1][2] += 5 * gained;
                            GameData.equipStats[allBagItems[i] - 1][5] += 10 * gained;
                        } else if (GameData.equipStats[allBagItems[i] - 1][0] == 2) {
                            GameData.equipStats[allBagItems[i] - 1][1] += 5 * gained;
                            GameData.equipStats[allBagItems[i] - 1][3] += 5 * gained;
                            GameData.equipStats[allBagItems[i] - 1][4] += 5 * gained;
                            GameData.equipStats[allBagItems[i] - 1][5] += 20 * gained;
                        } else if (GameData.equipStats[allBagItems[i] - 1][0] == 3) {
                            GameData.equipStats[allBagItems[i] - 1][1] += 3 * gained;
                            GameData.equipStats[allBagItems[i] - 1][3] += 3 * gained;
                            GameData.equipStats[allBagItems[i] - 1][4] += 5 * gained;
                            GameData.equipStats[allBagItems[i] - 1][5] += 20 * gained;
                        }
                    }
                }
                int count3 = dis.readInt();
                System.out.println("物品容器：");
                for (int i = 0; i < count3; i++) {
                    allGridItems[i] = dis.readByte();
                }
                int count4 = dis.readInt();
                System.out.println("天赋标志：");
                for (int i = 0; i < count4; i++) {
                    talentLearned[i] = dis.readByte();
                }
                dis.close();
                bais.close();

            } else {
                // With no record, a four-byte placeholder is added and saveRecordId becomes its
                // id.
                GameCanvas.saveRecordId = recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public final void hideNotify() {
        // When the game is hidden during play the pause menu opens, sized the same way as for the
        // right soft key.
        super.hideNotify();
        if (currentStage == SCREEN_PLAY) {
            menuWidth = GameData.font.stringWidth(GameData.menuLabels[0]);
            for (int i = 0; i < GameData.menuLabels.length; i++) {
                if (GameData.font.stringWidth(GameData.menuLabels[i]) > menuWidth) {
                    menuWidth = GameData.font.stringWidth(GameData.menuLabels[i]);
                }
            }
            menuWidth += 18;
            menuHeight = (GameData.font.getHeight()) * (GameData.menuLabels.length) + 20;
            menuCursor = 0;
            setScreen(SCREEN_PAUSE_MENU);
        }
    }


    public final void showNotify() {
        super.showNotify();
    }

}
