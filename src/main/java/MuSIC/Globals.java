/*
 * Holds the application-wide static state and helpers that the rest of the program reads and
 * writes directly. This includes shared singletons (history, undo manager, reference library,
 * status window), the lists of open editor windows, plugin registries, display colors, and
 * file-format tag numbers. The main flow here imports a reference file: loadGBRef picks a reader
 * by file extension, and loadGBtoRef builds a detached reference folder from it. An undoable edit
 * then swaps that folder into the project tree through assignRefFolder, which mutates the
 * TreeNodes fields. assignRefFolder relies on the fixed child order that loadGBtoRef builds.
 */
package MuSIC;

import AppHistory.History;

import BinaryTrees.BinaryChain;

import BuildDater.BuildDate;

import Chromatograms.ChromatForm;

import CloneManagerFileReader.CloneManagerReader;

import Data.ReferenceLibrary;

import GenbankFileReader.Annotation;
import GenbankFileReader.GenBankFile;
import GenbankFileReader.Qualifier;

import MiscTools.StringTrimmer;

import NotePad.NotePadWindow;

import PlateMapper.FrmPlateViewer;

import Plugins.PluginLoader;

import Renderers.BasicGradientRenderer;

import SequenceEditorPanels.ROI;

import Sequences.DNA;

import SnapGeneFileReader.SnapGeneReader;

import StatusBarDialogs.FrmStatusBar;

import StatusWindow.FrmStatus;

import Undo.MuSICUndoManager;

import UndoRedo.Undoable;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import myTools.MyTools;

public class Globals {
    // Immutables
    public static final History history = new History();
    /**
     * Three separate plugin registries. updatePlugins refills only defaultPlugins; allPlugins and
     * tempPlugins are not touched anywhere in this class.
     */
    static final BinaryChain<Plugin> defaultPlugins = new BinaryChain<>();
    static final BinaryChain<Plugin> allPlugins = new BinaryChain<>();
    static final BinaryChain<Plugin> tempPlugins = new BinaryChain<>();
    public static final ReferenceLibrary refLibrary = new ReferenceLibrary();
    public static StringTrimmer trimmer = new StringTrimmer(32, 9);

    /**
     * Viewer kind codes, 0 for the text viewer and 1 for the sequence viewer.
     */
    public static final int TEXT_VIEWER = 0;
    public static final int SEQUENCE_VIEWER = 1;
    /**
     * Windows-style line ending, carriage return followed by line feed.
     */
    public static final String CRLF = "\r\n";

    // constants
    public static final String APPNAME = "MuSIC Alignment Tool";

    public static final String LINK_1 = "http://www.sample-host.example/MuSIC/doku.php";
    public static final String LINK_2 = "";

    public static final String COPYRIGHT = "Copyright Alex Sample (C) 2012 - 3012";
    public static final String VERSION = "1.0.0";

    public static FrmHelp helpAlign = null;
    public static FrmHelp helpPlate = null;

    // DEBUG STUFF
    public static final boolean debugMode = false;

    public static String MuSICSaveVersion = "MUSIC_3";

    public static File projectFile;
    public static FrmStatusBar formStatusBar;

    // Undo Manager
    public static final MuSICUndoManager undoManager = new MuSICUndoManager();

    /**
     * Two distinct AlignmentOptions instances, so changing options leaves defaultOptions as it
     * was.
     */
    public static AlignmentOptions defaultOptions = new AlignmentOptions();
    public static AlignmentOptions options = new AlignmentOptions();

    public static ImageIcon icon;
    public static ImageIcon promptIcon;
    public static final int MAXRECENTFILECOUNT = 50;
    public static final int MAXRECENTUSERCOUNT = 10;

    /**
     * Created when the class is first loaded; loadGBRef writes its parse-failure message through
     * this window.
     */
    public static FrmStatus frmStatus = new FrmStatus();

    public static final String ImagePath = "/images24/";

    public static final String version = "1.0.0";

    public static String buildDate = "2022-01-11";

    public static FrmMain mainForm;

    public static ImageIcon seqBackIcon;

