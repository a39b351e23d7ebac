/*
 * A read node that holds its bases and, for an ABI read, the trace; load turns a file into such
 * nodes. showChromat keeps at most one chromatogram window per read, listed in Globals.seqEditors
 * while it exists and forgotten when it closes, so the next call builds a fresh one.
 */
package MuSIC;

import Chromatograms.ChromatForm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.biojava.nbio.core.exceptions.CompoundNotFoundException;
import org.biojava.nbio.core.sequence.io.ABITrace;

// A read: a sequence, with its chromatogram when it came from an ABI file.
public class NodeSeq extends NodeBaseSeq {
    // null for a text-only sequence
    private final ABITrace trace;
    /**
     * the open chromatogram window, or null when none is open
     */
    private ChromatForm chromat;

    public NodeSeq(String text, String sequence, ABITrace trace) {
        super(text, sequence);
        this.trace = trace;
    }

    public boolean isTextOnly() {
        return trace == null;
    }

    /**
     * Opens the chromatogram, or brings the open one to the front; null for a text-only
     * sequence.
     */
    public ChromatForm showChromat() {
        if (isTextOnly()) return null;
        if (chromat == null) {
            chromat = new ChromatForm(getText(), trace);
            Globals.seqEditors.add(chromat);
            // windowClosed comes once the window is disposed; the read then drops it from the
            // editor list and forgets it
            chromat.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    Globals.seqEditors.remove(chromat);
                    chromat = null;
                }
            });
        }
        chromat.setVisible(true);
        chromat.toFront();
        return chromat;
    }

    /**
     * The reads of a file: an .ab1/.abi chromatogram is one read named after the file; any other
     * file is FASTA, one text-only read a record, named by the first word of its header. A
     * record's text is kept as written, gaps and leading spaces included.
     */
    public static ArrayList<NodeSeq> load(File file) throws IOException {
        ArrayList<NodeSeq> seqs = new ArrayList<>();
        String lcaseName = file.getName().toLowerCase();
        // the extension test is on the lower-cased name, so trace.AB1 also counts as a
        // chromatogram
        if (lcaseName.endsWith(".ab1") || lcaseName.endsWith(".abi")) {
            ABITrace trace = new ABITrace(file);
            try {
                seqs.add(new NodeSeq(file.getName(), trace.getSequence().getSequenceAsString(), trace));
            } catch (CompoundNotFoundException ex) {
                // the trace's bases could not be turned into a sequence; the error goes on as an
                // IOException that names the file
                throw new IOException(file.getName() + ": " + ex.getMessage(), ex);
            }
            return seqs;
        }
        NodeSeq seq = null;
        StringBuilder text = new StringBuilder();
        // ISO-8859-1 decodes every byte, so no line fails to decode. Lines before the first header
        // are collected but cleared at that header, so they are lost; a file without any header
        // gives an empty list.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.startsWith(">")) {
                // a record's text is complete only when the next header or the end of the file
                // arrives; e.g. lines ">r1 x", "AC", "GT", ">r2" give r1 = ACGT and an empty r2
                if (seq != null) seq.setSequence(text.toString());
                String[] header = line.substring(1).trim().split("\\s+");
                seq = new NodeSeq(header[0], "", null);
                seqs.add(seq);
                text.setLength(0);
            } else {
                text.append(line);
            }
        }
        if (seq != null) seq.setSequence(text.toString());
        return seqs;
    }
}
