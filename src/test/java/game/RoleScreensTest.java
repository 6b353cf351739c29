/*
 * Drives the role bar's pages with key presses and checks the game's static panel state after
 * each. Before each test the bag holds the new game's six items, no talent is learned and
 * quick-bar slots 3 to 6 are empty. After each test the screen goes straight back to play. Tests
 * that change a GameData row restore it in a finally block, because those tables are static and
 * later tests read them.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Actor;
import unnamed.GameData;
import unnamed.GameScreen;

/** The role bar (left soft key in play): stats, equipment, items, forge, talents and the quick bar. */
public class RoleScreensTest {
    private Actor hero;

    @Before
    public void inPlay() {
        Emu.inPlay();
        hero = GameScreen.player;
        // The new game's bag: two caps, a robe, two gems and a jade pendant.
        Arrays.fill(GameScreen.allBagItems, (byte) 0);
        System.arraycopy(new byte[]{5, 1, 2, 8, 8, 9}, 0, GameScreen.allBagItems, 0, 6);
        // No talents learned and no skill on the quick bar yet.
        Arrays.fill(GameScreen.talentLearned, (byte) 0);
        Arrays.fill(GameMIDlet.core.quickBar, 3, 7, (byte) 0);
    }

    @After
    public void backToPlay() {
        GameScreen.setScreen(32);
    }

    /** Opens the role bar and the page at the given index (0 stats ... 4 quest) with fire. */
    private static void open(int page) {
        // The left soft key opens the bar at page 0, each right press moves one page on, and fire
        // opens the page.
        Emu.key(-6);
        for (int i = 0; i < page; i++) {
            Emu.key(-4);
        }
        Emu.key(-5);
    }

    @Test
    public void theStatsPageOpensAndGoesBack() {
        Emu.key(-6);
        assertEquals(35, GameScreen.currentStage);
        assertEquals(350, GameScreen.currentSubScreen);
        // Left from entry 0 wraps to 4, and right wraps back to 0, where the left soft key also
        // opens stats 351.
        Emu.key(-3);
        assertEquals("left from the first wraps to the last", 4, GameMIDlet.core.roleMenuCursor);
        Emu.keys(-4, -6);
        assertEquals("the left soft key opens the stats", 351, GameScreen.currentSubScreen);
        Emu.key(-7);
        assertEquals(350, GameScreen.currentSubScreen);
        Emu.key(-7);
        assertEquals(32, GameScreen.currentStage);
    }

    @Test
    public void equippingChangesTheStatsAndRefusesGemsAndHighLevels() {
        int maxHp = hero.maxHp;
        int defense = hero.defense;
        open(1);
        assertEquals(352, GameScreen.currentSubScreen);
        assertEquals(3520, GameScreen.equipPanelState);
        // Four downs bring the cursor to the bag's first entry, item 5.
        Emu.keys(-2, -2, -2, -2, -5);
        assertEquals("the bag's first entry, the leather cap, shows its options", 3521, GameScreen.equipPanelState);
        Emu.key(-5);
        assertEquals(3520, GameScreen.equipPanelState);
        assertEquals(5, GameScreen.equippedItems[0]);
        assertEquals(0, GameScreen.allBagItems[0]);
        // Item 5 is row 4 of equipStats: hp 20, defence 4.
        assertEquals(maxHp + 20, hero.maxHp);
        assertEquals(defense + 4, hero.defense);

        // Four ups go back to the head slot, where fire opens it and a second fire takes 卸下, which
        // undoes both stat gains.
        Emu.keys(-1, -1, -1, -1, -5, -5);
        assertEquals("卸下 puts the cap back", 5, GameScreen.allBagItems[0]);
        assertEquals(0, GameScreen.equippedItems[0]);
        assertEquals(maxHp, hero.maxHp);
        assertEquals(defense, hero.defense);

        // From the head slot, four downs and three rights reach bag entry 3, the first gem (id 8).
        Emu.keys(-2, -2, -2, -2, -4, -4, -4, -5, -5);
        assertEquals("the gem stays in the bag", 8, GameScreen.allBagItems[3]);
        assertEquals("宝石不能装备", 3524, GameScreen.equipPanelState);
        Emu.key(-5);
        assertEquals(3520, GameScreen.equipPanelState);

        // Setting row 0's index 6 above the hero's level makes the cloth cap, id 1, fail the level
        // check.
        GameData.equipStats[0][6] = (byte) (hero.level + 1);
        try {
            // Two lefts move from the gem at entry 3 to the cloth cap at entry 1.
            Emu.keys(-3, -3, -5, -5);
            assertEquals("the cloth cap stays in the bag", 1, GameScreen.allBagItems[1]);
            assertEquals(0, GameScreen.equippedItems[0]);
            assertEquals("等级不够！", 3523, GameScreen.equipPanelState);
            Emu.key(-5);
            assertEquals(3520, GameScreen.equipPanelState);
        } finally {
            GameData.equipStats[0][6] = 0;
        }
        Emu.key(-7);
        assertEquals(350, GameScreen.currentSubScreen);
    }

