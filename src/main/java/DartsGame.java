/*
 * Runs a darts match screen for two human players, or for one human against the computer. An
 * integer state field carries each turn through aiming the crosshair, sweeping the accuracy
 * markers, the throw animation, and the end of a turn or leg. handleKey moves the state on user
 * input, update() advances animations, slides, timers and the computer's throws on each call, and
 * drawFrame paints from the same fields. ScoreKeeper holds the scores, and ShotChooser over
 * BoardTables gives checkout routes and computer shots. saveState and restoreState turn a match
 * into bytes for Storage and back. Deadlines are absolute millisecond times, which resume pushes
 * forward by the paused time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * loadImages must be called before startNewGame, drawFrame or loadFromStore, because it creates
 * board, match and checkout, which those methods use.
 */
public final class DartsGame extends BaseCanvas {

    /**
     * Set this to make the next drawFrame repaint everything instead of only the accuracy bars.
     * drawFrame clears it at the end of a full repaint.
     */
    public boolean needsRedraw = false;

	/**
	 * Kept so that game.showMenu() can be called when the pause event arrives.
	 */
	private Darts game;   
    
    private Image dartAnimImage; // animation of the dart traveling to the board
    private Image boardImage;    // Dart board art
    private Image chalkBoardImage;
    
    private Image scorePanelImage;
    private Image wallpaperImage;
    private Image dartImage;     // Displays the placed dart on the board
    
    private Image uiDartImage;	    // Displays that a player already threw a dart
    private Image uiDartOffImage;	// Displays that a player *hasn't* already thrown a dart
    
    private BitmapFont font;
    private BitmapFont blackFont;
    
    /**
     * Three cross-out marks for the chalk board, picked for each entry by its value.
     */
    private Image crossOutImage;
    private Image crossOut2Image;
    private Image crossOut3Image;
    
    private Image bubbleImage;
    
    /**
     * Holds the per-player logs and legs won. It is created by loadImages and replaced by
     * restoreState.
     */
    private ScoreKeeper match;
    /**
     * Supplies the checkout route for the score panel and the darts the computer throws.
     */
    private ShotChooser  checkout;
    
    // The player's crosshair
    // - This jumps to where you touch on the board
    private int crosshairX = 0;
    /**
     * The crosshair is in board-image coordinates, drawn yOffset below the top of the scene. The
     * arrow keys move it through update, and moveCrosshairTo sets it directly.
     */
    private int crosshairY = 0;   
    
    /**
     * Signed crosshair speed while an arrow key is held. handleKey sets it to plus or minus 1,
     * update grows its size by one per call up to 20, and releaseAimKeys sets it back to 0.
     */
    private int aimDeltaX = 0;
    private int aimDeltaY = 0;
  
    /**
     * Each player's saved crosshair, so that advanceTurn can hand every thrower their own last
     * aim.
     */
    private int player1X = 0;
    private int player1Y = 0;
    private int player2X = 0;
    private int player2Y = 0;
    
    private int dartFrame = -1;     // current frame of the dart animation
    /**
     * Board-relative point of the dart being animated, copied from the target Dart.
     */
    private int dartX = 0;
    private int dartY = 0;

        // used to synchronise the Computer's turn with the points
        private boolean  awaitingDart = false;
        /**
         * Copy of the target held while the throw animation plays; update registers it after the
         * last frame. awaitingDart is true only while the computer may start a new throw:
         * placeDart clears it and update sets it again just before registering.
         */
        private Dart pendingDart = null;
        
    // Dart's offset to the thumb
    // - due to current dart animation
    private final static int dartOffsetX[] =
        { 22,22,22,22,22,22 };
    /**
     * Only indexes 0 to 4 are used, because update ends the animation once dartFrame reaches 4.
     */
    private final static int dartOffsetY[] =
        { 0,10,15,14,8,0 };
    
    // Maximum throw offset, per difficulty
    private final static int maxThrowOffset[] =
        { 30,25,35 };
    
    // Speed of the aim markers, per difficulty
    private final static int aimSpeedX[] =
        { 10, 8, 6 };
    /**
     * Like maxThrowOffset and aimSpeedX, this is indexed by GameSettings.difficulty, so difficulty
     * must be 0, 1 or 2. A larger step crosses the bar in fewer calls.
     */
    private final static int aimSpeedY[] =
        { 8, 6, 3 };
        
        /**
         * Earliest time the computer may start its next dart. advanceTurn sets it 2.5 s after a
         * computer turn begins.
         */
        private long nextComputerThrowTime = 0L;

    // Horizontal accuracy bar: x, y, length, thickness
    private final static int horizontalBar[] =
        { 12, 4, 215, 5 };

    // Vertical accuracy bar: x, y, thickness, length
    private final static int verticalBar[] =
        { 232, 12, 5, 215 };
    
    /**
     * Moves the whole scene 10 px down. drawFrame uses index 1 as its y offset, and
     * moveCrosshairTo subtracts it from touch points.
     */
    private final static int crosshairOffset[] =
        { 0, 10 };
    
    // Position of the accuracy bar image
    private final static int accuracyBarTopOffset[] =
        { 11, 3 };
    
    /**
     * Top-left of the right bar's image. The marker positions come from horizontalBar and
     * verticalBar instead.
     */
    private final static int accuracyBarRightOffset[] =
        { 231, 11 };
    
    // Offset to place the dart in relation to where the user touches
    private int offsetX = 0;
    /**
     * Deviation in pixels that the last throwDartAt applied, taken from the markers' distances to
     * the bar centres.
     */
    private int offsetY = 0;
    
    /**
     * Marker positions along each bar, counted from the bar's start. While state is STATE_MOVING,
     * update keeps them between 2 and the bar length minus 2.
     */
    private int aimX = 0;
    private int aimY = 0;
    
    // Difficulty determines how the mini-crosshair moves
    private int aimStepX = aimSpeedX[0];
    /**
     * The sign is the direction of travel; update flips it at each end of the bar.
     */
    private int aimStepY = aimSpeedY[0];
    
    private Image accuracyBarTopImage;
    private Image accuracyBarRightImage;

    // ---
    public static int STATE_AIMING = 0;
    /**
     * States are plain ints compared by value; handleKey, update and drawFrame all branch on them.
     */
    public static int STATE_MOVING = 1;
    public static int STATE_THROWING = 2;
    public static int STATE_TURN_OVER = 3;
    public static int STATE_NEXT_LEG = 4;
    public static int STATE_GAME_OVER = 5;
        
    // ---
    public int state = STATE_AIMING;

    // ---
    private boolean panelHidden = false; // True while the board is slid away and the chalk board shows
    /**
     * Horizontal shift of the chalk board. 0 means the board screen shows; minus the screen width
     * means the chalk board fully covers it. drawFrame places the chalk board at the canvas width
     * plus this value.
     */
    private int  slideOffset = 0;
    /**
     * Pixels added to slideOffset per update. A negative value slides the chalk board in, a
     * positive value slides it out, and 0 means at rest.
     */
    private int  slideSpeed = 0;         
    
    // ---
    private BoardTables board;
    
    /**
     * True while a slide runs. handleKey ignores most keys and releaseAimKeys does nothing until
     * update ends the slide.
     */
    private boolean  sliding = false;    
    

        
        /**
         * PLAYER_ONE or PLAYER_TWO. Together with GameSettings.startMode it decides whether a
         * human or the computer throws.
         */
        public int currentPlayer = ScoreKeeper.PLAYER_ONE;
        /**
         * The player who finished the current leg, or -1 while the leg goes on. advanceTurn uses
         * it to choose between starting a new leg and passing the turn.
         */
        public int legWinner = -1;
        
            public int turnScore = 0;        // dart-by-dart accumulation of points this turn
        /**
         * "P1: " or "P2: " followed by each dart's notation, with two spaces between darts. It is
         * shown at the left of the score panel.
         */
        public String turnLabel = "";   

