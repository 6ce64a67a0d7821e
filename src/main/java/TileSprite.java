/*
 * Encodes a run of tile indices with shared palette and flip attributes into DirectCanvas tile
 * words, reversing their order for each flip flag. Drawing either puts the cells into the canvas's
 * offscreen image at tile coordinates or draws them with transparency onto a given Graphics at
 * pixel coordinates.
 */
import javax.microedition.lcdui.Graphics;

final class TileSprite {
    private short[] cells;

    TileSprite(int pal, boolean highBit, int rot, boolean flipX, boolean flipY,
               short[] cs, DirectCanvas canvas) {
        // Each cell gets the same attributes; only the tile index differs.
        short[] encoded = new short[cs.length];

        for(int i = 0; i < cs.length; ++i) {
            encoded[i] = DirectCanvas.encodeTile(pal, highBit, rot, flipX, flipY, cs[i]);
        }

        if (flipX) {
            short[] reversed = new short[encoded.length];

            for(int i = 0; i < encoded.length; ++i) {
                reversed[encoded.length - i - 1] = encoded[i];
            }

            encoded = reversed;
        }

        // Run after the flipX reversal, this second reversal restores the original order when both
        // flags are set.
        if (flipY) {
            short[] reversed = new short[encoded.length];

            for(int i = 0; i < encoded.length; ++i) {
                reversed[encoded.length - i - 1] = encoded[i];
            }

            encoded = reversed;
        }
        this.cells = encoded;
    }

    void draw(Graphics g, int x, int y, DirectCanvas c, boolean offscreen) {
        // Tile coordinates, drawn into the canvas's offscreen image
        if (offscreen)
        {
        for(int i = 0; i < this.cells.length; ++i) {   // Y
            int yy;
            int xx;

            // The loops cover a cells.length by cells.length grid, putting cells[j] in column j of
            // every row.
            for(int j = 0; j < this.cells.length; ++j) {
            	xx = x + j;
            if (-8 < xx && xx < c.getWidth() && -8 < (yy = y + i) && yy < c.getHeight()) {
                // Tile coordinates are multiplied by 8 to get the pixel position of the 8x8 tile.
                c.drawTile(this.cells[j], (short)(xx * 8), (short)(yy * 8));
            }
            }
        }
        } else {
        // Pixel coordinates, drawn with transparency onto the given graphics
        for(int i = 0; i < this.cells.length; ++i) {		// Y
            int yy;
            int xx;

            for(int j = 0; j < this.cells.length; ++j) { // X
            	// Each cell is 8 pixels wide, so column j starts 8 * j pixels right of x.
            	xx = x + 8 * j;
            // Cells whose pixel position is not above -8 or is past the canvas width or height are
            // skipped.
            if (-8 < xx && xx < c.getWidth() && -8 < (yy = y + 8 * i) && yy < c.getHeight()) {
                c.drawTileTransparent(g, this.cells[j], (short)xx, (short)yy);
            }
            }
        }
        }
    }
}
