/*
 * Checks how the SVG layer hands annotation changes to its page model and records them in the
 * shared undo history. Each test builds a fresh layer over a 612 by 792 page, wired to a recording
 * model that answers every call at once. Because of that, the layer's state and the history can be
 * asserted right after each call. Undoing an add sends a delete to the model, and redoing it sends
 * a create again. A delete refused with 500 leaves the element, while one answered 404 removes it.
 * Copies made by cloneElement are moved to show that the original's geometry stays put.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.test.core.app.ApplicationProvider;

import com.am.svg.SvgElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotations stored through the SVG layer, undone and redone through the undo history.
 */
@RunWith(RobolectricTestRunner.class)
public class SvgLayerUndoTest {
    /**
     * A single unfilled rectangle at (10, 20), 100 by 50, on a page of the same size that
     * setPageSize gives; newRect parses it and gives it an id.
     */
    private static final String RECT = "<svg width=\"612\" height=\"792\">"
            + "<rect x=\"10\" y=\"20\" width=\"100\" height=\"50\" style=\"fill:none;stroke:rgb(255,0,0);stroke-width:2\"/>"
            + "</svg>";

    private final RecordingModel model = new RecordingModel();
    private SvgLayer layer;

    @Before
    public void setUp() {
        // The undo history is a singleton shared by every test, so it is emptied first; leftover
        // entries from an earlier test would break the canUndo and canRedo assertions.
        UndoRedoManager.getInstance().reset();
        layer = new SvgLayer(ApplicationProvider.getApplicationContext());
        layer.setModelCallback(model);
        layer.setPageSize(612, 792);
        // The identity matrix gives the layer a display transform with no scaling or offset before
        // any element is added.
        layer.onDisplayMatrixChanged(new Matrix());
    }

    @Test
    public void addedAnnotationIsUndoneAndRedone() throws Exception {
        SvgElement rect = newRect("r1");
        layer.addSvg(rect);
        assertEquals(1, model.created.size());
        assertNotNull(layer.getElementById("r1"));
        assertTrue(UndoRedoManager.getInstance().canUndo());

        // Undoing an add goes through the model's deleteElement, which records the id, and moves
        // the entry to the redo side.
        UndoRedoManager.getInstance().undo();
        assertNull(layer.getElementById("r1"));
        assertEquals("r1", model.deleted.get(0));
        assertFalse(UndoRedoManager.getInstance().canUndo());
        assertTrue(UndoRedoManager.getInstance().canRedo());

        UndoRedoManager.getInstance().redo();
        SvgElement back = layer.getElementById("r1");
        assertNotNull(back);
        assertEquals(rect.getBounds(), back.getBounds());
        // Redo creates the element again through createElement, so the model now holds two
        // contents; the second is the rectangle written out again from its attributes.
        assertEquals(2, model.created.size());
        assertTrue(model.created.get(1).startsWith("<rect x=\"10\" y=\"20\""));
        assertTrue(UndoRedoManager.getInstance().canUndo());
        assertFalse(UndoRedoManager.getInstance().canRedo());
    }

    @Test
    public void refusedDeleteKeepsTheAnnotationButMissingOneStaysDeleted() throws Exception {
        layer.addSvg(newRect("r1"));
        layer.addSvg(newRect("r2"));

        // With 500 the model refuses the delete, and the element stays in the layer.
        model.deleteError = 500;
        layer.removeSvg("r1");
        assertNotNull(layer.getElementById("r1"));

        // 404 is also answered through onError, yet here the element leaves the layer.
        model.deleteError = 404;
        layer.removeSvg("r2");
        assertNull(layer.getElementById("r2"));

        // undoing the last removal brings the element back
        UndoRedoManager.getInstance().undo();
        assertNotNull(layer.getElementById("r2"));
    }

    /** A copy of an annotation or a picture, as the undo history keeps one, is moved: the original stays where it is. */
    @Test
    public void movingACopyLeavesTheAnnotationInPlace() throws Exception {
        SvgElement rect = newRect("r1");
        RectF bounds = rect.getBounds();
        // The clone is moved by (30, 40); if it shared geometry with the original, both of the
        // original's boxes would shift.
        rect.cloneElement().translate(30, 40);
        assertEquals(bounds, rect.getBounds());
        assertEquals(bounds, rect.getBoundingRect());

        SvgElement picture = SvgParser.parse("<svg width=\"612\" height=\"792\"><image x=\"10\" y=\"20\" width=\"40\" "
                + "height=\"60\" transform=\"rotate(90)\" xlink:href=\"photo.png\"/></svg>").getElements().get(0);
        // tagGenerate's output for a rotated image is compared before and after its clone moves,
        // so any state the clone shares with the original would show up.
        String tag = picture.tagGenerate();
        picture.cloneElement().translate(30, 40);
        assertEquals(tag, picture.tagGenerate());
    }

    private static SvgElement newRect(String id) throws Exception {
        // Parses RECT and takes its only element; the id lets getElementById and the model's calls
        // refer to it.
        SvgElement element = SvgParser.parse(RECT).getElements().get(0);
        element.setUniqueId(id);
        return element;
    }

    /**
     * The page model: records what is sent and answers at once, with deleteError if set.
     */
    private static class RecordingModel implements ModelCallback {
        /**
         * Contents passed to createElement, in call order; deleted holds the ids passed to
         * deleteElement.
         */
        final List<String> created = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();
        /**
         * 0 makes deletes succeed; any other value is passed to onError as the code.
         */
        int deleteError = 0;

        @Override
        public boolean canDeleteElement(String elementId) {
            // Always allows deletion, so only deleteError decides how a removal ends.
            return true;
        }

        @Override
        public void createElement(String elementId, String content, int elementType, List<String> resourcePaths,
                                  List<String> resourceNames, Interactor.Callback<Void> callback) {
            created.add(content);
            callback.onCompleted(null);
        }

        @Override
        public void deleteElement(String elementId, int elementType, Interactor.Callback<Void> callback) {
            deleted.add(elementId);
            if (deleteError != 0) {
                callback.onError(deleteError, "refused");
            } else {
                callback.onCompleted(null);
            }
        }

        @Override
        public void updateElement(String elementId, String content, int elementType, List<String> resourcePaths,
                                  List<String> resourceNames, Interactor.Callback<Void> callback) {
            callback.onCompleted(null);
        }

        @Override
        public void getResourcePath(String elementId, String resourceName, Interactor.Callback<String> callback) {
        }
    }
}