        // Points the current player still needs
        public int remaining = 0;

        // ---
        public String checkoutText = "";     // Used to display what to throw on the board
        
        /**
         * Darts thrown this turn, from 0 to 3. It limits the checkout hint and the computer's
         * throws.
         */
        private int    dartsThrown = 0;        

        /**
         * Darts drawn on the board this turn, kept by registerDart in order of x from largest to
         * smallest. It is emptied at every new turn.
         */
        private Vector placedDarts = new Vector();

        // Hint to communicate to the player
        private boolean showingMessage = false; // Message bubble visible
        /**
         * Lines produced by blackFont.wrap. drawMessageBox reads them, so showMessage must set
         * them before showingMessage is true.
         */
        private String  messageLines[] = null;
        /**
         * Absolute time to hide the bubble, or -100 to keep it up until FIRE or another message
         * replaces it.
         */
        private long    messageHideTime = 0;
        /**
         * Absolute time to show a delayed bubble. 0 or -1 means nothing is waiting.
         */
        private long    messageShowTime = 0;
        
        // 180 and 'leg winner animations'
        private boolean showingBanner = false;
        /**
         * Banner x position; showBanner starts it at the screen's right edge.
         */
        private int bannerX = 0;
        private int bannerIndex = 0;         // 0-3 (180, BUST, YOUWIN, YOULOSE)
        private int bannerSpeed = 0;
        /**
         * -1 while the banner slides in, a positive count of update calls left in the hold, and -2
         * while it slides out.
         */
        private int bannerState = -1;
        
        /**
         * Banner images indexed by bannerIndex.
         */
        private Image resultImages[] = new Image[ 4 ];

        // ---
        private long nextTurnTime = 0L;
        
        // ---

    	private boolean paused = false;
    	/**
    	 * Time when pause() was called; resume() measures the pause from it.
    	 */
    	private long pauseStartTime = 0L;
    	
    /**
     * Cleared by deactivate and set by startNewGame and restoreState.
     */
    public boolean active = false;

	// ---
    public DartsGame( Darts midlet ){ 
    	// Nothing is loaded here; loadImages must run before a game is started or restored.
    	game = midlet;
        active = false;
    }// DartsGame( Darts )
    
    
    // ---
    public final void deactivate() { active = false; }
    
    // ---
    public final void loadImages() {
    	
        // Every call also builds a fresh BoardTables, ScoreKeeper and ShotChooser at the end, so
        // loading again loses the current match's scores.
        wallpaperImage = loadImage("/wallpaper.png");
        boardImage = loadImage("/board.png");
        dartImage = loadImage("/dart2.png");
        dartAnimImage = loadImage("/dart_anim.png");   
        
        uiDartImage = loadImage("/uidart.png");
        uiDartOffImage = loadImage("/uidart_off.png");        

        loadImage("/hand.png");
        chalkBoardImage = loadImage("/chalk_board.png");

        font = new BitmapFont ("/fonts/komik_thin");
        blackFont = new BitmapFont ("/fonts/komik_thin_black");

        crossOutImage = loadImage("/crossout.png");
        crossOut2Image = loadImage("/crossout2.png");
        crossOut3Image = loadImage("/crossout3.png");
        
        scorePanelImage = loadImage("/score_panel.png");
        bubbleImage = loadImage("/bubble.png");
        
        resultImages[ 0 ] = loadImage("/180.png");
        resultImages[ 1 ] = loadImage("/bust.png");
        resultImages[ 2 ] = loadImage("/youwin.png");
        resultImages[ 3 ] = loadImage("/youlose.png");

        accuracyBarTopImage = loadImage("/accuracy_bar_top.png");
        accuracyBarRightImage = loadImage("/accuracy_bar_right.png");
               
        // Create the dartboard tables
        board = new BoardTables();        

        // Keeps score for the match
        match = new ScoreKeeper();

        // Uses the above dart tables to compute checkouts
        checkout = new ShotChooser(board);

    }// loadImages( )
    
    // ---
    public final void unloadImages() {
        // Drops every image and releases both fonts, but keeps board, match and checkout so the
        // match survives. drawFrame dereferences these fields, so it must not run again until
        // loadImages reloads them.
        wallpaperImage  = null;
        boardImage      = null;
        dartImage       = null;
        dartAnimImage   = null;
        uiDartImage     = null;
        uiDartOffImage  = null;
        chalkBoardImage = null;
        if (font != null) {
            font.release();
        }
        font = null;
        if (blackFont != null) {
            blackFont.release();
        }
        blackFont = null;
        crossOutImage   = null;
        crossOut2Image  = null;
        crossOut3Image  = null;
        scorePanelImage = null;
        bubbleImage     = null;
        
        resultImages[0] = null;
        resultImages[1] = null;
        resultImages[2] = null;
        resultImages[3] = null;
        
        accuracyBarTopImage   = null;
        accuracyBarRightImage = null;

        // Asks the VM to reclaim the dropped images now.
        System.gc();
    }// unloadImages( )

