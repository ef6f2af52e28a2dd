/*
 * Builds a cube from fixed-point vertex arrays and paints the user's text into the currently bound
 * GL texture, which the cube's faces then show. The constructor fills two direct buffers once, and
 * draw() hands them to GL on every frame. loadTextTexture reads the stored text and font,
 * collapses whitespace, and picks one, two or three lines from the count of spaces. It scales each
 * character's drawable into a square glyph, draws it on a black bitmap, then uploads that bitmap.
 * The static fontPrefix and lastWasSpace are shared between loadTextTexture, drawTextLine and rId
 * across calls.
 */
package com.cybera.vintage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.Normalizer;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;

class TextQuad {

    /**
     * Holds 72 ints: 6 faces, 4 vertices each, 3 coordinates per vertex, read by draw() as
     * GL_FIXED.
     */
    private final IntBuffer vertexBuffer;
    private final IntBuffer texCoordBuffer;
    /**
     * Set by each constructor call, so it holds the size of the last quad built.
     */
    public static Integer size;
    /**
     * 0x10000 is 1.0 in 16.16 fixed point, the format GL_FIXED expects.
     */
    public static Integer scale = 0x10000;
    public static int columns = 10;
    public static int spacing = 20;
    /**
     * Survives between rId calls and between lines, so the space handling depends on the previous
     * character drawn.
     */
    public static boolean lastWasSpace = false;
    /**
     * Prepended to a one-character string to form a drawable name; loadTextTexture overwrites it
     * with "tipo" plus the stored font before drawing.
     */
    public static String fontPrefix = "1";

    public TextQuad ( int size ) {

        // Converts the edge length to fixed point, so corners sit at plus or minus size/2 units.
        // For size 1, side is 65536 and corners are at ±0.5. This overflows int once size reaches
        // 32768.
        int side = size * scale;

        TextQuad.size = size;

        int[] vertexes = {
                -side / 2, -side / 2, side / 2, side / 2, -side / 2, side / 2, -side / 2, side / 2, side / 2, side / 2, side / 2, side / 2,
                -side / 2, -side / 2, -side / 2, -side / 2, side / 2, -side / 2, side / 2, -side / 2, -side / 2, side / 2, side / 2, -side / 2,
                -side / 2, -side / 2, side / 2, -side / 2, side / 2, side / 2, -side / 2, -side / 2, -side / 2, -side / 2, side / 2, -side / 2,
                side / 2, -side / 2, -side / 2, side / 2, side / 2, -side / 2, side / 2, -side / 2, side / 2, side / 2, side / 2, side / 2,
                -side / 2, side / 2, side / 2, side / 2, side / 2, side / 2, -side / 2, side / 2, -side / 2, side / 2, side / 2, -side / 2,
                -side / 2, -side / 2, side / 2, -side / 2, -side / 2, -side / 2, side / 2, -side / 2, side / 2, side / 2, -side / 2, -side / 2};

        // These run from 0 to side, which in fixed point is 0 to size texture units, so only size
        // 1 maps the texture exactly once per face.
        int[] textureCoords = {0, side, side, side, 0, 0, side, 0, side, side, side, 0, 0, side, 0, 0, side, side, side, 0, 0, side, 0, 0, side, side, side, 0,
                0, side, 0, 0, side, 0, 0, 0, side, side, 0, side, 0, 0, 0, side, side, 0, side, side};

        // Uses 4 bytes per int. The buffer is direct and in native order so GL can read it without
        // conversion.
        ByteBuffer bb = ByteBuffer.allocateDirect ( vertexes.length * 4 );
        bb.order ( ByteOrder.nativeOrder ( ) );
        vertexBuffer = bb.asIntBuffer ( );
        vertexBuffer.put ( vertexes );
        // Rewinds after put() so GL reads from the first element.
        vertexBuffer.position ( 0 );

        ByteBuffer tb = ByteBuffer.allocateDirect ( textureCoords.length * 4 );
        tb.order ( ByteOrder.nativeOrder ( ) );
        texCoordBuffer = tb.asIntBuffer ( );
        texCoordBuffer.put ( textureCoords );
        texCoordBuffer.position ( 0 );

    }

