import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The player's choices from the menu, and the game's sounds
public final class GameSettings {

    // 0: one player against the computer, 1: two players
    public static int startMode = 0;

    // 0: Hard, 1: Medium, 2: Easy
    public static int difficulty = 0;

    // Match length in legs: best of 1, 3, 5 or 7
    public static int matchLegs = 1;

    // Font of the soft key labels
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // ---
    // Plays "/name.wav"; a sound that cannot play is skipped
    public static void playSound( String name ){
        try {
            Player player = Manager.createPlayer(GameSettings.class.getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
            player.start();
        } catch (Exception e) {
        }
    }// playSound( String )

}