    // Indices into the confidence color tables
    public final static int RED_TABLE = 0;
    public final static int ORANGE_TABLE = 1;
    public final static int YELLOW_TABLE = 2;
    public final static int GREEN_TABLE = 3;
    public final static int BLUE_TABLE = 4;
    public final static int PINK_TABLE = 5;

    /**
     * Index into confColors and confColorCutOff choosing the active confidence palette; defaults
     * to the blue table, index 4.
     */
    public static int confTable = BLUE_TABLE;

    public static Font titleFont = new Font("Arial", Font.PLAIN, 14);
    public static Font titleFontBold = new Font("Arial", Font.BOLD, 14);

    /**
     * The list references are final, but their contents change as editor windows are added and
     * removed.
     */
    public static final ArrayList<ChromatForm> seqEditors = new ArrayList<>();
    public static final ArrayList<NotePadWindow> noteEditors = new ArrayList<>();

    public static final ArrayList<FrmAlignView> alignmentEditors = new ArrayList<>();
    public static final ArrayList<FrmPlateViewer> plateEditors = new ArrayList<>();


    /**
     * One entry per confidence table, in the same index order as the *_TABLE constants.
     */
    public static int[] confColorCutOff = {9, 9, 7, 8, 9, 9};
    /**
     * alpha 255 makes every palette entry opaque except the last one in each table, which uses
     * alpha3 = 0 and so is fully transparent.
     */
    static int alpha = 255;
    static int alpha3 = 0;
    /**
     * Six tables of 14 colors each. Every table starts with the same four colors (red, green,
     * blue, black), then holds nine shades of its own hue from dark to light, and ends with
     * transparent white.
     */
    public static Color[][] confColors = {
            {new Color(255, 0, 0, alpha),
                    new Color(0, 204, 0, alpha),
                    new Color(0, 0, 255, alpha),
                    new Color(0, 0, 0, alpha),

                    new Color(51, 0, 0, alpha),
                    new Color(102, 0, 0, alpha),
                    new Color(153, 0, 0, alpha),
                    new Color(204, 0, 0, alpha),

                    new Color(255, 0, 0, alpha),
                    new Color(255, 51, 51, alpha),
                    new Color(255, 102, 102, alpha),
                    new Color(255, 153, 153, alpha),
                    new Color(255, 204, 204, alpha),
                    new Color(255, 255, 255, alpha3),
                    // RED
            },
            {new Color(255, 0, 0, alpha),
                    new Color(0, 204, 0, alpha),
                    new Color(0, 0, 255, alpha),
                    new Color(0, 0, 0, alpha),

                    new Color(51, 25, 0, alpha),
                    new Color(102, 51, 0, alpha),
                    new Color(153, 76, 0, alpha),
                    new Color(204, 102, 0, alpha),

                    new Color(255, 128, 0, alpha),
                    new Color(255, 153, 51, alpha),
                    new Color(255, 178, 102, alpha),
                    new Color(255, 204, 153, alpha),
                    new Color(255, 229, 204, alpha),
                    new Color(255, 255, 255, alpha3),
                    // ORANGE
            },
            {new Color(255, 0, 0, alpha),
                    new Color(0, 204, 0, alpha),
                    new Color(0, 0, 255, alpha),
                    new Color(0, 0, 0, alpha),

                    new Color(51, 51, 0, alpha),
                    new Color(102, 102, 0, alpha),
                    new Color(153, 153, 0, alpha),
                    new Color(204, 204, 0, alpha),

                    new Color(255, 255, 0, alpha),
                    new Color(255, 255, 51, alpha),
                    new Color(255, 255, 102, alpha),
                    new Color(255, 255, 153, alpha),
                    new Color(255, 255, 204, alpha),
                    new Color(255, 255, 255, alpha3),
                    // YELLOW
            },
            {new Color(255, 0, 0, alpha),
                    new Color(0, 204, 0, alpha),
                    new Color(0, 0, 255, alpha),
                    new Color(0, 0, 0, alpha),

                    new Color(0, 51, 0, alpha),
                    new Color(0, 102, 0, alpha),
                    new Color(0, 153, 0, alpha),
                    new Color(0, 204, 0, alpha),

                    new Color(0, 255, 0, alpha),
                    new Color(51, 255, 51, alpha),
                    new Color(102, 255, 102, alpha),
                    new Color(153, 255, 153, alpha),
                    new Color(204, 255, 204, alpha),
                    new Color(255, 255, 255, alpha3),
                    // GREEN
            },
            {new Color(255, 0, 0, alpha),
                    new Color(0, 204, 0, alpha),
                    new Color(0, 0, 255, alpha),
                    new Color(0, 0, 0, alpha),

                    new Color(0, 0, 51, alpha),
                    new Color(0, 51, 102, alpha),
                    new Color(0, 76, 153, alpha),
                    new Color(0, 102, 204, alpha),

                    new Color(0, 128, 255, alpha),
                    new Color(51, 153, 255, alpha),
                    new Color(102, 178, 255, alpha),
                    new Color(153, 204, 255, alpha),
                    new Color(204, 204, 255, alpha),
                    new Color(255, 255, 255, alpha3),
                    //  BLUE
            },
            {new Color(255, 0, 0, alpha),
                    new Color(0, 204, 0, alpha),
                    new Color(0, 0, 255, alpha),
                    new Color(0, 0, 0, alpha),

                    new Color(51, 0, 51, alpha),
                    new Color(102, 0, 102, alpha),
                    new Color(153, 0, 153, alpha),
                    new Color(204, 0, 204, alpha),

                    new Color(255, 0, 255, alpha),
                    new Color(255, 51, 255, alpha),
                    new Color(255, 102, 255, alpha),
                    new Color(255, 153, 255, alpha),
                    new Color(255, 204, 255, alpha),
                    new Color(255, 255, 255, alpha3),
                    //  PINK
            }
    };

