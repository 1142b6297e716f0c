/*
 * Builds the page editor's menus, tool bar buttons and combo boxes once in the constructor, then
 * attaches them to a panel in install and takes them off again in uninstall. Each menu's items
 * share one ActionListenerChain that wraps a handler built from the panel and a MatchCustomizer
 * model. The constructor pushes the starting state of many check and radio items into that model,
 * so the two begin in step. install stores the panel, menu registry and main tool bar in fields,
 * registers the item lists, prepends observers to the canvas and tool bar customizer chains, and
 * creates a second tool bar; uninstall and detach reverse those steps. setItems, selectIndex,
 * addMenuItem and removeMatching keep the file combo box and the opened-file menu items current.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.listeners.ActionHandler;
import com.cymelia.parc.pda.gui.listeners.ActionListenerChain;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.toolbar.ToolbarCustomizer;
import com.cymelia.parc.pda.gui.customizer.actions.ActionsCustomizer;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;
import com.cymelia.parc.pda.util.GuardFlags;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * <p>Builds the menus and tool bar controls of a page editor panel and
 * connects them to their listeners.  Depends on a dialog customizer,
 * which is created when the panel does not already have one, and on
 * the panel's tool bar customizer.</p>
 */
public class MenuCustomizer implements ToolbarAddon {
	
    /**
     * Model for the customizer.
     */
    private MatchCustomizer model;
    
    /**
     * Panel this customizer is installed on.
     */
    private PageEditorPanel frame;
    
    /**
     * Listener for the main menu items.
     */
    private ActionListenerChain mainListener;
    
    /**
     * Recently opened file listener.
     */
    private ActionListenerChain recentListener;
    
    /**
     * Listener for the options menu items.
     */
    ActionListenerChain optionsListener;
    
    /**
     * Listener for the edit menu items.
     */
    ActionListenerChain editListener;
    
    /**
     * Listener for the format menu items.
     */
    ActionListenerChain formatListener;
    
    /**
     * Listener for the layout menu items.
     */
    ActionListenerChain layoutListener;
    
    /**
     * Listener for the alignment menu items.
     */
    ActionListenerChain helpListener;
    
    /**
     * Observer added after the tool bar customizer's file listener.
     */
    private ActionHandler pageObserver;
    
    /**
     * Observer prepended to the tool bar customizer's file listener.
     */
    private ActionHandler styleObserver;
    
    /**
     * Components of the main menu in display order, separators included; install registers this
     * exact list and uninstall passes the same list back to the registry through updateMenu.
     */
    private SList mainMenuItems;
    
    private JMenuItem quickItem;
    
    private JMenuItem newItem;
    
    private JMenuItem saveItem;
    
    private JMenuItem mailItem;
    
    private JMenuItem listItem;
    
    private JMenuItem viewItem;
    
    private JMenuItem fileItem;
    
    private JMenuItem deleteItem;
    
    /**
     * Options menu components in the order they are appended; among them only optionCheckA pushes
     * a starting value into the model, through setVerbose(false).
     */
    private SList optionItems;
    
    JMenuItem optionCheckA;
    
    JMenuItem optionCheckB;
    
    JMenuItem optionCheckC;
    
    JMenuItem optionCheckD;
    
    JMenuItem optionItemE;
    
    JMenuItem optionCheckF;
    
    JMenuItem optionItemG;
    
    /**
     * Edit menu components: thirteen check items and three radio items, split into small groups by
     * separators, with the radios held together by editGroup.
     */
    private SList editItems;
    
    JMenuItem editItemD;
    
    JMenuItem editItemE;
    
    JMenuItem editItemF;
    
    JMenuItem editItemG;
    
    JMenuItem editItemH;
    
    JMenuItem editItemI;
    
    JMenuItem editItemJ;
    
    JMenuItem editItemK;
    
    JMenuItem editItemL;
    
    JMenuItem editItemM;
    
    JMenuItem editItemN;
    
    JMenuItem editItemO;
    
    JMenuItem editItemP;
    
    /**
     * Makes the three edit radio items mutually exclusive, so selecting one clears the other two.
     */
    private ButtonGroup editGroup;
    
    JMenuItem editRadioR;
    
    JMenuItem editRadioS;
    
    JMenuItem editRadioT;
    
    private SList formatItems;
    
    private JMenuItem formatItemV;
    
    private JMenuItem formatItemW;
    
    private JMenuItem formatItemX;
    
    private JMenuItem formatItemY;
    
    private JMenuItem formatItemZ;
    
    private JMenuItem formatItemBa;
    
    private JMenuItem formatItemBb;
    
    private JMenuItem formatItemBc;
    
    private JMenuItem formatItemBd;
    
    private JMenuItem formatItemBe;
    
    /**
     * Alignment menu components; besides top-level radio items it holds three submenus, and those
     * submenus carry further radio items.
     */
    private SList alignItems;
    
    /**
     * Covers both the top-level alignment radios and the radios inside the three submenus, so one
     * selection anywhere in the alignment menu clears every other alignment radio.
     */
    private ButtonGroup alignGroup;
    
    JMenuItem alignItemH;
    
    JMenuItem alignItemI;
    
    JMenuItem alignItemJ;
    
    JMenuItem alignItemK;
    
    JMenuItem alignMenuL;
    
    JMenuItem alignItemM;
    
    JMenuItem alignMenuN;
    
    JMenuItem alignItemO;
    
    JMenuItem alignItemP;
    
    JMenuItem alignMenuQ;
    
    JMenuItem alignItemR;
    
    JMenuItem alignItemS;
    
    /**
     * Layout menu components: the radio items grouped by layoutGroup come first, then check items
     * set off by separators.
     */
    private SList layoutItems;
    
    /**
     * Groups only the seven layout radio items; the check items that follow the separators are
     * outside it and toggle on their own.
     */
    private ButtonGroup layoutGroup;
    
    JMenuItem layoutItemBv;
    
    JMenuItem layoutItemBw;
    
    JMenuItem layoutItemBx;
    
    JMenuItem layoutItemBy;
    
    JMenuItem layoutItemBz;
    
    JMenuItem layoutItemBA;
    
    JMenuItem layoutItemBB;
    
    JMenuItem layoutItemBC;
    
    JMenuItem layoutItemBD;
    
    JMenuItem layoutItemBE;
    
    private JButton toolButtonF;
    
    private JButton toolButtonG;
    
    private JButton toolButtonH;
    
    private JButton toolButtonI;
    
    private JButton toolButtonJ;
    
    private JButton toolButtonK;
    
    private JButton toolButtonL;
    
    private JButton toolButtonM;
    
    private JButton toolButtonN;
    
    private JButton toolButtonO;
    