    /**
     * Shares 472 pixels of width by count: 8 characters give 59 px each. A count of 0 or
     * less returns 1, which avoids division by zero.
     */
    private static int glyphSizeFor ( int count ) {
        return ( count <= 0 ) ? 1 : 472 / count;
    }

    /**
     * Returns 0 when no drawable matches, because getIdentifier yields 0 for unknown names and any
     * exception is swallowed; drawTextLine skips such characters.
     */
    private static int rId ( String info, Context context ) {
        int result = 0;
        String identifier;

        // A first space uses the espacio drawable and sets the flag. A space right after it clears
        // the flag and looks up fontPrefix plus " " instead.
        if ( info.equals ( " " ) && ! lastWasSpace ) {
            result = R.drawable.espacio;
            lastWasSpace = true;
        } else {
            lastWasSpace = false;

            identifier = fontPrefix + info;
            try {
                result = context.getResources ( ).getIdentifier ( identifier, "drawable", context.getPackageName ( ) );

            } catch ( Exception ignored ) {}
        }
        return result;
    }

    /**
     * Splits on the default StringTokenizer whitespace and rejoins the tokens with single spaces.
     * Example: "  hi   there " becomes "hi there"; all-whitespace input becomes "".
     */
    private static String deleteExtraSpaces ( String string ) {
        StringTokenizer st = new StringTokenizer ( string );
        StringBuilder sb = new StringBuilder ( );

        while ( st.hasMoreTokens ( ) )
            sb.append ( " " ).append ( st.nextToken ( ) );

        return sb.toString ( ).trim ( );
    }

    /**
     * Draws at most size characters left to right from (posX, posY), each scaled to a scale×scale
     * square.
     */
    private static void drawTextLine ( int size, String last,
                                       String text, int space, Bitmap spaceLetter, Context context, int scale, int posX, int posY, Canvas bitmapOverlay ) {
        int identifier;
        Bitmap originalBitmap;
        Bitmap destBitmap;
        // Decomposes accented letters and then drops every non-ASCII code point, so "É" ends up as
        // "e".
        text = Normalizer.normalize ( text.toLowerCase ( ), Normalizer.Form.NFD );
        text = text.replaceAll ( "[^\\p{ASCII}]", "" );
        text = text.replaceAll ( "\\p{M}", "" );

        for ( int i = 0; i < size; i++ ) {

            // Normalizing can shorten the text below size, so positions past its end draw nothing.
            if(text.length() >  i){
                String token = text.substring ( i, i + 1 );
                identifier = TextQuad.rId ( token, context );
            } else {
                identifier = 0;
            }

            // Characters without a drawable do not advance posX, so the line closes up around
            // them.
            if ( identifier != 0 ) {
                originalBitmap = BitmapFactory.decodeResource ( context.getResources ( ), identifier );
                destBitmap = Bitmap.createScaledBitmap ( originalBitmap, scale, scale, true );
                bitmapOverlay.drawBitmap ( destBitmap, posX, posY, null );
                posX += scale;
            }
        }
    }