    /**
     * Display colors for the four bases; A uses a darker green than the standard Color.GREEN.
     */
    public static Color colorA = Color.GREEN.darker();
    public static Color colorT = Color.RED;
    public static Color colorC = Color.BLUE;
    public static Color colorG = Color.BLACK;

    public static BasicGradientRenderer progBarThumbRenderer;
    public static StyledDocument txtSeqDoc;

    public static String userName = "";
    public static Color saveLoadColor = Color.green.darker();
    public static Color alignColor = Color.orange.darker();
    public static final String APP_THEME_KEY = "music_theme";


    public static String getBuild() {
        return BuildDate.getBuild();
    }

    /**
     * Casts the node to MuSICGraphicTreeNode and maps its tree key, so any other node type throws
     * ClassCastException here.
     */
    public static String parentID(MutableTreeNode parent, boolean loadingFromFile) {
        MuSICGraphicTreeNode pNode = (MuSICGraphicTreeNode) parent;
        return parentID(pNode.getTreeKey(), loadingFromFile);
    }

    // Maps the root folder keys between their saved form and their tree form
    public static String parentID(String sParentID, boolean loadingFromFile) {
        if (loadingFromFile) {
            if (sParentID.equalsIgnoreCase("Clones")) return "_Clones";
            // Because the EF_Folder test comes before the Project test, an empty key maps to
            // "_EF_Folder" when loading and to "EF_Folder" when saving. Any key outside the three
            // root folders is returned unchanged.
            if (sParentID.equalsIgnoreCase("EF_Folder") || sParentID.length() == 0) return "_EF_Folder";
            if (sParentID.equalsIgnoreCase("Project") || sParentID.length() == 0) return "_Project";
        } else {
            if (sParentID.equalsIgnoreCase("_Clones")) return "Clones";
            if (sParentID.equalsIgnoreCase("_EF_Folder") || sParentID.length() == 0) return "EF_Folder";
            if (sParentID.equalsIgnoreCase("_Project") || sParentID.length() == 0) return "Project";
        }
        return sParentID;
    }

    /**
     * Stores a boolean as 1 or 0, for formats that only hold integers.
     */
    public static int booleanToInt(boolean input) {
        return (input) ? 1 : 0;
    }

    /**
     * Any nonzero value counts as true, so -1 or 5 both give true, and converting back gives 1.
     */
    public static boolean intToBoolean(int input) {
        return input != 0;
    }

