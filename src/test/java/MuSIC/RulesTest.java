/*
 * Checks, without files or frames, the undo manager's stacks and events, MuSICExtensibleArray's
 * shifting and partial sort, Finder's gap- and case-blind search, DNA.filterSequence and the
 * scroll bar's clamping.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import FindNext.Finder;

import ScrollPanels.ExtendedScrollPanel;

import Sequences.DNA;

import Undo.MuSICUndoManager;

import UndoRedo.Undoable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

// The rules the editor's jobs rest on.
class RulesTest {

    /**
     * Builds an Undoable that logs "+name" on redo and "-name" on undo and returns works from
     * both, so the log shows the order of calls.
     */
    static Undoable edit(StringBuilder log, String name, boolean works) {
        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                log.append("-").append(name);
                return works;
            }

            @Override
            public boolean redo() {
                log.append("+").append(name);
                return works;
            }
        };
        edit.undoName = "Undo " + name;
        edit.redoName = "Redo " + name;
        return edit;
    }

    @Test
    void undoManagerStacksNamesAndListener() {
        MuSICUndoManager manager = new MuSICUndoManager();
        StringBuilder log = new StringBuilder();
        ArrayList<Integer> events = new ArrayList<>();
        manager.setListener(e -> events.add(e[0].propertyID));
        // runEdit calls redo once, which logs "+x"; because it returns false the edit is not kept,
        // leaving nothing to undo.
        assertFalse(manager.runEdit(edit(log, "x", false)));
        assertFalse(manager.canUndo());
        manager.runEdit(edit(log, "a", true));
        manager.runEdit(edit(log, "b", true));
        assertEquals("Undo b", manager.getUndoName());
        assertNull(manager.getRedoName());
        assertTrue(manager.undo());
        assertEquals("Undo a", manager.getUndoName());
        assertEquals("Redo b", manager.getRedoName());
        assertTrue(manager.redo());
        assertTrue(manager.undo());
        // a new edit empties the redo list
        manager.runEdit(edit(log, "c", true));
        assertFalse(manager.canRedo());
        // Traced: the failed x, the runs of a and b, undo b, redo b, undo b, then the run of c.
        assertEquals("+x+a+b-b+b-b+c", log.toString());
        // One event with propertyID 100 for each successful runEdit, undo and redo, six in all;
        // the failed x fires none.
        assertEquals(Arrays.asList(100, 100, 100, 100, 100, 100), events);
        manager.clear();
        assertFalse(manager.canUndo() || manager.undo() || manager.redo());
    }

    @Test
    void extensibleArrayInsertDeleteSort() {
        MuSICExtensibleArray<String> a = new MuSICExtensibleArray<>(String.class);
        for (int x = 0; x < 20; x++) a.append("s" + x);
        // After 20 appends, inserting at 1 shifts s1 to s19 up by one, so s19 ends at index 20.
        a.insert("new", 1);
        assertEquals(21, a.size());
        assertEquals("new", a.items[1]);
        assertEquals("s19", a.items[20]);
        a.delete(0);
        assertEquals("new", a.items[0]);
        assertEquals(20, a.length);
        assertNull(a.items[20]);
        a.clear();
        for (String s : new String[]{"ref", "c", "a", "b"}) a.append(s);
        // The second argument keeps the first item, "ref", in place and sorts only the rest.
        a.sort(Comparator.naturalOrder(), 1);
        assertArrayEquals(new String[]{"ref", "a", "b", "c"}, Arrays.copyOf(a.items, a.length));
    }

    @Test
    void finderIgnoresGapsAndCaseAndFindsNext() {
        Finder finder = new Finder();
        assertFalse(finder.hasQuery());
        finder.setSequence("  AC-GTacgt");
        // Matching skips spaces, gaps and case, and returns an index into the given string: C at
        // 3, past the gap, then G, T and a at 5 to 7.
        assertEquals(3, finder.find("CGTA"));
        assertTrue(finder.hasQuery());
        assertEquals(3, finder.find("cg"));
        // findNext resumes after the last match, finding c and g at 8 and 9, then gives -1; reset
        // sends it back to the start.
        assertEquals(8, finder.findNext());
        assertEquals(-1, finder.findNext());
        finder.reset();
        assertEquals(3, finder.findNext());
        assertEquals(-1, finder.find("TT"));
    }

    @Test
    void dnaFilterKeepsIupacLetters() {
        // Digits, spaces, gaps, line breaks, tabs, * and the letters x and Z are dropped; case is
        // kept.
        assertEquals("ACGTNacgtnRYKM", DNA.filterSequence("1 AC-GT N\r\nacgt n\tRY KM*xZ"));
    }

    @Test
    void scrollValuesClampAndReport() {
        ArrayList<Long> reported = new ArrayList<>();
        ExtendedScrollPanel panel = new ExtendedScrollPanel() {
            @Override
            public void hScrollValueChanged(long newValue) {
                reported.add(newValue);
            }
        };
        panel.hScroll.setMaximum(50);
        // 80 clamps to the maximum of 50 and is reported. The false argument clamps -3 to 0 and
        // the value down to the new maximum of 30 without reporting, so only 50 and 40 are
        // recorded.
        panel.hScroll.setValue(80);
        assertEquals(50, panel.hScroll.getValue());
        panel.hScroll.setValue(-3, false);
        assertEquals(0, panel.hScroll.getValue());
        panel.hScroll.setValue(40);
        panel.hScroll.setMaximum(30, false);
        assertEquals(30, panel.hScroll.getValue());
        assertEquals(Arrays.asList(50L, 40L), reported);
    }
}
