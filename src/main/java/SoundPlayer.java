import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI tracks on numbered channels, one player a channel. A media error is caught and leaves the
 * channel silent, so a phone with no MIDI device plays nothing and the game goes on.
 */
public final class SoundPlayer {

    public Player[] players = new Player[0];

    public void init(byte channels) {
        players = new Player[channels];
    }

    public void load(String name, byte channel) {
        try { players[channel] = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi"); }
        catch (Exception e) { players[channel] = null; }
    }

    public void prefetch(byte channel) {
        try { if (players[channel] != null) { players[channel].prefetch(); } }
        catch (Exception e) { }
    }

    public void start(byte channel) {
        try { if (players[channel] != null) { players[channel].start(); } }
        catch (Exception e) { }
    }

    public void stop(byte channel) {
        try { if (players[channel] != null) { players[channel].stop(); } }
        catch (Exception e) { }
    }

    public void close(byte channel) {
        if (players[channel] != null) { players[channel].close(); }
        players[channel] = null;
    }

    /** Returns 2 while the channel plays, 1 while it holds a stopped track and 0 with none. */
    public int getState(byte channel) {
        if (players[channel] == null) { return 0; }
        return (players[channel].getState() == Player.STARTED) ? 2 : 1;
    }
}