    /**
     * Each row holds the key combination, its description, and an icon resource path; an empty
     * path means the entry has no icon.
     */
    public final static String[][] helpLabels = {
            {"Delete", "Deletes the base at the current position, shifting the remaining sequence to the left", "/HelpIcons/key_del.png"},
            {"Backspace", "Deletes the base before the current position, shifting the remaining sequence to the left", "/HelpIcons/key_bs.png"},
            {"Shift+Del", "Deletes everything from the cursor to the right.", "/HelpIcons/key_sdel.png"},
            {"Alt+Del", "Deletes everything from the cursor to the left", "/HelpIcons/key_adel.png"},
            {"[", "Collapses gaps left of the cursor in towards the cursor", "/HelpIcons/key_lbracket.png"},
            {"]", "Collapses gaps right of the cursor in towards the cursor", "/HelpIcons/key_rbracket.png"},
            {"Alt + Left Arrow", "Shift current sequence left", "/HelpIcons/key_aleft.png"},
            {"Alt + Right Arrow", "Shift current sequence right", "/HelpIcons/key_aright.png"},
            {"Ctrl (or Command) + Right Arrow", "Go to next mismatch", ""},
            {"Ctrl (or Command) + Left Arrow", "Go to previous mismatch", ""},
    };


    /**
     * Numeric tags for records of the saved project format; every value is distinct, and
     * TAG_HEADER is 0xFFFF.
     */
    public class FileMakerEnums {
        public static final String TAG_SIGNATURE = "MuSIC";
        public static final int TAG_REF = 1;
        public static final int TAG_ROI = 2;
        public static final int TAG_TRIMSEQL = 3;
        public static final int TAG_TRIMSEQR = 4;
        public static final int TAG_CLONEFOLDER = 5;
        public static final int TAG_CLONE = 6;
        public static final int TAG_SEQ = 7;
        public static final int TAG_ALIGNMENT = 8;
        public static final int TAG_NOTE = 9;
        public static final int TAG_PLATE = 10;
        public static final int TAG_ALIGNROI = 11;
        public static final int TAG_ALIGNSEQ = 12;
        public static final int TAG_FILE = 13;
        public static final int TAG_SELECTEDITEM = 14;
        public static final int TAG_CHROMAT_NEW = 20;
        public static final int TAG_CHROMAT_SEQ = 21;
        public static final int TAG_CHROMAT_TRACE = 22;
        public static final int TAG_CHROMAT_CONF = 23;
        public static final int TAG_CHROMAT_BASEPOS = 24;
        public static final int TAG_CHROMAT_PEAKS = 25;
        public static final int TAG_HEADER = 0xFFFF;
        public static final int TAG_USER_COMPRESSED = 100;
    }

    /**
     * Removes leading whitespace only, so "  ab  " becomes "ab  ".
     */
    public static String lTrim(String inString) {
        return inString.replaceAll("^\\s+", "");
    }

    /**
     * Removes trailing whitespace only, so "  ab  " becomes "  ab".
     */
    public static String rTrim(String inString) {
        return inString.replaceFirst("\\s++$", "");
    }

    /**
     * Returns the lower-cased suffix from the last period, including the period. For example,
     * "Map.Tar.GB" gives ".gb", and a name with no period gives "".
     */
    private static String getExtension(File file) {
        String lcaseName = file.getName().toLowerCase();
        int lastPeriod = lcaseName.lastIndexOf(".");
        if (lastPeriod > -1) return lcaseName.substring(lastPeriod);
        return "";
    }

    /**
     * Does nothing if the open dialog is cancelled; otherwise it loads the file chosen in that
     * dialog.
     */
    public static void loadGBRef() {
        if (MuSICFileDialogs.showOpenGB(mainForm))
            loadGBRef(MuSICFileDialogs.gbOpenDlg.getSelectedFile());
    }

