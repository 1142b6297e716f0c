/*
 * Drives a numeric interaction state kept in the controller from mouse events on the canvas, and
 * owns the context popup menu. The press handler records the press point and which button went
 * down. The drag handler starts a stroke, rectangle, grab, handle reshape or popup depending on
 * the current state. The move handler finishes what the drag started: a stroke or polygon becomes
 * a selection, a grab becomes a recorded move, a handle drag becomes a committed transform. The
 * fields strokeCount, subState and leftButtonDown carry choices from one call to the next. The
 * drag point stored by setDragMode and setGridX is the reference for every TOLERANCE test.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.BitmapObjectCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.MoveCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenEdit;
import com.cymelia.parc.pda.gui.listeners.MouseHandler;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Most fields are public because the controller and other handlers read and set them. The handle
 * methods return whether the event was consumed.
 */
public class ScanScribeMouseHandler extends MouseHandler
{
    /**
     * Taken from controller.getView() in the constructor. It supplies the zoom, cursor handling,
     * keyboard focus and the component the popup menu is shown on.
     */
    private DrawingCanvas canvas;
    /**
     * The constructor also registers this handler back on the controller as
     * controller.mouseHandler, so the two reference each other.
     */
    public ScanScribeController controller;

    /**
     * Set to 1 when an extended-mode drag adds a token's group, and to 2 when one removes a group.
     * A later drag near the anchor turns these into subState 2 or 3. handleMove resets it to 0
     * whenever the pointer is away from the stored drag point, and also when a selection stroke
     * comes back empty.
     */
    public int strokeCount = 0;
    /**
     * The pending selection change that a later handleMove near the anchor applies. In state 3, 1
     * replaces the selection with controller.addedTokens; in states 2 and 3, 2 adds them and 3
     * removes them. 0 means nothing is pending. handleMove clears it before dispatching whenever
     * the pointer is not near the anchor.
     */
    public int subState = 0;
    /**
     * Set by handlePress for a left press, but kept false while tracing is enabled. handleMove
     * requires it, together with a return to the press point, before it closes a stroke into a
     * polygon in states 1, 7, 13 and 15.
     */
    public boolean leftButtonDown = false;
    /**
     * Holds the value returned by PdaUtils.boostThreadPriority, so the finally blocks in
     * handleMove can hand it back to setThreadPriority after finishSelection.
     */
    int savedState;
    /**
     * Copied from controller.extendedMode at the start of each handleDrag, and forced false while
     * tracing is enabled. handleMove state 1 switches to rectangle cropping only while this is
     * false and extendedMode is true.
     */
    public boolean rightDragging = false;
    /**
     * A one-element array passed to controller.finishSelection. After that call returns,
     * handleMove copies element 0 into a new encircling-region indicator, so the array itself can
     * be reused by the next selection.
     */
    public Bitmap[] bitmapHolder = new Bitmap[1];

    /**
     * Built once by buildMenu. handleDrag shows it in state 0 with every item disabled, and in
     * state 2 with items enabled to fit the selection.
     */
    public JPopupMenu popupMenu;
    /**
     * One listener is shared by every menu item and the arrange submenu.
     */
    public ScanScribeActionListener menuListener;
    public JMenuItem cutItem;
    public JMenuItem copyItem;
    public JMenuItem deleteItem;
    public JMenuItem pasteItem;
    public JMenuItem duplicateItem;
    public JMenuItem selectAllItem;
    public JMenuItem groupItem;
    public JMenuItem ungroupItem;
    public JMenuItem flipItem;
    public JMenuItem mirrorItem;
    public JMenuItem renameItem;
    /**
     * Submenu holding arrangeFirstItem and arrangeSecondItem. It starts disabled, and handleDrag
     * enables it for a right-button drag on the selection.
     */
    public JMenu arrangeMenu;
    public JMenuItem arrangeFirstItem;
    public JMenuItem arrangeSecondItem;
    public JMenuItem lockItem;
    public JMenuItem unlockItem;
    public JMenuItem editItem;

    /**
     * Distance below which two points count as the same point. The comparison is strict, so a
     * distance of 2.9 counts as near and 3.0 does not. The field is static and not final, so a
     * change affects every handler instance.
     */
    public static float TOLERANCE = 3.0f;

    /**
     * getView() must already return the canvas, since the handler keeps it before building the
     * menu.
     */
    public ScanScribeMouseHandler(ScanScribeController controller)
    {
        this.controller = controller;
        canvas = controller.getView();
        // buildMenu passes the controller to the shared listener, so the controller field has to
        // be assigned before this call.
        buildMenu();
        controller.mouseHandler = this;
    }