    // ---
	public final void startNewGame() {
        // ---
        active = true;
        
        // Resets to the start of a first leg with player one to throw. match.reset clears the
        // scores and legs.
        currentPlayer = ScoreKeeper.PLAYER_ONE;
        legWinner = -1;
        turnScore = 0;
        turnLabel = "P1: ";
        dartsThrown = 0;
        
        placedDarts.removeAllElements();
        match.reset();
        match.turnPlayer = currentPlayer;

        // The crosshair starts at the board point that targetAt(20, 0) returns, shifted by 49 into
        // image coordinates. Both players' saved aims start there too.
        Dart d = board.targetAt(20, (short)0);
        crosshairX = 49 + d.x;
        crosshairY = 49 + d.y;
        
        player1X = crosshairX;
        player2X = crosshairX;
        
        player1Y = crosshairY;
        player2Y = crosshairY;
        
        // Start the aim markers in the middle of the bars
        aimX = horizontalBar[2] / 2;
        aimY = verticalBar[3] / 2;
        
        // The markers restart moving forward at the speed for the current difficulty.
        aimStepX = aimSpeedX[GameSettings.difficulty];
        aimStepY = aimSpeedY[GameSettings.difficulty];
        paused = false;
        
        // ---
        nextTurnTime = 0L;
        
        // 0 means no deadline, so resume and update see nothing pending from an earlier game.
        messageShowTime = 0L;
        messageHideTime = 0L;
        nextComputerThrowTime = 0L;

        // remaining starts as the value the match holds for player one, and updateCheckoutText
        // builds the panel text from it.
        remaining = match.lastRemaining( currentPlayer );
        updateCheckoutText();

        // ---
        String message = "First leg\n\n"
                       + "Player " + currentPlayer + " to throw first"
                       ;

        // A delay of 0 shows the bubble at once for 2 seconds.
        showMessage(message, 0, 2000);

        // ---
        state = STATE_AIMING;
        
    }// startNewGame()

    
    // ---
    private void advanceTurn(){

        //
        // If the Winner animation was just showing:
        //

        // Reset the counters for the new leg
        if (legWinner != -1){
            // match.currentPlayer is read only after nextLeg, which supplies the starter of the
            // new leg.
            match.nextLeg();
            legWinner = -1;
            
            // Player Positions
            if (currentPlayer == ScoreKeeper.PLAYER_ONE){
                // Saves the finishing player's aim before the crosshair is handed over.
                player1X = crosshairX;
                player1Y = crosshairY;
            }
            else {
                player2X = crosshairX;
                player2Y = crosshairY;
            }
            
            // Starting player of the new leg
            currentPlayer = match.currentPlayer;
            
            // Player Positions
            if (currentPlayer == ScoreKeeper.PLAYER_ONE){
                // Restores the new thrower's own aim.
                crosshairX = player1X;
                crosshairY = player1Y;
            }
            else {
                crosshairX = player2X;
                crosshairY = player2Y;
            }
        }
        
        //  Forward to the next turn in the leg
        else {
            
            // Player Positions
            if (currentPlayer == ScoreKeeper.PLAYER_ONE){
                // The same save and restore of aim as above, around a plain swap of players.
                player1X = crosshairX;
                player1Y = crosshairY;
            }
            else {
                player2X = crosshairX;
                player2Y = crosshairY;
            }
            
            // Switch players
            currentPlayer = currentPlayer == ScoreKeeper.PLAYER_ONE ?
                ScoreKeeper.PLAYER_TWO:
                ScoreKeeper.PLAYER_ONE;
            // Keeps the score keeper's idea of whose turn it is in step with currentPlayer.
            match.turnPlayer = currentPlayer;

            // Player Positions
            if (currentPlayer == ScoreKeeper.PLAYER_ONE){
                crosshairX = player1X;
                crosshairY = player1Y;
            }
            else {
                crosshairX = player2X;
                crosshairY = player2Y;
            }
        }

        // However the last turn ended, the new thrower starts by aiming.
        state = STATE_AIMING;
        
        // Clear any pending turn switch
        nextTurnTime = 0L;                        

        // Reset state
        dartsThrown = 0;
        turnScore = 0;
        // For example, "P2: " when player two throws next.
        turnLabel = "P" + currentPlayer + ": ";

        // ---
        placedDarts.removeAllElements();
        
        // ---
        aimX = horizontalBar[2] / 2;
        // The markers return to the bar centres.
        aimY = verticalBar[3] / 2;
        
        aimStepX = aimSpeedX[GameSettings.difficulty];
        aimStepY = aimSpeedY[GameSettings.difficulty];

        // Create the checkout text based on what keeper has stored
        remaining = match.lastRemaining( currentPlayer );
        updateCheckoutText();
        
        // ---
        if( match.hasNoThrows() ){

            // When the match reports no throws yet, the message names a new leg by indexing
            // Texts.legOrdinals with match.legsPlayed.
            String message =
                Texts.legOrdinals[ match.legsPlayed ] + " leg\n\n"
              + "Player " + currentPlayer + " to throw first"
              ;

            showMessage(message, 0, 2000);
            
        }
        else {

            // Otherwise the thrower is reminded of the points needed, e.g. "Player 2" and "You
            // require 140".
            String message =
                "Player " + currentPlayer + "\n\n"
              + "You require " + remaining
              ;

            showMessage(message, 0, 2000 );
        }
        
        // Arms a computer turn. awaitingDart lets update start the first throw, but no earlier
        // than 2.5 s from now, which is after the 2 s message.
        if ( isComputerTurn() ){
            awaitingDart = true;
            nextComputerThrowTime = System.currentTimeMillis() + 2500L;
        }

    }// advanceTurn()

    
    // ---
    public final void drawFrame(Graphics g, int canvasWidth, int canvasHeight){
        
    	// While paused, only a black screen with the resume hint is drawn, and needsRedraw is left
    	// as it is.
    	if( paused ){
            
            // ---
            g.setColor(0);
            g.fillRect(0,0,canvasWidth,canvasHeight);
            g.setColor(0xffffff);
            
            Font pauseFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);            

            String str = "Game Paused";            
            
            // Centres three line heights: the title on the first, a blank line, and the hint on
            // the third.
            int y = (canvasHeight - 3 * pauseFont.getHeight() ) / 2;
            g.drawString(str, (canvasWidth-pauseFont.stringWidth(str))/2, y, Graphics.TOP|Graphics.LEFT);
            
            y += 2*pauseFont.getHeight();
            str = "Press 5 To Resume";
            
            g.drawString(str, (canvasWidth-pauseFont.stringWidth(str))/2, y, Graphics.TOP|Graphics.LEFT);
            g.setColor(0xffffff);
            
            return; 
    	}
        
        // xOffset starts at 0, and everything is drawn crosshairOffset[1] px lower through
        // yOffset.
        int xOffset = 0;
        int yOffset = crosshairOffset[1];

        // Only the accuracy bars change while they are moving
        if ( state == STATE_MOVING && !needsRedraw && !panelHidden && !sliding ){
            
            drawAccuracyBars(g, xOffset, yOffset);
            return;
        }

        // ---
        g.drawImage(wallpaperImage, xOffset, 0, Graphics.TOP|Graphics.LEFT);
        
        // ---
        if ( slideOffset != -canvasWidth ){
            
            // - - -
            drawBoard(g, xOffset, yOffset);
        
            // - - -
            if( isHumanTurn() ){

                // The bars are drawn only on human turns, because the computer never uses the
                // marker step.
                drawAccuracyBars(g, xOffset, yOffset);
            }
            
            // - - -
            drawDartsOnBoard(g, canvasWidth, canvasHeight, xOffset, yOffset);
        }
        
        // - - -
        if( showingBanner ){

            // Centres the banner on y 121 plus the scene offset; >>1 halves its height.
            int centerY = 121 + yOffset;
            centerY -= (resultImages[ bannerIndex ].getHeight()>>1);
            
            g.drawImage(resultImages[bannerIndex], bannerX, centerY, Graphics.TOP|Graphics.LEFT);
        }
        else if( showingMessage ){

            // While a banner is up the bubble is not drawn, even if showingMessage is true.
            drawMessageBox(g, canvasWidth, xOffset, yOffset);
        }

        // - - -
        drawScorePanel(g, canvasWidth, xOffset, yOffset);

        // - - -
        if( slideOffset != 0 ){
            
        	// The chalk board sits one canvas width to the right and moves left by slideOffset.
        	// For example, on a 240 px wide canvas with slideOffset -40 it starts at x 200.
        	xOffset += canvasWidth;
            xOffset += slideOffset;
            
            drawChalkBoard(g, canvasWidth, xOffset, yOffset);
                        
        }

        // - - -
        if( isComputerTurn() ){
            
        	// On the computer's turn the right key appears only at leg or match end, because
        	// nothing can be pressed during its throws.
        	drawLeftSoftKey(g, "Main Menu", GameSettings.font);
            
            if( state == STATE_NEXT_LEG ){
            	drawRightSoftKey(g, "Next Leg", GameSettings.font);
            }
            else if( state == STATE_GAME_OVER ){
            	drawRightSoftKey(g,"Scores", GameSettings.font);
            }
            
        }
        else if( panelHidden )
        {
        	// While the chalk board covers the screen, only OK is offered.
        	drawRightSoftKey(g, "OK", GameSettings.font);
        }
        else{
        	
        	drawLeftSoftKey(g, "Main Menu", GameSettings.font);

            // - - - 
            if( state == STATE_NEXT_LEG )
            	drawRightSoftKey(g,"Next Leg", GameSettings.font);
            else
            	drawRightSoftKey(g, "Scores", GameSettings.font);
        }
        
