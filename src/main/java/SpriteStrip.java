import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image of equal-width frames laid side by side. Frames count from 1, so frame 1 is the
 * leftmost.
 */
public final class SpriteStrip {

    public Image image;

    public SpriteStrip(Image image) {
        this.image = image;
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int height, int frameWidth) {
        g.drawRegion(image, (frame - 1) * frameWidth, 0, frameWidth, height, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
