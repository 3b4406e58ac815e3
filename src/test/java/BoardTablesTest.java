/*
 * Probes lookup outward along the line through 20, across the edges of the segments, and checks
 * that targetAt round-trips for every segment and ring.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoardTablesTest {

    private final BoardTables board = new BoardTables();

    private String at(int x, int y) {
        return board.lookup(x, y).notation();
    }

    @Test
    public void ringsFromTheCentreOut() {
        // At radius 48, x² + y² times 1700² equals the doubles' limit of 1700² × 48² exactly, and
        // the strict comparison keeps it D20; radius 49 is the first miss.
        String[] expected = { "Bull", "Bull", "25", "25", "25", "S20", "S20", "T20", "T20", "T20",
                "S20", "S20", "D20", "D20", "D20", "Miss" };
        int[] radius = { 0, 1, 2, 3, 4, 5, 27, 28, 29, 30, 31, 45, 46, 47, 48, 49 };
        for (int i = 0; i < radius.length; i++) {
            assertEquals("radius " + radius[i], expected[i], at(0, -radius[i]));
        }
        // The bullseye scores 50 because it counts as a double; (0, 3) is in the outer bull, a
        // single 25.
        assertEquals(50, board.lookup(0, 0).points);
        assertEquals(64, board.lookup(0, 0).segmentType);
        assertEquals(25, board.lookup(0, 3).points);
        assertEquals(0, board.lookup(200, 200).points);
    }

    @Test
    public void segmentEdgesClockwiseFromTwentyAtTheTop() {
        // The edge between 20 and 1 lies 9 degrees clockwise of the top and crosses y = -20 at
        // about x = 3.17, so x = 3 and x = 4 fall on either side of it; the same holds for 20 and
        // 5 on the left.
        assertEquals("S20", at(3, -20));
        assertEquals("S1", at(4, -20));
        assertEquals("S20", at(-3, -20));
        assertEquals("S5", at(-4, -20));
        assertEquals("S6", at(20, 0));
        assertEquals("S3", at(0, 20));
        assertEquals("S11", at(-20, 0));
    }

    @Test
    public void targetsLieInTheMiddleOfTheirSegments() {
        // Each middle point must look up as the same number and ring that it was made from.
        for (int number = 1; number <= 20; number++) {
            for (int type = 0; type <= 64; type += 32) {
                String[] prefix = { "S", "T", "D" };
                assertEquals(prefix[type / 32] + number, board.targetAt(number, (short) type).notation());
            }
        }
        assertEquals("25", board.targetAt(25, (short) 0).notation());
        assertEquals("Bull", board.targetAt(25, (short) 64).notation());
    }
}
