/*
 * Drives the running editor with trace.ab1 loaded: double-clicks on the reads' rows and checks
 * that an ABI read opens exactly one chromatogram, reused by the next double-click, and that
 * goToFirstMatch finds and scrolls to bases on the sense and antisense strands.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Chromatograms.ChromatForm;

import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The chromatogram of an ABI read, opened from the editor.
class ChromatTest {
    static final String BASES = TestFiles.ABI_BASES;

    @BeforeAll
    static void start() throws Exception {
        Editor.start("trace.ab1");
    }

    @BeforeEach
    void closeChromatograms() throws Exception {
        // disposing fires windowClosed, which removes the form from Globals.seqEditors, so the
        // loop runs over a copy; the next line waits until every form has left the list
        Editor.onEdt(() -> new java.util.ArrayList<>(Globals.seqEditors).forEach(ChromatForm::dispose));
        Editor.waitFor(() -> Globals.seqEditors.isEmpty());
    }

    static int viewX(ChromatForm form) throws Exception {
        // the left edge, in pixels, of the part of the chromatogram the viewport shows
        return Editor.onEdt(() -> ((JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, form.chromatViewer))
                .getViewPosition().x);
    }

    @Test
    void doubleClickOnAbiReadShowsItsTraceAtTheCursor() throws Exception {
        Editor.click(1, 1, MouseEvent.BUTTON1, 2);
        assertTrue(Globals.seqEditors.isEmpty(), "a FASTA read has no chromatogram");
        Editor.click(9, 4, MouseEvent.BUTTON1, 2);
        Editor.waitFor(() -> Globals.seqEditors.size() == 1 && Globals.seqEditors.get(0).isShowing());
        ChromatForm form = Globals.seqEditors.get(0);
        assertEquals("trace.ab1", form.getTitle());
        Editor.onEdt(() -> {
            // a 200-pixel window is narrower than the trace, so reaching later bases needs
            // scrolling
            form.setSize(200, 300);
            form.validate();
        });
        // again, from column 12: base 12 peaks at sample 115, drawn at x 230
        Editor.click(12, 4, MouseEvent.BUTTON1, 2);
        assertEquals(1, Globals.seqEditors.size());
        // a left edge between 200 and 230 puts the peak at x 230 near the left of the view, in the
        // same single window
        assertTrue(viewX(form) > 200 && viewX(form) < 230, "scrolled to base 12");
    }

    @Test
    void goToFirstMatchOnBothStrandsAndMissingBases() throws Exception {
        Editor.click(1, 4, MouseEvent.BUTTON1, 2);
        Editor.waitFor(() -> !Globals.seqEditors.isEmpty());
        ChromatForm form = Globals.seqEditors.get(0);
        Editor.onEdt(() -> {
            form.setSize(200, 300);
            form.validate();
        });
        // lower-case patterns match; the result is the index of the first matching base
        assertEquals(4, Editor.onEdt(() -> form.chromatViewer.goToFirstMatch("acaccgt")));
        // the last four bases, so the view must scroll to the far end of the trace
        int end = BASES.length() - 4;
        Editor.onEdt(() -> form.chromatViewer.goToFirstMatch(BASES.substring(end)));
        assertTrue(viewX(form) > 400, "scrolled to the last bases");
        Editor.onEdt(() -> form.setAntisense(true));
        // the reverse complement of ...CCATGA starts TCATGG
        assertEquals(0, Editor.onEdt(() -> form.chromatViewer.goToFirstMatch("tcatgg")));
        assertTrue(viewX(form) < 100);
        // with antisense on, GATTACA, found at 0 on the sense strand, no longer matches; CCCC
        // matches on neither strand and gives -1
        assertEquals(-1, Editor.onEdt(() -> form.chromatViewer.goToFirstMatch("GATTACA")));
        Editor.onEdt(() -> form.setAntisense(false));
        assertEquals(-1, Editor.onEdt(() -> form.chromatViewer.goToFirstMatch("CCCC")));
        assertEquals(0, Editor.onEdt(() -> form.chromatViewer.goToFirstMatch("GATTACA")));
    }
}