    @Test
    public void theForgeNeedsOneGemAndAHighLevelItemLosesALevel() {
        System.arraycopy(new byte[]{1, 5, 8, 8, 0, 0}, 0, GameScreen.allBagItems, 0, 6);
        open(3);
        assertEquals(355, GameScreen.currentSubScreen);
        assertEquals(3550, GameScreen.forgePanelState);
        // Right twice goes into the bag; fire twice is 放入, into the first free left slot.
        Emu.keys(-4, -4, -5, -5, -4, -5, -5);
        assertArrayEquals(new byte[]{1, 5, 0, 0}, GameScreen.visibleForgeSlots);
        assertEquals(0, GameScreen.allBagItems[0]);
        // Forging the two caps without a gem gives 3551, 物品不足.
        Emu.keys(-3, -3, -2, -3, -5);
        assertEquals("物品不足", 3551, GameScreen.forgePanelState);
        // Fire closes the message, then right and fire pick 取回.
        Emu.keys(-5, -4, -5);
        assertEquals("取回 puts both back", 3550, GameScreen.forgePanelState);
        assertArrayEquals(new byte[]{1, 5, 8, 8, 0, 0}, Arrays.copyOf(GameScreen.allBagItems, 6));
        assertArrayEquals(new byte[4], GameScreen.visibleForgeSlots);

        // Two gems with no equipment give 3555, 物品无变化, and the forge slots keep both gems.
        Emu.keys(-4, -5, -5, -4, -5, -5, -3, -3, -3, -5);
        assertArrayEquals(new byte[]{8, 8, 0, 0}, GameScreen.visibleForgeSlots);
        assertEquals("物品无变化", 3555, GameScreen.forgePanelState);
        Emu.keys(-5, -4, -5);
        assertArrayEquals(new byte[]{1, 5, 8, 8, 0, 0}, Arrays.copyOf(GameScreen.allBagItems, 6));

        // At upgrade level 3 and above the upgrade always fails and costs a level.
        GameData.equipStats[4][6] = 3;
        try {
            // The leather cap (row 4) goes in with one gem, and forging drops its level from 3 to
            // 2.
            Emu.keys(-4, -5, -5, -1, -4, -5, -5, -3, -3, -2, -3, -5);
            assertEquals(2, GameData.equipStats[4][6]);
            assertArrayEquals("the gem is used up", new byte[]{0, 5, 0, 0}, GameScreen.visibleForgeSlots);
            assertEquals(3555, GameScreen.forgePanelState);
        } finally {
            GameData.equipStats[4][6] = 0;
        }
        Emu.keys(-5, -7);
        assertEquals(350, GameScreen.currentSubScreen);
    }

