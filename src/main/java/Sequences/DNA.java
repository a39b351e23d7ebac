/*
 * Sequence text helpers; e.g. filterSequence turns "ac-g t1" into "acgt".
 */
package Sequences;

public class DNA {
    /**
     * Keeps the IUPAC nucleotide letters, in either case, and drops everything else: gaps,
     * spaces, digits and line ends.
     */
    public static String filterSequence(String sequence) {
        return sequence.replaceAll("[^ACGTURYSWKMBDHVNacgturyswkmbdhvn]", "");
    }
}
