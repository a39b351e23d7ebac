/*
 * The node for the project's reference sequence, otherwise a plain sequence node.
 */
package MuSIC;

// The reference sequence of the project.
public class NodeReference extends NodeBaseSeq {
    public NodeReference(String text, String sequence) {
        super(text, sequence);
    }
}
