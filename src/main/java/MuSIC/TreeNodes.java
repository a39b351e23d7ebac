/*
 * Builds the one project tree when the class loads: the field initialisers create the nodes in
 * declaration order, then the static block links them and wraps the root in a MuSICTree. The gen
 * methods make new nodes with the default texts and no sequence.
 */
package MuSIC;

import java.util.HashMap;

/**
 * The project tree: the project node holds the clones folder (_Clones: the sequences and the
 * alignments), the reference folder (reference, ROI folder, 5' and 3' vector) and the embedded
 * files folder (_EF_Folder).
 */
public class TreeNodes {
    // every node, by its key
    public static final HashMap<String, MuSICGraphicTreeNode> nodeKeys = new HashMap<>();

    public static final NodeProject nodeProject = new NodeProject();
    public static final NodeFolder nodeClones = new NodeFolder("Clones", "_Clones");
    /**
     * Not final, so these can be pointed at new nodes; the static block links only the nodes
     * present when the class loads.
     */
    public static NodeFolder nodeRefFolder = genRefFolder();
    public static NodeReference nodeRefSeq = genRefSeq();
    public static NodeFolder nodeROIFolder = genROIFolder();
    public static NodeBaseSeq nodeVector5 = genV5Folder();
    public static NodeBaseSeq nodeVector3 = genV3Folder();
    public static final NodeFolder nodeEFiles = new NodeFolder("Embedded Files", "_EF_Folder");
    public static final MuSICTree tree;

    static {
        // the order of the add calls is the order of the children in the tree
        nodeRefFolder.add(nodeRefSeq);
        nodeRefFolder.add(nodeROIFolder);
        nodeRefFolder.add(nodeVector5);
        nodeRefFolder.add(nodeVector3);
        nodeProject.add(nodeClones);
        nodeProject.add(nodeRefFolder);
        nodeProject.add(nodeEFiles);
        // built last, so it sees the whole linked hierarchy
        tree = new MuSICTree(nodeProject);
    }

    public static NodeFolder genRefFolder() {
        return new NodeFolder("Reference");
    }

    public static NodeReference genRefSeq() {
        return new NodeReference("Reference", "");
    }

    public static NodeFolder genROIFolder() {
        return new NodeFolder("Regions of Interest");
    }

    public static NodeBaseSeq genV5Folder() {
        return new NodeBaseSeq("5' Vector", "");
    }

    public static NodeBaseSeq genV3Folder() {
        return new NodeBaseSeq("3' Vector", "");
    }
}
