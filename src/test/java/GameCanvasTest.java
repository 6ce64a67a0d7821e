/*
 * Tests the game two ways: one test drives the MIDlet that MicroEmulator's headless app launches,
 * after waiting for its canvas, while the rest build quietGame instances that no thread runs and
 * call step by hand. shoot places a bullet directly, and pixel reads one 444 pixel of the drawn
 * image, so expected colours come from palette or small 444 literals.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    @BeforeClass
    public static void startEmulator() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "battlecity"});
        // Polls up to 100 times at 50 ms, about 5 s, until the MIDlet's game is shown and has left
        // state 0.
        for (int i = 0; i < 100 && (battlecity.game == null || !battlecity.game.isShown() || battlecity.game.state == 0); i++) Thread.sleep(50);
    }

    static short pixel(DirectCanvas c, int x, int y) {
        short[] p = new short[1];
        c.directGraphics.getPixels(p, 0, 1, x, y, 1, 1, 444);
        return p[0];
    }

    // A game that no thread runs, with no enemies to come
    static GameCanvas quietGame() {
        GameCanvas g = new GameCanvas(null, 128, 128);
        g.updateState();
        // updateState leaves enemies off, so with toCome 0 step spawns none and only tanks that a
        // test sets act.
        g.toCome = 0;
        return g;
    }

    static void shoot(GameCanvas g, int i, int x, int y, int d) {
        g.bon[i] = true;
        g.bx[i] = x;
        g.by[i] = y;
        g.bd[i] = d;
    }

    @Test
    public void startsShowsTheMapAndDrives() throws Exception {
        GameCanvas g = battlecity.game;
        assertTrue(g.isShown());
        // (12, 12) is in cell 17, row 1 column 1, a brick in LEVEL.
        assertEquals(g.palette[GameCanvas.BRICK], pixel(g, 12, 12));
        g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        // Several 40 ms frames, each moving the held player a pixel right from 32.
        Thread.sleep(300);
        assertTrue(g.tx[0] > 32);
    }

    @Test
    public void drawsTilesThroughThePalette() {
        GameCanvas g = quietGame();
        g.setPaletteColor(40, 0xFF8040);
        // 0xFF8040 keeps the top nibble of each channel: 0xF84.
        assertEquals(0xF84, g.palette[40]);
        byte[] tile = new byte[64];
        tile[0] = 8;
        g.setTileData(9, tile);
        g.drawTile(DirectCanvas.encodeTile(1, false, 0, false, false, 9), (short) 0, (short) 0);
        assertEquals(0xF84, pixel(g, 0, 0));
        g.drawTile(DirectCanvas.encodeTile(1, false, 0, true, false, 9), (short) 0, (short) 0);
        assertEquals(0xF84, pixel(g, 7, 0));
        // Colour 0 lets the brick below show only with the high bit
        g.drawTileTransparent(g.offscreenGraphics, DirectCanvas.encodeTile(1, true, 0, false, true, 9), (short) 8, (short) 8);
        assertEquals(0xF84, pixel(g, 8, 15));
        assertEquals(g.palette[GameCanvas.BRICK], pixel(g, 9, 8));
        g.drawTileTransparent(g.offscreenGraphics, DirectCanvas.encodeTile(1, false, 0, false, false, 9), (short) 8, (short) 8);
        assertEquals(0, pixel(g, 9, 8));
        new TileSprite(0, false, 0, true, false, new short[] {GameCanvas.BRICK, GameCanvas.WATER}, g).draw(null, 0, 0, g, true);
        assertEquals(g.palette[GameCanvas.WATER], pixel(g, 0, 0));
        assertEquals(g.palette[GameCanvas.BRICK], pixel(g, 8, 0));
    }

    @Test
    public void bulletsBreakBricksAndStopAtSteel() {
        GameCanvas g = quietGame();
        // (12, 6) down goes to (12, 8), cell 17: the brick breaks, the bullet stops and the cell
        // redraws black.
        shoot(g, 0, 12, 6, 2);
        g.step();
        assertFalse(g.bon[0]);
        assertEquals(GameCanvas.GROUND, g.map[17]);
        assertEquals(0, pixel(g, 12, 12));
        // (60, 14) down reaches (60, 16), cell 2*16+7 = 39, steel, which stops the bullet and
        // stays.
        shoot(g, 0, 60, 14, 2);
        g.step();
        assertFalse(g.bon[0]);
        assertEquals(GameCanvas.STEEL, g.map[39]);
    }

    @Test
    public void bulletsHitTanksAndEndTheGame() {
        GameCanvas g = quietGame();
        g.on[1] = true;
        g.tx[1] = 64;
        g.ty[1] = 96;
        // (66, 100) right reaches (68, 100), inside the enemy's 64..71 by 96..103.
        shoot(g, 0, 66, 100, 1);
        g.step();
        assertFalse(g.on[1]);
        assertEquals(9, g.left);
        g.tx[0] = 40;
        // Enemy 1 is off now, yet its bullet still flies: (44, 124) hits the player at 40..47, who
        // loses a life and returns to x 32.
        shoot(g, 1, 42, 124, 1);
        g.step();
        assertEquals(2, g.lives);
        assertEquals(32, g.tx[0]);
        g.lives = 1;
        // (36, 124) hits the player at x 32, taking the last life.
        shoot(g, 1, 34, 124, 1);
        g.step();
        assertEquals(GameCanvas.LOST, g.state);
        // FIRE outside a game restarts it.
        g.keyPressed(g.getKeyCode(Canvas.FIRE));
        assertEquals(3, g.lives);
        // (60, 120) is cell 247, the base, so even the player's shot loses the game.
        shoot(g, 0, 60, 118, 2);
        g.step();
        assertEquals(GameCanvas.LOST, g.state);
    }
}
