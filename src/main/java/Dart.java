import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One dart on the board
public final class Dart {

    // Point in board-centred pixels
    public int x;
    public int y;

    // Segment number: 1 to 20, 25 for the bulls, 0 for a miss
    public int number;

    // 0 single, 32 treble, 64 double; the bullseye counts as a double
    public int segmentType;

    public int points;

    // ---
    public Dart( int x, int y, int number, int segmentType ){
        this.x = x;
        this.y = y;
        this.number = number;
        this.segmentType = segmentType;
        points = score();
    }// Dart( int, int, int, int )

    // ---
    public Dart( byte[] data ) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        x = dis.readInt();
        y = dis.readInt();
        number = dis.readInt();
        segmentType = dis.readInt();
        points = score();
    }// Dart( byte[] )

    // ---
    private int score(){
        return number * (segmentType == 32 ? 3 : segmentType == 64 ? 2 : 1);
    }// score( )

    // ---
    public Dart copy(){
        return new Dart(x, y, number, segmentType);
    }// copy( )

    // ---
    public boolean isCheckoutDart(){
        return segmentType == 64;
    }// isCheckoutDart( )

    // ---
    // Short text of the segment: T20, D16, S5, 25, Bull or Miss
    public String notation(){
        if( number == 0 )
            return "Miss";
        if( number == 25 )
            return segmentType == 64 ? "Bull" : "25";
        return (segmentType == 32 ? "T" : segmentType == 64 ? "D" : "S") + number;
    }// notation( )

    // ---
    public String toString(){
        return notation() + " (" + x + "," + y + ") " + points;
    }// toString( )

    // ---
    public byte[] toBytes(){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(x);
            dos.writeInt(y);
            dos.writeInt(number);
            dos.writeInt(segmentType);
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }// toBytes( )

}
