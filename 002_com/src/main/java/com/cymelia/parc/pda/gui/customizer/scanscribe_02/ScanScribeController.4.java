package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.gui.BaseController;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.InputHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenStateEdit;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;

/**
 * Controller for ScanScribe page editing: moving, grouping and z-ordering
 * of the selected tokens.
 */
public class ScanScribeController extends BaseController implements InputHandler {

    PageEditorPanel canvas;

    DrawingCanvas view;

    public int mode5 = 0;

    public boolean enabled = true;

    public JCheckBoxMenuItem checkItem = null;

    public JCheckBoxMenuItem bitmapToggle = null;

    public boolean dirty = false;

    public boolean locked2 = false;

    public static int counter;

    public int count2;

    /**
     * Bounds of the selection, its wrappers and its indicators, as last
     * computed by computeBounds.
     */
    private BoundingBoxDelegate bounds;

    public DList history;

    public Page callback;

    public PixelBitmap selection = null;

    public String pendingText = null;

    public BitmapObject selectedBitmap;

    public BitmapObject bitmap;

    public static BitmapObject candidateBitmap;

    public BoundingBoxDelegate bounds2;

    /**
     * Tokens of the page, in z-order.
     */
    public DList tokens = null;

    /**
     * Currently selected tokens.
     */
    public DList selection2 = new DList();

    public DList removedTokens;

    public DList baseList = new DList();

    public DList indicators = new DList();

    public SceneNode currentToken = null;

    public CompositePart anchorToken = null;

    public static boolean inverted;

    public void clearGroup() {
        anchorToken = null;
    }

    public void moveTokens(int dx, int dy) {
        if (selection2 == null) {
            return;
        }
        float zoom = view.getZoom();
        float x = dx / zoom;
        float y = dy / zoom;
        for (Enumeration e =  selection2.elements();e.hasMoreElements();) {
            Node2 bt = (Node2)
                    e.nextElement();
            if (bt instanceof CurveSink) {
                ((CurveSink) bt).addPoint(x, y);
            } else {
                Logger.log(decode("") + bt);
            }
        }
        for (Enumeration e =  baseList.elements();e.hasMoreElements();) {
            Node2 bt = (Node2)
                    e.nextElement();
            if (bt instanceof CurveSink) {
                ((CurveSink) bt).addPoint(x, y);
            } else {
                Logger.log(decode("") + bt);
            }
        }
        for (Enumeration e =  indicators.elements();e.hasMoreElements();) {
            Node2 bt = (Node2)
                    e.nextElement();
            if (bt instanceof CurveSink) {
                ((CurveSink) bt).addPoint(x, y);
            } else {
                Logger.log(decode("") + bt);
            }
        }
    }

    public BoundsHolder computeBounds() {
        BoundingBoxDelegate box1 = BoundingBoxDelegate.union(selection2);
        BoundingBoxDelegate box2 = BoundingBoxDelegate.union(baseList);
        BoundingBoxDelegate box3 = BoundingBoxDelegate.union(indicators);
        if (box1 != null && box2 != null) {
            bounds = new BoundingBoxDelegate();
            GeometryUtils.expandBox(bounds, box1, box2);
        } else if (box1 != null) {
            bounds = box1;
        } else if (box2 != null) {
            bounds = box2;
        } else {
            bounds = null;
        }
        if (bounds != null) {
            bounds.inflate(Bitmap.padding + 1);
        }
        if (box3 != null) {
            GeometryUtils.expandBox(bounds, bounds, box3);
        }
        return bounds;
    }

    public void clearIndicators() {
        for (Enumeration e =  indicators.elements();e.hasMoreElements();) {
            ss02_Controller$EncirclingRegionIndicator bti =
                    (ss02_Controller$EncirclingRegionIndicator) e.nextElement();
            canvas.deselectItem(bti);
        }
        indicators = new DList();
    }

