// The frame loop: about every 50 ms, one update and one repaint of the shown canvas
public final class RepaintThread extends Thread {

    // Time of the current frame, read by the game as its clock
    public static long lastFrameTime = System.currentTimeMillis();

    private BaseCanvas canvas;

    // ---
    public RepaintThread( BaseCanvas canvas ){
        this.canvas = canvas;
    }// RepaintThread( BaseCanvas )

    // ---
    public void run(){
        while( true ){
            lastFrameTime = System.currentTimeMillis();

            if( canvas.isShown() ){
                canvas.update();
                canvas.repaint();
                canvas.serviceRepaints();
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }// run( )

}
