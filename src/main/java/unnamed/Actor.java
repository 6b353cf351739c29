package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A figure on the map: the player (type 0) or a figure placed by a script. It holds the figure's
 * data, builds itself from its type, advances its animation and draws itself; GameScreen moves,
 * hurts and rewards it.
 */
public final class Actor {
    /** Position on the map and on the screen, in pixels. */
    public int posX;
    public int posY;
    public int viewX;
    public int viewY;
    public int width = 16;
    public int height = 24;
    /** Offset of the point whose tile the figure stands on. */
    public int offsetX;
    public int offsetY;
    /** Collision box, relative to the position. */
    public int boxX = 2;
    public int boxY = 16;
    public int boxWidth = 12;
    public int boxHeight = 6;
    /** Body, relative to the position: where a swing lands and where others bump into it. */
    public int bodyOffX;
    public int bodyOffY;
    public int bodyW = 16;
    public int bodyH = 24;
    /** Height of the body's middle, where a swing has to come level with it. */
    public int bodyMidY = 12;
    public int hitWidth = 16;
    public int hitHeight = 24;
    public int speed = 2;
    /** Facing, 1..8, and the directions it is made of. */
    public byte facing = 8;
    public int[] stepDirections = {1, 3};
    /** Current action, and its animation: sequence, frame, step within the frame. */
    public int currentAction;
    public int animIndex;
    public int animFrame;
    public int animStep;
    /** Raised when the current sequence has played to its end. */
    public boolean sequenceDone;
    public boolean dead;
    /** Whether the figure walks at the player: hostile figures do. */
    public boolean chasesPlayer;
    public boolean inactive;
    /** Paints before the figure's swing can hurt the player again. */
    public int swingCooldown;
    public int tick;
    /** 0 the player's side, 1..9 friendly, 10 and up hostile. */
    public int team;
    public int group;
    public int side;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int energy;
    public int maxEnergy;
    public int attack;
    public int defense;
    public int magic;
    public int level;
    public int exp;
    public int gold;
    public int rank;
    /** Talent points left to spend. */
    public int talentPoints;
    public int strength;
    public int skill;
    public int agility;
    public String message = "";

    /** The weapon that setWeapon gave the figure, 0 for none. */
    private int weapon;

    /**
     * Frames in each animation sequence. Sequences 0..19 come in fives, one five for each facing
     * (7, 5, 8 and 6 in that order): walk, stand, swing, heavy hit, skill. 20..23 are the hurt
     * sequences of facings 7, 5, 8 and 6, and 24 is dying.
     */
    private static final int[] FRAMES = {4, 2, 4, 6, 6, 4, 2, 4, 6, 6, 4, 2, 4, 6, 6, 4, 2, 4, 6, 6, 3, 3, 3, 3, 6};
    private static final int STEPS_PER_FRAME = 2;

    /** Builds the figure of the given type, which is also its team, with its own id as group. */
    public Actor(int type, int id) {
        team = type;
        group = id;
        // Hostile figures walk at the player, the others stand where the script put them.
        chasesPlayer = type >= 10;
        reset();
    }

    /** Turns a script's action text, a number, into an action code. */
    public static int parseAction(String text) {
        return Integer.parseInt(text.trim());
    }

    /**
     * Starts an action: 0 walk, 2 swing, 4 skill, 5 stagger, 6 dying, 7 hurt. The sequence is the
     * action's one for the current facing; GameScreen picks the player's own.
     */
    public void startAction(int action) {
        currentAction = action;
        int base = facingIndex() * 5;
        if (action == 6) {
            animIndex = 24;
        } else if (action == 7) {
            animIndex = 20 + facingIndex();
        } else if (action == 2) {
            animIndex = base + 2;
            // A hostile figure's swing hurts the player once; the next waits for the cooldown.
            swingCooldown = 30;
        } else if (action == 5) {
            animIndex = base + 1;
        } else {
            animIndex = base;
        }
        animFrame = 0;
        animStep = 0;
        sequenceDone = false;
    }

    /** Index 0..3 of the facings 7, 5, 8, 6; any other facing counts as 8. */
    private int facingIndex() {
        switch (facing) {
            case 7: return 0;
            case 5: return 1;
            case 6: return 3;
            default: return 2;
        }
    }

