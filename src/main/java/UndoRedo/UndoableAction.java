/*
 * A single restoring step with a success flag, apart from Undoable's two directions.
 */
package UndoRedo;

/**
 * A step that puts back a captured state; returns true when it did.
 */
public interface UndoableAction {
    boolean run();
}
