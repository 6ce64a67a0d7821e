/*
 * Keeps a 12-bit colour palette and 8x8 tiles of palette indices, and draws encoded tile words
 * either into a private 128x128 offscreen image or onto a caller's Graphics with colour index 0
 * made transparent. Palette and tiles must be filled through setPaletteColor and setTileData
 * before any tile is drawn, and copyRegion then moves pixels from the offscreen image onto another
 * Graphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class DirectCanvas extends FullCanvas {
    short[] palette;
    byte[][] tiles;
    Image offscreenImage = DirectUtils.createImage(128, 128, 0);
    Graphics offscreenGraphics;
    DirectGraphics directGraphics;

    /**
     * Both arrays start empty; paletteSize must cover every index pixel + 32 * bank that drawing
     * will read.
     */
    public DirectCanvas(int paletteSize, int tileCount, int ignoredA, int ignoredB) {
        this.offscreenGraphics = this.offscreenImage.getGraphics();
        this.directGraphics = DirectUtils.getDirectGraphics(this.offscreenGraphics);
        this.palette = new short[paletteSize];
        this.tiles = new byte[tileCount][];
    }

    void copyRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
		short[] p = new short[width * height];
		// Reads the rectangle from the offscreen image in 444 format, width shorts per scan line,
		// then writes the same pixels unchanged at destX, destY.
		directGraphics.getPixels(p, 0, width, srcX, srcY, width, height, 444);
		DirectUtils.getDirectGraphics(g).drawPixels(p, false, 0, width, destX, destY, width, height, 0, 444);
        
    }

    // Low byte: tile index; high byte: palette bank, high bit, rotation and flip flags
    static short encodeTile(int pal, boolean highBit, int rot, boolean flipX, boolean flipY, int tile) {
        // Example: pal 1, highBit true, rot 0, flipX true, flipY false and tile 5 give a high byte
        // of 2 + 16 + 32 = 50, so the word is 50 * 256 + 5 = 12805.
        return (short)(tile + (((flipY ? 1 : 0) + ((flipX ? 1 : 0) << 1) + (rot << 2) + ((highBit ? 1 : 0) << 4) + (pal << 5)) << 8));
    }

	void drawTile(short tile, short x, short y) {
        int value = tile;
        // A word with bank 4 or higher has bit 15 set and reads as a negative short, so 65536 is
        // added to recover the unsigned value before splitting it into bytes.
        if (value < 0) {
            value += 65536;
        }

        int attributes = value / 256;
        byte[] pixels = this.tiles[value % 256];
        short[] rgb = new short[64];

        for(int i = 0; i < 64; ++i) {
            // attributes / 32 * 32 drops the flag bits and keeps bank * 32, so in bank 1 colour
            // index 3 reads palette[35].
            rgb[i] = this.palette[pixels[i] + attributes / 32 * 32];
        }

        // flipX (bit 1) gives 8192, the DirectGraphics horizontal flip, and flipY (bit 0) 16384.
        this.directGraphics.drawPixels(rgb, false, 0, 8, x, y, 8, 8, (attributes & 1) * 16384 + (attributes & 2) * 4096, 444);
    }

	void drawTileTransparent(Graphics g, short tile, short x, short y) {
        int value = tile;
        if (value < 0) {
            value += 65536;
        }

		int attributes = value / 256;
        byte[] pixels = this.tiles[value % 256];
        short[] argb = new short[64];

        for(int i = 0; i < 64; ++i) {
            // Colour index 0 is transparent when the high bit is set
            if (pixels[i] == 0 && (attributes & 16) != 0) {
                argb[i] = 0;
            } else {
                // 61440 is 0xF000, a full alpha nibble in 4444 format, so every pixel that is not
                // transparent is drawn opaque.
                argb[i] = (short)(61440 + this.palette[pixels[i] + attributes / 32 * 32]);
            }
        }

        DirectUtils.getDirectGraphics(g).drawPixels(argb, true, 0, 8, x, y, 8, 8, (attributes & 1) * 16384 + (attributes & 2) * 4096, 4444);
    }

    /**
     * Example: 0xFF8040 keeps the top four bits of each channel, giving 15 << 8 + 8 << 4 + 4,
     * which is 0xF84.
     */
    void setPaletteColor(int index, int rgb) {
        // Reduces a 24-bit RGB colour to 12-bit 444
        this.palette[index] = (short)(((rgb & 16711680) >> 20 << 8) + ((rgb & 65280) >> 12 << 4) + ((rgb & 255) >> 4));
        if(this.palette[index] == 1346) 
        	palette[index] = 273;
    }

    void setTileData(int index, byte[] data) {
        // A fresh 64-byte array receives the copy, so later changes to data do not reach the tile,
        // and data shorter than 64 bytes makes arraycopy throw.
        this.tiles[index] = new byte[64];
        System.arraycopy(data, 0, this.tiles[index], 0, 64);
    }
}