    /**
     * Replaces the project's reference folder with one built from a sequence file, as a single
     * undoable edit.
     */
    public static void loadGBRef(File file) {
        String extention = getExtension(file);
        GenBankFile gbFile;

        // Only these extensions are accepted; any other extension returns without loading or
        // logging anything.
        switch (extention) {
            case ".plt", ".gbk", ".ape", ".gb" -> gbFile = GenBankFile.loadGBFile(file);
            case ".dna" -> gbFile = SnapGeneReader.loadSnapGeneFile(file);
            case ".cm5" -> gbFile = CloneManagerReader.loadCM5File(file);
            default -> {
                return;
            }
        }
        // A reader that returns null also ends the load without a log message. Only an empty
        // parsed sequence reaches the log below.
        if (gbFile == null) return;
        NodeFolder newRef = loadGBtoRef(gbFile);
        if (newRef == null) {
            frmStatus.addLog("  Genbank format could not be parsed for " + file.getName(), true, false, Color.ORANGE);
            return;
        }

        // The dirty flag and the current reference folder are captured before the edit, so undo
        // can restore exactly the earlier state.
        boolean changed = TreeNodes.nodeProject.isChanged();
        NodeFolder oldRef = TreeNodes.nodeRefFolder;
        NodeEmbeddedFile newEF = new NodeEmbeddedFile(file);
        // redo installs the new reference and adds the source file as an embedded-file node; undo
        // reverses both. The edit is handed to undoManager.runEdit.
        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                assignRefFolder(oldRef);
                DefaultTreeModel tm = (DefaultTreeModel) TreeNodes.tree.getModel();
                tm.removeNodeFromParent(newEF);
                // Restores the captured flag, so undoing the import of an unchanged project leaves
                // it marked unchanged.
                TreeNodes.nodeProject.setChanged(changed);
                return true;
            }

