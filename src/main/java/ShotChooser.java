import java.util.Random;
import java.util.Vector;

// Checkout routes, and where the computer's darts land
public final class ShotChooser {

    // Largest aiming error of the computer in pixels, per difficulty
    private final static int aimError[] =
        { 2, 4, 6 };

    private BoardTables board;
    private Random random = new Random();

    // Every scoring dart, the highest points first
    private Vector darts = new Vector();

    // ---
    public ShotChooser( BoardTables board ){
        this.board = board;

        for( int points = 60; points > 0; points-- ){
            for( int type = 0; type <= 64; type += 32 ){
                int multiplier = type == 32 ? 3 : type == 64 ? 2 : 1;
                int number = points / multiplier;
                if( points % multiplier == 0 && (number <= 20 || number == 25 && type != 32) )
                    darts.addElement(board.targetAt(number, (short)type));
            }
        }
    }// ShotChooser( BoardTables )

    // ---
    // The darts that finish remaining in the fewest throws, the last one a double; null when none do
    public Vector outsFor( int remaining ){
        Vector route = new Vector();
        for( int count = 1; count <= 3; count++ ){
            if( findRoute(remaining, count, route) )
                return route;
        }
        return null;
    }// outsFor( int )

    // ---
    // Adds to route the darts that finish remaining in exactly count throws, earlier darts scoring
    // as much as they can
    private boolean findRoute( int remaining, int count, Vector route ){
        for( int i = 0; i < darts.size(); i++ ){
            Dart d = (Dart) darts.elementAt(i);

            boolean found = count == 1 ?
                d.points == remaining && d.isCheckoutDart() :
                d.points < remaining && findRoute(remaining - d.points, count - 1, route);

            if( found ){
                route.insertElementAt(d, 0);
                return true;
            }
        }
        return false;
    }// findRoute( int, int, Vector )

    // ---
    // Where the computer's next dart lands: near the first dart of the route, else near T20
    public Dart chooseShot( int dartsLeft, int remaining ){
        Vector outs = outsFor(remaining);
        Dart aim = outs != null ? (Dart) outs.firstElement() : board.targetAt(20, (short)32);

        int error = aimError[GameSettings.difficulty];
        return board.lookup(aim.x + random.nextInt(2 * error + 1) - error,
                          aim.y + random.nextInt(2 * error + 1) - error);
    }// chooseShot( int, int )

}
