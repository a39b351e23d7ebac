/*
 * Starts the application with Editor.start and checks the tree and alignment editor it opens from
 * the test files. It then closes the editor and double-clicks its tree node to get a new editor
 * showing the same rows. Swing state is read through Editor.onEdt so that it runs on the event
 * thread.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class StartTest {

    // the start, and reopening the editor from the tree
    @Test
    void startShowsTreeAndEditorAndTheTreeReopensIt() throws Exception {
        Editor.start();
        assertTrue(Editor.onEdt(() -> Globals.mainForm.isShowing()));
        assertEquals("pTest", Editor.onEdt(() -> TreeNodes.nodeRefSeq.getText()));
        // siteB has no label qualifier, so its node takes the gene name.
        assertEquals("geneA, siteB", Editor.onEdt(() -> TreeNodes.nodeROIFolder.getChildAt(0) + ", "
                + TreeNodes.nodeROIFolder.getChildAt(1)));
        assertEquals("[read1, read2, read3, Alignment]", Editor.onEdt(() -> {
            StringBuilder sb = new StringBuilder("[");
            for (int x = 0; x < TreeNodes.nodeClones.getChildCount(); x++)
                sb.append(x > 0 ? ", " : "").append(TreeNodes.nodeClones.getChildAt(x));
            return sb.append("]").toString();
        }));
        String[] rows = Editor.rows();
        assertEquals(4, rows.length);
        assertEquals(TestFiles.REF, rows[0]);
        // Each read keeps its leading blanks, so read2 still begins at column 5.
        assertEquals("    ATGCTTGC-ATGCATGCAAAATTTTCC", rows[2]);

        FrmAlignView first = Editor.frame;
        Editor.menu("Close");
        assertTrue(Editor.onEdt(() -> !first.isDisplayable() && Editor.node.editor == null));
        Editor.onEdt(() -> {
            TreePath path = new TreePath(Editor.node.getPath());
            TreeNodes.tree.scrollPathToVisible(path);
            Rectangle r = TreeNodes.tree.getPathBounds(path);
            // A click count of 2 inside the node's row makes the double click that reopens the
            // editor.
            TreeNodes.tree.dispatchEvent(new MouseEvent(TreeNodes.tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        // Opening completes later, so the test polls before attaching Editor's helpers to the new
        // frame.
        Editor.waitFor(() -> Editor.node.editor != null && Editor.node.editor.isShowing());
        assertNotSame(first, Editor.node.editor);
        Editor.attach(Editor.node.editor);
        assertArrayEquals(rows, Editor.rows());
    }
}
