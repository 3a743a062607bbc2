/*
 * Each test drives one job of the game from its first key to its result through Phone, which runs
 * the MIDlet in the headless emulator and sends keys through its event queue. Every test begins
 * with Phone.start or Phone.toMainMenu, so it starts from a first run with empty record stores;
 * tests that check what survives a restart call restart, which keeps the stores. The tests check
 * screenState, selectedIndex, the text table, the record stores, sound channel 0 or pixels sampled
 * from a painted frame. GameConfig fields are static and shared by all tests, so a test that needs
 * one fresh resets it itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job in the game, from its first key to its result. */
public class JobsTest {

    /**
     * These are ARGB values as Image.getRGB returns them; the tests expect RED on a selected label
     * or on game text, and WHITE on an unselected label.
     */
    static final int RED = 0xFFFF2020, WHITE = 0xFFFFFFFF;

    /**
     * pixels is a row-major 176 x 220 frame from Phone.paint, so (x, y) is at y * 176 + x; for
     * example (88, 50) is index 8888.
     */
    static int pixel(int[] pixels, int x, int y) {
        return pixels[y * 176 + x];
    }

    /** The colour of the menu label in row item, sampled in its middle. */
    static int menuLabel(Phone phone, int item) throws Exception {
        // Row 3, for example, is read at (88 - 2, 50 + 6 + 3 * 32) = (86, 152).
        return pixel(phone.paint(), GameConfig.menuTextX - 2, GameConfig.menuTextY + 6 + item * GameConfig.menuSpacing);
    }

