/*
 * Checks ShotChooser's checkout routes, the scores it finds no route for, and how often a dart the
 * computer aims lands on its target.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ShotChooserTest {

    private final BoardTables board = new BoardTables();
    private final ShotChooser chooser = new ShotChooser(board);

    /**
     * Joins each dart's notation with spaces. It is only used for scores that have a route, since
     * outsFor returns null otherwise.
     */
    private String route(int remaining) {
        Vector outs = chooser.outsFor(remaining);
        String text = "";
        for (int i = 0; i < outs.size(); i++) {
            text += (i > 0 ? " " : "") + ((Dart) outs.elementAt(i)).notation();
        }
        return text;
    }

    @Test
    public void routesTakeTheFewestDartsAndEndOnADouble() {
        // 170 is 60+60+50, and 129 is 60+57+12. Each route uses as few darts as possible and ends
        // on a double or the bull.
        assertEquals("T20 T20 Bull", route(170));
        assertEquals("T20 D20", route(100));
        assertEquals("D20", route(40));
        assertEquals("Bull", route(50));
        assertEquals("S1 D1", route(3));
        assertEquals("T20 T19 D6", route(129));
    }

    @Test
    public void someNumbersHaveNoRoute() {
        // 1 cannot end on a double, and 0 leaves nothing to throw for.
        int[] none = { 171, 169, 168, 166, 165, 163, 162, 159, 1, 0 };
        for (int i = 0; i < none.length; i++) {
            assertNull("" + none[i], chooser.outsFor(none[i]));
        }
    }

    @Test
    public void theComputerHitsItsTargetOnlyPartOfTheTime() {
        GameSettings.difficulty = 0;
        int hits = 0;
        for (int i = 0; i < 200; i++) {
            Dart dart = chooser.chooseShot(3, 40);
            // Every dart lands within 2 of the D20 point (0,-47).
            assertTrue(Math.abs(dart.x) <= 2 && Math.abs(dart.y + 47) <= 2);
            if (dart.notation().equals("D20")) {
                hits++;
            }
        }
        // Out of 200 darts, the hit count must fall strictly between 20 and 180.
        assertTrue("hits " + hits, hits > 20 && hits < 180);
    }
}
