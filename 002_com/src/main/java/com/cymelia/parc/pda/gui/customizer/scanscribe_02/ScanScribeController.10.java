package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import Maps.ImageMap;
import Maps.Map;
import Maps.MapBundle;
import Maps.MapParameters;
import Maps.MapRunner;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.AgglomerationNode;
import com.cymelia.parc.pda.clustering.AgglomerativeClusterer;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Region;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.RichTextPane;
import com.cymelia.parc.pda.profiling.Profiler;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.AgglomeratedToken;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ScanScribeController extends ListHandler implements Adjustable {

    PageEditorPanel canvas;
    DrawingCanvas view;

    public zzzziCustomizer customizer;
    public int mode = 0;
    public boolean active = true;
    public JCheckBoxMenuItem checkItem = null;
    public JCheckBoxMenuItem toggleItem = null;
    public JMenuItem cancelItem = null;
    public boolean handInputEnabled = false;
    public int count;
    private boolean initialized;
    private boolean pending;
    public String caption = decodeString("");
    public int depth = 2;
    public DList tokenList;
    public Region region = null;
    public String label = null;
    public BitmapObject currentBitmap;
    public DList selection2 = new DList();
    public CompositePart currentGroup = null;
    public DList groupList = new DList();
    public Polygon outline;
    public float anchorX;
    public float anchorY;
    public int pointCount;
    public boolean finished = false;

    public static DList ridgeList;
    public static DList riverList;
    public static DList riverA;
    public static DList riverB;
    public static DList riverC;
    public static DList riverD;
    public static DList riverE;
    public static DList riverF;
    public static DList riverG;
    public static DList riverCores;
    public static DList finalRiverList;
    public static DList riverSet;
    public static DList hullList;
    public static DList hullSource;
    public static DList riverSeeds;

    public transient RichTextPane canvas2 = null;
    public int textStyle;
    public String fontFamily;
    public boolean textLocked = false;
    public static boolean inverted;

    // Turns the selected ink into bitmap tokens, curves, groups and rivers.
    public void processInk() {
        Logger.log(decodeString(""));
        try {
            if (cancelItem != null) {
                cancelItem.setEnabled(false);
            }
            if (selection2.size() < 1) {
                return;
            }
            removeTokens(selection2);
            canvas.deselectItems(selection2, false);
            flushGroups(selection2);
            Enumeration enumeration = selection2.elements();
            while (enumeration.hasMoreElements()) {
                RelatedToken token = (RelatedToken) enumeration.nextElement();
                if (token instanceof PenStroke) {
                    addToken(token);
                    canvas.addItem(token);
                    selection2.remove(token);
                }
                if (!(token instanceof BitmapObject)) {
                    Logger.log(new StringBuffer(decodeString(""))
                            .append(token.toString()).toString());
                    continue;
                }
                BitmapObject object = (BitmapObject) token;
                if (!object.getBitmap().isPrepared()) {
                    object.getBitmap().prepare();
                }
            }

            Bitmap bitmap = BitmapObject.mergeToBitmap(selection2);
            Profiler.start();
            Bitmap bitmapCopy = bitmap.copy();
            Logger.log(new StringBuffer(decodeString(""))
                    .append(bitmap.toString()).toString());
            Profiler.mark(decodeString(""));
            Map map = bitmap.toMap();
            MapParameters parameters = new MapParameters();
            DList createdObjects = new DList();
            DList curves = new DList();
            DList components = new DList();
            MapBundle bundle = MapRunner.buildResult((ImageMap) map, parameters);
            DList pieces = bundle.getThumbnails();
            pieces.splice(0, bundle.getBitmaps());
            DList curveArrays = bundle.getCurveArrays();
            GeometryUtils.broadcastOffset(bitmap.getOffsetX(), bitmap.getOffsetY(), pieces);
            GeometryUtils.broadcastOffset(bitmap.getOffsetX(), bitmap.getOffsetY(), curveArrays);
            DList nearPieces = VoronoiRidgeSegment.filterFarBitmaps(pieces);
            Profiler.mark(decodeString(""));

            Enumeration pieceEnumeration = nearPieces.elements();
            while (pieceEnumeration.hasMoreElements()) {
                Bitmap piece = bitmap.extract((Bitmap) pieceEnumeration.nextElement());
                RelatedToken pieceObject = new BitmapObject(piece);
                createdObjects.add(pieceObject);
                components.add(pieceObject);
                pieceObject.setActive(true);
                addToken(pieceObject);
                canvas.addItem(pieceObject);
            }
            Profiler.mark(decodeString(""));

            Enumeration curveEnumeration = curveArrays.elements();
            while (curveEnumeration.hasMoreElements()) {
                CurveArray array = (CurveArray) curveEnumeration.nextElement();
                Bitmap curveBitmap = array.toBitmap(true);
                curveBitmap.normalize();
                Bitmap extracted = bitmap.extract(curveBitmap);
                if (extracted == null) {
                    continue;
                }
                BitmapObject object = new BitmapObject(extracted);
                canvas.addItem(object);
                CurvilinearObject curve = new CurvilinearObject(array, object);
                object.setCurve(curve);
                createdObjects.add(object);
                object.setActive(true);
                addToken(object);
                canvas.addItem(object);
                curves.add(curve);
            }

            DList curveList = curves;
            riverSeeds = curves;
            Profiler.mark(decodeString(""));
            SimpleEndLink.linkEnds(curveList);
            DList closedPaths = ClosedPathObject.findClosedPaths(curveList, 0);
            TokenDisplay.closedPaths = closedPaths;
            Profiler.mark(decodeString(""));
            DList openCurves = TokenDisplay.findOpenCurves(curveList);
            TokenDisplay.openCurves = openCurves;
            DList groups = new DList();
            Profiler.mark(decodeString(""));
            Logger.log(decodeString(""));

            // One group per closed path whose tokens are not grouped yet.
            Enumeration pathEnumeration = closedPaths.elements();
            while (pathEnumeration.hasMoreElements()) {
                ClosedPathObject object = (ClosedPathObject) pathEnumeration.nextElement();
                DList pathCurves = object.getCurves();
                if (pathCurves != null && pathCurves.size() > 0) {
                    DList members = CurvilinearObject.toTokens(pathCurves);
                    if (findGroup(members) == null) {
                        CompositePart group = new CompositePart((DList) members.clone(),
                                true);
                        group.setSource((RelatedToken) object);
                        Logger.log(new StringBuffer(decodeString(""))
                                .append(group.toString())
                                .append(decodeString(""))
                                .append(members.size())
                                .append(decodeString(""))
                                .append(object.toString()).toString());
                        Enumeration memberEnumeration = members.elements();
                        while (memberEnumeration.hasMoreElements()) {
                            ((RelatedToken) memberEnumeration.nextElement())
                                    .addGroup((AgglomeratedToken) group);
                        }
                        groups.add(group);
                    }
                }
            }

            // One group per open curve whose tokens are not grouped yet.
            Logger.log(decodeString(""));
            Enumeration openEnumeration = openCurves.elements();
            while (openEnumeration.hasMoreElements()) {
                CurvilinearObject object = (CurvilinearObject) openEnumeration.nextElement();
                DList linkedCurves = object.getLinkedCurves();
                if (linkedCurves != null && linkedCurves.size() > 0) {
                    DList members = CurvilinearObject.toTokens(linkedCurves);
                    if (findGroup(members) == null) {
                        CompositePart group = new CompositePart((DList) members.clone(),
                                true);
                        group.setSource((RelatedToken) object);
                        Logger.log(new StringBuffer(decodeString(""))
                                .append(group.toString())
                                .append(decodeString(""))
                                .append(members.size())
                                .append(decodeString(""))
                                .append(object.toString()).toString());
                        Enumeration memberEnumeration = members.elements();
                        while (memberEnumeration.hasMoreElements()) {
                            ((RelatedToken) memberEnumeration.nextElement())
                                    .addGroup((AgglomeratedToken) group);
                        }
                        groups.add(group);
                    }
                }
            }

            TokenDisplay.groups = groups;
            Profiler.mark(decodeString(""));
            Profiler.mark(decodeString(""));
            DList componentList = components;
            VoronoiRidgeSegment.setInfluence(5.0F);
            ridgeList = VoronoiRidgeSegment.buildSegments(bitmapCopy, componentList);
            Profiler.mark(decodeString(""));
            BitmapObject.updateAll(componentList);
            Profiler.mark(new String(new StringBuffer(decodeString(""))
                    .append(componentList.size()).toString()));
            AgglomerativeClusterer.setMergeMode(2);
            AgglomerationNode root = (AgglomerationNode) AgglomerativeClusterer.cluster(componentList);
            if (root == null) {
                return;
            }
            Profiler.mark(decodeString(""));
            DList sortedNodes = root.getSortedNodes();
            DList clusters = AgglomerativeClusterer.aboveThreshold(AgglomerativeClusterer.belowThreshold(sortedNodes,
                    0.8F), 0.2F);
            DList rivers = BORiver.fromClusters(clusters);
            DList firstRivers = BORiver.fromTokens(componentList);
            DList firstCombined = BORiver.combine(firstRivers, rivers);
            DList firstReduced = BORiver.reduce(firstCombined);
            BORiver.refine(firstReduced);
            DList secondRivers = BORiver.fromTokens(componentList);
            DList secondCombined = BORiver.combine(secondRivers, firstReduced);
            DList secondReduced = BORiver.reduce(secondCombined);
            DList thirdRivers = BORiver.fromTokens(componentList);
            DList thirdCombined = BORiver.combine(thirdRivers, secondReduced);
            DList selectedRivers = BORiver.select(thirdCombined);
            riverList = componentList;
            hullList = sortedNodes;
            hullSource = clusters;
            riverA = rivers;
            riverB = firstRivers;
            riverC = firstCombined;
            riverD = firstReduced;
            riverE = secondRivers;
            riverA = rivers;
            riverF = secondCombined;
            riverG = secondReduced;
            riverCores = thirdRivers;
            riverSet = thirdCombined;
            finalRiverList = selectedRivers;
            DList riverGroups = new DList();
            Profiler.mark(decodeString(""));

            Enumeration riverEnumeration = PdaUtils.unionCopies(thirdCombined,
                    selectedRivers).elements();
            while (riverEnumeration.hasMoreElements()) {
                BORiver river = (BORiver) riverEnumeration.nextElement();
                CompositePart group = new CompositePart(river.getTokens(),
                        true);
                group.setSource((RelatedToken) river);
                riverGroups.add(group);
                Enumeration supportEnumeration = group.getSupportItems().elements();
                while (supportEnumeration.hasMoreElements()) {
                    ((RelatedToken) supportEnumeration.nextElement())
                            .addGroup((AgglomeratedToken) group);
                }
            }
            canvas.repaintCanvas();
            finished = true;
        } finally {
            Profiler.stop();
        }
    }

    public RichTextPane showCanvas() {
        getPageEditor().getFrame();
        Container container = getPageEditor().getCanvas();
        createCanvas();
        container.add(canvas2);
        container.validate();
        return canvas2;
    }

    public void createCanvas() {
        if (canvas2 == null) {
            canvas2 = new RichTextPane(this, 0);
            canvas2.setOpaque(false);
            TextStringBitmapObject.setEditor(canvas2);
        }
    }

    public void setText(String fontFamily) {
        boolean changed = false;
        int answer = 1;
        if (textLocked) {
            return;
        }
        if (canvas2 == null) {
            showCanvas();
            canvas2.setVisible(false);
            canvas2.enablePan();
        }
        if (canvas2 != null && canvas2.isVisible()) {
            canvas2.applyFontFamily(fontFamily);
            this.fontFamily = fontFamily;
            return;
        }
        new DList();
        Enumeration enumeration = selection2.elements();
        while (enumeration.hasMoreElements()) {
            RelatedToken token = (RelatedToken) enumeration.nextElement();
            if (token instanceof TextStringBitmapObject) {
                ((TextStringBitmapObject) token).setText(fontFamily);
                changed = true;
            }
        }
        // When selected text objects were changed, the new value is kept only after confirmation.
        if (changed) {
            answer = JOptionPane.showConfirmDialog(getPageEditor(),
                    decodeString(""),
                    decodeString(""), 0);
        }
        if (!changed || answer == 0) {
            this.fontFamily = fontFamily;
        }
        canvas.repaintCanvas();
    }
}