    /**
     * Shown on the second tool bar; it starts at index 0 and is 60 pixels wide at most.
     */
    private JComboBox pageCombo;
    
    private JComboBox zoomCombo;
    
    /**
     * The only combo box placed on the main tool bar, between toolButtonJ and toolButtonK.
     */
    private JComboBox sizeCombo;
    
    /**
     * The one editable combo box, so a value the user types reaches the shared ToolbarAction as
     * well as one chosen from the list.
     */
    private JComboBox fontCombo;
    
    /**
     * Index 0 holds a fixed entry added in the constructor, and file names occupy indexes 1 and
     * up. This is why setItems keeps item 0 and selectIndex adds one to the position it is given.
     */
    private JComboBox fileCombo;
    
    /**
     * U through Z and Ca all go on the second tool bar in install and share the ToolbarAction
     * listener.
     */
    private JButton toolButtonU;
    
    private JButton toolButtonV;
    
    private JButton toolButtonW;
    
    private JButton toolButtonX;
    
    private JButton toolButtonY;
    
    private JButton toolButtonZ;
    
    private JButton toolButtonCa;
    
    /**
     * Observer prepended to the canvas mouse chain.
     */
    private ElementMenu displayObserver;

    /**
     * Observer prepended to the canvas motion chain.
     */
    private GridMouseHandler clipObserverField;

    /**
     * Observer prepended to the canvas key chain.
     */
    private PassThroughKeyListener windowObserverField;

    /**
     * Recently opened file menu items.
     */
    private SList recentItems;
    
    /**
     * Menu items of the files added through addMenuItem.
     */
    private SList openedItems = new SList();

    /**
     * Menu registry associated with.
     */
    private ManagedMenuBar registry;

    /**
     * Main tool bar associated with.
     */
    private JToolBar mainToolBar;

    /**
     * Second tool bar associated with.
     */
    private JToolBar secondToolBar;

    /**
     * Whether the dialog customizer was created by this customizer. */
    private boolean customizerOwned = false;

    /**
     * Dialog customizer this one depends on.
     */
    private ActionsCustomizer dialogCustomizer = null;
    
    /**
     * Tool bar customizer this one coordinates with.
     */
    private ToolbarCustomizer toolbarCustomizer = null;

