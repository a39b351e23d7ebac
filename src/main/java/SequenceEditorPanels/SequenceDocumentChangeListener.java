/*
 * Receives one or more ChangeEvents in a single call, such as MuSICUndoManager's state change.
 */
package SequenceEditorPanels;

import UndoRedo.ChangeEvent;

public interface SequenceDocumentChangeListener {
    void propertyChanged(ChangeEvent... events);
}
