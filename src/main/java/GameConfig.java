import javax.microedition.lcdui.Image;

/**
 * Shared game state, the images of the current screen and the layout. The layout fits a 176 x 220
 * full screen, with the font's cells fontMetrics wide and 13 pixels high.
 */
public final class GameConfig {

    // Picks the logo in loadImages. run sets only 2, for a stored Spanish or Portuguese language.
    public static int languageId = 1;
    public static boolean soundEnabled = false;

    // One answer mode per question: 0 random, 1 the truth line, 2 the lie line.
    public static final int answerModeCount = 10;
    public static int[] answerModes = new int[answerModeCount];
    public static int questionIndex = 0;
    public static int nextAnswer = 9;
    // The game text is line 1 + textIndex: 7 waiting, 8 analysing, 9 truth, 10 lie.
    public static int textIndex = 7;
    public static boolean blinkState = false;

    // Menus hold line numbers less one, because entries are drawn from line 1 + item.
    public static final int[] mainMenuItems = {0, 1, 2, 3};
    public static final int[] gameMenuItems = {4, 5, 6};
    public static final int[] settingsMenuItems = {19, 21};
    public static final int[] extrasMenuItems = {22, 23};

    public static char[][] alphabet;
    public static final int fontMetrics = 7;
    public static Image whiteFont;
    public static Image redFont;

    public static Image splashImage;
    public static Image logo;
    public static Image menuBackground;
    public static Image menuIcon;
    public static Image selector;
    public static Image background;

    // Strips of frames counted from 1; the frame counters index these arrays.
    public static Image oscilloscopeImage;
    public static SpriteStrip oscilloscopeSprite;
    public static final int[] oscilloscopeFrames = {1, 2, 3, 4};
    public static int oscilloscopeFrame = 0;
    public static Image screen2Image;
    public static SpriteStrip screen2Sprite;
    public static final int[] screen2Frames = {1, 2, 3};
    public static int screen2Frame = 0;
    public static Image screen3Image;
    public static SpriteStrip screen3Sprite;
    public static final int[] screen3Frames = {1, 2, 3, 4, 5, 6, 7};
    public static int screen3Frame = 0;
    // Arrow strip: 1 left, 2 left pressed, 3 right, 4 right pressed.
    public static Image arrowImage;
    public static SpriteStrip arrowSprite;
    public static int leftArrowFrame = 1;
    public static int rightArrowFrame = 3;

    public static final int softKeyY = 205;
    public static final int leftSoftKeyX = 2;
    public static final int rightSoftKeyX = 120;

    public static final int menuY = 44;
    public static final int menuTextY = 50;
    public static final int menuSpacing = 32;
    public static final int menuTextX = 88;
    public static final int menuTextMaxLength = 12;
    public static final int iconX = 28;
    public static final int selectorX = 14;
    // A longer label widens the icon: a second copy, right of the clip edge, extends the first.
    public static final int wideIconX = 18;
    public static final int wideIconClipOffset = 60;
    public static final int wideIconSecondOffset = 20;
    public static final int wideSelectorX = 4;

    public static final int languageMenuY = 44;
    public static final int languageMenuSpacing = 24;

    public static final int aboutTextY = 40;
    public static final int helpTextY = 40;
    public static final int helpWrapWidth = 20;
    public static final int visibleTextLines = 10;

    public static final int oscilloscopeX = 28;
    public static final int oscilloscopeY = 36;
    public static final int screen2X = 16;
    public static final int screen2Y = 104;
    public static final int screen3X = 96;
    public static final int screen3Y = 104;
    public static final int gameTextX = 88;
    public static final int gameTextY = 162;
    public static final int gameTextMaxLength = 7;

    public static final int promptTextY = 120;

    public static final int optionsX = 88;
    public static final int optionsY = 36;
    public static final int optionsSpacing = 16;
    public static final int leftArrowX = 40;
    public static final int rightArrowX = 126;
}
