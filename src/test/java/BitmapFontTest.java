/*
 * Checks the font's metrics and line wrapping against the bundled glyph image, with the emulator
 * started first so the image can load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitmapFontTest {

    @Test
    public void wrapsAtNewlinesAndBetweenWords() {
        Emulator.start();
        BitmapFont font = new BitmapFont("/fonts/komik_thin_black");
        assertEquals(12, font.lineHeight);
        assertEquals(18, font.stringWidth("abc"));

        // The message bubble's width
        String[] lines = font.wrap("Second leg\n\nPlayer 2 to throw first", 127);
        assertArrayEquals(new String[] { "Second leg", "", "Player 2 to throw", "first" }, lines);
        // "Match is" is 48 px and "is tied" 42 px, both over 40, so each word gets its own line.
        assertArrayEquals(new String[] { "Match", "is", "tied" }, font.wrap("Match is tied", 40));
    }
}
