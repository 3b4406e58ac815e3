// The board's geometry, with integer tables only: the board centre is (0,0) and y grows downwards
public final class BoardTables {

    // Numbers of the twenty segments, clockwise from the top
    private final static int numbers[] =
        { 20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5 };

    // x of the edge before segment i, at -9 + 18*i degrees clockwise from the top: sin * 10000.
    // The same edge's y, -cos * 10000, is the x of edge i + 15.
    private final static int edgeX[] =
        { -1564, 1564, 4540, 7071, 8910, 9877, 9877, 8910, 7071, 4540,
           1564, -1564, -4540, -7071, -8910, -9877, -9877, -8910, -7071, -4540 };

    // Outer radius of each ring in tenths of a mm of a real board: bullseye, outer bull,
    // inner singles, trebles, outer singles, doubles. The doubles end 48 px from the centre.
    private final static int rings[] =
        { 64, 159, 990, 1070, 1620, 1700 };

    // Segment type of each ring
    private final static int ringTypes[] =
        { 64, 0, 0, 32, 0, 64 };

    // ---
    // The dart that lands at the board-centred point (x, y)
    public Dart lookup( int x, int y ){

        long dist = (long)(x*x + y*y) * rings[5] * rings[5];
        int ring = 0;
        while( ring < rings.length && dist > (long)rings[ring] * rings[ring] * 48 * 48 )
            ring++;

        if( ring == rings.length )
            return new Dart(x, y, 0, 0);
        if( ring < 2 )
            return new Dart(x, y, 25, ringTypes[ring]);

        // The segment lies clockwise of its first edge and before the next one
        int i = 0;
        while( cross(i, x, y) < 0 || cross(i + 1, x, y) >= 0 )
            i++;

        return new Dart(x, y, numbers[i], ringTypes[ring]);

    }// lookup( int, int )

    // ---
    // The dart in the middle of the segment; type 0 single, 32 treble, 64 double
    public Dart targetAt( int number, short type ){

        if( number == 25 )
            return lookup(0, type == 64 ? 0 : -round((rings[0] + rings[1]) * 48, 2 * rings[5]));

        int i = 0;
        while( numbers[i] != number )
            i++;

        // Twice the middle radius of the ring, in tenths of a mm; the singles aim at the outer ones
        int ring = type == 32 ? 2 : type == 64 ? 4 : 3;
        long across = (long)(rings[ring] + rings[ring + 1]) * 48;

        // The two edges add up to the segment's middle direction, 2 * cos(9 degrees) = 1.9754 long
        long scale = 2L * rings[5] * 19754;
        return lookup(round(across * (edgeX[i] + edgeX[(i + 1) % 20]), scale),
                      round(across * (edgeX[(i + 15) % 20] + edgeX[(i + 16) % 20]), scale));

    }// targetAt( int, short )

    // ---
    // Sign tells on which side of edge i the point lies: positive clockwise of it
    private static int cross( int i, int x, int y ){
        return edgeX[i % 20] * y - edgeX[(i + 15) % 20] * x;
    }// cross( int, int, int )

    // ---
    private static int round( long value, long divisor ){
        return (int)((value + (value < 0 ? -divisor : divisor) / 2) / divisor);
    }// round( long, long )

}
