/*
 * Plays whole games through the emulator: it starts the app, opens a match from menu choices, sets
 * the score directly, then throws darts at board coordinates and checks the turn label, checkout
 * hint, game state and score log. The first test covers the hint and a bust, and the second plays
 * a best-of-3 match to its end and then restarts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameTest {

    @Test
    public void scoresTheCheckoutHintAndABust() throws Exception {
        Darts darts = Emulator.start();
        DartsGame game = Emulator.newMatch(darts, "Two Players", "Single leg");
        ScoreKeeper match = Emulator.match(game);
        // Logs 401 for player one so the log shows 100 left, and the next line sets the game's own
        // count to match.
        match.recordThrow(401);
        game.remaining = 100;

        // A dart this far out scores a Miss, and the hint still offers the two-dart route for 100.
        Emulator.throwAt(game, 150, 150);
        assertEquals("P1: Miss", game.turnLabel);
        assertEquals("(T20 D20) 100", game.checkoutText);

        // This point lands in T20, so 60 is scored and the hint shrinks to D20 for the 40 left.
        Emulator.throwAt(game, 0, -29);
        assertEquals("P1: Miss  T20", game.turnLabel);
        assertEquals(60, game.turnScore);
        assertEquals("(D20) 40", game.checkoutText);

        // The bullseye's 50 is more than the 40 left
        Emulator.throwAt(game, 0, 0);
        // The bust ends the turn at once and puts remaining back to 100. It also logs 100 again as
        // a second entry, at index 1.
        assertEquals(DartsGame.STATE_TURN_OVER, game.state);
        assertEquals(100, game.remaining);
        assertEquals(2, match.logSize(ScoreKeeper.PLAYER_ONE));
        assertEquals(100, match.remainingAt(1, ScoreKeeper.PLAYER_ONE));
    }

    @Test
    public void legsAreWonOnTheBullUntilTheMatchIsOver() throws Exception {
        Darts darts = Emulator.start();
        DartsGame game = Emulator.newMatch(darts, "Two Players", "Best of 3");
        // The starter alternates each leg, and each starter wins their leg, so player one ends up
        // with 2 legs to 1.
        int[] starters = { ScoreKeeper.PLAYER_ONE, ScoreKeeper.PLAYER_TWO, ScoreKeeper.PLAYER_ONE };
        int[] legsWon = { 1, 1, 2 };
        for (int leg = 0; leg < 3; leg++) {
            ScoreKeeper match = Emulator.match(game);
            assertEquals(starters[leg], game.currentPlayer);
            assertEquals(501, game.remaining);
            // Logging 451 leaves exactly 50, so one bull checks out.
            match.recordThrow(451);
            game.remaining = 50;

            Emulator.throwAt(game, 0, 0);
            assertEquals(DartsGame.STATE_NEXT_LEG, game.state);
            assertEquals(legsWon[leg], match.legsWon(starters[leg]));
            if (leg < 2) {
                // Next Leg waits for the banner to leave
                game.keyPressed(-7);
                assertEquals(DartsGame.STATE_NEXT_LEG, game.state);
                // Keeps pressing the same key while the state is still next leg, until the game
                // moves on.
                Emulator.waitFor("the next leg", () -> {
                    if (game.state == DartsGame.STATE_NEXT_LEG) {
                        game.keyPressed(-7);
                    }
                    return game.state != DartsGame.STATE_NEXT_LEG;
                });
            }
        }
        // The third leg gives player one 2 of 3 legs, so the match ends without a key press.
        Emulator.waitFor("the end of the match", () -> game.state == DartsGame.STATE_GAME_OVER);

        // A finished match is neither continued nor saved
        Emulator.restart(darts);
        assertFalse(Storage.exists("darts_state"));
        assertFalse(Emulator.menuEntries(darts).contains("Continue"));
    }
}
