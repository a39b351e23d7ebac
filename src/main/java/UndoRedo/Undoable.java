/*
 * Base of every undoable edit; the names stay Undo and Redo unless a subclass or caller sets them.
 */
package UndoRedo;

/**
 * One edit that can be undone and redone. Both return true when they took effect.
 */
public abstract class Undoable {
    public String undoName = "Undo";
    public String redoName = "Redo";

    public abstract boolean undo();

    public abstract boolean redo();
}
