/*
 * Plain data for one sequence. Key is the tree key of the sequence node it came from.
 */
package MuSIC;

// One sequence of an alignment node, as the alignment editor saved it.
public class AlignedSequence {
    public String Name = "";
    public String aSeq = "";
    public boolean ASense = false;
    public String Key = "";
    public boolean isAligned = false;
}