    /**
     * Creates a new menu building customizer.
     *
     * @param parent the window this customizer will tailor
     */
    public MenuCustomizer(PageEditorPanel parent) {
        // configuration of model
        model = new MatchCustomizer(parent, this);
        
        // Instantiate main menu items
        mainMenuItems = new SList();
        // The main menu list begins with a separator; separators are components in the same list,
        // so their place is set purely by the order of the add calls.
        mainMenuItems.add(new JSeparator());
        saveItem = new JMenuItem();
        saveItem.setText(unscramble(""));
        saveItem.setToolTipText(unscramble(""));
        saveItem.setMnemonic('M');
        mainMenuItems.add(saveItem);
        newItem = new JMenuItem();
        newItem.setText(unscramble(""));
        newItem.setToolTipText(unscramble(""));
        newItem.setMnemonic('N');
        quickItem = new JMenuItem();
        quickItem.setText(unscramble(""));
        quickItem.setToolTipText(unscramble(""));
        quickItem.setMnemonic('1');
        fileItem = new JMenuItem();
        fileItem.setText(unscramble(""));
        fileItem.setToolTipText(unscramble(""));
        fileItem.setMnemonic('F');
        fileItem.setEnabled(true);
        mainMenuItems.add(fileItem);
        mainMenuItems.add(new JSeparator());
        mailItem = new JMenuItem();
        mailItem.setText(unscramble(""));
        mailItem.setToolTipText(unscramble(""));
        mailItem.setMnemonic('m');
        mailItem.setEnabled(true);
        mainMenuItems.add(mailItem);
        listItem = new JMenuItem();
        listItem.setText(unscramble(""));
        listItem.setToolTipText(unscramble(""));
        listItem.setMnemonic('L');
        listItem.setEnabled(true);
        mainMenuItems.add(listItem);
        viewItem = new JMenuItem();
        viewItem.setText(unscramble(""));
        viewItem.setToolTipText(unscramble(""));
        viewItem.setMnemonic('v');
        viewItem.setEnabled(true);
        mainMenuItems.add(viewItem);
        mainMenuItems.add(new JSeparator());
        deleteItem = new JMenuItem();
        deleteItem.setText(unscramble(""));
        deleteItem.setToolTipText(unscramble(""));
        deleteItem.setMnemonic('D');
        deleteItem.setEnabled(true);
        mainMenuItems.add(deleteItem);
        // One CommandListener behind one chain serves every main menu item. Because all items
        // share this listener instance, the handler has to tell them apart from the event itself.
        mainListener =
            new ActionListenerChain(
                new CommandListener(parent, model));
        saveItem.addActionListener(mainListener);
        quickItem.addActionListener(mainListener);
        newItem.addActionListener(mainListener);
        mailItem.addActionListener(mainListener);
        listItem.addActionListener(mainListener);
        viewItem.addActionListener(mainListener);
        fileItem.addActionListener(mainListener);
        deleteItem.addActionListener(mainListener);
        
        // shared action listener
        pageObserver = new DispatchingActionListener(parent, model);
        // Neither observer is attached here: install puts styleObserver at the front of the tool
        // bar customizer's file listener chain and pageObserver in that chain's secondary list.
        styleObserver = new DriveActionListener(parent, model);
        
        // Instantiate options menu items
        optionItems = new SList();
        optionCheckA = new JCheckBoxMenuItem();
        optionCheckA.setText(unscramble(""));
        optionCheckA.setToolTipText(unscramble(""));
        optionCheckA.setMnemonic('c');
        optionItems.add(optionCheckA);
        optionCheckA.setSelected(false);
        // The model is set by hand to match the unchecked box. setSelected fires no action event,
        // and optionsListener is only attached at the end of this block, so nothing else would
        // tell the model.
        model.setVerbose(false);
        optionCheckB = new JCheckBoxMenuItem();
        optionCheckB.setText(unscramble(""));
        optionCheckB.setToolTipText(unscramble(""));
        optionCheckB.setMnemonic('M');
        optionItems.add(optionCheckB);
        optionCheckB.setSelected(false);
        optionCheckC = new JCheckBoxMenuItem();
        optionCheckC.setText(unscramble(""));
        optionCheckC.setToolTipText(unscramble(""));
        optionCheckC.setMnemonic('O');
        optionItems.add(optionCheckC);
        optionCheckC.setSelected(false);
        optionCheckD = new JCheckBoxMenuItem();
        optionCheckD.setText(unscramble(""));
        optionCheckD.setToolTipText(unscramble(""));
        optionCheckD.setMnemonic('A');
        optionItems.add(optionCheckD);
        optionCheckD.setSelected(false);
        optionItemE = new JMenuItem();
        optionItemE.setText(unscramble(""));
        optionItemE.setToolTipText(unscramble(""));
        optionItemE.setMnemonic('t');
        optionItems.add(optionItemE);
        optionCheckF = new JCheckBoxMenuItem();
        optionCheckF.setText(unscramble(""));
        optionCheckF.setToolTipText(unscramble(""));
        optionCheckF.setMnemonic('L');
        optionItems.add(optionCheckF);
        optionCheckF.setSelected(false);
        optionItemG = new JMenuItem();
        optionItemG.setText(unscramble(""));
        optionItemG.setToolTipText(unscramble(""));
        optionItemG.setMnemonic('S');
        optionItems.add(optionItemG);
        // One PresetListener behind one chain handles every options item, check items and plain
        // items alike.
        optionsListener =
            new ActionListenerChain(
                new PresetListener(parent, model));
        optionCheckA.addActionListener(optionsListener);
        optionCheckB.addActionListener(optionsListener);
        optionCheckC.addActionListener(optionsListener);
        optionCheckD.addActionListener(optionsListener);
        optionItemE.addActionListener(optionsListener);
        optionCheckF.addActionListener(optionsListener);
        optionItemG.addActionListener(optionsListener);
        
        // Instantiate recent files menu items
        recentItems = new SList();
        // Recent-file items are built from model.newList(), one menu item per element. Each
        // element is cast to String, so a non-String element throws ClassCastException.
        Enumeration names = model.newList().elements();
        // When MatchCustomizer.guard is nonzero, the shared GuardFlags.flipped flag is toggled and
        // the first pass of the loop runs without testing hasMoreElements. With guard at zero, the
        // loop is an ordinary walk over the names.
        boolean dummy = MatchCustomizer.guard != 0;
        if (dummy) {
            GuardFlags.flipped = !GuardFlags.flipped;
        }
        while (dummy || names.hasMoreElements()) {
            dummy = false;
            JMenuItem temp = new JMenuItem();
            String name = (String) names.nextElement();
            temp.setText(name);
            // The menu text is the bare file name, while the tooltip is a fixed prefix followed by
            // that name.
            temp.setToolTipText(
                new StringBuffer(unscramble("")).append(name).toString());
            temp.setSelected(true);
            recentItems.add(temp);
        }
        // The recent-file items and the opened-file items created by addMenuItem share this one
        // chain, so choosing either kind reaches the same RecentAction.
        recentListener = new ActionListenerChain(new RecentAction(parent, model));
        Enumeration entries = recentItems.elements();
        dummy = MatchCustomizer.guard != 0;
        // Listeners are attached in a second pass over the finished list instead of inside the
        // building loop; the same guard rule governs this loop's first pass.
        while (dummy || entries.hasMoreElements()) { // connecting listeners
            dummy = false;
            ((JMenuItem) entries.nextElement()).addActionListener(recentListener);
        }
        
        // Instantiate edit menu items
        editItems = new SList();
        // Edit items are appended in display order, which does not follow the letters in their
        // field names: F, G, then J, K, L, then H, I, then M, N, then E, D, then O, P, then the
        // radios.
        editItemF = new JCheckBoxMenuItem();
        editItemF.setText(unscramble(""));
        editItemF.setToolTipText(unscramble(""));
        editItemF.setMnemonic('C');
        editItems.add(editItemF);
        // Each edit check item is followed by the model setter that mirrors its starting state;
        // for example, editItemF starts checked and setNoGrid(true) is applied. Changing a default
        // means changing both lines together.
        editItemF.setSelected(true);
        model.setNoGrid(true);
        editItemG = new JCheckBoxMenuItem();
        editItemG.setText(unscramble(""));
        editItemG.setToolTipText(unscramble(""));
        editItemG.setMnemonic('A');
        editItems.add(editItemG);
        editItemG.setSelected(false);
        model.setRound(false);
        editItems.add(new JSeparator());
        editItemJ = new JCheckBoxMenuItem();
        editItemJ.setText(unscramble(""));
        editItemJ.setToolTipText(unscramble(""));
        editItemJ.setMnemonic('P');
        editItems.add(editItemJ);
        editItemJ.setSelected(true);
        model.setFillColor(true);
        editItemK = new JCheckBoxMenuItem();
        editItemK.setText(unscramble(""));
        editItemK.setToolTipText(unscramble(""));
        editItemK.setMnemonic('x');
        editItems.add(editItemK);
        editItemK.setSelected(true);
        model.setOutline(true);
        editItemL = new JCheckBoxMenuItem();
        editItemL.setText(unscramble(""));
        editItemL.setToolTipText(unscramble(""));
        editItemL.setMnemonic('C');
        editItems.add(editItemL);
        editItemL.setSelected(true);
        model.setDrawBoxes(true);
        editItems.add(new JSeparator());
        editItemH = new JCheckBoxMenuItem();
        editItemH.setText(unscramble(""));
        editItemH.setToolTipText(unscramble(""));
        editItemH.setMnemonic('V');
        editItems.add(editItemH);
        editItemH.setSelected(true);
        model.setSquare(true);
        editItemI = new JCheckBoxMenuItem();
        editItemI.setText(unscramble(""));
        editItemI.setToolTipText(unscramble(""));
        editItemI.setMnemonic('Z');
        editItems.add(editItemI);
        editItemI.setSelected(false);
        model.setFrame(false);
        editItems.add(new JSeparator());
        editItemM = new JCheckBoxMenuItem();
        editItemM.setText(unscramble(""));
        editItemM.setToolTipText(unscramble(""));
        editItemM.setMnemonic('S');
        editItems.add(editItemM);
        editItemM.setSelected(true);
        model.setHighlightInteriors(true);
        editItemN = new JCheckBoxMenuItem();
        editItemN.setText(unscramble(""));
        editItemN.setToolTipText(unscramble(""));
        editItemN.setMnemonic('B');
        editItems.add(editItemN);
        editItemN.setSelected(true);
        model.setLines(true);
        editItems.add(new JSeparator());
        editItemE = new JCheckBoxMenuItem();
        editItemE.setText(unscramble(""));
        editItemE.setToolTipText(unscramble(""));
        editItemE.setMnemonic('P');
        editItems.add(editItemE);
        editItemE.setSelected(true);
        model.setInflate(true);
        editItemD = new JCheckBoxMenuItem();
        editItemD.setText(unscramble(""));
        editItemD.setToolTipText(unscramble(""));
        editItemD.setMnemonic('R');
        editItems.add(editItemD);
        editItemD.setSelected(true);
        model.setColor(true);
        editItems.add(new JSeparator());
        editItemO = new JCheckBoxMenuItem();
        editItemO.setText(unscramble(""));
        editItemO.setToolTipText(unscramble(""));
        editItemO.setMnemonic('G');
        editItems.add(editItemO);
        editItemO.setSelected(true);
        model.setHighlightDoors(true);
        editItemP = new JCheckBoxMenuItem();
        editItemP.setText(unscramble(""));
        editItemP.setToolTipText(unscramble(""));
        editItemP.setMnemonic('H');
        editItems.add(editItemP);
        editItemP.setSelected(true);
        model.setVertices(true);
        editItems.add(new JSeparator());
        // Each radio item is added to editGroup, which enforces a single selection, and to
        // editItems, which places it in the menu; a ButtonGroup alone puts nothing into a menu.
        editGroup = new ButtonGroup();
        editRadioR = new JRadioButtonMenuItem(unscramble(""));
        editRadioR.setSelected(true);
        // Selecting editRadioR is paired with bitmap mode 0 in the model; editRadioS and
        // editRadioT start unselected and push nothing to the model.
        model.setBitmapMode(0);
        editRadioR.setToolTipText(unscramble(""));
        editGroup.add(editRadioR);
        editItems.add(editRadioR);
        editRadioS = new JRadioButtonMenuItem(unscramble(""));
        editRadioS.setToolTipText(unscramble(""));
        editGroup.add(editRadioS);
        editItems.add(editRadioS);
        editRadioT = new JRadioButtonMenuItem(unscramble(""));
        editRadioT.setToolTipText(unscramble(""));
        editGroup.add(editRadioT);
        editItems.add(editRadioT);
        // One GridMenuListener behind one chain receives events from all thirteen edit check items
        // and the three radios.
        editListener = new ActionListenerChain(new GridMenuListener(parent, model));
        editItemJ.addActionListener(editListener);
        editItemK.addActionListener(editListener);
        editItemL.addActionListener(editListener);
        editItemI.addActionListener(editListener);
        editItemH.addActionListener(editListener);
        editItemF.addActionListener(editListener);
        editItemG.addActionListener(editListener);
        editItemO.addActionListener(editListener);
        editItemP.addActionListener(editListener);
        editItemM.addActionListener(editListener);
        editItemN.addActionListener(editListener);
        editItemE.addActionListener(editListener);
        editItemD.addActionListener(editListener);
        editRadioR.addActionListener(editListener);
        editRadioS.addActionListener(editListener);
        editRadioT.addActionListener(editListener);
        
        // Instantiate format menu items
        formatItems = new SList();
        // Each format check item is paired with a model setter that matches its starting state; of
        // the ten, only formatItemY, formatItemBc and formatItemBd start checked.
        formatItemV = new JCheckBoxMenuItem();
        formatItemV.setText(unscramble(""));
        formatItemV.setToolTipText(unscramble(""));
        formatItemV.setMnemonic('l');
        formatItems.add(formatItemV);
        formatItemV.setSelected(false);
        model.setDefaultEdges(false);
        formatItemW = new JCheckBoxMenuItem();
        formatItemW.setText(unscramble(""));
        formatItemW.setToolTipText(unscramble(""));
        formatItemW.setMnemonic('o');
        formatItems.add(formatItemW);
        formatItemW.setSelected(false);
        model.setDefaultScale(false);
        formatItemBe = new JCheckBoxMenuItem();
        formatItemBe.setText(unscramble(""));
        formatItemBe.setToolTipText(unscramble(""));
        formatItemBe.setMnemonic('g');
        formatItems.add(formatItemBe);
        formatItemBe.setSelected(false);
        model.setDefaultRotation(false);
        formatItemY = new JCheckBoxMenuItem();
        formatItemY.setText(unscramble(""));
        formatItemY.setToolTipText(unscramble(""));
        formatItemY.setMnemonic('E');
        formatItems.add(formatItemY);
        formatItemY.setSelected(true);
        model.setDefaultAspect(true);
        formatItemX = new JCheckBoxMenuItem();
        formatItemX.setText(unscramble(""));
        formatItemX.setToolTipText(unscramble(""));
        formatItemX.setMnemonic('E');
        formatItems.add(formatItemX);
        formatItemX.setSelected(false);
        model.setDefaultArea(false);
        formatItemZ = new JCheckBoxMenuItem();
        formatItemZ.setText(unscramble(""));
        formatItemZ.setToolTipText(unscramble(""));
        formatItemZ.setMnemonic('a');
        formatItems.add(formatItemZ);
        formatItemZ.setSelected(false);
        model.setDefaultTranslation(false);
        formatItemBa = new JCheckBoxMenuItem();
        formatItemBa.setText(unscramble(""));
        formatItemBa.setToolTipText(unscramble(""));
        formatItemBa.setMnemonic('D');
        formatItems.add(formatItemBa);
        formatItemBa.setSelected(false);
        model.setDefaultOrder(false);
        formatItemBb = new JCheckBoxMenuItem();
        formatItemBb.setText(unscramble(""));
        formatItemBb.setToolTipText(unscramble(""));
        formatItemBb.setMnemonic('s');
        formatItems.add(formatItemBb);
        formatItemBb.setSelected(false);
        model.setDefaultTopology(false);
        formatItemBc = new JCheckBoxMenuItem();
        formatItemBc.setText(unscramble(""));
        formatItemBc.setToolTipText(unscramble(""));
        formatItemBc.setMnemonic('P');
        formatItems.add(formatItemBc);
        formatItemBc.setSelected(true);
        model.setDefaultLabels(true);
        formatItemBd = new JCheckBoxMenuItem();
        formatItemBd.setText(unscramble(""));
        formatItemBd.setToolTipText(unscramble(""));
        formatItemBd.setMnemonic('R');
        formatItems.add(formatItemBd);
        formatItemBd.setSelected(true);
        model.setDefaultTypes(true);
        // All ten format items share one CheckToggleListener chain.
        formatListener = new ActionListenerChain(new CheckToggleListener(parent, model));
        formatItemV.addActionListener(formatListener);
        formatItemW.addActionListener(formatListener);
        formatItemX.addActionListener(formatListener);
        formatItemZ.addActionListener(formatListener);
        formatItemY.addActionListener(formatListener);
        formatItemBa.addActionListener(formatListener);
        formatItemBb.addActionListener(formatListener);
        formatItemBc.addActionListener(formatListener);
        formatItemBd.addActionListener(formatListener);
        formatItemBe.addActionListener(formatListener);
        
        // Instantiate layout menu items
        layoutItems = new SList();
        // Of the layout radios, only layoutItemBv and layoutItemBw push a starting value into the
        // model; the remaining radios just set their own selection.
        layoutGroup = new ButtonGroup();
        layoutItemBv = new JRadioButtonMenuItem();
        layoutItemBv.setText(unscramble(""));
        layoutItemBv.setToolTipText(unscramble(""));
        layoutItemBv.setMnemonic('N');
        layoutItems.add(layoutItemBv);
        layoutGroup.add(layoutItemBv);
        layoutItemBv.setSelected(false);
        model.useDefaultGrouping(false);
        layoutItemBw = new JRadioButtonMenuItem();
        layoutItemBw.setText(unscramble(""));
        layoutItemBw.setToolTipText(unscramble(""));
        layoutItemBw.setMnemonic('T');
        layoutItems.add(layoutItemBw);
        layoutGroup.add(layoutItemBw);
        // Since the group allows one selected radio and every other layout radio is set
        // unselected, layoutItemBw is the layout radio that starts selected.
        layoutItemBw.setSelected(true);
        model.useClusterGrouping(true);
        layoutItemBx = new JRadioButtonMenuItem();
        layoutItemBx.setText(unscramble(""));
        layoutItemBx.setToolTipText(unscramble(""));
        layoutItemBx.setMnemonic('N');
        layoutItems.add(layoutItemBx);
        layoutGroup.add(layoutItemBx);
        layoutItemBx.setSelected(false);
        layoutItemBy = new JRadioButtonMenuItem();
        layoutItemBy.setText(unscramble(""));
        layoutItemBy.setToolTipText(unscramble(""));
        layoutItemBy.setMnemonic('T');
        layoutItems.add(layoutItemBy);
        layoutGroup.add(layoutItemBy);
        layoutItemBy.setSelected(false);
        layoutItemBz = new JRadioButtonMenuItem();
        layoutItemBz.setText(unscramble(""));
        layoutItemBz.setToolTipText(unscramble(""));
        layoutItemBz.setMnemonic('R');
        layoutItems.add(layoutItemBz);
        layoutGroup.add(layoutItemBz);
        layoutItemBz.setSelected(false);
        layoutItemBA = new JRadioButtonMenuItem();
        layoutItemBA.setText(unscramble(""));
        layoutItemBA.setToolTipText(unscramble(""));
        layoutItemBA.setMnemonic('L');
        layoutItems.add(layoutItemBA);
        layoutGroup.add(layoutItemBA);
        layoutItemBA.setSelected(false);
        // layoutItemBA and layoutItemBB start disabled; a disabled item fires no action events,
        // even though it still receives the listener below.
        layoutItemBA.setEnabled(false);
        layoutItemBB = new JRadioButtonMenuItem();
        layoutItemBB.setText(unscramble(""));
        layoutItemBB.setToolTipText(unscramble(""));
        layoutItemBB.setMnemonic('H');
        layoutItems.add(layoutItemBB);
        layoutGroup.add(layoutItemBB);
        layoutItemBB.setSelected(false);
        layoutItemBB.setEnabled(false);
        // The check items after this separator lie outside layoutGroup, so they toggle
        // independently of the radios and of each other.
        layoutItems.add(new JSeparator());
        layoutItemBD = new JCheckBoxMenuItem();
        layoutItemBD.setText(unscramble(""));
        layoutItemBD.setToolTipText(unscramble(""));
        layoutItemBD.setMnemonic('S');
        layoutItems.add(layoutItemBD);
        layoutItemBD.setSelected(true);
        model.setMatchLeft(true);
        layoutItemBE = new JCheckBoxMenuItem();
        layoutItemBE.setText(unscramble(""));
        layoutItemBE.setToolTipText(unscramble(""));
        layoutItemBE.setMnemonic('B');
        layoutItems.add(layoutItemBE);
        layoutItemBE.setSelected(true);
        model.setMatchRight(true);
        layoutItems.add(new JSeparator());
        layoutItemBC = new JCheckBoxMenuItem();
        layoutItemBC.setText(unscramble(""));
        layoutItemBC.setToolTipText(unscramble(""));
        layoutItemBC.setMnemonic('C');
        layoutItems.add(layoutItemBC);
        layoutItemBC.setSelected(false);
        layoutItemBC.setEnabled(false);
        // RadioToggleListener serves both the radio items and the check items of the layout menu
        // through one chain.
        layoutListener = new ActionListenerChain(new RadioToggleListener(parent, model));
        layoutItemBv.addActionListener(layoutListener);
        layoutItemBw.addActionListener(layoutListener);
        layoutItemBx.addActionListener(layoutListener);
        layoutItemBy.addActionListener(layoutListener);
        layoutItemBz.addActionListener(layoutListener);
        layoutItemBA.addActionListener(layoutListener);
        layoutItemBB.addActionListener(layoutListener);
        layoutItemBC.addActionListener(layoutListener);
        layoutItemBD.addActionListener(layoutListener);
        layoutItemBE.addActionListener(layoutListener);
        
        // Instantiate alignment menu items
        alignItems = new SList();
        // Among the alignment radios, only alignItemK starts selected, and it is mirrored in the
        // model through useLimitedMatching(true).
        alignGroup = new ButtonGroup();
        alignItemI = new JRadioButtonMenuItem();
        alignItemI.setText(unscramble(""));
        alignItemI.setToolTipText(unscramble(""));
        alignItemI.setMnemonic('N');
        alignItems.add(alignItemI);
        alignGroup.add(alignItemI);
        alignItemI.setSelected(false);
        alignItemH = new JRadioButtonMenuItem();
        alignItemH.setText(unscramble(""));
        alignItemH.setToolTipText(unscramble(""));
        alignItemH.setMnemonic('C');
        alignItems.add(alignItemH);
        alignGroup.add(alignItemH);
        alignItemH.setSelected(false);
        alignItemJ = new JRadioButtonMenuItem();
        alignItemJ.setText(unscramble(""));
        alignItemJ.setToolTipText(unscramble(""));
        alignItemJ.setMnemonic('B');
        alignItems.add(alignItemJ);
        alignGroup.add(alignItemJ);
        alignItemJ.setSelected(false);
        alignItemK = new JRadioButtonMenuItem();
        alignItemK.setText(unscramble(""));
        alignItemK.setToolTipText(unscramble(""));
        alignItemK.setMnemonic('A');
        alignItems.add(alignItemK);
        alignGroup.add(alignItemK);
        alignItemK.setSelected(true);
        model.useLimitedMatching(true);
        // alignMenuL enters alignItems as a submenu. Its radio item is added to the submenu and to
        // alignGroup but not to alignItems, so it appears only inside the submenu.
        alignMenuL = new JMenu(unscramble(""));
        alignMenuL.setMnemonic('H');
        alignMenuL.setToolTipText(unscramble(""));
        alignItemM = new JRadioButtonMenuItem(unscramble(""));
        alignItemM.setToolTipText(unscramble(""));
        alignItemM.setMnemonic('S');
        alignMenuL.add(alignItemM);
        alignGroup.add(alignItemM);
        alignItemM.setSelected(false);
        alignItems.add(alignMenuL);
        // Same pattern as alignMenuL: a submenu whose two radios join the shared alignGroup, so
        // they exclude every other alignment radio.
        alignMenuN = new JMenu(unscramble(""));
        alignMenuN.setMnemonic('R');
        alignMenuN.setToolTipText(unscramble(""));
        alignItemO = new JRadioButtonMenuItem(unscramble(""));
        alignItemO.setToolTipText(unscramble(""));
        alignItemO.setMnemonic('F');
        alignMenuN.add(alignItemO);
        alignGroup.add(alignItemO);
        alignItemO.setSelected(false);
        alignItemP = new JRadioButtonMenuItem(unscramble(""));
        alignItemP.setToolTipText(unscramble(""));
        alignItemP.setMnemonic('B');
        alignMenuN.add(alignItemP);
        alignGroup.add(alignItemP);
        alignItemP.setSelected(false);
        alignItems.add(alignMenuN);
        alignMenuQ = new JMenu(unscramble(""));
        alignMenuQ.setMnemonic('S');
        alignMenuQ.setToolTipText(unscramble(""));
        alignItemR = new JRadioButtonMenuItem(unscramble(""));
        alignItemR.setToolTipText(unscramble(""));
        alignItemR.setMnemonic('F');
        alignMenuQ.add(alignItemR);
        alignGroup.add(alignItemR);
        alignItemR.setSelected(false);
        alignItemS = new JRadioButtonMenuItem(unscramble(""));
        alignItemS.setToolTipText(unscramble(""));
        alignItemS.setMnemonic('B');
        alignMenuQ.add(alignItemS);
        alignGroup.add(alignItemS);
        alignItemS.setSelected(false);
        alignItems.add(alignMenuQ);
        // The chain is registered on the nine alignment radios and on the three submenus. JMenu is
        // an AbstractButton, so it also accepts an action listener.
        helpListener = new ActionListenerChain(new RadioCommandListener(parent, model));
        alignItemI.addActionListener(helpListener);
        alignItemH.addActionListener(helpListener);
        alignItemJ.addActionListener(helpListener);
        alignItemK.addActionListener(helpListener);
        alignMenuL.addActionListener(helpListener);
        alignItemM.addActionListener(helpListener);
        alignMenuN.addActionListener(helpListener);
        alignItemO.addActionListener(helpListener);
        alignItemP.addActionListener(helpListener);
        alignItemR.addActionListener(helpListener);
        alignItemS.addActionListener(helpListener);
        
        // canvas observers
        displayObserver = new ElementMenu(parent.getCanvas(), model);
        clipObserverField = new GridMouseHandler(parent.getCanvas(), model);
        windowObserverField = new PassThroughKeyListener(parent.getCanvas());
        
        // Instantiate standard buttons
        ToolbarAction tba = new ToolbarAction(parent, model);
        toolButtonG = new JButton(unscramble(""));
        toolButtonG.setActionCommand(unscramble(""));
        toolButtonG.addActionListener(tba);
        toolButtonG.setToolTipText(unscramble(""));
        toolButtonH = new JButton(unscramble(""));
        toolButtonH.setActionCommand(unscramble(""));
        toolButtonH.addActionListener(tba);
        toolButtonH.setToolTipText(unscramble(""));
        // toolButtonH starts disabled, so it fires nothing until other code enables it.
        toolButtonH.setEnabled(false);
        toolButtonI = new JButton(unscramble(""));
        toolButtonI.setActionCommand(unscramble(""));
        toolButtonI.addActionListener(tba);
        toolButtonI.setToolTipText(unscramble(""));
        toolButtonM = new JButton(unscramble(""));
        toolButtonM.setActionCommand(unscramble(""));
        toolButtonM.addActionListener(tba);
        toolButtonM.setToolTipText(unscramble(""));
        toolButtonN = new JButton(unscramble(""));
        toolButtonN.setActionCommand(unscramble(""));
        toolButtonN.addActionListener(tba);
        toolButtonN.setToolTipText(unscramble(""));
        toolButtonO = new JButton(unscramble(""));
        toolButtonO.setActionCommand(unscramble(""));
        toolButtonO.addActionListener(tba);
        toolButtonO.setToolTipText(unscramble(""));
        toolButtonF = new JButton(unscramble(""));
        toolButtonF.setActionCommand(unscramble(""));
        toolButtonF.addActionListener(tba);
        toolButtonF.setToolTipText(unscramble(""));
        toolButtonJ = new JButton(unscramble(""));
        toolButtonJ.setActionCommand(unscramble(""));
        toolButtonJ.addActionListener(tba);
        toolButtonJ.setToolTipText(unscramble(""));
        toolButtonK = new JButton(unscramble(""));
        toolButtonK.setActionCommand(unscramble(""));
        toolButtonK.addActionListener(tba);
        toolButtonK.setToolTipText(unscramble(""));
        
        // Instantiate standard combo boxes
        String[] items = {
            unscramble(""), "", "", "", "", "", "", "", "", "", unscramble("")
        };
        // The selected index and action command are set before tba is attached, so this first
        // selection reaches no listener.
        sizeCombo = new JComboBox(items);
        sizeCombo.setEditable(false);
        sizeCombo.setSelectedIndex(0);
        sizeCombo.setActionCommand(unscramble(""));
        sizeCombo.setToolTipText(unscramble(""));
        sizeCombo.addActionListener(tba);
        // Dimension(0x3c, 0x1f4) is 60 by 500 pixels. A tool bar lays out its components by their
        // maximum size, so this caps the combo's width while leaving its height practically
        // unlimited.
        sizeCombo.setMaximumSize(new Dimension(0x3c, 0x1f4));
        fileCombo = new JComboBox();
        fileCombo.setEditable(false);
        fileCombo.setActionCommand(unscramble(""));
        // This is the fixed entry at index 0 that setItems always keeps.
        fileCombo.addItem(unscramble(""));
        fileCombo.setToolTipText(unscramble(""));
        fileCombo.addActionListener(tba);
        // The width cap is 80 pixels here (0x50), wider than the 60 used for the size and page
        // combos.
        fileCombo.setMaximumSize(new Dimension(0x50, 0x1f4));
        String[] items2 = {
            unscramble(""), "", unscramble(""), unscramble(""), unscramble(""), unscramble("")
        };
        zoomCombo = new JComboBox(items2);
        zoomCombo.setEditable(false);
        zoomCombo.setSelectedIndex(0);
        zoomCombo.setActionCommand(unscramble(""));
        zoomCombo.setToolTipText(unscramble(""));
        zoomCombo.addActionListener(tba);
        // Like fileCombo, zoomCombo is capped at 80 pixels wide, and its listener is added only
        // after the initial selection.
        zoomCombo.setMaximumSize(new Dimension(0x50, 0x1f4));
        String[] items3 =
            new String[] {
                unscramble(""),
                unscramble(""),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble(""),
                unscramble("")
            };
        pageCombo = new JComboBox(items3);
        pageCombo.setEditable(false);
        pageCombo.setSelectedIndex(0);
        pageCombo.setActionCommand(unscramble(""));
        pageCombo.setToolTipText(unscramble(""));
        // The listener is attached after setSelectedIndex(0), so building the box fires nothing to
        // tba.
        pageCombo.addActionListener(tba);
        pageCombo.setMaximumSize(new Dimension(0x3c, 0x1f4));
        toolButtonL = new JButton(unscramble(""));
        toolButtonL.setActionCommand(unscramble(""));
        toolButtonL.addActionListener(tba);
        toolButtonL.setToolTipText(unscramble(""));
        String[] items4 = {
            unscramble(""), "", unscramble(""), unscramble("")
        };
        fontCombo = new JComboBox(items4);
        // Editable, unlike the other combo boxes, so a typed value is delivered through the same
        // action command.
        fontCombo.setEditable(true);
        fontCombo.setSelectedIndex(0);
        fontCombo.setActionCommand(unscramble(""));
        fontCombo.setToolTipText(unscramble(""));
        fontCombo.addActionListener(tba);
        fontCombo.setMaximumSize(new Dimension(0x3c, 0x1f4));
        
        // Instantiate extra buttons
        toolButtonU = new JButton("");
        // The extra buttons get their action commands and tooltips like the standard ones and
        // report to the same tba.
        toolButtonU.setActionCommand(unscramble(""));
        toolButtonU.addActionListener(tba);
        toolButtonU.setToolTipText(unscramble(""));
        toolButtonV = new JButton("");
        toolButtonV.setActionCommand(unscramble(""));
        toolButtonV.addActionListener(tba);
        toolButtonV.setToolTipText(unscramble(""));
        toolButtonCa = new JButton("");
        toolButtonCa.setActionCommand(unscramble(""));
        toolButtonCa.addActionListener(tba);
        toolButtonCa.setToolTipText(unscramble(""));
        toolButtonW = new JButton("");
        toolButtonW.setActionCommand(unscramble(""));
        toolButtonW.addActionListener(tba);
        toolButtonW.setToolTipText(unscramble(""));
        toolButtonX = new JButton("");
        toolButtonX.setActionCommand(unscramble(""));
        toolButtonX.addActionListener(tba);
        toolButtonX.setToolTipText(unscramble(""));
        toolButtonY = new JButton("");
        toolButtonY.setActionCommand(unscramble(""));
        toolButtonY.addActionListener(tba);
        toolButtonY.setToolTipText(unscramble(""));
        toolButtonZ = new JButton("");
        toolButtonZ.setActionCommand(unscramble(""));
        toolButtonZ.addActionListener(tba);
        toolButtonZ.setToolTipText(unscramble(""));
    }

