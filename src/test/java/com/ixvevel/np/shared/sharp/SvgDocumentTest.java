package com.ixvevel.np.shared.sharp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The svg engine under the election map: shapes, inherited paint, transforms and the renderer's recolouring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgDocumentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Map<String, RectF> bounds = new HashMap<>();
    private final List<String> strokes = new ArrayList<>();
    private final List<String> drawn = new ArrayList<>();

    private final PictureRenderer renderer = new PictureRenderer() {
        @Override
        public <T> void drawElement(String id, T element, Canvas canvas, Paint paint) {
            drawn.add(id);
        }

        @Override
        public <T> T renderElement(String id, T element, RectF rect, Canvas canvas, RectF viewBox, Paint paint) {
            if (paint.getStyle() == Paint.Style.STROKE) {
                strokes.add(id);
                return element;
            }
            bounds.put(id, new RectF(rect));
            if ("west".equals(id)) paint.setColor(Color.GREEN);
            // a null element is left undrawn
            return "hidden".equals(id) ? null : element;
        }

        @Override
        public void beginRender(Canvas canvas, RectF viewBox) {
        }

        @Override
        public void endRender(Canvas canvas, RectF viewBox) {
        }
    };

    private File write(String svg) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(svg.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private Bitmap render(SvgDocument document) {
        Drawable[] drawable = new Drawable[1];
        document.setRenderer(renderer);
        document.setOnSvgLoadedListener(builder -> drawable[0] = builder.build());
        Bitmap bitmap = Bitmap.createBitmap(drawable[0].getIntrinsicWidth(), drawable[0].getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable[0].setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable[0].draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsShapesWithInheritedPaintTransformsAndRendererColours() throws Exception {
        SvgDocument document = SvgDocument.load(write("<svg width=\"100\" height=\"50\" viewBox=\"0 0 200 100\">"
                + "<g style=\"fill:#0000ff\" transform=\"translate(100,0)\">"
                + "<path id=\"east\" d=\"m0 0 h100 v100 h-100 z\" stroke=\"#000\"/>"
                + "<rect id=\"hidden\" x=\"0\" y=\"0\" width=\"10\" height=\"10\" fill=\"red\"/>"
                + "</g>"
                + "<path id=\"west\" d=\"M0,0 L100,0 L100,100 L0,100 Z\" fill=\"rgb(255,0,0)\"/>"
                + "<circle id=\"dot\" cx=\"50\" cy=\"50\" r=\"10\" fill=\"none\" stroke=\"#ff0\"/>"
                + "<defs><path id=\"unused\" d=\"M0 0 H5 V5 Z\"/></defs>"
                + "</svg>"));

        Bitmap bitmap = render(document);

        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        assertEquals(Color.GREEN, bitmap.getPixel(10, 40));
        assertEquals(Color.BLUE, bitmap.getPixel(75, 25));
        // the group's transform moves "east" into the right half of the view box
        assertEquals(new RectF(100, 0, 200, 100), bounds.get("east"));
        assertEquals(List.of("east", "dot"), strokes);
        assertTrue(!drawn.contains("hidden") && !drawn.contains("unused") && !bounds.containsKey("dot"));
    }

    @Test
    public void arcsAndSmoothCurvesFollowTheirEndPoints() {
        RectF arc = new RectF();
        SvgDocument.pathData("M10 50 A40 40 0 0 1 90 50 Z").computeBounds(arc, true);
        assertEquals(10f, arc.left, 0.5f);
        assertEquals(90f, arc.right, 0.5f);
        assertEquals(10f, arc.top, 0.5f);
        RectF curve = new RectF();
        SvgDocument.pathData("M0 0c10 20 30 20 40 0s30-20 40 0").computeBounds(curve, true);
        assertEquals(80f, curve.right, 0.01f);
    }

    @Test
    public void unreadableFileIsAParseError() throws Exception {
        File broken = write("<svg><path d=\"M0 0 L10\"/></svg>");
        assertThrows(SvgParseException.class, () -> SvgDocument.load(broken));
        assertThrows(SvgParseException.class, () -> SvgDocument.load(new File(folder.getRoot(), "missing.svg")));
    }
}
