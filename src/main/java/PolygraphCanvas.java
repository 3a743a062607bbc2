/*
 * Runs the full-screen display of a MIDlet. The constructor starts a thread whose run method loads
 * images, sound, saved settings and text, then repaints every 100 ms until exitRequested is set,
 * and then calls the MIDlet's exit. The byte screenState picks both the paint method that draws
 * each frame and the key handler that takes each key press. Handlers move between states, swap
 * menuItems and call loadImages so that the shared GameConfig images match the new screen. Paint
 * methods also advance timers for splash delays, sprite animation, letter-by-letter text and
 * bouncing text windows, so they change state as well as draw. All text is read from textTable by
 * line number, and the chosen language and the answer modes persist in two SaveStore record
 * stores.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so one object is both the drawing surface and the body of its own repaint
 * thread.
 */
public final class PolygraphCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet, used for vibration, platformRequest and the final exitMIDlet call; run sets
     * it to null once the loop ends.
     */
    public Poligrafo midlet;

    /**
     * Polled by the run loop every 100 ms. It is set by the main menu's exit entry and by the
     * second extras entry.
     */
    public boolean exitRequested = false;
    /**
     * Cleared at the end of run so the finished thread is no longer referenced.
     */
    public Thread thread;
    /**
     * Stays -1 until run starts, and paint draws nothing for that value. From the code: 0 and 10
     * are timed splash screens, 1/6/12/14 are menus, 2/3/4 are the three game phases, 5 and 7 are
     * wrapped text pages, 8 is options, 9 is the sound prompt and 11 is the language list.
     */
    public byte screenState = -1;
    /**
     * Base name of the text resource; loadLanguage opens "/" + language + ".txt". It is replaced
     * by the saved record or by a language-menu choice.
     */
    public String language = "unicode_es";
    /**
     * Single cursor shared by every menu and list. Each key handler clamps it to its own range,
     * and most state changes reset it to 0.
     */
    public int selectedIndex = 0;
    /**
     * Together with scrollEnd, this is the half-open character window [scrollOffset, scrollEnd)
     * for text too long to fit. The two fields always move by the same step, so the window stays 7
     * characters wide after each reset to 0..7.
     */
    public int scrollOffset = 0;
    /**
     * Milliseconds between sprite animation frames. The game key handler switches it between 520,
     * 5 and 500 for the three game phases.
     */
    public long frameInterval = 100;
    /**
     * Time of the last animation frame. In the options screen it is also stamped on left/right
     * presses, which makes the arrows show their pressed frames for 300 ms.
     */
    public long lastAnimTime = 0;
    /**
     * Start time for the 1-second splash delays and for the 100 ms letter-reveal ticks on the game
     * screen.
     */
    public long lastTickTime = 0;
    /**
     * Time of the last step of the bouncing text window; a step happens at most every 250 ms.
     */
    public long lastScrollTime = 0;
    public int scrollEnd = 7;
    /**
     * +1 or -1. The direction is flipped when the window reaches either end of the text.
     */
    public int scrollDir = 1;
    /**
     * Number of leading characters shown when the game text is short enough to show without
     * scrolling. It grows by one per 100 ms tick up to the text length.
     */
    public int visibleChars = 20;

    /**
     * Line-indexed text table. It is reloaded from different resources over time, so the meaning
     * of each line number depends on which loader ran last.
     */
    public TextResources textTable;

    public int[] menuItems = null;
    /**
     * Number of entries wrapText filled on its last call. It bounds paging in the scrollable text
     * state.
     */
    public int lineCount = 0;
    /**
     * Unwrapped text shown by paintTextScreen, which re-wraps it on every frame using wrapWidth.
     */
    public String pendingText = "";
    public int wrapWidth = 0;
    /**
     * Y of the first wrapped line; each following line is drawn 14 px lower.
     */
    public int startY = 0;
    /**
     * Index of the first wrapped line drawn. handleScrollKey keeps it between 0 and lineCount -
     * visibleTextLines.
     */
    public int scrollTop = 0;

    /**
     * Holds one record: one digit per answer mode.
     */
    public SaveStore dataStore = null;
    /**
     * Holds one record: the language resource name. An empty store means the first launch.
     */
    public SaveStore langStore = null;
    public SoundPlayer sound = null;

    /**
     * Replaces textTable's contents with the selected language file. An IOException is ignored,
     * and close is skipped in that case.
     */
    private void loadLanguage() {
        InputStream in = null;

        try
        {
            in = getClass().getResourceAsStream("/"+language+".txt");
            textTable.load(null, in, 0xE45, 0x50);
            in.close();
        } catch (IOException e) {}

    }

    /**
     * Builds the character grid used by TextRenderer from the alphabet resource. The result is
     * returned and not kept in textTable, whose contents are replaced by the next loader.
     */
    private char[][] loadAlphabet() {

        // Only 26 of the 33 columns in each row are filled (c resets once it passes 25). That
        // allows at most 9 × 26 = 234 characters.
        char[][] alphabet = new char[9][33];
        InputStream in = null;
        // Character lines start at index 2 of the loaded table, while c and r track the grid
        // column and row.
        int i = 2, c = 0, r = 0;

        try
        {
            in = getClass().getResourceAsStream("/Alfabeto_unicode.txt");
            textTable.load(null, in, 0x32, 0x276);
            while (textTable.getLine(i) != null) {
                if (c > 25) { c = 0; r += 1; }
                alphabet[r][c] = textTable.getLine(i).charAt(0);
                i += 1; c += 1;
            }
            in.close();
        } catch (IOException e) {}

        return alphabet;
    }

    private void loadUnicodeTable() {

        InputStream in = null;

        try
        {
            in = getClass().getResourceAsStream("/unicode.txt");
            textTable.load(null, in, 0x5B5, 0x38);
            in.close();
        } catch (IOException e) {}

    }

    /**
     * Loading order matters here. The alphabet is read into textTable first, and only then is
     * textTable reloaded with either the language list or the saved language's text, because each
     * load replaces the table's contents.
     */
    public final void run()
    {

        lastTickTime = System.currentTimeMillis();
        // Set before loadImages so that the first splash image is loaded.
        screenState = 0;
        loadImages();

        sound = new SoundPlayer();
        sound.init((byte) 4);
        dataStore = new SaveStore("Datos_Poligrafo");
        langStore = new SaveStore("Idioma_Poligrafo");
        // readRecords is called before recordCount is read so that the count reflects the store's
        // current contents.
        String[] loaded = langStore.readRecords();
        textTable = new TextResources();

        GameConfig.alphabet = loadAlphabet();
        
        // With no saved language this is treated as the first launch: the language list is shown
        // first, and choosing an entry there moves on to state 0.
        if(langStore.recordCount == 0)
        {
            screenState = 11;
            loadImages();
            loadUnicodeTable();
        }
        else
        {
            // Only the es and pt names set languageId here (to 2). Any other saved name leaves
            // languageId as it was. With a saved language, screenState stays 0, so the splash runs
            // next.
            if (loaded[0] != null)
            {
                language = loaded[0];
                if (language.equals("unicode_es") || language.equals("unicode_pt")) { GameConfig.languageId = 2; }
            }
            else { language = "unicode_es"; }
            loadLanguage();
        }
        // The answer modes are stored as one digit string. "0120000000" would give modes 0, 1, 2,
        // 0 and so on. The saved record must have at least answerModeCount characters.
        loaded = dataStore.readRecords();
        if (dataStore.recordCount == 0) {
            // Seeds the store on first run with all modes at 0 (random answer) and zeroes the
            // in-memory array to match.
            dataStore.addRecord("0000000000");
            for (byte i = 0; i < GameConfig.answerModeCount; i += 1) { GameConfig.answerModes[i] = 0; }
        }
        else {
            for (byte i = 0; i < GameConfig.answerModeCount; i += 1) {
                GameConfig.answerModes[i] = Integer.parseInt(loaded[0].substring(i, i + 1));
            }
        }

        // Restarts the timer after loading so the splash's 1-second delay is counted from here and
        // not from the start of run.
        lastTickTime = System.currentTimeMillis();
        // Paint does all timing and animation, so this loop only asks for a repaint roughly every
        // 100 ms. That also limits any animation interval to about 100 ms.
        while(!exitRequested)
        {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) { }
        }
        // Runs once exitRequested is set. It releases the MIDlet, stops channel 0 and drops the
        // player and thread references.
        midlet.exitMIDlet();
        midlet = null;
        sound.stop((byte) 0);
        sound = null;
        thread = null;
    }

	/**
	 * Does nothing while sound is disabled. Otherwise it reuses the handle: the previous player on
	 * it is closed before the named track is loaded, prefetched and started, so the track always
	 * restarts from the beginning.
	 */
	private void playMusic(byte soundHandle, String name)
	{
		if ((GameConfig.soundEnabled))
		{
            sound.close(soundHandle);
            sound.load(name, soundHandle);
            sound.prefetch(soundHandle);
            sound.start(soundHandle);
		}
	}

    private void paintLanguageMenu(Graphics g)
    {
        int y = GameConfig.languageMenuY;

        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawImage(GameConfig.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameConfig.logo, 0, 0, Graphics.LEFT | Graphics.TOP);

        // The count of 6 matches the 0..5 clamp and the six cases in handleLanguageKey.
        for (byte i = 0; i < 6; i++) {

           if (selectedIndex==i) {
               TextRenderer.drawText(g, getWidth()/2, y, 1, GameConfig.redFont, textTable.getLine(0x02 + i), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
            }
            else { TextRenderer.drawText(g, getWidth()/2, y, 1, GameConfig.whiteFont, textTable.getLine(0x02 + i), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }
           y += GameConfig.languageMenuSpacing;
        }
        TextRenderer.drawText(g, GameConfig.rightSoftKeyX, GameConfig.softKeyY, 4, GameConfig.redFont, "OK", GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
    }

    /**
     * States not listed here, such as -1 before run starts, draw nothing for that frame.
     */
    public final void paint(Graphics g)
    {
        switch(screenState) {
            case 0:
            case 10:
                paintSplash(g);
            break;
            case 1:
            case 6:
            case 12:
            case 14:
                paintMenu(g);
            break;
            case 5:
            case 7:
                paintTextScreen(g);
            break;
            case 2:
            case 3:
            case 4:
                paintGameScreen(g);
            break;
            case 8:
                paintOptions(g);
            break;
            case 9:
                paintSoundPrompt(g);
            break;
            case 11:
                paintLanguageMenu(g);
            break;
        }
    }

    // Splits each input line into chunks of wrapWidth characters, breaking at spaces
    private String[] wrapText (String[] in, int wrapWidth, int lines) {
        // The output has a fixed capacity of 100 entries. lineCount records how many were filled.
        String[] out = new String[100];
        int o = 0, cut = 0, i = 0, shift = 0;
        for(byte cont = 0; cont < lines; cont +=1) {
            shift = 0; i = 0; cut = wrapWidth;
            // Number of full windows expected for this line. It is recomputed below whenever
            // padding shifts later text to the right.
            int chunks = in[cont].length() / wrapWidth;
            for (int j = 0; j < chunks; j++) {
                out[o] = in[cont].substring(i, cut);
                // A window that ends mid-word is cut back to its last space and padded with spaces
                // to wrapWidth. With width 4 and "ab cd efgh", the first window "ab c" becomes "ab
                // ", the next window starts at index 2, and chunks grows from 10/4 = 2 to (10+2)/4
                // = 3.
                if (out[o].charAt(wrapWidth - 1) != ' ')  {
                    for (int k = wrapWidth - 1; k > 0; k--)  {
                        if (out[o].charAt(k) == ' ')   {
                            out[o] = out[o].substring(0, k);
                            for (byte c = 0; c < (wrapWidth - k); c++) { out[o] = out[o] + " "; }
                            cut = i + k;
                            i = cut;
                            cut += wrapWidth;
                            shift += (wrapWidth - k);
                            chunks = ((in[cont].length() + shift) / wrapWidth);
                            break;
                        }
                    }
                }
                else {i = cut; cut += wrapWidth;}
                // Leading spaces are dropped so that a window starting right after a break does
                // not begin with blanks.
                int z = 0;
                while(out[o].charAt(z) == ' '){ z++; }
                out[o] = out[o].substring(z, wrapWidth);
                o += 1;
             }
            // Steps back one window so the rest of the line, from there to the end, becomes one
            // final shorter entry.
            i = cut - wrapWidth;
            int r = in[cont].length();
            out[o] = in[cont].substring(i, r);
            o++;
        }
        this.lineCount = o;
        return out;
    }

    /**
     * Re-wraps pendingText on each frame, which also refreshes lineCount before the drawing loop
     * uses it.
     */
    private void paintTextScreen(Graphics g)
    {
        g.drawImage(GameConfig.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameConfig.logo, 0, 0, Graphics.LEFT | Graphics.TOP);
        int  y = startY, total;
        String[] text = new String[22];
        text[0] = pendingText;
        text = wrapText(text, wrapWidth, 1);
        
        // State 5 draws every wrapped line. State 7 draws a fixed-size page of visibleTextLines
        // lines starting at scrollTop, and its key handler moves that page.
        if (screenState == 5) { total = lineCount; }
        else { total = GameConfig.visibleTextLines; }

        for(int i = scrollTop; i < total + scrollTop; i++)
        {
            TextRenderer.drawText(g, getWidth()/2 - 3, y, 1, GameConfig.whiteFont, text[i].trim(), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
            y += 14;
        }
        TextRenderer.drawText(g, GameConfig.rightSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x0F), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
    }

    /**
     * Draws the three animated strips, the current game text, the soft-key labels and an indicator
     * dot, and advances the animation, letter-reveal and bouncing-window timers. Only state 3
     * plays music here.
     */
    private void paintGameScreen(Graphics g)
    {
        g.drawImage(GameConfig.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameConfig.logo, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Each strip image holds equal-width frames side by side, so the frame width is the image
        // width divided by the frame count: 4, 3 and 7 for the three strips.
        GameConfig.oscilloscopeSprite.drawFrame(g, GameConfig.oscilloscopeFrames[GameConfig.oscilloscopeFrame] , GameConfig.oscilloscopeX, GameConfig.oscilloscopeY, GameConfig.oscilloscopeImage.getHeight(), GameConfig.oscilloscopeImage.getWidth() / 4);
        GameConfig.screen2Sprite.drawFrame(g, GameConfig.screen2Frames[GameConfig.screen2Frame], GameConfig.screen2X, GameConfig.screen2Y, GameConfig.screen2Image.getHeight(), GameConfig.screen2Image.getWidth() / 3);
        GameConfig.screen3Sprite.drawFrame(g, GameConfig.screen3Frames[GameConfig.screen3Frame], GameConfig.screen3X, GameConfig.screen3Y, GameConfig.screen3Image.getHeight(), GameConfig.screen3Image.getWidth() / 7);

        // Text longer than gameTextMaxLength shows only the 7-character bouncing window. Shorter
        // text shows its first visibleChars characters, so it appears one letter at a time.
        if(textTable.getLine(1 + GameConfig.textIndex).length() > GameConfig.gameTextMaxLength) {
            TextRenderer.drawText(g, GameConfig.gameTextX, GameConfig.gameTextY, 1, GameConfig.redFont, textTable.getLine(1 + GameConfig.textIndex).substring(scrollOffset, scrollEnd), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
        }
        else { TextRenderer.drawText(g, GameConfig.gameTextX, GameConfig.gameTextY, 1, GameConfig.redFont, textTable.getLine(1 + GameConfig.textIndex).substring(0, visibleChars), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }

        // Animation advances once per frameInterval. In state 3 the 5 ms interval is reached on
        // every repaint, so the limit there is the roughly 100 ms repaint rate.
        if(System.currentTimeMillis() - lastAnimTime >= frameInterval)
        {
            lastAnimTime = System.currentTimeMillis();

			// The two side strips move only in state 3, while the oscilloscope strip and
			// blinkState change in every game state. Each index wraps to 0 after its last frame.
			if(screenState == 3) { GameConfig.screen2Frame++; GameConfig.screen3Frame++; }
			GameConfig.oscilloscopeFrame += 1;
			GameConfig.blinkState = !GameConfig.blinkState;

			if(GameConfig.screen2Frame > GameConfig.screen2Frames.length - 1) { GameConfig.screen2Frame = 0; }
			if(GameConfig.screen3Frame > GameConfig.screen3Frames.length - 1) { GameConfig.screen3Frame = 0; }
			if(GameConfig.oscilloscopeFrame > GameConfig.oscilloscopeFrames.length - 1) { GameConfig.oscilloscopeFrame = 0; }

        }
        // The small dot at (41, 12) is drawn in colour when the answer already chosen for the next
        // reveal is 9, and in black otherwise.
        if(GameConfig.nextAnswer == 9) { g.setColor(0xFFAC); } else { g.setColor(0x000000); }

        g.fillRoundRect(41, 12, 2, 2, 5, 5);

        // Adds one visible character per 100 ms. The length check stops at the text length, which
        // keeps the substring above in range.
        if(System.currentTimeMillis() - lastTickTime >= 100)
        {
            lastTickTime = System.currentTimeMillis();

            if(textTable.getLine(1 + GameConfig.textIndex).length() > visibleChars) { visibleChars += 1; }
        }
        // In state 3, channel 0 is restarted with the track whenever the player's state is not 2.
        if(3 == screenState && 2 != sound.getState((byte) 0))
	    {
            playMusic((byte) 0, "/Sonido1.mid");
	    }
        // The back label is shown only in state 2 because handleGameKey reacts to back only there.
        if(2 == screenState) { TextRenderer.drawText(g, GameConfig.leftSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x10), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }

        // Bounces the window across long text. For a 10-character line the window goes 0..7, 1..8,
        // 2..9, 3..10, then reverses because scrollEnd reached the length, and reverses again once
        // a step would make scrollOffset negative.
        if(System.currentTimeMillis() - lastScrollTime >= 250)
        {
            lastScrollTime = System.currentTimeMillis();
            if(textTable.getLine(1 + GameConfig.textIndex).length() > GameConfig.gameTextMaxLength) {
                if (scrollEnd >= textTable.getLine(1 + GameConfig.textIndex).length()) { scrollDir *= -1; }
                if ((scrollOffset + scrollDir) < 0) { scrollDir *= -1;  }
                scrollOffset += scrollDir; scrollEnd += scrollDir;
            }
        }

        TextRenderer.drawText(g, GameConfig.rightSoftKeyX + 4, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x0F), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
    }

    /**
     * Shows a splash image for one second from lastTickTime, then changes state. State 0 goes to
     * the sound prompt. State 10 draws the logo over its image and then opens the main menu with
     * menu music.
     */
    private void paintSplash(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(GameConfig.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if(10 == screenState) { g.drawImage(GameConfig.logo, 0, 0, Graphics.LEFT | Graphics.TOP); }

        if(System.currentTimeMillis() - lastTickTime >= 1000)
        {
            // Returns right after switching so the state-1 setup below does not also run for the
            // first splash.
            if (screenState == 0) { screenState = 9; loadImages(); return;}
            screenState = 1;
            menuItems = GameConfig.mainMenuItems;
            playMusic((byte) 0, "/menu.mid");
            loadImages();
        }
    }

    private void paintSoundPrompt(Graphics g)
    {
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);

        GameConfig.oscilloscopeSprite.drawFrame(g, GameConfig.oscilloscopeFrames[GameConfig.oscilloscopeFrame] , GameConfig.oscilloscopeX, GameConfig.oscilloscopeY, GameConfig.oscilloscopeImage.getHeight(), GameConfig.oscilloscopeImage.getWidth() / 4);

        TextRenderer.drawText(g, getWidth()/2, GameConfig.promptTextY, 1, GameConfig.redFont, textTable.getLine(0x11), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
        TextRenderer.drawText(g, GameConfig.leftSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x13), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
        TextRenderer.drawText(g, GameConfig.rightSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x12), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);

        if(System.currentTimeMillis() - lastAnimTime >= frameInterval)
        {
            lastAnimTime = System.currentTimeMillis();

            GameConfig.oscilloscopeFrame += 1;
            if(GameConfig.oscilloscopeFrame > GameConfig.oscilloscopeFrames.length - 1) { GameConfig.oscilloscopeFrame = 0; }
        }
    }

    private void paintOptions(Graphics g)
    {
        g.drawImage(GameConfig.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameConfig.logo, 0, 0, Graphics.LEFT | Graphics.TOP);

        int y = GameConfig.optionsY;

        for(byte i = 0; i < GameConfig.answerModeCount; i += 1)
        {
            // A mode value outside 0..2 draws no text, but y still advances so later rows keep
            // their positions.
            switch (GameConfig.answerModes[i])
            {
                case 0:
                    if(selectedIndex == i)
                    {
                        TextRenderer.drawText(g, GameConfig.optionsX, y, 1, GameConfig.redFont, textTable.getLine(0x0E), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);

                        GameConfig.arrowSprite.drawFrame( g, GameConfig.leftArrowFrame, GameConfig.leftArrowX, y , GameConfig.arrowImage.getHeight(), GameConfig.arrowImage.getWidth()/4);
                        GameConfig.arrowSprite.drawFrame( g, GameConfig.rightArrowFrame, GameConfig.rightArrowX, y , GameConfig.arrowImage.getHeight(), GameConfig.arrowImage.getWidth()/4);
                    }
                    else { TextRenderer.drawText(g, GameConfig.optionsX, y, 1, GameConfig.whiteFont, textTable.getLine(0x0E), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }
                    break;
                case 1:
                    if(selectedIndex == i)
                    {
                        TextRenderer.drawText(g, GameConfig.optionsX, y, 1, GameConfig.redFont, textTable.getLine(0x0A), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
                        GameConfig.arrowSprite.drawFrame( g, GameConfig.leftArrowFrame, GameConfig.leftArrowX, y , GameConfig.arrowImage.getHeight(), GameConfig.arrowImage.getWidth()/4);
                        GameConfig.arrowSprite.drawFrame( g, GameConfig.rightArrowFrame, GameConfig.rightArrowX, y , GameConfig.arrowImage.getHeight(), GameConfig.arrowImage.getWidth()/4);
                    }
                    else { TextRenderer.drawText(g, GameConfig.optionsX, y, 1, GameConfig.whiteFont, textTable.getLine(0x0A), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }
                    break;
                case 2:
                    if(selectedIndex == i)
                    {
                        TextRenderer.drawText(g, GameConfig.optionsX, y, 1, GameConfig.redFont, textTable.getLine(0x0B), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
                        GameConfig.arrowSprite.drawFrame( g, GameConfig.leftArrowFrame, GameConfig.leftArrowX, y , GameConfig.arrowImage.getHeight(), GameConfig.arrowImage.getWidth()/4);
                        GameConfig.arrowSprite.drawFrame( g, GameConfig.rightArrowFrame, GameConfig.rightArrowX, y , GameConfig.arrowImage.getHeight(), GameConfig.arrowImage.getWidth()/4);
                    }
                    else { TextRenderer.drawText(g, GameConfig.optionsX, y, 1, GameConfig.whiteFont, textTable.getLine(0x0B), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }
                break;
            }
            y += GameConfig.optionsSpacing;
        }

        TextRenderer.drawText(g, GameConfig.rightSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x0F), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
        // Shows the pressed arrow frames (2 and 4) for 300 ms after handleOptionsKey stamps
        // lastAnimTime, then the resting frames (1 and 3).
        if(System.currentTimeMillis() - lastAnimTime <= 300) { GameConfig.leftArrowFrame = 2; GameConfig.rightArrowFrame = 4; }
        else { GameConfig.leftArrowFrame = 1; GameConfig.rightArrowFrame = 3; }

    }

    /**
     * Draws each menuItems entry with an icon. The selected entry gets the selector image and the
     * red font, and the others use the white font. Icon layout depends on whether the entry's text
     * is longer than menuTextMaxLength.
     */
    private void paintMenu(Graphics g)
    {
        int y = GameConfig.menuY;
        int text_y = GameConfig.menuTextY;

        g.drawImage(GameConfig.menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameConfig.logo, 0, 0, Graphics.LEFT | Graphics.TOP);

        for(byte i = 0; i < menuItems.length; i += 1)
        {
            if(i == selectedIndex)
            {
                // Long entries draw the icon at wideIconX and then a second copy at
                // wideIconSecondOffset under a clip starting at wideIconX + wideIconClipOffset, so
                // only the part of the second copy right of that x shows. The clip is then reset
                // to the full screen.
                if(textTable.getLine(1 + menuItems[i]).length() > GameConfig.menuTextMaxLength)
                {
                    g.drawImage(GameConfig.menuIcon, GameConfig.wideIconX, y, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(GameConfig.menuIcon, GameConfig.wideIconX, y, Graphics.LEFT | Graphics.TOP);									
                    g.setClip(GameConfig.wideIconX +  GameConfig.wideIconClipOffset, 0, getWidth(), getHeight());
                    g.drawImage(GameConfig.menuIcon, GameConfig.wideIconX + GameConfig.wideIconSecondOffset, y, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.drawImage(GameConfig.selector, GameConfig.wideSelectorX, y, Graphics.LEFT | Graphics.TOP);
                    TextRenderer.drawText(g, GameConfig.menuTextX, text_y, 1, GameConfig.redFont, textTable.getLine(1 + menuItems[i]), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
                }
                else
                {
                    g.drawImage(GameConfig.selector, GameConfig.selectorX, y, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(GameConfig.menuIcon, GameConfig.iconX, y, Graphics.LEFT | Graphics.TOP);
                    TextRenderer.drawText(g, GameConfig.menuTextX, text_y, 1, GameConfig.redFont, textTable.getLine(1 + menuItems[i]), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
                }
            }
            else
            {
                if(textTable.getLine(1 + menuItems[i]).length() > GameConfig.menuTextMaxLength)
                {
                    g.drawImage(GameConfig.menuIcon, GameConfig.wideIconX, y, Graphics.LEFT | Graphics.TOP);
                    g.setClip(GameConfig.wideIconX + GameConfig.wideIconClipOffset, 0, getWidth(), getHeight());
                    g.drawImage(GameConfig.menuIcon, GameConfig.wideIconX + GameConfig.wideIconSecondOffset, y, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, getWidth(), getHeight());
                    TextRenderer.drawText(g, GameConfig.menuTextX, text_y, 1, GameConfig.whiteFont, textTable.getLine(1 + menuItems[i]), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
                }
                else
                {
                    g.drawImage(GameConfig.menuIcon, GameConfig.iconX, y, Graphics.LEFT | Graphics.TOP);
                    TextRenderer.drawText(g, GameConfig.menuTextX, text_y, 1, GameConfig.whiteFont, textTable.getLine(1 + menuItems[i]), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
                }
            }
            y += GameConfig.menuSpacing;
            text_y += GameConfig.menuSpacing;
        }
        // The back label appears only in the submenus (6, 12, 14), the only states handleMenuKey
        // lets the user leave with back.
        if(6 == screenState || 12 == screenState || screenState == 14) { TextRenderer.drawText(g, GameConfig.leftSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x10), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D); }
        TextRenderer.drawText(g, GameConfig.rightSoftKeyX, GameConfig.softKeyY, 4, GameConfig.whiteFont, textTable.getLine(0x0F), GameConfig.fontMetrics, GameConfig.alphabet, 0x0D);
        // Applies the same 250 ms bounce stepping as the game screen, driven by the selected
        // entry's text length. Moving the cursor resets the window to 0..7.
        if(System.currentTimeMillis() - lastScrollTime >= 250)
        {
            lastScrollTime = System.currentTimeMillis();

            if(textTable.getLine(1 + menuItems[selectedIndex]).length() > GameConfig.menuTextMaxLength)
            {
                if ((scrollEnd >= textTable.getLine(1 + menuItems[selectedIndex]).length())) { scrollDir *= -1; }
                if ((scrollOffset + scrollDir) < 0) { scrollDir *= -1;  }
                scrollOffset += scrollDir; scrollEnd += scrollDir;
            }
        }
    }

    /**
     * Drops every screen-specific image and sprite strip, then requests garbage collection to free
     * heap before the next set is loaded. The two font images are not touched.
     */
    private static void releaseImages() {
        GameConfig.splashImage = null;
        GameConfig.logo = null;
        GameConfig.menuBackground = null;
        GameConfig.menuIcon = null;
        GameConfig.selector = null;
        GameConfig.background = null;
        GameConfig.arrowImage = null;
        GameConfig.arrowSprite = null;
        GameConfig.screen2Image = null;
        GameConfig.screen2Sprite = null;
        GameConfig.screen3Image = null;
        GameConfig.screen3Sprite = null;
        GameConfig.oscilloscopeImage = null;
        GameConfig.oscilloscopeSprite = null;
        System.gc();
    }

    /**
     * Loads only the images that the current screenState's paint method uses. Set screenState
     * before calling this.
     */
    private void loadImages()
    {
        // Because everything is released first, any image not loaded below for this state is null
        // afterwards.
        releaseImages();
        try
        {
            // The fonts are loaded once and kept across screens, since every text-drawing screen
            // uses them.
            if (GameConfig.whiteFont == null) { GameConfig.whiteFont = Image.createImage("/Letras_Blancas.png"); }
            if (GameConfig.redFont== null) { GameConfig.redFont = Image.createImage("/Letras_Roja.png"); }

            switch(screenState)
            {
                case 0:
                    GameConfig.splashImage = Image.createImage("/kitmaker.png");
                break;
                case 6:
                case 1:
                case 12:
                case 14:
                    GameConfig.menuIcon = Image.createImage("/icono-opciones.png");
                    GameConfig.menuBackground = Image.createImage("/backmenu.png");
                    GameConfig.selector = Image.createImage("/selector.png");
                    // languageId 1 to 7 selects a logo. Any other value leaves logo null after the
                    // release above.
                    switch(GameConfig.languageId)
                    {
                        case 1:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 2:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 3:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 4:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 5:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 6:
                    	    GameConfig.logo = Image.createImage("/logo-ruso.png");
                        break;
                          case 7:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                    }
                break;
                case 2:
                case 3:
                case 4:
                    GameConfig.background = Image.createImage("/osciloscopio2.png");
                    GameConfig.screen2Image = Image.createImage("/pantallitas2.png");
                    GameConfig.screen2Sprite = new SpriteStrip(GameConfig.screen2Image);
                    GameConfig.screen3Image = Image.createImage("/pantallitas3.png");
                    GameConfig.screen3Sprite = new SpriteStrip(GameConfig.screen3Image);
                    GameConfig.oscilloscopeImage = Image.createImage("/pantallitas-osciloscopio.png");
                    GameConfig.oscilloscopeSprite = new SpriteStrip(GameConfig.oscilloscopeImage);
                    GameConfig.menuIcon = Image.createImage("/icono-opciones_2.png");
                    switch(GameConfig.languageId)
                    {
                        case 1:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 2:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 3:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 4:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 5:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 6:
                    	    GameConfig.logo = Image.createImage("/logo-ruso.png");
                        break;
                        case 7:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                    }
                break;
                // The language list (11), the options screen (8) and both text pages (5, 7) share
                // one background, logo and arrow strip.
                case 7:
                case 5:
                case 11:
                case 8:
                    switch(GameConfig.languageId)
                    {
                        case 0x01:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 0x02:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 0x03:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 0x04:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 0x05:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 0x06:
                    	    GameConfig.logo = Image.createImage("/logo-ruso.png");
                        break;
                          case 0x07:
                	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                    }
                    GameConfig.background = Image.createImage("/back-general.png");
                    GameConfig.arrowImage = Image.createImage("/Flechas.png");
                    GameConfig.arrowSprite = new SpriteStrip(GameConfig.arrowImage);
                break;
                case 9:
                    GameConfig.oscilloscopeImage = Image.createImage("/pantallitas-osciloscopio.png");
                    GameConfig.oscilloscopeSprite = new SpriteStrip(GameConfig.oscilloscopeImage);
                break;
                case 10:
                    GameConfig.splashImage = Image.createImage("/portada.png");
                    switch(GameConfig.languageId)
                    {
                        case 0x01:
                            GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 0x02:
                            GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 0x03:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 0x04:
                    	    GameConfig.logo = Image.createImage("/logo.png");
                        break;
                        case 0x05:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                        case 0x06:
                    	    GameConfig.logo = Image.createImage("/logo-ruso.png");
                        break;
                          case 0x07:
                    	    GameConfig.logo = Image.createImage("/logo-ingles.png");
                        break;
                    }
                break;
            }
        }
        catch(Exception e) { System.out.println("error al cargar");  }
    }

    /**
     * Uses screenState to send each key to the handler for the current screen. The splash states 0
     * and 10 have no handler, so keys are ignored there.
     */
    public final void keyPressed(int keyCode)
    {
        int gameAction = 0;

        // getGameAction can throw for key codes the device does not map. gameAction then stays 0,
        // and the raw-code checks in the handlers still apply.
        try { gameAction = getGameAction(keyCode); } catch(Exception e) { }

        switch(screenState)
        {
            case 6:
            case 1:
	    case 12:
	    case 14:
                handleMenuKey(keyCode, gameAction);
            break;
            case 2:
            case 3:
	    case 4:
                handleGameKey(keyCode, gameAction);
            break;
            case 5:
                handleTextKey(keyCode, gameAction);
            break;
            case 7:
                handleScrollKey(keyCode, gameAction);
            break;
            case 8:
                handleOptionsKey(keyCode, gameAction);
            break;
            case 9:
                handleSoundPromptKey(keyCode, gameAction);
            break;
            case 11:
                handleLanguageKey(keyCode, gameAction);
            break;
        }
    }
    private void handleSoundPromptKey(int keyCode, int gameAction)
    {
        // The '5' key works as fire on every screen. Likewise '2', '8', '4' and '6' work as up,
        // down, left and right.
        if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction))
        {
			GameConfig.soundEnabled  = true;
            screenState = 10;
            // Restarting the timer makes the state-10 splash last a full second from this key
            // press.
            lastTickTime = System.currentTimeMillis();
            loadImages();
        }
        else if( isBackKey(keyCode, gameAction))
        {
			GameConfig.soundEnabled = false;
            screenState = 10;
            lastTickTime = System.currentTimeMillis();
            loadImages();
        }
    }

    /**
     * Fire leaves the text page for the extras menu. Other keys do nothing because state 5 shows
     * all lines at once.
     */
    private void handleTextKey(int keyCode, int gameAction)
    {
        if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction))
        {
	    screenState = 14;
            menuItems = GameConfig.extrasMenuItems;
            loadImages();
        }
    }

    /**
     * Fire returns to the game menu and resets the page to the top. Up and down move the page one
     * line at a time.
     */
    private void handleScrollKey(int keyCode, int gameAction)
    {
        if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction))
        {
            screenState = 6;
            menuItems = GameConfig.gameMenuItems;
            selectedIndex = 0;
            loadImages();
            scrollTop = 0;
        }
        else if ( gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
            scrollTop -= 1;
            if (scrollTop < 0) { scrollTop = 0; }
        }
        else if ( gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
            scrollTop += 1;
            // Undoes the step if the page would run past the last wrapped line. With lineCount 12
            // and 8 visible lines, scrollTop stays within 0..4.
            if(scrollTop + GameConfig.visibleTextLines > lineCount) { scrollTop -= 1; }
        }
    }

    private void handleLanguageKey(int keyCode, int gameAction)
    {
        if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction))
	{
            // Maps list positions 0..5 to a resource name and a languageId. No entry here assigns
            // id 6.
            switch (selectedIndex) {
                case 0x00:
                language = "unicode_en";
                GameConfig.languageId = 1;
                break;
                case 0x01:
                language = "unicode_es";
                GameConfig.languageId = 2;
                break;
                case 0x02:
                language = "unicode_fr";
                GameConfig.languageId = 3;
                break;
                case 0x03:
                language = "unicode_pt";
                GameConfig.languageId = 4;
                break;
                case 0x04:
                language = "unicode_it";
                GameConfig.languageId = 5;
                break;
                case 0x05:
                language = "unicode_pl";
                GameConfig.languageId = 7;
                break;
            }
            // Re-reads the store so recordCount shows whether a language was already saved. With
            // none saved (first launch) startup continues at splash state 0; otherwise the
            // settings menu (12) is shown again.
            langStore.readRecords();
            screenState = (langStore.recordCount == 0) ? (byte) 0 : 12;
            langStore.deleteRecords();
            langStore.addRecord(language);
            // Replaces the language-list table with the chosen language's text. loadImages then
            // uses the new languageId to pick the logo.
            loadLanguage();
            loadImages();
            selectedIndex = 0;
            lastTickTime = System.currentTimeMillis();
	}
        else if( gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
            selectedIndex -= 1;
            if(selectedIndex < 0) { selectedIndex = 0; }
        }
        else if( gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
            selectedIndex += 1;
            if(selectedIndex >= 6) { selectedIndex = 5; }
        }
    }

    /**
     * Up and down move between modes. Left and right change the selected mode within 0..2. Fire
     * saves all modes and returns to the game menu.
     */
    private void handleOptionsKey(int keyCode, int gameAction)
    {
        if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction))
        {
            // Builds one digit per mode. Modes {1, 0, 2, ...} become "102..." and replace the
            // single stored record, which run later parses back one character per mode.
            String opt = "";
            for(byte j = 0; j < GameConfig.answerModeCount; j += 1)
            {
                opt += String.valueOf(GameConfig.answerModes[j]);
            }
            dataStore.deleteRecords();
            dataStore.addRecord(opt);
            screenState = 6;
            menuItems = GameConfig.gameMenuItems;
            selectedIndex = 0;
            loadImages();
        }
        else if( gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
            selectedIndex -= 1;
            if(selectedIndex < 0) { selectedIndex = 0; }
        }
        else if( gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
            selectedIndex += 1;
            if(selectedIndex >= GameConfig.answerModeCount) { selectedIndex = GameConfig.answerModeCount - 1; }
        }
        else if( gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
        {
            // Clamps each mode to 0..2 so that it always fits in one stored digit.
            if(GameConfig.answerModes[selectedIndex] > 0) { GameConfig.answerModes[selectedIndex] -= 1; }
            lastAnimTime = System.currentTimeMillis();
        }
        else if( gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
        {
            if(GameConfig.answerModes[selectedIndex] < 2) { GameConfig.answerModes[selectedIndex] += 1; }
            lastAnimTime = System.currentTimeMillis();
        }
    }

    /**
     * Fire cycles the game through states 2 → 3 → 4 → 2. Back works only in state 2, where it
     * returns to the game menu with menu music.
     */
    private void handleGameKey(int keyCode, int gameAction)
    {

        if( isBackKey(keyCode, gameAction)) {
            if (screenState == 2) {
                screenState = 6;
                menuItems = GameConfig.gameMenuItems;
                selectedIndex = 0;
                loadImages();
                sound.stop((byte) 0);
                playMusic((byte) 0, "/menu.mid");
            }
        }
        else if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction)) {
            // Clears the reveal count. States 2 and 4 then set it to the full text length so their
            // line appears at once, while state 3 leaves it at 0 so the answer is revealed one
            // letter at a time.
            visibleChars = 0;
            switch (screenState) {
                case 2:
                    frameInterval = 5;
                    GameConfig.textIndex = 8;
                    visibleChars = textTable.getLine(1 + GameConfig.textIndex).length();
                    midlet.getDisplay().vibrate(500);
                    screenState = 3;
                    break;
                case 3:
                    frameInterval = 500;
                    // Shows the answer chosen earlier, then moves questionIndex on, wrapping at
                    // answerModeCount. It then picks the next answer from that question's mode: 0
                    // gives a random 9 or 10, 1 always gives 9 and 2 always gives 10.
                    GameConfig.textIndex = GameConfig.nextAnswer;
                    GameConfig.questionIndex ++;
                    if (GameConfig.questionIndex >= GameConfig.answerModeCount) { GameConfig.questionIndex = 0; }
                    if (GameConfig.answerModes[GameConfig.questionIndex] == 0) { GameConfig.nextAnswer = randomInRange(9, 10); }
                    else if (GameConfig.answerModes[GameConfig.questionIndex] == 1) { GameConfig.nextAnswer = 9; }
                    else if(GameConfig.answerModes[GameConfig.questionIndex] == 2) { GameConfig.nextAnswer = 10; }
                    visibleChars = 0;
                    screenState = 4;
                    break;
                case 4:
                    frameInterval = 520;
                    GameConfig.textIndex = 7;
                    sound.stop((byte) 0);
                    screenState = 2;
                    visibleChars = textTable.getLine(1 + GameConfig.textIndex).length();
                    scrollOffset = 0;
                    scrollEnd = 7;
                    break;
            }
        }
    }

    /**
     * Returns a value from i to j when 0 ≤ i ≤ j. Java's remainder keeps the dividend's sign, so
     * nextInt() % (j + 1) lies in -j..j, and draws below i are retried. For i = 9 and j = 10 only
     * 9 or 10 are accepted.
     */
    private static int randomInRange(int i, int j) {
        Random r = new Random();
        int drawn = r.nextInt() % (j + 1);
        while (drawn < i) {
            drawn = r.nextInt() % (j + 1);
        }
        return drawn;
    }

    /**
     * Handles the main menu (1) and its three submenus. Back returns from a submenu to the main
     * menu. Fire acts on selectedIndex according to the current menu. Up and down move the cursor.
     */
    private void handleMenuKey(int keyCode, int gameAction)
    {
        if( isBackKey(keyCode, gameAction))
        {
            if(screenState == 6 || screenState == 12 || screenState == 14)
            {
                screenState = 1;
                menuItems = GameConfig.mainMenuItems;
                loadImages();
                selectedIndex = 0;
            }
        }
        else if( gameAction == Canvas.FIRE  || keyCode == Canvas.KEY_NUM5 || isFireKey(keyCode, gameAction))
        {
            if(screenState == 1)
            {
                switch(selectedIndex)
                {
                    case 0:
                        screenState = 6;
                        menuItems = GameConfig.gameMenuItems;
                    break;
                    case 1:
                        screenState = 12;
                        menuItems = GameConfig.settingsMenuItems;
                        menuItems[0] = (GameConfig.soundEnabled) ? 19 : 20;
                        selectedIndex = 0;
                    break;
                    case 2:
                        screenState = 14;
                        menuItems = GameConfig.extrasMenuItems;
                        selectedIndex = 0;
                        loadImages();
                    break;
                    case 3:
                        exitRequested = true;
                    break;
                }
            }
            else if(screenState == 12)
            {
                switch(selectedIndex)
                {
                    case 0:
                        
                    // Turning sound on restarts channel 0 with the menu track.
                    if(GameConfig.soundEnabled) {
                            GameConfig.soundEnabled = false;
                            sound.stop((byte) 0);
                            menuItems[0] = 20; }
                                else { GameConfig.soundEnabled = true;
                                       menuItems[0] = 19;
                                       sound.stop((byte) 0);
                                       playMusic((byte) 0, "/menu.mid");
                
                                }
                    break;

                    case 1:
                        screenState = 11;
                        loadImages();
                        loadUnicodeTable();
                        selectedIndex = 0;
                    break;

                }
            }
            else if(screenState == 14)
            {
                switch(selectedIndex)
                {
                    case 0:
                        screenState = 5;
                        pendingText = textTable.getLine(12);
                        wrapWidth = 22;
                        startY = GameConfig.aboutTextY;
                        loadImages();
                    break;
                    case 1:
                        // Asks the platform to handle the request string, then sets exitRequested
                        // whether or not the request throws.
                        try {midlet.platformRequest("http://wap.games.example/?srcinfo=GMG");}
                        catch(ConnectionNotFoundException excep) {
                        exitRequested = true; }
                        exitRequested = true;
                    break;        
                }   
            }
            else
            {
                switch(selectedIndex)
                {
                    // Starts a round in state 2. The answer for question 0 is picked from its
                    // mode, the waiting text is shown in full, menu music is stopped and the game
                    // images are loaded.
                    case 0:
                        screenState = 2;
                        frameInterval = 520;

                        visibleChars = 0;
                        GameConfig.questionIndex = 0;
                        if (GameConfig.answerModes[GameConfig.questionIndex] == 0) { GameConfig.nextAnswer = randomInRange(9 , 10); }
                        else if(GameConfig.answerModes[GameConfig.questionIndex] == 1) { GameConfig.nextAnswer = 9; }
                        else if( GameConfig.answerModes[GameConfig.questionIndex] == 2) { GameConfig.nextAnswer = 10; }
                        GameConfig.textIndex = 7;
                        visibleChars = textTable.getLine(1 + GameConfig.textIndex).length();
                        sound.stop((byte) 0);
                        scrollOffset = 0;
                        scrollEnd = 7;
                        loadImages();
                    break;
                    case 1:
                        screenState = 8;
                        selectedIndex = 0;
                        loadImages();
                    break;
                    case 2:
                        screenState = 7;
                        pendingText = textTable.getLine(13);
                        wrapWidth = GameConfig.helpWrapWidth;
                        startY = GameConfig.helpTextY;
                        loadImages();
                    break;
                }
            }
        }
        else if( gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
            selectedIndex--;
            if(selectedIndex < 0) { selectedIndex = 0; }
                // These resets run on every up press, not only when the cursor is clamped, so each
                // move restarts the bouncing window at 0..7.
                scrollOffset = 0;
                scrollEnd = 7;
        }
        else if( gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
            selectedIndex++;
            if(selectedIndex >= menuItems.length) { selectedIndex = menuItems.length  - 1; }
                scrollOffset = 0;
                scrollEnd = 7;
        }
    }

    // Soft key codes reported by various handsets
    private static boolean isFireKey(int keyCode, int gameAction) {
        // Each code counts as fire only with the listed gameAction values. For example, -7 is
        // accepted with gameAction 0, 0x80000000 or FIRE, while -4 is accepted with FIRE or 0.
        return (gameAction == 0 && keyCode == -22) || ((gameAction == 0x80000000 || gameAction == 0) && keyCode == -7) ||
           ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -4) ||
           (gameAction == 0 && keyCode == 57346) || (gameAction == Canvas.FIRE && keyCode == -7) || (gameAction == 0 && keyCode == 22) || (gameAction == 0 && keyCode == -203);
    }

    /**
     * Back-key codes in the same layout as isFireKey. No code appears in both lists.
     */
    private static boolean isBackKey(int keyCode, int gameAction) {
        // A key reporting FIRE with code -1 or -6 counts as back in handlers that test back first
        // (game and menu), but as fire in the sound prompt, which tests fire first.
        return (gameAction == 0 && keyCode == -21) || ((gameAction == 0x80000000 || gameAction == 0) && keyCode == -6) ||
           ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -1) ||
           (gameAction == 0 && keyCode == 57345) || (gameAction == Canvas.FIRE && keyCode == -6) || (gameAction == 0 && keyCode == 21) || (gameAction == 0 && keyCode == -202);
    }

    /**
     * Switches to full-screen mode and starts the thread that does all loading. Until run sets
     * screenState, paint draws nothing.
     */
    public PolygraphCanvas(Poligrafo midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        thread = new Thread(this);
        thread.start();
    }
}