    /**
     * Replaces the file names listed in the tool bar's file combo box.
     *
     * @param files the filenames to show
     */
    public void setItems(Vector files) {
        while (fileCombo.getItemCount() > 1) fileCombo.removeItemAt(1);
        // The loop above removes everything after index 0, so the names follow the fixed entry;
        // for example, files [a, b] leave the combo as [fixed, a, b].
        int count = files.size();
        // With guard at zero an empty Vector adds nothing; with guard nonzero the first pass skips
        // the bound check.
        boolean dummy = MatchCustomizer.guard != 0;
        for (int index = 0; dummy || index < count; index++) {
            dummy = false;
            // Each element must be a String, otherwise the cast throws ClassCastException.
            String filename = (String) files.elementAt(index);
            fileCombo.addItem(filename);
        }
    }

    /**
     * Selects the filename specified from the list in the toolbar.
     *
     * @param index the position of the file to select
     */
    public void selectIndex(int index) {
        // Positions are offset by one for the fixed entry. With items [fixed, a, b],
        // selectIndex(1) passes 3 > 2 and selects index 2, b, while selectIndex(2) fails the test
        // and leaves the selection unchanged.
        if (fileCombo.getItemCount() > index + 1) {
            fileCombo.setSelectedIndex(index + 1);
        }
    }
    
