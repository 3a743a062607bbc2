import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a bitmap font strip. The character stored at alphabet[r][c] is the cell in
 * column c, row r of the strip. Every cell has the same width and height.
 */
public final class TextRenderer {

    /**
     * anchor is Graphics.HCENTER (1) to centre the text on x, or Graphics.LEFT (4) to start it at
     * x. A character missing from the alphabet, such as the space, takes one cell and draws
     * nothing.
     */
    public static void drawText(Graphics g, int x, int y, int anchor, Image font, String text, int cellWidth, char[][] alphabet, int cellHeight) {
        if (anchor == Graphics.HCENTER) { x -= text.length() * cellWidth / 2; }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            boolean found = false;
            for (int r = 0; r < alphabet.length && !found; r++) {
                for (int c = 0; c < alphabet[r].length && !found; c++) {
                    if (alphabet[r][c] == ch) {
                        g.drawRegion(font, c * cellWidth, r * cellHeight, cellWidth, cellHeight, Sprite.TRANS_NONE, x + i * cellWidth, y, Graphics.LEFT | Graphics.TOP);
                        found = true;
                    }
                }
            }
        }
    }
}
