package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text editor. Uses either the phone keypad map or the QWERTY map.
 * 
 * Uses non-modal "multi-tap" input scheme with smart capitalization.
 * Shows two lines of text at a time.
 */
public final class T9TextEditor implements KeyHandler {
    /**
     * Indicates if this editor should employ qwerty keyboard
     */
    private boolean qwertyMode = false;

    // settings:
    private int rowHeight = 0;
    private int width = 0;
    private int top = 0;

    /**
     * Index of the topmost line that is visible
     */
    private int firstRow = 0;

    /**
     * A text the user is working with
     */
    private StringBuffer text = new StringBuffer();

    /**
     * Processed lines
     */
    private StyledText lines = new StyledText(-1);

    private boolean active = false;

    private boolean shiftHeld = false;

    private String keyMap;
    private String[] keyRows;

    private int predictiveKey = 0;

    private int shiftKey = 1048582;

    /**
     * Key that closes the editor.
     */
    private int switchModeKey = 0;

    /**
     * Indicates if this editor is in predictive mode
     */
    private boolean predictive = false;

    private int menuKey = Canvas.KEY_STAR;

    private int clearKey = 1048577;

    /**
     * Current capitalization mode
     */
    private byte caseMode = 0;

    /**
     * Counts number of keys typed since the case mode was last set.
     * After the first one, the case mode drops back to lower case.
     */
    private int keyCount = 0;

    /** Title for each modes */
    private static final String[] caseLabels = { "abc", "Abc" };

    private int lastKey = -1;

    /** Index within the character cycle of the repeated key */
    private int cycleIndex = 0;

    /** Timestamp of last pressed key */
    private long lastKeyTime = 0;

    /** Cursor position */
    private int cursor = 0;
    /** Row where cursor is located */
    private int cursorRow = 0;
    /** Text offset inside the row */
    private int cursorOffset = 0;

    /**
     * Looks up the key that produces this character and returns the symbol at the given cycle
     * position. Characters not in the map come back unchanged. The +5 skips the five special-key
     * rows, which works only while each key from the fifth row on is a single character.
     */
    private char mapChar(char c, int index) {
        int i = keyMap.indexOf(c);
        if (i >= 0) {
            c = keyRows[i + 5].charAt(index);
        }
        return c;
    }

    /**
     * The argument becomes the active flag, so passing false closes the editor. The map file is
     * read only when the editor is active and either the qwerty flag changed or nothing is loaded
     * yet. Any failure while reading leaves the editor inactive.
     */
    public final void loadKeyMap(boolean activate) {
        this.active = activate;

        // The qwerty flag is re-read on every call, but it is taken only when the editor is
        // active, so the next activation loads the matching file.
        boolean qwerty = 1 == FeatureFlags.getInt(109);

        // load map from the file:
        if (this.active && (qwertyMode != qwerty || null == keyMap)) {
            qwertyMode = qwerty;
            try {
                KeyMapLoader map = new KeyMapLoader();
                map.load(qwertyMode ? "/qwerty-map.txt" : "/phone-map.txt");

                StringBuffer b = new StringBuffer();

                // read keys:
                for (int i = 5; i < map.keys.length; i++) {
                    b.append(map.keys[i]);
                }
                keyMap = b.toString();
                keyRows = map.values;
                
                // read special key codes:
                if (qwertyMode) {
                    predictiveKey = NumberParser.parse(keyRows[0], 0);
                    shiftKey = NumberParser.parse(keyRows[1], 1048582);
                    clearKey = NumberParser.parse(keyRows[2], 8);
                    menuKey = NumberParser.parse(keyRows[3], 0);
                    switchModeKey = NumberParser.parse(keyRows[4], 12);
                } else {
                    // In phone mode only the clear and menu codes come from the file. The
                    // predictive, shift and switch-mode keys keep their current values.
                    clearKey = NumberParser.parse(keyRows[2], 1048577);
                    menuKey = NumberParser.parse(keyRows[3], Canvas.KEY_STAR);
                }
                
                System.out.println("in " + keyMap);
            } catch (Exception e) {
                active = false;
            }
        }
    }

    public final boolean isActive() {
        return active;
    }

