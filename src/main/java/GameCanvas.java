/*
 * Runs a tank game on a 128x128-pixel field of 8-pixel cells. run calls step about every 40 ms
 * while the state is RUNNING; step moves the four tanks and flies their bullets, and paint draws
 * the field, tanks, bullets and a status line. The state starts at 0, so nothing moves until
 * updateState starts a game. Key handlers set held, fire or restart through updateState, and step
 * and updateState are synchronized, so a restart never interleaves with a frame. Whenever map
 * changes, drawMap must run again to redraw it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The tank game on 16x16 cells. Tank 0 is the player, 1 to 3 the enemies; bullet i is tank i's.
final class GameCanvas extends DirectCanvas implements Runnable {
    // Cell kinds, also tile and colour indexes; tiles 5 and 6 are the player's and enemies' tanks
    static final int GROUND = 0, BRICK = 1, STEEL = 2, WATER = 3, BASE = 4;
    static final int[] COLORS = {0x000000, 0xB04010, 0xA0A0A0, 0x2050F0, 0xF0F000, 0xF0C000, 0x20C020};
    /**
     * 256 digits, row by row: cell c is row c/16, column c%16, and its digit is the cell kind, so
     * the base '4' is cell 247, bottom row, column 7.
     */
    static final String LEVEL =
        "0000000000000000" +
        "0110110000110110" +
        "0110110220110110" +
        "0110110000110110" +
        "0000000110000000" +
        "2200000000000022" +
        "0011033003301100" +
        "0011033003301100" +
        "0000000110000000" +
        "0110110000110110" +
        "0110110110110110" +
        "0110000000000110" +
        "0000000000000000" +
        "0011000000001100" +
        "0000001110000000" +
        "0000001410000000";
    /**
     * Indexed by direction: 0 up, 1 right, 2 down, 3 left, as direction() returns; y grows
     * downward, so up is -1.
     */
    static final int[] DX = {0, 1, 0, -1}, DY = {-1, 0, 1, 0};
    /**
     * state is 0 until the first updateState, which is none of these.
     */
    static final int RUNNING = 1, LOST = 2, WON = 3;

    byte[] map = new byte[256];
    /**
     * tx, ty are the top-left pixel of an 8x8 tank; bx, by are a bullet's centre pixel, and bd is
     * its direction, fixed when fired.
     */
    int[] tx = new int[4], ty = new int[4], dir = new int[4], bx = new int[4], by = new int[4], bd = new int[4];
    boolean[] on = new boolean[4], bon = new boolean[4];
    /**
     * held is the direction key down, or -1; toCome counts enemies yet to enter and left counts
     * those yet to destroy.
     */
    int state, lives, toCome, left, held = -1;
    Random rnd = new Random();

    GameCanvas(MIDlet midlet, int width, int height) {
        super(256, 256, width, height);
        // The art is missing: each tile is a flat colour placeholder
        for (int k = 0; k < COLORS.length; k++) {
            setPaletteColor(k, COLORS[k]);
            byte[] tile = new byte[64];
            // An 8x8 tile filled with index k, so tile k shows as COLORS[k].
            for (int i = 0; i < 64; i++) tile[i] = (byte) k;
            setTileData(k, tile);
        }
    }

    // Starts a new game unless one is running, then redraws the map
    synchronized void updateState() {
        if (state != RUNNING) {
            // A new game copies LEVEL again, restoring broken bricks.
            for (int c = 0; c < 256; c++) map[c] = (byte) (LEVEL.charAt(c) - '0');
            for (int i = 0; i < 4; i++) on[i] = bon[i] = false;
            on[0] = true;
            lives = 3;
            // Ten enemies in all, at most three at once, since only slots 1 to 3 exist.
            toCome = left = 10;
            state = RUNNING;
            toStart();
        }
        drawMap();
        repaint();
    }

    void toStart() {
        // Also the respawn after a lost life: column 4 of the bottom row, facing up.
        tx[0] = 32;
        ty[0] = 120;
        dir[0] = 0;
    }

    void drawMap() {
        for (int c = 0; c < 256; c++) {
            // Redraws every cell into offscreenGraphics; step calls this only when a brick breaks.
            new TileSprite(0, false, 0, false, false, new short[] {map[c]}, this).draw(offscreenGraphics, c % 16, c / 16, this, true);
        }
    }

    public void run() {
        for (;;) {
            // After LOST or WON the field freezes but still repaints; the loop never ends, and an
            // interrupt only cuts a sleep short.
            if (state == RUNNING) step();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    // One frame: each tank moves or enters, then its bullet flies
    synchronized void step() {
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                // The player moves one pixel a frame, only while a direction key is held.
                if (held >= 0) move(0, held);
            } else if (on[i]) {
                // A blocked enemy turns at random, and any enemy also turns with chance 1 in 32 a
                // frame; fire does nothing while that tank's bullet flies.
                if (!move(i, dir[i]) || rnd.nextInt(32) == 0) dir[i] = rnd.nextInt(4);
                if (rnd.nextInt(16) == 0) fire(i);
            } else if (toCome > 0) {
                // The three entry points along the top take turns
                tx[i] = --toCome % 3 * 60;
                ty[i] = 0;
                dir[i] = 2;
                on[i] = true;
            }
            // Bullets fly after their own tank moves, in index order, so the player's shot is
            // settled before the enemies move.
            if (bon[i]) fly(i);
        }
    }

    boolean move(int i, int d) {
        // dir is set even when the move fails, so a held key turns the tank in place.
        dir[i] = d;
        int x = tx[i] + DX[d], y = ty[i] + DY[d];
        // 120 keeps the 8-pixel tank inside the 128-pixel field.
        if (x < 0 || y < 0 || x > 120 || y > 120) return false;
        for (int k = 0; k < 4; k++) {
            // Checks the four corners, offset 0 or 7 each way, cell by >>3: x 33, y 120 tests
            // cells 4 and 5 of the bottom row. Water and the base block like walls; other tanks
            // are not checked.
            if (map[(y + k / 2 * 7 >> 3) * 16 + (x + k % 2 * 7 >> 3)] != GROUND) return false;
        }
        tx[i] = x;
        ty[i] = y;
        return true;
    }

    void fire(int i) {
        if (!bon[i]) {
            bon[i] = true;
            // +4 puts the shot at the tank's centre.
            bx[i] = tx[i] + 4;
            by[i] = ty[i] + 4;
            bd[i] = dir[i];
        }
    }

    void fly(int i) {
        // Two pixels a frame, twice tank speed.
        int x = bx[i] += 2 * DX[bd[i]], y = by[i] += 2 * DY[bd[i]];
        if (x < 0 || y < 0 || x > 127 || y > 127) {
            bon[i] = false;
            return;
        }
        // The cell under the new position: (12, 14) gives 1*16+1 = 17.
        int c = (y >> 3) * 16 + (x >> 3), m = map[c];
        if (m == BRICK) {
            map[c] = GROUND;
            drawMap();
        }
        // Any bullet hitting the base loses the game, the player's included.
        if (m == BASE) state = LOST;
        // Only ground and water let the bullet go on; brick, steel and the base stop it.
        bon[i] = m == GROUND || m == WATER;
        // The player's bullet hits enemies, an enemy's bullet the player
        for (int j = 0; j < 4; j++) {
            // Tanks are 8x8 from tx, ty; friendly fire is excluded, and testing bon[i] lets one
            // bullet hit only one tank.
            if (bon[i] && on[j] && (i == 0) != (j == 0) && x >= tx[j] && x < tx[j] + 8 && y >= ty[j] && y < ty[j] + 8) {
                bon[i] = false;
                if (j > 0) {
                    on[j] = false;
                    if (--left == 0) state = WON;
                } else if (--lives == 0) {
                    state = LOST;
                } else {
                    // Only the player returns to start; enemies and bullets stay.
                    toStart();
                }
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        copyRegion(g, 0, 0, 128, 128, 0, 0);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 4; i++) {
            if (on[i]) new TileSprite(0, true, dir[i], false, false, new short[] {(short) (i == 0 ? 5 : 6)}, this).draw(g, tx[i], ty[i], this, false);
            // A 3x3 square centred on the bullet.
            if (bon[i]) g.fillRect(bx[i] - 1, by[i] - 1, 3, 3);
        }
        // The status text sits below the 128-pixel field.
        g.drawString(state == LOST ? "GAME OVER" : state == WON ? "YOU WIN" : "LIVES " + lives + "  ENEMIES " + left, 0, 130, Graphics.TOP | Graphics.LEFT);
    }

    int direction(int keyCode) {
        int a = getGameAction(keyCode);
        return a == UP ? 0 : a == RIGHT ? 1 : a == DOWN ? 2 : a == LEFT ? 3 : -1;
    }

    protected void keyPressed(int keyCode) {
        int d = direction(keyCode);
        if (d >= 0) {
            held = d;
        } else if (getGameAction(keyCode) == FIRE) {
            // FIRE outside a game starts a new one, which is how LOST or WON restarts.
            if (state == RUNNING) fire(0);
            else updateState();
        }
    }

    protected void keyReleased(int keyCode) {
        // Only releasing the held key clears it, so a second direction pressed meanwhile keeps
        // driving.
        if (direction(keyCode) == held) held = -1;
    }
}
