package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.AgglomerativeClusterer;
import com.cymelia.parc.pda.clustering.ClusterMerge;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Region;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class ScanScribeController extends ListHandler implements Adjustable {

	DrawingCanvas canvas;
	PageEditorPanel panel;
	public ScanScribeCustomizer customizer;
	public int mode5 = 0;
	public boolean enabled = true;
	public JCheckBoxMenuItem checkItem = null;
	public JCheckBoxMenuItem bitmapToggle = null;
	public JMenuItem cancelItem = null;
	public boolean dirty = false;
	public int level;
	private boolean pending;
	private boolean active;
	public String defaultName = decodeString("");
	public String caption = decodeString("");
	public int clusterCount = 2;
	public Region region = null;
	public BitmapObject selectedBitmap;
	public DList selection2 = new DList();
	public Path path;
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
	public static boolean flowFlag;

    /** Builds bitmap objects, clusters and river groups from the current selection. */
    public void clusterStrokes() {
        try {
            Logger.log(decodeString(""));
            try {
                if (selection2.size() < 1) {
                    return;
                }
                removeTokens(selection2);
                canvas.deselectItems(selection2, false);
                flushGroups(selection2);
                Enumeration e = selection2.elements();
                // hand pen strokes back to the page, prepare the bitmaps
                while (e.hasMoreElements()) {
                    SceneNode o = (SceneNode) e.nextElement();
                    if (o instanceof PenStroke) {
                        addToken(o);
                        canvas.addItem(o);
                        selection2.remove(o);
                    }
                    if (!(o instanceof BitmapObject)) {
                        Logger.log(new StringBuffer(decodeString("")).append(o.toString()).toString());
                        continue;
                    }
                    BitmapObject object = (BitmapObject) o;
                    if (object.getBitmap().isPrepared()) {
                        continue;
                    }
                    object.getBitmap().prepare();
                }

                Bitmap bitmap = BitmapObject.mergeToBitmap(selection2);
                ObjectVisitor.enable();
                Bitmap outline = bitmap.getOutline();

                Logger.log(new StringBuffer(decodeString("")).append(bitmap.toString()).toString());

                ObjectVisitor.log(decodeString(""));
                DList midPoints = bitmap.splitByOutline(outline);
                ObjectVisitor.log(decodeString(""));

                Enumeration me = VoronoiRidgeSegment.filterFarBitmaps(midPoints).elements();

                if (cancelItem != null) {
                    cancelItem.setEnabled(false);
                }

                ObjectVisitor.log(decodeString(""));
                DList bitmapList = new DList();
                while (me.hasMoreElements()) {
                    Bitmap m = (Bitmap) me.nextElement();
                    SceneNode o = new BitmapObject(m);
                    bitmapList.add(o);
                    o.setSelfIncluded(true);
                    addToken(o);
                    canvas.addItem(o);
                }

                DList clusterList = BitmapObject.filterCluster(bitmapList);

                ObjectVisitor.log(decodeString(""));
                VoronoiRidgeSegment.setInfluence(5.0F);
                VoronoiRidgeSegment.buildSegments(outline, clusterList);
                DList ridges = VoronoiRidgeSegment.ridgeSegments;
                DList gaps = VoronoiRidgeSegment.unusedSegments;
                DList unglued = VoronoiRidgeSegment.bitmapList;
                ridgeList = ridges;

                ObjectVisitor.log(decodeString(""));
                BitmapObject.updateAll(clusterList);

                ObjectVisitor.log(decodeString(""));

                AgglomerativeClusterer.setMergeMode(2);

                ClusterMerge merger = (ClusterMerge) AgglomerativeClusterer.cluster(clusterList);
                if (merger == null) {
                    return;
                }
                ObjectVisitor.log(decodeString(""));
                DList nodes = merger.getSortedNodes();
                DList disjointSets = AgglomerativeClusterer.aboveThreshold(
                        AgglomerativeClusterer.belowThreshold(nodes, 0.8F), 0.2F);

                DList rivers = BORiver.fromClusterNodes(disjointSets);
                riverA = (DList) rivers.clone();
                DList bitmapRivers = BORiver.fromBitmaps(clusterList);
                riverB = (DList) bitmapRivers.clone();
                DList combined = BORiver.combine(bitmapRivers, rivers);
                riverC = (DList) combined.clone();
                DList cores = BORiver.coalesce(combined);
                BORiver.prune(cores);
                riverD = (DList) cores.clone();

                // second pass over the bitmaps, joined with the pruned cores
                DList secondRivers = BORiver.fromBitmaps(clusterList);
                DList secondCombined = BORiver.combine(secondRivers, cores);
                DList secondCores = BORiver.coalesce(secondCombined);

                // third pass, whose result gives the final groups
                DList thirdRivers = BORiver.fromBitmaps(clusterList);
                DList coalesce = BORiver.combine(thirdRivers, secondCores);
                DList finalRivers = BORiver.finalRivers(coalesce);

                riverList = clusterList;
                hullList = nodes;
                hullSource = disjointSets;
                riverB = bitmapRivers;
                riverC = combined;
                riverD = cores;
                riverE = secondRivers;
                riverA = rivers;
                riverF = secondCombined;
                riverG = secondCores;
                riverCores = thirdRivers;
                riverSet = coalesce;
                finalRiverList = finalRivers;

                DList nodeList = new DList();

                ObjectVisitor.log(decodeString(""));

                Enumeration ep = PdaUtils.unionCopies(coalesce, finalRivers).elements();
                while (ep.hasMoreElements()) {
                    // one composite part per river, linked to each of its bitmaps
                    BORiver river = (BORiver) ep.nextElement();
                    CompositePart wholeBitmap = new CompositePart(river.getBitmaps(), true);
                    nodeList.add(wholeBitmap);
                    Enumeration eb = wholeBitmap.getSupportItems().elements();
                    while (eb.hasMoreElements()) {
                        ((SceneNode) eb.nextElement()).addChild((RelatedToken) wholeBitmap);
                    }
                }
                canvas.repaintCanvas();
                finished = true;
            } finally {
                ObjectVisitor.disable();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
