/*
 * Alignment editor window: row 0 of aSeqs holds the reference as an aRefInfo, rows 1 onward hold
 * the aligned sequences, and aROI holds region bounds that follow edits to the reference.
 * loadAlignment copies a NodeAlignment into these structures and derives the consensus mismatch
 * line and the reference base numbering. seqDisplayPaint renders them into a cached image, with
 * two PanelCursor overlays drawn on top. Keyboard, mouse and menu handlers move clickedCursor and
 * call edit methods, most of which snapshot state before and after the change and hand an Undoable
 * to undoManager. Undo and redo replay those snapshots and send ChangeEvents to propertyChanged,
 * which regenerates derived state, repaints and places the cursor; saveAlignment writes rows and
 * ROIs back to the node.
 */
package MuSIC;

import Chromatograms.ChromatForm;

import Clipboards.ClipBoard;

import Data.LoadedIcon;

import FindNext.Finder;

import JMOptionPanes.JMOptionPane;

import MiscTools.StringTools;

import MouseMenuListeners.Listeners;

import ScrollPanels.ExtendedScrollPanel;
import ScrollPanels.StatusLabel;

import SequenceEditorPanels.SequenceDocumentChangeListener;

import Sequences.DNA;

import Tools.SystemInfo;

import Undo.MuSICUndoManager;

import UndoRedo.ChangeEvent;
import UndoRedo.Undoable;
import UndoRedo.UndoableAction;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

import plaf.BaseRootPaneUI;

/**
 * The multiple alignment editor.<br><br>
 * 
 * <b>Navigation</b>
 * <ul>
 * <li>Click or drag the mouse to move the cursor.
 * <li>Use the arrow keys to move the cursor by 1bp or by one sequence.
 * <li>Home/End scrolls to the start/end of the alignment.
 * <li>Ctrl-Right (Cmd-Right on Macs) : Find next mismatch.
 * <li>Ctrl-Left (Cmd-Left on Macs) : Find prev mismatch.
 * </ul>
 * 
 * <b>Sequences</b>
 * <ul>
 * <li>Right-click a sequence to access sequence features.
 * <li>Ctrl-Shift-Up/Down : moves selected sequence to top or bottom.
 * </ul>
 * 
 * <b>Gaps</b>
 * <ul>
 * <li>Use the [ or ] keys to remove gaps to the left or right respectively of the cursor.
 * <li>Use Alt+Right Arrow to shift the sequence right by 1bp.  You can repeat this to add more spaces.
 * <li>Hitting the spacebar adds a space as well.
 * <li>Alt+Left Arrow shifts the sequence to the left by 1bp.
 * <li>Alt+Delete removes the sequence before and including the cursor position.
 * </ul>
 * 
 * <b>Saving</b>
 * <ul>
 * <li>Hit the Save button to store the changes in the project.
 * </ul>
 */

public class FrmAlignView  extends JFrame implements SequenceDocumentChangeListener {

    /**
     * ChangeEvent property ids that propertyChanged dispatches on. The ids 101 to 106 share one
     * switch with MuSICUndoManager.STATE_CHANGED, so each value has to differ from that constant
     * and from the others, or the switch will not compile.
     */
    public static final int PROPERTY_REDRAW_NEEDED = 101;           /* Custom property indicating to redraw the panel*/
    public static final int PROPERTY_REGEN_NUMBERS = 102;           /* Custom property indicating to regenerate the position numbering*/
    public static final int PROPERTY_REGEN_CONSENSUS = 103;         /* Custom property indicating to regenerate the consensus line*/
    public static final int PROPERTY_RECALCULATE_GAPS = 104;        /* Custom property indicating to remove columns that are gaps in all sequences*/
    public static final int PROPERTY_REDRAW_NAMES = 105;            /* Custom property indicating to redraw the sequence names panel*/
    public static final int PROPERTY_PLACE_CURSOR = 106;            /* Custom property indicating to set the cursor to [charIndex, seqIndex]*/
    public static final int PROPERTY_CHANGED = 107;                 /* Undo manager generic property change*/

    /**
     * Submenu of the right-click popup; initForm adds one MuSICMenuItem per entry of
     * IconTable.seqIcons, each wired to an IconActionListener.
     */
    private final JMenu iconMenu = new  JMenu("Change Icon to");
    /**
     * Search helper created in initForm. find() loads it with the text of the cursor row and a
     * query, and findNext() continues that search until a new find() replaces the row text.
     */
    private Finder finder;
    /**
     * Attached by initForm to the menu bar and toolbar components through Listeners, so hovering
     * shows a component's tooltip text in the status label instead of a tooltip popup.
     */
    private MouseListener menuMouseListener;
    
    /**
     * Handles a choice in the icon submenu. The row under clickedCursor is matched to its tree
     * node through its key in TreeNodes.nodeKeys, and that node gets the icon carried by the
     * chosen MuSICMenuItem; a row whose key has no tree node is left as it is.
     */
    private class IconActionListener implements ActionListener{
    //event handler for changing an icon via the sequence right-click menu
    
        @Override
        public void actionPerformed(ActionEvent e) {
            if (seqIndexValid()) {
                // The event source is one of the MuSICMenuItems built in initForm, so the cast
                // holds for items of iconMenu.
                MuSICMenuItem m = (MuSICMenuItem) e.getSource();
                String key=aSeqs.items[clickedCursor.getLineIndex()].key;
                if (TreeNodes.nodeKeys.containsKey(key)) {
                    NodeSeq linkedSeq = (NodeSeq) TreeNodes.nodeKeys.get(key);
                    TreeNodes.tree.setNodeIcon(linkedSeq, m.icon);
                 }
            }
        } 
        public IconActionListener (LoadedIcon icon) {};
        public IconActionListener () {};
    } //end of IconActionListener class
    
    /**
     * Holds the Undoable edits of this editor. initForm registers the frame as its listener, so
     * its state changes reach propertyChanged as STATE_CHANGED; loadAlignment clears it so a
     * freshly loaded alignment starts with empty history.
     */
    MuSICUndoManager undoManager=new MuSICUndoManager();

    /**
     * Type of row 0. Its edit methods call the SeqInfo versions and, when the text really changed,
     * move the aligned ROI bounds so regions stay on the same reference bases. Example: inserting
     * at column 5 moves an ROI with aStart 10 and aStop 20 to 11 and 21, while an ROI ending at 4
     * stays put.
     */
    private class aRefInfo extends SeqInfo {
        //the aligned reference; also updates the aROIs of this alignment when edited

        public void cloneFrom(aRefInfo seq) {
            // Copies every field into this existing object, with a new StringBuilder, so undo can
            // restore row 0 in place and later edits to the row leave the backup text untouched.
            this.dispName=seq.dispName;
            this.name=seq.name;
            this.antisense=seq.antisense;
            this.key=seq.key;
            this.showSense=seq.showSense;
            this.width=seq.width;
            this.aSequence=new StringBuilder(seq.aSequence.toString());
        }
        
        @Override
        public aRefInfo clone() {
            // Overridden so the copy is an aRefInfo; createRefROIRestoreAction casts the clone of
            // row 0 to aRefInfo and relies on this.
            aRefInfo clone=new aRefInfo();
            clone.cloneFrom(this);
            return clone;
        }

        private aRefInfo(String name, String sequence, boolean aSense, boolean showAsense) {
            super(name,sequence,aSense,showAsense);
        };

        private aRefInfo() {
            super();
        };

        private aRefInfo(boolean aSense) {
            super(aSense);
        };