    static void assertLabels(Phone phone, String... labels) {
        assertEquals(labels.length, phone.canvas.menuItems.length);
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], phone.canvas.textTable.getLine(1 + phone.canvas.menuItems[i]));
        }
    }

    @Test
    public void firstRunShowsTheLanguageMenuThenTheSplashAndTheSoundQuestion() throws Exception {
        Phone phone = Phone.start();
        // The stores are empty, so the game waits in state 11, and the first language row is
        // expected red at (88, 50).
        phone.waitFor(11);
        assertEquals(RED, pixel(phone.paint(), 88, GameConfig.languageMenuY + 6));
        phone.press(Phone.SELECT);
        // Picking a language must pass through state 0 before state 9; waitFor polls 250 times at
        // 20 ms, about 5 s, then throws with the state it found.
        assertEquals(0, phone.canvas.screenState);
        phone.waitFor(9);
    }

    @Test
    public void languagePickedIsStoredAndLoadedAtTheNextStart() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor(11);
        phone.press(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, phone.canvas.selectedIndex);
        phone.press(Phone.SELECT);
        assertEquals("Gra", phone.canvas.textTable.getLine(1));
        // The choice is kept as one record, the name of the text file; restart keeps the store, so
        // the next start must reach states 0 and 9 with that language already loaded.
        assertArrayEquals(new String[] {"unicode_pl"}, phone.canvas.langStore.readRecords());

        phone = phone.restart();
        phone.waitFor(0);
        phone.waitFor(9);
        assertEquals("unicode_pl", phone.canvas.language);
        assertEquals("Gra", phone.canvas.textTable.getLine(1));
    }

    @Test
    public void soundQuestionTurnsTheMenuMusicOnOrOff() throws Exception {
        // A getState of 2 means channel 0 has started; toMainMenu answers the sound question with
        // SOFT_RIGHT for on and SOFT_LEFT for off.
        Phone phone = Phone.toMainMenu(true);
        assertTrue(GameConfig.soundEnabled);
        assertEquals(2, phone.canvas.sound.getState((byte) 0));

        // A stopped track reads 1 and no track reads 0, so either value passes.
        phone = Phone.toMainMenu(false);
        assertEquals(false, GameConfig.soundEnabled);
        assertNotEquals(2, phone.canvas.sound.getState((byte) 0));
    }

    @Test
    public void mainMenuOpensEachPartAndExitEndsTheMidlet() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        assertLabels(phone, "Game", "Settings", "Extras", "Exit");
        // UP must keep index 0, and four DOWNs from 0 must stop at 3 in a menu of four, so the
        // selection stops at the last entry.
        phone.press(Phone.UP);
        assertEquals(0, phone.canvas.selectedIndex);
        assertEquals(RED, menuLabel(phone, 0));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(3, phone.canvas.selectedIndex);
        assertEquals(RED, menuLabel(phone, 3));
        assertEquals(WHITE, menuLabel(phone, 0));

        // Entry i is reached with i DOWNs from the top, so after each SOFT_LEFT the test expects
        // state 1 with the selection at 0; the pairs hold entry and state: Game 6, Settings 12,
        // Extras 14.
        phone.press(Phone.UP, Phone.UP, Phone.UP);
        int[][] entries = {{0, 6}, {1, 12}, {2, 14}};
        for (int i = 0; i < entries.length; i++) {
            phone.press(Phone.SOFT_LEFT);
            for (int down = 0; down < entries[i][0]; down++) { phone.press(Phone.DOWN); }
            phone.press(Phone.SELECT);
            assertEquals(entries[i][1], phone.canvas.screenState);
            phone.press(Phone.SOFT_LEFT);
            assertEquals(1, phone.canvas.screenState);
        }

        // From the top, three DOWNs reach Exit; run must then end, leaving thread null, and the
        // emulator's current MIDlet must no longer be this one.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.awaitEnd();
        assertNull(phone.canvas.thread);
        assertNotEquals(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void gameMenuOpensThePolygraphOptionsAndHelp() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.SELECT);
        assertLabels(phone, "Start", "Options", "Help");
        phone.press(Phone.SELECT);
        assertEquals(2, phone.canvas.screenState);
        // SOFT_LEFT from state 2 must return to the game menu with the selection at 0, because one
        // DOWN then picks Options, state 8.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SELECT);
        assertEquals(8, phone.canvas.screenState);
        // SELECT in Options must return to state 6, where two DOWNs reach Help, state 7.
        phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(7, phone.canvas.screenState);
    }

    @Test
    public void polygraphSessionAnalysesThenAnswers() throws Exception {
        Phone phone = Phone.toMainMenu(true);
        phone.press(Phone.SELECT, Phone.SELECT);
        assertEquals(2, phone.canvas.screenState);
        assertEquals("Ask me", phone.canvas.textTable.getLine(1 + GameConfig.textIndex));
        assertTrue(redInGameText(phone.paint()));

        phone.press(Phone.SELECT);
        assertEquals(3, phone.canvas.screenState);
        assertEquals(8, GameConfig.textIndex);
        int frame = GameConfig.oscilloscopeFrame;
        // The test allows channel 0 up to 100 polls of 20 ms, 2 s, to start playing; while it
        // waits, the oscilloscope frame read just after the key must change.
        for (int i = 0; i < 100 && phone.canvas.sound.getState((byte) 0) != 2; i++) { Thread.sleep(20); }
        assertEquals(2, phone.canvas.sound.getState((byte) 0));
        assertNotEquals(frame, GameConfig.oscilloscopeFrame);

        int queued = GameConfig.nextAnswer;
        // nextAnswer already holds the queued answer, 9 or 10; only for 9 is (41, 13) expected to
        // be 0xFF00FFAC, otherwise black, and the next SELECT must show that same answer in state
        // 4.
        assertEquals(queued == 9 ? 0xFF00FFAC : 0xFF000000, pixel(phone.paint(), 41, 13));
        phone.press(Phone.SELECT);
        assertEquals(4, phone.canvas.screenState);
        assertEquals(queued, GameConfig.textIndex);
        // After 800 ms of the frame loop, the answer text must be found red when painted.
        Thread.sleep(800);
        assertTrue(redInGameText(phone.paint()));

        // The next SELECT must close the question, returning to state 2 with questionIndex 1 and
        // the track stopped; SOFT_LEFT then goes to state 6 with the music playing again.
        phone.press(Phone.SELECT);
        assertEquals(2, phone.canvas.screenState);
        assertEquals(1, GameConfig.questionIndex);
        assertNotEquals(2, phone.canvas.sound.getState((byte) 0));
        phone.press(Phone.SOFT_LEFT);
        assertEquals(6, phone.canvas.screenState);
        assertEquals(2, phone.canvas.sound.getState((byte) 0));
    }

    /**
     * The whole width of row 168 is scanned, so red text of any length or position counts.
     */
    static boolean redInGameText(int[] pixels) {
        for (int x = 0; x < 176; x++) {
            if (pixel(pixels, x, GameConfig.gameTextY + 6) == RED) { return true; }
        }
        return false;
    }

    @Test
    public void optionsStoreTheAnswerModesAndARestartLoadsThem() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        // Opening Options must already store ten zeros, one digit per question.
        assertArrayEquals(new String[] {"0000000000"}, phone.canvas.dataStore.readRecords());
        // On question 0, LEFT must keep mode 0 and RIGHT make it 1; after a paint the arrows show
        // their pressed frames, 2 and 4.
        phone.press(Phone.LEFT, Phone.RIGHT);
        phone.paint();
        assertEquals(2, GameConfig.leftArrowFrame);
        assertEquals(4, GameConfig.rightArrowFrame);
        // On question 1, three RIGHTs must stop at mode 2 rather than wrap; nine DOWNs from
        // question 1 stop at 9, the last question, and ten UPs stop at 0.
        phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(9, phone.canvas.selectedIndex);
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(0, phone.canvas.selectedIndex);
        phone.press(Phone.SELECT);
        assertEquals(6, phone.canvas.screenState);
        // The saved record is the ten modes as digits, question 0 first.
        assertArrayEquals(new String[] {"1200000000"}, phone.canvas.dataStore.readRecords());

        // answerModes is static and outlives the restart, so it is cleared first; the restart must
        // then load the stored digits back into it.
        GameConfig.answerModes = new int[GameConfig.answerModeCount];
        phone = phone.restart();
        phone.waitFor(9);
        assertArrayEquals(new int[] {1, 2, 0, 0, 0, 0, 0, 0, 0, 0}, GameConfig.answerModes);
    }

    @Test
    public void helpScrollsInsideItsText() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.paint();
        // last is the highest scrollTop; for example, 14 wrapped lines with 10 visible give last
        // 4.
        int last = phone.canvas.lineCount - GameConfig.visibleTextLines;
        assertTrue(last > 0);
        phone.press(Phone.UP);
        assertEquals(0, phone.canvas.scrollTop);
        // last + 1 DOWNs, one more than needed, must still stop at last.
        for (int i = 0; i <= last; i++) { phone.press(Phone.DOWN); }
        assertEquals(last, phone.canvas.scrollTop);
        phone.paint();
        phone.press(Phone.SELECT);
        assertEquals(6, phone.canvas.screenState);
        // Leaving Help returns to state 6 with scrollTop back at 0.
        assertEquals(0, phone.canvas.scrollTop);
    }

    @Test
    public void settingsToggleSoundAndChangeTheLanguage() throws Exception {
        Phone phone = Phone.toMainMenu(true);
        phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(12, phone.canvas.screenState);
        assertLabels(phone, "Sound: on", "Language");
        // Each SELECT on the sound entry flips soundEnabled, relabels the entry, and stops or
        // restarts channel 0.
        phone.press(Phone.SELECT);
        assertEquals(false, GameConfig.soundEnabled);
        assertEquals("Sound: off", phone.canvas.textTable.getLine(1 + phone.canvas.menuItems[0]));
        assertNotEquals(2, phone.canvas.sound.getState((byte) 0));
        phone.press(Phone.SELECT);
        assertTrue(GameConfig.soundEnabled);
        assertEquals(2, phone.canvas.sound.getState((byte) 0));

        phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(11, phone.canvas.screenState);
        phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(12, phone.canvas.screenState);
        assertEquals("Juego", phone.canvas.textTable.getLine(1));
        assertArrayEquals(new String[] {"unicode_es"}, phone.canvas.langStore.readRecords());
        // The test fails if the settings screen throws while painting in the new language.
        phone.paint();
    }

    @Test
    public void extrasShowAboutAndMoreGamesEndsTheGame() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertEquals(5, phone.canvas.screenState);
        assertEquals(phone.canvas.textTable.getLine(12), phone.canvas.pendingText);
        phone.paint();
        assertTrue(phone.canvas.lineCount > 1);
        phone.press(Phone.SELECT);
        assertEquals(14, phone.canvas.screenState);
        assertLabels(phone, "About", "More games");
        // More games must set exitRequested, and the run loop then ends, leaving thread null.
        phone.press(Phone.DOWN, Phone.SELECT);
        assertTrue(phone.canvas.exitRequested);
        phone.awaitEnd();
        assertNull(phone.canvas.thread);
    }
}
