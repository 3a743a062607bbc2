import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The lines of a UTF-8 text file, one entry a line. Each load replaces what the table held.
 */
public final class TextResources {

    public Vector lines = new Vector();

    /**
     * name is not read: every caller opens the stream itself and passes null. charHint and
     * lineHint only size the buffers, so a longer file is still read whole.
     */
    public void load(String name, InputStream in, int charHint, int lineHint) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer(charHint);
        lines = new Vector(lineHint);
        int ch;

        while ((ch = reader.read()) != -1) {
            if (ch == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            else if (ch != '\r') { line.append((char) ch); }
        }
        if (line.length() > 0) { lines.addElement(line.toString()); }
    }

    /** Returns line n, counted from 0, or null past the last line. */
    public String getLine(int n) {
        if (n < 0 || n >= lines.size()) { return null; }
        return (String) lines.elementAt(n);
    }
}
