/*
 * Fights on map 0 against figures set right next to the hero, pressing fire until the game's loop
 * shows the wanted result. Before each test the hero is put on tile 9, 22 with full hp, facing
 * down-right. Figures are added the way a script's op 4 does and stand still unless a test wakes
 * them. Any figure a test leaves alive is marked dead at its end.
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

/** Fighting on map 0: swings, hits taken, knock-back and the quest kills. */
public class FightTest {
    private Actor hero;
    private ScriptRunner map;

    @Before
    public void inPlay() throws Exception {
        Emu.inPlay();
        hero = GameScreen.player;
        map = GameCanvas.updater;
        Emu.placeHero(9, 22);
        hero.setDirection(8);
        hero.hp = hero.maxHp;
    }

    /** Adds a figure the way a script's op 4 does, dx, dy pixels from the hero, standing still. */
    private Actor figure(int team, int dx, int dy) {
        Actor figure = new Actor(team, ++GameScreen.lastActorId);
        figure.posX = hero.posX + dx;
        figure.posY = hero.posY + dy;
        figure.inactive = true;
        map.actors[map.actorCount++] = figure;
        return figure;
    }

    /**
     * Presses fire once for each check, so swings keep coming until the condition holds or 20
     * seconds pass.
     */
    private void swingUntil(String what, java.util.function.BooleanSupplier done) {
        Emu.waitFor(what, 20000, () -> {
            Emu.key(-5);
            return done.getAsBoolean();
        });
    }

    @Test
    public void swingsKillAFoeThatThenDiesAndGivesExp() {
        Actor foe = figure(10, 0, 20);
        int exp = hero.exp;
        swingUntil("the foe's death", () -> foe.dead);
        assertEquals(0, foe.hp);
        assertTrue("exp rises", hero.exp > exp);
    }

    @Test
    public void aHostileFigureWalksUpAndHurtsTheHero() {
        Actor foe = figure(10, 24, 12);
        foe.inactive = false;
        Emu.waitFor("a hit", 10000, () -> hero.hp < hero.maxHp);
        // The hero starts at full hp, so after exactly one hit hp must be maxHp less attack plus
        // defence.
        assertEquals("the hit is attack less defence", hero.maxHp - (foe.attack - hero.defense), hero.hp);
        foe.dead = true;
    }

    @Test
    public void aFoeWhoseDefenceMatchesTheAttackTakesTheFirstRandomHit() {
        // Clears the game's random source first; a foe whose defence equals the hero's attack must
        // still be hurt by some swing.
        GameScreen.random = null;
        Actor foe = figure(10, 0, 20);
        foe.defense = hero.attack;
        swingUntil("a hit", () -> foe.hp < foe.maxHp);
        foe.dead = true;
    }

    @Test
    public void hitsStillLandAfterTheHeavyHitThatEightHitsInARowBring() {
        // A figure with 1000 hp outlasts ten hits. They run past the heavy hit that the eighth hit
        // in a row brings, and each one must still lower hp.
        Actor shore = figure(10, 0, 25);
        shore.hp = 1000;
        for (int i = 0; i < 10; i++) {
            int hp = shore.hp;
            swingUntil("hit " + i, () -> shore.hp < hp);
        }
        shore.dead = true;
    }

    @Test
    public void friendlyFiguresTakeNoHits() {
        Actor friend = figure(3, 0, 20);
        // Six fire presses in a row; a team-3 figure is friendly and must keep its full hp.
        for (int i = 0; i < 6; i++) {
            Emu.key(-5);
        }
        assertEquals(friend.maxHp, friend.hp);
        friend.dead = true;
    }

    @Test
    public void aHitKnocksBackOnOpenGroundButNotIntoWater() {
        Actor open = figure(10, 0, 20);
        int y = open.posY;
        swingUntil("a hit", () -> open.hp < open.maxHp);
        // A hit pushes the foe 2 pixels further down, away from the hero.
        assertEquals("knocked back", y + 2, open.posY);
        open.dead = true;
        Actor shore = figure(10, 0, 25);
        swingUntil("a hit", () -> shore.hp < shore.maxHp);
        assertEquals("water stops the knock-back", hero.posY + 25, shore.posY);
        shore.dead = true;
    }

    @Test
    public void questKillsCountOnlyInOrderAndOnTheirMap() {
        // vars[2] is the map id. A team-12 boss sets storyFlags[0] only on map 3, and a team-13
        // boss sets storyFlags[1] only once that first flag is set.
        map.vars[2].value = 0;
        Actor boss = figure(12, 0, 20);
        boss.hp = 1;
        swingUntil("the boss's death", () -> boss.dead);
        assertEquals("not on map 3", 0, map.storyFlags[0]);
        map.vars[2].value = 7;
        Actor second = figure(13, 0, 20);
        second.hp = 1;
        swingUntil("the second boss's death", () -> second.dead);
        assertEquals("not before the first", 0, map.storyFlags[1]);
        map.vars[2].value = 3;
        Actor first = figure(12, 0, 20);
        first.hp = 1;
        swingUntil("the first boss's death", () -> first.dead);
        assertEquals(1, map.storyFlags[0]);
        map.vars[2].value = 0;
        map.storyFlags[0] = 0;
    }
}
