/*
 * An alignment node made from a reference node, an ROI folder and a list of sequence nodes. The
 * constructor copies their names, sequences, coordinates and tree keys into AlignedSequence and
 * AlignedROI records, so later changes to those tree nodes do not change the alignment. The copied
 * keys are the link back to the source nodes in TreeNodes.nodeKeys. FrmMain stores and reuses the
 * node's editor window in the editor field.
 */
package MuSIC;

import java.util.ArrayList;
import java.util.List;

/**
 * An alignment of sequences against the reference, with the reference's regions of interest.
 * Until isAdjusted is set, the ROIs are reference bases, not alignment columns.
 */
public class NodeAlignment extends MuSICGraphicTreeNode {
    public final ArrayList<AlignedSequence> alignedItems = new ArrayList<>();
    public final ArrayList<AlignedROI> alignedROIs = new ArrayList<>();
    public String aRefName = "";
    public String aRef = "";
    public boolean isAdjusted = false;
    // the open editor, or null
    public FrmAlignView editor;

    // an alignment of the sequences against the reference and the ROI nodes of the folder
    public NodeAlignment(String text, NodeReference ref, NodeFolder roiFolder, List<NodeSeq> seqs) {
        super(text);
        aRefName = ref.getText();
        // The reference sequence is copied as it is now, so later edits to the reference node are
        // not seen here.
        aRef = ref.getSequence();
        for (NodeSeq seq : seqs) {
            AlignedSequence aSeq = new AlignedSequence();
            aSeq.Name = seq.getText();
            aSeq.aSeq = seq.getSequence();
            // The tree key links this aligned copy back to its source sequence node.
            aSeq.Key = seq.getTreeKey();
            alignedItems.add(aSeq);
        }
        for (int x = 0; x < roiFolder.getChildCount(); x++) {
            // Every child of the folder is cast to NodeROI, so any other child type throws
            // ClassCastException.
            NodeROI node = (NodeROI) roiFolder.getChildAt(x);
            AlignedROI aROI = new AlignedROI();
            aROI.Name = node.getText();
            // These are still reference base coordinates, since isAdjusted is false until the node
            // is adjusted.
            aROI.start = node.roi.getStart();
            aROI.stop = node.roi.getStop();
            aROI.color = node.roi.getColor();
            aROI.Key = node.getTreeKey();
            alignedROIs.add(aROI);
        }
    }
}