    // Renders the user text into the texture on one, two or three lines, split at the spaces
    static void loadTextTexture ( GL10 gl, Context context, String userText ) {

        int spaceCounter = 0;
        // Holds the index of each space used as a line break. When a 41st space is stored, the
        // write throws and is ignored, so spaceCounter stops at 40.
        int[] spacesDetected = new int[40];
        int lastBreak = 0;
        String frase;
        int registrarEspacio = 0;
        int posX;
        int posY;

        try {
            // The stored preference replaces the argument; the argument is kept only if that read
            // throws.
            userText = Preferences.getUserText ( context );
        } catch ( Exception ignored ) {}

        frase = deleteExtraSpaces ( userText );
        int userTextLength = frase.length ( );
        fontPrefix = "tipo" + Preferences.getFont ( context );

        Bitmap originalBitmap = BitmapFactory.decodeResource ( context.getResources ( ), R.drawable.fondonegro );
        // Canvas needs a mutable bitmap, so the decoded background is copied. The layout below
        // assumes 512 pixels of width.
        Bitmap bitmapOverlay = originalBitmap.copy ( Bitmap.Config.ARGB_8888, true );
        Canvas canvas = new Canvas ( bitmapOverlay );

        String token = "";

        for ( int g = 0; g < userTextLength; g++ ) {
            token = frase.substring ( g, g + 1 );

            if ( " ".equals ( token ) ) {
                // Records the first space of each run and skips any space at either end of the
                // text.
                if ( g != 0 && g + 1 != userTextLength && registrarEspacio == 0 ) {
                    try {
                        spacesDetected[spaceCounter] = g;
                        spaceCounter++;
                        registrarEspacio = 1;
                    } catch ( Exception ignored ) {}
                }
            } else {
                registrarEspacio = 0;
            }
        }

        Bitmap spaceLetter = BitmapFactory.decodeResource ( context.getResources ( ), R.drawable.espacio );

        // Uses one line when there are no spaces or at most 8 characters. Example: "vintage" gives
        // 472/7 = 67 px glyphs at x 20 and y 256 - 33 = 223.
        if ( spaceCounter <= 0 || userTextLength <= 8 ) {
            int scaleLine = glyphSizeFor ( frase.length ( ) );
            drawTextLine ( userTextLength, token, frase, R.drawable.espacio, spaceLetter, context,
                    scaleLine, 20, 256 - ( scaleLine / 2 ), canvas );
        } else {
            // One space splits the text into two lines centered on y 170 and 341. The glyph size
            // comes from the longer line so both lines share it. Example: "hello world" gives 94
            // px glyphs; the top line is at y 123 and x (512 - 470)/2 = 21.
            if ( spaceCounter == 1 ) {
                lastBreak = spaceCounter / 2;
                lastBreak = spacesDetected[lastBreak];
                String top = frase.substring ( 0, lastBreak );
                String bottom =
                        frase.substring ( lastBreak + 1, userTextLength );

                int topLong = top.length ( );
                int bottomLong = bottom.length ( );
                int scaleLine;
                if ( topLong >= bottomLong ) {
                    scaleLine = glyphSizeFor ( topLong );
                } else {
                    scaleLine = glyphSizeFor ( bottomLong );
                }
                posY = ( 341 / 2 ) - ( scaleLine / 2 );
                posX = ( 512 - ( topLong * scaleLine ) ) / 2;

                drawTextLine ( topLong, token, top, R.drawable.espacio,
                        spaceLetter, context, scaleLine, posX, posY,
                        canvas );
                posY = 341 - ( scaleLine / 2 );
                posX = ( 512 - ( bottomLong * scaleLine ) ) / 2;
                drawTextLine ( bottomLong, token, bottom,
                        R.drawable.espacio, spaceLetter, context,
                        scaleLine, posX, posY, canvas );
            } else {
                String top;
                String middle;
                String bottom;
                // Breaks at the spaces found a third and two thirds of the way through the list.
                // These indices differ for any count of 2 or more, so the middle line is never
                // empty.
                int firstBreak = spaceCounter / 3;
                lastBreak = ( spaceCounter * 2 ) / 3;
                firstBreak = spacesDetected[firstBreak];
                lastBreak = spacesDetected[lastBreak];
                top = frase.substring ( 0, firstBreak );
                middle =
                        frase.substring ( firstBreak + 1, lastBreak );
                bottom =
                        frase.substring ( lastBreak + 1, userTextLength );

                int topLong = top.length ( );
                int middleLong = middle.length ( );
                int bottomLong = bottom.length ( );
                int scaleLine;
                if ( topLong >= middleLong && topLong >= bottomLong ) {
                    scaleLine = glyphSizeFor ( topLong );
                } else if ( middleLong >= bottomLong ) {
                    scaleLine = glyphSizeFor ( middleLong );
                } else {
                    scaleLine = glyphSizeFor ( bottomLong );
                }
                // Lines are centered on y 128, 256 and 384. Example: "one two three" breaks at
                // indices 3 and 7; the longest line has 5 characters, so glyphs are 94 px, and the
                // top line sits at y 81 and x (512 - 282)/2 = 115.
                posY = ( ( 256 / 2 ) ) - ( scaleLine / 2 );
                posX = ( 512 - ( topLong * scaleLine ) ) / 2;
                drawTextLine ( topLong, token, top, R.drawable.espacio,
                        spaceLetter, context, scaleLine, posX, posY,
                        canvas );
                posY = 256 - ( scaleLine / 2 );
                posX = ( 512 - ( middleLong * scaleLine ) ) / 2;
                drawTextLine ( middleLong, token, middle,
                        R.drawable.espacio, spaceLetter, context,
                        scaleLine, posX, posY, canvas );
                posY = ( 256 + ( 256 / 2 ) ) - ( scaleLine / 2 );
                posX = ( 512 - ( bottomLong * scaleLine ) ) / 2;
                drawTextLine ( bottomLong, token, bottom,
                        R.drawable.espacio, spaceLetter, context,
                        scaleLine, posX, posY, canvas );
            }

        }

        // Uploads to whichever texture is bound to GL_TEXTURE_2D at level 0, so the caller must
        // bind it first.
        GLUtils.texImage2D ( GL10.GL_TEXTURE_2D, 0, bitmapOverlay, 0 );
        gl.glTexParameterx ( GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
        gl.glTexParameterx ( GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
        // GL keeps its own copy of the pixels after the upload, so both bitmaps can be freed.
        bitmapOverlay.recycle ( );
        spaceLetter.recycle ( );

    }

    /**
     * Draws the six faces as separate 4-vertex strips starting at offsets 0, 4, ... 20, each with
     * its own normal. Only GL_TEXTURE_2D is enabled here, so the vertex and texture-coordinate
     * arrays must already be enabled.
     */
    public void draw ( GL10 gl ) { 

        gl.glVertexPointer ( 3, GL10.GL_FIXED, 0, vertexBuffer ); 

        gl.glEnable ( GL10.GL_TEXTURE_2D );
        gl.glTexCoordPointer ( 2, GL10.GL_FIXED, 0, texCoordBuffer );

        gl.glColor4f ( 1.0f, 1.0f, 1.0f, 1.0f );
        gl.glNormal3f ( 0, 0, 1 );
        gl.glDrawArrays ( GL10.GL_TRIANGLE_STRIP, 0, 4 );

        gl.glNormal3f ( 0, 0, - 1 );
        gl.glDrawArrays ( GL10.GL_TRIANGLE_STRIP, 4, 4 );

        gl.glColor4f ( 1.0f, 1.0f, 1.0f, 1.0f );
        gl.glNormal3f ( - 1, 0, 0 );
        gl.glDrawArrays ( GL10.GL_TRIANGLE_STRIP, 8, 4 );
        gl.glNormal3f ( 1, 0, 0 );
        gl.glDrawArrays ( GL10.GL_TRIANGLE_STRIP, 12, 4 );

        gl.glColor4f ( 1.0f, 1.0f, 1.0f, 1.0f );
        gl.glNormal3f ( 0, 1, 0 );
        gl.glDrawArrays ( GL10.GL_TRIANGLE_STRIP, 16, 4 );
        gl.glNormal3f ( 0, - 1, 0 );

        gl.glDrawArrays ( GL10.GL_TRIANGLE_STRIP, 20, 4 );
    }
}