    /**
     * Adds a menu item representing an opened file to the local menu
     * controlling editor panels in the window.
     *
     * @param filename identifies the file 
     */
    public void addMenuItem(String filename) {
        // adds the item to the menu bar
        JMenuItem temp = new JMenuItem();
        // The text is the bare file name, which removeMatching later compares against.
        temp.setText(filename);
        temp.setToolTipText(new StringBuffer(unscramble("")).append(filename).toString());
        temp.setSelected(true);
        // Sharing recentListener means choosing an opened file is handled by the same RecentAction
        // as the recent-file items.
        temp.addActionListener(recentListener);
        SList open = new SList();
        open.add(temp);
        // registry is assigned only in install, so calling this before install throws
        // NullPointerException; each call passes a fresh one-item list with mnemonic 's'.
        registry.addMenu(unscramble(""), 's', open);
        // Recording the item in openedItems lets removeMatching find it and lets uninstall pass it
        // back to the registry.
        openedItems.add(temp);
    }
    
    /**
     * Removes the first opened-file menu item with the given text from
     * the local menu controlling editor panels in the window.
     *
     * @param filename which file was closed
     */
    public void removeMatching(String filename) {
        // Matches are collected in their own list so registry.updateMenu receives exactly the
        // items being dropped.
        SList remove = new SList();
        Enumeration opened = openedItems.elements();
        boolean dummy = MatchCustomizer.guard != 0;
        while (dummy || opened.hasMoreElements()) {
            dummy = false;
            JMenuItem item = (JMenuItem) opened.nextElement();
            // Matching uses the item text set by addMenuItem, so filename must equal the stored
            // name exactly.
            if (item.getText().equals(filename)) {
                remove.add(item);
                openedItems.remove(item);
                // Stops at the first match, so a name added twice needs two calls; leaving at once
                // also means the enumeration is not advanced after openedItems has been changed.
                break;
            }
        }
        // Runs even when no item matched, and then passes an empty list.
        registry.updateMenu(unscramble(""), remove);
    }
    
