import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Full-screen canvas that hands the phone's callbacks on to the game screen
public abstract class BaseCanvas extends Canvas {

    // Width of the canvas, read by the slides and banners
    public static int screenWidth = 0;

    // ---
    protected BaseCanvas(){
        setFullScreenMode(true);
    }// BaseCanvas( )

    // ---
    public final Image loadImage( String name ){
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }// loadImage( String )

    // ---
    public final void drawLeftSoftKey( Graphics g, String label, Font font ){
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(label, 2, getHeight() - 2, Graphics.BOTTOM|Graphics.LEFT);
    }// drawLeftSoftKey( Graphics, String, Font )

    // ---
    public final void drawRightSoftKey( Graphics g, String label, Font font ){
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(label, getWidth() - 2, getHeight() - 2, Graphics.BOTTOM|Graphics.RIGHT);
    }// drawRightSoftKey( Graphics, String, Font )

    // ---
    protected final void paint( Graphics g ){
        screenWidth = getWidth();
        drawFrame(g, getWidth(), getHeight());
    }// paint( Graphics )

    // ---
    // Event 1 is the left soft key, 2 the right one
    protected final void keyPressed( int code ){
        int event = code == -6 ? 1 : code == -7 ? 2 : 0;
        handleKey(code, getGameAction(code), event);
    }// keyPressed( int )

    // ---
    protected final void keyReleased( int code ){ releaseAimKeys(); }

    // ---
    protected final void pointerPressed( int x, int y ){ moveCrosshairTo(x, y); }

    // ---
    protected final void pointerDragged( int x, int y ){ moveCrosshairTo(x, y); }

    // ---
    protected final void showNotify(){ showScreen(); }

    // ---
    protected final void hideNotify(){ hideScreen(); }

    // ---
    public abstract void drawFrame( Graphics g, int canvasWidth, int canvasHeight );
    public abstract void handleKey( int code, int action, int event );
    public abstract void releaseAimKeys();
    public abstract void moveCrosshairTo( int x, int y );
    public abstract void showScreen();
    public abstract void hideScreen();
    public abstract void update();

}
