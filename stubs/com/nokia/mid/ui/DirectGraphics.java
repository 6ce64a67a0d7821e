// Stand-in for the Nokia UI API, drawn through MicroEmulator's MIDP.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.device.DisplayGraphics;

public final class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    // 444 shorts hold 0x0RGB, 4444 0xARGB; manipulation 8192 mirrors left-right, 16384 top-bottom
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int col = i % width, row = i / width, p = pixels[offset + row * scanlength + col];
            // Only the two flip bits act here; the Nokia API also rotates for manipulation 90, 180
            // or 270, which this stub ignores.
            if ((manipulation & 8192) != 0) col = width - 1 - col;
            if ((manipulation & 16384) != 0) row = height - 1 - row;
            argb[row * width + col] = (format == 4444 ? p >> 12 & 15 : 15) * 0x11000000 | (p >> 8 & 15) * 0x110000 | (p >> 4 & 15) * 0x1100 | (p & 15) * 17;
        }
        g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Reads a rectangle of g's image as 444 shorts
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        int[] argb = new int[width * height];
        ((DisplayGraphics) g).getImage().getRGB(argb, 0, width, x, y, width, height);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Always writes 444, whatever format asks for.
            pixels[offset + i / width * scanlength + i % width] = (short) (c >> 12 & 0xF00 | c >> 8 & 0xF0 | c >> 4 & 15);
        }
    }
}