    @Test
    public void theItemGridOpensAndScrollsToItsLastRow() {
        // Grid slots 0 and 9 each get an item so scrolling shows in what is visible.
        GameScreen.allGridItems[0] = 1;
        GameScreen.allGridItems[9] = 5;
        open(2);
        assertEquals(353, GameScreen.currentSubScreen);
        assertEquals(1, GameScreen.visibleGridItems[0]);
        // Rows hold three slots, so three downs move the cursor from 0 to 9, the fourth row. That
        // scrolls the grid by one row, and slot 9 shows at visible index 9 - 3 = 6.
        Emu.keys(-2, -2, -2);
        assertEquals(9, GameScreen.gridCursor);
        assertEquals("the fourth row scrolls the grid one row", 1, GameScreen.gridScroll);
        assertEquals(5, GameScreen.visibleGridItems[6]);
        for (int i = 0; i < 9; i++) {
            Emu.key(-2);
        }
        // Nine more downs reach index 33, row 11, the last; with three rows showing, the scroll
        // stops at 9, showing rows 9 to 11.
        assertEquals("the cursor stops on the last row", 33, GameScreen.gridCursor);
        assertEquals(9, GameScreen.gridScroll);
        for (int i = 0; i < 11; i++) {
            Emu.key(-1);
        }
        assertEquals(0, GameScreen.gridCursor);
        assertEquals(0, GameScreen.gridScroll);
        assertEquals(1, GameScreen.visibleGridItems[0]);
        Emu.key(-7);
        assertEquals(350, GameScreen.currentSubScreen);
        GameScreen.allGridItems[0] = GameScreen.allGridItems[9] = 0;
    }

    @Test
    public void learningATalentSpendsPointsAndPutsItOnTheQuickBar() {
        GameScreen core = GameMIDlet.core;
        int points = hero.talentPoints;
        open(0);
        // Fire on the stats page opens the talents with the cursor on index 3, the first talent in
        // use.
        Emu.key(-5);
        assertEquals("fire on the stats opens the talents", 354, GameScreen.currentSubScreen);
        assertEquals(3540, GameScreen.talentPanelState);
        assertEquals(3, GameScreen.gridCursor);
        // Two fires learn talent 3, which costs talentStats[3][4], one point.
        Emu.keys(-5, -5);
        assertEquals("赋予此天赋成功!", 3543, GameScreen.talentPanelState);
        assertEquals(1, GameScreen.talentLearned[3]);
        assertEquals(points - GameData.talentStats[3][4], hero.talentPoints);
        // Once the message is closed, these keys send the talent to quick-bar slot 3 as id 4, one
        // above its grid index.
        Emu.keys(-5, -5, -4, -5);
        assertEquals("导入快捷栏成功!", 3544, GameScreen.talentPanelState);
        assertEquals("the talent's quick-bar id", 4, core.quickBar[3]);
        assertEquals("the cursor stays on the talent", 3, GameScreen.gridCursor);
        assertEquals(4, core.quickBarWindow[3]);
        Emu.keys(-5, -7);
        assertEquals(350, GameScreen.currentSubScreen);
    }

    @Test
    public void theQuickBarHealsWithinTheMaximumAndRefusesASkillShortOfMana() {
        GameScreen core = GameMIDlet.core;
        GameScreen.allGridItems[0] = 1;
        GameScreen.allGridItems[1] = 5;
        hero.hp = hero.maxHp - 10;
        // Key 35 uses the boxed quick-bar entry and 42 moves the box on. Entry 0 uses grid slot 0,
        // the herb (item 1, heals 30), and entry 1 uses grid slot 1, item 5 (mp 30).
        Emu.key(35);
        // 10 short plus 30 healed would pass maxHp, so hp stops at maxHp.
        assertEquals("the herb heals 30, up to the maximum", hero.maxHp, hero.hp);
        assertEquals("and is used up", 0, GameScreen.allGridItems[0]);
        hero.mp = hero.maxMp - 5;
        Emu.keys(42, 35);
        assertEquals(1, core.quickBarIndex);
        assertEquals(hero.maxMp, hero.mp);
        assertEquals(0, GameScreen.allGridItems[1]);

        GameScreen.talentLearned[3] = 1;
        core.quickBar[3] = 4;
        // Two more presses of 42 move the box from entry 1 to entry 3, the slot holding id 4.
        Emu.keys(42, 42);
        assertEquals("the box is on the talent", 3, core.quickBarIndex);
        hero.mp = 0;
        Emu.key(35);
        // Keeps what the refusal put on the hud's first line, then shows message 4 to compare the
        // two.
        String shown = GameScreen.hud.lines[0];
        GameScreen.showMessage(4);
        assertEquals("message 4, short of mana", GameScreen.hud.lines[0], shown);
        assertFalse(core.skillRequested);
        hero.mp = hero.maxMp;
        Emu.key(35);
        // Mana drops by quickBarSkills[0][3], talent 3's mp cost of 5.
        assertEquals("the skill is cast and costs its mana", hero.maxMp - GameData.quickBarSkills[0][3], hero.mp);
    }
}