    public final int getRowHeight() {
        // An inactive editor reserves no screen height.
        return active ? rowHeight : 0;
    }

    public static int computeRowHeight() {
        // This is two text lines plus two pixels, e.g. a 14-pixel font gives 30.
        return (UiFonts.fonts[0].getHeight() << 1) + 2;
    }

    public final void setBounds(int top, int width) {
        this.top = top;
        this.width = width;
        this.rowHeight = computeRowHeight();
    }

    private String getLineText(int row) {
        // Rows past the end, items that are not text (type 0) and records too short to hold all
        // four fields all yield an empty line.
        if (row < lines.countSegments()) {
            // text item: type 0, string index, start offset, length
            int offset = lines.seekSegment(row, 1) + 1;
            if (offset + 3 < lines.program.length && 0 == lines.program[offset]) {
                return lines.getString(lines.program[offset + 1]).substring(lines.program[offset + 2],
                        lines.program[offset + 2] + lines.program[offset + 3]);
            }
            return "";
        }
        return "";
    }

    public final void paint(Graphics g) {
        if (!active) {
            return;
        }
        Font font = UiFonts.fonts[0];

        g.setStrokeStyle(Graphics.SOLID);
        g.setFont(font);

        // compute case tag bounds:
        int w = font.charWidth('#') << 2;
        // The case label is four '#' widths wide and sits just above the editor's top edge.
        g.setColor(0xFFFFFF);
        g.setClip(width - w, top - font.getHeight(), w, font.getHeight());

        // draw filled label
        int h = Math.max(4, (font.getHeight() * 30) / 100);
        // The rectangle runs h pixels past the clip to the right and below, so only its top-left
        // corner shows rounded. h is 30% of the font height but at least 4, e.g. 20 gives 6.
        g.fillRoundRect(width - w, top - font.getHeight(), w + h, font.getHeight() + h, h, h);
        g.setColor(0x000000);
        g.drawRoundRect(width - w, top - font.getHeight(), w + h, font.getHeight() + h, h, h);
        g.setColor(0x404040);
        g.drawString(caseLabels[caseMode], width - w + h, top - font.getHeight(), Graphics.TOP | Graphics.LEFT);

        // draw cell border:
        g.setClip(0, top, width, rowHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, top, width, rowHeight);
        g.setColor(0x000000);
        g.drawRect(0, top, width, rowHeight);
        g.setColor(0xD0D0D0);
        // Faint rules are drawn under the first and second text rows.
        g.drawLine(3, top + font.getHeight() + 1, width - 6, top + font.getHeight() + 1);
        g.drawLine(3, top + (font.getHeight() << 1) + 1, width - 6, top + (font.getHeight() << 1) + 1);

        // draw text:
        g.setColor(0);
        for (int row = 0; row < 2; row++) {
            String line = getLineText(firstRow + row);
            int x = 5, y = top + row * font.getHeight(), length = line.length();

            // The caret goes after character cursorOffset - 1 on the cursor's row. An index of -1
            // puts it before the first character at x = 5, and -2 means this row has no caret.
            int cursorX = x;
            // find location of the cursor on this line:
            int caretIndex = (((firstRow + row) == cursorRow) ? cursorOffset : -1) - 1;
            // render the string:            
            for (int j = 0; j < length; j++) {
                char ch = line.charAt(j);
                int charWidth = font.charWidth(ch);
                g.drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);

                x += charWidth;
                if (j == caretIndex) {
                    cursorX = x;
                    g.setColor(0x000000);
                }
            }
            // when cursor is outside the line:
            if (length <= caretIndex) {
                // A caret index at or past the end of the line is drawn one space width beyond the
                // last character.
                cursorX = x + font.charWidth(' ');
            }
            
            if (caretIndex >= -1) {
                g.setColor(0x0000FF);
                g.fillRect(cursorX + 1, y + 2, 2, font.getHeight() - 2);
                g.setColor(0x000000);
            }
        }
    }

    /**
     * Moves cursor to the specified position.
     * 
     * @param position offset in the text, from 0 to text.length()
     */
    private void moveCursor(final int position) {
        // Walks the laid-out rows to turn the flat offset into a row and an offset within it. A
        // row ending in a manual break counts that break as one extra character. The rows must
        // match the text, so relayout has to run first.
        cursor = position;
        // account for manually entered line separators:
        cursorRow = 0;
        cursorOffset = 0;

        int c = cursor;
        for (int w = 0; w < lines.countSegments(); w++) {
            int length = getLineText(w).length();
            if (lines.hasBreakAt(w)) {
                length++;
            }

            // skip whole lines before the cursor:
            if (c >= length + 1) {
                c -= length;
                cursorRow++;
            } else {
                cursorOffset = c;
                // +/- line separator gotcha:
                if (c == length && lines.hasBreakAt(w)) {
                    // A cursor sitting right at a manual break is shown at the start of the next
                    // row.
                    cursorRow++;
                    cursorOffset = 0;
                }
                break;
            }
        }

        // move the lines so that the cursor is always visible:
        firstRow = Math.max(firstRow, Math.max(cursorRow - 2 + 1, 0));
        // The first clamp keeps firstRow at least cursorRow - 1, and this one keeps it at most
        // cursorRow and no further than the last two rows. E.g. cursorRow 5 with firstRow 2
        // gives firstRow 4.
        firstRow = Math.min(firstRow, Math.min(cursorRow, Math.max(0, lines.countSegments() - 2)));
    }

    /**
     * Inserts a content item at the current text cursor position.
     */
    public final void insertContent(InsertableItem item) {
        // Only smileys are inserted; any other item is ignored.
        if (item instanceof SmileyItem) {
            // surround the smiley code with spaces:
            String smiley = " " + ((SmileyItem) item).getCode() + " ";
            // Clears the multi-tap state so the next key starts a new character instead of cycling
            // the one before the smiley.
            resetKeyState();
            if (cursor < text.length()) {
                text.insert(cursor, smiley);
            } else {
                // Pins the cursor to the end before appending, so the advance below lands just
                // after the smiley.
                moveCursor(text.length());
                text.append(smiley);
            }
            // The layout must be rebuilt before moveCursor, which walks the laid-out rows.
            relayout();
            moveCursor(cursor + smiley.length());
        }
    }

    private void resetKeyState() {
        // A zero timestamp makes the next key count as new, so it never cycles the previous
        // character.
        lastKeyTime = 0;
        lastKey = -1;
        cycleIndex = 0;
    }

    private void relayout() {
        // Wraps at width - 10, matching the 5-pixel margin on each side of the drawn text.
        TextLayout stext = new TextLayout(-1, UiFonts.fonts, width - 10);
        stext.layout(text.toString(), (byte) 0, (byte) 0);
        lines = stext.getResult();
    }

    private char resolveChar() {
        char ch = (char) lastKey;

        // In qwerty mode, keys go through the table only in predictive mode and are capitalized
        // only while shift is held. On a phone keypad every key goes through the table, and case
        // mode 1 capitalizes.
        if (qwertyMode) {
            if (predictive) {
                ch = mapChar(ch, cycleIndex);
            }
            if (shiftHeld) {
                ch = StringCodec.capitalize(ch);
            }
        } else {
            ch = mapChar(ch, cycleIndex);
            if (1 == caseMode) {
                ch = StringCodec.capitalize(ch);
            }
        }

        return ch;
    }

    private void setCaseMode(byte mode) {
        // Resetting the counter gives the new mode exactly one typed character before
        // updateCaseMode drops back to lower case.
        caseMode = mode;
        keyCount = 0;
    }

    private void updateCaseMode() {
        // empty text?
        if (0 == text.length()) {
            // Empty text always starts in capital mode.
            setCaseMode((byte) 1);
        } else if (// cursor reached sentence beginning?
        (1 < cursor && cursor <= this.text.length() && -1 != " ".indexOf(text.charAt(cursor - 1))
                && -1 != ".!?".indexOf(text.charAt(cursor - 2)))) {
            // Capitals return when the cursor follows '.', '!' or '?' plus exactly one space, e.g.
            // right after "Hi. ". This needs at least two characters before the cursor.
            setCaseMode((byte) 1);
        } else if (1 == keyCount) {
            // reset leading word case after one more letter pressed:
            setCaseMode((byte) 0);
        }
    }

    /**
     * Handles cursor navigation.
     * 
     * @return <code>true</code> if the key moved the cursor
     */
    private boolean handleNavigation(int reason) {
        // Left steps back and wraps from the start to the end of the text. Right wraps from the
        // end back to 0. Both clear the multi-tap state.
        if (1048586 == reason) {
            moveCursor(cursor - 1);
            if (-1 == cursor) {
                moveCursor(text.length());
            }
            resetKeyState();
            return true;
        }

        if (1048585 == reason) {
            moveCursor(cursor + 1);
            if (text.length() < cursor) {
                moveCursor(0);
            }
            resetKeyState();
            return true;
        }

        return false;
    }

    private boolean handleKey(InputScreen screen, int keyCode, int modifiers) {
        long keyTimestamp = System.currentTimeMillis();
        // A key pressed more than 600 ms after the last one, or the first key after a reset,
        // counts as new. Faster repeats of the same key cycle its symbols.
        boolean isNewKey = 0L == lastKeyTime || lastKeyTime + 600L < keyTimestamp;

        // the Enter key acts as the send command:
        int reason = 10 == keyCode ? 1048589 : 0;

        // let screen handle the back and send keys:
        if (handleCommand(screen, keyCode, reason, modifiers)) {
            return true;
        }

        // handle shift/caps flags:
        if (shiftKey == keyCode && 2 != modifiers) {
            // Modifiers 1 sets the shift state, 2 leaves it unchanged, and any other value clears
            // it.
            shiftHeld = (1 == modifiers);
        }

        // Only events with modifiers 1 reach the editing commands below.
        if (1 != modifiers) {
            return false;
        }

        // handle mode switch:

        // toggle predictive mode:
        if (predictiveKey == keyCode) {
            predictive = !predictive;
        } else if (switchModeKey == keyCode) {
            // Passing false deactivates the editor, which is how the switch-mode key closes it.
            loadKeyMap(false);
        } else if (clearKey == keyCode) {
            // perform a single backspace:
            if (0 < text.length() && cursor > 0) {
                // The character before the cursor goes, then the cursor steps back over the new
                // layout.
                text.deleteCharAt(cursor - 1);
                relayout();
                moveCursor(cursor - 1);
            }
            // indicate user may start next word in the capital mode:
            updateCaseMode();
        } else if (menuKey == keyCode) {
            // show submenu
            Navigator.open(this);
        } else if (32 <= keyCode && keyCode < 256 || 61441 == keyCode || 10 == keyCode) {
            // Printable codes 32 to 255, 61441 and Enter are typed as text. Recording the time
            // lets a quick repeat of this key cycle its symbols.
            lastKeyTime = keyTimestamp;
            inputChar((char) keyCode, isNewKey);
            return true;
        } else {
            // make sure keys like backspace/arrows/OK etc register again
            lastKeyTime = 0;

            // A non-text key within 600 ms of the previous one only updates the case mode.
            // Navigation needs a key pressed after a pause.
            if (!isNewKey) {
                // pressed soon after the previous key:
                updateCaseMode();
                return true;
            } else {
                return handleNavigation(keyCode);
            }
        }

        // make sure keys like backspace/arrows/OK etc register again
        lastKeyTime = 0;
        // The predictive, switch, clear and menu keys all end here and count as handled.
        return true;
    }

    private void inputChar(char keyChar, boolean isNewKey) {
        // cycle character symbol map:
        if (lastKey == keyChar && !isNewKey) {
            // A quick repeat of the same key replaces the character before the cursor with the
            // key's next symbol; with four symbols, index 3 wraps to 0. One-symbol keys, and every
            // key in plain qwerty mode, fall through and insert a new character.
            if (cursor > 0) {
                int cycleMax = (qwertyMode && !predictive) ? 1 : (((keyMap.indexOf(keyChar) < 0) ? 1 : keyRows[keyMap
                        .indexOf(keyChar) + 5].length()));
                if (1 < cycleMax) {
                    cycleIndex = (cycleIndex + 1) % (cycleMax);
                    text.setCharAt(cursor - 1, resolveChar());
                    relayout();
                    return;
                }
            }
        }

        // This runs before keyCount++. The first key after capitals are set sees count 0 and stays
        // capitalized; the next sees 1 and drops to lower case.
        updateCaseMode();
        keyCount++;

        lastKey = keyChar;
        cycleIndex = 0;

        // insert and advance cursor:
        char ch = resolveChar();
        if (cursor < this.text.length()) {
            text.insert(cursor, ch);
        } else {
            // The cursor is pinned to the end so the advance below lands after the new character.
            moveCursor(text.length());
            text.append(ch);
        }
        relayout();
        moveCursor(cursor + 1);
    }

    /**
     * Passes some key events to parent screen.
     * 
     * @return <code>true</code> if the key was handled
     */
    private boolean handleCommand(InputScreen screen, int keyCode, int reason, int modifiers) {
        // Only modifiers 1 events act here: the two back codes and send.
        if (1 == modifiers) {
            String content = text.toString();
            switch (keyCode) {
                case 1048580:
                case 1048581:
                    screen.goBack();
                    return true;
            }

            if (1048589 == reason) {
                // text ending in ",  " is not stored:
                if (!content.endsWith(",  ")) {
                    screen.getStore().save(content, true);
                }

                // After sending, the text is cleared and loadKeyMap(false) closes the editor.
                setText("");
                screen.refresh();
                loadKeyMap(false);

                return true;
            }
        }

        return false;

    }

    /**
     * Handles key events.
     * 
     * @param screen an input screen, whose {@link InputScreen#refresh()} method
     *            is called when any actual changes in input are made.
     * 
     * @return <code>true</code> if key was handled, <code>false</code> when
     *         encountered unknown key.
     */
    public final boolean keyPressed(InputScreen screen, int button, int reason, int modifiers) {
        // An inactive editor reports every key as unhandled.
        if (!active) {
            return false;
        }

        // cycle the case mode:
        if (Canvas.KEY_POUND == button) {
            // The pound key is always consumed, but it cycles abc/Abc only for modifiers 1.
            if (1 == modifiers) {
                setCaseMode((byte) ((caseMode + 1) % caseLabels.length));
                screen.refresh();
            }
            return true;
        }

        // pass key down to T9 editor:
        if (1 == modifiers || 2 == modifiers) {
            // Both modifiers 1 and 2 edit here, unlike handleKey, which edits only on 1.
            int key = button;
            long keyTimestamp = System.currentTimeMillis();
            boolean isNewKey = 0L == lastKeyTime || lastKeyTime + 600L < keyTimestamp;
            boolean handled;
            // Digit keys 0 to 9 type their cycle of symbols.
            if (Canvas.KEY_NUM0 <= button && button <= Canvas.KEY_NUM9) {
                // digit keys cycle through their characters:
                lastKeyTime = keyTimestamp;
                inputChar((char) button, isNewKey);
                handled = true;
            } else {
                lastKeyTime = 0;
                if (menuKey == button) {
                    // show submenu
                    Navigator.open(this);
                    handled = true;
                } else {
                    if (clearKey == button) {
                        // The clear key becomes the backspace code so both share the branch below.
                        key = 1048578;
                    }
                    if (1048578 == key) {
                        resetKeyState();
                        // perform a single backspace:
                        if (0 < text.length() && cursor > 0) {
                            text.deleteCharAt(cursor - 1);
                            relayout();
                            moveCursor(cursor - 1);
                        }
                        updateCaseMode();
                        handled = true;
                    } else if (1048589 == reason) {
                        // Send is left to handleCommand, which acts on it only for modifiers 1.
                        handled = false;
                    } else if (!isNewKey) {
                        updateCaseMode();
                        handled = true;
                    } else {
                        handled = handleNavigation(reason);
                    }
                }
            }
            if (handled) {
                screen.refresh();
                return true;
            }
        }

        // pass other keys to screen:
        return handleCommand(screen, button, reason, modifiers);
    }

    final boolean processKey(InputScreen screen, int keyCode, int modifiers) {
        boolean handled = handleKey(screen, keyCode, modifiers);
        if (handled) {
            screen.refresh();
        }
        return handled;
    }

    public final void setText(String value) {
        // The text is normalized and the cursor goes to its end. Empty text starts in capital
        // mode.
        this.text = new StringBuffer(StringCodec.normalize(value));
        updateCaseMode();
        relayout();
        moveCursor(text.length());
    }
}
