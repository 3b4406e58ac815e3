/*
 * Builds the game canvas once per MIDlet lifetime, restores the three menu settings and then the
 * saved match, starts the frame loop and shows a menu that is rebuilt after every change. Menu
 * choices are told apart by their text, because the Continue entry comes and goes and shifts the
 * indices. On exit the settings are written back as three bytes, in the order they are read, and
 * the match is either saved or its store is deleted.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the game screen and shows the main menu
public final class Darts extends MIDlet implements CommandListener {

    /**
     * Indexed by GameSettings.difficulty, 0 to 2, so the order must match its values.
     */
    private final static String difficultyNames[] =
        { "Hard", "Medium", "Easy" };

    // Indexed by matchLegs / 2
    private final static String matchNames[] =
        { "Single leg", "Best of 3", "Best of 5", "Best of 7" };

    /**
     * Package-private, so the tests can set it to null and make startApp build everything again.
     */
    DartsGame game = null;
    private List menu;

    // ---
    protected void startApp(){

        // Coming back from a pause: show the current screen again
        if( game != null ){
            // Setting the current displayable again shows whichever screen was up, the menu or the
            // game.
            Display display = Display.getDisplay(this);
            display.setCurrent(display.getCurrent());
            return;
        }

        game = new DartsGame(this);
        game.loadImages();

        // ---
        try {
            // Byte order is startMode, difficulty, matchLegs, as written in destroyApp; a missing
            // store keeps the defaults, and a record shorter than three bytes throws after setting
            // the fields before it, which keep their new values.
            if( Storage.exists("darts_settings") ){
                byte[] data = Storage.load("darts_settings");
                GameSettings.startMode = data[0];
                GameSettings.difficulty = data[1];
                GameSettings.matchLegs = data[2];
            }
        } catch (Exception e) {
        }
        // Runs after the settings are in place, so any use of them in the match restore sees the
        // saved values.
        game.loadFromStore();

        // The loop only updates and repaints while the canvas is shown, so the match stands still
        // under the menu.
        new RepaintThread(game).start();
        showMenu();

    }// startApp( )

    // ---
    protected void pauseApp(){ }

    // ---
    // Saves an active match and the settings; a match that is not active leaves nothing to restore
    protected void destroyApp( boolean unconditional ){
        try {
            // Saving null deletes the store, so a later start finds no match to continue.
            if( game.active )
                game.saveToStore();
            else
                Storage.save(null, "darts_state");

            byte[] settings = { (byte)GameSettings.startMode, (byte)GameSettings.difficulty, (byte)GameSettings.matchLegs };
            Storage.save(settings, "darts_settings");
        } catch (Exception e) {
        }
        // Outside the try, so the images are released even when saving fails.
        game.unloadImages();
    }// destroyApp( boolean )

    // ---
    public void showMenu(){

        // A finished match is neither continued nor saved
        if( game.state == DartsGame.STATE_GAME_OVER )
            game.deactivate();

        menu = new List("Darts", List.IMPLICIT);
        if( game.active )
            menu.append("Continue", null);
        menu.append("One Player", null);
        menu.append("Two Players", null);
        menu.append("Difficulty: " + difficultyNames[GameSettings.difficulty], null);
        // matchLegs of 1, 3, 5 or 7 gives index 0, 1, 2 or 3.
        menu.append("Match: " + matchNames[GameSettings.matchLegs / 2], null);
        menu.append("Exit", null);
        menu.setCommandListener(this);

        Display.getDisplay(this).setCurrent(menu);

    }// showMenu( )

    // ---
    public void commandAction( Command c, Displayable d ){

        List list = (List) d;
        int index = list.getSelectedIndex();
        String item = list.getString(index);

        if( item.equals("Continue") ){
            Display.getDisplay(this).setCurrent(game);
        }
        else if( item.equals("One Player") || item.equals("Two Players") ){
            // Set before startNewGame.
            GameSettings.startMode = item.equals("One Player") ? 0 : 1;
            game.startNewGame();
            Display.getDisplay(this).setCurrent(game);
        }
        else if( item.equals("Exit") ){
            // Saves first, because notifyDestroyed ends the MIDlet without calling destroyApp.
            destroyApp(true);
            notifyDestroyed();
        }
        else {
            // Difficulty cycles Hard, Medium, Easy and back; the match cycles 1, 3, 5, 7 legs and
            // then back to 1.
            if( item.startsWith("Difficulty") )
                GameSettings.difficulty = (GameSettings.difficulty + 1) % 3;
            else
                GameSettings.matchLegs = GameSettings.matchLegs == 7 ? 1 : GameSettings.matchLegs + 2;

            // The list is replaced, so the selection is put back on the entry just changed; the
            // entry count is unchanged, so the index is still valid.
            showMenu();
            menu.setSelectedIndex(index, true);
        }

    }// commandAction( Command, Displayable )

}