    /**
     * Releases the current wrappers, then wraps each selected bitmap and
     * stroke in a new wrapper; other selected tokens are kept as they are.
     */
    public void refreshWrappers() {
        for (Enumeration e =  baseList.elements();e.hasMoreElements();) {
            Node2 bt2 = (Node2)
                  e.nextElement();
            if (bt2 instanceof BitmapGraphicObject) {
                BitmapObject bo = ((BitmapGraphicObject) bt2).bitmap;
                canvas.setFlags(bo, 0L, 0L);
            } else if (bt2 instanceof PenStrokeGraphicObject) {
                PenStroke bo = ((PenStrokeGraphicObject) bt2).stroke;
                canvas.setFlags(bo, 0L, 0L);
            } else {
                canvas.deselectItem(bt2);
            }
        }
        baseList = new DList();
        for (Enumeration e =  selection2.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            if (token instanceof BitmapObject) {
                canvas.setFlags(token, 0L, -4611686018427387904L);
                BitmapGraphicObject bt3 = new BitmapGraphicObject(this, (BitmapObject) token);
                baseList.add(bt3);
            } else if (token instanceof PenStroke) {
                canvas.setFlags(token, 0L, -4611686018427387904L);
                PenStrokeGraphicObject pt3 = new PenStrokeGraphicObject(this, (PenStroke) token);
                baseList.add(pt3);
            } else {
                baseList.add(token);
            }
        }
        canvas.getCanvas().repaint();
    }

    /**
     * Changes the z-order of the selected items so that they are at the front of the page.
     */
    public void bringToFront() {
        DList canvasList = canvas.getItems();
        DList itemsToMove = new DList();
        clearSelection2();
        for (Enumeration e =  tokens.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            if (selection2.contains(token)) {
                itemsToMove.add(token);
            }
        }
        for (Enumeration e =  itemsToMove.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            tokens.remove(token);
            tokens.add(token);
            canvasList.remove(token);
            canvasList.add(token);
        }
        canvas.repaintCanvas();
    }

    /**
     * Changes the z-order of the selected items so that they are at the back of the page.
     */
    public void sendToBack() {
        DList canvasList = canvas.getItems();
        DList itemsToMove = new DList();
        clearSelection2();
        for (Enumeration e =  tokens.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            if (selection2.contains(token)) {
                itemsToMove.add(token);
            }
        }
        itemsToMove.reverse();
        for (Enumeration e =  itemsToMove.elements();e.hasMoreElements();) {
            SceneNode token = (SceneNode)
                    e.nextElement();
            tokens.remove(token);
            tokens.insert(0, token);
            canvasList.remove(token);
            canvasList.insert(0, token);
        }
        canvas.repaintCanvas();
    }

    /** @param aToken - set the current token on this Model. */
    public void setCurrentToken(SceneNode aToken) {
        currentToken = aToken;
    }

    /** @return SceneNode - the current token. */
    public SceneNode getCurrentToken() {
        return currentToken;
    }

    /**
     * Finds the group that holds exactly the selected tokens, or makes a
     * new one around them when there is none.
     */
    public void groupSelection() {
        if (selection2.size() < 2) {
            Logger.log(decode(""));
            anchorToken = null;
            return;
        }
        anchorToken = findGroup(selection2);
        if (anchorToken == null) {
            anchorToken = new CompositePart((DList)
                    selection2.clone(), false);
            Logger.log(decode("") + anchorToken.toString());
        } else {
            Logger.log(decode("") + anchorToken.toString());
            return;
        }
    }

    /**
     * @return false if there is no current group, or if the first of its
     * items still lists it as a support object; true once it is linked.
     */
    public boolean ungroupCurrent() {
        if (anchorToken != null) {
            CompositePart gt = anchorToken;
            if (((SceneNode) gt.getSupportItems().at(0)).
                    collectSupportObjects().contains(gt)) {
                return false;
            } else {
                gt.linkParts();
                return true;
            }
        }
        return false;
    }

    public void releaseGroup() {
        if (anchorToken != null) {
            Logger.log(decode("") + anchorToken.toString());
            anchorToken.recomputeBox();
        } else {
            Logger.log(decode(""));
        }
    }

    /**
     * Relinks the parts of the given group.
     * @param t1  a CompositePart
     */
    public void flushGroup(CompositePart t1) {
        if (t1 == null) {
            Logger.log(decode(""));
        }
        t1.relinkParts();
    }

    public void flushGroups(DList list) {
        DList tokens = collectTokensFromList(list);
        for (Enumeration e =  tokens.elements();e.hasMoreElements();) {
            flushGroup((CompositePart) e.nextElement());
        }
    }

