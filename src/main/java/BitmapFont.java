import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Text drawn from one row of the 95 printable ASCII glyphs, space to '~', in equal cells
public final class BitmapFont {

    public int lineHeight = 0;

    private Image glyphs;
    private int cellWidth = 0;

    // ---
    public BitmapFont( String name ){
        try {
            glyphs = Image.createImage(name + ".png");
            cellWidth = glyphs.getWidth() / 95;
            lineHeight = glyphs.getHeight();
        } catch (Exception e) {
        }
    }// BitmapFont( String )

    // ---
    // (x, y) is the top left of the text
    public void drawString( Graphics g, String str, int x, int y ){
        for( int i = 0; i < str.length(); i++ ){
            int c = str.charAt(i) - ' ';
            if( c > 0 && c < 95 )
                g.drawRegion(glyphs, c * cellWidth, 0, cellWidth, lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
            x += cellWidth;
        }
    }// drawString( Graphics, String, int, int )

    // ---
    public int stringWidth( String str ){
        return str.length() * cellWidth;
    }// stringWidth( String )

    // ---
    public void release(){
        glyphs = null;
    }// release( )

    // ---
    // Breaks at every '\n', and between words so that no line is wider than width
    public String[] wrap( String text, int width ){

        Vector lines = new Vector();
        int start = 0;
        while( start <= text.length() ){

            int end = text.indexOf('\n', start);
            if( end < 0 )
                end = text.length();

            // Fill one line with words at a time
            String line = "";
            int word = start;
            while( word < end ){
                int space = text.indexOf(' ', word);
                if( space < 0 || space > end )
                    space = end;

                String next = text.substring(word, space);
                if( line.length() > 0 && stringWidth(line + " " + next) > width ){
                    lines.addElement(line);
                    line = next;
                }
                else {
                    line = line.length() > 0 ? line + " " + next : next;
                }
                word = space + 1;
            }
            lines.addElement(line);

            start = end + 1;
        }

        String result[] = new String[lines.size()];
        lines.copyInto(result);
        return result;

    }// wrap( String, int )

}
