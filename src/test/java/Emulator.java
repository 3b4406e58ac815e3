import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator once per test run, and plays it as a player does
final class Emulator {

    static Darts start() {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "Darts" });
        }
        return (Darts) MIDletBridge.getCurrentMIDlet();
    }

    // Picks the menu entry that starts with label
    static void choose(Darts darts, String label) {
        waitFor("the menu", () -> Display.getDisplay(darts).getCurrent() instanceof List);
        List menu = (List) Display.getDisplay(darts).getCurrent();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).startsWith(label)) {
                menu.setSelectedIndex(i, true);
                darts.commandAction(List.SELECT_COMMAND, menu);
                waitFor("the next screen", () -> Display.getDisplay(darts).getCurrent() != menu);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    // The menu's entries, opened with Main Menu from the game screen
    static String menuEntries(Darts darts) {
        if (Display.getDisplay(darts).getCurrent() == darts.game) {
            darts.game.keyPressed(-6);
        }
        waitFor("the menu", () -> Display.getDisplay(darts).getCurrent() instanceof List);
        List menu = (List) Display.getDisplay(darts).getCurrent();
        String entries = "";
        for (int i = 0; i < menu.size(); i++) {
            entries += menu.getString(i) + ";";
        }
        return entries;
    }

    // A new match from the menu, in mode "One Player" or "Two Players"
    static DartsGame newMatch(Darts darts, String mode, String length) {
        while (!menuEntries(darts).contains("Match: " + length)) {
            choose(darts, "Match");
        }
        choose(darts, mode);
        waitFor("the game screen", () -> darts.game.isShown());
        return darts.game;
    }

    // Exit from the menu, as far as the MIDlet's part of it, and the start command again
    static void restart(Darts darts) {
        menuEntries(darts);
        darts.destroyApp(true);
        darts.game = null;
        darts.startApp();
    }

    // Touches the board-centred point (x, y), then presses FIRE to start the aim bars (the first
    // press may close a message) and at once again, with no bar offset, and waits for the dart
    static void throwAt(DartsGame game, int x, int y) {
        waitFor("the aim", () -> game.state == DartsGame.STATE_AIMING);
        game.pointerPressed(x + 49, y + 59);
        int fire = game.getKeyCode(Canvas.FIRE);
        do {
            game.keyPressed(fire);
        } while (game.state == DartsGame.STATE_AIMING);
        game.keyPressed(fire);
        waitFor("the dart", () -> game.state != DartsGame.STATE_THROWING);
        long frame = RepaintThread.lastFrameTime;
        waitFor("the frame to end", () -> RepaintThread.lastFrameTime != frame);
    }

    // The game's score keeper
    static ScoreKeeper match(DartsGame game) throws Exception {
        Field field = DartsGame.class.getDeclaredField("match");
        field.setAccessible(true);
        return (ScoreKeeper) field.get(game);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
