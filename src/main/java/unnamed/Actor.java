package unnamed;

import javax.microedition.lcdui.Graphics;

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
    public int boxY = 12;
    public int boxWidth = 12;
    public int boxHeight = 10;
    /** Body box that a swing must reach. */
    public int bodyOffX;
    public int bodyOffY;
    public int bodyW = 16;
    public int bodyH = 24;
    public int hitX;
    public int hitWidth = 16;
    public int hitHeight = 24;
    public int speed = 2;
    /** Facing, 1..8, and the directions it is made of. */
    public byte characterType = 8;
    public int[] eventList = {1, 3};
    /** Current action, and its animation: sequence, frame, step within the frame. */
    public int kind;
    public int animIndex;
    public int animFrame;
    public int animStep;
    /** Raised when the current sequence has played to its end. */
    public boolean moveRequested = true;
    public boolean dead;
    public boolean flipped;
    public boolean inactive;
    public int respawnTimer;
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
    public int money;
    public int strength;
    public int skill;
    public int agility;
    public String message = "";

    public Actor(int type, int id) {
        team = type;
        group = id;
        reset();
    }

    /** Turns a script's action text into an action code. */
    public static int parseAction(String text) {
        return Integer.parseInt(text.trim());
    }

    public void setState(int action) {
        kind = action;
        animFrame = 0;
        animStep = 0;
        moveRequested = false;
    }

    public void setDirection(int direction) {
        characterType = (byte) direction;
        switch (direction) {
            case 5: eventList = new int[]{2, 4}; break;
            case 6: eventList = new int[]{2, 3}; break;
            case 7: eventList = new int[]{1, 4}; break;
            case 8: eventList = new int[]{1, 3}; break;
            default: eventList = new int[]{direction};
        }
    }

    /** Faces the direction without changing the component list. */
    public void turnTo(int direction) {
        characterType = (byte) direction;
    }

    public boolean hitTest(int x, int y) {
        return x >= posX + boxX && x < posX + boxX + boxWidth && y >= posY + boxY && y < posY + boxY + boxHeight;
    }

    /** The map scrolled under the figure: its map position moves one step. */
    public void performAction(int direction) {
        step(direction);
    }

    /** Moves the map and screen position one step, keeping the figure inside the rectangle. */
    public void drawInRect(int direction, int x, int y, int w, int h) {
        int oldX = posX;
        int oldY = posY;
        step(direction);
        int nx = viewX + posX - oldX;
        int ny = viewY + posY - oldY;
        if (nx < x || ny < y || nx + width > x + w || ny + height > y + h) {
            posX = oldX;
            posY = oldY;
            return;
        }
        viewX = nx;
        viewY = ny;
    }

    private void step(int direction) {
        switch (direction) {
            case 1: posY += speed; break;
            case 2: posY -= speed; break;
            case 3: posX += 2 * speed; break;
            case 4: posX -= 2 * speed; break;
        }
    }

    public void stopMoving() {
        setState(0);
    }

    public void reset() {
        maxHp = 100;
        maxMp = 50;
        maxEnergy = 100;
        hp = maxHp;
        mp = maxMp;
        energy = maxEnergy;
        attack = 10;
        defense = 5;
        level = 1;
        dead = false;
        setState(0);
    }

    /** Takes on the weapon's class. */
    public void setClass(byte weapon) {
    }

    public void draw(Graphics g, int scrollX, int scrollY) {
        g.setColor(team >= 10 ? 0xcc0000 : 0x0000cc);
        g.fillRect(posX + scrollX, posY + scrollY, width, height);
        if (!moveRequested && ++animStep > 3) {
            animStep = 0;
            animFrame++;
        }
    }
}