    /**
     * Builds the popup in display order, with separators between the groups: cut, copy, delete,
     * paste, duplicate, select all, group, ungroup, flip, mirror, the arrange submenu, edit, lock,
     * unlock and rename. Labels and tooltips come from decodeString. Group, ungroup, flip,
     * arrange, lock, unlock and rename start disabled until handleDrag sets them from the
     * selection.
     */
    public void buildMenu()
    {
        // Read once, so a change to traceEnabled during the build does not split the behaviour.
        // When it is set, Node2.toggled is flipped at the end, and two builds with tracing on flip
        // it back.
        boolean node2Toggle = ScanScribeController.traceEnabled;

        Logger.log(decodeString(""));

        popupMenu = new JPopupMenu();
        // The listener gets the controller, so menu commands act on the same selection this
        // handler manages.
        menuListener = new ScanScribeActionListener(controller);
        cutItem = new JMenuItem(decodeString(""));
        popupMenu.add(cutItem);
        cutItem.setToolTipText(decodeString(""));
        cutItem.addActionListener(menuListener);
        copyItem = new JMenuItem(decodeString(""));
        popupMenu.add(copyItem);
        copyItem.setToolTipText(decodeString(""));
        copyItem.addActionListener(menuListener);
        deleteItem = new JMenuItem(decodeString(""));
        popupMenu.add(deleteItem);
        deleteItem.setToolTipText(decodeString(""));
        deleteItem.addActionListener(menuListener);
        JSeparator seperator = new JSeparator();
        popupMenu.add(seperator);
        pasteItem = new JMenuItem(decodeString(""));
        popupMenu.add(pasteItem);
        pasteItem.setToolTipText(decodeString(""));
        pasteItem.addActionListener(menuListener);
        duplicateItem = new JMenuItem(decodeString(""));
        popupMenu.add(duplicateItem);
        duplicateItem.setToolTipText(decodeString(""));
        duplicateItem.addActionListener(menuListener);
        seperator = new JSeparator();
        popupMenu.add(seperator);
        selectAllItem = new JMenuItem(decodeString(""));
        popupMenu.add(selectAllItem);
        selectAllItem.setToolTipText(decodeString(""));
        selectAllItem.addActionListener(menuListener);
        seperator = new JSeparator();
        popupMenu.add(seperator);
        groupItem = new JMenuItem(decodeString(""));
        popupMenu.add(groupItem);
        groupItem.addActionListener(menuListener);
        groupItem.setToolTipText(decodeString(""));
        groupItem.setEnabled(false);
        seperator = new JSeparator();
        popupMenu.add(seperator);
        ungroupItem = new JMenuItem(decodeString(""));
        popupMenu.add(ungroupItem);
        ungroupItem.addActionListener(menuListener);
        ungroupItem.setToolTipText(decodeString(""));
        ungroupItem.setEnabled(false);
        flipItem = new JMenuItem(decodeString(""));
        popupMenu.add(flipItem);
        flipItem.addActionListener(menuListener);
        flipItem.setToolTipText(decodeString(""));
        flipItem.setEnabled(false);
        mirrorItem = new JMenuItem(decodeString(""));
        popupMenu.add(mirrorItem);
        mirrorItem.addActionListener(menuListener);
        mirrorItem.setToolTipText(decodeString(""));
        flipItem.setEnabled(false);

        arrangeMenu = new JMenu(decodeString(""));
        popupMenu.add(arrangeMenu);
        arrangeMenu.setEnabled(false);
        // The two child items below are enabled from the start, so they respond whenever the
        // submenu can be opened.
        arrangeMenu.addActionListener(menuListener);
        arrangeMenu.setToolTipText(decodeString(""));
        arrangeFirstItem = new JMenuItem(decodeString(""));
        arrangeMenu.add(arrangeFirstItem);
        arrangeFirstItem.setToolTipText(decodeString(""));
        arrangeFirstItem.addActionListener(menuListener);
        arrangeFirstItem.setEnabled(true);
        arrangeSecondItem = new JMenuItem(decodeString(""));
        arrangeMenu.add(arrangeSecondItem);
        arrangeSecondItem.setToolTipText(decodeString(""));
        arrangeSecondItem.addActionListener(menuListener);
        arrangeSecondItem.setEnabled(true);
        seperator = new JSeparator();
        popupMenu.add(seperator);
        editItem = new JMenuItem(decodeString(""));
        popupMenu.add(editItem);
        editItem.addActionListener(menuListener);
        editItem.setToolTipText(decodeString(""));
        editItem.setEnabled(true);
        lockItem = new JMenuItem(decodeString(""));
        popupMenu.add(lockItem);
        lockItem.addActionListener(menuListener);
        lockItem.setToolTipText(decodeString(""));
        lockItem.setEnabled(false);
        seperator = new JSeparator();
        popupMenu.add(seperator);
        unlockItem = new JMenuItem(decodeString(""));
        popupMenu.add(unlockItem);
        unlockItem.addActionListener(menuListener);
        unlockItem.setToolTipText(decodeString(""));
        unlockItem.setEnabled(false);
        renameItem = new JMenuItem(decodeString(""));
        popupMenu.add(renameItem);
        renameItem.addActionListener(menuListener);
        renameItem.setToolTipText(decodeString(""));
        renameItem.setEnabled(false);
        // Flips a static flag, so the effect is shared by all Node2 users and is undone by the
        // next build with tracing on.
        if(node2Toggle)
        {
            Node2.toggled = !Node2.toggled;
        }
    }

    /**
     * Records the start of a gesture. Only states 0, 1, 2, 7, 12 and 14 take effect: they note
     * whether the left button is down, store the raw event point as the unit point and return
     * true. State 3 and every other state return false and change nothing.
     */
    public boolean handlePress(MouseEvent event)
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

        // Published through a static field, so other code can read the most recent press.
        TokenDisplay.lastMouseEvent = event;

        int x = (int) (event.getX() / canvas.getZoom());
        int y = (int) (event.getY() / canvas.getZoom());

