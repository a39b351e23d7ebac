/*
 * A folder with text Project and key _Project; its changed flag starts false and changes only
 * through setChanged.
 */
package MuSIC;

// The project node, the root of the tree; it knows whether the project has unsaved changes.
public class NodeProject extends NodeFolder {
    private boolean changed = false;

    public NodeProject() {
        super("Project", "_Project");
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
