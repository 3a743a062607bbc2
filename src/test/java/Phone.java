import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Poligrafo in MicroEmulator's headless emulator, as the phone does, and drives the canvas
 * it shows with the key codes of the emulator's default device. Keys go through the emulator's
 * event queue, so they reach keyPressed on the same thread that paints.
 */
public class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    Poligrafo midlet;
    PolygraphCanvas canvas;

    static Phone running = null;

    /**
     * A first run: the game that ran before is ended and the phone's record stores are emptied.
     * One emulator serves every test, since MicroEmulator keeps its state in static fields.
     */
    static Phone start() throws Exception {
        if (running == null) { Headless.main(new String[] {"--appclassloader", "system", "Poligrafo"}); }
        else {
            running.quit();
            MIDletBridge.getRecordStoreManager().deleteStores();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        return attach(null);
    }

    /** A first run through the language menu (English) and the sound question, to the main menu. */
    static Phone toMainMenu(boolean sound) throws Exception {
        Phone phone = start();
        phone.waitFor(11);
        phone.press(SELECT);
        phone.waitFor(9);
        phone.press(sound ? SOFT_RIGHT : SOFT_LEFT);
        phone.waitFor(1);
        return phone;
    }

    static Phone attach(MIDlet before) throws Exception {
        Phone phone = new Phone();
        for (int i = 0; i < 250 && phone.canvas == null; i++) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof Poligrafo && current != before && ((Poligrafo) current).getDisplay().getCurrent() instanceof PolygraphCanvas) {
                phone.midlet = (Poligrafo) current;
                phone.canvas = (PolygraphCanvas) phone.midlet.getDisplay().getCurrent();
            }
            else { Thread.sleep(20); }
        }
        // run has loaded everything once its frame loop sleeps between repaints.
        for (int i = 0; i < 250 && phone.canvas.thread.getState() != Thread.State.TIMED_WAITING; i++) { Thread.sleep(20); }
        running = phone;
        return phone;
    }

    /** Ends the game as its Exit entry does, then has the same emulator start the MIDlet again. */
    Phone restart() throws Exception {
        quit();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return attach(midlet);
    }

    void quit() throws Exception {
        canvas.exitRequested = true;
        awaitEnd();
    }

    /** Waits for run to leave its frame loop and end the MIDlet. */
    void awaitEnd() throws Exception {
        for (int i = 0; i < 250 && canvas.thread != null; i++) { Thread.sleep(20); }
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        }
        onEventThread(new Runnable() { public void run() { } });
    }

    void waitFor(int state) throws Exception {
        for (int i = 0; i < 250 && canvas.screenState != state; i++) { Thread.sleep(20); }
        if (canvas.screenState != state) { throw new AssertionError("state " + canvas.screenState + ", expected " + state); }
        // A state set in paint is followed there by its music and images.
        onEventThread(new Runnable() { public void run() { } });
    }

    /** Paints the current screen into an off-screen image and returns its pixels, row by row. */
    int[] paint() throws Exception {
        final int[] pixels = new int[176 * 220];
        onEventThread(new Runnable() {
            public void run() {
                Image image = Image.createImage(176, 220);
                canvas.paint(image.getGraphics());
                image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
            }
        });
        return pixels;
    }

    /** Runs the task on the emulator's event thread, after the keys already sent, and waits. */
    void onEventThread(final Runnable task) throws Exception {
        final Throwable[] failure = {null};
        final boolean[] ran = {false};
        midlet.getDisplay().callSerially(new Runnable() {
            public void run() {
                try { task.run(); }
                catch (Throwable e) { failure[0] = e; }
                synchronized (ran) { ran[0] = true; ran.notifyAll(); }
            }
        });
        synchronized (ran) {
            for (int i = 0; i < 10 && !ran[0]; i++) { ran.wait(500); }
        }
        if (failure[0] != null) { throw new AssertionError(failure[0]); }
        if (!ran[0]) { throw new AssertionError("the event thread did not answer"); }
    }
}
