/*
 * Plays both endings through the game's own loop, with a hostile figure set one step below the
 * hero. The hero's death and the last boss's death both lead to stage 44444, which only the right
 * soft key leaves for title state 16. storyFlags[3] tells the two apart: 0 after the death, 1
 * after the win.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import unnamed.Actor;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.ScriptRunner;

/** The two endings: the hero's death and the last boss's, each back to the title. */
public class EndingTest {
    private Actor hero;
    private ScriptRunner map;

    @Before
    public void inPlay() {
        Emu.inPlay();
        hero = GameScreen.player;
        map = GameCanvas.updater;
    }

    /**
     * Adds the figure by hand, 20 pixels below the hero, with the next actor id and the next free
     * actor slot.
     */
    private Actor foeBelowTheHero(int team) {
        Actor foe = new Actor(team, ++GameScreen.lastActorId);
        foe.posX = hero.posX;
        foe.posY = hero.posY + 20;
        map.actors[map.actorCount++] = foe;
        return foe;
    }

    @Test
    public void theHitThatTakesHpBelowZeroEndsTheGameAndANewGameStartsClean() {
        hero.exp = 99;
        hero.hp = 1;
        Actor foe = foeBelowTheHero(10);
        // A hit costs attack less defence, so this foe's hit takes 20 hp, far past the hero's 1.
        foe.attack = hero.defense + 20;
        Emu.waitFor("a hit", 10000, () -> hero.hp < 1 || GameScreen.currentStage == 44444);
        foe.dead = true;
        Emu.waitFor("the end", 3000, () -> GameScreen.currentStage == 44444);
        assertEquals("饮恨, not the win", 0, map.storyFlags[3]);
        Emu.key(-5);
        assertEquals("only the right soft key leaves", 44444, GameScreen.currentStage);
        Emu.key(-7);
        assertEquals(16, GameCanvas.state);
        Emu.inPlay();
        assertEquals(0, GameScreen.player.exp);
        assertEquals(GameScreen.player.maxHp, GameScreen.player.hp);
    }

    @Test
    public void killingTheLastBossOnMapThirteenAfterTheOtherQuestsWins() {
        map.storyFlags[0] = 1;
        map.storyFlags[1] = 1;
        map.storyFlags[2] = 1;
        // vars[2] holds the map id; the win needs the first three quest flags and map 13.
        map.vars[2].value = 13;
        hero.setDirection(8);
        Actor boss = foeBelowTheHero(18);
        boss.inactive = true;
        boss.hp = 1;
        Emu.waitFor("the win", 20000, () -> {
            Emu.key(-5);
            return GameScreen.currentStage == 44444;
        });
        assertEquals("完成帝国霸业", 1, map.storyFlags[3]);
        Emu.key(-7);
        assertEquals(16, GameCanvas.state);
        assertEquals("the chain starts over", 0, map.storyFlags[0]);
    }
}