    /**
     * Faces the direction, 1 down, 2 up, 3 right, 4 left, or a diagonal 5 up-left, 6 up-right,
     * 7 down-left, 8 down-right, and lists the straight directions it is made of.
     */
    public void setDirection(int direction) {
        facing = (byte) direction;
        switch (direction) {
            case 5: stepDirections = new int[]{2, 4}; break;
            case 6: stepDirections = new int[]{2, 3}; break;
            case 7: stepDirections = new int[]{1, 4}; break;
            case 8: stepDirections = new int[]{1, 3}; break;
            default: stepDirections = new int[]{direction};
        }
    }

    /** Faces the direction without changing the list, to probe a step. */
    public void turnTo(int direction) {
        facing = (byte) direction;
    }

    /** Whether the point lies on the figure's body. */
    public boolean hitTest(int x, int y) {
        return x >= posX + bodyOffX && x < posX + bodyOffX + bodyW
                && y >= posY + bodyOffY && y < posY + bodyOffY + bodyH;
    }

    /** The map scrolled under the figure: its map position moves one step, its screen one stays. */
    public void stepOnMap(int direction) {
        step(direction);
    }

    /**
     * Moves the map and screen position one step, unless the step would leave the rectangle the
     * figure has to stay in on the screen.
     */
    public void stepWithin(int direction, int x, int y, int w, int h) {
        int oldX = posX;
        int oldY = posY;
        step(direction);
        int newViewX = viewX + posX - oldX;
        int newViewY = viewY + posY - oldY;
        if (newViewX < x || newViewY < y || newViewX + width > x + w || newViewY + height > y + h) {
            posX = oldX;
            posY = oldY;
            return;
        }
        viewX = newViewX;
        viewY = newViewY;
    }

    /** One step: speed pixels up or down, twice that sideways. */
    private void step(int direction) {
        switch (direction) {
            case 1: posY += speed; break;
            case 2: posY -= speed; break;
            case 3: posX += 2 * speed; break;
            case 4: posX -= 2 * speed; break;
        }
    }

    /** Stops the figure at the map's origin, where a script's walk starts from. */
    public void stopMoving() {
        posX = 0;
        posY = 0;
        viewX = 0;
        viewY = 0;
        startAction(0);
    }

    /** Gives the figure the stats of its type and brings it back to life. */
    public void reset() {
        if (team == 0) {
            maxHp = 100;
            maxMp = 50;
            attack = 12;
            defense = 5;
            gold = 100;
            talentPoints = 10;
        } else {
            int strong = team >= 10 ? team - 9 : 1;
            maxHp = 20 + 20 * strong;
            maxMp = 0;
            attack = team >= 10 ? 6 + 2 * strong : 0;
            defense = strong;
        }
        maxEnergy = 100;
        hp = maxHp;
        mp = maxMp;
        energy = maxEnergy;
        level = 1;
        exp = 0;
        dead = false;
        startAction(0);
    }

    /** Arms the figure with the weapon, which it then carries when drawn. */
    public void setWeapon(byte weapon) {
        this.weapon = weapon;
    }

    /**
     * Draws the figure at its map position moved by the scroll, then advances its animation. When
     * a sequence has played, sequenceDone is raised; the dying one leaves the figure dead, and
     * any other figure than the player goes back to walking.
     */
    public void draw(Graphics g, int scrollX, int scrollY) {
        int x = posX + scrollX;
        int y = posY + scrollY;
        g.setClip(0, 0, 240, 320);
        Image sprite = ImageLoader.load("/actor.png");
        if (sprite != null) {
            g.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (weapon > 0) {
            g.setColor(0xffffff);
            int reach = currentAction == 2 ? 14 : 8;
            int[] tip = {-reach, -reach / 2, reach, -reach / 2, -reach, reach / 2, reach, reach / 2};
            int i = (facing >= 5 && facing <= 8 ? facing - 5 : 3) * 2;
            g.drawLine(x + width / 2, y + height / 2, x + width / 2 + tip[i], y + height / 2 + tip[i + 1]);
        }
        if (swingCooldown > 0) {
            swingCooldown--;
        }
        if (dead || ++animStep < STEPS_PER_FRAME) {
            return;
        }
        animStep = 0;
        if (++animFrame < FRAMES[animIndex]) {
            return;
        }
        animFrame = 0;
        sequenceDone = true;
        if (currentAction == 6) {
            dead = true;
        } else if (this != GameScreen.player && currentAction != 0) {
            startAction(0);
        }
    }
}
