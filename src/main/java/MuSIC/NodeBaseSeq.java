/*
 * A tree node that carries a sequence string beside its text; the sequence can be replaced at any
 * time through the setter.
 */
package MuSIC;

// A node that holds a sequence.
public class NodeBaseSeq extends MuSICGraphicTreeNode {
    private String sequence;

    public NodeBaseSeq(String text, String sequence) {
        super(text);
        this.sequence = sequence;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
