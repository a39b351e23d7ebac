/*
 * Runs the GenBank, SnapGene and CloneManager readers on small files written into one temporary
 * directory, and checks the name, sequence and Annotation fields they return. Each test ends with
 * input that must give null. Two tests also load the file through Globals.loadGBRef on the event
 * thread. They then read the ROI nodes under TreeNodes.nodeROIFolder, which always holds whichever
 * reference was loaded last.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CloneManagerFileReader.CloneManagerReader;
import GenbankFileReader.Annotation;
import GenbankFileReader.GenBankFile;
import SnapGeneFileReader.SnapGeneReader;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The reference readers' rules, on files the tests write.
class ReadersTest {
    /**
     * Created once before any test and shared by all of them.
     */
    static File dir;

    @BeforeAll
    static void makeDir() throws Exception {
        dir = Files.createTempDirectory("readers").toFile();
    }

    static String qualifier(Annotation a, String key) {
        // Finds the first qualifier with that key; get() throws when there is none, so a missing
        // qualifier fails the test by exception rather than by assertion.
        return a.qualifiers.stream().filter(q -> q.key.equals(key)).findFirst().get().value;
    }

    @Test
    void genBankLocationsQualifiersAndBadInput() throws Exception {
        // The features are source, CDS and misc_feature, so index 2 is complement(<30..>45): the
        // partial markers drop out, leaving 30 and 45, and the two-line note is joined with a
        // single space.
        GenBankFile gb = GenBankFile.loadGBFile(TestFiles.genBank(dir, "a.gb"));
        assertEquals("pTest", gb.getName());
        assertEquals(TestFiles.REF.toLowerCase(), gb.getSequence());
        assertEquals(3, gb.features.size());
        Annotation site = gb.features.get(2);
        assertEquals("misc_feature", site.key);
        assertEquals(30, site.start);
        assertEquals(45, site.stop);
        assertTrue(site.complement);
        assertEquals("a note that runs over two lines", qualifier(site, "note"));

        // A join over two lines becomes one feature with its outer bounds, 12 to 33; an unquoted
        // value keeps its text, and a bare position 7 gives a stop of 7.
        File join = TestFiles.write(dir, "join.ape", ("LOCUS       j 40 bp\nFEATURES             Location/Qualifiers\n"
                + "     CDS             join(12..20,\n                     25..33)\n                     /codon_start=1\n"
                + "     gene            7\nORIGIN\n        1 acgt\n//\n").getBytes());
        gb = GenBankFile.loadGBFile(join);
        assertEquals(12, gb.features.get(0).start);
        assertEquals(33, gb.features.get(0).stop);
        assertFalse(gb.features.get(0).complement);
        assertEquals("1", qualifier(gb.features.get(0), "codon_start"));
        assertEquals(7, gb.features.get(1).stop);

        assertNull(GenBankFile.loadGBFile(TestFiles.write(dir, "fasta.gb", ">x\nACGT\n".getBytes())));
        assertNull(GenBankFile.loadGBFile(new File(dir, "missing.gb")));
    }

    /**
     * Writes a type byte, the data length as a big-endian int from DataOutputStream, then the
     * data.
     */
    static void packet(DataOutputStream out, int type, byte[] data) throws Exception {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
    }

    @Test
    void snapGeneSequenceFeaturesAndColour() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        packet(out, 9, "SnapGene\0\1\0\17\0\16".getBytes());
        packet(out, 0, ("\1" + TestFiles.REF).getBytes());
        // The segments 5-20 and 25-33 merge into one feature from 5 to 33, and directionality 2
        // sets complement. The &apos; entity is unescaped in the name, which comes back as a label
        // qualifier, and an int value comes back as the text "1".
        packet(out, 10, ("<?xml version=\"1.0\"?><Features><Feature name=\"lacZ&apos;\" type=\"CDS\" directionality=\"2\">"
                + "<Segment range=\"5-20\" color=\"#00ff00\"/><Segment range=\"25-33\" color=\"#00ff00\"/>"
                + "<Q name=\"gene\"><V text=\"lacZ\"/></Q><Q name=\"codon_start\"><V int=\"1\"/></Q></Feature></Features>").getBytes());
        File dna = TestFiles.write(dir, "pSnap.dna", bytes.toByteArray());
        GenBankFile gb = SnapGeneReader.loadSnapGeneFile(dna);
        // The name is the file name without its extension, and the bases keep their upper case,
        // unlike the GenBank reader's lower-case result.
        assertEquals("pSnap", gb.getName());
        assertEquals(TestFiles.REF, gb.getSequence());
        Annotation a = gb.features.get(0);
        assertEquals("CDS", a.key);
        assertEquals(5, a.start);
        assertEquals(33, a.stop);
        assertTrue(a.complement);
        assertEquals("lacZ'", qualifier(a, "label"));
        assertEquals("1", qualifier(a, "codon_start"));

        // Loaded as the reference, the feature becomes an ROI node named by its label and coloured
        // from the segment's #00ff00.
        Editor.onEdt(() -> Globals.loadGBRef(dna));
        NodeROI roi = (NodeROI) TreeNodes.nodeROIFolder.getChildAt(0);
        assertEquals("lacZ'", roi.getText());
        assertEquals(Color.GREEN, roi.roi.getColor());

        assertNull(SnapGeneReader.loadSnapGeneFile(TestFiles.write(dir, "no.dna", "\11\0\0\0\10NotSnap!".getBytes())));
    }

    /**
     * Writes one feature record: eight fixed bytes, the type ending in a zero byte, four more
     * bytes, then start and stop as little-endian four-byte ints. Eight zero bytes follow, then
     * the short and long names, each ending in a zero byte.
     */
    static void cm5Feature(ByteArrayOutputStream out, String type, int start, int stop, String shortName, String longName)
            throws Exception {
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 1, 2, 3, 4});
        out.write((type + "\0").getBytes());
        out.write(new byte[]{5, 6, 7, 8});
        // Only the low two bytes of each position are filled: 300 is 0x012C and goes out as 0x2C,
        // 0x01, 0, 0.
        out.write(new byte[]{(byte) start, (byte) (start >> 8), 0, 0, (byte) stop, (byte) (stop >> 8), 0, 0});
        out.write(new byte[8]);
        out.write((shortName + "\0" + longName + "\0").getBytes());
    }

    @Test
    void cloneManagerSequenceNameAndFeatures() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1A, 0x53, 0x45, 0x53, 0, 0, 0, 9});
        cm5Feature(out, "Gene", 5, 300, "geneA", "the A gene");
        // Stop before start marks the other strand: 45 then 30 comes back as start 30 and stop 45,
        // with complement set.
        cm5Feature(out, "Marker", 45, 30, "", "site B");
        out.write((TestFiles.REF + "\0pCM\0a test vector\0").getBytes());
        GenBankFile gb = CloneManagerReader.loadCM5File(TestFiles.write(dir, "v.cm5", out.toByteArray()));
        assertEquals("pCM", gb.getName());
        assertEquals(TestFiles.REF, gb.getSequence());
        assertEquals(2, gb.features.size());
        assertEquals("Gene", gb.features.get(0).key);
        assertEquals(300, gb.features.get(0).stop);
        assertEquals("geneA", qualifier(gb.features.get(0), "label"));
        Annotation b = gb.features.get(1);
        assertEquals(30, b.start);
        assertEquals(45, b.stop);
        assertTrue(b.complement);

        // a feature without a short name is named by its long name
        File cm5 = TestFiles.write(dir, "v2.cm5", out.toByteArray());
        // Reloading replaces the ROI nodes, so child 1 is this file's second feature.
        Editor.onEdt(() -> Globals.loadGBRef(cm5));
        assertEquals("site B", TreeNodes.nodeROIFolder.getChildAt(1).toString());

        assertNull(CloneManagerReader.loadCM5File(TestFiles.write(dir, "x.cm5", "LOCUS".getBytes())));
    }
}
