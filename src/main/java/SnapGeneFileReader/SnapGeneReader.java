/*
 * Turns a SnapGene file into a GenBankFile: loadSnapGeneFile walks the packets, keeping the bases
 * of the last packet 0 and the XML of the last packet 10, then readFeatures adds one annotation
 * per Feature element. A failure while reading the packets gives null; a failure in the features
 * costs only features.
 */
package SnapGeneFileReader;

import GenbankFileReader.Annotation;
import GenbankFileReader.GenBankFile;
import GenbankFileReader.Qualifier;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a SnapGene .dna file: a series of packets, each a type byte, a big-endian 4-byte length
 * and the data. Packet 9 comes first and starts with "SnapGene"; packet 0 holds a flags byte and
 * the bases; packet 10 holds the features as XML.
 */
public class SnapGeneReader {

    // null when the file can't be read or is not a SnapGene file
    public static GenBankFile loadSnapGeneFile(File file) {
        // only the last extension is dropped: pUC19.dna gives pUC19, a.b.dna gives a.b
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        String sequence = "";
        byte[] featureXML = null;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
            boolean first = true;
            // the whole file is in memory, so available() is the number of bytes left and the loop
            // stops at the exact end
            while (in.available() > 0) {
                int type = in.readUnsignedByte();
                // a truncated packet ends in EOFException and a negative length in
                // NegativeArraySizeException; both lead to the null return
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // only the first packet is checked; later packets of other types are read and
                // skipped
                if (first && (type != 9 || !new String(data, StandardCharsets.US_ASCII).startsWith("SnapGene")))
                    return null;
                first = false;
                // byte 0 of the packet is the flags byte and is left out; a packet 0 of length 0
                // throws and so gives null
                if (type == 0) sequence = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII);
                if (type == 10) featureXML = data;
            }
        } catch (IOException | RuntimeException ex) {
            return null;
        }
        // without a packet 0 the sequence stays empty
        GenBankFile gb = new GenBankFile(name, sequence);
        if (featureXML != null) readFeatures(gb, featureXML);
        return gb;
    }

    /**
     * Each Feature gives an annotation from its first segment's start to its last segment's end;
     * its name is handed on as a label qualifier, its Q/V pairs as qualifiers and the segment
     * colour as a plot_color qualifier.
     */
    private static void readFeatures(GenBankFile gb, byte[] xml) {
        try {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml)).getElementsByTagName("Feature");
            for (int x = 0; x < features.getLength(); x++) {
                Element feature = (Element) features.item(x);
                NodeList segments = feature.getElementsByTagName("Segment");
                if (segments.getLength() == 0) continue;
                Element firstSegment = (Element) segments.item(0);
                // e.g. segments 10-250 and 300-420 give an annotation from 10 to 420; a single
                // range with no dash gives its one number as both bounds
                String[] first = firstSegment.getAttribute("range").split("-");
                String[] last = ((Element) segments.item(segments.getLength() - 1)).getAttribute("range").split("-");
                Annotation a = new Annotation(feature.getAttribute("type"),
                        Integer.parseInt(first[0].trim()), Integer.parseInt(last[last.length - 1].trim()));
                // only the value 2 sets complement
                a.complement = feature.getAttribute("directionality").equals("2");
                if (feature.hasAttribute("name")) a.qualifiers.add(new Qualifier("label", feature.getAttribute("name")));
                NodeList qs = feature.getElementsByTagName("Q");
                for (int y = 0; y < qs.getLength(); y++) {
                    Element q = (Element) qs.item(y);
                    // only the first V of each Q is used, its text attribute ahead of its int
                    // attribute
                    Element v = (Element) q.getElementsByTagName("V").item(0);
                    if (v != null) a.qualifiers.add(new Qualifier(q.getAttribute("name"),
                            v.hasAttribute("text") ? v.getAttribute("text") : v.getAttribute("int")));
                }
                // the first segment's colour stands for the whole feature
                if (firstSegment.hasAttribute("color"))
                    a.qualifiers.add(new Qualifier("plot_color", firstSegment.getAttribute("color")));
                // added at once, so when a later feature fails the ones before it are kept
                gb.features.add(a);
            }
        } catch (Exception ex) {
            // features that can't be read are left out; the sequence still loads
        }
    }
}
