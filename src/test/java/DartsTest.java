/*
 * Plays whole matches in the one emulator MIDlet that the run shares, so state carries over
 * between tests. Each test checks that a match survives destroyApp followed by startApp. One test
 * covers settings and a paused throw, the other the player whose turn was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DartsTest {

    @Test
    public void pausesAndComesBackAfterARestart() throws Exception {
        Darts darts = Emulator.start();
        // Cycles rather than assumes a starting value, since an earlier test may have left another
        // difficulty.
        while (!Emulator.menuEntries(darts).contains("Difficulty: Medium")) {
            Emulator.choose(darts, "Difficulty");
        }
        DartsGame game = Emulator.newMatch(darts, "Two Players", "Best of 5");
        assertTrue(game.active);
        assertEquals(501, game.remaining);
        // Radius 29 lies in the trebles, so 501 − 60 leaves 441.
        Emulator.throwAt(game, 0, -29);
        assertEquals("P1: T20", game.turnLabel);

        // Main Menu pauses; Continue shows the paused game until 5 is pressed
        game.keyPressed(-6);
        // Code -6 is the left soft key; an active match puts Continue first.
        assertTrue(Emulator.menuEntries(darts).startsWith("Continue;"));
        Emulator.choose(darts, "Continue");
        Emulator.waitFor("the game screen", () -> game.isShown());
        int fire = game.getKeyCode(Canvas.FIRE);
        game.keyPressed(fire);
        assertEquals(DartsGame.STATE_AIMING, game.state);
        game.keyPressed('5');
        game.keyPressed(fire);
        assertEquals(DartsGame.STATE_MOVING, game.state);

        // Exit, forget the settings, and start again
        Emulator.menuEntries(darts);
        // Resetting the statics and the game stands in for a fresh start, so startApp must read
        // everything back from the stores.
        darts.destroyApp(true);
        GameSettings.startMode = 0;
        GameSettings.difficulty = 0;
        GameSettings.matchLegs = 1;
        darts.game = null;
        darts.startApp();
        Emulator.choose(darts, "Continue");
        assertEquals("P1: T20", darts.game.turnLabel);
        assertEquals(441, darts.game.remaining);
        // Two Players, Medium and Best of 5 all come back from the settings store.
        assertEquals(1, GameSettings.startMode);
        assertEquals(1, GameSettings.difficulty);
        assertEquals(5, GameSettings.matchLegs);
    }

    @Test
    public void turnSavedOnExitGoesOnAfterARestart() throws Exception {
        Darts darts = Emulator.start();
        DartsGame game = Emulator.newMatch(darts, "One Player", "Single leg");
        for (int i = 0; i < 3; i++) {
            // Three bullseyes, 150 in all, end player 1's turn.
            Emulator.throwAt(game, 0, 0);
        }
        int left = game.remaining;

        // Player 1's turn had ended: it is the computer's turn, with player 1's score logged once
        Emulator.restart(darts);
        Emulator.choose(darts, "Continue");
        assertEquals(ScoreKeeper.PLAYER_TWO, darts.game.currentPlayer);
        assertEquals("P2: ", darts.game.turnLabel);
        assertEquals(left, Emulator.match(darts.game).lastRemaining(ScoreKeeper.PLAYER_ONE));

        // Saved again on the computer's turn: it throws its three darts, then it is player 1's turn
        Emulator.restart(darts);
        Emulator.choose(darts, "Continue");
        DartsGame restored = darts.game;
        // The label lists one entry per dart, separated by two spaces, so three parts means all
        // three of the computer's darts have landed.
        Emulator.waitFor("the computer's darts", () -> restored.turnLabel.split("  ").length == 3);
        Emulator.waitFor("player 1's turn", () -> restored.currentPlayer == ScoreKeeper.PLAYER_ONE);
        // The computer's three-dart turn adds a single entry to its log.
        assertEquals(1, Emulator.match(restored).logSize(ScoreKeeper.PLAYER_TWO));
    }
}
