// Words shown by the game screen
public final class Texts {

    // Leg names, as many as the longest match has legs
    public final static String legOrdinals[] =
        { "First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh" };

}