        // Cleared only after a full repaint; the fast path above never runs while this flag is
        // set.
        needsRedraw = false;

    }// drawFrame(int,int)

    
    // - - -
    private void drawScorePanel(Graphics g, int width, int offX, int offY){
        
        // The panel starts one pixel above the bottom edge of the board image. turnLabel sits 20
        // px from its left, and checkoutText is right-aligned 20 px from the right edge.
        int y = offY + boardImage.getHeight()-1;
        
        g.drawImage(scorePanelImage, offX, y, Graphics.TOP|Graphics.LEFT);
        
        // Left: player and throw notation for this turn
        font.drawString(g, turnLabel, offX + 20, y+8);        

        // Right: suggested checkout and points remaining
        font.drawString(g, checkoutText, offX - 20 + width-font.stringWidth(checkoutText), y+8);
        
    }// drawScorePanel(int, int)

    
    // - - -
    // Draw the background image of the board
    // with the crosshair if it is the player's turn
    private void drawBoard(Graphics g, int offX, int offY){
        
        g.drawImage(boardImage, offX, offY, Graphics.TOP|Graphics.LEFT);
        
        // The crosshair is a white cross 21 px wide, drawn only on a human turn while aiming or
        // sweeping the markers.
        if (isHumanTurn()) {
            if( state == STATE_AIMING || state == STATE_MOVING ){
                g.setColor(0xffffff);
                g.drawLine(offX + crosshairX - 10, offY + crosshairY, offX + crosshairX + 10, offY + crosshairY);
                g.drawLine(offX + crosshairX, offY + crosshairY - 10, offX + crosshairX, offY + crosshairY + 10);
            }
        }
        
    }// drawBoard(Graphics, int x, int y)
    
    // - - - -    
    // 
    private void drawDartsOnBoard(Graphics g, int canvasWidth, int canvasHeight, int offX, int offY){
        
        // draw thrown darts
        int i, len;
        // Three dart icons start at (192,193) in scene space, each one icon width plus a pixel to
        // the right of the last.
        int x = offX + 192;
        int y = offY + 193;
        
        for (i = 0; i < 3; i++) {
            // Icons at indexes below dartsThrown use uiDartOffImage and the rest use uiDartImage.
            // After one dart, the first icon changes and the other two stay.
            Image darticon = i >= dartsThrown ? uiDartImage : uiDartOffImage;
            g.drawImage(darticon, x + i*(uiDartImage.getWidth()+1), y, Graphics.TOP|Graphics.LEFT);
        }

        for (len = placedDarts.size(), i = 0; i < len; i++){
            Dart d = (Dart)placedDarts.elementAt(i);
            // Each placed dart image goes 8 px left and 25 px up from its board point, plus 49 to
            // reach image coordinates.
            g.drawImage(dartImage, offX + d.x - 8 + 49, offY + d.y - 25 + 49, Graphics.TOP|Graphics.LEFT); 
        }
        
        // draw current dart, if there is one
        if (dartFrame >= 0) {
        	
            // dartAnimImage is a strip of 45 by 52 px frames. The clip shows one cell, and the
            // image is shifted left 45 px per frame. For frame 2 the strip is drawn 90 px left,
            // which brings its third cell into the clip. The clip is then reset to the whole
            // canvas.
            g.setClip(dartX + offX - dartOffsetX[dartFrame] + 49, dartY + offY - dartOffsetY[dartFrame] - 52 + 49, 45, 52);
            g.drawImage(dartAnimImage, dartX + offX - dartOffsetX[dartFrame] + 49 - 45*dartFrame, dartY + offY - dartOffsetY[dartFrame] - 52 + 49, Graphics.TOP|Graphics.LEFT);
            g.setClip(0, 0, canvasWidth, canvasHeight);
        }
    }// drawDartsOnBoard( )
    
    // - - - -
    // Draws the chalk board with the match length,
    // legs won and each player's score history
    private void drawChalkBoard(Graphics g, int width, int offX, int offY){
        
        g.drawImage(chalkBoardImage, offX, offY, Graphics.TOP | Graphics.LEFT);

        // Column centres split the width, less a 12 px margin, into halves. For width 240, column1
        // = 12 + (120 - 12) / 2 = 66 and column2 = 120 + 54 = 174.
        int column1 = 12 + ((width>>1)-12>>1);
        int column2 = (width>>1) + ((width>>1)-12>>1);
        
        // Rows start 25 px below the chalk board's top. Each entry is centred on its column by
        // subtracting half its width.
        int y = offY + 25;
        
        //
        // Match length
        //
        if (GameSettings.matchLegs == 1) {
            // The match length is centred at y 210; >>1 halves the free width.
            font.drawString(g, "Single leg", offX + (width - font.stringWidth("Single leg")>>1), offY + 210);
        } else {
            String str = "Best of " + GameSettings.matchLegs + " legs";
            font.drawString(g, str, offX + (width - font.stringWidth(str)>>1), offY + 210);
        }
        
        //
        // Player 1: Header 
        //
        font.drawString(g, "Player 1", offX + column1 - font.stringWidth("Player 1")/2, y);
        
        //
        // Player 2: Header
        font.drawString(g, "Player 2", offX + column2 - font.stringWidth("Player 2")/2, y);
        
        // ---
        y += font.lineHeight;
        // The legs-won row and the 10 px gap after it appear only in matches of more than one leg.
        // Player two's rows below start lower by the same amount.
        if (GameSettings.matchLegs > 1) {
            //
            // Only when more than one leg is played
            //
            
            // Player 1 legs won
            if (match.legsWon(ScoreKeeper.PLAYER_ONE) == 1) {
                font.drawString(g, "1 leg", offX + column1 - font.stringWidth("1 leg")/2, y);
            } else {
                String str = "" + match.legsWon(ScoreKeeper.PLAYER_ONE) + " legs";
                font.drawString(g, str, offX + column1 - font.stringWidth(str)/2, y);
            }
            
            if (match.legsWon(ScoreKeeper.PLAYER_TWO) == 1) {
                font.drawString(g, "1 leg", offX + column2 - font.stringWidth("1 leg")/2, y);
            } else {
                String str = "" + match.legsWon(ScoreKeeper.PLAYER_TWO) + " legs";
                font.drawString(g, str, offX + column2 - font.stringWidth(str)/2, y);
            }
            
            // ---
            y += font.lineHeight + 10;
        }
        
        // ---
        String str = null;
        int len;
        int i;
        
        //
        // Player 1 - Throws
        //
        
        int start = 0;
        
        // Show at most the last 8 entries
        if( (len = match.logSize( ScoreKeeper.PLAYER_ONE )) > 8){
            // With 11 entries, for example, start is 3 and indexes 3 to 10 are drawn.
            start = len - 8;
        }
        
        // ---
        for (i = start; i < len; i++) {
            // Each entry is the value remainingAt returns for log index i, drawn downward in index
            // order.
            int score = match.remainingAt(i, ScoreKeeper.PLAYER_ONE);
            str = Integer.toString(score);
            font.drawString(g, str, offX + column1 - font.stringWidth(str)/2, y);
            
            // Draw corrections for the previous scores
            if (len > 1 && i < len - 1) {
                // Every entry except the last gets a cross-out drawn over it. The image depends on
                // the value: multiples of 3 get crossOut3Image, other odd values get
                // crossOutImage, and the rest get crossOut2Image. So 501 gets the first, 301 the
                // second and 140 the third.
                if (score%3 == 0) {
                    g.drawImage(crossOut3Image, offX + column1 - crossOut3Image.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);
                } else if ((score&1) == 1) {
                    g.drawImage(crossOutImage, offX + column1 - crossOutImage.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.drawImage(crossOut2Image, offX + column1 - crossOut2Image.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);
                }
            }
            
            // ---
            y += font.lineHeight;
        }
        
        //
        // Player 2 - Throws
        //
        
        // ---
        y = offY + 25 + font.lineHeight + (GameSettings.matchLegs > 1 ? font.lineHeight+10 : 0);
        len = match.logSize( ScoreKeeper.PLAYER_TWO );
        for (i = start; i < len; i++) {
            int number = match.remainingAt(i, ScoreKeeper.PLAYER_TWO);
            str = Integer.toString(number);
            font.drawString(g, str, offX + column2 - font.stringWidth(str)/2, y);

            // Draw corrections for the previous scores
            if (len > 1 && i < len - 1) {
                // Same choice of cross-out image as in player one's column.
                if (number%3 == 0) {
                    g.drawImage(crossOut3Image, offX + column2 - crossOut3Image.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);
                } else if ((number&1) == 1) {
                    g.drawImage(crossOutImage, offX + column2 - crossOutImage.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.drawImage(crossOut2Image, offX + column2 - crossOut2Image.getWidth()/2, y, Graphics.TOP|Graphics.LEFT);
                }
            }
            y += font.lineHeight;
        }
        
    }// drawChalkBoard(Graphics,int,int,int)

    // - - - -
    // Draws the two accuracy bars with their moving markers
    private void drawAccuracyBars(Graphics g, int offX, int offY){
        
            // The bar images go at fixed offsets, and the white markers are drawn over them
            // afterwards.
            g.drawImage(accuracyBarTopImage, offX + accuracyBarTopOffset[0], offY + accuracyBarTopOffset[1], Graphics.TOP|Graphics.LEFT);
            
            g.drawImage(accuracyBarRightImage, offX + accuracyBarRightOffset[0], offY + accuracyBarRightOffset[1], Graphics.TOP|Graphics.LEFT);
            
            // ---
            g.setColor(0xffffff);
            int px, py;
            // Marker centres: aimX along the top bar from its start at x 12, and aimY down the
            // right bar from y 12.
            px = offX + horizontalBar[0] + aimX;
            py = offY + verticalBar[1] + aimY;
            // Each marker is 4 px long along its bar and 5 px across it; the -2 centres it on the
            // position.
            g.fillRect(px - 2, offY + horizontalBar[1], 4, horizontalBar[3]);
            g.fillRect(offX + verticalBar[0], py - 2, horizontalBar[3], 4);
        
    }// drawAccuracyBars( )
    
    
    // ---
    private void drawMessageBox(Graphics g, int width, int offX, int offY){

        // The bubble sits against the canvas's right edge, 40 px below the scene offset.
        int baseX = offX + width - bubbleImage.getWidth();
        
        g.drawImage(bubbleImage, baseX, offY + 40, Graphics.TOP|Graphics.LEFT);

        // Determine where to begin in v-space       
        // The text is centred vertically in the bubble. Each line is centred on a point 85 px from
        // the bubble's left edge.
        int baseY = offY + 40 + (bubbleImage.getHeight() - messageLines.length*blackFont.lineHeight)/2;
        
        for( int i = 0; i < messageLines.length; ++i ) {
        	
            // baseX is worked out again for every line, so each line centres on its own width.
            baseX = offX + width - bubbleImage.getWidth();
        	baseX += 85 - blackFont.stringWidth(messageLines[i])/2;
                        
            blackFont.drawString(g, messageLines[i], baseX, baseY );
            baseY += blackFont.lineHeight;
        }
    }

    // ---
	private void throwDartAt(int x, int y) {
		
        // Signed distance of each marker from its bar centre. aimX 57 gives 57 - 107 = -50, and on
        // difficulty 0 offsetX is then 279 * -50 / 1000 = -13, since integer division truncates
        // toward zero.
        int markerOffsetX = (aimX - (horizontalBar[2]/2));
        int markerOffsetY = (aimY - (verticalBar[3]/2));
        // Maps the marker's distance from the bar centre onto plus or minus maxThrowOffset. Difficulty
        // 0: 30*2*1000/215 = 279, so aimX at the far end (213, 106 past centre 107) gives
        // 279*106/1000 = 29 px. The *1000 keeps the integer division from dropping to zero.
        offsetX  = (maxThrowOffset[GameSettings.difficulty]*2)*1000/horizontalBar[2] * markerOffsetX/1000;
        offsetY  = (maxThrowOffset[GameSettings.difficulty]*2)*1000/verticalBar[3] * markerOffsetY/1000;
        
        System.out.println("Player Dart Offset (" + offsetX + "," + offsetY + ")");
        
        // Board lookups are relative to the board centre at (49,49)
        Dart dart = board.lookup(x + offsetX - 49, y + offsetY - 49);

        System.out.println("Dart @ " + dart.toString());

        // ---
        placeDart( dart );
        
    }// throwDartAt(int, int)

    
    // - - - - -
    private void placeDart(Dart dart) {
        
    	// Starts the throw animation at the dart's board point. The dart is scored only when
    	// update finishes the animation.
    	dartX = dart.x; 
        dartY = dart.y; 
        dartFrame  = 0; 
                
        awaitingDart = false;
        // registerDart receives this copy when the animation ends.
        pendingDart = dart.copy();

        // ---
        state = STATE_THROWING;
        
    }// placeDart(Dart)

    // - - - - -
    // Called once by animation
    private void registerDart(Dart dart){
        
        // Default next state, overwritten below if this dart ends the turn or the leg.
        state = STATE_AIMING; 
        
        // Place the dart, sorted by x descending
        boolean  stored = false;
        int i, len;
        // Insertion keeps the Vector sorted by x from largest to smallest. A new dart goes before
        // the first dart with a smaller x, or at the end, so equal x values go after the ones
        // already there.
        for( i = 0, len = placedDarts.size(); i < len; i++ ){
            
            Dart other = (Dart)placedDarts.elementAt(i);
            if( other.x < dart.x ){
                placedDarts.insertElementAt(dart, i);
                stored = true;
                break;
            }
        }
        // Place the dart
        if( !stored ) { 
        	placedDarts.addElement(dart); 
        }

        // increase times thrown, and decrement points for the leg
        turnScore += dart.points;
        // remaining is the live count within the turn; the match itself changes only through
        // recordThrow.
        remaining -= dart.points;
        
        // Create the throw text for the player's turn
        if (dartsThrown > 0) {
            // Notations after the first are joined with two spaces.
            turnLabel += "  ";
        }
        turnLabel += dart.notation();

        dartsThrown++;

        // SFX based on the given shot

        // ---
        if( dart.segmentType == 64 && match.lastRemaining( currentPlayer ) - turnScore == 0 ){
            
            // end of the leg
            state = STATE_NEXT_LEG;

            // The leg ends only when a dart whose segmentType is 64 brings the points to exactly
            // zero. The full turn score is recorded and the leg credited before the banner runs.
            match.recordThrow(turnScore);
            match.countLegWon(currentPlayer);

            GameSettings.playSound("cheer2");

        	// Banner 3 is shown if the computer finished and banner 2 if a human did; onBannerEnd
        	// shows the leg-end message.
        	if( isComputerTurn() )
        		showBanner(3); // YOU LOSE
        	else
        		showBanner(2); // YOU WIN
        	
            // A set legWinner makes advanceTurn start a new leg instead of passing the turn.
            legWinner = currentPlayer;
        }
        
        // Bust: the player went over the points left
        else if (match.lastRemaining(currentPlayer) - turnScore <= 1) {
            
            // Turn over
        	match.recordThrow(0);
            // The bust branch covers any total that would leave 1 or less, including zero on a
            // dart of another segment type. The turn scores 0, and remaining is read back from the
            // match. For example, with 32 left, a 20 and then an 11 leave 1 and bust.
            remaining = match.lastRemaining(currentPlayer);

            // The turn waits here until onBannerEnd sets nextTurnTime as the bust banner leaves.
            state = STATE_TURN_OVER;
            
            showBanner(1);
            
            GameSettings.playSound("ooh2");
            
        }
        else if( dartsThrown == 3 ){

            // Turn over, record the score
        	match.recordThrow(turnScore);

            // A third dart that neither won nor bust records the turn's full total.
            state = STATE_TURN_OVER;
            
            // A 180 shows banner 0, whose end sets the next-turn delay; any other total sets the
            // delay right here.
            if (turnScore == 180) {
                GameSettings.playSound("cheer2");
                showBanner(0);
            }
            // Just allow player to read their score
            else {
                
                // The message appears 1.5 s from now and shows for 2 s, so it hides at 3.5 s, the
                // same moment the turn passes on.
                nextTurnTime = System.currentTimeMillis() + 3500L;

                GameSettings.playSound("thump");
                
                // ---
                String message = "Player " + currentPlayer + "\n\n"
                               + "You scored " + turnScore;

                showMessage(message, 1500, 2000);

            }
        }
        else if( dartsThrown == 2 && turnScore == 120 ){

            // Getting close 
            if( isHumanTurn() && remaining >= 80 )
                GameSettings.playSound("gasp2");
        }
        // Player has chance to win next turn, or to BUST!
        // if pts are even, and <= 40 or 50(BULL)
        else if( (remaining & 1) == 0 && (remaining <= 40 || remaining == 50) ){

            // A gasp plays on human turns only when the remaining points are even and either 40 or
            // less or exactly 50. For example 32 qualifies, but 33 and 48 do not.
            if( isHumanTurn() )
                GameSettings.playSound("gasp2");
        }
        else{
            GameSettings.playSound("thump");
        }

        // Update the checkout text
        updateCheckoutText();
        
    }// registerDart(Dart)

        // ---
    	private void updateCheckoutText(){ 

            // See if there's a proper throws-left vs. points-left match
            checkoutText = "";
            // The route from checkout.outsFor is shown only when it needs no more darts than the
            // turn has left and its last dart's isCheckoutDart is true; otherwise only the number
            // appears.
            Vector outs;

            if( (outs = checkout.outsFor( remaining )) != null
                && outs.size() <= 3 - dartsThrown
                && ((Dart) outs.lastElement()).isCheckoutDart() ){

                // With one dart left and a one-dart route, the text is "(" + that dart's notation
                // + ") " + remaining. Longer routes separate notations with single spaces.
                checkoutText += "(";

                // Show guidance
                for (int i = 0; i < outs.size(); i++) {
                    checkoutText += ((Dart) outs.elementAt(i)).notation();
                    if (i < outs.size() - 1) {
                        checkoutText += " ";
                    }
                }
                checkoutText += ") ";
            }

            // Display the points remaining
            checkoutText += Integer.toString(remaining);
                
    	}// updateCheckoutText( )

	
        // ---
	public final void update(){ 
            
            // ---
            if( paused )
                return;
            
            // Time for this call comes from RepaintThread.lastFrameTime.
            long now = RepaintThread.lastFrameTime;

            // -------
            if( aimDeltaX < 0 && aimDeltaX > -20 ){
                // A held arrow's speed grows in size by one per call up to 20. Only values already
                // away from 0 are stepped, so a released key stays at 0.
                --aimDeltaX;
            }
            else if( aimDeltaX > 0 && aimDeltaX < 20 ){
                ++aimDeltaX;
            }

            // -------
            if( aimDeltaY < 0 && aimDeltaY > -20 ){
                --aimDeltaY;
            }
            else if( aimDeltaY > 0 && aimDeltaY < 20 ){
                ++aimDeltaY;
            }

            // -------
            crosshairX += aimDeltaX >> 2;
            // Shifting right by 2 quarters the speed, so at 20 the crosshair moves 5 px per call.
            crosshairY += aimDeltaY >> 2;

            // ---
            if( state == STATE_MOVING ){
                
                // The markers bounce between 2 and the bar length minus 2. On difficulty 0, aimX
                // goes 107, 117, up to 207; the next step to 217 is clamped to 213 and the step
                // becomes -10.
                aimX += aimStepX;
                if( aimX >= (horizontalBar[2] - 2) ){
                    aimX = (horizontalBar[2] - 2);
                    aimStepX = -aimSpeedX[GameSettings.difficulty];
                }
                else if( aimX <= 2 ){
                    aimX = 2;
                    aimStepX = aimSpeedX[GameSettings.difficulty];
                }

                aimY += aimStepY;
                if( aimY >= (verticalBar[3] - 2) ){
                    aimY = (verticalBar[3] - 2);
                    aimStepY = -aimSpeedY[GameSettings.difficulty];
                }
                else if( aimY <= 2 ){
                    aimY = 2;
                    aimStepY = aimSpeedY[GameSettings.difficulty];
                }
            
            }

            // -------
            if( state == STATE_THROWING ){
                
                    // The animation shows frames 0 to 4, one per call. On the call after frame 4
                    // the dart is scored and the animation switches off.
                    if( dartFrame < 4 ){
                        ++dartFrame;
                    }
                    else{
                        // awaitingDart is set before registerDart so that a computer turn can
                        // throw again; registerDart's state change stops this once the turn ends.
                        awaitingDart = true;
                        registerDart(pendingDart);
                        dartFrame = -1;
                    }
            }

            // -------
            if( slideSpeed < 0 ){

                // Sliding the chalk board in starts at -40 per call and slows by 4 per call, but
                // never below a magnitude of 4: -40, -36, and so on down to -4, until the offset
                // reaches minus the screen width.
                slideOffset += slideSpeed;

                // Decelerate leaving
                slideSpeed += 4;
                if( slideSpeed > -4 ){
                    slideSpeed = -4;
                }

                // - - -
                if( slideOffset <= -BaseCanvas.screenWidth ){

                	// Touch the left side, and just be done
                    slideOffset = -BaseCanvas.screenWidth;
                    // Snaps to the end position, marks the panel hidden and asks for a full
                    // repaint.
                    sliding = false;
                    slideSpeed = 0;
                    panelHidden = true;
                    needsRedraw = true;
                }
            }
            else if( slideSpeed > 0 ){

                // Sliding back mirrors this, slowing from 40 down to a floor of 4 until the offset
                // reaches 0.
                slideOffset += slideSpeed;

                // Decelerate reentry
                slideSpeed -= 4;
                if( slideSpeed < 4 ){
                    slideSpeed = 4;
                }

                // - - -
                if( slideOffset >= 0 ){
                    slideOffset = 0;
                    sliding = false;
                    slideSpeed = 0;
                    panelHidden = false;
                    needsRedraw = true;
                }
            }

            // -------
            // Computer throws its darts one after another
            if( isComputerTurn() ){

                // awaitingDart blocks a new computer throw while one is still animating, and
                // nextComputerThrowTime spaces the throws 1.5 s apart.
                if( dartsThrown < 3 &&
                	state != STATE_NEXT_LEG &&
                	state != STATE_GAME_OVER &&
                    state != STATE_TURN_OVER &&
                        ( now > nextComputerThrowTime )     
                      && awaitingDart ){

                	// The computer chooses from the darts left in the turn and the points still
                	// needed. placeDart then blocks further throws until this dart is registered.
                	Dart dart = checkout.chooseShot( 3 - dartsThrown, match.lastRemaining(currentPlayer)-turnScore );
                	
                	// Now animate the dart
                	placeDart( dart );

                    // Set for next
                	nextComputerThrowTime = now + 1500L;
                }
            }

            // -------
            // See if it's time to show the message and/or hide it
            if( messageShowTime > 0L && now >= messageShowTime ){
                
                // A delayed message becomes visible; -1 marks its show time as used.
                showingMessage = true;
                needsRedraw = true;
                messageShowTime = -1L;
            }
            else if( showingMessage && messageHideTime != -100L ){
                
                // The bubble hides once its time passes, unless messageHideTime holds the -100
                // sentinel, which the check above excludes.
                if( now > messageHideTime ){
                    showingMessage = false;
                    needsRedraw = true;
                    
                    messageShowTime = -1L;
                }
            }

            // -------
            if( showingBanner ){
                
                // On entry, speed starts at -25 and gains 2 per call, capped at -4: -25, -23, -21,
                // and so on, so the banner slows as it nears the centre.
                if( bannerState == -1 ){

                    // - - -
                    // Moving
                    bannerX += bannerSpeed;

                    // Decelerate arrival
                    bannerSpeed += 2;
                    if( bannerSpeed > -4 ){
                        bannerSpeed = -4;
                    }

                    // - - -
                    // Pass over?  Then switch to hold state
                    if( bannerX <= (BaseCanvas.screenWidth - resultImages[bannerIndex].getWidth()) / 2 ){
                        
                        bannerX = (BaseCanvas.screenWidth - resultImages[bannerIndex].getWidth()) / 2;
                        bannerState = 25; // hold for 25 ticks
                    }
                }
                else if( bannerState == -2 ){

                    // - - -
                    // Moving
                    bannerX += bannerSpeed;

                    // Leaving reuses the same deceleration from -25.
                    bannerSpeed += 2;
                    if( bannerSpeed > -4 ){
                        bannerSpeed = -4;
                    }

                    // - - -
                    // Pass over?  Then we're now done
                    if( bannerX <= -resultImages[ bannerIndex ].getWidth()  ){
                        
                        // Switch states
                        showingBanner = false;
                        // onBannerEnd decides what follows, based on which banner it was.
                        onBannerEnd( bannerIndex );
                    }
                }
                else if( bannerState > 0 ){

                    --bannerState;

                    // - - -
                    // Hold is over
                    if( bannerState == 0 ){
                        // After the hold, the banner leaves to the left, starting at -25 per call.
                        bannerState = -2;
                        bannerSpeed = -25;
                    }
                }
            }

            // -------
            // Switch to the next turn once the wait is over
            if( state == STATE_TURN_OVER && !panelHidden ){
                // The turn passes only when the board is in view, no slide is running and a
                // deadline is set. STATE_TURN_OVER without a deadline waits for a banner to end
                // and set one.
                if( slideSpeed == 0 && nextTurnTime > 0L ){
                    
                    if(  now >= nextTurnTime ){
                        
                        advanceTurn();
                    }
                }
            }
 
        
    }// update( )

        // --- 
        private void showMessage(String str, int nShowDelay, int nDisplay){
            
            // Slide this one in
            if( nShowDelay > 0 ){
                
                // For a delayed message both times are absolute, with the hide time nDisplay after
                // the show time. For example, (1500, 2000) shows at +1.5 s and hides at +3.5 s.
                messageShowTime = System.currentTimeMillis() + nShowDelay;
                messageHideTime = messageShowTime + nDisplay;
                // Stays hidden until update reaches the show time.
                showingMessage = false;
            }
            // Already visible
            else{
                
                // For an immediate message it is shown now and hidden nDisplay ms later. An
                // nDisplay of -100 then replaces the hide time with the -100 sentinel, so the
                // bubble stays up.
                messageShowTime = -1L;
                messageHideTime = System.currentTimeMillis() + nDisplay;
                showingMessage = true;
            }
            
            // - - -
            if( nDisplay == -100 )
                messageHideTime = -100L;

            // - - -
            messageLines = blackFont.wrap(str, bubbleImage.getWidth() - 13 - 30);

        }// showMessage(String, int, int)
    	
    	
        
        // ---
        private void showBanner( int index ){

            // Every banner starts just off the right edge at speed -25 in the entering state.
            // update moves it and calls onBannerEnd once it has left.
            showingBanner = true;
            bannerX = BaseCanvas.screenWidth;
            bannerSpeed = -25;
            bannerIndex = index;
            bannerState = -1;
        }
        
        // ---
        private void onBannerEnd( int index ){
            
            // Busted
            if( index == 1 ){
                
                // Wait a second, then switch to next turn
                nextTurnTime = System.currentTimeMillis() + 1000L;
            
            }
            // Player scored 180 this turn
            else if( index == 0 ){

                // Wait a second, then switch to next turn
                nextTurnTime = System.currentTimeMillis() + 1000L;
            
            }
            // Player won a leg
            else if( index == 3 || index == 2 ){

                // Get the match winner, if any
                int winner = match.winner();

                // The bust and 180 branches above only arm a next-turn deadline 1 s ahead, which
                // update then acts on. A won leg instead waits for a key in STATE_NEXT_LEG.
                int p1Legs = match.legsWon( ScoreKeeper.PLAYER_ONE );
                int p2Legs = match.legsWon( ScoreKeeper.PLAYER_TWO );
                
                // Definitely a winner?  End game and breathe
                if( winner > 0 ){

                    // Player 1 wins whole match
                    if( winner == ScoreKeeper.PLAYER_ONE ){

                        // A match winner above 0 ends the game; the message uses -100 so it stays
                        // up.
                        state = STATE_GAME_OVER;
                        
                        // A single-leg match leaves out the leg count.
                        if( GameSettings.matchLegs == 1 ){
                            
                            showMessage("Game Over\n\n"
                                    +"Player 1 Wins"
                                    , 0, -100);
                        }
                        else{
                            // The winner's legs come first, e.g. "2 legs to 1".
                            showMessage("Game Over\n\n"
                                    +"Player 1 Wins\n"
                                    +p1Legs + " legs to " + p2Legs
                                    , 0, -100);
                        }
                    }
                    // Player 2 wins whole match
                    else{    

                        state = STATE_GAME_OVER;
                        
                        if( GameSettings.matchLegs == 1 ){
                            
                            showMessage("Game Over\n\n"
                                    +"Player 2 Wins"
                                    , 0, -100);
                        }
                        else{
                            showMessage("Game Over\n\n"
                                    +"Player 2 Wins\n"
                                    +p2Legs + " legs to " + p1Legs
                                    , 0, -100);
                        }
                    }
                }
                // Leg won, but the match goes on
                else{
                    
                    // This message, kept up by -100, names the leg winner and the standing. For
                    // example, p1Legs 2 and p2Legs 1 give "Player 1 leads match" and then "2 legs
                    // to 1".
                    String str = "Player " + this.legWinner + " Wins\n\n";
                    
                    if( p1Legs > p2Legs ){
                        
                        if( p1Legs > 1 ){
                            
                            str += "Player 1 leads match\n"
                                +p1Legs + " legs to " + p2Legs
                                ;
                        }
                        else{
                            
                            // A single leg is worded in the singular.
                            str += "Player 1 leads match\n"
                                +"1 leg to " + p2Legs
                                ;
                        }
                    }
                    else if( p2Legs > p1Legs ){
                        
                        if( p2Legs > 1 ){

                            str += "Player 2 leads match "
                                +p2Legs + " legs to " + p1Legs
                                ;
                        }
                        else{
                            
                            str += "Player 2 leads match "
                                + "1 leg to " + p1Legs
                                ;
                        }
                    }
                    // The match is even
                    else{
                        
                        // With equal legs the text reads "1 leg each" or gives the plural count.
                        if( p1Legs == 1 ){

                            str += "Match is tied 1 leg each"
                                ;
                        }
                        else{
                            
                            str += "Match is tied "
                                + p1Legs + " legs each"
                                ;
                        }
                    }
                   
                    // ---
                    showMessage(str, 0, -100);
                }
            }
        }
        
    // ---
    // Touch input: move the crosshair while aiming
    public final void moveCrosshairTo( int x, int y ){
        // Touches count only while aiming. The scene's y offset is taken off so the crosshair
        // matches the touched point on the board.
        if( state == STATE_AIMING ){
            crosshairX = x - crosshairOffset[0];
            crosshairY = y - crosshairOffset[1];
        }
    }

    // ---
    // Stops the crosshair movement
    public final void releaseAimKeys(){
        // Does nothing during a slide.
        if( sliding )
            return;
        aimDeltaY = 0;
        aimDeltaX = 0;
    }
    
    // ---
    public final void handleKey( int code, int action, int event ){

        // ---
        if( paused ){

            // While paused, only key '5' does anything.
            if( code == '5' )
                resume();
        	
        	return;
        }
        
        // ---
        if( event == 1 &&
        	panelHidden == false ){

            // Event 1 pauses and opens the menu unless the chalk board is showing. The same key
            // then carries on through the checks below.
            pause();
           
            // Use Key 5 to resume
            game.showMenu();
        }
                
        // Player slide in Transition
        if( sliding ) return;
        
        // Advance to the next leg, once the banner has left
        if (state == STATE_NEXT_LEG && event == 2) {
            // At the end of a leg, event 2 starts the next leg once the banner has gone; until
            // then the key is used up and does nothing.
            if( !showingBanner )
                advanceTurn();
            return;
        }
        
        // - - - 
        if( isHumanTurn() ){
            
            // Clear any message box
            if( showingMessage && action == Canvas.FIRE ){
                // If a bubble is visible, FIRE only closes it.
                showingMessage = false;
                return;
            }
            
            // Slide the board away or back
            if( event == 2 ){
                
                // On a human turn, event 2 toggles the chalk board: it slides in at -40 while the
                // board shows and back at +40 while it is hidden.
                slideSpeed = panelHidden ? 40 : -40;
                sliding = true;
                
                return;
            }

            // ---
            if( state == STATE_AIMING ){
                
                // Don't accept moves if hidden
                if( panelHidden ) 
                    return;

                // Arrow keys set a unit speed that update accelerates; releaseAimKeys stops it.
                if (action == Canvas.LEFT) {
                    
                    aimDeltaX = -1;
                    
                    return;
                }
                
                if (action == Canvas.RIGHT) {
                    
                    aimDeltaX = +1;
                    
                    return;
                }
                
                if (action == Canvas.DOWN) {
                    
                    aimDeltaY = +1;
                    
                    return;
                }
                
                if (action == Canvas.UP) {
                    
                    aimDeltaY = -1;
                    
                    return;
                }
                
                if(action == Canvas.FIRE) {
                    
                    // Move the mini-crosshair along the accuracy bars
                    aimDeltaX = 0;
                    // FIRE while aiming stops the crosshair, closes the bubble and starts the
                    // markers sweeping, with a full redraw.
                    aimDeltaY = 0;
                    
                    needsRedraw = true;
                    showingMessage = false;
                    
                    state = STATE_MOVING;
                   
                    return;
                }
            }
            // ---
            else if( state == STATE_MOVING ){

                if( panelHidden ) return;

                // The second FIRE throws at the crosshair, skewed by the markers' positions at
                // that moment.
                if (action == Canvas.FIRE) {
                    
                    // Compute the dart location, based on mini-crosshair
                    throwDartAt(crosshairX, crosshairY);
                    
                    return;
                }
                
            }
        }
        else if( state == STATE_GAME_OVER ){

            // Now pulling out
            if( event == 2 ){
                
                // Show the panel
                slideSpeed = panelHidden ? 40 : -40;
                // On the computer's turn this toggle is the only key handled, and only after the
                // match is over.
                sliding = true;
                
                return;
            }
        }
            
    }// handleKey( int, int, int )

    
    // - - - - -
    private boolean isHumanTurn(){
        
        // Two players
        if( GameSettings.startMode == 1 )
            return true;
        
        // Single player against the computer
        if( GameSettings.startMode == 0 &&
            currentPlayer == ScoreKeeper.PLAYER_ONE )
            return true;
        
        // startMode 1 makes both players human; startMode 0 makes player one human and player two
        // the computer.
        return false;
    }

    // ---
    private boolean isComputerTurn(){

        if( GameSettings.startMode == 0 &&
                currentPlayer == ScoreKeeper.PLAYER_TWO )
                    return true;

        return false;
    }

    
    // ---
	public final void showScreen(){
        // Both showScreen and hideScreen force a full repaint on the next frame.
        needsRedraw = true;
	}// showScreen( )

    // ---
    public final void hideScreen(){
        needsRedraw = true;
    }// hideScreen( )
    

    // ---
    private byte[] saveState() {
        try {
            // The layout is the score data's length and bytes, four turn ints, six crosshair ints,
            // the turn label, then a count of placed darts, each stored as length and bytes.
            // restoreState reads in exactly this order, so any change must be made in both.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] scoreData = match.serialize();
            // Score stuff
            dos.writeInt(scoreData.length);
            dos.write(scoreData);
            dos.writeInt(currentPlayer);
            dos.writeInt(dartsThrown);
            dos.writeInt(legWinner);
            dos.writeInt(turnScore);
            // Player pos state
            dos.writeInt(crosshairX);
            dos.writeInt(crosshairY);
            dos.writeInt(player1X);
            dos.writeInt(player1Y);
            dos.writeInt(player2X);
            dos.writeInt(player2Y);
            // Turn label
            dos.writeUTF(turnLabel);
            // Write darts on the board
            dos.writeInt(placedDarts.size());
            for (int i = 0; i < placedDarts.size(); i++) {
                Dart d = (Dart) placedDarts.elementAt(i);
                byte[] dat = d.toBytes();
                dos.writeInt(dat.length);
                dos.write(dat);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            // Any exception returns null instead of partial data.
            return null;
        }
    }

    // ---
    private void restoreState(byte[] data) {

        try{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The lengths written by saveState size each buffer.
            byte[] scoreData = new byte[dis.readInt()];
            dis.read(scoreData);
            // Score state
            match = new ScoreKeeper(scoreData);
            currentPlayer = dis.readInt();
            dartsThrown = dis.readInt();
            legWinner = dis.readInt();
            turnScore = dis.readInt();
            // Player pos state
            crosshairX = dis.readInt();
            crosshairY = dis.readInt();
            player1X = dis.readInt();
            player1Y = dis.readInt();
            player2X = dis.readInt();
            player2Y = dis.readInt();
            // Turn label
            turnLabel = dis.readUTF();

            // Read darts on the board
            placedDarts = new Vector();
            int dartCount = dis.readInt();
            for (int i = 0; i < dartCount; i++) {
                byte[] d = new byte[dis.readInt()];
                dis.read(d);
                placedDarts.addElement(new Dart(d));
            }
            // Aim state
            aimX = horizontalBar[2] / 2;
            aimY = verticalBar[3] / 2;
            aimStepX = aimSpeedX[GameSettings.difficulty];
            aimStepY = aimSpeedY[GameSettings.difficulty];

            // The live count is derived rather than saved: the points the match holds minus this
            // turn's darts.
            remaining = match.lastRemaining(currentPlayer) - turnScore;
            updateCheckoutText();
            
            state = STATE_AIMING;
            active = true;
            // The computer's restored turn goes on
            awaitingDart = isComputerTurn();
            // A turn that had ended when saved goes on as its end would: to the leg's end, or to
            // the next turn after three darts or a bust
            if( legWinner != -1 ){
                // If the leg was already won, the points show 0 and the leg-end message appears at
                // once, without replaying the banner.
                remaining = 0;
                updateCheckoutText();
                state = STATE_NEXT_LEG;
                onBannerEnd( isComputerTurn() ? 3 : 2 );
            }
            else if( dartsThrown == 3 || remaining <= 1 )
                advanceTurn();
            
        } catch (Exception e) {
        }
    }

    // ---
    public final void saveToStore(){
        try {
            // Exceptions are ignored. The record name "darts_state" must match the one
            // loadFromStore reads.
            Storage.save( saveState(), "darts_state" );
        } catch (Exception e) {
        }
        
    }// saveToStore( )

    // ---
    public final void loadFromStore(){
        try {
            // Restores only when a saved record exists.
            if (Storage.exists("darts_state")) {
                restoreState(Storage.load("darts_state"));
            }
        } catch (Exception e) {
        }
        
    }// loadFromStore( )

    
    // length of the last pause
    private long pausedDuration = 0L;
    
	// ---
    public final void pause(){
    	// update returns at once and drawFrame shows only the pause screen until resume.
    	paused = true;
    	pauseStartTime = System.currentTimeMillis();
    }
    
    // ---
    public final void resume(){

        // Each positive deadline moves forward by the paused time, so a turn change due 2 s before
        // a 10 s pause is still 2 s away afterwards. The -1 and -100 sentinels are left alone
        // because only positive values are shifted.
        pausedDuration = System.currentTimeMillis() - pauseStartTime;
        
        if( nextTurnTime > 0L )
            nextTurnTime += pausedDuration;
    	
        // ---
        if( messageShowTime > 0L )
            messageShowTime += pausedDuration;
        
        if( messageHideTime > 0L )
            messageHideTime += pausedDuration;
        
        if( nextComputerThrowTime > 0L )
            nextComputerThrowTime += pausedDuration;

        // ---
        paused = false;
    }


}
