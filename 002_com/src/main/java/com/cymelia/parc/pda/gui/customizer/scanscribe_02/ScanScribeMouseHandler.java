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

public class ScanScribeMouseHandler extends MouseHandler
{
    private DrawingCanvas canvas;
    public ScanScribeController controller;

    public int strokeCount = 0;
    public int subState = 0;
    public boolean leftButtonDown = false;
    int savedState;
    public boolean rightDragging = false;
    public Bitmap[] bitmapHolder = new Bitmap[1];

    public JPopupMenu popupMenu;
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
    public JMenu arrangeMenu;
    public JMenuItem arrangeFirstItem;
    public JMenuItem arrangeSecondItem;
    public JMenuItem lockItem;
    public JMenuItem unlockItem;
    public JMenuItem editItem;

    public static float TOLERANCE = 3.0f;

    public ScanScribeMouseHandler(ScanScribeController controller)
    {
        this.controller = controller;
        canvas = controller.getCanvas();
        buildMenu();
        controller.mouseHandler = this;
    }

    public void buildMenu()
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

        Logger.log(decodeString(""));

        popupMenu = new JPopupMenu();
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
        if(node2Toggle)
        {
            Node2.toggled = !Node2.toggled;
        }
    }

    public boolean handlePress(MouseEvent event)
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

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
            Logger.log((new StringBuffer(decodeString(""))).append(canvas.getFocusX()).append(decodeString("")).append(controller.getState()).append(decodeString("")).append(strokeCount).append(
                decodeString("")).append(subState).toString());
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
            controller.setPressX(event.getX());
            controller.setPressY(event.getY());
            Logger.log(decodeString(""));
            return consumed;
        }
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

    public boolean handleClick(MouseEvent event)
    {
        canvas.requestFocus();
        canvas.saveCursor();
        canvas.setCurrentCursor(canvas.defaultCursor);
        controller.canvas.repaint();

        return false;
    }

    public boolean handleRelease(MouseEvent event)
    {
        controller.setPendingDrag(false);
        controller.setPendingMove(false);
        controller.setPendingResize(false);

        canvas.restoreCursor();

        return false;
    }

    public boolean handleDrag(MouseEvent event)
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

        controller.setCurrentX(event.getX());
        controller.setCurrentY(event.getY());

        boolean consumed = false;
        if(controller.isActive())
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
        case 0:
        {
            SceneNode token = (SceneNode) controller.pickAt(controller.getCursorX(), controller.getCursorY());
            if(token != null && !token.selfIncluded)
            {
                token = null;
            }

            if(token != null)
            {
                Logger.log(decodeString(""));
                controller.setSelectionPath(token.getFirstPath());
                if(controller.getSelection().size() > 0)
                {
                    controller.refreshSelection();
                    controller.setState(3);
                    controller.setFocus(token);
                    controller.setLeadToken(token);
                } else
                {
                    Logger.log(decodeString(""));
                    Logger.log(decodeString(""));

                    controller.beginRubberBand(event.getX(), event.getY());
                    controller.setState(1);
                    controller.setFocus((SceneNode) null);
                    controller.resetInteraction();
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
                if(controller.isSelectableAt(controller.getCursorX(), controller.getCursorY()))
                {
                    Logger.log(decodeString(""));
                }

                Logger.log(decodeString(""));
                controller.beginRubberBand(event.getX(), event.getY());
                controller.setState(1);
                controller.setFocus((SceneNode) null);
                controller.resetInteraction();
            }
            consumed = true;

            break;
        }
        case 1:
        case 7:
        {
            Logger.log(decodeString(""));
            break;
        }
        case 2:
        {
            RelatedToken tok = controller.pickAt(controller.getCursorX(), controller.getCursorY());

            if(tok instanceof SceneNode && !(((SceneNode) tok).selfIncluded))
            {
                tok = null;
            }
            boolean isNearAnchor = GeometryUtils.distanceXY(controller.getAnchorX(), controller.getAnchorY(), event.getX(), event.getY()) < TOLERANCE;
            if((tok == null) && (controller.isActive()))
            {
                Logger.log(decodeString(""));
                controller.beginRubberBand(event.getX(), event.getY());
                controller.setState(1);
                controller.setFocus((SceneNode) null);
                controller.resetInteraction();
            } else
            {
                if((tok == null) && (!controller.isActive()))
                {
                    Logger.log(decodeString(""));
                    controller.beginRubberBand(event.getX(), event.getY());
                    controller.snapshotSelection();
                    controller.setState(1);
                    controller.clearPreview();
                    controller.refreshBounds();
                    controller.refreshSelection();
                    controller.setFocus((SceneNode) null);
                    controller.resetInteraction();
                } else
                {
                    SceneNode token = (SceneNode) tok;

                    Logger.log(decodeString("") + SwingUtilities.isRightMouseButton(event));

                    if(controller.hoveredToken != null)
                    {
                        Logger.log(decodeString("") + controller.hoveredToken.toString());
                        if(node2Toggle)
                        {
                            Logger.log(decodeString(""));
                        }
                    } else
                    {
                        Logger.log(decodeString(""));
                    }
                    if((SwingUtilities.isRightMouseButton(event)) && (controller.getSelection().contains(token) || (token instanceof ss02_Controller$EncirclingRegionIndicator)))
                    {
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                        controller.clickedToken = controller.pickLead(controller.getSelection());
                        cutItem.setEnabled(true);
                        copyItem.setEnabled(true);
                        deleteItem.setEnabled(true);
                        pasteItem.setEnabled(true);
                        duplicateItem.setEnabled(true);

                        if((controller.clickedToken == null) && (controller.getSelection().size() > 1))
                        {
                            groupItem.setEnabled(true);
                            flipItem.setEnabled(true);
                            ungroupItem.setEnabled(true);
                            mirrorItem.setEnabled(false);
                            arrangeMenu.setEnabled(true);
                            editItem.setEnabled(true);
                            lockItem.setEnabled(false);
                        } else if((controller.clickedToken == null) && (controller.getSelection().size() <= 1))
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
                        boolean selectionFlags[] = controller.getSelectionFlags();
                        unlockItem.setEnabled(selectionFlags[1]);
                        renameItem.setEnabled(selectionFlags[0]);
                        popupMenu.show(canvas, event.getX(), event.getY());
                        controller.setState(6);
                        if(controller.hoveredToken != null)
                        {
                            Logger.log(decodeString("") + controller.hoveredToken.toString());
                            if(node2Toggle)
                            {
                                Logger.log(decodeString(""));
                            }
                        } else
                        {
                            Logger.log(decodeString(""));
                        }
                    } else if(!controller.isActive() && controller.getSelection().contains(token) && !isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.setState(3);
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else if(!controller.isActive() && token instanceof ss02_Controller$EncirclingRegionIndicator)
                    {
                        Logger.log(decodeString(""));
                        // The lead token is left unchanged for an encircling region.
                        controller.setState(3);
                        controller.setFocus(token);
                    } else if(!controller.isActive() && !controller.getSelection().contains(token))
                    {
                        Logger.log(decodeString(""));
                        controller.setSelectionPath(token.getFirstPath());
                        controller.prepareEdit();
                        controller.clearPreview();
                        controller.refreshBounds();
                        controller.refreshSelection();
                        controller.setState(3);
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else if(!controller.isActive() && (controller.getSelection().contains(token) && isNearAnchor))
                    {
                        Logger.log(decodeString(""));
                        subState = 1;
                        controller.prepareEdit();
                        controller.setState(3);
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else if(controller.isActive() && !controller.getSelection().contains(token) && !isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        strokeCount = 1;
                        subState = 0;
                        controller.startSelection(token);
                        controller.refreshSelection();
                        controller.prepareEdit();
                        controller.computeSelectionBounds();
                        controller.setState(3);
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else if(controller.isActive() && controller.getSelection().contains(token) && isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.prepareEdit();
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
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else if(controller.isActive() && controller.getSelection().contains(token) && !isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.prepareEdit();

                        strokeCount = 2;
                        subState = 0;
                        controller.removeFromSelection(token);
                        controller.refreshSelection();
                        controller.computeSelectionBounds();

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
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else if(controller.isActive() && !controller.getSelection().contains(token) && isNearAnchor)
                    {
                        Logger.log(decodeString(""));
                        controller.prepareEdit();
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
                        controller.setFocus(token);
                        controller.setLeadToken(token);
                    } else
                    {
                        Logger.log(decodeString(""));
                        Logger.log((new StringBuffer(decodeString(""))).append(controller.getAnchorX()).append(decodeString("")).append(controller.getAnchorY()).append(decodeString(""))
                            .append(event.getX()).append(decodeString("")).append(event.getY()).append("").append(decodeString("")).append(token.toString()).append(decodeString(""))
                            .append(controller.getPendingSelection().toString()).append(decodeString("")).append(controller.isActive()).append(decodeString("")).append(isNearAnchor).toString());
                    }
                }
            }
            consumed = true;

            break;
        }
        case 3:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(controller.getState()).append(decodeString("")).toString());
            break;
        }
        case 4:
        {
            controller.beginRubberBand(event.getX(), event.getY());
            break;
        }
        case 5:
        case 11:
        {
            controller.startMove(event.getX(), event.getY());
            consumed = true;
            break;
        }
        case 8:
        {
            Logger.log(decodeString(""));
            controller.setReprocessing(true);
            handleDrag(event);
            break;
        }
        case 9:
        {
            Logger.log(decodeString(""));
            RotateScaleDragRectangle$RSDragRectangleElement reshapeTarget = (RotateScaleDragRectangle$RSDragRectangleElement) controller.pickElement(controller.getCursorX(), controller.getCursorY(),
                controller.hitMode);
            if(reshapeTarget == null)
            {
                Logger.log(decodeString(""));
                controller.resetHitMode(controller.hitMode);
                controller.setState(2);
                return handleDrag(event);
            }

            controller.selectedElement = reshapeTarget;
            controller.computeSelectionBounds();
            controller.setState(10);
            consumed = true;
            if(node2Toggle)
            {
                Logger.log(decodeString(""));
                controller.resetHitMode(controller.hitMode);
                controller.setState(2);
                return handleDrag(event);
            }

            break;
        }
        case 12:
        {
            controller.setStartPoint(event.getX(), event.getY());
            controller.setState(13);
            break;
        }
        case 14:
        {
            controller.setStartPoint(event.getX(), event.getY());
            controller.setState(15);
            break;
        }
        default:
        {
            break;
        }
        }

        controller.setLastX(event.getX());
        controller.setLastY(event.getY());

        return consumed;
    }

    public boolean handleMove(MouseEvent event)
    {
        boolean node2Toggle = ScanScribeController.traceEnabled;

        boolean consumed = false;

        boolean isNearAnchor = GeometryUtils.distanceXY(controller.getAnchorX(), controller.getAnchorY(), event.getX(), event.getY()) < TOLERANCE;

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
        case 1:
        {
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getStartX(), controller.getStartY(), event.getX(), event.getY()) < TOLERANCE)
            {
                Logger.log(decodeString(""));
                controller.setLastRepaint(event.getX(), event.getY());
                controller.setState(7);
                controller.canvas.getPanel().add(controller.getView().indicatorComponent);
                controller.canvas.getPanel().revalidate();
                controller.canvas.repaint();
                consumed = true;
                break;
            }
            if(controller.isActive() && !this.rightDragging && !controller.hasDragTarget())
            {
                Logger.log(decodeString(""));
                controller.selectToken(controller.dragTarget);
                controller.canvas.removeShape(controller.dragTarget);
                controller.setState(12);
                controller.canvas.getPanel().add(controller.getView().indicatorComponent);
                controller.canvas.getPanel().revalidate();
                controller.canvas.repaint();
                consumed = true;
                break;
            }

            DList list = new DList();
            savedState = PdaUtils.boostThreadPriority();
            DList result;
            try
            {
                result = controller.collectTokens(controller.getSelectionTokens(), controller.getClickedToken(), list, bitmapHolder);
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
                        controller.startSelection(boc.items4);
                    }
                }
            }

            if((result == null || result.size() == 0) && controller.getSelection().size() == 0)
            {
                Logger.log(decodeString(""));
                controller.resetInteraction();
                strokeCount = 0;
                subState = 0;
                controller.setState(0);
            } else
            {
                Logger.log((new StringBuffer(decodeString(""))).append(result.size()).append(decodeString("")).toString());
                TokenDisplay.displayList(result);
                Logger.log((new StringBuffer(decodeString(""))).append(controller.getSelection().size()).toString());
                TokenDisplay.displayList(controller.getSelection());
                controller.setPendingList(result);

                Bitmap b = bitmapHolder[0].copy();
                ss02_Controller$EncirclingRegionIndicator ind = new ss02_Controller$EncirclingRegionIndicator(b);
                controller.indicators.add(ind);
                controller.canvas.addShape(ind);
                controller.refreshSelection();
                if(result.size() == 1)
                {
                    ((SceneNode) result.at(0)).selfIncluded = true;
                }
                if(controller.getSelection().size() > 1)
                {
                    controller.computeSelectionBounds();
                }
                controller.setState(2);
                controller.setPendingCommands(list);
            }
            consumed = true;
            break;
        }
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
                    controller.clearPreview();
                    controller.clearIndicators();
                    controller.setPendingList(controller.getPendingSelection());
                    controller.refreshSelection();
                    controller.computeSelectionBounds();
                    controller.setState(2);
                } else if(subState == 3)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearPreview();
                    controller.clearIndicators();
                    controller.subtractSelection(controller.getPendingSelection());
                    controller.refreshSelection();
                    controller.computeSelectionBounds();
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
        case 3:
        {
            if(isNearAnchor)
            {
                if(subState == 1)
                {
                    Logger.log(decodeString(""));
                    subState = 0;
                    controller.clearPreview();
                    controller.clearIndicators();
                    controller.setSelectionPath(controller.getPendingSelection());
                    controller.computeSelectionBounds();
                    controller.refreshSelection();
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
                    controller.clearPreview();
                    controller.clearIndicators();
                    controller.setPendingList(controller.getPendingSelection());
                    controller.computeSelectionBounds();
                    controller.refreshSelection();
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
                    controller.clearPreview();
                    controller.clearIndicators();
                    controller.subtractSelection(controller.getPendingSelection());
                    controller.computeSelectionBounds();
                    controller.refreshSelection();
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
                if(event.getX() != controller.getLastX() || event.getY() != controller.getLastY())
                {
                    System.out.println(decodeString(""));
                    controller.tracker.track(event);
                }

                DList editSelection = new DList();

                if(controller.hoveredToken == null)
                {
                    Logger.log(decodeString(""));
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(controller.hoveredToken.toString()).toString());
                }
                controller.endDrag();
                if(controller.recordTokenEdit)
                {
                    if(controller.isHoverEditable())
                    {
                        editSelection.add(new TokenEdit(controller.hoveredToken, controller));
                    }

                    if(controller.hoveredToken != null)
                    {
                        Logger.log((new StringBuffer(decodeString(""))).append(controller.hoveredToken.toString()).append(decodeString("")).toString());
                        controller.hoveredToken.beginEdit();
                    }
                }
                if(controller.includeSiblings)
                {
                    DList list = controller.expandTokens(controller.getSelection(), false, false);
                    editSelection = PdaUtils.appendList(list, editSelection);
                }
                DList selection = PdaUtils.appendList(editSelection, controller.getBaseList());
                MoveCommand command = new MoveCommand((DList) controller.getSelection().clone(), controller.hoveredToken, selection, controller.getCursorX() - controller.getOriginX(), controller.getCursorY()
                        - controller.getOriginY(), controller);
                controller.commandHistory.execute(command);
                BoundingBoxDelegate boundingBox = GeometryUtils.boundingBoxOf(controller.getSelection());
                int maxX = (int) boundingBox.getMaxX();
                int maxY = (int) boundingBox.getMaxY();
                controller.getCanvas().shrinkTo(maxX, maxY);
                controller.getCanvas().growDocumentTo(maxX, maxY);

                controller.setState(2);
            }
            consumed = true;
            break;
        }
        case 4:
        {
            controller.canvas.removeShape(controller.getClickedToken());
            PenStroke stroke = controller.getCurrentStroke();
            if(stroke == null)
            {
                break;
            }
            controller.addStroke(stroke);
            controller.getStrokeHandler().handleStroke(stroke);
            break;
        }
        case 5:
        {
            controller.endMove();
            Logger.log((new StringBuffer(decodeString(""))).append(controller.previousState).toString());
            controller.getView().modeIndicator.setBackground(Color.lightGray);
            controller.setState(controller.previousState);
            consumed = true;
            break;
        }
        case 6:
        {
            controller.setState(2);
            consumed = true;

            break;
        }
        case 7:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(isNearAnchor).append(decodeString("")).append(controller.getStartX()).append(decodeString("")).append(controller.getStartY()).append(
                decodeString("")).append(event.getX()).append(decodeString("")).append(event.getY()).append(decodeString("")).append(leftButtonDown).toString());
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getStartX(), controller.getStartY(), event.getX(), event.getY()) < TOLERANCE)
            {
                if(controller.isActive())
                {
                    Logger.log(decodeString(""));

                    if(controller.penOutline != null)
                    {
                        controller.penPolygon = new Polygon(controller.penOutline);
                    }
                    controller.canvas.paintShape(controller.penPolygon, 0L, TokenDisplay.colorRed);
                    controller.canvas.removeShape(controller.penOutline);
                    controller.penOutline = null;
                    controller.canvas.addShape(controller.penPolygon);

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
                    if(controller.penOutline != null)
                    {
                        result = controller.collectTokens(null, controller.penOutline, list, bitmapHolder);
                        if(node2Toggle)
                        {
                            result = controller.collectTokens(null, controller.penPolygon, list, bitmapHolder);
                        }
                    } else
                    {
                        result = controller.collectTokens(null, controller.penPolygon, list, bitmapHolder);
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
                            controller.startSelection(boc.items4);
                        }
                    }
                }

                controller.canvas.getPanel().remove(controller.getView().indicatorComponent);
                controller.canvas.getPanel().revalidate();
                controller.canvas.repaint();
                if((result == null || result.size() == 0) && controller.getSelection().size() == 0)
                {
                    Logger.log(decodeString(""));
                    controller.resetInteraction();
                    strokeCount = 0;
                    subState = 0;
                    controller.setState(0);
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(result.size()).append(decodeString("")).toString());
                    TokenDisplay.displayList(result);
                    controller.setPendingList(result);

                    Bitmap b = bitmapHolder[0].copy();
                    ss02_Controller$EncirclingRegionIndicator ind = new ss02_Controller$EncirclingRegionIndicator(b);
                    controller.indicators.add(ind);
                    controller.canvas.addShape(ind);
                    controller.refreshSelection();
                    if(result.size() == 1)
                    {
                        ((SceneNode) result.at(0)).selfIncluded = true;
                    }
                    if(controller.getSelection().size() > 1)
                    {
                        controller.computeSelectionBounds();
                    }
                    controller.setState(2);
                    controller.setPendingCommands(list);
                }
            } else
            {
                controller.updateRubberBand(event.getX(), event.getY());
                canvas.repaint(controller.dirtyX - 1, controller.dirtyY - 1, controller.dirtyW + 2, controller.dirtyH + 2);
            }
            consumed = true;
            break;
        }
        case 8:
        {
            Logger.log(decodeString(""));
            break;
        }
        case 10:
        {
            Logger.log(decodeString(""));
            if(event.getX() != controller.getLastX() || event.getY() != controller.getLastY())
            {
                DList selection = new DList();

                if(controller.hoveredToken == null)
                {
                    Logger.log(decodeString(""));
                } else
                {
                    Logger.log((new StringBuffer(decodeString(""))).append(controller.hoveredToken.toString()).toString());
                }
                controller.endDrag();

                if(controller.recordTokenEdit)
                {
                    if(controller.isHoverEditable())
                    {
                        selection.add(new TokenEdit(controller.hoveredToken, controller));
                    }

                    if(controller.hoveredToken != null)
                    {
                        Logger.log((new StringBuffer(decodeString(""))).append(controller.hoveredToken.toString()).append(decodeString("")).toString());
                        controller.hoveredToken.beginEdit();
                    }

                }
                if(controller.includeSiblings)
                {
                    DList list = controller.expandTokens(controller.getSelection(), false, false);
                    selection = PdaUtils.appendList(list, selection);
                }
                DList newSelection = PdaUtils.appendList(selection, controller.getBaseList());
                controller.applyEdit(newSelection);
            }
            controller.setState(9);
            consumed = true;
            break;
        }
        case 11:
        {
            controller.endMove();
            consumed = true;
            break;
        }
        case 13:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(isNearAnchor).append(decodeString("")).append(controller.getStartX()).append(decodeString("")).append(controller.getStartY()).append(
                decodeString("")).append(event.getX()).append(decodeString("")).append(event.getY()).append(decodeString("")).append(leftButtonDown).toString());
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getStartX(), controller.getStartY(), event.getX(), event.getY()) < TOLERANCE)
            {
                Logger.log(decodeString(""));
                controller.penOutline = null;
                controller.setState(7);
                return handleMove(event);
            }
            Logger.log(decodeString(""));
            controller.setState(12);
            break;
        }
        case 15:
        {
            Logger.log((new StringBuffer(decodeString(""))).append(isNearAnchor).append(decodeString("")).append(controller.getStartX()).append(decodeString("")).append(controller.getStartY()).append(
                decodeString("")).append(event.getX()).append(decodeString("")).append(event.getY()).append(decodeString("")).append(leftButtonDown).toString());
            if(isNearAnchor && leftButtonDown && GeometryUtils.distanceXY(controller.getStartX(), controller.getStartY(), event.getX(), event.getY()) < TOLERANCE)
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
        controller.setCurrentX(event.getX());
        controller.setCurrentY(event.getY());
        return consumed;
    }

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
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while(i < chars.length);
        return new String(chars);
    }
}
