import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// The score of a match of 501 between two players
public final class ScoreKeeper {

    public final static int PLAYER_ONE = 1;
    public final static int PLAYER_TWO = 2;

    private final static int START_SCORE = 501;

    // Player who starts the leg, and player whose turn recordThrow records
    public int currentPlayer;
    public int turnPlayer;

    // Leg being played, from 0
    public int legsPlayed;

    // Remaining points after each turn of the leg, per player; index 0 is unused
    private Vector logs[] = { null, new Vector(), new Vector() };

    // Legs won, per player
    private int legs[] = new int[ 3 ];

    // ---
    public ScoreKeeper(){
        reset();
    }// ScoreKeeper( )

    // ---
    public ScoreKeeper( byte[] data ) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        currentPlayer = dis.readInt();
        turnPlayer = dis.readInt();
        legsPlayed = dis.readInt();
        for( int p = PLAYER_ONE; p <= PLAYER_TWO; p++ ){
            legs[p] = dis.readInt();
            for( int i = dis.readInt(); i > 0; i-- )
                logs[p].addElement(new Integer(dis.readInt()));
        }
    }// ScoreKeeper( byte[] )

    // ---
    public void reset(){
        logs[PLAYER_ONE].removeAllElements();
        logs[PLAYER_TWO].removeAllElements();
        legs[PLAYER_ONE] = 0;
        legs[PLAYER_TWO] = 0;
        legsPlayed = 0;
        currentPlayer = PLAYER_ONE;
        turnPlayer = PLAYER_ONE;
    }// reset( )

    // ---
    // Logs the turn player's new remaining; a bust records 0
    public void recordThrow( int score ){
        logs[turnPlayer].addElement(new Integer(lastRemaining(turnPlayer) - score));
    }// recordThrow( int )

    // ---
    public int lastRemaining( int player ){
        int len = logs[player].size();
        return len == 0 ? START_SCORE : remainingAt(len - 1, player);
    }// lastRemaining( int )

    // ---
    public int logSize( int player ){
        return logs[player].size();
    }// logSize( int )

    // ---
    public int remainingAt( int i, int player ){
        return ((Integer)logs[player].elementAt(i)).intValue();
    }// remainingAt( int, int )

    // ---
    public boolean hasNoThrows(){
        return logs[PLAYER_ONE].isEmpty() && logs[PLAYER_TWO].isEmpty();
    }// hasNoThrows( )

    // ---
    public void countLegWon( int player ){
        legs[player]++;
    }// countLegWon( int )

    // ---
    public int legsWon( int player ){
        return legs[player];
    }// legsWon( int )

    // ---
    // The next leg, started by the other player
    public void nextLeg(){
        logs[PLAYER_ONE].removeAllElements();
        logs[PLAYER_TWO].removeAllElements();
        legsPlayed++;
        currentPlayer = currentPlayer == PLAYER_ONE ? PLAYER_TWO : PLAYER_ONE;
        turnPlayer = currentPlayer;
    }// nextLeg( )

    // ---
    // The player who has won more than half of the match's legs, else 0
    public int winner(){
        for( int p = PLAYER_ONE; p <= PLAYER_TWO; p++ ){
            if( legs[p] > GameSettings.matchLegs / 2 )
                return p;
        }
        return 0;
    }// winner( )

    // ---
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(currentPlayer);
        dos.writeInt(turnPlayer);
        dos.writeInt(legsPlayed);
        for( int p = PLAYER_ONE; p <= PLAYER_TWO; p++ ){
            dos.writeInt(legs[p]);
            dos.writeInt(logs[p].size());
            for( int i = 0; i < logs[p].size(); i++ )
                dos.writeInt(remainingAt(i, p));
        }
        return baos.toByteArray();
    }// serialize( )

}