    /** @return CompositePart - the group of the first token that holds
     * exactly these tokens, or null if there is none. The list is sorted.
     */
    public CompositePart findGroup(DList selection3) {
        int i = 0;
        SceneNode token = (SceneNode) selection3.at(i);
        Sorting.sort(selection3, Node2.orderPredicate);
        for (Enumeration e =  token.getChildren().elements();e.hasMoreElements();) {
            RelatedToken rt = (RelatedToken)
                    e.nextElement();
            if (rt instanceof CompositePart) {
                boolean b = selection3.equals(
                        ((CompositePart) rt).getSupportList().red());
                if (b) {
                    return (CompositePart) rt;
                }
            }
        }
        return null;
    }

    /**
     * For each group of the given tokens, makes new groups of its selected
     * and unselected children as needed and relinks the group's parts.
     * @param splitGroups  make a new group only of the children of each
     * group that are not selected.
     * @param remove  with splitGroups, leave a group whose children are all
     * selected as it is.
     * @return DList one edit per relinked group and per new group, in
     * reverse order.
     */
    public DList buildGroups(DList selection2, boolean splitGroups, boolean remove) {
        DList orphans = new DList();
        DList newGroups = new DList();
        DList deltaComs = new DList();
        DList tokens2 = collectTokensFromList(selection2);
        Logger.log(decode(""));
        TokenDisplay.displayList(tokens2);
        TokenDisplay.clickedPoints = tokens2;
        for (Enumeration e =  tokens2.elements();e.hasMoreElements();) {
            CompositePart cp = (CompositePart) e.nextElement();
            // cleared when cp is to be left as it is
            boolean release = true;
            // selected children of cp
            DList selectedChildren = PdaUtils.listIntersection(selection2, cp.getSupportItems());
            Logger.log(decode("") + cp.toString() + decode("") + decode("") + splitGroups);
            TokenDisplay.displayList(cp.filterOverlapping(selectedChildren));
            if (splitGroups) {
                DList uncoveredChildren = PdaUtils.listDifference(cp.getSupportItems(), selection2);
                if (uncoveredChildren.size() > 1) {
                    CompositePart t2 = findGroup(uncoveredChildren);
                    if (t2 == null || t2 == cp) {
                        t2 = new CompositePart(uncoveredChildren, false);
                        t2.reparentTo(cp);
                        newGroups.add(t2);
                        Logger.log(decode("") + t2.toString() + decode("")
                                + uncoveredChildren.size() + decode(""));
                    }
                }
                if (remove && uncoveredChildren.size() == 0) {
                    release = false;
                }
            } else if (cp.filterOverlapping(selectedChildren).size() == selectedChildren.size()) {
                if (selectedChildren.size() > 1) {
                    CompositePart t3 = findGroup(selectedChildren);
                    if (t3 == null || t3 == cp) {
                        t3 = new CompositePart(selectedChildren, false);
                        t3.reparentTo(cp);
                        newGroups.add(t3);
                        Logger.log(decode("") + t3.toString() + decode("")
                                + selectedChildren.size() + decode(""));
                    }
                }
                DList uncoveredChildren = PdaUtils.listDifference(cp.getSupportItems(), selection2);
                if (uncoveredChildren.size() > 1) {
                    CompositePart t2 = findGroup(uncoveredChildren);
                    if (t2 == null || t2 == cp) {
                        t2 = new CompositePart(uncoveredChildren, false);
                        t2.reparentTo(cp);
                        newGroups.add(t2);
                        Logger.log(decode("") + t2.toString() + decode("")
                                + uncoveredChildren.size() + decode(""));
                    }
                }
            } else {
                CompositePart t2 = new CompositePart(cp.getSupportItems(), false);
                Logger.log(decode("") + t2.toString() + decode("") + cp.toString()
                        + decode("") + cp.getSupportItems().size());
                t2.reparentTo(cp);
                newGroups.add(t2);
            }
            if (release) {
                // relink the parts of cp and record it
                cp.relinkParts();
                orphans.add(cp);
            }
        }
        Logger.log(decode("") + orphans.size() + decode("") + newGroups.size() + decode(""));
        for (Enumeration e =  orphans.elements();e.hasMoreElements();) {
            CompositePart token2 = (CompositePart)
                    e.nextElement();
            deltaComs.add(new TokenStateEdit(token2, this));
        }
        for (Enumeration e =  newGroups.elements();e.hasMoreElements();) {
            CompositePart token1 = (CompositePart)
                    e.nextElement();
            deltaComs.add(new TokenEdit(token1, this));
        }
        deltaComs.reverse();
        return deltaComs;
    }

}
