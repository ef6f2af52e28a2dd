/*
 * Drives TextQuad.loadTextTexture under Robolectric with a mocked GL10 and checks the glyph list
 * that uploadedGlyphs() returns as the stored text, font and spacing change. Each expected entry
 * is a glyph name, then a number that is also the step between neighbouring x positions, then x,y.
 */
package com.cybera.vintage;

import static com.cybera.vintage.TestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextQuadTest {
    private final GL10 gl = mock(GL10.class);

    @Before
    public void setUp() {
        freshProcess();
    }

    /**
     * Each call stores the text under the userText preference before the texture is built. Every
     * expectation lists only that call's glyphs, so earlier draws do not pile up in the result.
     */
    private List<String> draw(String text) {
        prefs().edit().putString("userText", text).commit();
        TextQuad.loadTextTexture(gl, context(), "ignored");
        return uploadedGlyphs();
    }

    @Test
    public void storedTextIsDrawnOnTwoLinesInEachFontAndUploaded() {
        List<String> font1 = draw("hello world");
        assertEquals(512, ShadowGLUtils.width);
        // Two five-letter words give two rows, at y 123 and 294. Each row steps x by 94 from 21,
        // and the space between the words draws no glyph.
        assertEquals(Arrays.asList("tipo1h 94 21,123", "tipo1e 94 115,123", "tipo1l 94 209,123", "tipo1l 94 303,123", "tipo1o 94 397,123",
                "tipo1w 94 21,294", "tipo1o 94 115,294", "tipo1r 94 209,294", "tipo1l 94 303,294", "tipo1d 94 397,294"), font1);
        verify(gl).glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        // Setting changeFont to 2 switches the glyph prefix from tipo1 to tipo2 and keeps the
        // count of ten.
        prefs().edit().putString("changeFont", "2").commit();
        List<String> font2 = draw("hello world");
        assertEquals(10, font2.size());
        assertTrue(font2.get(0).startsWith("tipo2h "));
    }

    @Test
    public void shortOrUnbrokenTextStaysOnOneLine() {
        // The double space yields a single espacio entry, and the one row sits at y 209.
        assertEquals(Arrays.asList("tipo1h 94 20,209", "tipo1e 94 114,209", "tipo1l 94 208,209", "espacio 94 302,209", "tipo1a 94 396,209"), draw("hel  a"));
        List<String> unbroken = draw("abcdefghij");
        assertEquals(10, unbroken.size());
        // With no space, all ten letters stay on one row at size 47. Ten glyphs of 47 span 470 px,
        // the same width as five glyphs of 94.
        assertEquals("tipo1j 47 443,233", unbroken.get(9));
    }

    @Test
    public void manySpacesGiveThreeLinesBrokenAtAThirdAndTwoThirds() {
        List<String> glyphs = draw("aa bb cc dd");
        // Three spaces give three rows 128 apart (81, 209, 337). The first row keeps its inner
        // space as espacio, and the two shorter rows start further in, at x 162.
        assertEquals(Arrays.asList("tipo1a 94 21,81", "tipo1a 94 115,81", "espacio 94 209,81", "tipo1b 94 303,81", "tipo1b 94 397,81",
                "tipo1c 94 162,209", "tipo1c 94 256,209", "tipo1d 94 162,337", "tipo1d 94 256,337"), glyphs);
    }

    @Test
    public void moreThanFortySpacesStillDrawEveryWord() {
        String text = String.join(" ", Collections.nCopies(45, "a"));
        List<String> glyphs = draw(text);
        assertEquals(45, glyphs.stream().filter(g -> g.startsWith("tipo1a ")).count());
        // Even with all 45 letters drawn, the last glyph is expected at size 13.
        assertEquals("tipo1a 13", glyphs.get(glyphs.size() - 1).substring(0, 9));
    }

    @Test
    public void accentsFoldAndCharactersWithoutGlyphAreSkipped() {
        // É folds to e and ñ to n, while ! draws nothing, so three glyphs step by 118.
        assertEquals(Arrays.asList("tipo1e 118 20,197", "tipo1n 118 138,197", "tipo1a 118 256,197"), draw("É!ña"));
    }
}
