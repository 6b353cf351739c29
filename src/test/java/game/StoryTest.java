/*
 * Drives the story by key presses in a running game. Helpers place the hero on a tile, talk by
 * paging through the dialog, step onto warp cells and wait for the next map, or check that a gated
 * warp leaves the hero where he was. All of them share the map ScriptRunner, whose vars[2] is the
 * current map number. onMapZero runs before each test and reloads map 0 only when vars[2] shows
 * another map, so each test starts on map 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Actor;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.ScriptRunner;

/** The story: talks on story tiles, warps between maps and their gates, the quests, the maps. */
public class StoryTest {
    private ScriptRunner map;
    private Actor hero;

    /** Starts on map 0 at its start, as a continued game does. */
    @Before
    public void onMapZero() {
        Emu.inPlay();
        map = GameCanvas.updater;
        hero = GameScreen.player;
        if (map.vars[2].value != 0) {
            map.vars[3].value = 0;
            ScriptRunner.openFolder("/0");
            map.setScript(GameScreen.dataFolder, "/0.s");
            // Waiting here keeps the test from placing the hero while map 0 is still loading.
            arrive(0);
        }
    }

    private void place(int col, int row, int facing) throws Exception {
        Emu.placeHero(col, row);
        hero.setDirection(facing);
        GameScreen.lastTile = -1;
    }

    /** Stands on the tile facing its way, presses fire and pages through; returns the pages. */
    private int talk(int col, int row, int facing) throws Exception {
        place(col, row, facing);
        Emu.key(-5);
        Emu.waitFor("the dialog", 3000, () -> GameScreen.currentStage == 34);
        int pages = 0;
        // Each fire press turns a page, and the count includes the press that closes the dialog;
        // for a two-page talk the first press leaves stage 34 in place (1), the second ends it
        // (2), so talk returns 2.
        while (GameScreen.currentStage == 34) {
            Emu.key(-5);
            Emu.sleep(300);
            pages++;
        }
        return pages;
    }

    /** Steps from the tile with the key onto a warp cell; waits for the map it leads to. */
    private void warp(int col, int row, int key, int target) throws Exception {
        step(col, row, key);
        arrive(target);
    }

    /** Waits for the loading to start, then for play on the map once its script has ended. */
    private void arrive(int target) {
        // The first wait sees the stage leave play, so the second wait cannot pass at once while
        // the old map is still shown with its number unchanged.
        Emu.waitFor("the loading", 3000, () -> GameScreen.currentStage != 32);
        Emu.waitFor("map " + target, 15000, () -> map.vars[2].value == target
                && GameScreen.currentStage == 32 && ScriptRunner.mode == 2);
    }

    /** Steps from the tile with the key onto a gated warp cell, which refuses with the message. */
    private void refused(int col, int row, int key, int message) throws Exception {
        int here = map.vars[2].value;
        step(col, row, key);
        Emu.sleep(600);
        assertEquals(here, map.vars[2].value);
        assertEquals(32, GameScreen.currentStage);
        // The message is checked without its text: the HUD lines left by the refusal are saved,
        // showMessage is called with the expected number, and the HUD must then read the same.
        String shown = String.join("", GameScreen.hud.lines);
        GameScreen.showMessage(message);
        assertEquals("message " + message, String.join("", GameScreen.hud.lines), shown);
    }

    private void step(int col, int row, int key) throws Exception {
        place(col, row, 8);
        Emu.hold(key, 250);
    }

    @Test
    public void talkingOnAStoryTilePagesThroughItsLinesAndGoesBackToPlay() throws Exception {
        place(22, 13, 7);
        Emu.key(-5);
        assertEquals("facing away, nothing is said", 32, GameScreen.currentStage);
        assertTrue("fire pages through", talk(22, 13, 6) > 1);
        assertEquals(32, GameScreen.currentStage);
        assertEquals("the talk moves the story on", 1, map.vars[1].value);
    }

    @Test
    public void aWarpLoadsTheNextMapWithItsNameAndLeadsBack() throws Exception {
        warp(4, 8, -2, 1);
        assertEquals("李斯府", GameScreen.message);
        // posX / 16 is the tile column, and column 9 is where the return warp at (9, 22) starts.
        assertEquals(9, hero.posX / 16);
        warp(9, 22, -1, 0);
        assertEquals("咸阳", GameScreen.message);
        assertEquals(4, hero.posX / 16);
    }

    @Test
    public void gatesRefuseUntilTheirQuestIsDone() throws Exception {
        // vars[0] and storyFlags[1] gate the warps tested here, so they are cleared first to make
        // the refusals happen whatever an earlier test left.
        map.vars[0].value = 0;
        map.storyFlags[1] = 0;
        map.storyFlags[2] = 0;
        warp(14, 1, -2, 3);
        refused(11, 19, -1, 6);
        map.vars[0].value = 1;
        warp(11, 19, -1, 3);
        assertEquals("inside the walls", 14, hero.posY / 16);
        // Called directly because the hero is now on map 3, and the next gate starts from map 0.
        onMapZero();
        warp(22, 20, -2, 5);
        refused(10, 15, -1, 12);
        map.storyFlags[1] = 1;
        warp(10, 15, -1, 5);
        assertEquals("云阳狱", GameScreen.message);
        refused(10, 0, -1, 13);
        // Put back to 0, as it was at the start of the test.
        map.storyFlags[1] = 0;
    }

    @Test
    public void liSiGivesTheQuestsInTurnAndThePageShowsTheCurrentOne() throws Exception {
        // With every flag cleared, the first talk must give quest 0.
        java.util.Arrays.fill(GameScreen.questFlags, 0);
        java.util.Arrays.fill(map.storyFlags, (byte) 0);
        warp(4, 8, -2, 1);
        String[] quests = {"平定成蟜叛乱", "平定嫪毐叛乱", "解救郑国", "霸鼎天下"};
        for (int quest = 0; quest < 4; quest++) {
            talk(12, 7, 5);
            assertEquals(1, GameScreen.questFlags[quest]);
            Emu.key(-6);
            for (int i = 0; i < 4; i++) {
                Emu.key(-4);
            }
            Emu.key(-5);
            assertEquals(356, GameScreen.currentSubScreen);
            assertEquals(quests[quest], GameScreen.questName);
            Emu.keys(-7, -7);
            // Marking the quest's story flag moves Li Si on to the next quest on the following
            // talk.
            map.storyFlags[quest] = 1;
        }
    }

    @Test
    public void keyZeroShowsTheWorldMapAtThePlaceAndTheRightSoftKeyLeaves() {
        Emu.key(48);
        assertEquals(37, GameScreen.currentStage);
        Emu.key(-5);
        assertEquals(37, GameScreen.currentStage);
        Emu.key(-7);
        assertEquals(32, GameScreen.currentStage);
    }
}
