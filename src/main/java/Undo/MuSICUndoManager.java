/*
 * Two stacks of Undoables: runEdit performs an edit by calling its redo and pushes it on the undo
 * list, undo and redo move the top edit between the lists, and every successful change or clear
 * tells the listener.
 */
package Undo;

import SequenceEditorPanels.SequenceDocumentChangeListener;

import UndoRedo.ChangeEvent;
import UndoRedo.Undoable;

import java.util.ArrayList;

/**
 * Keeps the undo and redo lists. After every change of its state the listener, if any, gets a
 * ChangeEvent with id 100.
 */
public class MuSICUndoManager {
    public static final int STATE_CHANGED = 100;

    private final ArrayList<Undoable> undoList = new ArrayList<>();
    private final ArrayList<Undoable> redoList = new ArrayList<>();
    private SequenceDocumentChangeListener listener;

    public void setListener(SequenceDocumentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the edit through its redo(); only an edit that took effect is recorded, and it empties
     * the redo list.
     */
    public boolean runEdit(Undoable edit) {
        // an edit that fails leaves both lists alone and sends no event
        if (!edit.redo()) return false;
        undoList.add(edit);
        // a new edit drops the redo history: after A and B, an undo moves B to the redo list, and
        // running C then discards B
        redoList.clear();
        stateChanged();
        return true;
    }

    public boolean undo() {
        return move(undoList, redoList, true);
    }

    public boolean redo() {
        return move(redoList, undoList, false);
    }

    // An edit whose undo or redo fails stays where it was.
    private boolean move(ArrayList<Undoable> from, ArrayList<Undoable> to, boolean undo) {
        if (from.isEmpty()) return false;
        Undoable edit = from.get(from.size() - 1);
        // the edit changes lists only after its own step succeeds
        if (!(undo ? edit.undo() : edit.redo())) return false;
        to.add(from.remove(from.size() - 1));
        stateChanged();
        return true;
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    // null when there is nothing to undo
    public String getUndoName() {
        return canUndo() ? undoList.get(undoList.size() - 1).undoName : null;
    }

    public String getRedoName() {
        return canRedo() ? redoList.get(redoList.size() - 1).redoName : null;
    }

    /**
     * notifies even when both lists were already empty
     */
    public void clear() {
        undoList.clear();
        redoList.clear();
        stateChanged();
    }

    private void stateChanged() {
        // with no listener the lists still change, silently
        if (listener != null) listener.propertyChanged(new ChangeEvent(STATE_CHANGED));
    }
}