    // inherit javadoc
    public void install(PageEditorPanel onto, ManagedMenuBar registry, JToolBar toolBar) {
        // dependency
        dialogCustomizer = (ActionsCustomizer) onto.findPanel(unscramble(""));
        // A dialog customizer already on the panel is reused. Otherwise one is created and
        // installed here, before this customizer's menus, and customizerOwned records that so
        // uninstall removes only what was added here.
        if (dialogCustomizer == null) {
            customizerOwned = true;
            dialogCustomizer = new ActionsCustomizer(onto);
            dialogCustomizer.install(onto, registry, toolBar);
        }
        
        // configuration of menus
        frame = onto;
        // detach and addMenuItem rely on these stored references, and uninstall uses mainToolBar
        // instead of its own argument.
        this.registry = registry;
        this.mainToolBar = toolBar;
        // Seven lists are registered, each with its own mnemonic; openedItems is not among them,
        // because addMenuItem registers its items one at a time.
        registry.addMenu(unscramble(""), 'F', mainMenuItems);
        registry.addMenu(unscramble(""), 'a', optionItems);
        registry.addMenu(unscramble(""), 'S', recentItems);
        registry.addMenu(unscramble(""), 'E', editItems);
        registry.addMenu(unscramble(""), 'G', layoutItems);
        registry.addMenu(unscramble(""), 't', alignItems);
        registry.addMenu(unscramble(""), 'o', formatItems);
        
        // section state observers
        onto.getCanvas().getSelectionMouseListener().prependPrimary(displayObserver);
        // The three canvas observers go at the front of the primary lists of the mouse,
        // drag-motion and key chains; uninstall removes them from the same lists.
        onto.getCanvas().getDragMotionListener().prependPrimary(clipObserverField);
        onto.getCanvas().getKeyListener().prependPrimary(windowObserverField);
        
        // coordination of tool bars
        toolbarCustomizer =
            (ToolbarCustomizer) onto.findPanel(unscramble(""));
        // The tool bar customizer must already be on the panel: if findPanel returns null, this
        // line throws NullPointerException.
        toolbarCustomizer.getFileListener().prependPrimary(styleObserver);
        // styleObserver goes first in the primary list and pageObserver into the secondary list of
        // the same file listener chain.
        toolbarCustomizer.getFileListener().addSecondary(pageObserver);
        // A new second tool bar is created on each install and added to the panel under a layout
        // constraint; uninstall removes it from the panel as a whole.
        secondToolBar = new JToolBar();
        onto.add(secondToolBar, unscramble(""));
        // The order of these add calls is the order in which the controls appear on each tool bar.
        toolBar.add(toolButtonG);
        toolBar.add(toolButtonM);
        toolBar.add(toolButtonN);
        toolBar.add(toolButtonO);
        toolBar.add(toolButtonF);
        toolBar.add(toolButtonJ);
        toolBar.add(sizeCombo); 
        toolBar.add(toolButtonK);
        secondToolBar.add(toolButtonI);
        secondToolBar.add(toolButtonH);
        secondToolBar.add(toolButtonV);
        secondToolBar.add(toolButtonU);
        secondToolBar.add(fileCombo);
        secondToolBar.add(toolButtonW);
        secondToolBar.add(toolButtonY);
        secondToolBar.add(toolButtonX);
        secondToolBar.add(toolButtonZ);
        secondToolBar.add(toolButtonCa);
        secondToolBar.add(zoomCombo);
        secondToolBar.add(fontCombo); 
        secondToolBar.add(pageCombo);
        
        // for model
        model.addGroup();
    }