            @Override
            public boolean redo() {
                assignRefFolder(newRef);
                DefaultTreeModel tm = (DefaultTreeModel) TreeNodes.tree.getModel();
                tm.insertNodeInto(newEF, TreeNodes.nodeEFiles, TreeNodes.nodeEFiles.getChildCount());
                // Always marks the project as changed, whatever the flag was before.
                TreeNodes.nodeProject.setChanged(true);
                return true;
            }
        };
        undoManager.runEdit(edit);
    }

    /**
     * Swaps the reference folder in the tree and repoints the TreeNodes shortcuts to its children.
     */
    private static void assignRefFolder(NodeFolder newRef) {
        // The expanded state is read before the old folder is removed, so the new folder opens the
        // same way the old one was shown.
        boolean expandRef = TreeNodes.nodeRefFolder.expanded;
        boolean expandROI = TreeNodes.nodeROIFolder.expanded;
        DefaultTreeModel tm = (DefaultTreeModel) TreeNodes.tree.getModel();
        tm.removeNodeFromParent(TreeNodes.nodeRefFolder);

        TreeNodes.nodeRefFolder = newRef;
        // Relies on the child order built by loadGBtoRef: reference sequence, ROI folder, 5'
        // vector, 3' vector. A folder built in any other order fails these casts.
        TreeNodes.nodeRefSeq = (NodeReference) newRef.getChildAt(0);
        TreeNodes.nodeROIFolder = (NodeFolder) newRef.getChildAt(1);
        TreeNodes.nodeVector5 = (NodeBaseSeq) newRef.getChildAt(2);
        TreeNodes.nodeVector3 = (NodeBaseSeq) newRef.getChildAt(3);

        // The reference folder always goes in as child index 1 of the project node.
        tm.insertNodeInto(newRef, TreeNodes.nodeProject, 1);
        if (expandRef) TreeNodes.tree.expandNode(newRef);
        if (expandROI) TreeNodes.tree.expandNode(TreeNodes.nodeROIFolder);
    }

    /**
     * Builds a detached reference folder from a parsed file, or returns null for a null file or an
     * empty sequence.
     */
    public static NodeFolder loadGBtoRef(GenBankFile refFile) {
        if (refFile == null) return null;
        // The sequence is filtered first and then upper-cased, so seqLen counts only the bases
        // that are kept.
        String seq = DNA.filterSequence(refFile.getSequence()).toUpperCase();

        int seqLen = seq.length();
        if (seqLen == 0) return null;

        NodeFolder refFolder = TreeNodes.genRefFolder();
        NodeReference nodeRefSeq = TreeNodes.genRefSeq();
        NodeFolder nodeROIFolder = TreeNodes.genROIFolder();
        NodeBaseSeq nodeVector5 = TreeNodes.genV5Folder();
        NodeBaseSeq nodeVector3 = TreeNodes.genV3Folder();

        // Child order matters here: assignRefFolder reads these children back by index 0 to 3.
        refFolder.add(nodeRefSeq);
        refFolder.add(nodeROIFolder);
        refFolder.add(nodeVector5);
        refFolder.add(nodeVector3);

        nodeRefSeq.setText(refFile.getName());
        nodeRefSeq.setSequence(seq);

        // Each feature becomes a region-of-interest node carrying the feature's data, its name
        // from the qualifiers, and its color.
        for (Annotation feature : refFile.features) {
            ROI roi = new ROI();
            NodeROI node = new NodeROI(roi);
            roi.setName("");
            roi.set(feature);
            // Set only when a plot_color qualifier is present; otherwise a random color is
            // assigned below.
            boolean gotColor = false;
            // Each name qualifier has a rank: label 3, gene 2, product 1. A value replaces the
            // text when the text is empty or the rank of the name in place is below its own, so
            // "product" followed by "label" ends with the label.
            int nameSrc = 0;
            for (Qualifier qual : feature.qualifiers) {
                switch (qual.key.toLowerCase()) {
                    case "label":
                        if (node.getText().length() == 0 | nameSrc < 3) {
                            node.setText(qual.value);
                            nameSrc = 3;
                        }
                        break;
                    case "gene":
                        if (node.getText().length() == 0 | nameSrc < 2) {
                            node.setText(qual.value);
                            nameSrc = 2;
                        }
                        break;
                    case "product":
                        if (node.getText().length() == 0 | nameSrc < 1) {
                            node.setText(qual.value);
                            nameSrc = 1;
                        }
                        break;
                    case "plot_color":
                        node.setROIColor(MyTools.intToColor(qual.value));
                        gotColor = true;
                        break;
                }
            }
            // Drops the feature without adding its node when its start is outside 1..seqLen or its
            // name is "source". For a 1000-base sequence, a start of 1000 is kept and a start of
            // 1001 is dropped; the end position is not checked.
            if (roi.getStart() <= 0 || roi.getStart() > seqLen || roi.getName().equalsIgnoreCase("source")) continue;

            // Unnamed features are numbered by their position in the folder. With two nodes
            // already added, the next one is named "ROI 3".
            if (roi.getName().length() == 0)
                node.setText("ROI " + (nodeROIFolder.getChildCount() + 1));

            // Each random channel lies between 0 and 1, so every feature without a plot_color gets
            // its own random opaque color.
            if (!gotColor) {
                Random rand = new Random();
                roi.setColor(new Color(rand.nextFloat(), rand.nextFloat(), rand.nextFloat()));
            }

            // Only features that pass the checks above reach the ROI folder.
            nodeROIFolder.add(node);
        }
        return refFolder;
    }

    /**
     * Date uses a four-digit year with slash separators; time uses a 24-hour clock with seconds.
     */
    private static DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");

    public static String getFormattedDate() {
        return dateFormat.format(LocalDate.now());
    }

    public static String getFormattedTime() {
        return timeFormat.format(LocalTime.now());
    }

    /**
     * Rebuilds the default plugin registry from the Plugins/Tools directory. The path is relative,
     * so it depends on the working directory.
     */
    static void updatePlugins() {
        // Cleared first so that plugins removed from the directory drop out of the registry.
        defaultPlugins.clear();
        PluginLoader<Plugin> loader = new PluginLoader<>(Plugin.class);
        loader.setDir("Plugins/Tools");
        ArrayList<Plugin> found = loader.loadAllPlugins();
        for (Plugin p : found) {
            // Each plugin is keyed by its path followed by its final path name.
            defaultPlugins.add(p, p.getPath() +
                    p.getFinalPathName());
        }
    }
}
