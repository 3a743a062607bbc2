/*
 * These tests check the rules the game's screens rest on, driven through Phone like the job tests.
 * Answer modes 1 and 2 must fix a question to the truth or lie line, while mode 0 must show both
 * over many questions. Several key codes must act as fire and back, and the texts of all six
 * languages must fit their screens and wrap only at spaces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules the jobs rest on: answer modes, the keys taken as fire and back, the text files. */
public class RulesTest {

    @Test
    public void eachQuestionShowsTheAnswerOfItsMode() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        // Question 0 gets mode 1 and question 1 gets mode 2, SELECT saves, and the next SELECT
        // starts a session in state 2.
        phone.press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        phone.press(Phone.SELECT);
        // seen is indexed by textIndex, and only 9 and 10 may be set.
        boolean[] seen = new boolean[12];
        for (int i = 0; i < 40; i++) {
            int question = GameConfig.questionIndex;
            // Each pass is SELECT to analyse and SELECT to answer; the third SELECT moves on to
            // the next question.
            phone.press(Phone.SELECT, Phone.SELECT);
            int shown = GameConfig.textIndex;
            if (question == 0) { assertEquals(9, shown); }
            else if (question == 1) { assertEquals(10, shown); }
            else { seen[shown] = true; }
            phone.press(Phone.SELECT);
        }
        assertTrue(seen[9] && seen[10]);
        for (int line = 0; line < 12; line++) { assertEquals(line == 9 || line == 10, seen[line]); }
    }

    @Test
    public void softKeyCodesOfHandsetsActAsFireAndBack() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        // Each fire code must open Game (state 6) from the main menu, and the back code at the
        // same index must return to state 1.
        int[] fire = {Phone.SOFT_RIGHT, Phone.SELECT, 53, -22, 22, -203, 57346};
        int[] back = {Phone.SOFT_LEFT, -21, 21, -202, 57345, Phone.SOFT_LEFT, -21};
        for (int i = 0; i < fire.length; i++) {
            phone.press(fire[i]);
            assertEquals("fire " + fire[i], 6, phone.canvas.screenState);
            phone.press(back[i]);
            assertEquals("back " + back[i], 1, phone.canvas.screenState);
        }
        // The emulator's arrows -1 and -4 have game actions, so they are not the soft keys of
        // handsets that send the same codes.
        phone.press(Phone.RIGHT);
        // RIGHT must leave state 1 unchanged; in the game menu, DOWN then UP must bring the
        // selection back to 0 without leaving state 6.
        assertEquals(1, phone.canvas.screenState);
        phone.press(Phone.SELECT, Phone.DOWN, Phone.UP);
        assertEquals(6, phone.canvas.screenState);
        assertEquals(0, phone.canvas.selectedIndex);
    }

    /**
     * Every language's texts keep the rules that keep its screens from throwing, and wrapping
     * breaks the about and help texts only at spaces, losing nothing.
     */
    @Test
    public void everyLanguageWrapsAndFitsItsScreens() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        // wrapText is found with getDeclaredMethod and made accessible; after each call the test
        // reads the number of wrapped lines from lineCount.
        Method wrap = PolygraphCanvas.class.getDeclaredMethod("wrapText", String[].class, int.class, int.class);
        wrap.setAccessible(true);
        String[] names = {"Game", "Juego", "Jeu", "Jogo", "Gioco", "Gra"};
        for (int language = 0; language < 6; language++) {
            // Each pass opens Settings, then Language, moves down one entry per language index,
            // picks it, and returns to the main menu with SOFT_LEFT.
            phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
            for (int i = 0; i < language; i++) { phone.press(Phone.DOWN); }
            phone.press(Phone.SELECT, Phone.SOFT_LEFT);
            assertEquals(1, phone.canvas.screenState);
            assertEquals(names[language], phone.canvas.textTable.getLine(1));

            int[] gameLines = {8, 10, 11};
            for (int i = 0; i < gameLines.length; i++) {
                assertTrue(phone.canvas.textTable.getLine(gameLines[i]).length() <= GameConfig.gameTextMaxLength);
            }
            int[][] texts = {{12, 22}, {13, GameConfig.helpWrapWidth}};
            for (int t = 0; t < texts.length; t++) {
                String text = phone.canvas.textTable.getLine(texts[t][0]);
                String[] lines = (String[]) wrap.invoke(phone.canvas, new String[] {text}, texts[t][1], 1);
                String joined = "";
                for (int i = 0; i < phone.canvas.lineCount; i++) {
                    assertTrue(lines[i], lines[i].length() <= texts[t][1]);
                    // Trimming each line and joining the lines with single spaces must rebuild the
                    // text exactly.
                    joined += (i == 0 ? "" : " ") + lines[i].trim();
                }
                assertEquals(text, joined);
                // At 14 pixels a line from y 40, About fits at most 11 lines (40 + 154 = 194 <=
                // 205), and Help must fill at least the 10 visible lines.
                if (t == 0) { assertTrue(GameConfig.aboutTextY + 14 * phone.canvas.lineCount <= GameConfig.softKeyY); }
                else { assertTrue(phone.canvas.lineCount >= GameConfig.visibleTextLines); }
            }
        }
    }
}