        @Override
        public boolean setCharAt(char chr, int charIndex) {
            // The old character is read before super.setCharAt overwrites it, because the ROI
            // shift depends on the kind of change. A gap or space replaced by a base shifts ROI
            // bounds at or after charIndex one left; writing '-', or writing a space over a base,
            // shifts them one right; base over base leaves them. Example: '-' at column 7
            // overwritten by 'A' moves an ROI starting at 9 to 8.
            char oChr=getCharAt(charIndex);
            if (super.setCharAt(chr, charIndex)) {
                //string was actually updated
                if ((oChr=='-' || oChr ==' ') && chr!=' ' && chr!='-') {
                    //a gap was overwritten
                    for (ROI aROI1 : aROI) {
                        aROI1.shiftIfAfter(charIndex, -1);
                    }
                } else if (chr=='-' || (chr ==' ' && oChr !=' ' && oChr !='-')) {
                    //a base was overwritten by a gap
                    for (ROI aROI1 : aROI) {
                        aROI1.shiftIfAfter(charIndex, 1);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean insertCharAt(char chr, int charIndex) {
            // Any inserted character, base or gap, pushes ROI bounds at or after charIndex one
            // column right; nothing moves when super rejects the index and returns false.
            if (super.insertCharAt(chr, charIndex) ) {
                for (ROI aROI1 : aROI) {
                    aROI1.shiftIfAfter(charIndex, 1);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean deleteCharAt(int charIndex) {
            // Removing a column pulls ROI bounds at or after it one column left; deleting column 3
            // turns an ROI of 5 to 8 into 4 to 7.
            if (super.deleteCharAt(charIndex)) {
                for (ROI aROI1 : aROI) {
                    aROI1.shiftIfAfter(charIndex, -1);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean delete(int start, int end) {
            // Truncation from start onward: ROIs beginning at or after start are dropped, ROIs
            // that straddle start are cut so aStop equals start, and earlier ones are kept.
            // Example with start 50: an ROI of 40 to 60 becomes 40 to 50 and one of 55 to 70 is
            // removed.
            if (super.delete(start, end)) {
                boolean removedROI=false ;
                for (int x=0; x<aROI.length;x++) {
                    if (aROI[x].aStart>=start) {
                        // Entries are nulled in place rather than removed, since the loop walks
                        // this same array; cleanupROIs compacts it afterwards and rebuilds
                        // sortedaROIs.
                        aROI[x]=null;
                        removedROI=true;
                    } else if (aROI[x].aStop>=start) {
                        aROI[x].aStop=start;
                    }
                }
                //clean up any nulled members
                if (removedROI) {
                    cleanupROIs();
                }
                return true;
            }
            return false;
        }

    };
    
    /**
     * One alignment row: the name, a display name with strand marker, the key linking it to its
     * tree node, the cached pixel width of the display name, and the aligned text. The
     * single-character methods take 1-based column indexes, so column 1 is aSequence.charAt(0).
     */
    private class SeqInfo implements Serializable{

        /**
         * Copies into this existing object instead of replacing it, so aSeqs.items keeps the same
         * element while undo restores its content; the text gets a fresh StringBuilder so the
         * source and this row do not share one.
         */
        public void cloneFrom(SeqInfo seq) {
            this.dispName=seq.dispName;
            this.name=seq.name;
            this.antisense=seq.antisense;
            this.key=seq.key;
            this.showSense=seq.showSense;
            this.width=seq.width;
            this.aSequence=new StringBuilder(seq.aSequence.toString());
        }
        
        @Override
        public SeqInfo clone() {
            // Plain SeqInfo copy used as an undo snapshot; aRefInfo overrides this to keep its
            // subtype.
            SeqInfo clone=new SeqInfo();
            clone.cloneFrom(this);
            return clone;
        }

        public  String name = "";
        public  String dispName = "";
        public  String key = "";
        /**
         * Pixel width of dispName as measured by namesDisplayPaint; -1 means not measured yet, and
         * genDisplayName resets it whenever the display name may have changed so the right-aligned
         * name is measured again.
         */
        public  int width = -1;
        public  StringBuilder aSequence = new StringBuilder("");
        public  boolean antisense = false;
        /**
         * When false, genDisplayName leaves off the strand marker; loadAlignment creates the
         * reference this way.
         */
        public  boolean showSense = true;

        public void setSequence(String seq){
            this.aSequence = new StringBuilder(seq);
        }

        /**
         * 1-based lookup: with a 10-character row, index 10 gives charAt(9) and index 11 gives 0,
         * the value PanelCursor.getChar also uses for no character.
         */
        public char getCharAt(int charIndex){
            return (charIndex>this.aSequence.length()) ? 0:this.aSequence.charAt(charIndex-1);
        }
    
        /**
         * Overwrite only; an index past the end returns false and the row is not extended.
         */
        public boolean setCharAt(char chr, int charIndex){
            if (charIndex<=aSequence.length()) {
                this.aSequence.setCharAt(charIndex-1, chr);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Inserts before the character now at charIndex, so valid indexes are 1 to length and
         * nothing can be appended after the last character. Example: "ACGT" with 'N' at 2 becomes
         * "ANCGT".
         */
        public boolean insertCharAt(char chr, int charIndex){
            if (charIndex>0 && charIndex<=aSequence.length()) {
                this.aSequence.insert(charIndex-1, chr);
                return true;
            } else {
                return false;
            }
        }

        public boolean deleteCharAt(int charIndex){
            //delete a single character
            //an index out of range is ignored
            //returns true if a character was deleted, false otherwise
            if (charIndex>0 && charIndex <=aSequence.length()){
                this.aSequence.deleteCharAt(charIndex-1);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Bounds are 0-based and end-exclusive as in StringBuilder.delete, unlike the 1-based
         * single-character methods; doDeleteFwd passes the cursor column minus one.
         */
        public boolean delete(int start, int end) {
            //delete a range of length (end-start)
            //a start below 0 or an end past the sequence is ignored
            //returns true if the range was deleted
            if (start>=0 && end<=this.aSequence.length()){
                this.aSequence.delete(start, end);
                return true;
            } else {
                return false;
            }
        }

        public SeqInfo() {
        }

        public SeqInfo(String name,String sequence) {
            this.setName(name);
            this.setSequence(sequence);
        }
        /**
         * Sets showSense before genDisplayName runs; the name is still empty at this point.
         */
        public SeqInfo (boolean ShowSense) {
            showSense=ShowSense;
            genDisplayName();
        }
        
        /**
         * setASense runs after the name is assigned because it rebuilds dispName from it.
         */
        public SeqInfo(String name,String sequence, boolean asense) {
            this.name=name;
            this.setSequence(sequence);
            this.setASense(asense);
        }

        /**
         * showSense is assigned first since setASense calls genDisplayName, which reads it.
         */
        public SeqInfo(String name,String sequence, boolean asense, boolean showSense) {
            this.name=name;
            this.showSense=showSense;
            this.setSequence(sequence);
            this.setASense(asense);
        }

        public SeqInfo(String name,boolean asense) {
            this.name=name;
            this.setASense(asense);
        }

        /**
         * Same as the name-and-strand form, with the text copied into a new StringBuilder
         * directly.
         */
        public SeqInfo(String name,boolean asense,String sequence) {
            this.name=name;
            this.aSequence=new StringBuilder(sequence);
            this.setASense(asense);
        }

        public void setName(String seqname) {
            this.name=seqname;
            this.genDisplayName();
        }
        
        public void setASense(boolean asense){
            this.antisense=asense;
            this.genDisplayName();
        }

        /**
         * Example: name "clone4" with antisense true and showSense true gives "clone4 (-)"; with
         * showSense false it stays "clone4".
         */
        private void genDisplayName() {
            //generates a display name with (+) or (-) appended depending on ASense and showSense
            if (showSense) {
                if (antisense) {
                    dispName=this.name+" (-)";
                } else {
                    dispName=this.name+" (+)";
                }
            } else {
                dispName=name;
            }
            width=-1;
            
        }
    };

    /**
     * A region on the alignment. start and stop are the baseline that reset() returns to; aStart
     * and aStop are the live 1-based columns that edits shift and that painting, the status label
     * and saving read.
     */
    private static class ROI {
    //describes an Region-of-interest on the alignment
    //start and stop do not change; aStart and aStop automatically change
    //whenever indels applied before start or stop
        
        public static ROI fromAlignedROI(AlignedROI aroi) {
            // Only the live bounds come from the stored region; start and stop stay 0 until
            // setaROIs copies the live bounds into them during loadAlignment, which adjustROI's
            // reset() depends on.
            ROI tmpROI=new ROI();
            tmpROI.aStart=aroi.start;
            tmpROI.aStop=aroi.stop;
            tmpROI.setColor(aroi.color);
            tmpROI.name=aroi.Name;
            tmpROI.key=aroi.Key;
            return tmpROI;
        }

        @Override
        public ROI clone() {
            // Field-by-field copy for undo snapshots; the Color object is shared, as
            // java.awt.Color cannot be changed after creation.
            ROI clone=new ROI();
            clone.name=this.name;
            clone.start=this.start;
            clone.stop=this.stop;
            clone.aStart=this.aStart;
            clone.aStop=this.aStop;
            clone.color=this.color;
            clone.key=this.key;            
            return clone;
        }
        
        String name="";
        int start=0;
        int stop=0;
        int aStart=0;
        int aStop=0;
        String key="";
        /**
         * Default colour for regions made with the no-argument constructor; the other creation
         * paths replace it with a translucent copy.
         */
        Color color=Color.CYAN;

        public ROI() {
        }

        /**
         * The given colour is stored with alpha 80, so the region band stays see-through behind
         * the bases drawn over it.
         */
        public ROI(int start, int stop, Color color) {
            this.start = start;
            this.stop = stop;
            this.aStart=start;
            this.aStop=stop;
            this.color=new Color(color.getRed(),color.getGreen(), color.getBlue(),80);
        }

        public void reset() {
        //resets adjusted start and stop back to the initial start/stop
            this.aStart=this.start;
            this.aStop=this.stop;
        }

        /**
         * Bounds equal to index move too. Example: an ROI of 10 to 20 becomes 10 to 21 after
         * shiftIfAfter(15, 1) and 9 to 19 after shiftIfAfter(10, -1).
         */
        public void shiftIfAfter(int index, int adjustVal) {
        //if the aligned start or stop is >= index, adjust by adjustVal
            if (this.aStart>=index) {
                this.aStart+=adjustVal;
            }
            if (this.aStop>=index) {
                this.aStop+=adjustVal;
            }
        }

        /**
         * Bounds equal to index move too. Example: an ROI of 10 to 20 becomes 11 to 20 after
         * shiftIfBefore(12, 1); with index 25 both bounds move, to 11 and 21.
         */
        public void shiftIfBefore(int index, int adjustVal) {
        //if the aligned start or stop is <= index, adjust by adjustVal
            if (this.aStart<=index) {
                this.aStart+=adjustVal;
            }
            if (this.aStop<=index) {
                this.aStop+=adjustVal;
            }
        }

        private void setColor(Color color) {
            // Any alpha in the given colour is replaced by 80, matching the constructor.
            this.color = new Color(color.getRed(),color.getGreen(), color.getBlue(),80);
        }
        
    };

    /**
     * A one-character box on the sequence panel in pixel coordinates, snapped to the character
     * grid. It converts between pixels and alignment positions through charWd, charHt, offsetX and
     * offsetY; the top band of the panel is the reference row and does not scroll. The editor has
     * two: clickedCursor marks the edit position and mouseCursor follows the pointer.
     */
    public class PanelCursor {

        final private Timer blinkTimer;
        
        private int dot=0;
        private int mark=0;

        boolean visible=true;
        /**
         * Width and height are reset to charWd and charHt whenever seqDisplayPaint rebuilds its
         * image; the move methods keep x and y on the character grid.
         */
        final Rectangle rect = new Rectangle(0,0,5,15);
        int blinkRate=0;
        boolean blink=false;
        
        private int alpha=50;
        private Color color = new Color(0,255,0,alpha);
        private Color borderColor = Color.BLACK;
        
        {
            // Each 500 ms tick flips visible and repaints without dropping the cached image, so
            // only the cursor overlay changes.
            blinkTimer = new Timer(500, (ActionEvent e) -> {
                visible = !visible;
                reDraw(false);
            } );
        }
        
        
        @Override
        public String toString() {
            return rect.toString();
        }
        
        public int SelLength() {
            // Width in characters; 1 once seqDisplayPaint has sized the box to one cell.
            return this.rect.width/charWd;
        }
        
        public int SelHeight() {
            return this.rect.height/charHt;
        }
        
        private int charIndexToX(int charIndex) {
            // Visible 1-based column to pixel x: with charWd 11, column 3 starts at 22.
            return (charIndex-1)*charWd;
        }
        
        private int lineIndexToY(int lineIndex) {
            // Visible row band to pixel y; band 0 is the reference line.
            return lineIndex*charHt;
        }
        
        public void setBlinking(boolean blink, int rate) {
            setBlinkRate(rate);
            setBlinking(blink);
        }
        
        public void setBlinking(boolean blink) {
            // The timer starts only when its delay is positive; stopping it forces the cursor
            // visible so it is not left hidden mid-blink.
            if (blink && blinkTimer.getDelay()>0 ) {
                blinkTimer.start();
            } else {
                blinkTimer.stop();
                visible=true;
                reDraw(false);
            }
        }
        
        public void setBlinkRate(int rate) {
            blinkTimer.setDelay(rate);
        }
        
        public int getCharIndex() {
            return getCharIndex(rect.x);
        }

        public int getCharIndex(int x) {
            // Pixel x to absolute 1-based column. Example: charWd 11, offsetX 100 and x 33 give
            // 33/11 + 1 + 100 = 104.
            return x/charWd+1+offsetX;
        }

        public int getLineIndex() {
            return getLineIndex(rect.y);
        }

        public int getLineIndex(int y) {
            // The top band maps to the reference whatever the scroll position; lower bands count
            // from offsetY. Example: charHt 22, offsetY 5 and y 44 give band 2, so row 5 + 2 - 1 =
            // 6.
            int baseSeqIndex=y/charHt;
            if (baseSeqIndex==0) {
                return 0;
            } else {
                return offsetY+baseSeqIndex-1;
            }
        }
        
        public void setRefIndex() {
            // numbersArray holds the reference base number of each column and 0 in gap columns, so
            // a gap shows "Bp: " with no number. Example: for reference "AC-G" the cursor on
            // column 4 reads numbersArray[3] = 3 and shows "Bp: 3".
            int offset=this.getCharIndex(rect.x);
            //numbersArray has the length of the reference
            if (numbersArray!=null && offset <= numbersArray.length && numbersArray[offset-1]>0){
                namesPanel.setTopLabelText("Bp: " + Integer.toString(numbersArray[offset-1]));
            } else {
                namesPanel.setTopLabelText("Bp: ");
            }
        }
        
        public void setLineIndex(int lineIndex) {
            // Takes a visible band, not an absolute row; goToLineIndex converts with index -
            // offsetY + 1.
            moveToY(lineIndexToY(lineIndex));
        }

        public void setCharIndex(int index) {
            // Takes a visible column, where 1 is the leftmost drawn column.
            moveToX(charIndexToX(index));
        }

        public void moveTo(int x, int y) {
            // Snaps down to the cell containing the point: with charWd 11, x 25 becomes 22. In
            // column mode y is pinned to 0 so the cursor sits on the reference row and paint draws
            // it full height.
            rect.x=x-x%charWd;
            if (columnMode) {
                rect.y=0;
            } else {
                rect.y=y-y%charHt;
            }
            reDraw(false);
        }

        public void moveToY (int y) {
            if (columnMode) {
                rect.y=0;
            } else {
                rect.y=y-y%charHt;
            }
            reDraw(false);
        }
        
        public void moveToX (int x) {
            rect.x=x-x%charWd;
            reDraw(false);
        }

        public char getChar() {
            // Returns 0 when there are no rows, when the band lies past the last sequence, or when
            // the column is past the end of the row (see getCharAt).
            if (aSeqs==null || aSeqs.length==0) {
                return 0;
            }
            int cIndex = this.getCharIndex(rect.x);
            int lIndex = this.getLineIndex(rect.y);
            if (lIndex==0) {
                return aSeqs.items[0].getCharAt(cIndex);
            } else if (lIndex>=aSeqs.length) {
                return 0;
            } else {
                return aSeqs.items[lIndex].getCharAt(cIndex);
            }
        }

        public void setAlpha(int alpha) {
            // Out-of-range alpha is ignored; otherwise the current RGB is kept and only its alpha
            // replaced.
            if (alpha<0 || alpha>255) {
                return;
            } else {
                this.color=new Color(this.color.getRed(),this.color.getGreen(), this.color.getBlue(),alpha);
                reDraw(false);
            }
        }
        
        public void setColor(Color newColor) {
            // Takes RGB from the argument and alpha from the stored alpha field;
            // mnuInsertModeActionPerformed uses this to colour the cursor by mode.
            this.color=new Color(newColor.getRed(),newColor.getGreen(), newColor.getBlue(),alpha);
            reDraw(false);
        }
        
        public void setBorderColor(Color newColor) {
            borderColor=newColor;
            reDraw(false);
        }
        
        public void paint(Graphics2D g) {
            // Draws a white outline one pixel inside the box and a coloured outline on its edge so
            // the box shows on any background. Insert mode uses borderColor for the outer line and
            // overwrite mode uses red; in column mode both outlines span the whole panel height.
            if (insertMode) {
                g.setColor(Color.WHITE);
                if (columnMode) {
                    g.drawRect(rect.x, 0, rect.width-1, seqPanel.displayPanel.getHeight()-1);
                } else {
                    g.drawRect(rect.x, rect.y, rect.width-1, rect.height-1);
                }
                g.setColor(borderColor);
                if (columnMode) {
                    g.drawRect(rect.x, 0, rect.width, seqPanel.displayPanel.getHeight());

                } else {
                    g.draw(rect);
                }
            } else {
                g.setColor(Color.WHITE);
                if (columnMode) {
                    g.drawRect(rect.x, 0, rect.width-1, seqPanel.displayPanel.getHeight()-1);
                } else {
                    g.drawRect(rect.x, rect.y, rect.width-1, rect.height-1);
                    
                }
                g.setColor(Color.red);
                if (columnMode) {
                    g.drawRect(rect.x, 0, rect.width, seqPanel.displayPanel.getHeight());

                } else {
                    g.draw(rect);
                }
            }
        }

        public boolean shift(int shift) {
            // Moves the box one cell; at a panel edge it scrolls by one instead and leaves the box
            // in place, and the return value says whether it scrolled. UP and DOWN do nothing in
            // column mode. Example for UP: from the first sequence band (y = charHt) with vScroll
            // above 1 the view scrolls up, while at vScroll 1 the box moves onto the reference
            // band.
            boolean scrolled=false;
            switch (shift) {
                case UP : {
                    if (columnMode) {
                        return false;
                    }
                    //Move rect up
                    if ((rect.y-charHt)<charHt && seqPanel.vScroll.getValue()>1) {
                        seqPanel.vScroll.setValue(seqPanel.vScroll.getValue()-1);
                        scrolled=true;
                    } else if ((rect.y-charHt)>=0  )
                        rect.y-=charHt;
                    break;
                }
                case DOWN : {
                    if (columnMode) {
                        return false;
                    }
                    //Move rect Down
                    if ((rect.y+charHt)>(panelHeight-charHt) && 
                        seqPanel.vScroll.getValue()<seqPanel.vScroll.getMaximum()) {
                        seqPanel.vScroll.setValue(seqPanel.vScroll.getValue()+1);
                        scrolled=true;
                    } 
                    else if (rect.y< MaxDispBottom-charHt) 
                        rect.y+=charHt;
                    break;
                }
                case LEFT : {
                    //Move rect left
                    if ((rect.x-charWd)<0 && seqPanel.hScroll.getValue()>0) {
                        seqPanel.hScroll.setValue(seqPanel.hScroll.getValue()-1);
                        scrolled=true;
                    } else if ((rect.x>0) )
                        rect.x-=charWd;
                    break;
                }
                case RIGHT : {
                    //Move rect Right
                    if ((rect.x+charWd)>(panelWidth-charWd) 
                        && seqPanel.hScroll.getValue()<seqPanel.hScroll.getMaximum()) {
                        seqPanel.hScroll.setValue(seqPanel.hScroll.getValue()+1);
                        scrolled=true;
                    } 
                    else if ((rect.x< panelWidth-charWd)) 
                        rect.x+=charWd;
                    break;
                }
            } // end of switch-case
            // With blinking on, the timer is restarted so the blink phase starts fresh after a
            // move; reDraw(true) sets visible back to true and makes the next paint rebuild the
            // image.
            if (blink && blinkRate>0) {
                blinkTimer.stop();
                visible=false;
                blinkTimer.start();
                reDraw(true);
            } else {
                reDraw(false);
            }
            return scrolled;
        }

    }

    /**
     * This compacts aROI in order, dropping null entries. When none are left, aROI is an empty
     * array.
     */
    private void cleanupROIs(){
    //clean up any nulled members in aROI and return a compacted array 
        int newSize=0;
        // The first pass counts survivors so the new array has the exact size; the second copies
        // them in their old order, which is the order saveAlignment writes.
        for (int x=0; x<aROI.length; x++) {
            if (aROI[x]!=null) {
                newSize++;
            }
        }
        ROI[] newArray=new ROI[newSize];
        int newIndex=0;
        for (int x=0; x<aROI.length;x++) {
            if (aROI[x]!=null) {
                newArray[newIndex]=aROI[x];
                newIndex++;
            }
        }
        // Goes through setROIs so sortedaROIs is rebuilt for the new array.
        setROIs(newArray);
    }

    /**
     * Replaces aROI and rebuilds sortedaROIs, whose indexes pointed into the old array.
     */
    private void setROIs(ROI[] rois) {
        aROI=rois;
        // Cleared first because sortROIs returns early on an empty array without touching
        // sortedaROIs, and stale indexes into the old array would then reach seqDisplayPaint.
        sortedaROIs=null;
        sortROIs();
    }

    /**
     * Row 0 cannot be removed. The row is deleted here, and full snapshots taken before and after
     * back the undo and redo steps.
     */
    private void removeSequence(int seqIndex) {
        if (seqIndex==0 || seqIndex>=aSeqs.length) {
            return;
        }
        UndoableAction undoAction=createFullRestoreAction();
        aSeqs.delete(seqIndex);
        // Both directions fire these in this order: removing a row can leave a column with gaps in
        // every remaining row, so common gaps are recalculated before numbering and consensus are
        // regenerated and the panels repainted.
        ChangeEvent[] events=new ChangeEvent[] {
            new ChangeEvent(PROPERTY_RECALCULATE_GAPS),
            new ChangeEvent(PROPERTY_REGEN_NUMBERS),
            new ChangeEvent(PROPERTY_REGEN_CONSENSUS),
            new ChangeEvent(PROPERTY_REDRAW_NAMES),
            new ChangeEvent(PROPERTY_REDRAW_NEEDED)
        };
        UndoableAction redoAction=createFullRestoreAction();
        Undoable edit=new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()){
                    propertyChanged(events);
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if (redoAction.run()) {
                    propertyChanged(events);
                    return true;
                } else {
                    return false;
                }
            }
        };
        edit.redoName="Redo remove sequence";
        edit.undoName="Undo remove sequence";
        undoManager.runEdit(edit);
    }
    
    /**
     * offsetX is the 0-based index of the leftmost drawn column. Searching right starts at offsetX
     * + 1, so a mismatch already at the left edge is passed over; searching left starts at offsetX
     * - 1. Example: consensus "  *  *" with offsetX 2 finds 5 going right. The row chosen is the
     * first sequence whose character there is not a space and differs from the reference.
     */
    private boolean goToMismatch(boolean goRight) {
        //finds the next or prev mismatch from currently displayed pos
        //goes via consensus mismatches
        //returns true if move was successful

        if (aSeqs.length<1) {
            return false;
        }
        
        int mmPos = goRight ? consensus.indexOf("*", offsetX+1) : consensus.lastIndexOf("*",offsetX-1);

        if (mmPos == -1) {
            return false;
        }

        // mmPos indexes the reference, since the consensus is built with the reference's length.
        char rChar=aSeqs.items[0].aSequence.charAt(mmPos);
        char sChar;
        int seqIndex=-1;
        for (int x=1;x<aSeqs.length;x++){
            if (aSeqs.items[x].aSequence.length()>mmPos) {
                sChar=aSeqs.items[x].aSequence.charAt(mmPos);
                if (sChar!=' ' &&  rChar!=sChar) {
                    seqIndex=x;
                    break;
                }
            }
        }
        
        if (seqIndex!=-1) { 
            // Scrolls so the mismatch becomes the leftmost column, then moves the cursor to the
            // differing row; the menu handlers afterwards put the cursor on pixel 0.
            goToPosX(mmPos);
            goToLineIndex(seqIndex);
            //keep track of selected seq too, and show it in the names column
            selSeqIndex=clickedCursor.getLineIndex();
            namesPanel.repaint();
            lastSeq=selSeqIndex;
            return true;
        } 
        return false;
    }

    private boolean goToPosX(int x) {
        // Clamps x into the scroll range and returns false only when x lies beyond a limit the bar
        // already sits at. Example with range 0 to 500: x 600 at value 300 scrolls to 500; at
        // value 500 it returns false.
        int min=(int)seqPanel.hScroll.getMinimum();
        int max=(int)seqPanel.hScroll.getMaximum();
        int val=(int)seqPanel.hScroll.getValue();
        if (x<min) {
            if (val==min) {
                return false;
            } else {
                x=min;
            }
        } else if (x>max) {
            if (val==max) {
                return false;
            } else {
                x=max;
            }
        }
        offsetX=x;
        seqPanel.hScroll.setValue(x);
        return true;
    }

    private boolean goToPosY(int y) {
        // Vertical twin of goToPosX; rows start at 1 because vScroll's minimum is set to 1.
        int min=(int)seqPanel.vScroll.getMinimum();
        int max=(int)seqPanel.vScroll.getMaximum();
        int val=(int)seqPanel.vScroll.getValue();
        if (y<min) {
            if (val==min) {
                return false;
            } else {
                y=min;
            }
        } else if (y>max) {
            if (val==max) {
                return false;
            } else {
                y=max;
            }
        }
        offsetY=y;
        seqPanel.vScroll.setValue(y);
        return true;
    }

    private void goToCharIndex(int index) {
        // Indexes outside the scroll range are ignored. The bar moves only when index falls
        // outside offsetX to offsetX + MaxDispWd - 1; the cursor then goes to visible column index
        // - offsetX + 1, which is absolute 1-based column index + 1. Example: offsetX 100,
        // MaxDispWd 60 and index 130 keep the view and put the cursor on visible column 31.
        int min=(int)seqPanel.hScroll.getMinimum();
        int max=(int)seqPanel.hScroll.getMaximum();
        if (index<min || index>max) {
            return;
        }
        if (index<offsetX || index>=(offsetX+MaxDispWd)) {
            seqPanel.hScroll.setValue(index);
        }
        clickedCursor.setCharIndex(index-offsetX+1);
    }
    
    private void goToLineIndex(int index) {
        // Rows already between offsetY and lastDispIndex do not scroll; the cursor then goes to
        // band index - offsetY + 1. Example: offsetY 3 and index 5 give band 3, which getLineIndex
        // maps back to row 5.
        int min=(int)seqPanel.vScroll.getMinimum();
        int max=(int)seqPanel.vScroll.getMaximum();
        if (index<min || index>max) {
            return;
        }
        if (index<offsetY || index>lastDispIndex) {
            seqPanel.vScroll.setValue(index);
        }
        clickedCursor.setLineIndex(index-offsetY+1);
    }

    private void setLblROI() {
        // Lists each ROI that contains the cursor column, with the position inside it counted from
        // 1. Example: cursor column 105 in ROI "exon1" with aStart 100 gives "Bp 6 of exon1";
        // overlapping ROIs are joined with commas. The Bp label in the names panel is refreshed as
        // well.
        int Bp=clickedCursor.getCharIndex();
        StringBuilder lblString=new StringBuilder();
        for (ROI aROI1 : aROI) {
            if (Bp>=aROI1.aStart && Bp<=aROI1.aStop) {
                if (lblString.length()==0) {
                    lblString.append("Bp ").append(Bp-aROI1.aStart+1).append(" of ")
                            .append(aROI1.name);
                } else lblString.append(", Bp ").append(Bp-aROI1.aStart+1)
                        .append(" of ").append(aROI1.name);                
            }
        }
        lblROI.setText(lblString.toString());
        
        clickedCursor.setRefIndex();
    }

    private void genNumbering(){
        // Counts non-gap reference characters from the left: numbersArray gets that count at each
        // base column and 0 at space or '-' columns, and every tenth base has its number put into
        // numbersString at its column. Example: reference "AC-GT" gives 1, 2, 0, 3, 4.
        int rLen=aSeqs.items[0].aSequence.length();
        if (rLen==0) {
            // An empty reference keeps the previous numbering arrays.
            return;
        }
        numbersString=new StringBuilder(StringTools.repeat(' ', rLen));
        numbersArray = new int[rLen];
        char nChar;
        int tmpNumIndex=0;
        for (int X=0;X<rLen;X++)
        {
            nChar=aSeqs.items[0].aSequence.charAt(X);

            switch (nChar)
            {
                case ' ':
                case '-':
                    break;
                default :
                    tmpNumIndex++;
                    numbersArray[X]=tmpNumIndex;
                    if (tmpNumIndex%10 == 0) {
                        // insert rather than overwrite, so the digits go in at column X and the
                        // text after them moves right; seqDisplayPaint shows a MaxDispWd-wide
                        // slice of this string as the top label.
                        numbersString.insert(X, tmpNumIndex);
                    }
            }
        }
    }

    public final void loadAlignment(NodeAlignment node) {
        AlignedSequence seq;
        // Kept for saveAlignment, close and the window title.
        this.node=node;
        int count=node.alignedItems.size();
        SeqInfo newSeq;
        aSeqs.clear();
        // aROI is sized here and filled after the rows, from the stored region list.
        aROI=new ROI[node.alignedROIs.size()];
        // The reference becomes row 0 as an aRefInfo, with showSense false so its name is shown
        // without a strand marker.
        aSeqs.append(new aRefInfo(node.aRefName, node.aRef, true, false));
        for (int x = 0; x <count ; x++) {
            seq=node.alignedItems.get(x);
            newSeq=new SeqInfo(seq.Name,seq.aSeq,seq.ASense);
            newSeq.key=seq.Key;
            aSeqs.append(newSeq);
        }
        for (int x=0;x<node.alignedROIs.size(); x++) {
            aROI[x]=ROI.fromAlignedROI(node.alignedROIs.get(x));
        }
        // vScroll's maximum follows the sequence count only when there are at least two sequences.
        if (count>1) {
            seqPanel.vScroll.setMaximum(count);
        }
        // The order below matters: setaROIs must run before adjustROI, whose reset() returns each
        // ROI to the start and stop that setaROIs just copied, and sortROIs gives seqDisplayPaint
        // its drawing order.
        genConsensus();
        undoManager.clear();
        this.changed=true; //need to set to true so that setChanged(false) below updates the title
        SetMaxhScroll();
        setaROIs();
        sortROIs();
        genNumbering();
        // Unadjusted bounds count reference positions; adjustROI turns them into alignment columns
        // by stepping past each reference gap. saveAlignment marks the node adjusted so a reopened
        // alignment is not shifted twice.
        if (!node.isAdjusted){
            adjustROI();
        }
        seqPanel.hScroll.setValue(seqPanel.hScroll.getMinimum(), false);
        seqPanel.vScroll.setValue(seqPanel.hScroll.getMinimum(), true);
        // The cursor starts on the reference row at the first visible column.
        clickedCursor.moveTo(0, 0);
        // changed was forced to true above, so this call flips it and rewrites the title without
        // the unsaved marker.
        setChanged(false);
    }

    private void genConsensus() {
        //if any members of aSeqs have a mismatch, consensus.charAt()='*'
        
        consensus=new StringBuilder(StringTools.repeat(' ', aSeqs.items[0].aSequence.length()));

        // Only columns where the reference has a non-space character are checked; rows too short
        // or with a space there are skipped, and the first differing row marks '*' and ends the
        // inner loop. '-' against a base counts as a difference. Example: reference "ACGT" with
        // rows "ACTT" and "  GA" gives "  **".
        if (aSeqs.length>=1) {
            char rChar;
            char sChar;
            for (int y=0;y<aSeqs.items[0].aSequence.length();y++){
                rChar=aSeqs.items[0].aSequence.charAt(y);
                if(rChar!=' ') {
                    for (int x=1; x<aSeqs.length;x++) {
                        if (aSeqs.items[x].aSequence.length()>y) {
                            sChar=aSeqs.items[x].aSequence.charAt(y);
                            if (sChar!=' ') {                        
                                if (sChar!=rChar) {
                                    consensus.setCharAt(y, '*');
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills sortedaROIs with indexes into aROI ordered by aStart using a selection sort, leaving
     * aROI itself in its original order for saving and backups. Example: aStart values 30, 10, 20
     * give 1, 2, 0. A null or empty aROI leaves sortedaROIs as it was.
     */
    private void sortROIs() {
    //sorts aROIs from low to high by aStart
    
        if (aROI==null || aROI.length<1) {
            return;
        }
        //sortedaROIs contains indexes to aROI
        sortedaROIs=new int[aROI.length];

        for (int x=0; x<sortedaROIs.length;x++){
            sortedaROIs[x]=x;
        }
        if (aROI.length<2) {
            return;
        }
        int highIndex, tmpIndex;
        for (int x=0; x<aROI.length-1;x++){
            highIndex=x;
            for (int y=x+1; y<aROI.length;y++) {
                if (aROI[sortedaROIs[y]].aStart<aROI[sortedaROIs[highIndex]].aStart) {
                    highIndex=y;
                }
            }
            if (highIndex!=x) {
                //swap
                tmpIndex=sortedaROIs[x];
                sortedaROIs[x]=sortedaROIs[highIndex];
                sortedaROIs[highIndex]=tmpIndex;
            }
        }

    }
    
    /**
     * Makes the loaded live bounds the baseline that ROI.reset() returns to; loadAlignment calls
     * it before adjustROI.
     */
    private void setaROIs() {
    //copies aStart/Stop to start/Stop
    //on opening an alignment
        if (aROI==null || aROI.length==0) {
            return;
        }

        for (ROI aroi : aROI) {
            aroi.start = aroi.aStart;
            aroi.stop = aroi.aStop;
        }
    }

    /**
     * Checks every column of the reference.
     */
    private void recalculateGaps() {
    //removes common gaps
        recalculateGaps(1,aSeqs.items[0].aSequence.length());
    }

    /**
     * reverse true checks columns 1 to index, otherwise index to the end of the reference.
     */
    private void recalculateGaps(int index, boolean reverse) {
    //removes common gaps on or before or after index
        if (reverse) {
            this.recalculateGaps(1, index);
        } else {
            this.recalculateGaps(index,aSeqs.items[0].aSequence.length() );
        }
    }

    /**
     * start and stop are 1-based and inclusive; the loop walks 0-based y from stop - 1 down to
     * start - 1, so deleting column y never shifts a column still to be checked. A column is
     * removed when the reference holds a space or '-' and each other row holds a space or '-' or
     * ends before it. Example: reference "A-C" with row "A C" loses column 2, and an ROI at 3 to 3
     * becomes 2 to 2.
     */
    private void recalculateGaps(int start, int stop) {
        //removes common gaps, going in reverse from stop to start
        if (aSeqs.length>=1) {
            boolean skip;
            char rChar;
            char sChar;
            for (int y=stop-1;y>=start-1 && aSeqs.items[0].aSequence.length()>y ;y--){
                rChar=aSeqs.items[0].aSequence.charAt(y);
                if(rChar=='-'  || rChar==' ') {
                    skip=false;
                    for (int x=1; x<aSeqs.length;x++) {
                        skip=false;
                        //check all seq columns at y to see if we can delete
                        if (aSeqs.items[x].aSequence.length()>y ) {
                            sChar=aSeqs.items[x].aSequence.charAt(y); 
                            if (sChar!=' ' && sChar!='-')  {                        
                                skip=true;
                                break;
                            }
                        }
                    }
                    if (!skip) {
                        //delete the position if we can
                        for(int z=0;z<aSeqs.length; z++) {
                            // The column is deleted from each row long enough to have it, the
                            // reference included.
                            if (aSeqs.items[z].aSequence.length()>y) {
                                aSeqs.items[z].aSequence.deleteCharAt(y);
                            }
                        }
                        for (ROI roi : aROI) {
                            // ROIs at or past the removed 1-based column y + 1 move left;
                            // numbering and consensus are regenerated by the events callers send,
                            // not here.
                            roi.shiftIfAfter(y+1, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Popup item; its accelerator is plain C, while Ctrl+C belongs to mnuCopy.
     */
    private final JMenuItem mnuCopySeq = new JMenuItem("Copy Sequence to Clipboard");
    private void copyCurrentSeq() {
        // The row comes from the cursor and may be the reference; its text passes through
        // DNA.filterSequence before reaching the clipboard.
        int lindex = clickedCursor.getLineIndex();
        if (lindex >=0 && lindex < aSeqs.length) {
            ClipBoard.setText(DNA.filterSequence(aSeqs.items[lindex].aSequence.toString()));
        }
    }

    private JMenuItem mnuRemoveSeq = new JMenuItem("Remove Sequence",IconTable.getIcon("Remove"));
    private void showChromat() {
        // Opens the chromatogram of the tree node linked to the cursor row unless that node is
        // text-only, applies the row's strand, then looks for the first 20 filtered characters
        // from the cursor column onward; with fewer than 20 left the viewer opens without a
        // search.
        int SearchLen = 20;
        selSeqIndex = clickedCursor.getLineIndex();
        if (seqIndexValid()) {
            NodeSeq seqNode= (NodeSeq) TreeNodes.nodeKeys.get(aSeqs.items[selSeqIndex].key);
            if (seqNode!=null && !seqNode.isTextOnly()) {
                ChromatForm c = seqNode.showChromat();
                if (c==null) return;
                c.setAntisense(aSeqs.items[selSeqIndex].antisense);
                int SearchStartIndex = clickedCursor.getCharIndex();
                int SeqIndex = clickedCursor.getLineIndex();
                // A cursor at or past the row's last column skips the search but keeps the opened
                // viewer.
                if (SearchStartIndex>=aSeqs.items[SeqIndex].aSequence.length())
                    return;
                // substring is 0-based, so the search for column 50 starts at index 49.
                String searchSeq = DNA.filterSequence(
                    aSeqs.items[SeqIndex].aSequence.substring(SearchStartIndex-1));
                if (searchSeq.length()>=SearchLen) {
                    c.chromatViewer.goToFirstMatch(searchSeq.substring(0, SearchLen));
                }
            }
        }
    }

    private JMenuItem mnuFindSeq = new JMenuItem("Find Sequence in Chromatogram");
    private void FindSequence() {
    }
    
    /**
     * Rebuilds the node's lists from scratch: rows 1 onward go to alignedItems, row 0's text to
     * aRef, and each ROI in array order with its live aligned bounds to alignedROIs. The project
     * is flagged changed and the editor's flag cleared; the undo history is kept.
     */
    private void saveAlignment(){
        node.alignedItems.clear();
        node.alignedROIs.clear();
        SeqInfo aSeq;
        AlignedSequence seq;
        AlignedROI aroi;
        ROI roi;
        if (aSeqs.length>=1) {
            for (int x=1;x<aSeqs.length;x++) {
                aSeq=aSeqs.items[x];
                seq=new AlignedSequence();
                seq.ASense=aSeq.antisense;
                seq.Key=aSeq.key;
                seq.aSeq=aSeq.aSequence.toString();
                seq.Name=aSeq.name;
                seq.isAligned=true;
                node.alignedItems.add(seq);
            }
        }
        if (aROI.length>0) {
            for (int x=0;x<aROI.length;x++) {
                roi=aROI[x];
                aroi =new AlignedROI();
                aroi.Name=roi.name;
                aroi.Key=roi.key;
                aroi.start=roi.aStart;
                aroi.stop=roi.aStop;
                aroi.color=roi.color;
                // Each saved region records this alignment's tree key as its parent.
                aroi.parentKey=node.getTreeKey();
                node.alignedROIs.add(aroi);
            }
        }
        node.aRef=aSeqs.items[0].aSequence.toString();
        //the ROIs are stored as aligned columns, so reopening must not shift them again
        node.isAdjusted=true;
        TreeNodes.nodeProject.setChanged(true);
        setChanged(false);
    }

    /**
     * Set by loadAlignment; close clears its editor link and setChanged reads its text for the
     * title.
     */
    private NodeAlignment node;

    /**
     * The consensus text baseline sits at the panel bottom (consensusY = height) and its separator
     * line one charHt above; seqDisplayPaint recomputes these on each rebuild.
     */
    private int consensusX = 0;
    private int consensusY = 0;
    private int consensusBarY = 0;

    //format info
    private int charWd;
    /**
     * charWd and charHt are the pixel size of one monospaced cell. Every pixel-to-column and
     * pixel-to-row conversion divides by them, so they have to be positive before any cursor
     * method runs.
     */
    private int charHt;

    //format info
    private Color namesTextColor = Color.black;
    /**
     * Names panel colours; initForm replaces each with the look-and-feel value when one is
     * defined.
     */
    private Color namesSelTextColor = Color.black;
    private Color namesHighlightColor = Color.green;

    /**
     * Also selects the cursor outline colour in PanelCursor.paint.
     */
    private boolean insertMode = true;      //overwrite off
    /**
     * When on, insert, overwrite, delete and gap collapsing act on every row including the
     * reference, createBackup snapshots everything, and the cursor is pinned to the reference row.
     */
    private boolean columnMode = false;       //whether to move ref and aSeqs together
    /**
     * Absolute index of the last row that fits the panel; calcLastVisibleSeqIndex sets it and both
     * paint loops clamp it to aSeqs.length - 1.
     */
    private int lastDispIndex = 0;                  //last seq to be displayed

    private int MaxDispRight = 0;
    /**
     * shift(DOWN) moves the box only while it is above this y; below that it scrolls.
     */
    private int MaxDispBottom = 0;

    //numbers string
    private StringBuilder numbersString = new StringBuilder();
    /**
     * For each reference column the 1-based base number, 0 at gaps, as of the last genNumbering
     * call.
     */
    int[] numbersArray;
    //consensus string
    private StringBuilder consensus = new StringBuilder();

    //last sequence whose name was highlighted
    private int lastSeq = -1;

    //display dimensions
    private int MaxDispWd;
    /**
     * MaxDispWd is the number of whole columns that fit (width / charWd); it bounds drawing,
     * paging and the horizontal block increment.
     */
    private int MaxDispHt;
    private int panelWidth;
    private int panelHeight;
    /**
     * Right margin between names and the panel edge, also part of xNameOffset.
     */
    private static final int NAME_SPACER=10;
    //selected sequence
    private int selSeqIndex = 0;

    //seq info
    private int offsetX = 0;
    /**
     * vScroll's minimum is 1 as well, so scrolling leaves the reference in the top band.
     */
    private int offsetY = 1; //start at 1, 0 = ref

    //var to hold all sequence & config information
    private MuSICExtensibleArray<SeqInfo> aSeqs = new MuSICExtensibleArray<>(SeqInfo.class);
    /**
     * Replace it only through setROIs so sortedaROIs stays consistent with it.
     */
    private ROI[] aROI;     //contains current arr>start/arr>stop ROI coordinates
    private int[] sortedaROIs;   //contains sorted indexes to aROIs

    //positioning
    private PanelCursor mouseCursor = new PanelCursor();
    /**
     * Each moveTo also refreshes the Bp label in the names panel.
     */
    public PanelCursor clickedCursor = new PanelCursor() {
        @Override
        public void moveTo(int x, int y) {
            super.moveTo(x, y);
            setRefIndex();
        }
    };

    //positioning
    private int xNameVal;
    /**
     * xNameOffset shifts every name horizontally and equals maxNameOffset - xNameVal - 5 -
     * NAME_SPACER. Example: with the bar at its maximum of 250 the offset is -15.
     */
    private int maxNameOffset;
    private int xNameOffset;
    
    /**
     * Directions for PanelCursor.shift.
     */
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;
    // reference to buffer that will hold contents that change
    private BufferedImage canvasBuffer;
    /**
     * Cached image of everything except the cursors. reDraw(true) nulls canvasBuffer so the next
     * paint rebuilds it, while cursor moves repaint over the cached copy.
     */
    private Graphics2D canvasGraphics;
    FontMetrics fontMetric;

    /**
     * Builds the window without data; painting reads aSeqs.items[0], which this constructor does
     * not fill, so loadAlignment has to follow.
     */
    public FrmAlignView( ) {
        initForm();
    }

    /**
     * initForm must come first because loadAlignment sets the scroll bars and cursor it creates.
     */
    public FrmAlignView( NodeAlignment node ) {
        initForm();
        seqPanel.displayPanel.requestFocus();
        loadAlignment(node);
    }

    private void initMenus() {
        // The popup items get plain-key accelerators R, C and F.
        mnuRemoveSeq.addActionListener((ActionEvent e) -> {
            removeSequence(clickedCursor.getLineIndex());
        });
        mnuRemoveSeq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,0));
        mnuCopySeq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,0));
        mnuCopySeq.addActionListener((ActionEvent e) -> {
            copyCurrentSeq();
        });
        mnuFindSeq.addActionListener((ActionEvent e) -> {
            FindSequence();
        });
        mnuFindSeq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,0));
    }
    
    private void initForm(){
        // initComponents creates the panels, menus and buttons that the rest of this method
        // configures.
        this.initComponents();
        
        for (LoadedIcon icon : IconTable.seqIcons){
            iconMenu.add(new MuSICMenuItem(icon,new IconActionListener() ));
        }
        
        // On macOS mismatch navigation uses Meta (Cmd) instead of Ctrl.
        if (SystemInfo.isMacOS){
            mnuNextMM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.META_DOWN_MASK));
            mnuPrevMM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.META_DOWN_MASK));            
        }
        
        finder = new Finder( );

        BaseRootPaneUI.addHorizontalSizer(this, menuMouseListener);
        Color color;
        color= UIManager.getColor("MuSIC.selectedbackground");
        if (color!=null) {
            namesHighlightColor=color;
        }
        color= UIManager.getColor("MuSIC.foreground");
        if (color!=null) {
            namesTextColor=color;
        }
        color= UIManager.getColor("MuSIC.selectedforeground");
        if (color!=null) {
            namesSelTextColor=color;
        }

        mouseCursor.blinkRate=0; 
        initMenus();

        //hack to allow Toolbar to be used with tooltips in the status bar window

        menuMouseListener=new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering a menu or toolbar component turns off tooltip popups and shows the
                // component's tooltip text in the status label; leaving restores the ROI text and
                // turns tooltips back on.
                JComponent c = (JComponent) e.getComponent();
                //Use the event source to get the text to put in the
                //status bar.
                ToolTipManager.sharedInstance().setEnabled(false);
                lblROI.setText(c.getToolTipText(),3000);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setLblROI();
                ToolTipManager.sharedInstance().setEnabled(true);
            }
       };        
        Listeners.setMenuBarListeners(mainMenuBar, menuMouseListener);
        Listeners.setToolbarListeners(mainToolBar,menuMouseListener);
        
        // Uses the main window's icon, so Globals.mainForm has to exist first.
        this.setIconImage(Globals.mainForm.getIconImage());
        this.setTitle("MuSIC Alignment Editor");
        undoManager.setListener(this);

        // transparent 1x1 cursor
        BufferedImage cursorImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // A transparent one-pixel image becomes the pointer over the sequence panel, so the
        // snapped mouseCursor box is what the user sees there.
        Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");

        //Set Min/Max scroll values
        namesPanel.vScroll.setMinimum(1);
        // With the names bar at its maximum, xNameOffset starts near the right edge; see
        // hScrollValueChanged of namesPanel.
        namesPanel.hScroll.setMaximum(250);
        namesPanel.hScroll.setValue(250);

        // set the blank cursor to the sequence panel
        seqPanel.displayPanel.setCursor(blankCursor);
        
        // Row scrolling starts at 1 so row 0 stays fixed on top.
        seqPanel.vScroll.setMinimum(1);
        charWd = seqPanel.fontWidth();
        charHt = seqPanel.fontHeight();
        int Width = seqPanel.displayPanel.getWidth();
        int Height = seqPanel.displayPanel.getHeight();

        // seqDisplayPaint recomputes all of these from the actual paint size and font metrics
        // whenever it rebuilds the buffer.
        MaxDispWd = Width / charWd;
        MaxDispHt = (Height / charHt) - 1;
        MaxDispRight = Width - charWd;
        MaxDispBottom = Height - charHt;
        panelHeight = Height;
        panelWidth = Width;

        calcLastVisibleSeqIndex();
        consensusX = 0;
        consensusY = Height;
        consensusBarY = consensusY - charHt;

        clickedCursor.blinkRate=250;
        // Starts blinking on the 500 ms timer.
        clickedCursor.setBlinking(true);
        
        mouseCursor.color=null;
        
        // A resize of the names panel repaints the whole frame.
        namesPanel.addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                repaint();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });        
        
        namesPanel.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // A click in the names panel selects the row in that band, using the same pixel
                // mapping as the sequence panel.
                clickedCursor.moveToY(e.getY());
                selSeqIndex = clickedCursor.getLineIndex();
                namesPanel.repaint();
                lastSeq = selSeqIndex;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });
        
        //keyboard commands to move from char-to-char or line-to-line
        seqPanel.displayPanel.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Bases, '-' and space typed without Ctrl, Alt or Meta are handled before the
                // navigation switch; with one of those (Ctrl+C) they are left to the menu
                // shortcuts. In overwrite mode, typing the character already under the cursor just
                // steps right and leaves the sequence and the undo history untouched.
                char currentChar = clickedCursor.getChar();
                // The key code, not the typed character, is what isValidChar maps.
                int newChar = e.getKeyCode();
                boolean repaint = false;
                boolean changes = false; //determines whether we want a changed state or not
                char chr=isValidChar(newChar);
                if (chr>0 && !(e.isControlDown() || e.isAltDown() || e.isMetaDown())) {
                    if (currentChar == chr && !insertMode) {
                        clickedCursor.shift(RIGHT);
                    } else {
                        insertChar(chr);
                    }
                    return;
                }
                switch (newChar) {
                    // Plain Tab toggles column mode; Ctrl+Tab reaches the same toggle through
                    // mnuColumnMode. The ROI label is refreshed afterwards.
                    case KeyEvent.VK_TAB:
                        //toggle column mode
                        toggleColumnMode();
                        if (changes){
                            genConsensus();
                            setChanged(changes);
                            reDraw(true);
                        } else if (repaint){
                            reDraw(true);
                        }
                        setLblROI();
                        break;
                    // Arrows with Alt, Shift, Ctrl or Meta are left to menu accelerators, such as
                    // Alt+Right for shifting a row and Ctrl+Right for the next mismatch.
                    case KeyEvent.VK_RIGHT:
                        //Move rect Right
                        if (!(e.isAltDown() || e.isShiftDown() || e.isControlDown() || e.isMetaDown())) {
                            clickedCursor.shift(RIGHT);
                            setLblROI();
                        }
                        break;
                    case KeyEvent.VK_LEFT:
                        //Move rect left
                        if (!(e.isAltDown() || e.isShiftDown() || e.isControlDown() || e.isMetaDown())) {
                            clickedCursor.shift(LEFT);
                            setLblROI();
                        }
                        break;
                    // Up without Ctrl or Meta moves the cursor and re-selects the row, repainting
                    // names only when the selection changed; Ctrl+Shift+Up moves the selected row
                    // to the top, and Ctrl+Up alone is left to the move-up menu item.
                    case KeyEvent.VK_UP:
                        //Move rect up
                        if (!(e.isControlDown() || e.isMetaDown())) {
                            clickedCursor.shift(UP);
                            selSeqIndex = clickedCursor.getLineIndex();
                            if (lastSeq != selSeqIndex) {
                                namesPanel.repaint();
                                lastSeq = selSeqIndex;
                            }
                        //if both Ctrl and Shift are pressed, move selected sequence to the top
                        } else if (e.isControlDown() && e.isShiftDown()) {
                            moveSeqTopBot(true);
                        }
                        break;
                    // Mirror of Up: Ctrl+Shift+Down sends the selected row to the bottom.
                    case KeyEvent.VK_DOWN:
                        //Move rect Down
                        if (!(e.isControlDown() || e.isMetaDown())) {
                            clickedCursor.shift(DOWN);
                            selSeqIndex = clickedCursor.getLineIndex();
                            if (lastSeq != selSeqIndex) {
                                namesPanel.repaint();
                                lastSeq = selSeqIndex;
                            }
                        //if both Ctrl and Shift are pressed, move selected sequence to the bottom
                        } else if (e.isControlDown() && e.isShiftDown()) {
                            moveSeqTopBot(false);
                        }
                        break;
                    // Home scrolls to column 0 and puts the cursor on the first visible column;
                    // End scrolls to the bar maximum with the same cursor placement.
                    case KeyEvent.VK_HOME:
                        //move to start of alignment
                        seqPanel.hScroll.setValue(0);
                        clickedCursor.setCharIndex(1);
                        break;
                    case KeyEvent.VK_END:
                        //move to end of alignment
                        seqPanel.hScroll.setValue(seqPanel.hScroll.getMaximum());
                        clickedCursor.setCharIndex(1);
                        break;
                    // Escape closes through close(), so unsaved changes are still prompted for.
                    case KeyEvent.VK_ESCAPE:
                        close();
                        break;
                    // Backspace removes the column left of the cursor and moves the cursor onto
                    // it.
                    case KeyEvent.VK_BACK_SPACE:
                        //delete the character to the left
                        deleteChar(true);
                        break;
                    // Shift+Delete and Alt+Delete are skipped here because they are the
                    // accelerators of mnuDelRight and mnuDelLeft.
                    case KeyEvent.VK_DELETE:
                        //delete the character under the cursor
                        if (!(e.isShiftDown() || e.isAltDown())) {
                            deleteChar(false);
                        }                       
                        break;
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

        });

        //this listener is for capturing keystrokes in the names panel
        namesPanel.displayPanel.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() ==KeyEvent.VK_ESCAPE) {
                    close();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

        });
        
        //listeners to move the cursors
        seqPanel.displayPanel.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the chromatogram for the row and column set by the
                // preceding mousePressed.
                if (e.getClickCount()==2) {
                    //double-clicked sequence, so show chromat
                    showChromat();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The hover box snaps first and its snapped position is copied to clickedCursor,
                // so both sit on the same cell; column mode pins the edit cursor to row 0.
                mouseCursor.moveTo(e.getX(), e.getY());
                clickedCursor.moveTo(mouseCursor.rect.x, mouseCursor.rect.y);
                setLblROI();
                selSeqIndex = clickedCursor.getLineIndex();
                if (lastSeq != selSeqIndex) {
                    namesPanel.repaint();
                }
                lastSeq = selSeqIndex;
                reDraw(false);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The popup appears only when selSeqIndex, just set in mousePressed, names an
                // existing row.
                if (seqIndexValid()) {
                    if (e.getButton()==MouseEvent.BUTTON3) {
                        JPopupMenu m = new JPopupMenu();
                        m.add(mnuCopySeq);
                        m.add(mnuRemoveSeq);
                        JPopupMenu.Separator s= new JPopupMenu.Separator();
                        s.setToolTipText("Change Icon");
                        m.add(s);

                        m.add(iconMenu);
                        m.show(seqPanel.displayPanel, e.getX(), e.getY());
                    }
                }
                
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // The hover box shows only while the pointer is over the panel, since the system
                // pointer is blank there.
                mouseCursor.visible = true;
                reDraw(false);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouseCursor.visible = false;
                reDraw(false);
            }
        });

        //listeners to beautify mouse cursor
        seqPanel.displayPanel.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging moves the edit cursor with the pointer, but only when the snapped cell
                // changes, which avoids repaints and label updates for every pixel.
                int cX = mouseCursor.rect.x;
                int cY = mouseCursor.rect.y;
                mouseCursor.moveTo(e.getX(), e.getY());
                //only repaint if there is a real change in position
                if (cX != mouseCursor.rect.x || cY != mouseCursor.rect.y) {
                    reDraw(false);
                    clickedCursor.moveTo(mouseCursor.rect.x, mouseCursor.rect.y);
                    setLblROI();
                    selSeqIndex = clickedCursor.getLineIndex();
                    if (lastSeq != selSeqIndex) {
                        namesPanel.repaint();
                    }
                    lastSeq = selSeqIndex;
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Hover moves repaint only when the snapped cell changes; the cached image is
                // kept.
                int cX = mouseCursor.rect.x;
                int cY = mouseCursor.rect.y;
                mouseCursor.moveTo(e.getX(), e.getY());
                //only repaint if there is a real change in position
                if (cX != mouseCursor.rect.x || cY != mouseCursor.rect.y) {
                    reDraw(false);
                }

            }
        });
        
        //listeners to move the display
        seqPanel.displayPanel.addMouseWheelListener((MouseWheelEvent e) -> {
            // Each wheel event scrolls one step: rows with Ctrl held, columns otherwise, with the
            // direction from the sign of the rotation.
            if (e.isControlDown()) {
                if (e.getWheelRotation()>0)
                    seqPanel.vScroll.setValue(seqPanel.vScroll.getValue()+1);
                else
                    seqPanel.vScroll.setValue(seqPanel.vScroll.getValue()-1);
            } else {
                if (e.getWheelRotation()>0)
                    seqPanel.hScroll.setValue(seqPanel.hScroll.getValue()+1);
                else
                    seqPanel.hScroll.setValue(seqPanel.hScroll.getValue()-1);
            }
        } );

        seqPanel.vScroll.setMinimum(1);
        // Registered among the open editors; close() removes it.
        Globals.alignmentEditors.add(this);
    }
    
    /**
     * Maps a key code to the upper-case character it enters in the alignment; any other code gives
     * '\0', which keyPressed treats as not an edit key.
     */
    private char isValidChar(int chr){
        //returns a valid char or NUL (0) if not valid
        switch (chr) {
            case KeyEvent.VK_SPACE:
                return ' ';
            case KeyEvent.VK_MINUS:
                return '-';
            case KeyEvent.VK_A:
            case 'a':
                return 'A';
            case KeyEvent.VK_C:
            case 'c':
                return 'C';
            case KeyEvent.VK_G:
            case 'g':
                return 'G';
            case KeyEvent.VK_N:
            case 'n':
                return 'N';
            case KeyEvent.VK_T:
            case 't':
                return 'T';
            default:
                return '\0';
        }
    }
    
    void reDraw(boolean resetAll) {
        // resetAll drops the cached image so the next paint redraws text, ROIs and labels; without
        // it only the cursor overlays change. Any change to text, ROIs or scroll position needs
        // true.
        if (resetAll){
            canvasBuffer=null;
            clickedCursor.visible=true;
        }
        seqPanel.displayPanel.repaint();
    }

    private void paintSeq(Graphics g, StringBuilder seq, int Y) {
        // Draws columns offsetX up to offsetX + MaxDispWd - 1, one per charWd pixels from x 0.
        // Example: offsetX 100, MaxDispWd 60 and a row of length 130 draw 30 cells. A character
        // without a case here draws nothing but still takes a cell, and a space keeps the colour
        // set last.
        if (seq.length()<offsetX) {
            return;
        }
        int DrawSeqLen=Math.min(offsetX+MaxDispWd, seq.length());
        char seqChar;
        int curX=0; //current x-coord
        for (int x=offsetX; x<DrawSeqLen; x++) {
            seqChar = seq.charAt(x);
            switch (seqChar) {
                case ' ':
                    g.drawString(" ", curX, Y);
                    break;
                case 'N':
                    g.setColor(Globals.colorG);
                    g.drawString("N", curX, Y);
                    break;
                case 'A':
                    g.setColor(Globals.colorA);
                    g.drawString("A", curX, Y);
                    break;
                case 'T':
                    g.setColor(Globals.colorT);
                    g.drawString("T", curX, Y);
                    break;
                case 'C':
                    g.setColor(Globals.colorC);
                    g.drawString("C", curX, Y);
                    break;
                case 'G':
                    g.setColor(Globals.colorG);
                    g.drawString("G", curX, Y);
                    break;
                case '-':
                    g.setColor(Globals.colorG);
                    g.drawString("-", curX, Y);
                    break;
            }
            curX+=charWd;
        }
    }

    public void namesDisplayPaint(Graphics g, int Width, int Height) {
        //Fill the clicked sequence background
        g.setColor(namesHighlightColor); //Set the color
        // The selected-row band follows clickedCursor's pixel y, so it lines up with the sequence
        // panel row.
        g.fillRect(0, clickedCursor.rect.y+1, Width, clickedCursor.rect.height-1);

        //align the various sequence ID's
        int curY = 0;
        g.setColor(namesTextColor);

        //draw the sequence seperator and the consensus info
        g.drawLine(0, charHt, Width, charHt);
        // Separators under the reference and above the consensus, at the same heights as in
        // seqDisplayPaint.
        g.drawLine(0, consensusBarY - 1, Width, consensusBarY - 1);

        //draw the consensus text
        int tmpWidth =(int) g.getFontMetrics().getStringBounds("Consensus", g).getWidth();
        // Names are right-aligned against Width minus NAME_SPACER.
        g.drawString("Consensus", Width - tmpWidth -NAME_SPACER, consensusY-charHt/4);

        //draw the reference name
        if (aSeqs.items[0].width == -1) {
            // Each display name is measured once and cached in SeqInfo.width until genDisplayName
            // resets it.
            aSeqs.items[0].width = (int) g.getFontMetrics().getStringBounds(aSeqs.items[0].dispName,g).getWidth();
        }
        // Baselines sit three quarters of a row down, so the reference name lands in the top band;
        // each later row adds charHt.
        curY += (charHt*3/4);
        if (selSeqIndex ==0) {
            g.setColor(namesSelTextColor);
        } else {
            g.setColor(namesTextColor);
        }
        g.drawString(aSeqs.items[0].dispName,  Width - aSeqs.items[0].width+xNameOffset, curY);
        //set the clip range so names don't draw over the consensus bar
        g.setClip(0,0,Width,consensusBarY - 1);
        // Same rows as the sequence panel: offsetY through lastDispIndex, clamped to the last row.
        for (int x = offsetY; x <= ((lastDispIndex < (aSeqs.length-1)) ?lastDispIndex : (aSeqs.length-1)); x++) {
            if (aSeqs.items[x].width == -1) {
                aSeqs.items[x].width = (int) g.getFontMetrics().getStringBounds(aSeqs.items[x].dispName,g).getWidth();
            }
            curY += charHt;
            if (x == selSeqIndex) {
                g.setColor(namesSelTextColor);
            } else {
                g.setColor(namesTextColor);
            }
            g.drawString(aSeqs.items[x].dispName,  Width - aSeqs.items[x].width+xNameOffset, curY);
        }
        //reset the clip
        g.setClip(null);

    }

    private void calcLastVisibleSeqIndex() {
        if (charHt>0) {
            // The reference band is taken off the height first. Example: panelHeight 300, charHt
            // 22 and offsetY 1 give 1 + 278/22 = 13.
            lastDispIndex=offsetY+(panelHeight-charHt)/charHt;
        }
    }
    
    public void seqPanelKeyTyped(KeyEvent e) {

    }

    public void seqPanelKeyReleased(KeyEvent e) {

    }

    public void seqDisplayPaint(Graphics g, int width, int height) {
        // The image is rebuilt when reDraw(true) dropped it or the panel size changed; otherwise
        // only the cached image and the cursors are drawn. A rebuild recomputes font metrics and
        // display extents, then paints ROI bands, the reference, the visible rows clipped above
        // the consensus bar, the consensus line and the numbering label.
        if ( canvasBuffer==null || canvasGraphics==null || height!=panelHeight || width!=panelWidth ) {
            //need to regenerate the image
            panelHeight=height;
            panelWidth=width;
            canvasBuffer = new BufferedImage( panelWidth, panelHeight, BufferedImage.TYPE_4BYTE_ABGR );
            canvasGraphics = (Graphics2D) canvasBuffer.getGraphics( );
            canvasGraphics.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            canvasGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            canvasGraphics.setFont( seqPanel.getFont() );
            fontMetric = canvasGraphics.getFontMetrics( );
            // Row height includes leading so rows do not touch; the width is that of a space,
            // which suits the monospaced panel font.
            charHt = fontMetric.getAscent() + fontMetric.getDescent() + fontMetric.getLeading();
            charWd = fontMetric.charWidth(' ');
            
            clickedCursor.rect.width=charWd;
            mouseCursor.rect.width=charWd;
            clickedCursor.rect.height = charHt;
            mouseCursor.rect.height = charHt;
            
            MaxDispWd = width / charWd;
            MaxDispHt = (height / charHt) - 1;
            MaxDispRight = width - charWd;
            MaxDispBottom = height - charHt;
            consensusX = 0;
            consensusY = height;
            consensusBarY = consensusY - charHt;
            // ROI bands come first, in sortedaROIs order, so text is drawn over them. Column c
            // (1-based) sits at x = (c - 1 - offsetX) * charWd. Example: offsetX 100, charWd 10
            // and an ROI of 105 to 110 fill x 40 to 100; a band reaching past either edge is cut
            // at 0 or width.
            if (sortedaROIs!=null) {
                for (int roiIndex : sortedaROIs) {
                    ROI roi=aROI[roiIndex];
                    if (roi.aStop >= offsetX && roi.aStart <= (offsetX + MaxDispWd))  {
                        int startX;
                        int stopX;
                        //ROI partially off-screen on the left
                        if (roi.aStart <= offsetX+1) {
                            startX=0;
                        } else {
                            startX=((roi.aStart-offsetX-1) * charWd);
                        }
                        //ROI partially off-screen on the right
                        if (roi.aStop >= offsetX+MaxDispWd+1) {
                            stopX=width;
                        } else {
                            stopX=(roi.aStop - offsetX) *
                                charWd;
                        }
                        
                        canvasGraphics.setColor( roi.color );
                        canvasGraphics.fillRect(startX, 0, stopX - startX, height);
                    }
                }
            }
            canvasGraphics.setColor(Color.BLACK);
            canvasGraphics.drawLine(0, charHt, width, charHt);
            int curY = charHt*3/4;
            if (aSeqs.items[0].aSequence.length() >= offsetX) {
                paintSeq(canvasGraphics,aSeqs.items[0].aSequence,curY);
            }
            if (aSeqs.length>=1) {
                // Clipping keeps rows from painting over the consensus bar when the last band is
                // partial.
                canvasGraphics.setClip(0, 0, width, consensusBarY);
                for (int x = offsetY; x <=( (lastDispIndex < (aSeqs.length-1)) ?lastDispIndex : (aSeqs.length-1)); x++) {
                    curY += charHt;  
                    paintSeq(canvasGraphics,aSeqs.items[x].aSequence,curY);
                }
            }
              
            canvasGraphics.setClip(null);
            if (consensus.length()>=offsetX) {
                // Only the visible slice of the consensus is drawn, as one string starting at x 0.
                canvasGraphics.setColor(Color.BLACK);
                canvasGraphics.drawString(consensus.substring(offsetX, Math.min(offsetX +
                    MaxDispWd, consensus.length())), consensusX, consensusY);
            }
            canvasGraphics.setColor(Color.BLACK);
            canvasGraphics.drawLine(0, consensusBarY, width, consensusBarY);
            //repaint the character panel top label if the numbering displays
            if (numbersString.length() >= offsetX) {
                // The numbering label shows the same slice of numbersString as the visible
                // columns.
                seqPanel.setTopLabelText(numbersString.substring(offsetX, Math.min(offsetX +
                    MaxDispWd, numbersString.length())));
            }
        }   
        
        // Cursors are painted over the cached image on every paint, so blinking and hovering need
        // no rebuild.
        g.drawImage( canvasBuffer, 0, 0, null );
        if (clickedCursor.visible) {
            clickedCursor.paint((Graphics2D) g);
        }
        
        if (mouseCursor.visible) {
            mouseCursor.paint((Graphics2D) g);
        }
        
    }

    public boolean isChanged(){
        return this.changed;
    }
    
    private boolean changed = false;
    /**
    * Sets the changed flag and updates the window title to show unsaved changes.
    */
    private void setChanged(boolean changed) {
        // Only a real change rewrites the title, which gains or loses the unsaved marker; node has
        // to be set by then.
        if (this.changed != changed) {
            this.changed = changed;
            if (changed) {
                setTitle("MuSIC Alignment Editor - [Unsaved] "+ node.getText());
            } else {
                setTitle("MuSIC Alignment Editor - " + node.getText());
            }
        }
    }

    boolean OkToClose( ) {
        // An unchanged editor closes without a prompt. Yes saves first and No discards; Cancel or
        // closing the dialog keeps the editor open.
        if (!isChanged())
            return true;
        int retVal=JMOptionPane.showInputDialog(this,  new GradientPrompt(
                   "Save changes before closing?",Globals.promptIcon, SwingConstants.VERTICAL), "Save changes?");
        switch ( retVal) {
            case JOptionPane.CANCEL_OPTION:
                return false;
            case JOptionPane.YES_OPTION:
                saveAlignment();
                return true;
            case JOptionPane.NO_OPTION:
                return true;
            case JOptionPane.CLOSED_OPTION:
                return false;
            default:
                return false;
        }
    }

    public boolean close() {
        // Only after OkToClose agrees is the node's link to this editor cleared, the editor
        // unregistered and the window disposed.
        if (this.OkToClose()) {
            node.editor=null;   //drop the tree node's reference to the editor
            Globals.alignmentEditors.remove(this);
            this.dispose();
            return true;
        } else {
            return false;
        }
    }

    private boolean seqIndexValid() {
        // Tests selSeqIndex, the selected row, against the current row count.
        return (selSeqIndex>=0 && selSeqIndex<aSeqs.length);
    }

    private void SetMaxhScroll() {
        // The horizontal maximum is the longest row; the block increment is then set to three
        // quarters of the visible width, e.g. 45 columns for MaxDispWd 60.
        int MaxLen = 0;
        int cLen;
        for (int x = 0 ; x < aSeqs.length; x++) {
            cLen = aSeqs.items[x].aSequence.length();
            if (cLen > MaxLen) {
                MaxLen = cLen;
            }
        }
        seqPanel.hScroll.setMaximum(MaxLen,false);
        setLargeChange();
    }

    private void setLargeChange() {
        seqPanel.hScroll.setBlockIncrement(MaxDispWd * 3 / 4);
    }

    private UndoableAction createSequenceRestoreAction(final int seqIndex) {
        // Snapshot of one row. run() copies it back into whatever SeqInfo sits at seqIndex at that
        // time, then regenerates the consensus and repaints; cloneFrom copies the backup text
        // again on each run, so the action can be replayed.
        final SeqInfo backup=aSeqs.items[seqIndex].clone();
        UndoableAction edit = new UndoableAction(){
            @Override
            public boolean run() {
                    aSeqs.items[seqIndex].cloneFrom(backup);
                    propertyChanged(
                        new ChangeEvent( PROPERTY_REGEN_CONSENSUS ),
                        new ChangeEvent( PROPERTY_REDRAW_NEEDED ));
                    return true;
            }
        };
        return edit;
    }

    private UndoableAction createROIRestoreAction() {
    //only backs up ROI
    final ROI[] backup=new ROI[this.aROI.length];
    for (int x=0; x<aROI.length; x++) {
        backup[x]=aROI[x].clone();
    }
    UndoableAction action=new UndoableAction() {
        @Override
        public boolean run() {
            //copies, so later edits leave the backup as it was
            restoreROIs(backup);
            return true;
        }
    };
        return action;
    }

    private UndoableAction createRefROIRestoreAction() {
        // Snapshot of the reference and every ROI, used for edits on row 0 because those also move
        // the ROIs; run() also regenerates the numbering.
        final aRefInfo refBackup=(aRefInfo) aSeqs.items[0].clone();
        final ROI[] backup=new ROI[this.aROI.length];
        for (int x=0; x<aROI.length; x++) {
            backup[x]=aROI[x].clone();
        }
        UndoableAction action=new UndoableAction() {
            @Override
            public boolean run() {
                aSeqs.items[0].cloneFrom(refBackup);
                //copies, so later edits leave the backup as it was
                restoreROIs(backup);
                propertyChanged(
                    new ChangeEvent( PROPERTY_REGEN_CONSENSUS ),
                    new ChangeEvent( PROPERTY_REGEN_NUMBERS ),
                    new ChangeEvent( PROPERTY_REDRAW_NEEDED ));
                return true;
            }
        };
        return action;
    }

    /**
     * Puts back every ROI of a backup, also those that the edit removed.
     */
    private void restoreROIs(ROI[] backup) {
        ROI[] rois=new ROI[backup.length];
        // Each run clones the backup again so the same snapshot survives repeated undo and redo.
        for (int x=0; x<backup.length; x++) {
            rois[x]=backup[x].clone();
        }
        setROIs(rois);
    }

    private UndoableAction createSequencesRestoreAction(){
        final int count=aSeqs.length;
        final SeqInfo[] seqBackup=new SeqInfo[count];
        for (int x=0;x<aSeqs.size(); x++) {
            seqBackup[x]=aSeqs.items[x].clone();
        }
        UndoableAction action=new UndoableAction() {
            @Override
            public boolean run() {
                for (int x=0;x<seqBackup.length;x++) {
                    aSeqs.items[x]=seqBackup[x];
                }
                aSeqs.length=count;
                return true;
            }
        };
        return action;

    }

    private UndoableAction createFullRestoreAction() {
        //storage 0 is ref, then sequences
        final int count = aSeqs.length;
        // Snapshot of all rows and ROIs for edits that may change the row count or every row.
        // run() writes the saved rows back into aSeqs.items and resets length, so a removed row
        // returns, then restores the ROIs and regenerates consensus and numbering.
        SeqInfo[] seqBackup =new SeqInfo[count]; 
        for (int x=0; x<aSeqs.length; x++) {
            seqBackup[x]=aSeqs.items[x].clone();
        }
        final ROI[] backup=new ROI[this.aROI.length];
        for (int x=0; x<aROI.length; x++) {
            backup[x]=aROI[x].clone();
        }
        UndoableAction action=new UndoableAction() {
            @Override
            public boolean run() {
                System.arraycopy(seqBackup, 0, aSeqs.items, 0, seqBackup.length);
                aSeqs.length=seqBackup.length;
                //copies, so later edits leave the backup as it was
                restoreROIs(backup);
                propertyChanged(
                    new ChangeEvent( PROPERTY_REGEN_CONSENSUS ),
                    new ChangeEvent( PROPERTY_REGEN_NUMBERS ),
                    new ChangeEvent( PROPERTY_REDRAW_NEEDED ));
                return true;
            }
        };
        return action;
    }

    private void remGapsRight(){
        // Follows the pattern of most edits here: snapshot with createBackup, apply, snapshot
        // again, and hand undoManager an Undoable that replays either snapshot. When nothing was
        // removed it returns before any history entry is made. Redo also recalculates common gaps
        // from the cursor column to the end.
        final int charIndex = clickedCursor.getCharIndex();
        final int seqIndex = clickedCursor.getLineIndex();
        if (charIndex<1) {
            return;
        }
        final UndoableAction undoAction=createBackup();
        if (!doRemGapsRight()) {
            return;
        }

        final UndoableAction redoAction=createBackup();
        Undoable edit =new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex - 1, seqIndex)
                    );
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if ( redoAction.run() ) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex-1, seqIndex),
                        new ChangeEvent( PROPERTY_RECALCULATE_GAPS, charIndex, false ))
                    ;
                    return true;
                } else {
                    return false;
                }
            }
        };
        edit.redoName = "Redo remove gaps to the right";
        edit.undoName = "Undo remove gaps to the right";        
        undoManager.runEdit(edit);        
    }
    
    private boolean doRemGapsRight() {
        int charIndex = clickedCursor.getCharIndex();
        boolean removed=false;
        if (columnMode) {
            for (int x=0; x<aSeqs.length; x++) {
                // |= rather than || so every row is processed even after one has reported a
                // change.
                removed|=remGapsRight(aSeqs.items[x].aSequence, charIndex);
            }
        } else if (seqIndexValid()) {
            removed|=remGapsRight(aSeqs.items[selSeqIndex].aSequence,charIndex);
        }
        return removed;
    }
    
    private boolean remGapsRight(StringBuilder seq,int startIndex) {
    //remove gaps in seq from startIndex on
        int lastGap=seq.indexOf("-", startIndex-1);
        // Acts only when a '-' exists at or after the start column.
        if (lastGap >= 0 && lastGap>=startIndex-1) {
            // Identity test: only the reference's own builder moves ROIs.
            if (seq==aSeqs.items[0].aSequence) {
                if (aROI.length>0) {
                    //must be reference, update ROI's
                    for (int x=startIndex-1; x<seq.length(); x++) {
                        // Gaps are counted on the unchanged text, one shift per gap. Example:
                        // "AC-G-T" from column 2 has gaps at columns 3 and 5, so an ROI on column
                        // 6 moves to 5 and then to 4, where the T ends up once the text becomes
                        // "ACGT".
                        if (seq.charAt(x)=='-') {

                            for (ROI roi : aROI) {
                                roi.shiftIfAfter(x + 1, -1);
                            }
                        }
                    }
                }
            }             
            // All '-' from the start column onward are removed and the rest closes up leftward;
            // spaces stay.
            seq.replace(startIndex-1, seq.length(), seq.substring(startIndex-1).
                replace("-", ""));
            return true;
        }
        return false;
    }

    private void remGapsLeft(){
        // Same pattern as remGapsRight, collapsing the gaps before the cursor instead.
        final int charIndex=clickedCursor.getCharIndex();
        final int seqIndex=clickedCursor.getLineIndex();
        if (charIndex<1) {
            return;
        }        
        final UndoableAction undoAction=createBackup();
        if (!doRemGapsLeft()) {
            return;
        }
        final UndoableAction redoAction=createBackup();
        
        Undoable edit =new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()) {
                    propertyChanged(new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex - 1, seqIndex));
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if ( redoAction.run() ) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex-1, seqIndex),
                        new ChangeEvent( PROPERTY_RECALCULATE_GAPS, charIndex, false)
                    );
                    return true;
                } else {
                    return false;
                }
            }
        };
        edit.redoName = "Redo remove gaps to the left";
        edit.undoName = "Undo remove gaps to the left";        
        undoManager.runEdit(edit);
    }

    private boolean doRemGapsLeft(){
        //returns true if gaps removed
        int charIndex = clickedCursor.getCharIndex();
        boolean removed = false;
        if (columnMode) {
            for (int x = 0; x < aSeqs.length; x++) {
                removed |= remGapsLeft(aSeqs.items[x].aSequence, charIndex);
            }
        } else if (seqIndexValid()) {
            removed |= remGapsLeft(aSeqs.items[selSeqIndex].aSequence, charIndex);
        }
        return removed;
    }
       
    private boolean remGapsLeft(StringBuilder seq, int startIndex) {
        //remove gaps in seq left of charIndex
        //replace removed gaps with spaces and shift the sequence across
        //return true if gaps removed

        int adjStart = Math.min(startIndex,seq.length());
        // Acts on 0-based positions 1 to adjStart - 1, that is columns 2 to adjStart; the gaps
        // there are dropped and as many spaces put in front, so text after adjStart keeps its
        // columns while the bases before it slide right. Example: "A-C-GT" with start 4 becomes "A
        // CGT".
        int firstGap = seq.indexOf("-");
        if (firstGap >= 0 && firstGap<=adjStart) {
            if (seq==aSeqs.items[0].aSequence) {
                if (aROI.length>0) {
                    //must be reference, update ROI's
                    for (int x = 0; x < adjStart; x++) {
                        // For the reference, each gap before adjStart pushes ROI bounds at or
                        // before it one column right, following the bases that slide right.
                        if (seq.charAt(x)=='-') {
                            for (ROI roi : aROI) {
                                roi.shiftIfBefore(x, 1);
                            }
                        }
                    }
                }
            }
            String preString = seq.substring(1, adjStart).
                replace("-", "");
            int spacesAdded=adjStart-preString.length()-1;
            if (spacesAdded>0){
                seq.replace(1, adjStart, StringTools.repeat(' ', spacesAdded) + preString);
            }
            return true;
        }
        return false;        
    }
        
    private UndoableAction createBackup() {
    //backs up what an edit at the cursor can change
        int seqIndex = clickedCursor.getLineIndex();
        // Chooses the smallest snapshot that covers the edit: everything in column mode, reference
        // plus ROIs for row 0, otherwise the single row under the cursor.
        if (columnMode) {
            return createFullRestoreAction();
        } else if (seqIndex==0 ){
            return createRefROIRestoreAction();
        } else return createSequenceRestoreAction(seqIndex);
    }
        
    private void moveSeqDown(){
        int index = clickedCursor.getLineIndex();
        //Cannot move the reference or the last sequence down
        if (index>0 && (index<aSeqs.length-1 ) ) {
            // Only rows 1 to length - 2 can move down. The swap happens inside redo(), and undo
            // moves the row from index + 1 back up; doMoveSeqDown also moves the cursor so it
            // stays on the moved row.
            final int index2 = index + 1;
            Undoable edit= new Undoable() {
                @Override
                public boolean undo() {
                    doMoveSeqUp(index2);
                    propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED));
                    return true;
                }@Override
                public boolean redo() {
                    doMoveSeqDown(index);
                    propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED));
                    return true;
                }
            };
            edit.redoName = "Redo move down";
            edit.undoName = "Undo move down";
            undoManager.runEdit(edit);
        }
    }
    
    private void doMoveSeqDown(int index) {
        // Swaps the two entries of items directly, marks the editor changed, then shifts the
        // cursor one row down and re-selects so the selection follows the moved row.
        SeqInfo tmpSeq=aSeqs.items[index];
        aSeqs.items[index]=aSeqs.items[index+1];
        aSeqs.items[index+1]=tmpSeq;
        setChanged(true);
        clickedCursor.shift(DOWN);
        selSeqIndex = clickedCursor.getLineIndex();
        namesPanel.repaint();
    }
    
    private void moveSeqUp(){
        int index = clickedCursor.getLineIndex();
        //Cannot move the reference or the first sequence up
        if (index>1 && (index<aSeqs.length) ) {
            // Rows 2 to length - 1 only, so row 1 never swaps with the reference.
            final int index2 = index-1;
            Undoable edit= new Undoable(){
                @Override
                public boolean undo() {
                    doMoveSeqDown(index2);
                    propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED));
                    return true;
                }@Override
                public boolean redo() {
                    doMoveSeqUp(index);
                    propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED));
                    return true;
                }
            };
            edit.redoName = "Redo move up";
            edit.undoName = "Undo move up";
            undoManager.runEdit(edit);
        }
    }
    
    private void sortSequences(Comparator c) {
        // Sorting starts at index 1 so the reference stays on top; no Undoable is made, so a sort
        // is not part of the undo history.
        aSeqs.sort(c,1);
        this.setChanged(true);
        propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED), new ChangeEvent(PROPERTY_REDRAW_NAMES));
    } 
 
    private void moveSeqTopBot(boolean top){    
    //moves the selected sequence to top or bottom
        if (selSeqIndex==0) return;
        
        // Nothing happens for the reference. The row is taken out and put back at 1 or at length -
        // 1, so the rows between shift by one. Example: with six rows, sending row 2 to the bottom
        // deletes at 2, moves rows 3 to 5 up and inserts at 5.
        final int currentIndex=selSeqIndex;
        if ((top && currentIndex>1) || (!top && currentIndex<aSeqs.length)){
            // Undo restores the changed flag as it was when the edit was created.
            final boolean wasChanged=isChanged();           
            final int newIndex = top ? 1 : aSeqs.length-1;
            Undoable edit = new Undoable() {
                @Override
                public boolean undo() {
                    //undo: move the sequence at newIndex back to currentIndex
                    SeqInfo curSeq=aSeqs.items[newIndex];
                    aSeqs.delete( newIndex);
                    aSeqs.insert( curSeq, currentIndex);
                    setChanged(wasChanged);
                    propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED), new ChangeEvent(PROPERTY_REDRAW_NAMES));
                    
                    return true;
                }
                @Override
                public boolean redo() {
                    //redo:  move selected sequence to top or bottom
                    SeqInfo curSeq=aSeqs.items[currentIndex];
                    aSeqs.delete(currentIndex);
                    aSeqs.insert(curSeq, newIndex);
                    setChanged(true);
                    propertyChanged(new ChangeEvent(PROPERTY_REDRAW_NEEDED), new ChangeEvent(PROPERTY_REDRAW_NAMES));
                    return true;
                }

            };
            edit.redoName=(top) ? "Redo move to top" : "Redo move to bottom";
            edit.undoName=(top) ? "Undo move to top" : "Undo move to bottom";
            undoManager.runEdit(edit);
        }
    } //end moveSeqTopBot()

    /**
     * Mirror of doMoveSeqDown.
     */
    private void doMoveSeqUp(int index){
        SeqInfo tmpSeq=aSeqs.items[index];
        aSeqs.items[index]=aSeqs.items[index-1];
        aSeqs.items[index-1]=tmpSeq;
        setChanged(true);
        clickedCursor.shift(UP);
        selSeqIndex = clickedCursor.getLineIndex();
        namesPanel.repaint();
    }

    public void deleteChar(boolean backspace) {
        // Acts at the cursor column and moves the cursor.
        deleteChar(clickedCursor.getCharIndex(), backspace, true);
    }

    public void deleteChar(final int charIndex,  final boolean backspace, final boolean shiftCursor) {
    //removes the char at charIndex or charIndex -1 if backspace is true
    //and moves the cursor back 1 character
        int seqIndex = clickedCursor.getLineIndex();
        // The cursor events are fixed before the delete. A PLACE_CURSOR value v puts the cursor on
        // 1-based column v + 1, so with shiftCursor Backspace at column 10 deletes column 9 and
        // redo places the cursor on 9, while Delete keeps it on 10. Without shiftCursor the cursor
        // column is kept.
        final UndoableAction undoAction=createBackup();

        //following if-else is to adjust the label display and set cursor position
        final int undoCharIndex;
        final int redoCharIndex;
        if (!shiftCursor) {
            //just adjust label display; cursor doesn't shift
            redoCharIndex=clickedCursor.getCharIndex() - 1;
            undoCharIndex=redoCharIndex;
        } else {
            undoCharIndex=charIndex;
            redoCharIndex= backspace ? charIndex-2 : charIndex-1;
        }
        
        final ChangeEvent[] undoEvents= new ChangeEvent[] {
            new ChangeEvent( PROPERTY_PLACE_CURSOR, undoCharIndex, seqIndex)
        };
        
        final ChangeEvent[] redoEvents = new ChangeEvent[] {
            new ChangeEvent( PROPERTY_PLACE_CURSOR, redoCharIndex, seqIndex)
        };
        
        // A rejected delete returns before anything is recorded.
        if (!doDeleteChar(charIndex,backspace)) {
            return;
        }
        
        final UndoableAction redoAction=createBackup();
        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()) {
                    propertyChanged(undoEvents);
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if (redoAction.run()) {
                    propertyChanged(redoEvents);
                    return true;
                } else {
                    return false;
                }
            }
        };
        edit.redoName = "Redo delete";
        edit.undoName = "Undo delete";
        undoManager.runEdit(edit);
    }
    
    public boolean doDeleteChar(int charIndex, boolean backspace) {
    //removes the char at charIndex or charIndex -1 if backspace is true
        int SeqIndex = 0;

        // Backspace targets the column left of charIndex, and a negative result returns false. In
        // column mode the column is removed from every row, and the reference's own deleteCharAt
        // moves the ROIs.
        if (backspace){
            charIndex--;
        }
        if (charIndex<0) {
            return false;
        }
        if (!columnMode) {
            SeqIndex = clickedCursor.getLineIndex();
            if (seqIndexValid()) {
                aSeqs.items[SeqIndex].deleteCharAt(charIndex);
                //ROI adjustment occurs in deleteCharAt() of the reference
            }
        } else {
            for (int x = 0; x < aSeqs.length; x++) {
                aSeqs.items[x].deleteCharAt(charIndex);
            }
        }
        return true;
    }

    private boolean doDeleteFwd() {
    //returns true if text deleted
    //deletes character at charIndex and all characters after
        int CharIndex = clickedCursor.getCharIndex() -1;
        // Nothing to delete before column 1.
        if (CharIndex<0) {
            return false;
        }
        if (!columnMode) {
            if (seqIndexValid()) {
                int SeqIndex = clickedCursor.getLineIndex();
                // Cuts the row from the cursor column to its end. Example: a row of 80 with the
                // cursor on column 51 keeps its first 50 characters.
                aSeqs.items[SeqIndex].delete(CharIndex, aSeqs.items[SeqIndex].aSequence.length());
                //ROI adjustment occurs in delete() of the reference
            }
        } else {
            for (int x = 0; x < aSeqs.length; x++) {
                aSeqs.items[x].delete(CharIndex, aSeqs.items[x].aSequence.length());
            }
        }
        return true;    
    }
 
    private void deleteFwd() {
        final int charIndex= clickedCursor.getCharIndex();
        final int seqIndex = clickedCursor.getLineIndex();
        if (charIndex<1) {
            return;
        }
        // A full snapshot, because column mode truncates every row and a truncated reference can
        // drop ROIs.
        final UndoableAction undoAction=createFullRestoreAction();
        if (!doDeleteFwd()) {
            return;
        }
        
        final UndoableAction redoAction = createFullRestoreAction();

        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex - 1, seqIndex),
                        new ChangeEvent( PROPERTY_RECALCULATE_GAPS, charIndex, false),
                        new ChangeEvent( PROPERTY_REGEN_CONSENSUS));
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if (redoAction.run()) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex-1, seqIndex),
                        new ChangeEvent( PROPERTY_RECALCULATE_GAPS, charIndex, false),
                        new ChangeEvent( PROPERTY_REGEN_CONSENSUS));
                    return true;
                } else {
                    return false;
                }
            }
         };
        edit.redoName = "Redo delete";
        edit.undoName = "Undo delete";
        undoManager.runEdit(edit);
    }

    private void doDeleteRev() {
    //removes the charater under and all before the cursor
        int SeqIndex = -1;
        // Columns 1 to CharIndex become spaces so later columns stay where they are; rows shorter
        // than CharIndex are left unchanged. Example: "ACGTACGT" with the cursor on 3 becomes "
        // TACGT".
        int CharIndex = clickedCursor.getCharIndex();
        if (CharIndex<0) {
            return;
        }
        SeqInfo tmpSeq;
        boolean checkROIs = false;
        String spaceString = StringTools.repeat(' ', CharIndex);

        if (!columnMode) {
            SeqIndex = clickedCursor.getLineIndex();
            if (seqIndexValid()) {
                tmpSeq = aSeqs.items[SeqIndex];
                if (tmpSeq.aSequence.length() >= CharIndex) {
                    tmpSeq.aSequence = new StringBuilder(spaceString +
                        tmpSeq.aSequence.substring(CharIndex));
                    checkROIs = true;
                }
            }
        } else {
            for (int x = 0; x < aSeqs.length; x++) {
                tmpSeq = aSeqs.items[x];
                if (tmpSeq.aSequence.length() >= CharIndex) {
                    tmpSeq.aSequence = new StringBuilder(spaceString +
                        tmpSeq.aSequence.substring(CharIndex));
                    checkROIs = true;
                }
            }
         }

         // When the reference was cleared (row 0 or column mode), ROIs ending at or before the
         // cursor are dropped and those starting at or before it now start one column after it.
         if (checkROIs && (columnMode || SeqIndex == 0)) {
             boolean removedROI = false;
             for (int x = 0; x < aROI.length; x++) {
                //if ROI ends at or before the cursor column, delete ROI
                if (aROI[x].aStop <= CharIndex) {
                    aROI[x] = null;
                    removedROI = true;
                //if it runs across the cursor column, start it just after
                } else if (aROI[x].aStart <= CharIndex) {
                    aROI[x].aStart = CharIndex + 1;
                }
             }
             if (removedROI) {
                 cleanupROIs();
             }
        }
    }
    
    private void deleteRev() {
        final int charIndex=clickedCursor.getCharIndex();
        final int seqIndex = clickedCursor.getLineIndex();
        if (charIndex<1) {
            return;
        }
        final UndoableAction undoAction=createFullRestoreAction();
        doDeleteRev();

        final UndoableAction redoAction=createFullRestoreAction();

        // Redo recalculates common gaps in columns 1 to charIndex, where the new spaces may line
        // up with gaps in the other rows.
        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_RECALCULATE_GAPS),
                        new ChangeEvent( PROPERTY_REGEN_CONSENSUS),
                        new ChangeEvent( PROPERTY_REGEN_NUMBERS),
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex - 1, seqIndex)
                        );
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if (redoAction.run()) {
                    propertyChanged(
                        new ChangeEvent( PROPERTY_PLACE_CURSOR, charIndex, seqIndex),
                        new ChangeEvent( PROPERTY_REGEN_NUMBERS),
                        new ChangeEvent( PROPERTY_RECALCULATE_GAPS, charIndex, true),
                        new ChangeEvent( PROPERTY_REGEN_CONSENSUS)
                        );
                    return true;
                } else {
                    return false;
                }
            }
         };
        undoManager.runEdit(edit);
    }

    private boolean insertChar(char chr) {
        // Types at the cursor column and advances the cursor.
        return insertChar(chr, clickedCursor.getCharIndex(), true);
    }

    private boolean insertChar(char seq, int charIndex, boolean shiftCursor){
    //Replaces or inserts a char depending on insertMode
    //Depending on the columnMode setting, this will affect either the current sequence row
    //or all sequence rows

        if (charIndex<0) {
            // Negative indexes and an invalid selected row end here, before any snapshot is taken.
            return false;
        }
        if (!seqIndexValid()) {
            return false;
        }
        // Undo places the cursor back on the current column (value = column - 1); redo places it
        // one column right when shiftCursor is set, so typing at column 20 leaves the cursor on
        // 21.
        final int undoCharIndex=clickedCursor.getCharIndex()-1;
        final int cLineIndex = clickedCursor.getLineIndex();
        final int redoCharIndex;
        if (!shiftCursor) {
            //just set display, don't move cursor
            redoCharIndex=undoCharIndex;
        } else {
            redoCharIndex=undoCharIndex+1;
        }


        final int seqIndex=selSeqIndex;
        final UndoableAction undoAction=createBackup();
        // Insert or overwrite, on the selected row or on every row in column mode; reference edits
        // go through aRefInfo and move the ROIs.
        if (!columnMode && insertMode) {
            aSeqs.items[seqIndex].insertCharAt(seq,charIndex);
        } else if (!columnMode) {
            aSeqs.items[seqIndex].setCharAt(seq,charIndex);
        } else if (columnMode && insertMode){
            for (int x=0; x<aSeqs.length; x++) {
                aSeqs.items[x].insertCharAt(seq, charIndex);
            }
        } else {
            for (int x=0; x<aSeqs.length; x++) {
                aSeqs.items[x].setCharAt(seq, charIndex);
            }
        }

        final UndoableAction redoAction=createBackup();

        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                if (undoAction.run()) {
                    propertyChanged(new ChangeEvent( PROPERTY_PLACE_CURSOR, undoCharIndex, cLineIndex) );
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public boolean redo() {
                if (redoAction.run()) {
                    propertyChanged(new ChangeEvent( PROPERTY_PLACE_CURSOR, redoCharIndex, cLineIndex ));
                    return true;
                } else {
                    return false;
                }
            }
        };
        edit.redoName = "Redo sequence";
        edit.undoName = "Undo sequence";
        undoManager.runEdit(edit);
        
        return true;
    }

    private void adjustROI() {
        // Starts at index 0, i.e. scans the whole reference.
        adjustROI(0);
    }

    private void adjustROI(int startIndex){
    //start at startIndex but adjust all ROI coordinates
        if (aROI.length>0) {
            // Turns reference-position ROI bounds into alignment columns: bounds are reset to
            // their baseline, then each space or '-' in the reference, scanned left to right,
            // pushes bounds at or after its 1-based column one right. Example: reference "AC-GT"
            // with ROI 3 to 4 gives 4 to 5, the columns of G and T.
            for (ROI aROI1 : aROI) {
                //Reset aStart & aStop
                aROI1.reset();
            }
            //ASSUME THERE ARE NO ROI"s BEFORE startIndex
            for (int x = startIndex; x < aSeqs.items[0].aSequence.length(); x++) {
                switch (aSeqs.items[0].aSequence.charAt(x)) {
                    case ' ':
                    case '-':
                        for (ROI aROI1 : aROI) {
                            //update any ROI at or after this gap's 1-based column
                            aROI1.shiftIfAfter(x + 1, 1);
                        }
                    break;
                }
            }
        }
    }
    
    private void initComponents() {
        // Builds the widgets; the two ExtendedScrollPanel subclasses route scroll, resize and
        // paint callbacks back into this editor.
        lblROI = new StatusLabel();
        jSplitPane1 = new JSplitPane();
        namesPanel = new ExtendedScrollPanel() {
            
            @Override
            public void hScrollValueChanged(long newValue) {
                // Recomputes xNameOffset from the names bar and repaints the names.
                xNameVal = (int) namesPanel.hScroll.getValue();
                //align the various sequence ID's
                maxNameOffset = (int) namesPanel.hScroll.getMaximum();
                xNameOffset = maxNameOffset - xNameVal-5-NAME_SPACER;
                displayPanel.repaint();
            }
            
            @Override
            public void customDisplayPaint(Graphics g, int Width, int Height){
                namesDisplayPaint(g,Width,Height);
            }
        };
        seqPanel = new ExtendedScrollPanel() {
            
            @Override
            public void hScrollValueChanged(long newValue) {
                // offsetX follows the bar. The cursor keeps its pixel position, so it now stands
                // on a different column and only the Bp label is refreshed.
                offsetX = (int)newValue;
                reDraw(true);
                //don't shift cursor while using scroll bar
                clickedCursor.setRefIndex();
            }
            
            @Override
            public void vScrollValueChanged(long newValue) {
                // offsetY follows the bar; the selection is re-read because the cursor's band now
                // shows another row.
                offsetY = (int)newValue;
                selSeqIndex = clickedCursor.getLineIndex();
                calcLastVisibleSeqIndex();
                reDraw(true);
                namesPanel.repaint();
            }
            
            @Override
            public void displayPanelResized(int Width, int Height) {
                // After a resize the visible row range and page step are recomputed and the image
                // rebuilt.
                selSeqIndex = clickedCursor.getLineIndex();
                calcLastVisibleSeqIndex();
                FrmAlignView.this.setLargeChange();
                reDraw(true);
            }
            
            @Override
            public void customDisplayPaint(Graphics g, int width, int Height) {
                seqDisplayPaint(g, width, Height);
            }
            
          
        };
        mainToolBar = new JToolBar();
        cmdSave = new JButton();
        jSeparator3 = new JToolBar.Separator();
        cmdExit = new JButton();
        jSeparator19 = new JToolBar.Separator();
        cmdUndo = new JButton();
        cmdRedo = new JButton();
        mainMenuBar = new JMenuBar();
        mnuFile = new JMenu();
        mnuSave = new JMenuItem();
        mnuClose = new JMenuItem();
        mnuEdit = new JMenu();
        mnuUndo = new JMenuItem();
        mnuRedo = new JMenuItem();
        mnuFind = new JMenuItem();
        mnuFindNext = new JMenuItem();
        mnuInsertMode = new JMenuItem();
        mnuColumnMode = new JMenuItem();
        jSeparator21 = new JPopupMenu.Separator();
        mnuCopy = new JMenuItem();
        mnuBold = new JMenuItem();
        mnuSequence = new JMenu();
        jSeparator1 = new JPopupMenu.Separator();
        mnuCollapseLeft = new JMenuItem();
        mnuCollapseRight = new JMenuItem();
        mnuShiftLeft = new JMenuItem();    
        mnuShiftRight = new JMenuItem();    
        mnuDelLeft = new JMenuItem();
        mnuDelRight = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        mnuMoveSeqUp = new JMenuItem();
        mnuMoveSeqDown = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        mnuHome = new JMenuItem();
        mnuEnd = new JMenuItem();
        mnuNextMM = new JMenuItem();
        mnuPrevMM = new JMenuItem();
        mnuFirstSeq = new JMenuItem();
        mnuLastSeq = new JMenuItem();
        mnuPageUp = new JMenuItem();
        mnuPageDown = new JMenuItem();
        mnuSort = new JMenu();
        mnuSortCurrent = new JMenuItem();
        mnuSortCurrentRev = new JMenuItem();
        mnuSortCodon = new JMenuItem();
        mnuSortCodonRev = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        mnuSortCurrentNonRef = new JMenuItem();
        mnuSortCurrentNonRefRev = new JMenuItem();
        mnuSortCodonNonRef = new JMenuItem();
        mnuSortCodonNonRefRev = new JMenuItem();
        mnuHelp = new JMenu();
        mnuShowHelp = new JMenuItem();

        //closing is handled by close(), which may be cancelled
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Closing is routed through close() so the save prompt can cancel it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblROI.setIcon(new ImageIcon(getClass().getResource("/images16/MuSIC.png"))); // NOI18N
        lblROI.setFocusable(false);
        lblROI.setMaximumSize(new Dimension(Short.MAX_VALUE, 21));
        lblROI.setMinimumSize(new Dimension(0, 21));

        GroupLayout lblROILayout = new GroupLayout(lblROI);
        lblROI.setLayout(lblROILayout);
        lblROILayout.setHorizontalGroup(
            lblROILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        lblROILayout.setVerticalGroup(
            lblROILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        jSplitPane1.setDividerLocation(250);

        namesPanel.setScrollbarThumbColorOut(new Color(255, 102, 102));
        namesPanel.setScrollbarThumbColorPressed(new Color(255, 102, 102));
        namesPanel.setScrollbarThumbColorRollOver(new Color(255, 51, 51));
        namesPanel.setFont(new Font("Monospaced", Font.PLAIN, 18)); // NOI18N
        jSplitPane1.setLeftComponent(namesPanel);

        seqPanel.setScrollbarThumbColorOut(new Color(255, 102, 102));
        seqPanel.setScrollbarThumbColorPressed(new Color(255, 102, 102));
        seqPanel.setScrollbarThumbColorRollOver(new Color(255, 51, 51));
        seqPanel.setFont(new Font("Monospaced", Font.PLAIN, 18)); // NOI18N
        jSplitPane1.setRightComponent(seqPanel);

        mainToolBar.setRollover(true);


        cmdSave.setIcon(new ImageIcon(getClass().getResource("/images24/SAVE.png"))); // NOI18N
        cmdSave.setToolTipText("Save the current alignment.");
        cmdSave.setContentAreaFilled(false);
        cmdSave.setFocusable(false);
        cmdSave.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdSave.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdSaveActionPerformed(evt);
            }
        });
        mainToolBar.add(cmdSave);
        mainToolBar.add(jSeparator3);

        cmdExit.setIcon(new ImageIcon(getClass().getResource("/images24/EXIT.png"))); // NOI18N
        cmdExit.setToolTipText("Close alignment.  You will be prompted to save changes.");
        cmdExit.setContentAreaFilled(false);
        cmdExit.setFocusable(false);
        cmdExit.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdExit.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdExit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdExitActionPerformed(evt);
            }
        });
        mainToolBar.add(cmdExit);

        mainToolBar.add(jSeparator19);

        cmdUndo.setIcon(new ImageIcon(getClass().getResource("/images24/Undo.png"))); // NOI18N
        cmdUndo.setToolTipText("Undo");
        cmdUndo.setContentAreaFilled(false);
        cmdUndo.setEnabled(false);
        cmdUndo.setFocusable(false);
        cmdUndo.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdUndo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdUndoActionPerformed(evt);
            }
        });
        mainToolBar.add(cmdUndo);

        cmdRedo.setIcon(new ImageIcon(getClass().getResource("/images24/Redo.png"))); // NOI18N
        cmdRedo.setToolTipText("Redo");
        cmdRedo.setContentAreaFilled(false);
        cmdRedo.setEnabled(false);
        cmdRedo.setFocusable(false);
        cmdRedo.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdRedo.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdRedo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdRedoActionPerformed(evt);
            }
        });
        mainToolBar.add(cmdRedo);

        mnuFile.setText("File");

        mnuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        mnuSave.setIcon(new ImageIcon(getClass().getResource("/images24/SAVE.png"))); // NOI18N
        mnuSave.setText("Save Changes");
        mnuSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSaveActionPerformed(evt);
            }
        });
        mnuFile.add(mnuSave);

        mnuClose.setIcon(new ImageIcon(getClass().getResource("/images24/EXIT.png"))); // NOI18N
        mnuClose.setText("Close");
        mnuClose.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuCloseActionPerformed(evt);
            }
        });
        mnuFile.add(mnuClose);

        mainMenuBar.add(mnuFile);

        mnuEdit.setText("Edit");

        mnuUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        mnuUndo.setIcon(new ImageIcon(getClass().getResource("/images24/Undo.png"))); // NOI18N
        mnuUndo.setText("Undo");
        mnuUndo.setEnabled(false);
        mnuUndo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuUndoActionPerformed(evt);
            }
        });
        mnuEdit.add(mnuUndo);

        mnuRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
        mnuRedo.setIcon(new ImageIcon(getClass().getResource("/images24/Redo.png"))); // NOI18N
        mnuRedo.setText("Redo");
        mnuRedo.setEnabled(false);
        mnuRedo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuRedoActionPerformed(evt);
            }
        });
        mnuEdit.add(mnuRedo);
                
        mnuFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
        mnuFind.setText("Find");
        mnuFind.setToolTipText("Find a sequence in the current line.");
        mnuFind.addActionListener((ActionEvent e) -> {
            mnuFindActionPerformed(e);
        });
        mnuEdit.add(mnuFind);

        mnuFindNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        mnuFindNext.setText("Find Next");
        mnuFindNext.setToolTipText("Find a sequence in the current line.");        
        mnuFindNext.addActionListener((ActionEvent e) -> {
            mnuFindNextActionPerformed(e);
        });
        mnuEdit.add(mnuFindNext);
        
        mnuInsertMode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,0));
        mnuInsertMode.setText("Toggle Insert/Overwrite");
        mnuInsertMode.addActionListener((evt) -> {
            mnuInsertModeActionPerformed(evt);
        });
        mnuEdit.add(mnuInsertMode);
        
        // Ctrl+Tab; plain Tab is handled in the key listener.
        mnuColumnMode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
        mnuColumnMode.setText("Toggle Column Mode");
        mnuColumnMode.addActionListener((evt) -> {
            mnuColumnModeActionPerformed(evt);
        });
        mnuEdit.add(mnuColumnMode);

        jSeparator21.setToolTipText("Find/Repalce");
        mnuEdit.add(jSeparator21);

        mnuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
        mnuCopy.setIcon(new ImageIcon(getClass().getResource("/images24/Copy2.png"))); // NOI18N
        mnuCopy.setText("Copy Sequence to Clipboard");
        mnuCopy.setToolTipText("Copy the current sequence to the clipboard."); 
        mnuCopy.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuCopyActionPerformed(evt);
            }
        });
        mnuEdit.add(mnuCopy);
        
        mnuBold.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK));
        mnuBold.setIcon(new ImageIcon(getClass().getResource("/images24/BOLD.png"))); // NOI18N
        mnuBold.setText("Bold Sequence in Tree");
        mnuBold.setToolTipText("Toggle bold for the name for this sequence in the main window.");
        mnuBold.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuBoldActionPerformed(evt);
            }
        });
        mnuEdit.add(mnuBold);

        mainMenuBar.add(mnuEdit);

        mnuSequence.setText("Sequence");

        jSeparator1.setToolTipText("Gaps");
        mnuSequence.add(jSeparator1);

        // The bracket keys collapse gaps: [ on the left of the cursor, ] on the right.
        mnuCollapseLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, 0));
        mnuCollapseLeft.setText("Collapse Gaps From Left to Right");        
        mnuCollapseLeft.setToolTipText("Collapse gaps left of the cursor " + 
                " in the current sequence inwards to the right."); 
        mnuCollapseLeft.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuCollapseLeftActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuCollapseLeft);

        mnuCollapseRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, 0));
        mnuCollapseRight.setText("Collapse Gaps From Right to Left");
        mnuCollapseRight.setToolTipText("Collapse gaps right of the cursor in the current sequence inwards to the left.");
        mnuCollapseRight.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuCollapseRightActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuCollapseRight);
        
        // Alt+Left deletes column 1 of the row and Alt+Right inserts a space there, sliding the
        // whole row by one column.
        mnuShiftLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK));
        mnuShiftLeft.setText("Shift Sequence 1bp Left");                
        mnuShiftLeft.setToolTipText("Shifts the current sequence left by 1 character.");
        mnuShiftLeft.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuShiftLeftActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuShiftLeft);

        mnuShiftRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK));
        mnuShiftRight.setText("Shift Sequence 1bp Right");                
        mnuShiftRight.setToolTipText("Shifts the current sequence right by 1 character.");
        mnuShiftRight.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuShiftRightActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuShiftRight);
        
        // Alt+Delete clears to the left of the cursor and Shift+Delete cuts to the right; the key
        // listener skips these combinations so only these items act.
        mnuDelLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK));
        
        mnuDelLeft.setText("Delete Upstream Sequence");                
        mnuDelLeft.setToolTipText("Removes sequence up to and including the cursor position without backwards-shifting the sequence after.");
        mnuDelLeft.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuDelLeftActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuDelLeft);
        
        mnuDelRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK));
        mnuDelRight.setText("Delete Downstream Sequence");                
        mnuDelRight.setToolTipText("Removes sequence at and after the cursor position.");
        mnuDelRight.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuDelRightActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuDelRight);
        
        jSeparator2.setToolTipText("Sequence Order");
        mnuSequence.add(jSeparator2);

        
        mnuMoveSeqUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        mnuMoveSeqUp.setText("Move Current Sequence Up");
        mnuMoveSeqUp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuMoveSeqUpActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuMoveSeqUp);

        mnuMoveSeqDown.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));
        mnuMoveSeqDown.setText("Move Current Sequence Down");
        mnuMoveSeqDown.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuMoveSeqDownActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuMoveSeqDown);
        
        jSeparator4.setToolTipText("Navigation");
        mnuSequence.add(jSeparator4);

        mnuHome.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        mnuHome.setText("Scroll to Start of Alignment");
        mnuHome.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuHomeActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuHome);

        mnuEnd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0));
        mnuEnd.setText("Scroll to End of Alignment");
        mnuEnd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuEndActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuEnd);

        // Ctrl+Left and Ctrl+Right; initForm switches these to Meta on macOS.
        mnuNextMM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK));
        mnuNextMM.setText("Scroll to Next Mismatch");
        mnuNextMM.setToolTipText("Goes forward to the next closest mismatch from the reference.");
        mnuNextMM.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuNextMMActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuNextMM);

        mnuPrevMM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_DOWN_MASK));
        mnuPrevMM.setText("Scroll to Previous Mismatch");
        mnuPrevMM.setToolTipText("Goes back to the closest previous mismatch from the reference.");
        mnuPrevMM.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuPrevMMActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuPrevMM);

        mnuFirstSeq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.CTRL_DOWN_MASK));
        mnuFirstSeq.setText("Scroll Up to Top Sequence");
        mnuFirstSeq.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuFirstSeqActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuFirstSeq);

        mnuLastSeq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK));
        mnuLastSeq.setText("Go Down to Last Sequence");
        mnuLastSeq.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuLastSeqActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuLastSeq);

        // Page Up and Page Down scroll by a quarter of the visible width.
        mnuPageUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
        mnuPageUp.setText("Scroll One Frame Left");
        mnuPageUp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuPageUpActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuPageUp);

        mnuPageDown.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
        mnuPageDown.setText("Scroll One Frame Right");
        mnuPageDown.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuPageDownActionPerformed(evt);
            }
        });
        mnuSequence.add(mnuPageDown);

        mainMenuBar.add(mnuSequence);
        
        mnuSort.setText("Sort");
        
        mnuSortCurrent.setText("Sequences by current bp");
        mnuSortCurrent.setToolTipText("Sorts sequences by identity at the "
            + "position of the cursor");
        mnuSortCurrent.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCurrentActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCurrent);
        
        mnuSortCurrentRev.setText("Sequences by current bp (rev)");
        mnuSortCurrentRev.setToolTipText("Sorts sequences by identity at the "
            + "position of the cursor");
        mnuSortCurrentRev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCurrentRevActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCurrentRev);
        
        mnuSortCodon.setText("Sequences by next 3 bp");
        mnuSortCodon.setToolTipText("Sorts sequences by identity at the position "
            + "of the cursor and the next 2.");
        mnuSortCodon.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCodonActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCodon);
        
        mnuSortCodonRev.setText("Sequences by next 3 bp (rev)");
        mnuSortCodonRev.setToolTipText("Sorts sequences by identity at the position "
            + "of the cursor and the next 2.");
        mnuSortCodonRev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCodonRevActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCodonRev);

        jSeparator5.setToolTipText("Sort, Compare to Ref");
        mnuSort.add(jSeparator5);        
        
        
        mnuSortCurrentNonRef.setText("Sequences non-ref by current bp");
        mnuSortCurrentNonRef.setToolTipText("Sorts sequences by identity at the "
            + "position of the cursor with those matching the reference at the bottom.");
        mnuSortCurrentNonRef.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCurrentNonRefActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCurrentNonRef);

        mnuSortCurrentNonRefRev.setText("Sequences non-ref by current bp (rev)");
        mnuSortCurrentNonRefRev.setToolTipText("Sorts sequences by identity at the "
            + "position of the cursor with those matching the reference at the bottom.");
        mnuSortCurrentNonRefRev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCurrentNonRefRevActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCurrentNonRefRev);
        
        mnuSortCodonNonRef.setText("Sequences non-ref by next 3 bp");
        mnuSortCodonNonRef.setToolTipText("Sorts sequences by identity at the position "
            + "of the cursor and the next 2 with those matching the reference at the bottom..");
        mnuSortCodonNonRef.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCodonNonRefActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCodonNonRef);
        
        mnuSortCodonNonRefRev.setText("Sequences non-ref by next 3 bp (rev)");
        mnuSortCodonNonRefRev.setToolTipText("Sorts sequences by identity at the position "
            + "of the cursor and the next 2 with those matching the reference at the bottom..");
        mnuSortCodonNonRefRev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuSortCodonNonRefRevActionPerformed(evt);
            }
        });
        mnuSort.add(mnuSortCodonNonRefRev);
        
        mainMenuBar.add(mnuSort);
        
        mnuHelp.setText("Help");

        mnuShowHelp.setIcon(new ImageIcon(getClass().getResource("/images24/INFO.png"))); // NOI18N
        mnuShowHelp.setText("Show help window");
        mnuShowHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuShowHelpActionPerformed(evt);
            }
        });
        mnuHelp.add(mnuShowHelp);

        mainMenuBar.add(mnuHelp);

        setJMenuBar(mainMenuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 763, Short.MAX_VALUE)
                    .addComponent(lblROI, GroupLayout.DEFAULT_SIZE, 763, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainToolBar, GroupLayout.DEFAULT_SIZE, 775, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(41, 41, 41)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(lblROI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 307, Short.MAX_VALUE)))
        );

        pack();
    }

    private void mnuBoldActionPerformed(ActionEvent evt) {
        // Toggles bold on the linked tree node as an undoable edit; undo writes back the captured
        // old value and redo its opposite, so repeated undo and redo end in the same state.
        if (seqIndexValid()) {
            String key=aSeqs.items[clickedCursor.getLineIndex()].key;         
            if (TreeNodes.nodeKeys.containsKey(key)) {
                final NodeSeq linkedSeq = (NodeSeq) TreeNodes.nodeKeys.get(key);
                final boolean oldBold=linkedSeq.textBold;
                Undoable edit=new Undoable(){                    
                    @Override
                    public boolean undo() {
                         TreeNodes.tree.setNodeBold(linkedSeq, oldBold);
                         return true;
                    } 
                    
                    @Override
                    public boolean redo() {
                         TreeNodes.tree.setNodeBold(linkedSeq, !oldBold);                        
                         return true;
                    }
                };
                undoManager.runEdit(edit);
            }
        } 
        
    }
    
    private void mnuShowHelpActionPerformed(ActionEvent evt) {
        // The help window is built once and kept in Globals.helpAlign; each entry of
        // Globals.helpLabels gives keystroke, function and an image resource path, and an empty
        // path adds no image.
        if (Globals.helpAlign==null) {
            Globals.helpAlign = new FrmHelp();
            Globals.helpAlign.setTitle("Alignment Editor Key Commands");
            Globals.helpAlign.setIconImage(Globals.icon.getImage());
            String html="<html><table><tr><td><b><u>Keystroke(s)</u></b></td> "
                    + "<td><b><u>Function</u></b></td> "
                    + "<td><b><u><center>Example</center></u></b></td></tr>";
            for (String[] helpLabel : Globals.helpLabels){
                html+="<tr><td>"+helpLabel[0]+"</td>"
                        +"<td>"+helpLabel[1]
                        +((helpLabel[2].length() >0) ? "</td> <img src='"+
                        getClass().getResource(helpLabel[2])+"'>": "")
                        +"</tr>";
            }
            html+="</table></html>";
            Globals.helpAlign.editorPane.setText(html);
        } 
        // Scrolls the help text back to the top on every show.
        Globals.helpAlign.editorPane.setCaretPosition(0);
        Globals.helpAlign.setVisible(true);
    }

    private void formWindowClosing(WindowEvent evt) {
        this.close();
    }

    private void mnuCopyActionPerformed(ActionEvent evt) {
            copyCurrentSeq();
    }

    private void mnuSaveActionPerformed(ActionEvent evt) {
        saveAlignment();
    }

    private void mnuCloseActionPerformed(ActionEvent evt) {
        close();
    }
    
    private void mnuUndoActionPerformed(ActionEvent evt) {
        undoManager.undo();
    }

    private void mnuRedoActionPerformed(ActionEvent evt) {
        undoManager.redo();
    }

    private void cmdSaveActionPerformed(ActionEvent evt) {
        saveAlignment();
    }
    
    private void cmdUndoActionPerformed(ActionEvent evt) {
        undoManager.undo();
    }

    private void cmdRedoActionPerformed(ActionEvent evt) {
        undoManager.redo();
    }

    private void cmdExitActionPerformed(ActionEvent evt) {
        close();
    }

    private void mnuCollapseLeftActionPerformed(ActionEvent evt) {
            remGapsLeft();
    }
        
    private void mnuCollapseRightActionPerformed(ActionEvent evt) {
            remGapsRight();
    }

    private void mnuHomeActionPerformed(ActionEvent evt) {
        //move to start of alignment
        seqPanel.hScroll.setValue(seqPanel.hScroll.getMinimum());
    }

    private void mnuFirstSeqActionPerformed(ActionEvent evt) {
        //move to top alignment row
        seqPanel.vScroll.setValue(seqPanel.vScroll.getMinimum());
    }

    private void mnuLastSeqActionPerformed(ActionEvent evt) {
        //move to last alignment row
        seqPanel.vScroll.setValue(seqPanel.vScroll.getMaximum());
    }

    private void mnuEndActionPerformed(ActionEvent evt) {
        //move to end of alignment
        seqPanel.hScroll.setValue(seqPanel.hScroll.getMaximum());
    }

    private void mnuPageUpActionPerformed(ActionEvent evt) {
        // Example: MaxDispWd 60 moves the view 15 columns.
        seqPanel.hScroll.setValue(seqPanel.hScroll.getValue()-MaxDispWd/4);
        setLblROI();
    }

    private void mnuPageDownActionPerformed(ActionEvent evt) {
        seqPanel.hScroll.setValue(seqPanel.hScroll.getValue()+MaxDispWd/4);
        setLblROI();
    }

    private void mnuMoveSeqUpActionPerformed(ActionEvent evt) {
        moveSeqUp();
    }

    private void mnuMoveSeqDownActionPerformed(ActionEvent evt) {
        moveSeqDown();
    }

    private void mnuPrevMMActionPerformed(ActionEvent evt) {
        // After goToMismatch puts the mismatch at the left edge, the cursor moves to pixel 0 so it
        // stands on it; nothing moves when no mismatch is found.
        if (goToMismatch(false)) {
            clickedCursor.moveToX(0);
            reDraw(true);
            setLblROI();            
        }
        
    }

    private void mnuNextMMActionPerformed(ActionEvent evt) {
        if (goToMismatch(true)) {
            clickedCursor.moveToX(0);
            reDraw(true);
            setLblROI();
        }
    }
    
    private void mnuInsertModeActionPerformed(ActionEvent evt) {
        // Green outline colour for insert, red for overwrite.
        insertMode = !insertMode;
        //show the insert mode in the cursor color
        if (insertMode) {
            clickedCursor.setColor(Color.GREEN);
        } else {
            clickedCursor.setColor(Color.RED);
        }
    }

    private void mnuShiftLeftActionPerformed(ActionEvent evt) {
        // Deletes column 1 of the target row, or of every row in column mode, and keeps the cursor
        // column.
        deleteChar(1,false, false);
    }

    private void mnuShiftRightActionPerformed(ActionEvent evt) {
        // Inserts a space at column 1, moving the row one column right, with the cursor left where
        // it is.
        insertChar(' ',1,false);
    }

    private void mnuDelRightActionPerformed(ActionEvent evt) {
        deleteFwd();
    }

    private void mnuDelLeftActionPerformed(ActionEvent evt) {
        deleteRev();
    }

    private void mnuColumnModeActionPerformed(ActionEvent evt) {
        toggleColumnMode();
    }
 
    private void mnuSortCurrentActionPerformed(ActionEvent evt) {
        // The key is the character at the cursor column: rows long enough to have it sort before
        // shorter rows, then by character code, so a space comes before '-', which comes before
        // the letters in alphabetical order.
        final int cIndex = clickedCursor.getCharIndex();
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o1, SeqInfo o2) {
                    int len1=o1.aSequence.length();
                    int len2=o2.aSequence.length();
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    char c1=o1.aSequence.charAt(cIndex-1);
                    char c2=o2.aSequence.charAt(cIndex-1);
                    if (c1<c2) return -1;
                    if (c1>c2) return 1;
                    return 0;
            }
            
        };
        sortSequences(c);
    }

    private void mnuSortCodonActionPerformed(ActionEvent evt) {    
        // The key is the three characters from the cursor column; a row needs length cIndex + 2 or
        // more to count as long enough. Example: cursor column 10 needs length 12 and compares
        // substring(9, 12).
        final int cIndex = clickedCursor.getCharIndex();
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o1, SeqInfo o2) {
                    int len1=o1.aSequence.length()-2;
                    int len2=o2.aSequence.length()-2;
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    
                    String c1=o1.aSequence.substring(cIndex-1,cIndex+2);
                    String c2=o2.aSequence.substring(cIndex-1,cIndex+2);
                    return c1.compareTo(c2);
            }
            
        };
        sortSequences(c);        
    }

    private void mnuSortCodonNonRefActionPerformed(ActionEvent evt) {    
        // Falls back to the plain codon sort when the reference ends before a full codon. Among
        // rows long enough, those whose codon equals the reference codon sort after the others,
        // which keep the codon order.
        final int cIndex = clickedCursor.getCharIndex();
        if (aSeqs.items[0].aSequence.length()-2 < cIndex ) {
            mnuSortCodonActionPerformed(null);
            return;
        }
        final String r1=aSeqs.items[0].aSequence.substring(cIndex-1,cIndex+2);
        
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o1, SeqInfo o2) {
                    int len1=o1.aSequence.length()-2;
                    int len2=o2.aSequence.length()-2;
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    
                    String c1=o1.aSequence.substring(cIndex-1,cIndex+2);
                    String c2=o2.aSequence.substring(cIndex-1,cIndex+2);
                    boolean isRef1=r1.equals(c1);
                    boolean isRef2=r1.equals(c2);
                    if (isRef1 && !isRef2) return 1;
                    if (!isRef1 && isRef2) return -1;
                    if (isRef1 && isRef2) return 0;
                    return c1.compareTo(c2);
            }
            
        };
        sortSequences(c);        
    }

    private void mnuSortCurrentNonRefActionPerformed(ActionEvent evt) {    
        // Single-column version: rows matching the reference character go after the other rows
        // that reach the column.
        final int cIndex = clickedCursor.getCharIndex();
        if (aSeqs.items[0].aSequence.length() < cIndex ) {
            mnuSortCurrentActionPerformed(null);
            return;
        }
        final char r1=aSeqs.items[0].aSequence.charAt(cIndex-1);
        
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o1, SeqInfo o2) {
                    int len1=o1.aSequence.length();
                    int len2=o2.aSequence.length();
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    char c1=o1.aSequence.charAt(cIndex-1);
                    char c2=o2.aSequence.charAt(cIndex-1);
                    if (c1==r1 && c2!=r1) return 1;
                    if (c1!=r1 && c2==r1) return -1;
                    if (c1<c2) return -1;
                    if (c1>c2) return 1;
                    return 0;
            }
            
        };
        sortSequences(c);        
    }

    private void mnuSortCurrentRevActionPerformed(ActionEvent evt) {
        // The parameters are swapped in the signature (o2, o1), which reverses the whole order,
        // the length rule included: rows too short for the column now come first.
        final int cIndex = clickedCursor.getCharIndex();
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o2, SeqInfo o1) {
                    int len1=o1.aSequence.length();
                    int len2=o2.aSequence.length();
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    char c1=o1.aSequence.charAt(cIndex-1);
                    char c2=o2.aSequence.charAt(cIndex-1);
                    if (c1<c2) return -1;
                    if (c1>c2) return 1;
                    return 0;
            }
            
        };
        sortSequences(c);
    }
    
    private void mnuSortCodonRevActionPerformed(ActionEvent evt) {    
        // Reverse of the codon sort by the same parameter swap.
        final int cIndex = clickedCursor.getCharIndex();
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o2, SeqInfo o1) {
                    int len1=o1.aSequence.length()-2;
                    int len2=o2.aSequence.length()-2;
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    
                    String c1=o1.aSequence.substring(cIndex-1,cIndex+2);
                    String c2=o2.aSequence.substring(cIndex-1,cIndex+2);
                    return c1.compareTo(c2);
            }
            
        };
        sortSequences(c);        
    }

    /**
     * Reverse of mnuSortCurrentNonRef, by swapped parameters; rows matching the reference come first.
     */
    private void mnuSortCurrentNonRefRevActionPerformed(ActionEvent evt) {    
        final int cIndex = clickedCursor.getCharIndex();
        // When the reference ends before the cursor column this calls the forward single-column
        // sort.
        if (aSeqs.items[0].aSequence.length() < cIndex ) {
            mnuSortCurrentActionPerformed(null);
            return;
        }
        final char r1=aSeqs.items[0].aSequence.charAt(cIndex-1);
        
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o2, SeqInfo o1) {
                    int len1=o1.aSequence.length();
                    int len2=o2.aSequence.length();
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    char c1=o1.aSequence.charAt(cIndex-1);
                    char c2=o2.aSequence.charAt(cIndex-1);
                    if (c1==r1 && c2!=r1) return 1;
                    if (c1!=r1 && c2==r1) return -1;
                    if (c1<c2) return -1;
                    if (c1>c2) return 1;
                    return 0;
            }
            
        };
        sortSequences(c);        
    }

    /**
     * Reverse of mnuSortCodonNonRef, by swapped parameters.
     */
    private void mnuSortCodonNonRefRevActionPerformed(ActionEvent evt) {    
        final int cIndex = clickedCursor.getCharIndex();
        // Same check as the forward version, falling back to the forward codon sort.
        if (aSeqs.items[0].aSequence.length()-2 < cIndex ) {
            mnuSortCodonActionPerformed(null);
            return;
        }
        final String r1=aSeqs.items[0].aSequence.substring(cIndex-1,cIndex+2);
        
        Comparator c=new Comparator<SeqInfo>() {

            @Override
            public int compare(SeqInfo o2, SeqInfo o1) {
                    int len1=o1.aSequence.length()-2;
                    int len2=o2.aSequence.length()-2;
                    if (len1<cIndex && len2<cIndex) return 0;
                    if (len1>=cIndex && len2<cIndex) return -1;
                    if (len1<cIndex && len2>=cIndex) return 1;
                    
                    String c1=o1.aSequence.substring(cIndex-1,cIndex+2);
                    String c2=o2.aSequence.substring(cIndex-1,cIndex+2);
                    boolean isRef1=r1.equals(c1);
                    boolean isRef2=r1.equals(c2);
                    if (isRef1 && !isRef2) return 1;
                    if (!isRef1 && isRef2) return -1;
                    if (isRef1 && isRef2) return 0;
                    return c1.compareTo(c2);
            }
            
        };
        sortSequences(c);        
    }
    
    private void mnuFindActionPerformed(ActionEvent evt) { 
        find();
    }
    
     /**
     * Queries user for a query that is then sent to finder class.
     */
    private void find( ) {
        // Empty or cancelled input, or a query that filters to nothing, ends quietly. The match
        // index from finder becomes the scroll value, which makes the match the leftmost column,
        // and the cursor goes to the first visible column.
        String qry = JOptionPane.showInputDialog(this, "Enter sequence to find");
        if ( qry == null || qry.length() == 0) return;
        qry = DNA.filterSequence(qry);
        if ( qry == null || qry.length() == 0) return;
        int lIndex = clickedCursor.getLineIndex();
        // A cursor band past the last row has no text to search.
        if (lIndex >= aSeqs.length) return;
        String seq = aSeqs.items[lIndex].aSequence.toString();
        finder.setSequence(seq);
        finder.reset();
        int index = finder.find(qry);
        if (index>-1) {
            seqPanel.hScroll.setValue(index);
            clickedCursor.setCharIndex(1);
        } else {
            JOptionPane.showMessageDialog(this, "Sequence not found");
        }
    }
    
    private void findNext( ) {
        // Without a stored query this falls back to asking for one.
        if ( !finder.hasQuery( )) {
            find();
        } else {
            int index = finder.findNext( );
                if ( index > -1 ) {
                    seqPanel.hScroll.setValue(index);
                    clickedCursor.setCharIndex(1);
                } else {
                    JOptionPane.showMessageDialog(this, "Sequence not found");
                }
        } 
    }
    
    private void mnuFindNextActionPerformed(ActionEvent evt) {                                       
        findNext();
    }

    private void toggleColumnMode(){
        // Only flips the flag; the cursor is pinned to row 0 at its next move, and the new state
        // is printed to standard output.
        columnMode = !columnMode;
        System.out.println("column mode: " + columnMode);
    }


    /**
     * Starts the program: java -jar music.jar REFERENCE [SEQUENCES...]. Opens the main window,
     * loads the tool plug-ins, the reference (without an argument the open dialog asks for one)
     * and the sequences of the further files, puts one alignment of them in the tree and opens the
     * editor on it.
     */
    public static void main( final String args[ ] ) {
        try{
            // A look-and-feel failure is printed and startup goes on with the default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event dispatch thread: main window, plug-ins, then the reference
                // from args[0] or from the open dialog.
                Globals.mainForm = new FrmMain();
                Globals.mainForm.setVisible(true);
                Globals.updatePlugins();
                if (args.length > 0) {
                    Globals.loadGBRef(new File(args[0]));
                } else {
                    Globals.loadGBRef();
                }
                DefaultTreeModel tm = (DefaultTreeModel) TreeNodes.tree.getModel();
                ArrayList<NodeSeq> seqs = new ArrayList<>();
                // Each further argument is read as a sequence file; a file that cannot be read is
                // logged and the rest still load.
                for (int x = 1; x < args.length; x++) {
                    try {
                        for (NodeSeq seq : NodeSeq.load(new File(args[x]))) {
                            tm.insertNodeInto(seq, TreeNodes.nodeClones, TreeNodes.nodeClones.getChildCount());
                            seqs.add(seq);
                        }
                    } catch (IOException ex) {
                        Globals.frmStatus.addLog("  Could not read " + args[x] + ": " + ex.getMessage(), true, false, Color.ORANGE);
                    }
                }
                // The alignment is built from the reference node, the ROI folder and the loaded
                // sequences, added to the tree and opened; with no sequence files it is built from
                // an empty list.
                NodeAlignment node = new NodeAlignment("Alignment", TreeNodes.nodeRefSeq, TreeNodes.nodeROIFolder, seqs);
                tm.insertNodeInto(node, TreeNodes.nodeClones, TreeNodes.nodeClones.getChildCount());
                TreeNodes.tree.expandNode(TreeNodes.nodeClones);
                TreeNodes.tree.expandNode(TreeNodes.nodeROIFolder);
                Globals.mainForm.openEditor(node);
            }
        });
    }

    /**
     * Applies the given changes to the editor, e.g. redrawing, regenerating the
     * numbering or consensus, removing common gaps or placing the cursor.
     * @param events the changes that took place
     */
    @Override
    public void propertyChanged(final ChangeEvent... events) {
        // Events run in the order given, so a caller decides whether the cursor is placed before
        // or after gaps are recalculated.
        for ( final ChangeEvent event : events  ) {
            switch (event.propertyID) {
                case MuSICUndoManager.STATE_CHANGED:
                    //undo manager state changed
                    mnuUndo.setEnabled(undoManager.canUndo());
                    // Menu items and toolbar buttons follow the manager, and the changed flag
                    // follows canUndo, so undoing every step clears the unsaved marker.
                    mnuUndo.setToolTipText(undoManager.getUndoName());
                    mnuRedo.setEnabled(undoManager.canRedo());
                    mnuRedo.setToolTipText(undoManager.getRedoName());
                    cmdUndo.setEnabled(undoManager.canUndo());
                    cmdUndo.setToolTipText(undoManager.getUndoName());
                    cmdRedo.setEnabled(undoManager.canRedo());
                    cmdRedo.setToolTipText(undoManager.getRedoName());
                    setChanged(undoManager.canUndo());
                    break;
                case PROPERTY_REDRAW_NEEDED:
                    reDraw(true);
                    break;
                case PROPERTY_REGEN_NUMBERS:
                    genNumbering();
                    break;
                case PROPERTY_REGEN_CONSENSUS:
                    genConsensus();
                    break;
                case PROPERTY_RECALCULATE_GAPS:
                    // No index means the whole reference; otherwise oldValue is the column and
                    // newValue the reverse flag for recalculateGaps(int, boolean).
                    if (event.oldValue==null) {
                        recalculateGaps();
                    } else {
                        recalculateGaps((Integer)event.oldValue,(Boolean)event.newValue);
                    }
                    break;
                case PROPERTY_REDRAW_NAMES:
                    namesPanel.repaint();
                    break;
                case PROPERTY_PLACE_CURSOR:
                    //moves cursor to charIndex,seqIndex
                    //oldValue=charIndex, newValue=seqIndex
                    final int cCharIndex = (Integer) event.oldValue;
                    final int cLineIndex = (Integer) event.newValue;
                    boolean changedRow=(cLineIndex!=clickedCursor.getLineIndex());
                    goToCharIndex(cCharIndex);
                    if (changedRow) {
                        goToLineIndex(cLineIndex);
                        namesPanel.displayPanel.repaint();
                    }
                    setLblROI();
                    break;
            }
        }
    }

    private JSplitPane jSplitPane1;
    private StatusLabel lblROI;
    private JMenu mnuSequence;
    private JMenu mnuSort;
    /**
     * Left side of the split pane; its horizontal bar sets xNameOffset and its paint callback goes
     * to namesDisplayPaint.
     */
    private ExtendedScrollPanel namesPanel;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator21;
    private JToolBar.Separator jSeparator3;
    private JToolBar.Separator jSeparator19;
    private JButton cmdExit;    
    private JButton cmdRedo;    
    private JButton cmdSave;    
    private JButton cmdUndo;    
    private JMenuBar mainMenuBar;
    private JToolBar mainToolBar;    
    /**
     * Right side of the split pane; its bars drive offsetX and offsetY and its paint callback goes
     * to seqDisplayPaint.
     */
    private ExtendedScrollPanel seqPanel;
    private JMenu mnuEdit;
    private JMenu mnuFile;    
    private JMenu mnuHelp;
    private JMenuItem mnuFindNext;    
    private JMenuItem mnuInsertMode;    
    private JMenuItem mnuColumnMode;    
    private JMenuItem mnuFind;    
    private JMenuItem mnuBold;
    private JMenuItem mnuClose; 
    private JMenuItem mnuCollapseLeft;
    private JMenuItem mnuCollapseRight;
    private JMenuItem mnuCopy;
    private JMenuItem mnuDelLeft;
    private JMenuItem mnuDelRight;
    private JMenuItem mnuEnd;
    private JMenuItem mnuFirstSeq;
    private JMenuItem mnuHome;
    private JMenuItem mnuLastSeq;
    private JMenuItem mnuMoveSeqDown;
    private JMenuItem mnuMoveSeqUp;
    private JMenuItem mnuNextMM;
    private JMenuItem mnuPageDown;
    private JMenuItem mnuPageUp;
    private JMenuItem mnuPrevMM;
    private JMenuItem mnuRedo;
    private JMenuItem mnuSave;
    private JMenuItem mnuShiftLeft;
    private JMenuItem mnuShiftRight;
    private JMenuItem mnuShowHelp;
    private JMenuItem mnuSortCodon;
    private JMenuItem mnuSortCodonNonRef;
    private JMenuItem mnuSortCodonRev;
    private JMenuItem mnuSortCodonNonRefRev;
    private JMenuItem mnuSortCurrent;
    private JMenuItem mnuSortCurrentNonRef;
    private JMenuItem mnuSortCurrentRev;
    private JMenuItem mnuSortCurrentNonRefRev;
    private JMenuItem mnuUndo;

}