    // inherit javadoc
    public void uninstall(PageEditorPanel from, ManagedMenuBar registry, JToolBar toolBar) {
        // Every list registered in install is passed back through updateMenu, along with
        // openedItems for the items that addMenuItem registered.
        registry.updateMenu(unscramble(""), mainMenuItems);
        registry.updateMenu(unscramble(""), optionItems);
        registry.updateMenu(unscramble(""), recentItems);
        registry.updateMenu(unscramble(""), openedItems);
        registry.updateMenu(unscramble(""), editItems);
        registry.updateMenu(unscramble(""), layoutItems);
        registry.updateMenu(unscramble(""), alignItems);
        registry.updateMenu(unscramble(""), formatItems);
        
        // state observers
        from.getCanvas().getSelectionMouseListener().removePrimary(displayObserver);
        // Each observer is removed from the same primary list it was prepended to in install.
        from.getCanvas().getDragMotionListener().removePrimary(clipObserverField);
        from.getCanvas().getKeyListener().removePrimary(windowObserverField);
        
        // style coordination
        toolbarCustomizer.getFileListener().removeSecondary(pageObserver);
        // Removes the two observers from the file listener chain they were put on in install.
        toolbarCustomizer.getFileListener().removePrimary(styleObserver);
        
        // tool bar buttons
        mainToolBar.remove(toolButtonG);
        // Controls come off mainToolBar, the bar stored by install, rather than the toolBar
        // argument; the second tool bar is removed from the panel as a whole instead of being
        // emptied.
        mainToolBar.remove(toolButtonM);
        mainToolBar.remove(toolButtonN);
        mainToolBar.remove(toolButtonO);
        mainToolBar.remove(toolButtonF);
        mainToolBar.remove(toolButtonJ);
        mainToolBar.remove(sizeCombo);
        mainToolBar.remove(toolButtonK);
        from.remove(secondToolBar);
        // Only a dialog customizer created by install is uninstalled; one that was found already
        // on the panel is left in place.
        if (dialogCustomizer != null && customizerOwned) {
            dialogCustomizer.uninstall(from, registry, toolBar);
        }
    }

    // uninstalls from the panel this customizer was installed on
    public void detach() {
        // Uses the panel, registry and tool bar stored by install, so it must only be called after
        // install.
        uninstall(frame, registry, mainToolBar);
    }
    
    /*
     * Decodes an obfuscated string.
     */
    private static String unscramble(String name) {
        // Works on a char array copy, and the result has the same length as the input.
        char[] sc = name.toCharArray();
        char check;
        for (int i = 0; i < sc.length; i++) {
            // The key repeats every five characters: position i is combined with the key character
            // for i % 5, so positions 0 and 5 both use '/', and positions 1 and 6 both use '`'.
            switch (i % 5) {
            	case 0 : check = '/';
            		break;
            	case 1 : check = '`';
            		break;
            	case 2 : check = '$';
            		break;
            	case 3 : check = '#';
            		break;
            	default : check = '\n';
            }
            // XOR is its own inverse, so running this method twice on a string returns the
            // original string.
            sc[i] = (char) (sc[i] ^ check);
        }
        return new String(sc);
    }
}
