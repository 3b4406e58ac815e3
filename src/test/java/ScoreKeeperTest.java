/*
 * Tests ScoreKeeper directly: each player's log of points left, the alternating leg starter, the
 * winner by majority of GameSettings.matchLegs, and a round trip through serialize and the
 * constructor. GameSettings.matchLegs is static, so its value carries over into other tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreKeeperTest {

    @Test
    public void aBustLogsThePointsLeftAgain() {
        ScoreKeeper match = new ScoreKeeper();
        // A player with no throws reports the full 501.
        assertEquals(501, match.lastRemaining(ScoreKeeper.PLAYER_ONE));
        match.recordThrow(60);
        // Both throws go to player one, because recordThrow does not change turnPlayer. The 0 logs
        // 441 again.
        match.recordThrow(0);
        assertEquals(2, match.logSize(ScoreKeeper.PLAYER_ONE));
        assertEquals(441, match.remainingAt(0, ScoreKeeper.PLAYER_ONE));
        assertEquals(441, match.lastRemaining(ScoreKeeper.PLAYER_ONE));
        assertEquals(501, match.lastRemaining(ScoreKeeper.PLAYER_TWO));
    }

    @Test
    public void theStarterOfEachLegAlternates() {
        ScoreKeeper match = new ScoreKeeper();
        match.recordThrow(100);
        assertFalse(match.hasNoThrows());
        match.nextLeg();
        assertTrue(match.hasNoThrows());
        // nextLeg counts the leg, clears the throws and hands both currentPlayer and turnPlayer to
        // the other player.
        assertEquals(1, match.legsPlayed);
        assertEquals(ScoreKeeper.PLAYER_TWO, match.currentPlayer);
        assertEquals(ScoreKeeper.PLAYER_TWO, match.turnPlayer);
        match.nextLeg();
        assertEquals(ScoreKeeper.PLAYER_ONE, match.currentPlayer);
    }

    @Test
    public void theMatchGoesToTheMajorityOfItsLegs() {
        ScoreKeeper match = new ScoreKeeper();
        GameSettings.matchLegs = 3;
        match.countLegWon(ScoreKeeper.PLAYER_ONE);
        match.countLegWon(ScoreKeeper.PLAYER_TWO);
        // At 1 leg each in a 3-leg match, no one has a majority yet, so winner is 0.
        assertEquals(0, match.winner());
        match.countLegWon(ScoreKeeper.PLAYER_TWO);
        assertEquals(ScoreKeeper.PLAYER_TWO, match.winner());

        GameSettings.matchLegs = 1;
        // reset clears the legs won, so a single leg decides a one-leg match.
        match.reset();
        match.countLegWon(ScoreKeeper.PLAYER_ONE);
        assertEquals(ScoreKeeper.PLAYER_ONE, match.winner());
    }

    @Test
    public void aSavedMatchComesBackWhole() throws Exception {
        ScoreKeeper match = new ScoreKeeper();
        match.countLegWon(ScoreKeeper.PLAYER_ONE);
        match.nextLeg();
        match.recordThrow(81);
        // Sets turnPlayer by hand so the 26 goes to player one (501-26=475), while the 81 went to
        // player two, who starts this leg (501-81=420).
        match.turnPlayer = ScoreKeeper.PLAYER_ONE;
        match.recordThrow(26);

        ScoreKeeper copy = new ScoreKeeper(match.serialize());
        assertEquals(1, copy.legsPlayed);
        assertEquals(ScoreKeeper.PLAYER_TWO, copy.currentPlayer);
        assertEquals(ScoreKeeper.PLAYER_ONE, copy.turnPlayer);
        assertEquals(1, copy.legsWon(ScoreKeeper.PLAYER_ONE));
        assertEquals(420, copy.lastRemaining(ScoreKeeper.PLAYER_TWO));
        assertEquals(475, copy.lastRemaining(ScoreKeeper.PLAYER_ONE));
    }
}
