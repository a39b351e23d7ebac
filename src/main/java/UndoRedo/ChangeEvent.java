/*
 * An immutable event with an id and up to two values; the shorter constructors leave the missing
 * values null, so e.g. MuSICUndoManager's state change carries neither.
 */
package UndoRedo;

/**
 * A property change sent to a SequenceDocumentChangeListener: its id and, where the id needs
 * them, two values.
 */
public class ChangeEvent {
    public final int propertyID;
    public final Object oldValue;
    public final Object newValue;

    public ChangeEvent(int propertyID) {
        this(propertyID, null, null);
    }

    public ChangeEvent(int propertyID, Object oldValue) {
        this(propertyID, oldValue, null);
    }

    public ChangeEvent(int propertyID, Object oldValue, Object newValue) {
        this.propertyID = propertyID;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
