package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends GameCanvas {

    public static int[] questFlags = new int[4];
    public static int currentStage;
    public static int currentLevel = 0;
    public static int menuIndex3 = 0;
    public static int flagCount;
    public static int frame;

    public static int loadStep = 0;
    public static GameCanvas2 dialogWindow;
    public static Actor player;


    public static SlidePanel hud;
    public boolean busy;
    public int keyCode;
    public static byte[] dataBytes;
    private static final int SCREEN_LOADING = 32;
    private static final int SCREEN_GAME = 33;
    private static final byte MSG_ESC_TITLE = -7;
    private static final int EVENT_HP_BOOST = 1;
    private static final int EVENT_MP_BOOST = 2;
    private static final int EVENT_TREASURE = 3;

    public static short levelTimer;
    public static String message = "";
    public static int animTick;
    public static int bagIndex;
    public static int bagOffset2;
    public static byte[] equippedItems;
    public static byte[] bagItems;
    public static byte[] allLevels;
    public static byte[] allGridItems;
    public static byte[] gridLocked;
    public static byte[] leftSlots;
    public static byte[] bagFlags;
    public byte[] events;
    public byte[] eventWindow;
    public byte eventIndex;
    public static Image imgPanelC;
    public static Image imgPanelD;
    public Image[] localImages;
    public static Image backdrop;
    public static String[] dialogLines;
    public static String[] dialogSpeakers;
    public boolean ended;
    public static int menuWidth;
    public static int menuHeight;
    public int menuCursor;

    private boolean equipItem2(int index) {
        // Item ids are 1-based, and 0 marks an empty slot, so the itemData row is id - 1. Column 0
        // is the item type, which also selects the equippedItems slot. Column 6 must not exceed
        // player.money, or nothing changes and false is returned.
        byte type = GameData.itemData[bagItems[index] - 1][0];
        if (player.money >= GameData.itemData[bagItems[index] - 1][6]) {
            if (equippedItems[type] == 0) {
                equippedItems[type] = bagItems[index];
                allLevels[bagIndex] = 0;
                applyItemBonus(equippedItems[type] - 1, 1);
            } else {
                byte prevId = equippedItems[type];
                // The old item's bonus is removed before the new one is applied, so stats never
                // hold both. The old id goes back into allLevels at bagIndex, not at index.
                applyItemBonus(equippedItems[type] - 1, -1);
                equippedItems[type] = bagItems[index];
                allLevels[bagIndex] = prevId;
                applyItemBonus(equippedItems[type] - 1, 1);
            }

            if (type == 1) {
                player.setWeapon(equippedItems[type]);
            }
            loadVisibleLevels(bagOffset2);
            return true;
        }
        return false;
    }

    /**
     * sign is +1 to add an item's bonus and -1 to remove it, so every add must be paired with a
     * removal using the same row. Types 0, 2 and 3 change maxHp, defense and magic from columns 1,
     * 3 and 4. Type 1 changes attack only, from column 2. For example, column 2 = 5 with sign -1
     * lowers attack by 5.
     */
    private static void applyItemBonus(int index, int sign) {
        switch (GameData.itemData[index][0]) {
            case 0:
            case 2:
            case 3:
                player.maxHp += sign * GameData.itemData[index][1];
                player.defense += sign * GameData.itemData[index][3];
                player.magic += sign * GameData.itemData[index][4];
                return;

            case 1:
                player.attack += sign * GameData.itemData[index][2];

            default:
                return;
        }
    }

    private void copyEvents(int start) {
        // The caller must keep start + eventWindow.length within events.length, or the copy throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < eventWindow.length; i++) {
            eventWindow[i] = events[start + i];
        }
    }

    /// 画居中的菜单框并设置文字裁剪区
    private static void drawMenuBox(Graphics graphics) {
        graphics.setFont(GameData.font);
        // Subtraction binds tighter than the shift, so this centres the box width menuWidth + 20
        // on a 240 px screen. For example, menuWidth 100 gives (240 - 120) >> 1 = 60.
        int boxX = 240 - menuWidth - 20 >> 1;
        // This is the same centring for height on a 320 px screen. For example, menuHeight 90
        // gives (320 - 100) >> 1 = 110.
        int boxY = 320 - menuHeight - 10 >> 1;
        drawListBox(graphics, boxX, boxY, menuWidth + 20, menuHeight + 10);
        graphics.setColor(0xD8D8D8);
        // The text clip starts 4 px inside the box frame.
        graphics.setClip(boxX + 4, boxY + 4, menuWidth + 20, menuHeight + 10);
    }

    private static void copyRecent(int start) {
        // The caller must keep start + leftSlots.length within bagFlags.length.
        for (int i = 0; i < leftSlots.length; i++) {
            leftSlots[i] = bagFlags[start + i];
        }
    }

    /// 在地图上标出当前地点
    private static void drawMapMarker(Graphics g) {
        // These are parallel arrays: mapNames[i] is drawn at mapPositions[i]. The first three
        // names share one position.
        short[][] mapPositions = {{74, 93}, {74, 93}, {74, 93}, {45, 23}, {201, 18}, {128, 59}, {176, 25},
                {132, 126}, {200, 170}, {15, 141}, {64, 180}, {124, 227}, {60, 233}, {171, 255}, {39, 295}};
        String[] mapNames = {"李斯府", "秦工匠铺", "咸阳", "雍城", "咸阳北", "咸阳狱", "云阳狱", "山阳郡",
                "毐国", "韩", "赵", "燕", "魏", "齐", "楚"};

        // If message matches no name, the marker falls back to entry 0.
        int posIndex = 0;
        for (int i = 0; i < mapNames.length; i++) {
            if (message.equals(mapNames[i])) {
                posIndex = i;
                break;
            }
        }

        g.setClip(0, 0, 240, 320);
        g.drawImage(imgPanelC, 0, 0, 0);
        g.setClip(mapPositions[posIndex][0], mapPositions[posIndex][1], 16, 16);
        // imgPanelD is a strip of 16 px frames. animTick / 2 % 3 picks one of three frames, each
        // held for two ticks. For example, animTick 5 gives frame 2, a 32 px shift.
        g.drawImage(imgPanelD, mapPositions[posIndex][0] - animTick / 2 % 3 * (16), mapPositions[posIndex][1], 0);
    }

    private void handleKeyInput(int key) {
        keyCode = normalizeOffset(key);
        switch (keyCode) {
            case MSG_ESC_TITLE:
                unloadWorldMapImages();
                setScreen(SCREEN_LOADING);
                break;
        }
    }

    /// 执行当前选中的事件：使用物品或释放技能
    private void processEvent() {
        // Ids 1 to 3 use an item from allGridItems. Ids of 4 and above are skills, read from
        // levelData[id - 4]. Ids of 0 or below do nothing.
        int eventId = events[eventIndex];
        if (eventId == EVENT_HP_BOOST) {
            boolean hasItem = false;

            label201:
            if (player.hp < player.maxHp) {
                int i;
                for (i = 0; i < allGridItems.length; i++) {
                    // Grid ids 1 to 3 restore HP. Only the first matching slot is used up, and the
                    // search stops there.
                    if (allGridItems[i] > 0 && allGridItems[i] < 4) {
                        useItem(allGridItems[i] - 1);
                        allGridItems[i] = 0;
                        loadVisibleItems(0);
                        hasItem = true;
                        break label201;
                    }
                }
            } else {
                // At full HP no item is searched for or used.
                showMessage(2);

                return;
            }
            // Message 1 is shown when no suitable item is in the grid.
            if (!hasItem) {
                showMessage(1);
            }
            return;
        } else if (eventId == EVENT_MP_BOOST) {
            boolean found = false;
            label200:
            {
                if (player.mp < player.maxMp) {
                    for (int index = 0; index < allGridItems.length; ++index) {
                        // Grid ids above 4 restore MP.
                        if (allGridItems[index] > 4) {
                            useItem(allGridItems[index] - 1);
                            allGridItems[index] = 0;
                            loadVisibleItems(0);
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
        } else if (eventId == EVENT_TREASURE) {
            boolean found = false;
            label198:
            {
                for (int index = 0; index < allGridItems.length; ++index) {
                    // Only grid id 4 is used by this event, and it is used whatever the HP or MP.
                    if (allGridItems[index] == 4) {
                        useItem(allGridItems[index] - 1);
                        allGridItems[index] = 0;
                        loadVisibleItems(0);
                        found = true;
                        break label198;
                    }
                }
            }

            if (!found) {
                showMessage(1);
            }
            return;
        } else if (eventId <= EVENT_TREASURE) {
            return;
        }

        // Column 3 of the skill row is compared with MP. MP is not reduced here.
        if (player.mp >= GameData.levelData[events[eventIndex] - 4][3]) {
            loadSkillImages();
            ended = true;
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
        // index is item id - 1 into gridData. Type 0 heals by column 1, and type 1 restores MP by
        // column 4. Type 3 loads images and switches to script "1.s". Any other type does nothing.
        switch (GameData.gridData[index][0]) {
            case 0:
                healHero(GameData.gridData[index][1]);
                return;
            case 1:
                restoreMana(GameData.gridData[index][4]);
                return;
            case 3:
                loadImages();
                ScriptRunner.replaceScene("/1");
                GameCanvas.updater.setScript(dialogWindow, "1.s");
                break;
        }

    }

    private static void healHero(int amount) {
        player.hp += amount;
        // Capped at maxHp, so healing never exceeds the maximum.
        if (player.hp >= player.maxHp) {
            player.hp = player.maxHp;
        }
    }

    private static void restoreMana(int amount) {
        player.mp += amount;
        if (player.mp > player.maxMp) {
            player.mp = player.maxMp;
        }
    }

    /// 画图块，图层A开启时按其变换标志画
    private void drawPartialSprite(Graphics g, int x, int y, Image image, int sx, int sy, int w, int h, int index1, int index2) {
        // A tile value of 0 means nothing is drawn. Positive and negative values draw the same
        // way.
        if (index1 == 0) {
            return;
        } else if (index1 > 0) {
            if (!GameCanvas.updater.hasFlagA) {
                drawRegionClipped(g, x, y, image, sx, sy, w, h, 0);
                return;
            }
            drawRegionClipped(g, x, y, image, sx, sy, w, h, GameCanvas.updater.flagLayerA[index2]);
            return;
        }

        if (!GameCanvas.updater.hasFlagA) {
            drawRegionClipped(g, x, y, image, sx, sy, w, h, 0);

            return;
        }
        drawRegionClipped(g, x, y, image, sx, sy, w, h, GameCanvas.updater.flagLayerA[index2]);


    }

    /// 画图块，图层B开启时按其变换标志画
    private void drawSpriteZoomed(Graphics g, int dx, int dy, Image image, int sx, int sy, int w, int h, int scaleX, int scaleY) {
        // A zero value draws nothing. scaleY indexes flagLayerB only when layer B is on.
        if (scaleX == 0) {

        } else {
            if (GameCanvas.updater.hasFlagB) {
                drawRegionClipped(g, dx, dy, image, sx, sy, w, h, GameCanvas.updater.flagLayerB[scaleY]);
            } else {
                drawRegionClipped(g, dx, dy, image, sx, sy, w, h, 0);
            }
        }

    }

    /**
     * The clip is set to the destination rectangle, so only the w × h region appears. Any
     * exception from drawRegion, such as a source region outside the image, is swallowed and the
     * tile is skipped.
     */
    private static void drawRegionClipped(Graphics g, int clipX, int clipY, Image image, int sx, int sy, int w, int h, int flag) {
        g.setClip(clipX, clipY, w, h);
        try {
            g.drawRegion(image, sx, sy, w, h, flag, clipX, clipY, 0);
            return;
        } catch (Exception ignored) {

        }

    }

    /**
     * x is multiplied by mapWidth, so x acts as the row here. For example, mapWidth 20, x 3 and y
     * 5 give 65.
     */
    private static int toTileIndex(int x, int y) {
        return x * GameCanvas.updater.mapWidth + y;
    }

    /// 判断该格的图块号与标志是否都在当前场景的列表里
    private boolean isTileAllowed(int x, int y) {
        // Tile arrays are indexed [y][x]. Stored ids are 1-based, so an empty cell (0) becomes -1.
        int tileValue = GameCanvas.updater.tileIds[y][x] - 1;
        byte flag = GameCanvas.updater.tileFlags[y][x];
        int[] allowed = getAllowedTileIds();
        int[] blocked = getBlockedTileIds();

        boolean allowedFound = false;
        boolean blockedFound = false;

        for (int i = 0; i < allowed.length; i++) {
            if (tileValue == allowed[i]) {
                allowedFound = true;
                break;
            }
        }

        for (int i = 0; i < blocked.length; i++) {
            if (flag == blocked[i]) {
                blockedFound = true;
                break;
            }
        }

        // A cell passes only when its tile id is in the allowed list and its flag is in the
        // blocked list.
        return allowedFound && blockedFound;
    }

    /**
     * The lists are chosen by vars[2].value, which is also saved and loaded. Unset entries default
     * to 0, so element 0 is always 0. Keys outside the handled ranges return {0}.
     */
    private static int[] getAllowedTileIds() {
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

    /**
     * Only keys 0 and 1 have lists. Every other key gets {0}, the same as key 1.
     */
    private static int[] getBlockedTileIds() {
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

    private static void clearScreen2(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
    }

    private void handleModeKey(int key) {
        keyCode = normalizeOffset(key);
        // Only loadStep 380 and 381 react, and both go to the loading screen on this key.
        switch (loadStep) {
            case 380:
                switch (keyCode) {
                    case MSG_ESC_TITLE:
                        setScreen(SCREEN_LOADING);
                }
                break;
            case 381: {
                switch (keyCode) {
                    case MSG_ESC_TITLE:

                        setScreen(SCREEN_LOADING);
                        return;
                }
                break;
            }
        }
    }

    private void startNewGame(int key) {
        keyCode = normalizeOffset(key);
        switch (keyCode) {
            case MSG_ESC_TITLE:
                // The four buffer bytes and questFlags are zeroed only when all four bytes are 1.
                // Otherwise they carry over into the new game.
                if (GameCanvas.updater.buffer[0] == 1 && GameCanvas.updater.buffer[1] == 1 && GameCanvas.updater.buffer[2] == 1 && GameCanvas.updater.buffer[3] == 1) {
                    questFlags[0] = 0;
                    questFlags[1] = 0;
                    questFlags[2] = 0;
                    questFlags[3] = 0;
                    GameCanvas.updater.buffer[0] = 0;
                    GameCanvas.updater.buffer[1] = 0;
                    GameCanvas.updater.buffer[2] = 0;
                    GameCanvas.updater.buffer[3] = 0;
                }
                menuCursor = 4;
                // The sizes 4 and 36 must be at least the counts stored in a save, because
                // loadGame writes by the stored count. gridLocked is not reallocated here.
                equippedItems = new byte[4];
                allLevels = new byte[36];
                allGridItems = new byte[36];
                leftSlots = new byte[4];
                bagFlags = new byte[4];
                animTick = 0;
                readSaveFlag();
                paused = false;
                GameCanvas.updater.clear();
                /// State Chang
                setState(16);
                ///Screen Chang
                setScreen(SCREEN_GAME);
        }
    }

    /**
     * This gives the byte as 0 to 255. For example, (byte) -1 becomes 255.
     */
    private static int toUnsigned(byte b) {
        return b & 0xff;
    }

    private static void drawBackdrop(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xe89d1b);
        g.drawRect(1, 1, 237, 317);
        g.drawImage(backdrop, 0, 0, 0);
        drawRegionMode2(g, backdrop, 240, 0, 24);
        drawRegionMode6(g, backdrop, 0, 320, 36);
        drawRegionMode3(g, backdrop, 240, 320, 40);
    }

    private void saveGame() {
        try {
            // The store is deleted first, so after reopening with create = true it has no records
            // and addRecord is taken. If the delete throws, for example because the store is
            // absent, the stack trace is printed and saving continues.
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
            // total is 72 + 12 + 76 + 40 + 4 + gridLocked.length.
            dos.writeByte(GameCanvas.updater.buffer[0]);//写一个byte 值
            dos.writeByte(GameCanvas.updater.buffer[1]);//写一个byte 值
            dos.writeByte(GameCanvas.updater.buffer[2]);//写一个byte 值
            dos.writeByte(GameCanvas.updater.buffer[3]);//写一个byte 值
            // writeByte keeps only the low 8 bits of each int.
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
            dos.writeInt(player.money);//写一个int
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
                // An empty slot (id 0) reads row 0, so every entry still writes two bytes.
                dos.writeByte(GameData.itemData[equippedItems[i] <= 0 ? equippedItems[i] : equippedItems[i] - 1][6]);//写一个 byte
            }
            dos.writeInt(allLevels.length);
            for (int i = 0; i < allLevels.length; i++) {
                dos.writeByte(allLevels[i]);//写一个 byte
                dos.writeByte(GameData.itemData[allLevels[i] <= 0 ? allLevels[i] : allLevels[i] - 1][6]);//写一个 byte
            }
            dos.writeInt(allGridItems.length);
            for (int i = 0; i < allGridItems.length; i++) {
                dos.writeByte(allGridItems[i]);//写一个 byte
            }
            dos.writeInt(gridLocked.length);
            for (int i = 0; i < gridLocked.length; i++) {
                dos.writeByte(gridLocked[i]);//写一个 byte
            }
            recordStore = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
            byte[] data = null;
            data = baos.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                // The id returned by addRecord is kept for later setRecord calls.
                GameCanvas.idleCount = recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(GameCanvas.idleCount, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void loadGame() {
        byte[] data2 = null;
        // This four-byte zero record is added when the store has no records.
        data2 = new byte[4];
        for (int i = 0; i < data2.length; i++) {
            data2[i] = 0;
        }
        try {
            recordStore = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
            // The last record is taken to be next id - 1. For example, a store holding record 1
            // reports next id 2.
            GameCanvas.idleCount = recordStore.getNextRecordID();//获取 紧接着的第一个记录号 ID ～存在的话，
            if (GameCanvas.idleCount > 0) {
                GameCanvas.idleCount--;
            }
            // A short record, such as the four-byte placeholder, sets the buffer bytes and then
            // ends in an EOFException at questFlags. That exception is caught below.
            if (recordStore.getNumRecords() != 0) {

                byte[] data = null;
                data = recordStore.getRecord(GameCanvas.idleCount);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                GameCanvas.updater.buffer[0] = dis.readByte();
                GameCanvas.updater.buffer[1] = dis.readByte();
                GameCanvas.updater.buffer[2] = dis.readByte();
                GameCanvas.updater.buffer[3] = dis.readByte();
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
                player.money = dis.readInt();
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
                // count comes from the record, and equippedItems must be at least that long.
                for (int i = 0; i < count; i++) {
                    equippedItems[i] = dis.readByte();
                    // Column 6 is restored before the stat columns are scaled by it.
                    GameData.itemData[equippedItems[i] <= 0 ? equippedItems[i] : equippedItems[i] - 1][6] = dis.readByte();
                    if (equippedItems[i] > 0) {
                        // Stats rise by multiples of column 6. Type 0, for example, gets 3x on
                        // columns 1 and 3, 5x on column 4 and 10x on column 5, so column 6 = 2
                        // adds 6, 6, 10 and 20. These are added to the shared itemData table on
                        // every load, not recomputed from base values.
                        if (GameData.itemData[equippedItems[i] - 1][0] == 0) {
                            GameData.itemData[equippedItems[i] - 1][1] += 3 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][3] += 3 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][4] += 5 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][5] += 10 * GameData.itemData[equippedItems[i] - 1][6];
                        } else if (GameData.itemData[equippedItems[i] - 1][0] == 1) {
                            GameData.itemData[equippedItems[i] - 1][2] += 5 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][5] += 10 * GameData.itemData[equippedItems[i] - 1][6];
                        } else if (GameData.itemData[equippedItems[i] - 1][0] == 2) {
                            GameData.itemData[equippedItems[i] - 1][1] += 5 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][3] += 5 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][4] += 5 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][5] += 20 * GameData.itemData[equippedItems[i] - 1][6];
                        } else if (GameData.itemData[equippedItems[i] - 1][0] == 3) {
                            GameData.itemData[equippedItems[i] - 1][1] += 3 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][3] += 3 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][4] += 5 * GameData.itemData[equippedItems[i] - 1][6];
                            GameData.itemData[equippedItems[i] - 1][5] += 20 * GameData.itemData[equippedItems[i] - 1][6];
                        }
                    }

                }
                int countLevle = dis.readInt();
                for (int i = 0; i < countLevle; i++) {
                    allLevels[i] = dis.readByte();
                    GameData.itemData[allLevels[i] <= 0 ? allLevels[i] : allLevels[i] - 1][6] = dis.readByte();
                    if (allLevels[i] > 0) {
                        if (GameData.itemData[allLevels[i] - 1][0] == 0) {
                            GameData.itemData[allLevels[i] - 1][1] += 3 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][3] += 3 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][4] += 5 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][5] += 10 * GameData.itemData[allLevels[i] - 1][6];
                        } else if (GameData.itemData[allLevels[i] - 1][0] == 1) {
                            GameData.itemData[allLevels[i] - 1][2] += 5 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][5] += 10 * GameData.itemData[allLevels[i] - 1][6];
                        } else if (GameData.itemData[allLevels[i] - 1][0] == 2) {
                            GameData.itemData[allLevels[i] - 1][1] += 5 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][3] += 5 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][4] += 5 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][5] += 20 * GameData.itemData[allLevels[i] - 1][6];
                        } else if (GameData.itemData[allLevels[i] - 1][0] == 3) {
                            GameData.itemData[allLevels[i] - 1][1] += 3 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][3] += 3 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][4] += 5 * GameData.itemData[allLevels[i] - 1][6];
                            GameData.itemData[allLevels[i] - 1][5] += 20 * GameData.itemData[allLevels[i] - 1][6];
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
                    gridLocked[i] = dis.readByte();
                }
                dis.close();
                bais.close();

            } else {
                GameCanvas.idleCount = recordStore.addRecord(data2, 0, data2.length);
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
        super.hideNotify();
        // While on the loading screen, the menu size is computed from the widest label plus 18 and
        // from one font line per label plus 20. For example, a widest label of 60 px with 4 labels
        // at 16 px gives 78 × 84. drawMenuBox then adds 20 and 10.
        if (currentStage == SCREEN_LOADING) {
            menuWidth = GameData.font.stringWidth(GameData.menuLabels[0]);
            for (int i = 0; i < GameData.menuLabels.length; i++) {
                if (GameData.font.stringWidth(GameData.menuLabels[i]) > menuWidth) {
                    menuWidth = GameData.font.stringWidth(GameData.menuLabels[i]);
                }
            }
            menuWidth += 18;
            menuHeight = (GameData.font.getHeight()) * (GameData.menuLabels.length) + 20;
            menuCursor = 0;
            setScreen(36);
        }
    }


    public final void showNotify() {
        super.showNotify();
    }

}
