/*
 * Tests the alignment editor's jobs end to end against a single running program. `BeforeAll`
 * starts it once, and `Editor.reset` before each test restores the rows, the reference and the
 * scroll position. Each test drives keys, clicks, menus, popups or dialogs through `Editor`, then
 * reads the saved rows, names, clipboard, labels or ROI status line. Tests that close the editor
 * reopen it and call `attach`, so that the shared static fields point at a live window again.
 */
package MuSIC;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The alignment editor's jobs, through its keys, mouse, menus and popup. The rows:
 * the reference, read1 (the reference's first 30 bases), read2 and read3 (see TestFiles).
 */
class EditorJobsTest {
    /**
     * Reads, like the rows, are padded with leading spaces for columns before a read starts and
     * use '-' for gaps.
     */
    static final String READ1 = TestFiles.REF.substring(0, 30);
    /**
     * Starts at column 5 and has a gap at column 13; at column 9 it holds a T.
     */
    static final String READ2 = "    ATGCTTGC-ATGCATGCAAAATTTTCC";
    /**
     * Starts at column 7; at column 9 it holds a C.
     */
    static final String READ3 = "      GCCTGCATGCAAAATTTTCC";

    @BeforeAll
    static void start() throws Exception {
        Editor.start();
    }

    @BeforeEach
    void reset() throws Exception {
        Editor.reset();
    }

    // the cursor to a column (1-based) and a row (0 is the reference)
    static void moveTo(int column, int row) throws Exception {
        Editor.click(column, row, MouseEvent.BUTTON1, 1);
    }

    static String clipboard() throws Exception {
        // Assumes the system clipboard holds text after a Ctrl+C or popup copy.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /**
     * A right-click opens the popup; the item is then looked up in every showing popup of every
     * window, and null means no showing popup had it.
     */
    static JMenuItem popupItem(int column, int row, String text) throws Exception {
        Editor.click(column, row, MouseEvent.BUTTON3, 1);
        return Editor.onEdt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                ArrayList<JPopupMenu> popups = new ArrayList<>();
                Editor.find(w, JPopupMenu.class, popups);
                for (JPopupMenu p : popups) {
                    if (!p.isShowing()) continue;
                    JMenuItem item = Editor.menuItem(p.getSubElements(), text);
                    if (item != null) return item;
                }
            }
            return null;
        });
    }

    static void clickPopup(int column, int row, String text) throws Exception {
        JMenuItem item = popupItem(column, row, text);
        Editor.onEdt(() -> item.doClick());
        // Closes the popup after the click so that it does not stay open into the next test.
        Editor.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    /**
     * Picks a button by its place in the first toolbar; the tests rely on 0 saving, 2 closing, 4
     * undoing and 5 redoing.
     */
    static JButton toolbarButton(int index) {
        ArrayList<JToolBar> bars = new ArrayList<>();
        Editor.find(Editor.frame.getContentPane(), JToolBar.class, bars);
        return (JButton) bars.get(0).getComponent(index);
    }

    @Test
    void viewShowsRulerBasePositionAndROI() throws Exception {
        assertTrue(Editor.label(Editor.seqs).startsWith("         10        20"));
        assertEquals("Bp: 1", Editor.label(Editor.names));
        // Six steps right from column 1 reach column 7, which is base 3 of `geneA`, so `geneA`
        // starts at column 5, and column 32 being base 3 of `siteB` puts `siteB` at column 30.
        for (int x = 0; x < 6; x++) Editor.key(VK_RIGHT);
        assertEquals("Bp: 7", Editor.label(Editor.names));
        assertEquals("Bp 3 of geneA", Editor.status());
        moveTo(32, 0);
        assertEquals("Bp 3 of siteB", Editor.status());
        // unadjusted, a reference gap just after geneA's first base leaves that base in geneA
        Editor.onEdt(() -> {
            // The gap goes after the fifth base, at column 6.
            Editor.node.aRef = TestFiles.REF.substring(0, 5) + "-" + TestFiles.REF.substring(5);
            Editor.frame.loadAlignment(Editor.node);
        });
        moveTo(5, 0);
        assertEquals("Bp 1 of geneA", Editor.status());
    }

    @Test
    void navigateByKeysMouseAndWheel() throws Exception {
        Editor.key(VK_RIGHT);
        Editor.key(VK_RIGHT);
        Editor.key(VK_LEFT);
        assertEquals("Bp: 2", Editor.label(Editor.names));
        Editor.key(VK_DOWN);
        Editor.key(VK_C, CTRL_DOWN_MASK);
        assertEquals(READ1, clipboard());
        moveTo(12, 1);
        assertEquals("Bp: 12", Editor.label(Editor.names));
        // One wheel unit with rotation 1 moves the cursor one column, from 12 to 13.
        Editor.onEdt(() -> Editor.seqs.displayPanel.dispatchEvent(new MouseWheelEvent(Editor.seqs.displayPanel,
                MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 5, 5, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        assertEquals("Bp: 13", Editor.label(Editor.names));
        Editor.key(VK_END);
        assertEquals("Bp: ", Editor.label(Editor.names));
        Editor.key(VK_HOME);
        assertEquals("Bp: 1", Editor.label(Editor.names));
        Editor.key(VK_PAGE_DOWN);
        assertFalse(Editor.label(Editor.names).equals("Bp: 1"));
        Editor.key(VK_PAGE_UP);
        assertEquals("Bp: 1", Editor.label(Editor.names));
        // Ctrl+End scrolls the rows so that read3 is the first one under the reference
        Editor.key(VK_END, CTRL_DOWN_MASK);
        Editor.key(VK_HOME);
        moveTo(1, 1);
        Editor.key(VK_C, CTRL_DOWN_MASK);
        assertEquals("GCCTGCATGCAAAATTTTCC", clipboard());
        Editor.key(VK_HOME, CTRL_DOWN_MASK);
        moveTo(1, 1);
        Editor.key(VK_C, CTRL_DOWN_MASK);
        assertEquals(READ1, clipboard());
    }

    @Test
    void nextAndPreviousMismatch() throws Exception {
        // Ctrl+Right jumps to the next column where a read differs from the reference and moves to
        // that read: column 9, where `read2` has a T, then column 13, its gap.
        Editor.key(VK_RIGHT, CTRL_DOWN_MASK);
        assertEquals("Bp: 9", Editor.label(Editor.names));
        Editor.key(VK_C, CTRL_DOWN_MASK);
        assertEquals(READ2.replaceAll("[ -]", ""), clipboard());
        Editor.key(VK_RIGHT, CTRL_DOWN_MASK);
        assertEquals("Bp: 13", Editor.label(Editor.names));
        Editor.key(VK_LEFT, CTRL_DOWN_MASK);
        assertEquals("Bp: 9", Editor.label(Editor.names));
    }

    @Test
    void typeInInsertOverwriteAndColumnMode() throws Exception {
        moveTo(1, 1);
        // The default mode inserts, so the row grows by one base.
        Editor.type("G");
        assertEquals("G" + READ1, Editor.rows()[1]);
        Editor.key(VK_INSERT);
        // Insert switches to overwrite, so T and '-' replace `read1`'s first two bases at columns
        // 2 and 3.
        Editor.type("T-");
        assertEquals("GT-" + READ1.substring(2), Editor.rows()[1]);
        // Tab turns on column mode, so N overwrites column 4 in every row, including column 4 of
        // `read2`, which was still blank.
        Editor.key(VK_TAB);
        Editor.type("N");
        String[] rows = Editor.rows();
        assertEquals("GT-N" + READ1.substring(3), rows[1]);
        assertEquals("ATGN" + TestFiles.REF.substring(4), rows[0]);
        assertEquals("   N" + READ2.substring(4), rows[2]);
        // Tab and Insert switch back to single-row insert, then Ctrl+Tab turns on column insert,
        // so C is inserted at column 5 in the reference and `read1`; the last Ctrl+Tab turns it
        // off again, because `reset` does not restore modes.
        Editor.key(VK_TAB);
        Editor.key(VK_INSERT);
        Editor.key(VK_TAB, CTRL_DOWN_MASK);
        Editor.type("C");
        assertEquals("GT-NC" + READ1.substring(3), Editor.rows()[1]);
        assertEquals("ATGNC" + TestFiles.REF.substring(4), Editor.rows()[0]);
        Editor.key(VK_TAB, CTRL_DOWN_MASK);
    }

    @Test
    void deleteAndBackspaceOneBase() throws Exception {
        moveTo(3, 1);
        // Delete removes the base under the cursor (`read1`'s third) and Backspace the one before
        // it (its second).
        Editor.key(VK_DELETE);
        assertEquals("AT" + READ1.substring(3), Editor.rows()[1]);
        Editor.key(VK_BACK_SPACE);
        assertEquals("A" + READ1.substring(3), Editor.rows()[1]);
    }

    @Test
    void deleteUpstreamAndDownstream() throws Exception {
        moveTo(5, 1);
        // Alt+Del blanks columns 1 to 5, the cursor's column included; Shift+Del at column 10 then
        // removes columns 10 onward, leaving columns 6 to 9.
        Editor.key(VK_DELETE, ALT_DOWN_MASK);
        assertEquals("     " + READ1.substring(5), Editor.rows()[1]);
        moveTo(10, 1);
        Editor.key(VK_DELETE, SHIFT_DOWN_MASK);
        assertEquals("     " + READ1.substring(5, 9), Editor.rows()[1]);
        // on the reference every ROI goes; undo brings them back
        moveTo(3, 0);
        Editor.key(VK_DELETE, SHIFT_DOWN_MASK);
        assertEquals(TestFiles.REF.substring(0, 2), Editor.rows()[0]);
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        moveTo(32, 0);
        assertEquals("Bp 3 of siteB", Editor.status());
    }

    // on the reference: a ROI across the cursor starts after it, one before it goes; undo brings it back
    @Test
    void deleteUpstreamOnReferenceMovesOrRemovesROIs() throws Exception {
        moveTo(10, 0);
        Editor.key(VK_DELETE, ALT_DOWN_MASK);
        moveTo(12, 0);
        // `geneA` started at column 5, spanned column 10 and now starts at column 11, since column
        // 12 is its base 2.
        assertEquals("Bp 2 of geneA", Editor.status());
        moveTo(25, 0);
        Editor.key(VK_DELETE, ALT_DOWN_MASK);
        moveTo(15, 1);
        assertEquals("", Editor.status());
        moveTo(32, 0);
        assertEquals("Bp 3 of siteB", Editor.status());
        // An edit between the deletes and the undos; the first two undos take back the A and the
        // second delete, which puts `geneA` back at column 11 (column 15 is its base 5), and the
        // third undo puts it back at column 5 (column 15 is its base 11).
        Editor.type("A");
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        moveTo(15, 0);
        assertEquals("Bp 5 of geneA", Editor.status());
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        moveTo(15, 0);
        assertEquals("Bp 11 of geneA", Editor.status());
        assertEquals(TestFiles.REF, Editor.rows()[0]);
    }

    @Test
    void collapseGapsLeftAndRight() throws Exception {
        moveTo(20, 2);
        // '[' at column 20 closes `read2`'s gap by moving the bases left of it one column right,
        // so the padding grows to five spaces; ']' moves the bases right of it one column left
        // instead.
        Editor.key(VK_OPEN_BRACKET);
        assertEquals("     ATGCTTGCATGCATGCAAAATTTTCC", Editor.rows()[2]);
        Editor.reset();
        moveTo(5, 2);
        Editor.key(VK_CLOSE_BRACKET);
        assertEquals("    ATGCTTGCATGCATGCAAAATTTTCC", Editor.rows()[2]);
        // a click on read2's name selects it for the menu's collapse
        Editor.reset();
        moveTo(1, 1);
        JPanel names = Editor.names.displayPanel;
        // Uses the same row arithmetic as `Editor.click`, so the press lands on row 2's name.
        int y = 2 * Editor.seqs.fontHeight() + 2;
        Editor.onEdt(() -> names.dispatchEvent(new MouseEvent(names, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), BUTTON1_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON1)));
        Editor.menu("Collapse Gaps From Right to Left");
        assertEquals("    ATGCTTGCATGCATGCAAAATTTTCC", Editor.rows()[2]);
    }

    @Test
    void shiftSequenceLeftAndRight() throws Exception {
        moveTo(8, 2);
        // Alt+Left moves the whole read one column left, dropping one leading space; two steps
        // right then leave it one column right of where it started.
        Editor.key(VK_LEFT, ALT_DOWN_MASK);
        assertEquals(READ2.substring(1), Editor.rows()[2]);
        Editor.key(VK_RIGHT, ALT_DOWN_MASK);
        Editor.key(VK_RIGHT, ALT_DOWN_MASK);
        assertEquals(" " + READ2, Editor.rows()[2]);
    }

    @Test
    void moveSequenceUpDownTopAndBottom() throws Exception {
        moveTo(1, 1);
        // The moved read keeps the cursor, so Ctrl+Up moves `read1` back; with Shift the read goes
        // to the bottom or top instead of one row.
        Editor.key(VK_DOWN, CTRL_DOWN_MASK);
        assertArrayEquals(new String[]{"read2", "read1", "read3"}, Editor.names());
        Editor.key(VK_UP, CTRL_DOWN_MASK);
        assertArrayEquals(new String[]{"read1", "read2", "read3"}, Editor.names());
        Editor.key(VK_DOWN, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
        assertArrayEquals(new String[]{"read2", "read3", "read1"}, Editor.names());
        moveTo(1, 2);
        Editor.key(VK_UP, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
        assertArrayEquals(new String[]{"read3", "read2", "read1"}, Editor.names());
    }

    @Test
    void removeSequenceFromPopup() throws Exception {
        clickPopup(3, 2, "Remove Sequence");
        assertArrayEquals(new String[]{"read1", "read3"}, Editor.names());
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        assertArrayEquals(new String[]{"read1", "read2", "read3"}, Editor.names());
    }

    // at column 9 read1 has the reference's A, read2 T and read3 C; each sort starts from the last
    @Test
    void eightSorts() throws Exception {
        // Expected orders: by base A, C, T gives `read1`, `read3`, `read2`; "rev" reverses it;
        // "non-ref" puts the read matching the reference last or, reversed, first.
        moveTo(9, 1);
        String[][] expected = {
                {"Sequences by current bp", "read1", "read3", "read2"},
                {"Sequences by current bp (rev)", "read2", "read3", "read1"},
                {"Sequences non-ref by current bp", "read3", "read2", "read1"},
                {"Sequences non-ref by current bp (rev)", "read1", "read2", "read3"},
                {"Sequences by next 3 bp", "read1", "read3", "read2"},
                {"Sequences by next 3 bp (rev)", "read2", "read3", "read1"},
                {"Sequences non-ref by next 3 bp", "read3", "read2", "read1"},
                {"Sequences non-ref by next 3 bp (rev)", "read1", "read2", "read3"}};
        for (String[] sort : expected) {
            Editor.menu(sort[0]);
            assertArrayEquals(new String[]{sort[1], sort[2], sort[3]}, Editor.names(), sort[0]);
        }
    }

    @Test
    void findAcrossAGapAndFindNext() throws Exception {
        moveTo(1, 2);
        // Ctrl+F opens a modal find dialog, so it goes through `answer`; lowercase "gcatgc"
        // matches `read2`'s "GC-ATGC" across the gap at column 11, and F3 then finds the next
        // "GCATGC" at column 16.
        Editor.answer(() -> Editor.seqs.displayPanel.dispatchEvent(new java.awt.event.KeyEvent(Editor.seqs.displayPanel,
                java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), CTRL_DOWN_MASK, VK_F, CHAR_UNDEFINED)),
                "gcatgc", "OK");
        assertEquals("Bp: 11", Editor.label(Editor.names));
        Editor.key(VK_F3);
        assertEquals("Bp: 16", Editor.label(Editor.names));
    }

    @Test
    void copySequenceWithoutGaps() throws Exception {
        moveTo(3, 2);
        // The copy leaves out the padding and gaps, and the row itself is unchanged.
        Editor.key(VK_C, CTRL_DOWN_MASK);
        assertEquals("ATGCTTGCATGCATGCAAAATTTTCC", clipboard());
        assertEquals(READ2, Editor.rows()[2]);
        clickPopup(8, 3, "Copy Sequence to Clipboard");
        assertEquals("GCCTGCATGCAAAATTTTCC", clipboard());
    }

    @Test
    void undoRedoAndUnsavedTitle() throws Exception {
        assertFalse(Editor.frame.getTitle().contains("[Unsaved]"));
        moveTo(1, 1);
        Editor.type("C");
        assertTrue(Editor.frame.getTitle().contains("[Unsaved]"));
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        assertFalse(Editor.frame.getTitle().contains("[Unsaved]"));
        Editor.key(VK_Y, CTRL_DOWN_MASK);
        assertEquals("C" + READ1, Editor.rows()[1]);
        Editor.onEdt(() -> toolbarButton(4).doClick());
        assertEquals(READ1, Editor.rows()[1]);
        Editor.onEdt(() -> toolbarButton(5).doClick());
        assertEquals("C" + READ1, Editor.rows()[1]);
        // undo scrolls back to an edit right of the window
        moveTo(1, 0);
        // Typing at column 51 and pressing Home scrolls away from the edit; undoing it must bring
        // the horizontal bar to 50.
        for (int x = 0; x < 50; x++) Editor.key(VK_RIGHT);
        Editor.type("A");
        Editor.key(VK_HOME);
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        assertEquals(50L, Editor.onEdt(() -> Editor.seqs.hScroll.getValue()));
    }

    // a gap put into the reference moves geneA; saved and reopened, it stays on the same bases
    @Test
    void saveAndReopenKeepsRowsAndROIs() throws Exception {
        // The changed flag is cleared so that only the toolbar save can set it.
        TreeNodes.nodeProject.setChanged(false);
        moveTo(2, 0);
        // '-' inserts a gap at column 2 of the reference, so `geneA`, which started at column 5,
        // starts at column 6 afterwards.
        Editor.type("-");
        Editor.onEdt(() -> toolbarButton(0).doClick());
        assertTrue(TreeNodes.nodeProject.isChanged());
        assertEquals("A-" + TestFiles.REF.substring(1), Editor.node.aRef);
        Editor.menu("Close");
        // Closing drops the editor, so it is reopened from the main form and the helpers are
        // attached to the new window.
        Editor.onEdt(() -> Globals.mainForm.openEditor(Editor.node));
        Editor.attach(Editor.node.editor);
        assertEquals("A-" + TestFiles.REF.substring(1), Editor.rows()[0]);
        moveTo(6, 0);
        assertEquals("Bp 1 of geneA", Editor.status());
    }

    @Test
    void closeAsksToSaveWhenUnsaved() throws Exception {
        moveTo(1, 1);
        Editor.type("A");
        // Cancel keeps the window open, "No" closes it and drops the edit, and "Yes" on a
        // window-closing event saves the edit and clears the node's editor.
        Editor.answer(() -> Editor.menu0("Close"), null, "Cancel");
        assertTrue(Editor.frame.isDisplayable());
        Editor.answer(() -> toolbarButton(2).doClick(), null, "No");
        assertFalse(Editor.frame.isDisplayable());
        assertEquals(READ1, Editor.node.alignedItems.get(0).aSeq);

        Editor.onEdt(() -> Globals.mainForm.openEditor(Editor.node));
        Editor.attach(Editor.node.editor);
        moveTo(1, 1);
        Editor.type("A");
        Editor.answer(() -> Editor.frame.dispatchEvent(new WindowEvent(Editor.frame, WindowEvent.WINDOW_CLOSING)), null, "Yes");
        assertNull(Editor.node.editor);
        assertEquals("A" + READ1, Editor.node.alignedItems.get(0).aSeq);

        Editor.onEdt(() -> Globals.mainForm.openEditor(Editor.node));
        Editor.attach(Editor.node.editor);
        // With nothing unsaved, Escape closes without a prompt; the editor is reopened afterwards
        // so later tests still have one.
        Editor.key(VK_ESCAPE);
        assertFalse(Editor.frame.isDisplayable());
        Editor.onEdt(() -> Globals.mainForm.openEditor(Editor.node));
        Editor.attach(Editor.node.editor);
    }

    @Test
    void helpWindowListsKeysWithIcons() throws Exception {
        Editor.menu("Show help window");
        assertTrue(Globals.helpAlign.isShowing());
        String html = Globals.helpAlign.editorPane.getText();
        assertTrue(html.contains("Shift+Del"));
        // The help page refers to the key icon by its classpath URL.
        assertTrue(html.contains(getClass().getResource("/HelpIcons/key_sdel.png").toString()));
    }

    @Test
    void boldAndIconInTree() throws Exception {
        // `read1` is the first child of `nodeClones`; Ctrl+B sets its tree text bold, undo clears
        // it, and the popup colour "Red" gives it icon 1.
        NodeSeq read1 = (NodeSeq) Editor.onEdt(() -> TreeNodes.nodeClones.getChildAt(0));
        moveTo(1, 1);
        Editor.key(VK_B, CTRL_DOWN_MASK);
        assertTrue(read1.textBold);
        Editor.key(VK_Z, CTRL_DOWN_MASK);
        assertFalse(read1.textBold);
        clickPopup(1, 1, "Red");
        assertSame(IconTable.seqIcons[1], read1.icon);
    }
}
