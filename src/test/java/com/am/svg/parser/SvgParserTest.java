/*
 * Parses a fixed annotated SVG page into typed elements and checks each element's geometry,
 * colours, path segments and text. It then writes the elements back through their tagGenerate
 * output and parses that result again. The tests rely on a round trip: writing the reread page
 * must give exactly the same string as the first write. The other two tests cover a shape that
 * follows closed groups, and an attribute value holding an escaped ampersand.
 */
package com.am.svg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgEllipseElement;
import com.am.svg.SvgImage;
import com.am.svg.SvgLineElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgPathSeg;
import com.am.svg.SvgPathSegCurveToCubic;
import com.am.svg.SvgPathSegCurveToQuadratic;
import com.am.svg.SvgRectElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An annotated page as the server stores it: parsed into elements, then written back to SVG.
 */
@RunWith(RobolectricTestRunner.class)
public class SvgParserTest {
    /**
     * Five drawables in a fixed order: rect, ellipse, line, path and textArea. The path mixes
     * absolute M, L and C commands with a relative q, and the text holds an escaped ampersand, so
     * parsing must decode it and writing must escape it again.
     */
    private static final String PAGE = "<svg width=\"612\" height=\"792\">"
            + "<rect x=\"10\" y=\"20\" width=\"100\" height=\"50\" style=\"fill:none;stroke:rgb(255,0,0);stroke-width:2\"/>"
            + "<ellipse cx=\"300\" cy=\"200\" rx=\"40\" ry=\"30\" style=\"fill:rgb(0,0,255);stroke:none\"/>"
            + "<line x1=\"5\" y1=\"5\" x2=\"200\" y2=\"150\" style=\"stroke:rgb(0,128,0);stroke-width:3\"/>"
            + "<path d=\"M10,300 L60,320 C70,330,80,340,90,350 q10,10 20,0\" style=\"fill:none;stroke:rgb(0,0,0);stroke-width:4\"/>"
            + "<textArea x=\"50\" y=\"400\" width=\"200\" height=\"40\" "
            + "style=\"font-size:16px;fill:rgb(0,0,0);stroke:rgb(255,255,255);stroke-width:1\">Tom &amp; Jerry</textArea>"
            + "</svg>";

    @Test
    public void parsesShapesTextAndPathsAndWritesThemBack() throws Exception {
        SvgImage image = SvgParser.parse(PAGE);

        assertEquals(612f, image.getWidth(), 0f);
        assertEquals(792f, image.getHeight(), 0f);
        List<SvgElement> elements = image.getElements();
        assertEquals(5, elements.size());

        // Elements are cast by position, so they must keep the document order of PAGE.
        SvgRectElement rect = (SvgRectElement) elements.get(0);
        assertEquals(10f, rect.getX(), 0f);
        assertEquals(50f, rect.getHeight(), 0f);
        assertEquals(Integer.valueOf(Color.RED), rect.getStrokeColor());
        // A fill of "none" comes out as a null fill colour, not as a colour value.
        assertNull(rect.getFillColor());
        assertEquals(2f, rect.getStrokeWidth(), 0f);

        SvgEllipseElement ellipse = (SvgEllipseElement) elements.get(1);
        assertEquals(Integer.valueOf(Color.BLUE), ellipse.getFillColor());
        // With stroke:none and no stroke-width, the ellipse reports a stroke width of 0.
        assertEquals(0f, ellipse.getStrokeWidth(), 0f);

        SvgLineElement line = (SvgLineElement) elements.get(2);
        assertEquals(200f, line.getX2(), 0f);

        // relative commands come out absolute: q10,10 20,0 from (90,350) ends at (110,350)
        SvgPathElement path = (SvgPathElement) elements.get(3);
        List<SvgPathSeg> segments = path.getSegments();
        // One segment per command: M, L, C and q give four.
        assertEquals(4, segments.size());
        SvgPathSegCurveToCubic cubic = (SvgPathSegCurveToCubic) segments.get(2);
        assertEquals(70f, cubic.getX1(), 0f);
        assertEquals(90f, cubic.getX(), 0f);
        SvgPathSegCurveToQuadratic quad = (SvgPathSegCurveToQuadratic) segments.get(3);
        // The relative control point 10,10 is added to the current point (90,350), so x1 = 90 + 10
        // = 100.
        assertEquals(100f, quad.getX1(), 0f);
        assertEquals(110f, quad.getX(), 0f);
        assertEquals(350f, quad.getY(), 0f);

        SVGTextareaElement text = (SVGTextareaElement) elements.get(4);
        assertEquals("Tom & Jerry", text.getContents());
        // The weight is read from font-size:16px.
        assertEquals(16f, text.getWeight(), 0f);

        String written = writeBack(image);
        // The quadratic is written as a C segment whose first control point is the quadratic's
        // control (100,360) and whose second control point and end point are both (110,350). A
        // trailing space closes the d value.
        assertTrue(written, written.contains("d=\"M10,300 L60,320 C70,330,80,340,90,350 C100,360,110,350,110,350 \""));
        assertTrue(written, written.contains(">Tom &amp; Jerry</textArea>"));

        // what was written reads back to the same page
        SvgImage reread = SvgParser.parse(written);
        assertEquals(5, reread.getElements().size());
        // Comparing two writes, not the write against PAGE, checks that a parse and write cycle is
        // stable once the output is normalised.
        assertEquals(written, writeBack(reread));
        assertEquals(rect.getBounds(), reread.getElements().get(0).getBounds());
        assertEquals("Tom & Jerry", ((SVGTextareaElement) reread.getElements().get(4)).getContents());
    }

    @Test
    public void aShapeAfterAGroupIsNotPutInsideIt() throws Exception {
        // Two sibling groups, each closed, then a rect at root level.
        SvgImage image = SvgParser.parse("<svg width=\"612\" height=\"792\"><g><rect x=\"1\" y=\"1\" width=\"5\" height=\"5\"/></g>"
                + "<g><rect x=\"9\" y=\"9\" width=\"5\" height=\"5\"/></g><rect x=\"20\" y=\"20\" width=\"5\" height=\"5\"/></svg>");

        List<SvgElement> elements = image.getElements();
        assertEquals(3, elements.size());
        // The third element must have no parent even though it comes after a closed group.
        assertNull(elements.get(2).getParent());
    }

    @Test
    public void anAttributeWithAnAmpersandIsWrittenBackReadable() throws Exception {
        SvgImage image = SvgParser.parse("<svg width=\"612\" height=\"792\"><textArea x=\"5\" y=\"5\" width=\"90\" "
                + "height=\"20\" style=\"fill:rgb(0,0,0);stroke:rgb(0,0,0);stroke-width:1\" title=\"Tom &amp; Jerry\">hi</textArea></svg>");

        SvgImage reread = SvgParser.parse(writeBack(image));
        // The write must escape the ampersand again, or the reparse would not read back the
        // decoded title.
        assertEquals("Tom & Jerry", reread.getElements().get(0).getOtherAttributes().get("title"));
    }

    /**
     * Rebuilds the root tag in PAGE's form and joins each element's tagGenerate output. Width and
     * height are cast to int, so 612f is written as "612".
     */
    private static String writeBack(SvgImage image) {
        StringBuilder sb = new StringBuilder();
        sb.append("<svg width=\"").append((int) image.getWidth())
                .append("\" height=\"").append((int) image.getHeight()).append("\">");
        for (SvgElement element : image.getElements()) {
            sb.append(element.tagGenerate());
        }
        return sb.append("</svg>").toString();
    }
}
