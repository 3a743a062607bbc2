import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows one PolygraphCanvas, which runs the whole game on its own
 * thread and calls back here to vibrate, to open a URL and to end the MIDlet.
 */
public class Poligrafo extends MIDlet {

    private PolygraphCanvas canvas = null;

    /**
     * The canvas is created once: startApp runs again after a pause, and the canvas constructor
     * starts the game thread.
     */
    public void startApp() {
        if (canvas == null) { canvas = new PolygraphCanvas(this); }
        getDisplay().setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void exitMIDlet() {
        destroyApp(true);
        notifyDestroyed();
    }
}