        boolean consumed = false;
        switch(controller.getState())
        {
        case 0:
        case 1:
        case 2:
        case 7:
        case 12:
        case 14:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(canvas.getOffsetX()).append(decodeString("")).append(controller.getState()).append(decodeString("")).append(strokeCount).append(
                decodeString("")).append(subState).toString());
            // The unit point and this flag are read together later. handleMove treats a return to
            // within TOLERANCE of the unit point with the left button down as the gesture closing
            // on itself.
            if(SwingUtilities.isLeftMouseButton(event))
            {
                leftButtonDown = true;
                if(node2Toggle)
                {
                    leftButtonDown = false;
                }
            } else
            {
                leftButtonDown = false;
            }
            consumed = true;
            // Stored in raw event coordinates, not zoom-adjusted. The closing tests in handleMove
            // compare raw event coordinates against it, and MoveCommand reads the scaled getters
            // instead.
            controller.setUnitX(event.getX());
            controller.setUnitY(event.getY());
            Logger.log(decodeString(""));
            return consumed;
        }
        // No press handling in the grab state; the method returns false after logging.
        case 3:
            break;
        default:
        {
            Logger.log(decodeString(""));
            return consumed;
        }
        }
        Logger.log((new StringBuffer(decodeString(""))).append(controller.getState()).append(decodeString("")).toString());
        Logger.log(decodeString(""));
        return consumed;
    }

    /**
     * Gives the canvas keyboard focus and switches to the default cursor after saving the current
     * one. handleRelease later calls canvas.restoreCursor. The event is not consumed, so other
     * listeners still see it.
     */
    public boolean handleClick(MouseEvent event)
    {
        canvas.requestFocus();
        canvas.saveCursor();
        canvas.setCurrentCursor(canvas.defaultCursor);
        controller.canvas.repaint();

        return false;
    }

    /**
     * Clears the controller's suspended, hovering and locked flags and puts back the cursor saved
     * by handleClick. Returns false, so the event continues to other listeners.
     */
    public boolean handleRelease(MouseEvent event)
    {
        controller.setSuspended(false);
        controller.setHovering(false);
        controller.setLocked(false);

        canvas.restoreCursor();

        return false;
    }

    /**
     * Starts or continues a gesture depending on the controller state. The event point is stored
     * first, and the scaled getters used for hit tests read it back. Most branches set a new state
     * and current token for handleMove to finish. The event point is also stored through setCount
     * and setHitIndex on the way out, so handleMove can tell whether the pointer moved after this
     * drag.
     */
    public boolean handleDrag(MouseEvent event)
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

        // Must come before the hit tests below, because getDragModeScaled and getGridXScaled are
        // meant to describe this event.
        controller.setDragMode(event.getX());
        controller.setGridX(event.getY());

        boolean consumed = false;
        // Records whether this drag happened in extended mode, for the rectangle-crop test in
        // handleMove state 1.
        if(controller.extendedMode)
        {
            rightDragging = true;
            if(node2Toggle)
            {
                rightDragging = false;
            }
        } else
        {
            rightDragging = false;
        }

        switch(controller.getState())
        {
        // Nothing is selected. A SceneNode hit only counts when its selfIncluded flag is set;
        // handleMove sets that flag on a single-token selection result.
        case 0:
        {
            SceneNode token = (SceneNode) controller.findTokenAt(controller.getDragModeScaled(), controller.getGridXScaled());
            if(token != null && !token.selfIncluded)
            {
                token = null;
            }

            if(token != null)
            {
                Logger.log(decodeString(""));
                // Selecting the token's first path may yield nothing. In that case the drag falls
                // back to a fresh selection stroke, the same as on empty space.
                controller.setSelection(token.getFirstPath());
                if(controller.getSelection().size() > 0)
                {
                    controller.refreshWrappers();
                    // State 3 is the grab state. The following handleMove either applies a pending
                    // subState or records the move.
                    controller.setState(3);
                    controller.setCurrentToken(token);
                    controller.setLeadToken(token);
                } else
                {
                    Logger.log(decodeString(""));
                    Logger.log(decodeString(""));

                    controller.startStroke(event.getX(), event.getY());
                    controller.setState(1);
                    controller.setCurrentToken((SceneNode) null);
                    controller.clearGroup();
                }
            } else if(SwingUtilities.isRightMouseButton(event))
            {
                cutItem.setEnabled(false);
                copyItem.setEnabled(false);
                deleteItem.setEnabled(false);
                flipItem.setEnabled(false);
                groupItem.setEnabled(false);
                ungroupItem.setEnabled(false);
                mirrorItem.setEnabled(false);
                pasteItem.setEnabled(false);
                duplicateItem.setEnabled(false);
                arrangeMenu.setEnabled(false);
                editItem.setEnabled(false);
                lockItem.setEnabled(false);
                unlockItem.setEnabled(false);
                renameItem.setEnabled(false);
                popupMenu.show(canvas, event.getX(), event.getY());
                controller.setState(6);
            } else
            {
                // The hit test here only feeds a log message; a stroke is started either way.
                if(controller.hasTokenAt(controller.getDragModeScaled(), controller.getGridXScaled()))
                {
                    Logger.log(decodeString(""));
                }

                Logger.log(decodeString(""));
                // Clearing the current token and the group keeps an earlier grab from carrying
                // into the stroke that handleMove state 1 turns into a selection.
                controller.startStroke(event.getX(), event.getY());
                controller.setState(1);
                controller.setCurrentToken((SceneNode) null);
                controller.clearGroup();
            }
            consumed = true;

            break;
        }
        // A stroke or polygon is already in progress, so a drag starts nothing new. The handleMove
        // cases for these states finish it.
        case 1:
        case 7:
        {
            Logger.log(decodeString(""));
            break;
        }
        // A selection exists. The drag may start a new stroke, open the popup, grab the selection
        // for a move, or add or remove a group depending on extendedMode, the button, and whether
        // the token is selected. It also depends on whether the pointer is near the stored drag
        // point.
        case 2:
        {
            RelatedToken tok = controller.findTokenAt(controller.getDragModeScaled(), controller.getGridXScaled());

            // As in state 0, a SceneNode without selfIncluded is treated as empty space. Other
            // token types under the pointer are kept.
            if(tok instanceof SceneNode && !(((SceneNode) tok).selfIncluded))
            {
                tok = null;
            }
            boolean isNearAnchor = GeometryUtils.distanceXY(controller.getDragMode(), controller.getGridX(), event.getX(), event.getY()) < TOLERANCE;
            // In extended mode the selection is kept, so the new stroke's result is added to it by
            // handleMove state 1.
            if((tok == null) && (controller.extendedMode))
            {
                Logger.log(decodeString(""));
                controller.startStroke(event.getX(), event.getY());
                controller.setState(1);
                controller.setCurrentToken((SceneNode) null);
                controller.clearGroup();
            } else
            {
                // Outside extended mode the selection, the secondary selection and the indicators
                // are all cleared first, so the new stroke replaces the selection rather than
                // extending it.
                if((tok == null) && (!controller.extendedMode))
                {
                    Logger.log(decodeString(""));
                    controller.startStroke(event.getX(), event.getY());
                    controller.clearSelection();
                    controller.setState(1);
                    controller.clearSelection2();
                    controller.clearIndicators();
                    controller.refreshWrappers();
                    controller.setCurrentToken((SceneNode) null);
                    controller.clearGroup();
                } else
                {
                    SceneNode token = (SceneNode) tok;

                    Logger.log(decodeString("") + SwingUtilities.isRightMouseButton(event));

                    if(controller.anchorToken != null)
                    {
                        Logger.log(decodeString("") + controller.anchorToken.toString());
                        if(node2Toggle)
                        {
                            Logger.log(decodeString(""));
                        }
                    } else
                    {
                        Logger.log(decodeString(""));
                    }
                    // A right-button drag on a selected token or on an encircling indicator opens
                    // the menu. Cut, copy, delete, paste and duplicate are always enabled here.
                    // The rest follow the selection. Two ungrouped tokens enable group, flip,
                    // ungroup, arrange and edit but not mirror or lock. One ungrouped token
                    // enables lock but not flip, ungroup or mirror. A found group enables ungroup
                    // and mirror but not flip or lock.
                    if((SwingUtilities.isRightMouseButton(event)) && (controller.getSelection().contains(token) || (token instanceof ss02_Controller$EncirclingRegionIndicator)))
                    {
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                        // findGroup decides which of the three enablement cases below applies: a
                        // null result means the selection is not a single group.
                        controller.anchorToken = controller.findGroup(controller.getSelection());
                        cutItem.setEnabled(true);
                        copyItem.setEnabled(true);
                        deleteItem.setEnabled(true);
                        pasteItem.setEnabled(true);
                        duplicateItem.setEnabled(true);

                        if((controller.anchorToken == null) && (controller.getSelection().size() > 1))
                        {
                            groupItem.setEnabled(true);
                            flipItem.setEnabled(true);
                            ungroupItem.setEnabled(true);
                            mirrorItem.setEnabled(false);
                            arrangeMenu.setEnabled(true);
                            editItem.setEnabled(true);
                            lockItem.setEnabled(false);
                        } else if((controller.anchorToken == null) && (controller.getSelection().size() <= 1))
                        {
                            groupItem.setEnabled(true);
                            flipItem.setEnabled(false);
                            ungroupItem.setEnabled(false);
                            mirrorItem.setEnabled(false);
                            arrangeMenu.setEnabled(true);
                            editItem.setEnabled(true);
                            lockItem.setEnabled(true);
                        } else
                        {
                            groupItem.setEnabled(true);
                            flipItem.setEnabled(false);
                            ungroupItem.setEnabled(true);
                            mirrorItem.setEnabled(true);
                            arrangeMenu.setEnabled(true);
                            editItem.setEnabled(true);
                            lockItem.setEnabled(false);
                        }
                        // checkFormality returns at least two flags: index 0 drives rename and
                        // index 1 drives unlock.
                        boolean selectionFlags[] = controller.checkFormality();
                        unlockItem.setEnabled(selectionFlags[1]);
                        renameItem.setEnabled(selectionFlags[0]);
                        popupMenu.show(canvas, event.getX(), event.getY());
                        // As in state 0, state 6 lets the next handleMove return to state 2 once
                        // the menu has been shown.
                        controller.setState(6);
                        if(controller.anchorToken != null)
                        {
                            Logger.log(decodeString("") + controller.anchorToken.toString());
                            if(node2Toggle)
                            {
                                Logger.log(decodeString(""));
                            }
                        } else
                        {
                            Logger.log(decodeString(""));
                        }
                    } else if(!controller.extendedMode && controller.getSelection().contains(token) && !isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.setState(3);
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else if(!controller.extendedMode && token instanceof ss02_Controller$EncirclingRegionIndicator)
                    {
                        Logger.log(decodeString(""));
                        // The lead token is left unchanged for an encircling region.
                        controller.setState(3);
                        controller.setCurrentToken(token);
                    } else if(!controller.extendedMode && !controller.getSelection().contains(token))
                    {
                        Logger.log(decodeString(""));
                        controller.setSelection(token.getFirstPath());
                        controller.groupSelection();
                        controller.clearSelection2();
                        controller.clearIndicators();
                        controller.refreshWrappers();
                        controller.setState(3);
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else if(!controller.extendedMode && (controller.getSelection().contains(token) && isNearAnchor))
                    {
                        Logger.log(decodeString(""));
                        subState = 1;
                        controller.groupSelection();
                        controller.setState(3);
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else if(controller.extendedMode && !controller.getSelection().contains(token) && !isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        strokeCount = 1;
                        subState = 0;
                        controller.addGroupOf(token);
                        controller.refreshWrappers();
                        controller.groupSelection();
                        controller.computeBounds();
                        controller.setState(3);
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else if(controller.extendedMode && controller.getSelection().contains(token) && isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.groupSelection();
                        if(strokeCount == 1)
                        {
                            subState = 2;
                        } else if(strokeCount == 2)
                        {
                            subState = 3;
                        } else
                        {
                            Logger.log((new StringBuffer(decodeString(""))).append(strokeCount).append(decodeString("")).toString());
                        }
                        controller.setState(3);
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else if(controller.extendedMode && controller.getSelection().contains(token) && !isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.groupSelection();

                        strokeCount = 2;
                        subState = 0;
                        controller.deselectGroupOf(token);
                        controller.refreshWrappers();
                        controller.computeBounds();

                        if(controller.getSelection().size() == 0)
                        {
                            controller.setState(0);
                            if(node2Toggle)
                            {
                                controller.setState(2);
                            }
                        } else
                        {
                            controller.setState(2);
                        }
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else if(controller.extendedMode && !controller.getSelection().contains(token) && isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.groupSelection();
                        if(strokeCount == 1)
                        {
                            subState = 2;
                        } else if(strokeCount == 2)
                        {
                            subState = 3;
                        } else
                        {
                            Logger.log((new StringBuffer(decodeString(""))).append(strokeCount).append(decodeString("")).toString());
                        }
                        controller.setState(2);
                        controller.setCurrentToken(token);
                        controller.setLeadToken(token);
                    } else
                    {
                        Logger.log(decodeString(""));
                        Logger.log((new StringBuffer(decodeString(""))).append(controller.getDragMode()).append(decodeString("")).append(controller.getGridX()).append(decodeString(""))
                            .append(event.getX()).append(decodeString("")).append(event.getY()).append("").append(decodeString("")).append(token.toString()).append(decodeString(""))
                            .append(controller.addedTokens.toString()).append(decodeString("")).append(controller.extendedMode).append(decodeString("")).append(isNearAnchor).toString());
                    }
                }
            }
            consumed = true;

            break;
        }
        // Already grabbing; a further drag starts nothing, and the move is recorded in handleMove.
        case 3:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(controller.getState()).append(decodeString("")).toString());
            break;
        }
        // Starts a pen stroke. handleMove state 4 turns it into a PenStroke token. The state is
        // not changed and the event is not consumed.
        case 4:
        {
            controller.startStroke(event.getX(), event.getY());
            break;
        }
        // Both rectangle states start a rectangle here and finish it in handleMove. Only state 5
        // moves on to controller.pendingOp afterwards.
        case 5:
        case 11:
        {
            controller.startRectangle(event.getX(), event.getY());
            consumed = true;
            break;
        }
        // Commits the open editor and then handles the same event again under whatever state the
        // commit leaves. If the state were still 8 afterwards, this call would recurse again.
        case 8:
        {
            Logger.log(decodeString(""));
            controller.commitEditor(true);
            handleDrag(event);
            break;
        }
        // Reshape handles are shown. A drag on a handle makes it the active handle and enters
        // state 10. A drag elsewhere removes the handles and is handled again as an ordinary
        // state-2 drag. While tracing, even a hit takes the second path.
        case 9:
        {
            Logger.log(decodeString(""));
            RotateScaleDragRectangle.RSDragRectangleElement reshapeTarget = (RotateScaleDragRectangle.RSDragRectangleElement) controller.findHandleAt(controller.getDragModeScaled(), controller.getGridXScaled(),
                controller.rectangles);
            if(reshapeTarget == null)
            {
                Logger.log(decodeString(""));
                controller.removeHandles(controller.rectangles);
                controller.setState(2);
                return handleDrag(event);
            }

            controller.activeHandle = reshapeTarget;
            controller.computeBounds();
            controller.setState(10);
            consumed = true;
            if(node2Toggle)
            {
                Logger.log(decodeString(""));
                controller.removeHandles(controller.rectangles);
                controller.setState(2);
                return handleDrag(event);
            }

            break;
        }
        // States 12 and 14 pick the edge nearest the pointer and advance to 13 and 15. handleMove
        // then either closes the shape or steps back.
        case 12:
        {
            controller.selectNearestEdge(event.getX(), event.getY());
            controller.setState(13);
            break;
        }
        case 14:
        {
            controller.selectNearestEdge(event.getX(), event.getY());
            controller.setState(15);
            break;
        }
        default:
        {
            break;
        }
        }

        // handleMove states 3 and 10 compare the next event with this stored point. They only do
        // their move work when the pointer has moved since this drag.
        controller.setCount(event.getX());
        controller.setHitIndex(event.getY());

        return consumed;
    }

    /**
     * Completes the gesture that handleDrag or handlePress started. Depending on the state, it
     * turns a stroke or polygon into a selection, applies the pending subState change, or records
     * a MoveCommand. It can also commit a handle transform, create a pen stroke token, or finish a
     * rectangle. The event point is stored through setDragMode and setGridX at the end, so the
     * next near-anchor test measures from it.
     */
    public boolean handleMove(MouseEvent event)
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

        boolean consumed = false;

        // Measured from the point stored by the previous handleDrag or handleMove, not from the
        // press point.
        boolean isNearAnchor = GeometryUtils.distanceXY(controller.getDragMode(), controller.getGridX(), event.getX(), event.getY()) < TOLERANCE;

        // Clearing these before the switch means a pending subState only survives while the
        // pointer stays within TOLERANCE. This is why the near-anchor branches below can rely on
        // it.
        if(!isNearAnchor)
        {
            subState = 0;
            strokeCount = 0;
            leftButtonDown = false;
        }

        switch(controller.getState())
        {
        case 0:
        case 9:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(controller.getState()).append(decodeString("")).toString());
            break;
        }
        // A selection stroke ends in one of three ways. It becomes a polygon (state 7) if it
        // returned to the press point with the left button down. It becomes a rectangle crop
        // (state 12) in extended mode. Otherwise it is resolved into a selection.
        case 1:
        {
            // Two tests must both pass: the pointer has not moved from the stored drag point, and
            // it is back within TOLERANCE of the unit point recorded by handlePress.
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getUnitX(), controller.getUnitY(), event.getX(), event.getY()) < TOLERANCE)
            {
                Logger.log(decodeString(""));
                controller.startPolygon(event.getX(), event.getY());
                controller.setState(7);
                // The font colour button is added while a polygon or crop is being drawn; state 7
                // removes it once the polygon is resolved. revalidate lets the toolbar lay out the
                // changed children before the repaint.
                controller.canvas.getToolBar().add(controller.getCustomizer().fontcolorSelectButton);
                controller.canvas.getToolBar().revalidate();
                controller.canvas.repaint();
                consumed = true;
                break;
            }
            // controller.isNearAnchor() is the controller's own test and is separate from the
            // local isNearAnchor above.
            if(controller.extendedMode && !this.rightDragging && !controller.isNearAnchor())
            {
                Logger.log(decodeString(""));
                controller.drawRectanglePolygon(controller.selectionRect);
                controller.canvas.deselectItem(controller.selectionRect);
                controller.setState(12);
                controller.canvas.getToolBar().add(controller.getCustomizer().fontcolorSelectButton);
                controller.canvas.getToolBar().revalidate();
                controller.canvas.repaint();
                consumed = true;
                break;
            }

            // list collects BitmapObjectCommand entries produced by finishSelection. The priority
            // is raised only around that call, and the finally block restores it even if the call
            // throws.
            DList list = new DList();
            savedState = PdaUtils.boostThreadPriority();
            DList result;
            try
            {
                result = controller.finishSelection(controller.getSelectionRect(), controller.getStrokePath(), list, bitmapHolder);
            } finally
            {
                PdaUtils.setThreadPriority(savedState);
            }

            // For each bitmap command whose token is already selected, its items4 are also added.
            // This adds those items alongside the bitmap that is already selected.
            if(list != null)
            {
                DList alreadySelected = controller.getSelection();
                Enumeration elements = list.elements();
                while(elements.hasMoreElements())
                {
                    BitmapObjectCommand boc = (BitmapObjectCommand) elements.nextElement();
                    if(alreadySelected.contains(boc.token))
                    {
                        controller.addAllToSelection(boc.items4);
                    }
                }
            }

            // An empty result with an empty selection drops back to the idle state 0 and forgets
            // the counters. Otherwise the result joins the selection and an indicator is drawn for
            // it.
            if((result == null || result.size() == 0) && controller.getSelection().size() == 0)
            {
                Logger.log(decodeString(""));
                controller.clearGroup();
                strokeCount = 0;
                subState = 0;
                controller.setState(0);
            } else
            {
                Logger.log((new StringBuffer(decodeString(""))).append(result.size()).append(decodeString("")).toString());
                TokenDisplay.displayList(result);
                Logger.log((new StringBuffer(decodeString(""))).append(controller.getSelection().size()).toString());
                TokenDisplay.displayList(controller.getSelection());
                controller.addAllToSelection(result);

                // The indicator gets its own copy, because bitmapHolder is reused by the next
                // finishSelection.
                Bitmap b = bitmapHolder[0].copy();
                ss02_Controller$EncirclingRegionIndicator ind = new ss02_Controller$EncirclingRegionIndicator(b);
                controller.indicators.add(ind);
                controller.canvas.addItem(ind);
                controller.refreshWrappers();
                // Marking a single result selfIncluded lets the hit tests in handleDrag, which
                // skip SceneNodes without the flag, find it again.
                if(result.size() == 1)
                {
                    ((SceneNode) result.at(0)).selfIncluded = true;
                }
                // Bounds are recomputed only when more than one token is selected.
                if(controller.getSelection().size() > 1)
                {
                    controller.computeBounds();
                }
                controller.setState(2);
                controller.addToSelection(list);
            }
            consumed = true;
            break;
        }
        // With a selection present, a near-anchor move applies the change chosen by the previous
        // drag. 2 adds addedTokens and 3 removes them, dropping to state 0 if nothing remains. Any
        // other value is only logged. Away from the anchor nothing happens, since subState was
        // already cleared.
        case 2:
        {
            if(isNearAnchor)
            {
                if(subState == 0)
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(subState).toString());
                } else if(subState == 2)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearSelection2();
                    controller.clearIndicators();
                    controller.addAllToSelection(controller.addedTokens);
                    controller.refreshWrappers();
                    controller.computeBounds();
                    controller.setState(2);
                } else if(subState == 3)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearSelection2();
                    controller.clearIndicators();
                    controller.deselectTokens(controller.addedTokens);
                    controller.refreshWrappers();
                    controller.computeBounds();
                    if(controller.getSelection().size() == 0)
                    {
                        controller.setState(0);
                    } else
                    {
                        controller.setState(2);
                    }
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(subState).toString());
                    controller.setState(2);
                }
            }
            consumed = true;
            break;
        }
        // Ends a grab. Near the anchor, a pending subState is applied instead of a move: 1
        // replaces, 2 adds, 3 removes. Without one, flip and ungroup are enabled for multi-token
        // selections. Away from the anchor the selection has been dragged, and a MoveCommand is
        // recorded.
        case 3:
        {
            if(isNearAnchor)
            {
                if(subState == 1)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearSelection2();
                    controller.clearIndicators();
                    controller.setSelection(controller.addedTokens);
                    controller.computeBounds();
                    controller.refreshWrappers();
                    if(controller.getSelection().size() == 0)
                    {
                        controller.setState(0);
                    } else
                    {
                        controller.setState(2);
                    }
                } else if(subState == 2)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearSelection2();
                    controller.clearIndicators();
                    controller.addAllToSelection(controller.addedTokens);
                    controller.computeBounds();
                    controller.refreshWrappers();
                    if(controller.getSelection().size() == 0)
                    {
                        controller.setState(0);
                    } else
                    {
                        controller.setState(2);
                    }
                } else if(subState == 3)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearSelection2();
                    controller.clearIndicators();
                    controller.deselectTokens(controller.addedTokens);
                    controller.computeBounds();
                    controller.refreshWrappers();
                    if(controller.getSelection().size() == 0)
                    {
                        controller.setState(0);
                    } else
                    {
                        controller.setState(2);
                    }
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(subState).toString());
                    if(controller.getSelection().size() > 1)
                    {
                        flipItem.setEnabled(true);
                        ungroupItem.setEnabled(true);
                        mirrorItem.setEnabled(false);
                    }
                    if(controller.getSelection().size() > 0)
                    {
                        controller.setState(2);
                    } else
                    {
                        controller.setState(0);
                    }
                }
            } else
            {
                // When the pointer has moved since the last drag, the event is also passed to the
                // controller's second mouse handler.
                if(event.getX() != controller.getCount() || event.getY() != controller.getHitIndex())
                {
                    System.out.println(decodeString(""));
                    controller.mouseHandler2.handleMove(event);
                }

                // Collects the edits that go into the MoveCommand. A TokenEdit is added for the
                // anchor token when ungroupCurrent succeeds, and the group is then released. In
                // active mode the group edits from buildGroups go in front, and baseList goes
                // last.
                DList editSelection = new DList();

                if(controller.anchorToken == null)
                {
                    Logger.log(decodeString(""));
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(controller.anchorToken.toString()).toString());
                }
                controller.clearIndicators();
                if(controller.enabled)
                {
                    if(controller.ungroupCurrent())
                    {
                        editSelection.add(new TokenEdit(controller.anchorToken, controller));
                    }

                    if(controller.anchorToken != null)
                    {
                        Logger.log((new StringBuffer(decodeString(""))).append(controller.anchorToken.toString()).append(decodeString("")).toString());
                        controller.releaseGroup();
                    }
                }
                if(controller.active)
                {
                    DList list = controller.buildGroups(controller.getSelection(), false, false);
                    editSelection = PdaUtils.appendList(list, editSelection);
                }
                DList selection = PdaUtils.appendList(editSelection, controller.baseList);
                // The command gets a clone of the selection list, so later selection changes do
                // not alter what it moves. The offset is the scaled drag point minus the scaled
                // unit point: a unit point of (40, 30) and a drag point of (55, 42) give (15, 12).
                MoveCommand command = new MoveCommand((DList) controller.getSelection().clone(), controller.anchorToken, selection, controller.getDragModeScaled() - controller.getUnitXScaled(), controller.getGridXScaled()
                        - controller.getUnitYScaled(), controller);
                controller.commandHistory.recordEdit(command);
                // The selection's bounding box sets the document size. blue() and alpha(),
                // truncated to int, are passed as the x and y limits to shrinkTo and then
                // growDocumentTo.
                BoundingBoxDelegate boundingBox = GeometryUtils.boundingBoxOf(controller.getSelection());
                int maxX = (int) boundingBox.blue();
                int maxY = (int) boundingBox.alpha();
                controller.getView().shrinkTo(maxX, maxY);
                controller.getView().growDocumentTo(maxX, maxY);

                controller.setState(2);
            }
            consumed = true;
            break;
        }
        // Removes the in-progress stroke path from the canvas. A PenStroke is created from it and
        // added both to the controller's tokens and to the canvas. A null stroke adds nothing, and
        // the state stays 4 in either case.
        case 4:
        {
            controller.canvas.deselectItem(controller.getStrokePath());
            PenStroke stroke = controller.createPenStroke();
            if(stroke == null)
            {
                break;
            }
            controller.addToken(stroke);
            controller.canvas.addItem(stroke);
            break;
        }
        // Finishes the rectangle and resets the read-document button's background. The state then
        // switches to the operation saved in pendingOp.
        case 5:
        {
            controller.finishRectangle();
            Logger.log((new StringBuffer(decodeString(""))).append(controller.pendingOp).toString());
            controller.getCustomizer().readDocBUTTON.setBackground(Color.lightGray);
            controller.setState(controller.pendingOp);
            consumed = true;
            break;
        }
        // The popup was shown by the drag; this move just returns to the selection state.
        case 6:
        {
            controller.setState(2);
            consumed = true;

            break;
        }
        // Polygon in progress. Returning to the press point with the left button down closes it.
        // In extended mode the polygon becomes a red crop shape and the state goes to 12;
        // otherwise it is resolved into a selection as in state 1. Any other move adds a polygon
        // point.
        case 7:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(isNearAnchor).append(decodeString("")).append(controller.getUnitX()).append(decodeString("")).append(controller.getUnitY()).append(
                decodeString("")).append(event.getX()).append(decodeString("")).append(event.getY()).append(decodeString("")).append(leftButtonDown).toString());
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getUnitX(), controller.getUnitY(), event.getX(), event.getY()) < TOLERANCE)
            {
                if(controller.extendedMode)
                {
                    Logger.log(decodeString(""));

                    // Without a bottom path, the previous cropPolygon is reused as the crop shape.
                    if(controller.bottomPath != null)
                    {
                        controller.cropPolygon = new Polygon(controller.bottomPath);
                    }
                    controller.canvas.replaceFlags(controller.cropPolygon, 0L, TokenDisplay.colorRed);
                    controller.canvas.deselectItem(controller.bottomPath);
                    controller.bottomPath = null;
                    controller.canvas.addItem(controller.cropPolygon);

                    controller.setState(12);
                    consumed = true;
                    break;
                }

                Logger.log(decodeString(""));
                DList list = new DList();
                savedState = PdaUtils.boostThreadPriority();
                DList result;
                try
                {
                    // The bottom path is preferred when present. While tracing, a second call with
                    // cropPolygon replaces the result and adds its commands to the same list.
                    if(controller.bottomPath != null)
                    {
                        result = controller.finishSelection(null, controller.bottomPath, list, bitmapHolder);
                        if(node2Toggle)
                        {
                            result = controller.finishSelection(null, controller.cropPolygon, list, bitmapHolder);
                        }
                    } else
                    {
                        result = controller.finishSelection(null, controller.cropPolygon, list, bitmapHolder);
                    }

                } finally
                {
                    PdaUtils.setThreadPriority(savedState);
                }

                if(list != null)
                {
                    DList alreadySelected = controller.getSelection();
                    Enumeration elements = list.elements();
                    while(elements.hasMoreElements())
                    {
                        BitmapObjectCommand boc = (BitmapObjectCommand) elements.nextElement();
                        if(alreadySelected.contains(boc.token))
                        {
                            controller.addAllToSelection(boc.items4);
                        }
                    }
                }

                // The toolbar button added when the polygon started is removed here, before the
                // result is applied.
                controller.canvas.getToolBar().remove(controller.getCustomizer().fontcolorSelectButton);
                controller.canvas.getToolBar().revalidate();
                controller.canvas.repaint();
                if((result == null || result.size() == 0) && controller.getSelection().size() == 0)
                {
                    Logger.log(decodeString(""));
                    controller.clearGroup();
                    strokeCount = 0;
                    subState = 0;
                    controller.setState(0);
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(result.size()).append(decodeString("")).toString());
                    TokenDisplay.displayList(result);
                    controller.addAllToSelection(result);

                    Bitmap b = bitmapHolder[0].copy();
                    ss02_Controller$EncirclingRegionIndicator ind = new ss02_Controller$EncirclingRegionIndicator(b);
                    controller.indicators.add(ind);
                    controller.canvas.addItem(ind);
                    controller.refreshWrappers();
                    if(result.size() == 1)
                    {
                        ((SceneNode) result.at(0)).selfIncluded = true;
                    }
                    if(controller.getSelection().size() > 1)
                    {
                        controller.computeBounds();
                    }
                    controller.setState(2);
                    controller.addToSelection(list);
                }
            } else
            {
                // The repaint rectangle extends one unit past the given values on each side, so
                // the new segment's edges are redrawn.
                controller.addPolygonPoint(event.getX(), event.getY());
                canvas.repaint(controller.anchorX2 - 1, controller.anchorY2 - 1, controller.anchorIndex + 2, controller.marginBottom + 2);
            }
            consumed = true;
            break;
        }
        case 8:
        {
            Logger.log(decodeString(""));
            break;
        }
        // Ends a handle drag. If the pointer moved since the drag, the same edit list as for a
        // move is built and passed to commitTransform. The state returns to 9 either way, so the
        // handles stay available.
        case 10:
        {
            Logger.log(decodeString(""));
            if(event.getX() != controller.getCount() || event.getY() != controller.getHitIndex())
            {
                DList selection = new DList();

                if(controller.anchorToken == null)
                {
                    Logger.log(decodeString(""));
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(controller.anchorToken.toString()).toString());
                }
                controller.clearIndicators();

                if(controller.enabled)
                {
                    if(controller.ungroupCurrent())
                    {
                        selection.add(new TokenEdit(controller.anchorToken, controller));
                    }

                    if(controller.anchorToken != null)
                    {
                        Logger.log((new StringBuffer(decodeString(""))).append(controller.anchorToken.toString()).append(decodeString("")).toString());
                        controller.releaseGroup();
                    }

                }
                if(controller.active)
                {
                    DList list = controller.buildGroups(controller.getSelection(), false, false);
                    selection = PdaUtils.appendList(list, selection);
                }
                DList newSelection = PdaUtils.appendList(selection, controller.baseList);
                controller.commitTransform(newSelection);
            }
            controller.setState(9);
            consumed = true;
            break;
        }
        // Unlike state 5, the rectangle is finished without leaving state 11.
        case 11:
        {
            controller.finishRectangle();
            consumed = true;
            break;
        }
        // Edge chosen for a crop. Returning to the press point with the left button down clears
        // the bottom path and handles the same event again in state 7. There, extended mode turns
        // cropPolygon into the crop shape. Otherwise the state steps back to 12.
        case 13:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(isNearAnchor).append(decodeString("")).append(controller.getUnitX()).append(decodeString("")).append(controller.getUnitY()).append(
                decodeString("")).append(event.getX()).append(decodeString("")).append(event.getY()).append(decodeString("")).append(leftButtonDown).toString());
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getUnitX(), controller.getUnitY(), event.getX(), event.getY()) < TOLERANCE)
            {
                Logger.log(decodeString(""));
                controller.bottomPath = null;
                controller.setState(7);
                return handleMove(event);
            }
            Logger.log(decodeString(""));
            controller.setState(12);
            break;
        }
        // Returning to the press point ends the gesture, clears the selection and returns before
        // the drag point is updated. Any other move steps back to state 14.
        case 15:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(isNearAnchor).append(decodeString("")).append(controller.getUnitX()).append(decodeString("")).append(controller.getUnitY()).append(
                decodeString("")).append(event.getX()).append(decodeString("")).append(event.getY()).append(decodeString("")).append(leftButtonDown).toString());
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getUnitX(), controller.getUnitY(), event.getX(), event.getY()) < TOLERANCE)
            {
                controller.setState(0);
                controller.clearSelection();
                return true;
            }
            controller.setState(14);
            break;
        }
        default:
        {
            break;
        }

        }
        // Skipped by the early return in state 15. The recursive call from state 13 stores the
        // point itself.
        controller.setDragMode(event.getX());
        controller.setGridX(event.getY());
        return consumed;
    }

    /**
     * Returns a string of the same length whose characters are each XORed with one of five keys.
     * The key is chosen by index modulo 5, so index 7 uses the key of case 2. Because XOR undoes
     * itself, passing the result through again returns the input. The menu labels, tooltips and
     * log messages in this class pass through it.
     */
    private static String decodeString(String s)
    {
        char chars[] = s.toCharArray();
        int i = 0;
        // XOR each character with a rolling five-value key.
        do
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 17;
                break;
            case 1:
                key = 79;
                break;
            case 2:
                key = 30;
                break;
            case 3:
                key = 112;
                break;
            default:
                key = 73;
                break;
            }
            // Every key is below 128, so only the low seven bits of each character change, and the
            // char cast keeps the rest.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while(i < chars.length);
        return new String(chars);
    }
}
