/*
 * Writes the inputs the tests load: a 60 bp GenBank reference built from REF, a FASTA file whose
 * reads are placed by leading spaces, and an ABIF chromatogram with synthetic peaks. The ABIF
 * builder gathers data blocks and 28-byte directory entries in separate buffers. It then joins
 * header, padding, data and directory so that each stored offset points at its block. Every file
 * goes through write, which stores the bytes under the given directory and returns the File.
 */
package MuSIC;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// Input files the tests write: a GenBank reference, a FASTA file of reads and an ABI chromatogram.
class TestFiles {
    /**
     * Every letter must be G, A, T or C, since abi picks a trace by the letter's index in "GATC".
     */
    static final String ABI_BASES = "GATTACACCGTAGGCTAACGTTGCAAGTCCATGA";
    static final String REF = "ATGCATGCATGCATGCATGCAAAATTTTCCCCGGGGAAAATTTCCCGGGGAATTCCGGAA";

    // 60 bp; geneA 5..20 in red, siteB 30..45 on the other strand, and a source feature
    static File genBank(File dir, String name) throws IOException {
        String text = "LOCUS       pTest                     60 bp    DNA     circular\n"
                + "FEATURES             Location/Qualifiers\n"
                + "     source          1..60\n"
                + "                     /organism=\"synthetic\"\n"
                + "     CDS             5..20\n"
                + "                     /product=\"a protein\"\n"
                + "                     /label=\"geneA\"\n"
                + "                     /plot_color=\"16711680\"\n"
                + "     misc_feature    complement(<30..>45)\n"
                + "                     /gene=\"siteB\"\n"
                + "                     /note=\"a note that runs\n"
                + "                     over two lines\"\n"
                + "ORIGIN\n"
                + "        1 " + REF.substring(0, 30).toLowerCase() + "\n"
                + "       31 " + REF.substring(30).toLowerCase() + "\n//\n";
        return write(dir, name, text.getBytes());
    }

    /**
     * read1 matches the reference; read2 starts at column 5, has T at column 9 and a gap at 13;
     * read3 starts at column 7 and has C at column 9.
     */
    static File fasta(File dir) throws IOException {
        // read3 is split over two lines, and the leading spaces set the column where each read
        // starts.
        return write(dir, "reads.fasta", (">read1 first read\n" + REF.substring(0, 30) + "\n"
                + ">read2\n    ATGCTTGC-ATGCATGCAAAATTTTCC\n"
                + ">read3\n      GCCTGCATGCAAAA\nTTTTCC\n").getBytes());
    }

    /**
     * An ABIF file as BioJava's ABITrace reads it: DATA 1 to 12 (9 to 12 are the traces in FWO_
     * order GATC), FWO_, and PBAS, PLOC, PCON 1 and 2. Base i peaks at sample 10*i+5.
     */
    static File abi(File dir, String name, String bases) throws IOException {
        // Ten samples per base plus ten spare: the last peak sits at 10*(n-1)+5 and spreads four
        // samples further, so 34 bases give 350 samples and a last window ending at 339.
        int traceLen = bases.length() * 10 + 10;
        short[][] traces = new short[4][traceLen];
        short[] positions = new short[bases.length()];
        for (int i = 0; i < bases.length(); i++) {
            positions[i] = (short) (10 * i + 5);
            int b = "GATC".indexOf(bases.charAt(i));
            // Each peak is a triangle from 1000 at its centre down to 200 four samples away, in
            // the trace of the base's index in GATC.
            for (int d = -4; d <= 4; d++) traces[b][positions[i] + d] = (short) (1000 - 200 * Math.abs(d));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream dir28 = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(dir28);
        // Data begins at byte 128 and the header is padded up to there, so each offset is base
        // plus the data bytes already written.
        int base = 128;
        int entries = 0;
        for (int n = 1; n <= 12; n++) {
            // DATA 1 to 8 all copy the G trace, and 9 to 12 take the traces G, A, T and C in turn.
            entry(d, "DATA", n, 4, 2, shorts(traces[n <= 8 ? 0 : n - 9]), base, data);
            entries++;
        }
        for (int n = 1; n <= 2; n++) {
            entry(d, "PBAS", n, 2, 1, bases.getBytes(), base, data);
            entry(d, "PLOC", n, 4, 2, shorts(positions), base, data);
            entry(d, "PCON", n, 2, 1, new byte[bases.length()], base, data);
            entries += 3;
        }
        // four bytes of data sit in the offset field itself
        d.writeBytes("FWO_");
        // Number 1, type 2, one-byte elements, four of them, four bytes in all, then a zero
        // handle.
        d.writeInt(1);
        d.writeShort(2);
        d.writeShort(1);
        d.writeInt(4);
        d.writeInt(4);
        d.writeBytes("GATC");
        d.writeInt(0);
        entries++;

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.writeBytes("ABIF");
        f.writeShort(101);
        f.writeBytes("tdir");
        f.writeInt(1);
        f.writeShort(1023);
        f.writeShort(28);
        f.writeInt(entries);
        f.writeInt(entries * 28);
        // The directory follows the data, so its offset is base plus the data length.
        f.writeInt(base + data.size());
        f.writeInt(0);
        f.write(new byte[base - file.size()]);
        f.write(data.toByteArray());
        f.write(dir28.toByteArray());
        return write(dir, name, file.toByteArray());
    }

    private static byte[] shorts(short[] values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (short v : values) d.writeShort(v);
        return out.toByteArray();
    }

    private static void entry(DataOutputStream d, String tag, int number, int type, int size, byte[] bytes,
            int base, ByteArrayOutputStream data) throws IOException {
        d.writeBytes(tag);
        d.writeInt(number);
        d.writeShort(type);
        d.writeShort(size);
        // The element count is bytes over element size: 34 PLOC positions take 68 bytes, giving
        // 34.
        d.writeInt(bytes.length / size);
        d.writeInt(bytes.length);
        d.writeInt(base + data.size());
        d.writeInt(0);
        data.write(bytes);
    }

    static File write(File dir, String name, byte[] bytes) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
