/*
 * Drives the pattern-matching menu of a page editor. It keeps a list of figure groups
 * (SpatialGrid), each split into pages, and on those pages builds the chain bitmap → connected
 * figures → data graph → grouping → matches. Which nodes form each display level is not stored: it
 * is recomputed by walking a page's node Vector and counting runs of nodes that differs() treats
 * as alike, so node order within a page decides what each level shows. Editing commands flag,
 * rename or prune the current match, then saveMatch rebuilds its pattern, matches it again and
 * redraws it. Static matcher settings, the session file and the static helpers that reach back
 * through the instance set by the constructor are shared by the whole editor.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import app.codec.DisjointSets;
import app.codec.ImageUtils;
import app.codec.ResourceFile;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.constraints.FeatureNode;
import com.cymelia.parc.pda.constraints.ListGroups;
import com.cymelia.parc.pda.constraints.MatchGuard;
import com.cymelia.parc.pda.constraints.NamePrefixer;
import com.cymelia.parc.pda.constraints.WordGraph;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.FileChooserDialog;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.Edge;
import com.cymelia.parc.pda.matching.GraphMatcher;
import com.cymelia.parc.pda.matching.Grouping;
import com.cymelia.parc.pda.matching.Match;
import com.cymelia.parc.pda.matching.MatchElement;
import com.cymelia.parc.pda.matching.MatchFactory;
import com.cymelia.parc.pda.matching.MatchFlags;
import com.cymelia.parc.pda.matching.MatchParams;
import com.cymelia.parc.pda.matching.MatchWeights;
import com.cymelia.parc.pda.matching.Segment;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.render.PdaConstants;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import lombok.SneakyThrows;

/**
 * Controller that the editor notifies once the constructor has called setListener. Group
 * navigation, matching and pattern editing all act on currentGroup and currentMatch, so most
 * public methods assume a group exists, and editing commands assume a match has been selected.
 */
public class MatchCustomizer extends ListHandler {

  /**
   * Editor whose item list, title, status and flags every display method updates; the canvas and
   * the file dialog are also taken from it in the constructor.
   */
  protected PageEditorPanel editor;
  protected DrawingCanvas view;
  /**
   * Receives one menu item per group from addNamedGroup; deleteGroup removes that item by the
   * group's name.
   */
  MenuCustomizer customizer;
  /**
   * File chooser taken from the editor and used by the open, reload, export and import commands.
   */
  protected FileChooserDialog canvasPanel;

  /** Matching method selected for pattern search. */
  private int format = 1;

  /**
   * Repeat count for limited matching (format 2) and limit for grouped matching (format 5). It is
   * static, so setGroupLimit changes it for every customizer.
   */
  private static int groupLimit = 100;

  /**
   * Catalog selector read by matchGroupingKey; useGroupKey sets it together with format 4.
   */
  private String groupKey;

  /**
   * Catalog selector read by matchFigureKey; useFigureKey sets it together with format 6.
   */
  private String figureKey;

  /**
   * Selector read by matchCustomGroupings; useMatchKey sets it together with format 3.
   */
  private String matchKey;

  /** Grouping method applied to data graphs. */
  private int groupingMode = 0;

  /**
   * Modal dialog used as the owner of the prompts built in promptText and promptNames.
   */
  private JDialog dialog;

  /**
   * When set, matching commands log their match counts; setVerbose also switches the matcher's and
   * the data graphs' logging.
   */
  private boolean verbose = false;

  /**
   * Gates showMatchLabel; when false the status line is left unchanged.
   */
  private boolean displayEnabled = true;

  private boolean ready = false;

  /**
   * Lets updateLevel leave level 0, the bitmap layer, in place.
   */
  private boolean skipEmpty = true;

  /**
   * When set, createGrouping merges all groupings of a graph into one instead of taking the first.
   */
  private boolean singleGrouping = false;

  /**
   * When set, createGrouping also numbers every grouping of the graph and adds all of them to the
   * current group.
   */
  private boolean autoGroup = false;

  /**
   * Chooses the flag value that groupGroupings sets on each new grouping.
   */
  private boolean highlightEnabled = false;

  /**
   * Static switch read by buildMatchGroups; when set, no overlap tests run and every match stays
   * in its own component.
   */
  private static boolean pairingOff = false;

  /**
   * Passed to GraphMatcher.matchGroups; when set, matchGroupLists also removes duplicate matches.
   * It can be edited in editMatchSettings.
   */
  private static boolean preferenceFlag = false;

  /** Flag to keep only the last match partition. */
  private static boolean keepLast = false;

  /**
   * Pattern catalog: its selected items are what matching runs against, and patterns are added,
   * renamed and replaced through it. It must exist before loadSession runs, because loadSession
   * hands it the saved selection.
   */
  private FileTreeCustomizer model;
  /**
   * Maps the model key of each pattern to the Match that produced it; keys are built the same way
   * as in saveMatch and renamePattern.
   */
  private Hashtable matchesByName;

  /** Most recent selected pattern. */
  private WordGraph currentSelection;
  /** Most recent matched pattern. */
  private Match currentMatch;
  /** Pending addition to pattern model. */
  private Match pendingMatch;

  /** Most recently generated match list. */
  private Vector matchList;

  private DList savedList = null;
  /** Match counter for uniquely naming patterns. */
  private int matchCounter = 0;
  private int threshold = 0;

  /** List of figure groups. */
  private DList groups;
  /** Figure groups by name. */
  private Hashtable groupsByName;
  /** Current figure group. */
  private SpatialGrid currentGroup;
  /** Number of figure groups. */
  private int groupCount = 0;
  /** Index of current figure group. */
  private int groupIndex = 0;
  /** Map of stored actions by command name. */
  private Hashtable actions = new Hashtable();
  /** Count of figures on current page. */
  private int figureCount = 0;
  /**
   * Image count that openImages and reloadImages pass to the loading methods.
   */
  private int defaultLimit = 100;
  /**
   * First size argument handed to SpatialGrid and resize; addNamedGroup and rearrange overwrite
   * it.
   */
  private int currentLimit = 1;
  /**
   * Second size argument. It starts at 100 because defaultLimit is declared and initialized first,
   * and rearrange and loadImages recompute it from figureCount.
   */
  private int currentStep = defaultLimit;
  /** Bitmap-related settings. */
  private MatchParams settings = new MatchParams();
  /** Minimum number of figures in grouping. */
  private int minFigures = 5;
  /**
   * Distance that groupingDistance returns for grouping mode 3.
   */
  private float maxDistance = 0.0F;
  /**
   * Distance that groupingDistance returns for grouping mode 2.
   */
  private float minDistance = 0.0F;
  /**
   * Combined with matchRight in directionFor to pick the grouping direction code.
   */
  private boolean matchLeft = true;
  private boolean matchRight = true;
  /** Counter for uniquely numbered groupings. */
  private static int groupSerial = 0;
  /** Matching depth. */
  private static int matchDepth = 4;
  /** Default matcher options. */
  private MatchFlags matchOptions = MatchFactory.defaultFlags();
  private Hashtable patternCache = new Hashtable();
  /** Formats matches for display. */
  private LabelBuilder formatter = new LabelBuilder(this);

  /**
   * Set at the end of the constructor. editMatchSettings and the static key-based matchers
   * dereference it, so they fail until a customizer has been built.
   */
  protected static MatchCustomizer instance = null;

  /**
   * Static counter that processList increments to number generated file names; all instances share
   * it.
   */
  public static int sessionCount = 0;

  public static int guard;

  /**
   * Returns null until a MatchCustomizer constructor has reached its final assignments.
   */
  public static MatchCustomizer getInstance() {
    return instance;
  }

  /**
   * Wires the customizer to the editor, restores the saved session and sets class-wide Bitmap and
   * PixelBitmap scoring factors. Those factors are static settings, so each construction sets them
   * again for all bitmaps.
   */
  public MatchCustomizer(PageEditorPanel editor, MenuCustomizer customizer) {
    this.editor = editor;
    // Registered as the editor's listener before any other editor state is read.
    this.editor.setListener(this);
    this.view = editor.getCanvas();
    this.customizer = customizer;
    canvasPanel = editor.getFileDialog();

    Frame parentFrame = null;
    // The dialog gets the editor's parent as owner only when that parent is a Frame; otherwise it
    // is created with no owner.
    if (editor.getParent() instanceof Frame) {
      parentFrame = (Frame) editor.getParent();
    }
    this.dialog = new JDialog(parentFrame, decode(""), true);

    this.groups = new DList();
    this.groupsByName = new Hashtable();
    // Built before loadSession, which passes the stored model selection to it.
    this.model = new FileTreeCustomizer(this.editor);

    // Reads stored actions and the model selection; a read failure is reported in a dialog and
    // construction carries on.
    loadSession();

    // Static scoring factors applied before any image is loaded through this customizer.
    Bitmap.setAreaMaxFactor(0.05F);
    Bitmap.setAreaMinFactor(2.0F);
    Bitmap.setWidthMaxFactor(0.5F);
    Bitmap.setWidthMinFactor(0.95F);
    Bitmap.setAngleWeight(20.0F);
    Bitmap.setAngleWeight(0.5F);
    Bitmap.setRatioWeight(0.5F);
    Bitmap.setOffsetWeight(0.02F);
    Bitmap.setSizeWeight(60.0F);
    Bitmap.setDistanceWeight(2.0F);
    Bitmap.setSizeLimit(70);
    PixelBitmap.setCompactness(1.0F);

    instance = this;
    matchesByName = new Hashtable();

  }

  public FileTreeCustomizer getModel() {
    return this.model;
  }

  /**
   * Refreshing writes the session file; see saveSession.
   */
  public void refresh() {
    saveSession();
  }

  public void notifyCustomizer() {
    this.customizer.detach();
  }

  /**
   * Names selected in the model. The matching methods use them as the pattern catalog, and
   * hasPatterns tests them for emptiness.
   */
  public Vector getNames() {
    return model.getSelectedItems();
  }

  public void reloadModel() {
    model.showDialog();
  }

  void putMatch(String name, Match match) {
    matchesByName.put(name, match);
  }

  void removeMatch(String name) {
    matchesByName.remove(name);
  }

  /**
   * Creates a group whose name is fixed text followed by groupCount, using the current limits;
   * deleteGroup calls it so that a group always remains.
   */
  public void addGroup() {
    addNamedGroup(new StringBuffer(decode("")).append(groupCount).
             toString(), currentLimit, currentStep);
  }

  /**
   * Switch customizer control to new group with the current limits.
   */
  public void beginGroup(String name) {
    addNamedGroup(name, currentLimit, currentStep);
  }

  /**
   * Switch customizer control to new group.
   */
  public void addNamedGroup(String name, int limit, int step) {
    // The outgoing group is hidden first, so its view state is saved into its compaction field and
    // its nodes leave the editor before the new group is shown.
    if (currentGroup != null) {
      hideGroup(currentGroup);
    }
    // The new group always takes the last index: with three groups it gets index 3, and groupCount
    // becomes 4.
    groupIndex = groupCount++;
    currentLimit = limit;
    currentStep = step;
    // The same two size values become the defaults for the next group created through beginGroup
    // or addGroup.
    currentGroup = new SpatialGrid(name, limit, step);
    groups.add(currentGroup);
    // Registered by name so saveSession can find live groups; a repeated name replaces the earlier
    // map entry, while both groups stay in the list.
    groupsByName.put(name, currentGroup);
    customizer.addMenuItem(name);
    showGroup(currentGroup);
  }

  /**
   * Switch customizer control to the named group.
   */
  public void gotoGroup(String name) {
    // i follows the list position, so groupIndex stays consistent with the order that nextGroup
    // and previousGroup use.
    int i = 0;
    Enumeration groupEnum = groups.elements();
    for (; groupEnum.hasMoreElements(); ) {
      SpatialGrid pg = (SpatialGrid) groupEnum.nextElement();
      // Only the first group with an equal name is selected.
      if (pg.getName().equals(name)) {
        hideGroup(currentGroup);
        currentGroup = pg;
        groupIndex = i;
        showGroup(currentGroup);
        return;
      }
      i++;
    }
    // No group matched, so the name is shown in the title and the current group stays on screen.
    postMessage(new StringBuffer(decode("")).append(name).toString());
  }

  /**
   * Delete the current figure group.
   *
   * @pre groupCount > 0.
   */
  public void deleteGroup() {
    // Hiding first removes the doomed group's nodes from the editor while its levels can still be
    // computed.
    hideGroup(currentGroup);
    groups.remove(currentGroup);
    customizer.removeMatching(currentGroup.getName());
    groupCount--;
    if (groupCount > 0) {
      // The index moves back by one and wraps to the last group. With A, B, C and B deleted (index
      // 1), it becomes 0, which is A. With A deleted (index 0), it becomes 1, which is now C.
      if (groupIndex == 0) {
        groupIndex = groupCount - 1;
      }
      else {
        groupIndex--;
      }
      currentGroup = (SpatialGrid) groups.at(groupIndex);
      showGroup(currentGroup);
    }

    // When the last group was deleted a fresh one is created, so a current group always exists
    // afterwards.
    if (groupCount == 0) {
      addGroup();
    }
  }

  /**
   * Switch to next figure group.
   *
   * @pre groupIndex >= 0
   * @pre groupIndex < groupCount
   */
  public void nextGroup() {
    hideGroup(currentGroup);
    // Modulo wraps past the end: with three groups, index 2 goes to 0.
    groupIndex = (groupIndex + 1) % groupCount;
    currentGroup = (SpatialGrid) groups.at(groupIndex);
    showGroup(currentGroup);
  }

  /**
   * Switch to previous figure group.
   */
  public void previousGroup() {
    hideGroup(currentGroup);
    // Wraps from the first group to the last one.
    if (groupIndex == 0) {
      groupIndex = groupCount - 1;
    }
    else {
      groupIndex--;
    }
    currentGroup = (SpatialGrid) groups.at(groupIndex);
    showGroup(currentGroup);
  }

  /**
   * Debug method to redraw and dump the current grouping.
   */
  public void refreshGroup() {
    // Hiding and showing again re-adds the visible levels; the grouping is then written to the
    // log.
    hideGroup(currentGroup);
    showGroup(currentGroup);
    postMessage(decode(""));
    dumpGroup();
  }

  /**
   * Redraw the current grouping at its level.
   */
  public void rebuildGroup() {
    redrawGroup(currentGroup);
  }

  /**
   * Display the deepest clustering level of the current group.
   */
  public void optimizeLevel() {
    refreshLevel(currentGroup);
  }

  public DList newList() {
    return new DList();
  }

  /**
   * Decides where one display level ends and the next begins in a page's node sequence. Two
   * matches differ only by index, and two groupings only by serial, so nodes of one class can
   * still start new levels. Any other pair differs when the classes differ. For example [Bitmap,
   * Figure, Figure, Grouping s1, Grouping s2] yields levels 0, 1, 1, 2, 3.
   */
  boolean differs(Node2 node1, Node2 node2) {
    // Special case for grouping comparison.
    if (node1 instanceof Match &&
        node2 instanceof Match) {
      if ( ( (Match) node1).index !=
           ( (Match) node2).index) {
        return true;
      }
    }
    else if (node1 instanceof Grouping &&
             node2 instanceof Grouping) {
      if ( ( (Grouping) node1).serial !=
           ( (Grouping) node2).serial) {
        return true;
      }
    }
    else if (node1.getClass() != node2.getClass()) {
      // Mixed pairs, such as a Match after a Grouping, reach this branch and differ by class.
      return true;
    }

    return false;
  }

  /**
   * Display current figure group.
   */
  void showGroup(SpatialGrid group) {
    // The editor title is set to the group name before the group's saved view state is restored.
    editor.setFileName(group.getName());
    editor.restoreView(group.compaction);

    // Level 0 is always shown as the background, and the chosen level is drawn on top; at level 0
    // it is shown only once.
    showLevel(group, 0);
    if (group.level > 0) {
      showLevel(group, group.level);
    }

    // The level menu receives the labels that showLevel stored and selects the group's current
    // level.
    customizer.setItems(group.getContents());
    customizer.selectIndex(group.level);

  }

  /**
   * Hide group from view.
   */
  void hideGroup(SpatialGrid group) {
    // Saves the editor's view state, so showGroup can restore it when the group is displayed
    // again.
    group.compaction = editor.getViewState();

    // Removes exactly the levels that showGroup added, so group.level must not change between
    // showGroup and hideGroup.
    hideLevel(group, 0);

    if (group.level > 0) {
      hideLevel(group, group.level);
    }

    // Pure display changes do not count as unsaved edits.
    editor.setDirty(false);

  }

  /**
   * Redraw current grouping without first hiding it.
   */
  void redrawGroup(SpatialGrid group) {
    // Draws the current level again over what is already shown; a caller that changed the level
    // must hide the old one first.
    showLevel(group, group.level);
  }

  /**
   * Show one clustering level of the group and label the levels found.
   */
  void showLevel(SpatialGrid group, int level) {
    // Clears the view selection so that no node about to change stays selected.
    view.setSelection( (DList) null);

    // Per page, labels gets one leading entry plus one entry per level found. The page with the
    // most entries supplies the group's labels, and with no pages setLabels receives null.
    Vector biggestLabels = null;
    for (Enumeration groupEnum = group.cells();
                                    groupEnum.hasMoreElements(); ) {
      Vector cluster =
          (Vector) groupEnum.nextElement();
      Vector labels = new Vector();
      labels.addElement(decode(""));
      // Counting starts at -1, so the first node of a page opens level 0.
      int currentLevel = -1;
      Node2 lastNode = null;
      for (Enumeration clusterEnum = cluster.elements();
                                     clusterEnum.hasMoreElements(); ) {
        Node2 clusterNode =
            (Node2) clusterEnum.nextElement();
        // A new level starts at the page's first node and wherever differs reports a change from
        // the previous node.
        if (lastNode == null || differs(lastNode, clusterNode)) {
          currentLevel++;
          labels.addElement(new StringBuffer(String.valueOf(currentLevel)).append(decode("")).append(
              labelFor(clusterNode)).toString());
        }
        // Only nodes of the requested level are added to the editor, but every node is scanned so
        // that the labels cover all levels.
        if (currentLevel == level) {
          editor.addItemMaybeSelect(clusterNode, false);
        }
        lastNode = clusterNode;
      }
      // Only a strictly longer label list replaces the kept one, so on a tie the earlier page
      // wins.
      if (biggestLabels == null || labels.size() > biggestLabels.size()) {
        biggestLabels = labels;
      }
    }

    group.setLabels(biggestLabels);
    postMessage(new StringBuffer(decode("")).append(level).toString());
    // The view is sized to the group's whole extent, not just the shown level.
    int width = group.getWidth();
    int height = group.getHeight();
    view.resizeTo(width, height);
    view.repaint();
    editor.setDirty(false);
  }

  /**
   * Hide the current level unless it is the top level and empty levels are
   * skipped.
   *
   * @see #redrawGroup
   */
  void updateLevel(SpatialGrid group) {
    // With skipEmpty set, level 0 stays in place so the bitmaps remain visible.
    if (group.level == 0 && skipEmpty) {
      return;
    }

    hideLevel(group, group.level);
  }

  /**
   * Removes the nodes of one level using the same run counting as showLevel, so it removes what
   * showLevel added as long as the page order has not changed in between.
   */
  void hideLevel(SpatialGrid group, int level) {
    for (Enumeration groupEnum = group.cells();
                                    groupEnum.hasMoreElements(); ) {
      Vector cluster =
          (Vector) groupEnum.nextElement();
      int currentLevel = -1;
      Node2 lastNode = null;
      for (Enumeration clusterEnum = cluster.elements();
                                     clusterEnum.hasMoreElements(); ) {
        Node2 clusterNode =
            (Node2) clusterEnum.nextElement();
        if (lastNode == null || differs(lastNode, clusterNode)) {
          currentLevel++;
        }
        if (currentLevel == level) {
          editor.removeItem(clusterNode, false);
        }
        // Levels only increase along a page, so once past the target level the rest of the page is
        // skipped.
        if (currentLevel > level) {
          break;
        }
        lastNode = clusterNode;
      }
    }

    view.setSelection( (DList) null);
    view.repaint();
  }

  /**
   * Display the specified clustering level for the current group.
   *
   * @param level The level of the group hierarchy to display.
   */
  public void selectLevel(int level) {
    applyLevel(currentGroup, level);
  }

  /**
   * Display the specified clustering level for the group.
   *
   * @param group The group containing the figures.
   * @param level The level of the group hierarchy to display.
   */
  public void applyLevel(SpatialGrid group, int level) {
    // Hides only when the level changes, because hideGroup must see the old level to remove its
    // nodes.
    if (group.level !=
        level) {
      hideGroup(group);
      group.level = level;
    }
    // Shown in either case, so selecting the level that is already current redraws it.
    showGroup(group);
  }

  /**
   * Display the deepest clustering level for the group.
   *
   * @param group Figure group containing figures to position.
   */
  public void refreshLevel(SpatialGrid group) {
    int maxLevel = maxLevel(group);
    applyLevel(group, maxLevel);
  }

  /**
   * Determine maximum clustering level for group.
   *
   * @param group Figure group for which clustering levels are calculated.
   * @return the maximum level of hierarchical clustering for the group.
   */
  int maxLevel(SpatialGrid group) {
    // Starts at 0, so a group with no pages or only empty pages reports level 0.
    int maxLevel = 0;
    for (Enumeration groupEnum = group.cells();
                                    groupEnum.hasMoreElements(); ) {
      Vector cluster =
          (Vector) groupEnum.nextElement();
      int currentLevel = -1;
      Node2 lastNode = null;
      for (Enumeration clusterEnum = cluster.elements();
                                     clusterEnum.hasMoreElements(); ) {
        Node2 clusterNode =
            (Node2) clusterEnum.nextElement();
        // Each new run raises the counter. The result is the largest run index over all pages:
        // pages with 2 and 4 runs give 3.
        if (lastNode == null || differs(lastNode, clusterNode)) {
          currentLevel++;
          maxLevel = Math.max(currentLevel, maxLevel);
        }
        lastNode = clusterNode;
      }
    }

    return maxLevel;
  }

  /**
   * Generate object label from object type.
   */
  static String labelFor(Node2 node) {
    // The label depends only on the node's runtime class name, not on its contents.
    String fullName = node.getClass().getName();
    int index = fullName.lastIndexOf("");
    String className = fullName.substring(index + 1, fullName.length());
    return new StringBuffer(String.valueOf(className)).append("").toString();
  }

  /**
   * Add the specified nodes to the current figure group.
   *
   * @param list nodes to add
   */
  void addToGroup(Vector list) {
    // Each node is handed to currentGroup.add in list order; the list itself is left unchanged.
    for (int i = 0, n = list.size(); i < n; i++) {
      Node2 figure = (Node2) list.
          elementAt(i);
      currentGroup.add(figure);
    }
  }

  /**
   * Remove all nodes except bitmaps from the current group and the view.
   */
  void clearMatchElements() {
    // The selection is cleared first so that no node removed below stays selected.
    view.setSelection( (DList) null);

    for (Enumeration groupsOnPage = currentGroup.cells();
                                    groupsOnPage.hasMoreElements(); ) {
      Vector group = (Vector) groupsOnPage.nextElement();
      // Removal happens in a second pass, so changes made through currentGroup cannot disturb the
      // enumeration of this page.
      Vector nonSelects = new Vector();
      for (Enumeration nodes = group.elements();
                                     nodes.hasMoreElements(); ) {
        Node2 node = (Node2) nodes.nextElement();
        // Bitmaps and bitmap objects are the only nodes kept.
        if (node instanceof Bitmap || node instanceof BitmapObject) {
          continue;
        }
        nonSelects.addElement(node);
      }
      for (Enumeration nodes = nonSelects.elements();
                                     nodes.hasMoreElements(); ) {
        Node2 node = (Node2) nodes.nextElement();
        currentGroup.remove(node);
        editor.removeItem(node, false);
      }
    }

    // Labels are reset to a single entry and the level to 0, which matches a group that holds only
    // bitmaps.
    Vector emptySelection = new Vector();
    emptySelection.addElement(decode(""));
    currentGroup.setLabels(emptySelection);
    currentGroup.level = 0;
    editor.getFrame().setStatus("");

    view.repaint();
  }

  /**
   * Remove the nodes of the current level from the current group and redraw
   * the group at the same level, limited to the deepest level left.
   */
  void updateSelectionFromLevel() {
    view.setSelection( (DList) null);

    Vector biggestSelection = null;
    // The level captured here is the one whose nodes are removed from every page.
    int currentLevel = currentGroup.level;
    for (Enumeration groupsOnPage = currentGroup.cells();
                                    groupsOnPage.hasMoreElements(); ) {
      Vector group = (Vector) groupsOnPage.nextElement();
      // Nodes are collected first and removed afterwards, so the page is not changed while it is
      // being enumerated.
      Vector currentSelection = new Vector();
      Vector labels = new Vector();
      labels.addElement(decode(""));
      int actualLevel = -1;
      Node2 lastNode = null;
      for (Enumeration nodes = group.elements();
                                     nodes.hasMoreElements(); ) {
        Node2 node = (Node2) nodes.nextElement();
        if (lastNode == null || differs(lastNode, node)) {
          actualLevel++;
          labels.addElement(new StringBuffer(String.valueOf(actualLevel)).append(decode("")).append(labelFor(
              node)).toString());
        }
        if (actualLevel == currentLevel) {
          currentSelection.addElement(node);
        }
        lastNode = node;
      }

      for (Enumeration nodes = currentSelection.elements();
                                     nodes.hasMoreElements(); ) {
        Node2 node = (Node2) nodes.nextElement();
        currentGroup.remove(node);
        editor.removeItem(node, false);
      }

      // The labels were counted before removal, so they still include the removed level.
      if (biggestSelection == null
          || labels.size() > biggestSelection.size()) {
        biggestSelection = labels;
      }
    }

    // Figure out most deeply nested level across groups.
    int groupLevel = maxLevel(currentGroup);
    // After removal the level is clamped to the deepest level left: if it was 3 and the deepest
    // remaining level is 2, it becomes 2.
    currentLevel = currentLevel > groupLevel ? groupLevel : currentLevel;
    currentGroup.setLabels(biggestSelection);
    // updateLevel runs while group.level still holds the old value, before the clamped level is
    // stored.
    updateLevel(currentGroup);
    currentGroup.level = currentLevel;

    // Redraws at the clamped level on top of level 0.
    redrawGroup(currentGroup);
  }

  /**
   * Show a message in the editor.
   *
   * @param name message text
   */
  public void postMessage(String name) {
    // Messages appear as the editor's subtitle; updateTitle makes them visible.
    editor.setSubTitle(name);
    editor.updateTitle();
  }

  /**
   * Switch current group to previous level in hierarchy.
   */
  public void previousLevel() {
    // Level 0 is the floor; asking for a lower level only posts a message.
    if (currentGroup.level > 0) {
      hideGroup(currentGroup);
      currentGroup.level--;
      showGroup(currentGroup);
    }
    else {
      postMessage(decode(""));
    }
  }

  /**
   * Switch current group to next level in hierarchy.
   */
  public void nextLevel() {
    // The upper bound is recomputed every time, because levels depend on the current node order in
    // each page.
    int maxLevel = maxLevel(currentGroup);
    if (currentGroup.level <
        maxLevel) {
      hideGroup(currentGroup);
      currentGroup.level++;
      showGroup(currentGroup);
    }
    else {
      postMessage(decode(""));
    }
  }

  /**
   * Write match name to status label for quick identification.
   */
  void showMatchLabel(Match match) {
    // The status text is the match's description of its pattern's model entry name, passed through
    // the formatter.
    if (displayEnabled) {
      editor.getFrame().setStatus(formatter.withText(match.describe(model.getEntryName(
          match.labeling))).text);
    }
  }

  /**
   * Clear last group label.
   */
  void clearLabel() {
    editor.getFrame().setStatus("");
  }

  /**
   * Shows a modal two-button question with a label and an editable field preset to fieldName. It
   * returns the edited text on the first button and the original fieldName otherwise.
   */
  protected String promptText(String formName,
                                       String title, String fieldName) {
    JLabel text = new JLabel(formName);
    JTextComponent field =
        new JTextField(fieldName);
    Object[] contents = {
        text, field};

    String[] labels = {
        decode(""), decode("")};

    // Custom option labels make getValue return one of these very strings, so the choice can be
    // compared by identity below.
    JOptionPane pane = new JOptionPane(
        contents, JOptionPane.QUESTION_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION, null, labels, labels[0]);

    // Bring up dialog using JOptionPane.
    pane.createDialog(dialog, title).show();
    // Null means the dialog was closed without pressing a button.
    Object selectedValue = pane.getValue();

    // If OK was chosen, return new string, otherwise old string.
    return (selectedValue == null || selectedValue == labels[1])
        ? fieldName : field.getText();
  }

  /**
   * Edits two strings in place. Entries 0 and 1 of fieldName fill the two fields and are
   * overwritten only on OK. On cancel or close it returns false and leaves the array as it was.
   */
  protected boolean promptNames(String title, String[] fieldName) {
    JLabel text = new JLabel(decode(""));
    // A null entry starts as an empty field.
    JTextComponent nameField =
        new JTextField(fieldName[0] != null ? fieldName[0] : "");
    JLabel labelText = new JLabel(decode(""));
    JTextComponent labelField =
        new JTextField(fieldName[1] != null ? fieldName[1] : "");
    Object[] contents = {
        text, nameField, labelText, labelField};

    String[] labels = {
        decode(""), decode("")};

    JOptionPane pane = new JOptionPane(
        contents, JOptionPane.QUESTION_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION, null, labels, labels[0]);

    // Bring up dialog using JOptionPane.
    pane.createDialog(dialog, title).show();
    Object selectedValue = pane.getValue();

    // Closing the dialog counts as cancelling, just like the second button.
    if (selectedValue == null || selectedValue == labels[1]) {
      return false;
    }

    // OK was chosen: store the new strings.
    fieldName[0] = nameField.getText();
    fieldName[1] = labelField.getText();
    return true;
  }

  /**
   * Let the user edit the matching settings, or reset them to defaults.
   */
  public static void editMatchSettings() {
    // Copies the current settings into locals, so the dialog opens with them and nothing changes
    // unless every field parses.
    boolean preference = preferenceFlag;
    int depth = matchDepth;
    int graphMatchDepth = GraphMatcher.getDepth();
    double areaMax = MatchWeights.maxArea;
    double areaMin = MatchWeights.minArea;
    double widthMax = MatchWeights.maxWidth;
    double widthMin = MatchWeights.minWidth;
    double angleWeight = MatchWeights.angleWeight;
    double ratioWeight = MatchWeights.ratioWeight;
    double angleScoreWeight = MatchWeights.gapWeight;
    double lengthScoreWeight = MatchWeights.lengthWeight;
    double ratioScoreWeight = MatchWeights.overlapWeight;
    double offsetScoreWeight = MatchWeights.offsetWeight;
    double sizeScoreWeight = MatchWeights.sizeWeight;
    double distanceScoreWeight = MatchWeights.distanceWeight;
    double areaScoreWeight = MatchWeights.curveWeight;
    double symmetryWeight = MatchWeights.symmetryWeight;
    double widthScoreWeight = MatchWeights.scoreWeight;
    double binWidthWeight = MatchWeights.orderWeight;

    // Nineteen labels and fields pair up by index; fields[k] is parsed back into the same setting
    // it was filled from.
    JLabel[] labels = new JLabel[] {
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode("")),
        new JLabel(decode(""))};
    JTextComponent[] fields = new JTextComponent[] {
        new JTextField(Boolean.toString(preference)),
        new JTextField(Integer.toString(depth)),
        new JTextField(Integer.toString(graphMatchDepth)),
        new JTextField(Double.toString(areaMax)),
        new JTextField(Double.toString(areaMin)),
        new JTextField(Double.toString(widthMax)),
        new JTextField(Double.toString(widthMin)),
        new JTextField(Double.toString(angleWeight)),
        new JTextField(Double.toString(ratioWeight)),
        new JTextField(Double.toString(angleScoreWeight)),
        new JTextField(Double.toString(lengthScoreWeight)),
        new JTextField(Double.toString(ratioScoreWeight)),
        new JTextField(Double.toString(offsetScoreWeight)),
        new JTextField(Double.toString(sizeScoreWeight)),
        new JTextField(Double.toString(distanceScoreWeight)),
        new JTextField(Double.toString(areaScoreWeight)),
        new JTextField(Double.toString(symmetryWeight)),
        new JTextField(Double.toString(widthScoreWeight)),
        new JTextField(Double.toString(binWidthWeight))};
    // Label and field alternate, so JOptionPane stacks each pair in order.
    Object[] fieldGroups = new Object[] {
        labels[0], fields[0],
        labels[1], fields[1],
        labels[2], fields[2],
        labels[3], fields[3],
        labels[4], fields[4],
        labels[5], fields[5],
        labels[6], fields[6],
        labels[7], fields[7],
        labels[8], fields[8],
        labels[9], fields[9],
        labels[10], fields[10],
        labels[11], fields[11],
        labels[12], fields[12],
        labels[13], fields[13],
        labels[14], fields[14],
        labels[15], fields[15],
        labels[16], fields[16],
        labels[17], fields[17],
        labels[18], fields[18],
    };

    // Three options: the first applies, the second cancels, the third resets to defaults.
    String[] labelsText = {
        decode(""),
        decode(""),
        decode("")};

    JOptionPane pane = new JOptionPane(
        fieldGroups, JOptionPane.QUESTION_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION, null,
        labelsText, labelsText[0]);
    // Built once, so the same fields, still holding whatever the user typed, come back after a
    // parse error.
    Dialog testDialog = pane.createDialog(instance.editor,
        decode(""));
    new Dimension();

    // Loops only to show the dialog again after bad input; every other outcome leaves the method
    // or the loop.
    for (;;) {
      // Bring up dialog using JOptionPane.
      testDialog.show();
      Object selectedValue = pane.getValue();

      // Closing the dialog or choosing the second option returns with nothing changed.
      if ( (selectedValue == null) || (selectedValue == labelsText[1])) {
        return;
      }
      else if ( (selectedValue == null) || (selectedValue == labelsText[2])) {
        // The third option leaves the loop and falls through to the reset code.
        break;
      }
      // All nineteen fields are parsed before any setting is written, so one bad number leaves
      // every setting unchanged.
      try {
        preference = Boolean.valueOf(fields[0].getText());
        // Integer.valueOf and Double.valueOf throw NumberFormatException on text such as 1.5 for
        // an integer field or an empty field. Boolean.valueOf never throws and yields false for
        // anything other than true in any letter case.
        depth = Integer.valueOf(fields[1].getText());
        graphMatchDepth = Integer.valueOf(fields[2].getText());
        areaMax = Double.valueOf(fields[3].getText());
        areaMin = Double.valueOf(fields[4].getText());
        widthMax = Double.valueOf(fields[5].getText());
        widthMin = Double.valueOf(fields[6].getText());
        angleWeight = Double.valueOf(fields[7].getText());
        ratioWeight = Double.valueOf(fields[8].getText());
        angleScoreWeight = Double.valueOf(fields[9].getText());
        lengthScoreWeight = Double.valueOf(fields[10].getText());
        ratioScoreWeight = Double.valueOf(fields[11].getText());
        offsetScoreWeight = Double.valueOf(fields[12].getText());
        sizeScoreWeight = Double.valueOf(fields[13].getText());
        distanceScoreWeight = Double.valueOf(fields[14].getText());
        areaScoreWeight = Double.valueOf(fields[15].getText());
        symmetryWeight = Double.valueOf(fields[16].getText());
        widthScoreWeight = Double.valueOf(fields[17].getText());
        binWidthWeight = Double.valueOf(fields[18].getText());
      }
      catch (NumberFormatException ex) {
        // The exception is shown, and the loop then shows the settings dialog again.
        JOptionPane.showMessageDialog(instance.editor,
                                      ex,
                                      decode(""),
                                      JOptionPane.INFORMATION_MESSAGE);
        continue;
      }

      // Written only after a complete parse. The GraphMatcher depth comes from field 2 and
      // matchDepth from field 1; the two are separate settings.
      MatchCustomizer.preferenceFlag = preference;
      GraphMatcher.setDepth(graphMatchDepth);
      matchDepth = depth;
      MatchWeights.maxArea = areaMax;
      MatchWeights.minArea = areaMin;
      MatchWeights.maxWidth = widthMax;
      MatchWeights.minWidth = widthMin;
      MatchWeights.angleWeight = angleWeight;
      MatchWeights.ratioWeight = ratioWeight;
      MatchWeights.gapWeight = angleScoreWeight;
      MatchWeights.lengthWeight = lengthScoreWeight;
      MatchWeights.overlapWeight = ratioScoreWeight;
      MatchWeights.offsetWeight = offsetScoreWeight;
      MatchWeights.sizeWeight = sizeScoreWeight;
      MatchWeights.distanceWeight = distanceScoreWeight;
      MatchWeights.curveWeight = areaScoreWeight;
      MatchWeights.symmetryWeight = symmetryWeight;
      MatchWeights.scoreWeight = widthScoreWeight;
      MatchWeights.orderWeight = binWidthWeight;
      return;
    }

    // Reset to defaults.
    MatchCustomizer.preferenceFlag = false;
    // The reset sets preferenceFlag to false, the GraphMatcher depth to 1 and the MatchWeights
    // values to their defaults; matchDepth and the Bitmap factors keep their values.
    GraphMatcher.setDepth(1);
    MatchWeights.resetDefaults();
  }

  /**
   * Rearrange figures in current grouping.
   */
  public void rearrange(int step) {
    // Hides with the old layout before resizing, so the right nodes are removed, then shows the
    // group again with the new layout.
    hideGroup(currentGroup);
    currentLimit = step;
    // figureCount is clamped to 1, so a group with no loaded images still gives ImageUtils.ceilDiv
    // a positive count.
    currentStep = ImageUtils.ceilDiv(Math.max(figureCount, 1), step);
    currentGroup.resize(currentLimit, currentStep);
    showGroup(currentGroup);
  }

  public void setDefaultLimit(int step) {
    this.defaultLimit = step;
  }

  /**
   * Writes the static limit, so the change reaches every customizer.
   */
  public void setGroupLimit(int step) {
    groupLimit = step;
  }

  /**
   * Dump current grouping in test-differential-friendly format.
   * Used for debugging on complex groupings arranged by hand.
   */
  void dumpGroup() {
    // The group's own text form comes first, then one line of node positions per page.
    Logger.println(new StringBuffer("\n").append(currentGroup.toString()).toString());
    // The column count turns the running page number into a column and row pair.
    int columns = currentGroup.getColumnCount();
    currentGroup.getRowCount();
    int figureCount = 0;
    for (Enumeration columnEnum = currentGroup.cells();
                                   columnEnum.hasMoreElements(); ) {
      Vector column = (Vector) columnEnum.nextElement();
      // Pages are numbered row by row: with 3 columns, page number 4 is printed as column 1, row
      // 1.
      int i = figureCount % columns;
      int j = figureCount / columns;
      Logger.print(new StringBuffer(decode("")).append(i)
                     .append(" ").append(j).append(decode("")).toString());
      for (Enumeration cellEnum = column.elements();
                                  cellEnum.hasMoreElements(); ) {
        Node2 node = (Node2) cellEnum.nextElement();
        // One tag per node class; a node of any other class prints only its coordinates.
        if (node instanceof Bitmap) {
          Logger.print(decode(""));
        }
        else if (node instanceof ConnectedFigure2) {
          Logger.print(decode(""));
        }
        else if (node instanceof DataGraph) {
          Logger.print(decode(""));
        }
        else if (node instanceof Grouping) {
          Logger.print(decode(""));
        }
        else if (node instanceof Match) {
          Logger.print(decode(""));
        }
        else if (node instanceof MatchElement) {
          Logger.print(decode(""));
        }
        // red() and green() are the accessors that boundsOf uses for the left and top edges. Every
        // node is cast to BoundsHolder, so each node in a page must implement it.
        int x = (int) ( (BoundsHolder) node).red();
        int y = (int) ( (BoundsHolder) node).green();
        Logger.print(new StringBuffer("").append(x).append(" ").append(
            y).append("").toString());
      }
      Logger.print(decode(""));
      figureCount++;
    }
    Logger.print("");
  }

  /**
   * Set verbose output here and in the matcher and data graphs.
   */
  public void setVerbose(boolean verbosity) {
    // Propagate to model and matcher.
    this.verbose = verbosity;
    // GraphMatcher logging is static, so verbosity is shared with every other user of the matcher.
    GraphMatcher.loggingEnabled = verbosity;
    DataGraph.setDebugMode(verbosity);
  }

  public void setKeepLast(boolean last) {
    // Static, so it changes buildMatchGroups for every caller.
    keepLast = last;
  }

  public void setHighlightEnabled(boolean enabled) {
    this.highlightEnabled = enabled;
  }

  public static void setPairingOff(boolean off) {
    pairingOff = off;
  }

  /**
   * Toggle the caption effects of all matches in the editor.
   */
  public void toggleMatchCaptions() {
    // Each Match in the editor has its caption bits toggled on its own, so a mix of shown and
    // hidden captions stays mixed.
    DList currentNodes = editor.getItems();
    long captionEffects = 134217728L;
    long effects = 0L;

    for (int i = 0, n = currentNodes.size(); i < n; i++) {
      Object obj = currentNodes.at(i);
      if (! (obj instanceof Match)) {
        continue;
      }
      // hasFlags decides per match whether to clear the bits or set them; setting passes
      // captionEffects with an extra value of 0.
      if (editor.hasFlags( (Node2) obj, captionEffects)) {
        editor.clearFlags( (Node2) obj, captionEffects);
      }
      else {
        editor.setFlags( (Node2) obj, captionEffects, effects);
      }
    }

    editor.repaint();
  }

  public void useDefaultGrouping(boolean ignored) {
    // Grouping mode codes map to cases in groupings: 0 and unknown codes use one whole-graph
    // grouping, 1 clusters, 2 and 3 group regions, and 8 takes groups at matchDepth. The boolean
    // argument is ignored by all of these setters.
    groupingMode = 0;
  }

  public void useClusterGrouping(boolean ignored) {
    groupingMode = 1;
  }

  public void useFeatureGrouping(boolean ignored) {
    groupingMode = 8;
  }

  public void useKGrouping(boolean ignored) {
    groupingMode = 2;
  }

  public void useDistanceGrouping(boolean ignored) {
    groupingMode = 3;
  }

  /**
   * Modes 4 and 5 both give one grouping of the whole graph in groupings.
   */
  public void useSingleGrouping(boolean ignored) {
    groupingMode = 4;
  }

  public void useWholeGrouping(boolean ignored) {
    groupingMode = 5;
  }

  public void setMatchLeft(boolean match) {
    this.matchLeft = match;
  }

  public void setMatchRight(boolean match) {
    this.matchRight = match;
  }

  /**
   * Independent of the mode: when set, the mode's groupings are merged into one.
   */
  public void setSingleGrouping(boolean single) {
    this.singleGrouping = single;
  }

  public void useGroupedLimitMatching(boolean ignored) {
    // Format codes map to cases in runMatcher; 5 selects grouped matching limited by groupLimit.
    format = 5;
  }

  public void useDefaultMatching(boolean ignored) {
    format = 0;
  }

  public void useSingleMatching(boolean ignored) {
    format = 1;
  }

  public void useLimitedMatching(boolean ignored) {
    format = 2;
  }

  public void useMatchKey(String key,
                                       boolean ignored) {
    this.matchKey = key;
    // Format 3 reads matchKey when matching runs, so the key is stored together with the format.
    format = 3;
  }

  public void useGroupKey(String key,
                                       boolean ignored) {
    this.groupKey = key;
    format = 4;
  }

  public void useFigureKey(String key,
                                       boolean ignored) {
    this.figureKey = key;
    format = 6;
  }

  /**
   * The shared MatchParams object. The set* methods below change it in place, and every graph
   * built later receives it.
   */
  public MatchParams getSettings() {
    return this.settings;
  }

  public void setColor(boolean color) {
    this.settings.color = color;
  }

  public void setInflate(boolean inflate) {
    // The flag and the scale pair change together: the inflated or the normal scale pair is copied
    // into scaleX and scaleY.
    this.settings.inflate = inflate;
    if (inflate) {
      settings.scaleX = settings.inflatedScaleX;
      settings.scaleY = settings.inflatedScaleY;
    }
    else {
      settings.scaleX = settings.normalScaleX;
      settings.scaleY = settings.normalScaleY;
    }
  }

  public void setNoGrid(boolean noGrid) {
    this.settings.noGrid = noGrid;
  }

  public void setRound(boolean round) {
    this.settings.round = round;
  }

  public void setSquare(boolean square) {
    this.settings.square = square;
  }

  public void setFrame(boolean frame) {
    this.settings.frame = frame;
  }

  public void setFillColor(boolean color) {
    this.settings.fillColor = color;
  }

  public void setOutline(boolean outline) {
    // true selects outline mode 0, false selects mode 1.
    if (outline) {
      this.settings.outlineMode = 0;
    }
    else {
      this.settings.outlineMode = 1;
    }
  }

  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  public void setDrawBoxes(boolean drawBoxes) {
    settings.drawBoxes = drawBoxes;
  }

  public void setHighlightInteriors(boolean highlightInteriors) {
    settings.highlightInteriors = highlightInteriors;
  }

  public void setLines(boolean lines) {
    settings.lines = lines;
  }

  public void setHighlightDoors(boolean highlightDoors) {
    settings.highlightDoors = highlightDoors;
  }

  public void setVertices(boolean vertices) {
    settings.vertices = vertices;
  }

  public void setGaps(boolean gaps) {
    settings.useGaps = gaps;
  }

  public void setBitmapMode(int mode) {
    settings.bitmapMode = mode;
  }

  /**
   * Reports the expected count in both the log and the title, and returns false without changing
   * anything.
   */
  boolean checkSelectionSize(DList group, int size) {
    if (group.size() != size) {
      Logger.println(new StringBuffer(decode("")).append(size).
                       append(decode("")).toString());
      postMessage(new StringBuffer(decode("")).append(size).
                      append(decode("")).toString());
      return false;
    }
    return true;
  }

  /**
   * Records a directed link from the first to the second selected element of currentMatch.
   * Selection order matters because only [start][end] is set. Both nodes must be MatchElements,
   * and a match must already be current.
   */
  public void markLinked(DList nodes) {
    if (!checkSelectionSize(nodes, 2)) {
      return;
    }
    MatchElement startTag = (MatchElement) nodes.at(0);
    MatchElement endTag = (MatchElement) nodes.at(1);
    // indexOf gives each element's position in the match; an element that is not part of the match
    // yields a negative index, and the command then does nothing.
    int startIndex = currentMatch.indexOf(startTag);
    int endIndex = currentMatch.indexOf(endTag);
    if (startIndex <= -1 || endIndex <= -1) {
      return;
    }
    // Only true is ever written here; none of these commands clears a flag.
    currentMatch.flags.linkFlags[startIndex][endIndex] = true;
    // saveMatch rebuilds the pattern from the changed flags and matches it again.
    saveMatch();
  }

  public void markLeftOf(DList nodes) {
    if (!checkSelectionSize(nodes, 2)) {
      return;
    }
    MatchElement startTag = (MatchElement) nodes.at(0);
    MatchElement endTag = (MatchElement) nodes.at(1);
    int startIndex = currentMatch.indexOf(startTag);
    int endIndex = currentMatch.indexOf(endTag);
    if (startIndex <= -1 || endIndex <= -1) {
      return;
    }
    // The pair is stored in orderFlags in selection order; selecting B then A records [B][A]
    // instead.
    currentMatch.flags.orderFlags[startIndex][endIndex] = true;
    saveMatch();
  }

  public void markAbove(DList nodes) {
    if (!checkSelectionSize(nodes, 2)) {
      return;
    }
    MatchElement startTag = (MatchElement) nodes.at(0);
    MatchElement endTag = (MatchElement) nodes.at(1);
    int startIndex = currentMatch.indexOf(startTag);
    int endIndex = currentMatch.indexOf(endTag);
    if (startIndex <= -1 || endIndex <= -1) {
      return;
    }
    // Stored in crossFlags in selection order, after the same two-element and membership checks.
    currentMatch.flags.crossFlags[startIndex][endIndex] = true;
    saveMatch();
  }

  public void markAligned(DList nodes) {
    if (!checkSelectionSize(nodes, 2)) {
      return;
    }
    MatchElement startTag = (MatchElement) nodes.at(0);
    MatchElement endTag = (MatchElement) nodes.at(1);
    int startIndex = currentMatch.indexOf(startTag);
    int endIndex = currentMatch.indexOf(endTag);
    if (startIndex <= -1 || endIndex <= -1) {
      return;
    }
    // Stored in pairFlags in selection order.
    currentMatch.flags.pairFlags[startIndex][endIndex] = true;
    saveMatch();
  }

  public void markNear(DList nodes) {
    if (!checkSelectionSize(nodes, 2)) {
      return;
    }
    MatchElement startTag = (MatchElement) nodes.at(0);
    MatchElement endTag = (MatchElement) nodes.at(1);
    int startIndex = currentMatch.indexOf(startTag);
    int endIndex = currentMatch.indexOf(endTag);
    if (startIndex <= -1 || endIndex <= -1) {
      return;
    }
    // Stored in reachFlags in selection order.
    currentMatch.flags.reachFlags[startIndex][endIndex] = true;
    saveMatch();
  }

  public void markContained(DList nodes) {
    if (!checkSelectionSize(nodes, 2)) {
      return;
    }
    MatchElement startTag = (MatchElement) nodes.at(0);
    MatchElement endTag = (MatchElement) nodes.at(1);
    int startIndex = currentMatch.indexOf(startTag);
    int endIndex = currentMatch.indexOf(endTag);
    if (startIndex <= -1 || endIndex <= -1) {
      return;
    }
    // Stored in conflictFlags in selection order.
    currentMatch.flags.conflictFlags[startIndex][endIndex] = true;
    saveMatch();
  }

  /**
   * Single-element variant: exactly one selected node, whose position in the match indexes
   * nodeFlags.
   */
  public void markRequired(DList nodes) {
    if (!checkSelectionSize(nodes, 1)) {
      return;
    }
    MatchElement element = (MatchElement) nodes.at(0);
    int elementIndex = currentMatch.indexOf(element);
    if (elementIndex <= -1) {
      return;
    }
    currentMatch.flags.nodeFlags[elementIndex] = true;
    saveMatch();
  }

  public void markOptional(DList nodes) {
    if (!checkSelectionSize(nodes, 1)) {
      return;
    }
    MatchElement element = (MatchElement) nodes.at(0);
    int elementIndex = currentMatch.indexOf(element);
    if (elementIndex <= -1) {
      return;
    }
    // edgeFlags is indexed by element position, like nodeFlags.
    currentMatch.flags.edgeFlags[elementIndex] = true;
    saveMatch();
  }

  public void markAnchored(DList nodes) {
    if (!checkSelectionSize(nodes, 1)) {
      return;
    }
    MatchElement element = (MatchElement) nodes.at(0);
    int elementIndex = currentMatch.indexOf(element);
    if (elementIndex <= -1) {
      return;
    }
    // startFlags is indexed by element position.
    currentMatch.flags.startFlags[elementIndex] = true;
    saveMatch();
  }

  public void markIgnored(DList nodes) {
    if (!checkSelectionSize(nodes, 1)) {
      return;
    }
    MatchElement element = (MatchElement) nodes.at(0);
    int elementIndex = currentMatch.indexOf(element);
    if (elementIndex <= -1) {
      return;
    }
    // endFlags is indexed by element position.
    currentMatch.flags.endFlags[elementIndex] = true;
    saveMatch();
  }

  /**
   * Defaults are copied into the MatchFlags of each new pattern in createPatterns and
   * createPatternFromGraph; they do not change existing matches.
   */
  public void setDefaultEdges(boolean use) {
    matchOptions.fixed = use;
  }

  public void setDefaultScale(boolean use) {
    matchOptions.locked = use;
  }

  public void setDefaultArea(boolean use) {
    matchOptions.enabled = use;
  }

  public void setDefaultAspect(boolean use) {
    matchOptions.matched = use;
  }

  public void setDefaultTranslation(boolean use) {
    matchOptions.visited = use;
  }

  public void setDefaultOrder(boolean use) {
    matchOptions.skipped = use;
  }

  public void setDefaultTopology(boolean use) {
    matchOptions.reversed = use;
  }

  public void setDefaultLabels(boolean use) {
    matchOptions.open = use;
  }

  public void setDefaultTypes(boolean use) {
    matchOptions.splitFlag = use;
  }

  public void setDefaultRotation(boolean use) {
    matchOptions.valid = use;
  }

  public void setMatchEdges(boolean use) {
    // Per-match counterpart of the defaults: it needs a current match and matches again at once
    // through saveMatch.
    currentMatch.flags.fixed = use;
    saveMatch();
  }

  public void setMatchScale(boolean use) {
    currentMatch.flags.locked = use;
    saveMatch();
  }

  public void setMatchArea(boolean use) {
    currentMatch.flags.enabled = use;
    saveMatch();
  }

  public void setMatchAspect(boolean use) {
    currentMatch.flags.matched = use;
    saveMatch();
  }

  public void setMatchTranslation(boolean use) {
    currentMatch.flags.visited = use;
    saveMatch();
  }

  public void setMatchOrder(boolean use) {
    currentMatch.flags.skipped = use;
    saveMatch();
  }

  public void setMatchTopology(boolean use) {
    currentMatch.flags.reversed = use;
    saveMatch();
  }

  public void setMatchRotation(boolean use) {
    currentMatch.flags.valid = use;
    saveMatch();
  }

  public void setMatchLabels(boolean use) {
    currentMatch.flags.open = use;
    saveMatch();
  }

  public void setMatchTypes(boolean use) {
    currentMatch.flags.splitFlag = use;
    saveMatch();
  }

  /**
   * Reports the current match's flag when one is selected, and otherwise the default used for new
   * patterns; the other uses* methods follow the same rule with their own flag.
   */
  public boolean usesEdges() {
    if (currentMatch != null) {
      return currentMatch.flags.fixed;
    }
    return
        matchOptions.fixed;
  }

  public boolean usesScale() {
    if (currentMatch != null) {
      return currentMatch.flags.locked;
    }
    return
        matchOptions.locked;
  }

  public boolean usesTranslation() {
    if (currentMatch != null) {
      return currentMatch.flags.visited;
    }
    return
        matchOptions.visited;
  }

  public boolean usesArea() {
    if (currentMatch != null) {
      return currentMatch.flags.enabled;
    }
    return
        matchOptions.enabled;
  }

  public boolean usesTopology() {
    if (currentMatch != null) {
      return currentMatch.flags.reversed;
    }
    return
        matchOptions.reversed;
  }

  public boolean usesOrder() {
    if (currentMatch != null) {
      return currentMatch.flags.skipped;
    }
    return
        matchOptions.skipped;
  }

  public boolean usesRotation() {
    if (currentMatch != null) {
      return currentMatch.flags.valid;
    }
    return
        matchOptions.valid;
  }

  public boolean usesLabels() {
    if (currentMatch != null) {
      return currentMatch.flags.open;
    }
    return
        matchOptions.open;
  }

  public boolean usesTypes() {
    if (currentMatch != null) {
      return currentMatch.flags.splitFlag;
    }
    return
        matchOptions.splitFlag;
  }

  /**
   * Create filtered vector of connected figures from vector of objects.
   */
  Vector connectedFigures(Vector objects) {
    Vector figures = new Vector();

    for (Enumeration nodeEnum = objects.
                                    elements();
                                    nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      if (! (node instanceof ConnectedFigure2)) {
        continue;
      }
      figures.addElement(node);
    }

    // Returns null rather than an empty Vector; callers treat null as a page that has no figures
    // yet.
    return figures.size() > 0 ? figures : null;
  }

  /**
   * Find existing data graph in current group.
   */
  DataGraph findGraph(Vector group) {
    for (Enumeration nodeEnum = group.
                                    elements();
                                    nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      // Stale graphs are skipped, so a page holding only stale graphs counts as having none and
      // receives a new one.
      if (node instanceof DataGraph && !
          ( (DataGraph) node).isStale()) {
        return (DataGraph) node;
      }
    }

    return null;
  }

  /**
   * The page of the current group that holds the node.
   */
  Vector pageOf(Object node) {
    // Returns the first page containing the node, or null when no page holds it.
    for (Enumeration pages = currentGroup.cells(); pages.hasMoreElements(); ) {
      Vector page = (Vector) pages.nextElement();
      if (page.contains(node)) {
        return page;
      }
    }
    return null;
  }

  /**
   * Find last grouping in current group.
   */
  Grouping findGrouping(Vector group) {
    // Searches from the end, so the most recently added grouping wins.
    for (int i = group.size() - 1; i >= 0; i--) {
      Node2 node = (Node2) group.elementAt(i);
      if (node instanceof Grouping) {
        return (Grouping) node;
      }
    }

    return null;
  }

  /**
   * Find the first graph of the last grouping in current group.
   */
  DataGraph findGroupingGraph(Vector group) {
    for (int i = group.size() - 1; i >= 0; i--) {
      Node2 node = (Node2) group.elementAt(i);
      if (node instanceof Grouping) {
        // Takes member 0 of the last grouping; any other members are ignored.
        return ( (Grouping) node).getMember(0);
      }
    }

    return null;
  }

  /**
   * Build a data graph from the figures of a group.
   */
  public DataGraph buildGraph(Vector group) {
    // Uses the graph mode held in the shared settings.
    return buildGraphForMode(group, getSettings().graphMode);
  }

  /**
   * Build a data graph from the connected figures of a group, extracting
   * them from bitmaps when the group has none.
   */
  public DataGraph buildGraphForMode(Vector group, int mode) {
    ConnectedFigure2[] figures;
    // Figures already on the page are reused as they are; extraction runs only when there are
    // none.
    Vector bitmaps = connectedFigures(group);
    if (bitmaps == null) {
      // Generate connected figures from group.
      figures = figuresOf(group);
    }
    else {
      figures = new ConnectedFigure2[bitmaps.
          size()];
      int i = 0;
      for (Enumeration bitmapEnum = bitmaps.
                                    elements();
                                    bitmapEnum.hasMoreElements(); ) {
        figures[i++] = (ConnectedFigure2) bitmapEnum.nextElement();
      }
    }
    // The graph receives the width and height of the page's bitmaps and figures, plus the shared
    // settings object.
    int[] bounds = boundsOf(group);
    return new DataGraph(figures, bounds[0], bounds[1], this.settings);
  }

  public ConnectedFigure2[] figuresOf(Vector group) {
    Vector figs = extractFigures(group);
    ConnectedFigure2[] figures = new ConnectedFigure2[figs.
        size()];
    int i = 0;
    for (Enumeration bitmapEnum = figs.
                                  elements();
                                  bitmapEnum.hasMoreElements(); ) {
      figures[i++] = (ConnectedFigure2) bitmapEnum.nextElement();
    }
    return figures;
  }

  public Vector extractFigures(Vector group) {
    // Uses the current bitmap mode from the shared settings.
    return extractFiguresByMode(group, settings.bitmapMode);
  }

  /**
   * Bitmap mode 0 collects components, 1 collects contours and 2 the figures list; any other mode
   * adds nothing.
   */
  public static Vector extractFiguresByMode(Vector group, int bitmapMode) {
    Vector listFigures = new Vector();
    Bitmap bitmap = null;
    for (Enumeration listEnum = group.
                                elements();
                                listEnum.hasMoreElements(); ) {
      Node2 node = (Node2) listEnum.nextElement();
      // A bitmap object contributes the bitmap it wraps.
      if (node instanceof Bitmap) {
        bitmap = (Bitmap) node;
      }
      else if (node instanceof BitmapObject) {
        bitmap = ( (BitmapObject) node).getBitmap();
      }

      switch (bitmapMode) {

        case 0:
          PdaUtils.addAllElements(listFigures,
                                                  ConnectedFigure2.findComponents(bitmap));
          break;
        case 1:
          PdaUtils.addAllElements(listFigures,
                                                  ConnectedFigure2.findContours(bitmap));
          break;
        case 2:
          DList figures = ConnectedFigure2.listFigures(bitmap);
          for (int i = 0; i < figures.size(); i++) {
            listFigures.addElement(figures.at(i));
          }
          break;

      }
    }

    return listFigures;
  }

  /**
   * Computes the width and height of the union of all bitmap, bitmap-object and figure boxes.
   * Boxes [10..110]x[5..55] and [50..150]x[0..40] give {140, 55}.
   */
  public static int[] boundsOf(Vector list) {
    // Figure out the bounds of all the figures in this group.
    int left = Integer.MAX_VALUE;
    int top = left;
    // right and bottom start at 0 and left and top at Integer.MAX_VALUE, so with no qualifying
    // node both results are -Integer.MAX_VALUE.
    int right = 0;
    int bottom = 0;
    for (Enumeration figureEnum = list.
                                  elements();
                                  figureEnum.hasMoreElements(); ) {
      Node2 node = (Node2) figureEnum.nextElement();
      if (! (node instanceof BitmapObject ||
             node instanceof Bitmap ||
             node instanceof ConnectedFigure2)) {
        continue;
      }
      BoundsHolder holder = (BoundsHolder) node;
      // red, blue, green and alpha are read as the left, right, top and bottom edges.
      left = Math.min(left,
                                         (int) holder.red());
      right = Math.max(right,
                                          (int) holder.blue());
      top = Math.min(top,
                                        (int) holder.green());
      bottom = Math.max(bottom,
                                           (int) holder.alpha());
    }

    return new int[] {
        right - left, bottom - top};

  }

  public Grouping groupGraph(DataGraph graph) {
    Grouping grouping = createGrouping(graph);
    // Feature grouping (mode 8) keeps its groupings as built; every other mode applies the current
    // settings to the result.
    if (groupingMode != 8) {
      grouping.applyTo(getSettings());
    }
    return grouping;
  }

  public Grouping createGrouping(DataGraph graph) {
    // groupingDirection and groupingDistance turn the side flags and the mode into the arguments
    // the grouping calls expect.
    Vector groupingList = groupings(
        graph, groupingMode, groupingDirection(), groupingDistance(), minFigures);

    if (autoGroup) {
      numberGroupings(groupingList);
      addToGroup(groupingList);
    }

    Grouping grouping;
    if (this.singleGrouping) {
      grouping = Grouping.merge(groupingList);
    }
    else {
      // Without merging only the first grouping is used, so groupings must return at least one
      // entry or elementAt(0) throws.
      grouping = (Grouping) groupingList.elementAt(0);
    }
    // A fresh serial makes this grouping differ from every earlier one, so it shows as its own
    // display level; under autoGroup this replaces the number that numberGroupings gave it.
    grouping.serial = ++groupSerial;

    return grouping;
  }

  /**
   * Only modes 2 and 3 use a distance; the other modes get 0.
   */
  float groupingDistance() {
    switch (groupingMode) {

      case 2:
        return minDistance;
      case 3:
        return maxDistance;
      default:
        return 0.0F;

    }
  }

  /**
   * Return the groupings of a data graph for the given grouping mode.
   *
   * @param graph graph to group
   * @pre graph != null
   */
  public static Vector groupings(DataGraph graph,
                                        int groupingMode, int groupingDirection,
                                        float distance, int minFigures) {
    // graph must not be null; modes 4, 5 and unknown codes all produce the single whole-graph
    // grouping.
    switch (groupingMode) {

      case 1:
        return clusterGrouping(graph);
      case 2:
        return graph.groupRegionsWithLabels(
            groupingDirection, minFigures,
            distance);
      case 3:
        return graph.groupRegions(
            groupingDirection, minFigures,
            distance);
      case 4:
        return singleGrouping(graph);
      case 5:
        return singleGrouping(graph);
      case 8:
        // Feature grouping uses the static matchDepth, which editMatchSettings can change.
        return graph.groupsAtLevel(matchDepth);
      default:
        return singleGrouping(graph);

    }
  }

  public static Vector singleGrouping(DataGraph graph) {
    // Make copy for grouping.
    DataGraph copy = (DataGraph) PdaUtils.deepCopy(graph);
    Vector groupingList = new Vector();
    // copyAtLevel(0) of the copied graph becomes the only member of the only grouping.
    groupingList.addElement(
        new Grouping(copy.copyAtLevel(0)));
    return groupingList;
  }

  public static Vector clusterGrouping(DataGraph graph) {
    // Make copy for grouping.
    DataGraph copy = (DataGraph) PdaUtils.deepCopy(graph);

    Vector groupingList = new Vector();
    // The array from ImageUtils.identityArray, built from getCount() + 1, is used both to relabel
    // the copy and to split it into subgraphs.
    int[] clustering =
        ImageUtils.identityArray(copy.getCount() + 1);
    copy.relabel(clustering);
    Vector clusters = copy.subgraphs(clustering);
    groupingList.addElement(
        new Grouping(decode(""),
                     clusters,
                     copy));
    return groupingList;
  }

  /**
   * Gives each grouping the next serial in list order, so all of them fall on different display
   * levels.
   */
  static void numberGroupings(Vector groupings) {
    for (int i = 0, n = groupings.size(); i < n; i++) {
      Grouping grouping = (Grouping) groupings.
          elementAt(i);
      grouping.serial = ++groupSerial;
    }

  }

  int groupingDirection() {
    return directionFor(matchLeft, matchRight);
  }

  /**
   * Both sides give 4, left only 2, right only 3, and neither 1.
   */
  int directionFor(boolean left, boolean right) {
    if (left && right) {
      return 4;
    }
    if (left) {
      return 2;
    }
    if (right) {
      return 3;
    }
    return 1;
  }

  /**
   * Add the connected figures of every non-empty page that has none yet.
   */
  public void groupFigures() {
    // Visitor logging is enabled for the duration and disabled in finally, even when extraction
    // throws.
    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));

      for (Enumeration groupsOnPage = currentGroup.cells();
                                      groupsOnPage.hasMoreElements(); ) {
        Vector group = (Vector) groupsOnPage.nextElement();
        if (group.isEmpty()) {
          continue;
        }
        // Pages that already hold connected figures are skipped, so a second call adds nothing to
        // them.
        if (connectedFigures(group) != null) {
          continue;
        }

        for (Enumeration figures = extractFigures(group).
             elements();
             figures.hasMoreElements(); ) {
          ConnectedFigure2 connectedFigure =
              (ConnectedFigure2) figures.nextElement();
          // Each new figure gets the flag bits before it is added to its page.
          editor.setFlags(connectedFigure, 268435456L, 0L);
          // addTo places the figure on the same page as the bitmaps it came from.
          currentGroup.addTo(connectedFigure, group);
        }
      }
      // Switches to the deepest level so that the new nodes are visible.
      refreshLevel(currentGroup);
    }
    finally {
      ObjectVisitor.disable();
    }
  }

  /**
   * Add a data graph to every non-empty page that has none yet.
   */
  public void groupGraphs() {
    // Figures are created first, and buildGraph then uses them instead of extracting again.
    groupFigures();
    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));

      for (Enumeration pagesEnum = currentGroup.cells();
                                   pagesEnum.hasMoreElements(); ) {
        Vector page = (Vector) pagesEnum.nextElement();
        if (page.isEmpty()) {
          continue;
        }
        // One non-stale graph per page; an existing one is kept.
        if (findGraph(page) != null) {
          continue;
        }

        DataGraph graph = buildGraph(page);
        currentGroup.addTo(graph, page);
      }
      refreshLevel(currentGroup);
    }
    finally {
      ObjectVisitor.disable();
    }
  }

  /**
   * Add a grouping of the data graph to every non-empty page.
   */
  public void groupGroupings() {
    // Runs the earlier steps first, so every non-empty page has a graph by the time findGraph is
    // called below.
    groupGraphs();
    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));

      int groupCount = 0;
      // Unlike figures and graphs, a new grouping is added to every non-empty page on each call,
      // even to a page that already has one.
      for (Enumeration pagesEnum = currentGroup.cells();
                                   pagesEnum.hasMoreElements(); groupCount++) {
        Vector page = (Vector) pagesEnum.nextElement();
        if (page.isEmpty()) {
          continue;
        }

        Grouping newGrouping = groupGraph(findGraph(page));
        // highlightEnabled decides the flag value; with it off, the flags call receives 0.
        long showExtentFlag = highlightEnabled ? 131072L : 0L;
        editor.setFlags(newGrouping, showExtentFlag, 0L);
        currentGroup.addTo(newGrouping, page);
      }
      refreshLevel(currentGroup);
    }
    finally {
      ObjectVisitor.disable();
    }

  }

  /**
   * Match the grouping of every non-empty page against the patterns.
   */
  public void matchPages() {
    // Needs selected patterns unless the format reads its catalog through a key (formats 3, 4 and
    // 6).
    if (!hasPatterns() &&
        format != 3 &&
        format != 4 &&
        format != 6) {
      Logger.println(decode(""));
      return;
    }

    // Groupings are built only when some non-empty page lacks one; otherwise each page's last
    // grouping serves as the query.
    if (!allPagesGrouped()) {
      groupGroupings();
    }

    // format is restored in finally, so an override made for MatchGuard never outlasts this call.
    int originalFormat = format;

    try {
      // While MatchGuard is active the run uses format 1, which is matchLimitOne.
      if (MatchGuard.isActive()) {
        format = 1;
        Logger.println(decode(""));
      }

      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));

      // Starts a lap timer that popElapsed reads once all pages have been matched.
      ImageUtils.pushLapTime();

      // matchList is replaced, not extended, on every run.
      matchList = new Vector();
      int groupCount = 0;
      for (Enumeration pagesEnum = currentGroup.cells();
                                  pagesEnum.hasMoreElements();
                                  ) {
        Vector page =
            (Vector) pagesEnum.nextElement();
        if (page.isEmpty()) {
          continue;
        }

        // The matches for each page come from its last grouping and are then partitioned by
        // buildMatchGroups.
        Vector matchesOnPage = filterMatches(findMatches(findGrouping(page)));
        int totalCount = matchesOnPage.size();
        if (totalCount == 0) {
          continue;
        }

        for (int i = 0; i < totalCount; i++) {
          Match match = (Match) matchesOnPage.elementAt(i);
          matchList.add(match);
          // Each element of the filtered result is flagged as accepted and added to the page it
          // was found on.
          match.accepted = true;
          currentGroup.addTo(match, page);
        }
        groupCount += totalCount;
      }
      int shapeCount = ImageUtils.popElapsed(1);
      // Counts are logged only in verbose mode.
      if (verbose) {
        Logger.println(new StringBuffer(decode("")).
                       append(groupCount).append(decode("")).
                       append(shapeCount).append(decode("")).toString());
      }
      refreshLevel(currentGroup);
    }
    finally {
      format = originalFormat;
      ObjectVisitor.disable();
    }
  }

  /**
   * True when the model has at least one selected name.
   */
  boolean hasPatterns() {
    if (getNames().size() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Empty pages are ignored; a single non-empty page without a grouping makes the result false.
   */
  public boolean allPagesGrouped() {
    for (Enumeration pagesEnum = currentGroup.
                                 cells();
                                 pagesEnum.hasMoreElements(); ) {
      Vector page = (Vector) pagesEnum.
          nextElement();
      if (page.isEmpty()) {
        continue;
      }
      if (findGrouping(page) == null) {
        return false;
      }
    }

    return true;
  }

  /**
   * Create a pattern from the grouping of every non-empty page.
   */
  public void createPatterns() {
    // groupGroupings always adds a new grouping, so each page's pattern comes from the grouping
    // built by this call.
    groupGroupings();
    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));

      int groupCount = 0;
      for (Enumeration pagesEnum = currentGroup.cells();
                                   pagesEnum.hasMoreElements(); ) {
        Vector page = (Vector) pagesEnum.nextElement();
        if (page.isEmpty()) {
          continue;
        }

        // The first graph of the page's last grouping becomes the pattern's source.
        DataGraph graphToGroup = findGroupingGraph(page);
        // matchCounter gives each pattern a unique suffix within this customizer, and it is never
        // reset.
        String name = new StringBuffer(decode("")).append(matchCounter++).
            toString();
        // The pattern's MatchFlags start from the current defaults plus the graph's line index.
        Match newMatch = MatchFactory.create(name,
            graphToGroup,
            new MatchFlags(matchOptions,
                           graphToGroup.getLineIndex()));
        WordGraph query = newMatch.labeling;
        // The pattern is registered in the model and in the match map under the same name, and its
        // elements are then shown.
        model.addEntry(name, query);
        putMatch(name, newMatch);
        markMatch(newMatch);
      }
    }
    finally {
      ObjectVisitor.disable();
    }
  }

  boolean checkSelection(DList selectedFigures) {
    // A null or empty selection, or one with a node outside the current group, is rejected with a
    // log line.
    if (selectedFigures == null ||
        selectedFigures.isEmpty()) {
      Logger.println(decode(""));
      return false;
    }
    if (!currentGroup.containsAll(selectedFigures)) {
      Logger.println(decode(""));
      return false;
    }
    return true;
  }

  public void addFigures(DList unconnectedFigures) {
    if (!checkSelection(unconnectedFigures)) {
      return;
    }

    // The selection is copied into a Vector so the page-based helpers can be reused.
    Vector group = PdaUtils.dListToVector(
        unconnectedFigures);

    // Any connected figure in the selection stops the command, so figures are only extracted from
    // selections of bitmaps.
    if (connectedFigures(group) != null) {
      return;
    }

    // Attach and track figures.
    for (Enumeration newFigures = extractFigures(group).
                                  elements();
                                  newFigures.hasMoreElements(); ) {
      ConnectedFigure2 figure = (ConnectedFigure2)
          newFigures.nextElement();
      editor.setFlags(figure, 268435456L, 0L);
      // Unlike groupFigures, figures are added through add, not addTo next to a source page.
      currentGroup.add(figure);
    }

    refreshLevel(currentGroup);
  }

  public void addGraph(DList bitmaps) {
    if (!checkSelection(bitmaps)) {
      return;
    }

    Vector group = PdaUtils.dListToVector(bitmaps);

    // A non-stale graph already in the selection stops the command.
    if (findGraph(group) != null) {
      return;
    }

    DataGraph graph = buildGraph(group);
    currentGroup.add(graph);

    refreshLevel(currentGroup);
  }

  public void addGrouping(DList bitmaps) {
    if (!checkSelection(bitmaps)) {
      return;
    }

    // addGraph checks the selection again and does nothing when a graph is already selected.
    addGraph(bitmaps);

    // a graph that addGraph just built lies in the page that holds the selection
    Vector group = PdaUtils.dListToVector(bitmaps);
    if (findGraph(group) == null) {
      group = pageOf(bitmaps.at(0));
    }
    // groupGraph needs a graph; findGraph on the chosen page supplies the one just built.
    Grouping newGrouping = groupGraph(findGraph(group));
    currentGroup.add(newGrouping);

    refreshLevel(currentGroup);
  }

  public void matchSelection(DList dataFlows) {
    if (!checkSelection(dataFlows)) {
      return;
    }

    // A grouping inside the selection is used as the query when one is selected.
    Grouping queryGroup = findGrouping(PdaUtils.dListToVector(
        dataFlows));
    if (queryGroup == null) {
      addGrouping(dataFlows);
      // The grouping just added is looked up on the page of the first selected node.
      queryGroup = findGrouping(pageOf(dataFlows.at(0)));
    }
    // Matches are counted before filtering; with none, the command ends without redrawing.
    matchList = findMatches(queryGroup);
    int n = matchList.size();
    if (n == 0) {
      return;
    }
    matchList = filterMatches(matchList);

    for (int i = 0; i < n; i++) {
      Match match = (Match) matchList.
          elementAt(i);
      match.accepted = true;
      currentGroup.add(match);
    }

    refreshLevel(currentGroup);

    // Verbose mode logs the match count, reported as 0 when the first entry is empty.
    if (verbose) {
      if ( ( (Match) matchList.elementAt(0)).isEmpty()) {
        n = 0;
      }
      Logger.println(new StringBuffer(decode("")).append(n).
                     append(decode("")).toString());
    }
  }

  /**
   * Same catalog rule as matchPages; without patterns this returns an empty Vector, not null.
   */
  public Vector findMatches(Grouping queryGroup) {
    if (!hasPatterns() &&
        format != 3 &&
        format != 4 &&
        format != 6) {
      Logger.println(decode(""));
      return new Vector();
    }

    return runMatcher(queryGroup, format, getNames(),
                          timeLimit(), weights());
  }

  String timeLimit() {
    return GraphMatcher.emptyString();
  }

  /**
   * A new weights object is taken from GraphMatcher for each search.
   */
  MatchWeights weights() {
    return GraphMatcher.newParams();
  }

  /**
   * Generate matches of a grouping with the selected matching method.
   *
   * @param queryGroup Grouping to use as query.
   * @param format Matching method.
   * @param catalog Patterns to match against.
   * @param maxMatchTime Time limit passed to the matcher.
   * @return Matches found.
   */
  public static Vector runMatcher(Grouping queryGroup, int format,
                                       Vector catalog,
                                       String maxMatchTime,
                                       MatchWeights matchWeights) {
    // Dispatches on the matching format: 0 matches all members, 1 and 2 call matchLimited with 1
    // or groupLimit, 3, 4 and 6 pick a catalog by key, and 5 matches with a size limit. Any other
    // value logs and returns an empty Vector.
    switch (format) {

      case 0:
        return matchDefault(queryGroup,
                                              catalog, maxMatchTime, matchWeights);
      case 1:
        return matchLimitOne(queryGroup,
                                               catalog, maxMatchTime,
                                               matchWeights);
      case 2:
        return matchLimitDefault(queryGroup,
            catalog, maxMatchTime, matchWeights);
      case 3:
        return matchCustomGroupings(queryGroup,
            catalog, maxMatchTime,
            matchWeights);
      case 4:
        return matchGroupingKey(queryGroup,
                                                  catalog, maxMatchTime,
                                                  matchWeights);
      case 5:
        return matchUnlimitedGroups(queryGroup,
            catalog, maxMatchTime,
            matchWeights);
      case 6:
        return matchFigureKey(queryGroup,
                                                catalog, decode(""),
                                                matchWeights);
      default:
        Logger.println(decode(""));
        return new Vector();
    }
  }

  public static Vector matchDefault(Grouping queryGrouping,
                                           Vector graphList, String maxTime,
                                           MatchWeights matchWeights) {
    // Both boolean options are on, and the matcher's own depth setting is used.
    return
        GraphMatcher.matchGroupingMembers(
        queryGrouping, graphList, maxTime, matchWeights,
        true, true, GraphMatcher.getDepth());
  }

  public static Vector matchLimitOne(Grouping queryGrouping,
                                            Vector graphList, String maxTime,
                                            MatchWeights matchWeights) {
    return matchLimited(queryGrouping,
                                      graphList, maxTime,
                                      matchWeights, 1);
  }

  public static Vector matchLimitDefault(Grouping queryGrouping,
                                                Vector graphList, String maxTime,
                                                MatchWeights matchWeights) {
    return matchLimited(queryGrouping,
                                      graphList, maxTime,
                                      matchWeights, groupLimit);
  }

  public static Vector matchLimited(
      Grouping queryGrouping, Vector graphList, String maxTime,
      MatchWeights matchWeights, int groupLimit) {
    // Results accumulate across the catalog through ImageUtils.concat.
    Vector matchList = new Vector();

    for (Enumeration groupEnum = graphList.
                                 elements();
                                 groupEnum.hasMoreElements(); ) {
      WordGraph catalogQuery =
          (WordGraph) groupEnum.nextElement();

      // Null catalog entries are skipped.
      if (catalogQuery == null) {
        continue;
      }

      Vector queryVector = new Vector();
      // The pattern and the limit go to ImageUtils.appendRepeated to build this pattern's query
      // list; a limit of 1 is the matchLimitOne case.
      ImageUtils.appendRepeated(queryVector,
                                catalogQuery, groupLimit);
      matchList = ImageUtils.concat(matchList,
          GraphMatcher.matchGroupingMembers(
          queryGrouping, queryVector, maxTime, matchWeights,
          true,
          true, GraphMatcher.getDepth()));
    }

    return matchList;
  }

  public static Vector matchUnlimitedGroups(
      Grouping queryGrouping, Vector graphList,
      String maxTime, MatchWeights matchWeights) {
    return matchGroupSizes(queryGrouping,
                                         graphList, maxTime,
                                         matchWeights, groupLimit);
  }

  public static Vector matchGroupSizes(
      Grouping queryGrouping, Vector graphList,
      String maxTime,
      MatchWeights matchWeights, int groupLimit) {
    Vector matchList = new Vector();

    // Unlike matchLimited, each pattern goes straight to matchGroupingElement with the limit as an
    // argument, and null entries are not skipped.
    for (Enumeration groupEnum = graphList.
                                 elements();
                                 groupEnum.hasMoreElements(); ) {
      WordGraph catalogQuery =
          (WordGraph) groupEnum.nextElement();

      matchList = ImageUtils.concat(matchList,
          GraphMatcher.matchGroupingElement(
          queryGrouping, catalogQuery, maxTime, matchWeights,
          groupLimit));
    }

    return matchList;
  }

  public static Vector matchCustomGroupings(Grouping queryGrouping,
      Vector graphList, String maxTime,
      MatchWeights matchWeights) {
    // Reads matchKey from the shared instance. Only the recognised key runs a feature-tree match
    // against the default tree; a null or unknown key is logged and null is returned.
    String key = instance.matchKey;
    if (decode("").equals(key)) {
      return matchFeatureTree(queryGrouping,
          FeatureNode.getDefault(),
          matchWeights);
    }
    if (key == null) {
      Logger.println(decode(""));
      return null;
    }
    Logger.println(new StringBuffer(decode("")).
                     append(key).toString());
    return null;
  }

  public static Vector matchFeatureTree(Grouping queryGrouping,
      FeatureNode featureTree, MatchWeights matchWeights) {
    Vector matchList = new Vector();
    // Every member graph of the grouping is matched against the same feature tree, and the results
    // are concatenated.
    Vector graphs = queryGrouping.getMembers();
    for (int i = 0; i < graphs.size(); i++) {
      matchList = ImageUtils.concat(matchList,
          GraphMatcher.matchFeature((DataGraph) graphs.elementAt(i),
          featureTree, decode(""),
          matchWeights));
    }
    return matchList;
  }

  public static Vector matchFigureKey(Grouping queryGrouping,
                                             Vector graphList, String maxTime,
                                             MatchWeights matchWeights) {
    // Two recognised keys each select a resource for matchGroupLists; any other key is logged and
    // null is returned.
    String key = instance.figureKey;
    if (decode("").equals(key)) {
      return matchGroupLists(queryGrouping,
                                             maxTime, matchWeights, decode(""));
    }
    if (decode("").equals(key)) {
      return matchGroupLists(queryGrouping,
                                             maxTime, matchWeights, decode(""));
    }
    if (key == null) {
      Logger.println(decode(""));
      return null;
    }
    Logger.println(new StringBuffer(decode("")).
                     append(key).toString());
    return null;
  }

  public static Vector matchGroupingKey(Grouping queryGrouping,
      Vector graphList, String maxTime,
      MatchWeights matchWeights) {
    // Same selection scheme as matchFigureKey, but the chosen resource goes to matchGroupKey.
    String key = instance.groupKey;
    if (decode("").equals(key)) {
      return matchGroupKey(queryGrouping,
                                             maxTime, matchWeights, decode(""));
    }
    if (decode("").equals(key)) {
      return
          matchGroupKey(queryGrouping,
                        maxTime, matchWeights, decode(""));
    }
    if (key == null) {
      Logger.println(decode(""));
      return null;
    }
    Logger.println(new StringBuffer(decode("")).
                     append(key).toString());
    return null;
  }

  public static Vector matchGroupKey(Grouping queryGrouping,
                                                  String maxTime,
                                                  MatchWeights matchWeights,
                                                  String key) {
    // The key names a resource loaded through PdaUtils; a missing resource is logged and yields an
    // empty Vector.
    ListGroups catalog =
        (ListGroups) PdaUtils.loadResource(key);
    if (catalog == null) {
      Logger.println(new StringBuffer(
          decode("")).append(key).toString());
      return new Vector();
    }

    FileTreeCustomizer patterns = getInstance().getModel();
    Vector graphList = new Vector();
    String[] groupNames = catalog.getNames();
    // Each catalog name is resolved to its item in the pattern model, keeping catalog order.
    for (int i = 0, n = groupNames.length; i < n; i++) {
      graphList.addElement(patterns.getEntryItem(groupNames[i]));
    }

    // The threshold depends on whether the matcher is normalized; the two constants are passed
    // exactly as given.
    Vector matches = GraphMatcher.matchGroupingsThreshold(
        queryGrouping, graphList, maxTime, matchWeights,
        GraphMatcher.isNormalized() ? 3000.0 : 900000.0,
        GraphMatcher.getDepth());

    // In debug mode the matches are printed, with the catalog's patterns as per-class label
    // filters.
    if (Logger.debugMode) {
      printMatchRecords(matches, false, catalog.getPatterns());
    }
    else {
      Logger.println(decode(""));
    }

    return matches;
  }

  public static Vector matchGroupLists(Grouping queryGrouping,
                                      String maxTime, MatchWeights matchWeights,
                                      String key) {
    ListGroups catalog =
        (ListGroups) PdaUtils.loadResource(key);
    if (catalog == null) {
      Logger.println(new StringBuffer(
          decode("")).append(key).toString());
      return new Vector();
    }

    FileTreeCustomizer patterns = getInstance().getModel();
    Vector groups = catalog.getGroups();
    Vector graphList = new Vector(groups.size());
    // Builds a Vector of Vectors, one inner list of model items per catalog group, keeping group
    // and name order.
    for (int i = 0, n = groups.size(); i < n; i++) {
      Vector names = (Vector) groups.elementAt(i);
      Vector memberList = new Vector(names.size());
      for (int j = 0, m = names.size(); j < m; j++) {
        memberList.addElement(patterns.getEntryItem( (String) names.elementAt(j)));
      }
      graphList.addElement(memberList);
    }

    Vector matches = GraphMatcher.matchGroups(key, queryGrouping,
        graphList, maxTime,
        matchWeights,
        GraphMatcher.getDepth(), preferenceFlag);
    // With preferenceFlag set, duplicates are removed by PdaUtils.unique after matching.
    if (preferenceFlag) {
      matches = PdaUtils.unique((Collection) matches);
    }

    if (Logger.debugMode) {
      printMatchRecords(matches, false, catalog.getPatterns());
    }
    else {
      Logger.println(decode(""));
    }

    return matches;
  }

  /**
   * Print the rules of each match together with the first later match that
   * shares the rule's point.
   *
   * @param matchList Matches, or vectors of matches.
   * @param unrecordedOnly Also print rules without a later match.
   * @param matchNames Label patterns by prefixer class, or null.
   */
  public static void printMatchRecords(Vector matchList,
                                       boolean unrecordedOnly,
                                       Hashtable matchNames) {
    // The first pass gathers each match's label table, its rules and a unique display name, all
    // indexed like matchList.
    Vector rulesForMatches = new Vector();
    Vector labelsForMatches = new Vector();
    int count = matchList.size();
    Hashtable uniqueLabels = new Hashtable();

    for (int i = 0; i < count; i++) {
      Object matchRecord = matchList.elementAt(i);
      Match sourceMatch;
      // A record may be a Vector of matches; in that case its element at the record's own position
      // is used.
      if (matchRecord instanceof Vector) {
        sourceMatch = (Match) ( (Vector) matchRecord).elementAt(i);
        Logger.println(new StringBuffer(decode("")).append(
            sourceMatch.getStateName()).toString());
      }
      else {
        sourceMatch = (Match) matchRecord;
      }
      labelsForMatches.addElement(
          sourceMatch.getLabelTable());
      rulesForMatches.addElement(
          sourceMatch.getRules());
      // The display name is the pattern name with the list position appended, so two matches of
      // one pattern stay distinct: pattern P at positions 2 and 5 gives P2 and P5.
      uniqueLabels.put(sourceMatch, new StringBuffer(String.valueOf(
          sourceMatch.labeling.getName())).append(i).toString());
    }

    for (int i = 0; i < count; i++) {
      Object matchRecord = matchList.elementAt(i);
      Match sourceMatch =
          matchRecord instanceof Vector ?
          (Match) ( (Vector) matchRecord).elementAt(i) :
          (Match) matchRecord;
      Vector rules = (Vector) rulesForMatches.elementAt(i);
      Hashtable labels = (Hashtable) labelsForMatches.elementAt(i);
      String sourceName = (String) uniqueLabels.get(sourceMatch);
      Matcher matchesExpression = null;
      // With a filter table, the regular expression stored for the class of the pattern's prefixer
      // limits which labels are printed.
      if (matchNames != null) {
        NamePrefixer matchPrefixer = sourceMatch.labeling.getPrefixer();
        if (matchPrefixer != null) {
          matchesExpression = (Matcher) matchNames.get(matchPrefixer.getClass());
        }
      }

      for (int j = 0, m = rules.size(); j < m; j++) {
        // Each rule is an Edge read through its Segment start and end points.
        Segment rule = (Edge) rules.elementAt(j);
        Point storedPoint = rule.start;
        String labelData = (String) labels.get(storedPoint);
        String rowName;

        // If the start point is labelled, the row describes it and later matches are searched at
        // the end point; otherwise the row describes the end point and the search uses the start
        // point. For a rule P to Q with only P labelled, the row names P and the search looks at
        // Q.
        if (labelData != null) {
          if (matchesExpression != null) {
            // reset followed by find accepts the label when the expression occurs anywhere in it;
            // a label that fails skips the rule.
            matchesExpression.reset(labelData);
            if (!matchesExpression.find()) {
              continue;
            }
          }
          rowName = new StringBuffer(String.valueOf(labelData)).append(decode("")).
                                     append(storedPoint.getX()).
                                     append("").append(
              storedPoint.getY()).
                                     append("").toString();
          // Look the other end of the rule up in later matches.
          storedPoint = rule.end;
        }
        else {
          Point endPoint = rule.end;
          String endLabel = (String) labels.get(endPoint);
          if (matchesExpression != null) {
            matchesExpression.reset(endLabel);
            if (!matchesExpression.find()) {
              continue;
            }
          }
          rowName = new StringBuffer(String.valueOf(endLabel)).append(decode("")).
                                     append(endPoint.getX()).
                                     append("").append(
              endPoint.getY()).
                                     append("").toString();
        }

        String columnLabel = decode("");
        String columnName = decode("");
        // Search through later matches for a label on the same point.
        for (int k = i + 1; k < count; k++) {
          // Only matches after the current one are searched, so each pair of matches is reported
          // once, from the earlier side.
          columnLabel = (String) ( (Hashtable)
                                labelsForMatches.elementAt(k)).get(storedPoint);
          // Matches without a label at that point are passed over.
          if (columnLabel == null) {
            continue;
          }

          Match nextMatch =
              (Match) matchList.elementAt(k);
          Matcher nextExpression = null;
          if (matchNames != null) {
            NamePrefixer matchPrefixer = nextMatch.labeling.getPrefixer();
            if (matchPrefixer != null) {
              nextExpression = (Matcher) matchNames.get(
                  matchPrefixer.getClass());
            }

            // A later match whose label fails its own class filter is passed over, and the search
            // goes on.
            if (nextExpression != null) {
              nextExpression.reset(columnLabel);
              if (!nextExpression.find()) {
                continue;
              }
            }
          }
          columnName = (String) uniqueLabels.get(nextMatch);
          columnLabel = new StringBuffer(String.valueOf(columnLabel)).append(decode("")).
                           append(storedPoint.getX()).
                           append("").append(storedPoint.getY()).
                           append("").toString();

          // The first qualifying later match ends the search.
          break;
        }

        // With unrecordedOnly false, only rules that found a later match are printed; with true,
        // every rule is printed.
        if (unrecordedOnly || !columnName.equals(decode(""))) {
          Logger.println(new StringBuffer(String.valueOf(sourceName)).append(decode("")).
                         append(rowName).append(decode("")).
                         append(columnName).append(decode("")).
                         append(columnLabel).toString());
        }
      }
      // A blank line separates the matches.
      Logger.println("");
    }

  }

  /**
   * Partition matches into groups of overlapping matches.
   */
  static Vector filterMatches(Vector matchList) {
    // Both flags are on, so single-match and unmatched partitions are dropped.
    return buildMatchGroups(matchList, true, true);
  }

  /**
   * Join overlapping matches into components, sort each component, and
   * collect the n-th match of every component into the n-th partition.
   *
   * @param matchList Matches to partition.
   */
  static Vector buildMatchGroups(
      Vector matchList, boolean stripSizeOne, boolean stripUnmatched) {
    // Each match's index is set to its list position so DisjointSets can work on positions; the
    // indexes are overwritten again further down.
    int n = matchList.size();
    for (int i = 0; i < n; i++) {
      ( (Match) matchList.elementAt(i)).index = i;
    }
    Vector overlappingPairs = new Vector();
    DisjointSets components = new DisjointSets(n);

    // When pairingOff is set no unions happen, every match stays alone and all of them end up in
    // partition 0.
    if (!pairingOff) {
      // Test all pairs of matches for overlap.
      for (int i = 0; i < n; i++) {
        // Every pair is tested, so the cost grows with the square of the match count.
        Match first = (Match) matchList.elementAt(i);
        for (int j = i + 1; j < n; j++) {
          Match second = (Match) matchList.elementAt(j);
          // Overlap is judged on bounding boxes only.
          if (GeometryUtils.boxesOverlap((BoundsHolder) first, (BoundsHolder) second)) {
            overlappingPairs.addElement(new Match[] {
                first, second});
          }
        }
      }

      for (int i = 0, m = overlappingPairs.size(); i < m; i++) {
        Match[] matchPair = (Match[]) overlappingPairs.elementAt(i);
        Match firstMatch = matchPair[0];
        Match secondMatch = matchPair[1];
        // Pairs already in one component are not joined again.
        if (components.find(firstMatch.index) !=
            components.find(secondMatch.index)) {
          components.unionOrdered(
              firstMatch.index, secondMatch.index);
        }
      }
    }

    // Buckets are indexed by each component's root position, which lies in 0..n-1, so n slots are
    // enough.
    Vector[] matchGroups = new Vector[n];
    for (int i = 0; i < n; i++) {
      Match currentMatch = (Match) matchList.
          elementAt(i);
      int setIndex = components.find(
          currentMatch.index);
      if (matchGroups[setIndex] == null) {
        matchGroups[setIndex] = new Vector();
      }
      matchGroups[setIndex].addElement(currentMatch);
    }

    for (int i = 0; i < n; i++) {
      Vector extractedList = matchGroups[i];
      if (extractedList != null) {
        // Each component is sorted by GraphMatcher.matchOrder, so position j within a component
        // has a defined rank.
        matchGroups[i] = ImageUtils.sortedVector(extractedList, GraphMatcher.matchOrder);
      }
    }

    // Partition j collects the j-th match of every component: components [a1,a2,a3] and [b1] give
    // [a1,b1], [a2] and [a3].
    Vector partitions = new Vector();
    for (int i = 0; i < n; i++) {
      Vector extractedList = matchGroups[i];
      if (extractedList == null) {
        continue;
      }
      for (int j = 0, m = extractedList.size(); j < m; j++) {
        Vector extractedPartition;
        if (j < partitions.size()) {
          extractedPartition = (Vector) partitions.elementAt(j);
        }
        else {
          extractedPartition = new Vector();
          partitions.addElement(extractedPartition);
        }
        Match nonredundantMatch =
            (Match) extractedList.elementAt(j);
        // index becomes the partition number, so differs treats the matches of one partition as
        // one display level.
        nonredundantMatch.index = j;
        extractedPartition.addElement(nonredundantMatch);
      }
    }

    // Keep only the last partition if requested.
    if (keepLast) {
      // With keepLast the result holds one partition: the last one, or an empty one when there are
      // none.
      Vector newPartition = new Vector(1);
      if (partitions.size() > 0) {
        newPartition.addElement(partitions.lastElement());
      }
      else {
        newPartition.addElement(new Vector());
      }
      partitions = newPartition;
    }
    if (stripSizeOne) {
      partitions = ImageUtils.filterSmall(partitions);
    }
    if (stripUnmatched) {
      partitions = ImageUtils.filterUnmatched(partitions);
    }
    return partitions;
  }

  public WordGraph createPattern(DList bitmapSelection) {
    Vector selectionVector =
        PdaUtils.dListToVector(bitmapSelection);
    // Reuses the first graph of a grouping found in the selection; otherwise a new graph is built
    // from the selection and given the current parameters.
    DataGraph dataFlow = findGroupingGraph(selectionVector);
    if (dataFlow == null) {
      dataFlow = buildGraph(selectionVector);
      dataFlow.applyParameters(getSettings());
    }
    // currentSelection is assigned from whatever createPatternFromGraph returns.
    currentSelection = createPatternFromGraph(dataFlow);
    return currentSelection;
  }

  public WordGraph createPatternFromGraph(DataGraph dataFlow) {
    // Named through matchCounter, like createPatterns, so both share one numbering.
    String name = new StringBuffer(decode("")).append(matchCounter++).toString();
    Match newMatch = MatchFactory.create(name, dataFlow,
        new MatchFlags(matchOptions,
                       dataFlow.getLineIndex()));
    WordGraph word = newMatch.labeling;
    model.addEntry(name, word);
    putMatch(name, newMatch);
    markMatch(newMatch);
    showMatchLabel(newMatch);
    return currentSelection;
  }

  /**
   * Add the elements of a match to the current group and mark them.
   *
   * @param match Match to mark.
   */
  void markMatch(Match match) {
    Vector matchLocations = new Vector();
    matchLocations.addElement(match.getMatched());
    matchLocations.addElement(match.getExtraMatched());
    matchLocations.addElement(match.getUnmatched());
    matchLocations.addElement(match.getExtraUnmatched());

    // Matched and extra-matched elements share one effect; unmatched elements get START_EFFECT and
    // extra-unmatched ones END_EFFECT, indexed like matchLocations.
    long[] noteFlags = {
        PdaConstants.ELEMENT_EFFECT, PdaConstants.ELEMENT_EFFECT,
        PdaConstants.START_EFFECT, PdaConstants.END_EFFECT};
    long effects = 0L;

    for (int i = 0, n = matchLocations.size(); i < n; i++) {
      Vector matchPoints = (Vector) matchLocations.
          elementAt(i);
      long noteFlag = noteFlags[i];
      // A match may lack any of the four lists; a null list is skipped.
      if (matchPoints == null) {
        continue;
      }
      for (int j = 0,
           m = matchPoints.size();
           j < m; j++) {
        MatchElement matchPoint = (MatchElement) matchPoints
            .elementAt(j);
        // Elements become nodes of the current group, so they take part in its display levels.
        currentGroup.add(matchPoint);
        editor.setFlags(matchPoint,
                                effects,
                                noteFlag);
      }
    }

    // Switching to the deepest level shows the elements just added.
    refreshLevel(currentGroup);
  }

  /**
   * Unmark components of match.
   *
   * @param match Match to unmark.
   */
  void unmarkMatch(Match match) {
    unmarkMatchElements(match, true);
  }

  /**
   * Unmark components of match.
   *
   * @param match Match to unmark.
   * @param repaint Whether to clear the view selection.
   */
  void unmarkMatchElements(Match match, boolean repaint) {
    // Walks the same four lists as markMatch, so unmarking removes what marking added as long as
    // the match has not changed in between.
    Vector matchLocations = new Vector();
    matchLocations.addElement(match.getMatched());
    matchLocations.addElement(match.getExtraMatched());
    matchLocations.addElement(match.getUnmatched());
    matchLocations.addElement(match.getExtraUnmatched());

    for (int i = 0, n = matchLocations.size(); i < n; i++) {
      Vector matchPoints = (Vector) matchLocations.
          elementAt(i);
      if (matchPoints == null) {
        continue;
      }
      for (int j = 0,
           m = matchPoints.size();
           j < m; j++) {
        MatchElement matchPoint = (MatchElement)
            matchPoints.elementAt(j);
        currentGroup.remove(matchPoint);
        editor.deselectItem(matchPoint);
      }
    }

    // Callers that redraw right away pass false and keep the selection.
    if (repaint) {
      view.setSelection( (DList) null);
    }

    refreshLevel(currentGroup);
  }

  /**
   * Make the pending match the current match.
   */
  public void applyPendingMatch() {
    // Without a pending match, only a log line is written.
    if (pendingMatch == null) {
      Logger.println(decode(""));
      return;
    }
    currentSelection = pendingMatch.labeling;
    currentMatch =
        pendingMatch;
    currentMatch.commit();
    // The pending match's own node leaves the group, and its elements are marked in its place.
    currentGroup.remove(pendingMatch);
    markMatch(currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Make the pending match the current match under a new pattern name.
   */
  public void applyAndRenamePendingMatch() {
    if (pendingMatch == null) {
      Logger.println(decode(""));
      return;
    }
    // The pending match becomes current and is committed before the user is asked, so cancelling
    // still leaves it current.
    currentMatch = pendingMatch;
    currentSelection = pendingMatch.labeling;
    currentMatch.commit();

    // Prompt for new match name.
    String[] names = new String[2];
    String suggestedName = currentSelection.getName();
    String currentDirectory =
        model.getEntryName(currentSelection);
    // The dialog starts with the pattern's name and its model directory.
    names[0] = suggestedName;
    names[1] = currentDirectory;
    if (!promptNames(decode(""), names)) {
      Logger.println(decode(""));
      return;
    }
    String candidateName = names[0];
    currentDirectory = names[1];
    // The renamed pattern from withName is attached to the match, and the match's node key is
    // renamed from the old name to the new one.
    currentSelection = pendingMatch.labeling.withName(candidateName);

    currentMatch.setPattern(currentSelection);
    currentMatch.renameNode(suggestedName, candidateName);

    // The new model key is the directory joined to the new name.
    String newName = new StringBuffer(String.valueOf(currentDirectory)).append("").append(
        candidateName).toString();
    model.addEntry(newName, currentSelection);
    putMatch(newName, currentMatch);
    // Unmark, remove the pending node, then mark again, so elements shown under the old name are
    // replaced.
    unmarkMatch(currentMatch);
    currentGroup.remove(pendingMatch);
    markMatch(currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Rename current pattern.
   */
  public void renamePattern() {
    // Prompt for new graph name.
    String[] names = new String[2];
    String graphName = currentSelection.getName();
    String groupName = model.getEntryName(currentSelection);
    // Model keys join the group name and the graph name when the group name is non-empty, and use
    // the graph name alone otherwise; the new key is built by the same rule.
    String oldName = (groupName != null && groupName.
                      length() > 0) ?
        new StringBuffer(String.valueOf(groupName)).append("").append(
        graphName).toString() : graphName;
    names[0] = graphName;
    names[1] = groupName;
    if (!promptNames(decode(""), names)) {
      return;
    }
    String candidateName = names[0];
    groupName = names[1];
    String newName = (groupName != null && groupName.
                      length() > 0) ?
        new StringBuffer(String.valueOf(groupName)).append("").append(
        candidateName).toString() : candidateName;

    // The old entry is removed before the renamed pattern is added, so the model does not hold
    // both.
    model.removeEntry(oldName);
    currentSelection.setName(candidateName);
    model.addEntry(newName, currentSelection);

    // The match map moves to the new key as well, keeping it aligned with the model.
    removeMatch(oldName);
    currentMatch.renameNode(graphName, candidateName);
    putMatch(newName, currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Change the name of named elements.
   *
   * @param nodes The elements to rename.
   */
  public void renameElements(DList nodes) {
    // Elements are unmarked before renaming and marked again afterwards, so the display shows the
    // new names; a current match and pattern are required.
    unmarkMatch(currentMatch);
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      MatchElement element = (MatchElement) nodeEnum.nextElement();
      // Unnamed elements are skipped without a prompt.
      if (!element.isNamed()) {
        continue;
      }
      String oldKey = currentMatch.keyOf(element);
      // One prompt per named element, preset to its current key; cancelling returns the old key,
      // which then renames the element to itself.
      String candidateName = promptText(decode(""),
          decode(""), oldKey);
      // Pattern and match are renamed with the same pair of keys, so they stay consistent.
      currentSelection.renameNode(oldKey, candidateName);
      currentMatch.setElementName(element, candidateName);
    }
    markMatch(currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Update the edge of named elements.
   *
   * @param nodes The elements to update.
   */
  public void relabelElements(DList nodes) {
    unmarkMatch(currentMatch);
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      MatchElement element = (MatchElement) nodeEnum.nextElement();
      if (!element.isNamed()) {
        continue;
      }
      String oldKey = currentMatch.keyOf(element);
      // The pattern updates and rebuilds the edge for the key before the match records the label.
      currentSelection.updateEdge(oldKey);
      currentSelection.rebuild();
      currentMatch.setElementLabel(element,
                                   oldKey);
    }
    markMatch(currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Update the node of named elements.
   *
   * @param nodes The elements to update.
   */
  public void retypeElements(DList nodes) {
    unmarkMatch(currentMatch);
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      MatchElement element = (MatchElement) nodeEnum.nextElement();
      if (!element.isNamed()) {
        continue;
      }
      String oldKey = currentMatch.keyOf(element);
      // Same steps as relabelElements, but for the node of each key.
      currentSelection.updateNode(oldKey);
      currentSelection.rebuild();
      currentMatch.setElementType(element,
          oldKey);
    }
    markMatch(currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Keep the selected elements in the current match and save it.
   */
  public void keepElements(DList nodes) {
    // Cloned before unmarking, so the loop walks a copy that unmarking cannot change.
    DList focusedElements = (DList) nodes.clone();
    unmarkMatchElements(currentMatch, false);
    for (Enumeration nodeEnum = focusedElements.
                                elements();
                                nodeEnum.hasMoreElements(); ) {
      MatchElement element = (MatchElement)
          nodeEnum.nextElement();
      // Vertices and edges are kept through different calls.
      if (element.isVertex()) {
        currentMatch.keepVertex(element);
      }
      else {
        currentMatch.keepEdge(element);
      }
    }
    // Prune and redisplay result.
    saveMatch();
  }

  /**
   * Drop the selected elements from the current match and save it.
   */
  public void dropElements(DList nodes) {
    DList focusedElements = (DList) nodes.clone();
    unmarkMatchElements(currentMatch, false);
    for (Enumeration nodeEnum = focusedElements.
                                elements();
                                nodeEnum.hasMoreElements(); ) {
      MatchElement element = (MatchElement)
          nodeEnum.nextElement();
      if (element.isVertex()) {
        currentMatch.dropVertex(element);
      }
      else {
        currentMatch.dropEdge(element);
      }
    }
    // Prune and redisplay result.
    saveMatch();
  }

  /**
   * Match a modified pattern again against the query of a match.
   *
   * @param graph Pattern to match.
   * @param match Match whose query and weights are reused.
   * @return the new match, or the old one if the new one is empty.
   */
  Match rematchGraph(WordGraph graph, Match match) {
    // A one-pattern catalog is matched against the match's own query graph and tally, and the
    // first result is used.
    Vector rematchTemplate = new Vector();
    rematchTemplate.addElement(graph);
    Match newMatch = (Match) GraphMatcher.matchAll(
        match.graph, rematchTemplate, timeLimit(), match.tally).elementAt(0);
    // The new match receives the old match's flags object by reference, so both share one set of
    // flags.
    newMatch.flags = match.flags;

    // An empty result is discarded and the old match is returned.
    if (!newMatch.isEmpty()) {
      newMatch.commit();
      return newMatch;
    }
    Logger.println(decode(""));
    return match;
  }

  /**
   * Drop all selected elements from the current match and save it.
   */
  public void dropAllElements(DList selectedNodes) {
    // Cloned for the same reason as in keepElements.
    DList operations = (DList) selectedNodes.clone();
    unmarkMatchElements(currentMatch, false);
    currentMatch.dropAll(PdaUtils.dListToVector(
        operations));

    saveMatch();
  }

  /**
   * Root the current match at the first selected element and save it.
   */
  public void rootAtElement(DList selectedNodes) {
    DList operations = (DList) selectedNodes.clone();
    unmarkMatchElements(currentMatch, false);
    // Only the first selected element is used; the rest of the selection is ignored.
    currentMatch.flipMatch( (MatchElement) operations.
                                   at(0));

    saveMatch();
  }

  /**
   * Save and redisplay active match.
   */
  public void saveMatch() {
    // The key is computed from the current name before rebuilding, so the entry is replaced under
    // the path it already had.
    String candidateName = currentSelection.getName();
    String currentDirectory =
        model.getEntryName(currentSelection);
    String name = (currentDirectory !=
                   null && currentDirectory.length() > 0) ?
        new StringBuffer(String.valueOf(currentDirectory)).append("").
        append(candidateName).toString() : candidateName;

    // Elements are unmarked first, because rebuilding and rematching replace them.
    unmarkMatchElements(currentMatch, false);
    // The pattern is rebuilt from the edited match, replaces the model entry under the old key and
    // is then matched again.
    currentSelection = currentMatch.buildPattern();
    // Save graph back to model with old path.
    model.replaceEntry(name, currentSelection);
    currentMatch = rematchGraph(currentSelection, currentMatch);

    currentSelection.getName();
    // The match map is updated to the rematched object under the same key.
    removeMatch(name);
    putMatch(name, currentMatch);

    markMatch(currentMatch);
    showMatchLabel(currentMatch);
  }

  /**
   * Select the given node for future editing operations.
   */
  public void selectNode(Node2 node) {
    // Only match elements can be selected for editing; anything else throws.
    if (! (node instanceof MatchElement)) {
      throw new RuntimeException(decode(""));
    }
    MatchElement element = (MatchElement) node;

    // Selecting an element makes its match, and that match's pattern, current.
    currentSelection = element.match.labeling;
    currentMatch = element.match;
    showMatchLabel(currentMatch);
  }

  public void setPendingMatch(Object pendingMatch) {
    // The cast fails at once for any non-null object that is not a Match.
    this.pendingMatch = (Match) pendingMatch;
  }

  public void setSavedList(DList nodes) {
    savedList = nodes;
  }

  /**
   * Keep only match elements that are not hidden.
   */
  public DList visibleNodes(DList nodes) {
    // Keeps MatchElements that are not hidden, in input order; the filters below likewise keep
    // input order.
    DList vertices = new DList();
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      if (node instanceof MatchElement &&
          ! ( (MatchElement) node).isHidden()) {
        vertices.add(node);
      }
    }
    return vertices;
  }

  /**
   * Keep only matches.
   */
  public DList matchesIn(DList nodes) {
    DList vertices = new DList();
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      if (! (node instanceof Match)) {
        continue;
      }
      vertices.add(node);
    }
    return vertices;
  }

  /**
   * Keep only data graphs.
   */
  public DList graphsIn(DList nodes) {
    DList vertices = new DList();
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      if (! (node instanceof DataGraph)) {
        continue;
      }
      vertices.add(node);
    }
    return vertices;
  }

  /**
   * Keep only connected figures.
   */
  public DList figuresIn(DList nodes) {
    DList vertices = new DList();
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      if (! (node instanceof ConnectedFigure2)) {
        continue;
      }
      vertices.add(node);
    }
    return vertices;
  }

  /**
   * Keep only bitmaps and bitmap objects.
   */
  public DList bitmapsIn(DList nodes) {
    DList vertices = new DList();
    for (Enumeration nodeEnum = nodes.elements();
                                nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      if (! (node instanceof Bitmap || node instanceof BitmapObject)) {
        continue;
      }
      vertices.add(node);
    }
    return vertices;
  }

  /**
   * Replay a stored action, or open the page named by the command.
   */
  public void performAction(ActionEvent e) {
    // A valid stored action reloads its images with the count stop - start, rearranges with its
    // step and restores its layout; any other command is opened as a file.
    String name = e.getActionCommand();
    ActionEntry entry = (ActionEntry)
        actions.get(name);
    if (entry != null && entry.isValid()) {
      // Loaded as a new group (canCompact true) without clearing the page.
      loadImages(name, false,
                            entry.stop - entry.start,
                            true);
      rearrange(entry.step);
      editor.restoreView(entry.layout);
      return;
    }
    editor.openFile(name, false);
  }

  public void performDefault(ActionEvent e) {
    String name = e.getActionCommand();
    ActionEntry entry = (ActionEntry)
        actions.get(name);
    // Commands without a valid stored action create a list page instead.
    if (entry == null || !entry.isValid()) {
      createListPage(e);
    }
  }

  /**
   * Create a new group from the editor's nodes under a name asked from the
   * user.
   *
   * @param e the event.
   */
  public void createListPage(ActionEvent e) {
    // A null id from the editor cancels the command.
    String name = editor.nextId();
    if (name == null) {
      return;
    }

    // A 1 by 1 group that lists a single file named after the id.
    addNamedGroup(name, 1, 1);
    currentGroup.start = 0;
    currentGroup.stop = 1;
    currentGroup.files = new String[] {
        name};
    currentGroup.path = name;
    groupsByName.put(name, currentGroup);

    // Move nodes so that their bounding box starts at the origin.
    DList nodes = editor.getItems();
    // The offsets move the union box's left and top edges to 0.5: a box starting at x = 20 gives
    // offsetX = -19.5.
    BoundingBoxDelegate box =
        BoundingBoxDelegate.union(nodes);
    float offsetX = -box.getLeft() + 0.5F;
    float offsetY = -box.getTop() + 0.5F;
    for (Enumeration nodeEnum = nodes.
                                elements();
                                nodeEnum.hasMoreElements(); ) {
      Node2 node = (Node2) nodeEnum.nextElement();
      // Only CurveSink nodes receive the offsets through addPoint; every node is added to the
      // group.
      if (node instanceof CurveSink) {
        ( (CurveSink) node).addPoint(offsetX, offsetY);
      }
      currentGroup.add(node);
    }

    clearLabel();
  }

  public void processList(DList figures) {
    // Each call takes the next session number for its file name.
    sessionCount++;
    editor.setFileName(new StringBuffer(decode("")).append(sessionCount).
                                        toString());
    createListPage( (ActionEvent) null);
  }

  public void processEntries(String imagePath, DList figures) {
    // Abort if a file with the page name already exists.
    if ( (new File(imagePath)).exists()) {
      return;
    }
    editor.setFileName(imagePath);
    createListPage( (ActionEvent) null);
  }

  /**
   * Ask for an image file and load it with the default limit.
   */
  public void openImages(ActionEvent aev, boolean add) {
    openImagesWithStep(aev, defaultLimit, add);
  }

  /**
   * Ask for an image file and load it.
   */
  public void openImagesWithStep(ActionEvent aev, int step, boolean add) {
    String path;
    // A cancelled chooser ends the command.
    if (!canvasPanel.chooseFile(decode(""),
        false, true)) {
      return;
    }
    path = canvasPanel.getSelectedPath();
    loadImages(path, false, step, add);
  }

  /**
   * Fill group with bitmaps from the images next to the selected file.
   *
   * @param path Filename to display.
   */
  @SneakyThrows
  public void loadImages(String path, boolean clear,
                                     int step, boolean canCompact) {
    // A path that does not exist is reported, and nothing changes.
    if (!PdaUtils.exists(path)) {
      JOptionPane.showMessageDialog(editor,
                                    new StringBuffer(String.valueOf(path)).
                                    append(decode("")).toString());

      return;
    }

    // Clear page with user's consent if page is not empty.
    if (clear) {
      // confirmClear shows its question only when the editor has unsaved changes.
      confirmClear( (ActionEvent) null);
    }
    view.setSelectedShape( (Node2) null);

    if (canCompact) {
      // With canCompact, a new group named by the path receives the images; otherwise they go into
      // the current group, and its file range is left as it was.
      beginGroup(path);
    }

    ResourceFile newPage = new ResourceFile(path);
    // All names in the selected file's directory, in the order sliceStrings returns them.
    String[] groups = ImageUtils.sliceStrings(
        new ResourceFile(newPage.getParentPath()), 0, Integer.MAX_VALUE);
    // filters has step slots; when fewer images remain, the extra slots stay null.
    String[] filters = new String[step];
    // Determine where to start and end index into images set.
    int startIndex = Math.max(ImageUtils.indexOfString(
        groups, newPage.getName()), 0);
    // Loading starts at the selected file (at 0 if its index is negative) and takes at most step
    // names: with 12 names, the selection at 8 and step 10, it loads 8 to 11, so figureCount is 4.
    int stopIndex = Math.min(startIndex + step,
                                            groups.length);
    // Initialize group's parameters.
    if (canCompact) {
      // The group stores its file range and the filters array, which is filled in below, for
      // saveSession.
      currentGroup.start = startIndex;
      currentGroup.stop = stopIndex;
      currentGroup.files = filters;
      currentGroup.path = path;
      groupsByName.put(path, currentGroup);
    }

    editor.getFrame().setMessage(path);
    figureCount = stopIndex - startIndex;
    // currentStep is derived from the image count and currentLimit through ImageUtils.ceilDiv
    // before the group is resized.
    currentStep = ImageUtils.ceilDiv(figureCount,
        currentLimit);
    currentGroup.resize(currentLimit, currentStep);
    // j indexes filters, while i walks the directory names.
    for (int i = startIndex, n = stopIndex,
         j = 0; i < n; i++, j++) {
      String name = groups[i];
      filters[j] = name;
      Logger.logMasked(1L,
             new StringBuffer(decode("")).
             append(name).append(decode("")).toString());

      try {
        ObjectVisitor.enable();
        ObjectVisitor.log(decode(""));

        Image image = PdaUtils.loadImage(name);
        // A name that cannot be loaded as an image ends the whole load; images already added stay.
        if (image == null) {
          JOptionPane.showMessageDialog(editor,
                                        new
                                        StringBuffer(decode(""))
                                        .
                                        append(name).toString());
          return;
        }

        // A failure while building the bitmap is reported and the editor is marked dirty, and the
        // loop moves on to the next name.
        try {
          PixelBitmap pixels =
              new PixelBitmap(image);
          Bitmap bitmap =
              new Bitmap(pixels, 0.0F, 0.0F);
          // Deep images get bitmap depth 2.
          if (pixels.isDeep()) {
            bitmap.setDepth(2);
          }
          currentGroup.addBitmap(bitmap);

          // The view grows to fit the group after each bitmap.
          this.view.growTo(
              currentGroup.getWidth(), currentGroup.getHeight());
          editor.addItemMaybeSelect(bitmap, true);
          editor.setDirty(false);
          editor.setFileName(name);
        }
        catch (Exception ex) {
          editor.setDirty(true);
          editor.setFileName(new StringBuffer(decode("")).
                                          append(name).toString());
          JOptionPane.showMessageDialog(editor,
                                        new
                                        StringBuffer(decode("")).
                                        append(ex).
                                        toString());
        }

        Logger.logMasked(1L,
               new StringBuffer(decode("")).
               append(name).append(decode("")).toString());
      }
      finally {
        ObjectVisitor.disable();
      }
    }
  }

  protected void confirmClear(ActionEvent aev) {
    // Asks only when the editor has unsaved changes.
    if (editor.isDirty()) {
      JOptionPane.showOptionDialog(editor,
                                   decode(""),
                                   decode(""),
                                   JOptionPane.YES_NO_OPTION,
                                   JOptionPane.QUESTION_MESSAGE,
                                   null,
                                   null, null);
    }
  }

  public void reloadImages(ActionEvent aev, boolean stack) {
    reloadImagesWithStep(aev, defaultLimit, stack);
  }

  /**
   * Ask for an image file again and load it.
   */
  public void reloadImagesWithStep(ActionEvent aev, int step, boolean stack) {
    // Asks about unsaved changes before the file chooser opens.
    confirmClear(aev);
    String path;
    if (!canvasPanel.chooseFile(decode(""),
        false, true)) {
      return;
    }
    path = canvasPanel.getSelectedPath();
    loadImages(path, false, step, stack);
  }

  /**
   * Rebuild the pattern model.
   */
  public void rebuildModel(ActionEvent aev) {
    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));

      // All model entries are revalidated with visitor logging on, and a masked log line follows.
      model.revalidateAll();
      Logger.logMasked(1L, decode(""));
    }
    finally {
      ObjectVisitor.disable();
    }
  }

  void savePattern() {
    model.isValidItem(currentSelection);
  }

  public void printMatch() {
    Logger.println(currentMatch.dump());
  }

  public void exportModel(ActionEvent aev) {
    String path;
    if (!canvasPanel.saveWithConfirm(decode(""), false)) {
      return;
    }
    path = canvasPanel.getSelectedPath();

    model.scanDirectory(path, null, true);
  }

  public void importModel(ActionEvent aev) {
    String path;
    if (!canvasPanel.openXmlFiltered(decode(""), false, true)) {
      return;
    }
    path = canvasPanel.getSelectedPath();

    model.importFile(path);
  }

  /**
   * The session file path is the editor's base path, then the value of a system property, then a
   * fixed file name.
   */
  protected String sessionPath() {
    StringBuffer buf = new StringBuffer();
    buf.append(editor.getBasePath());
    buf.append(System.getProperty(decode("")));
    buf.append(decode(""));
    return buf.toString();
  }

  /**
   * Write the stored actions of all pages and the model state to the session
   * file.
   */
  protected void saveSession() {
    // loadSession reads from the same path.
    String path = sessionPath();
    try {
      DList storedObjects = new DList();
      SList actionList = new SList();

      // Only the names in the frame's selection are saved.
      for (Enumeration pageEnum = editor.getFrame().getSelection().elements();
                                  pageEnum.hasMoreElements(); ) {
        String name = (String) pageEnum.nextElement();

        SpatialGrid grid = (SpatialGrid)
            groupsByName.get(name);
        // A live group is saved from its current range, layout size and view state; a name without
        // a group keeps its stored action, and a name with neither is dropped.
        if (grid != null) {
          ActionEntry gridEntry =
              new ActionEntry(name, grid.start, grid.stop, grid.getColumnCount(), grid.getRowCount(),
                              grid.compaction);
          // pushFront reverses the order, so the list holds the selected names last first.
          actionList.pushFront(gridEntry);
        }
        else {
          ActionEntry gridEntry =
              (ActionEntry) actions.get(name);
          if (gridEntry == null) {
            continue;
          }
          actionList.pushFront(gridEntry);
        }
      }

      storedObjects.add(actionList);

      FileOutputStream stream = new FileOutputStream(path);
      ObjectOutputStream streamOut = new ObjectOutputStream(stream);
      // Two objects in fixed order: the DList holding the action list, then the model's selected
      // paths. loadSession reads them back in the same order.
      streamOut.writeObject(storedObjects);
      streamOut.writeObject(model.getSelectedPaths());
      streamOut.flush();
      stream.close();
    }
    catch (Exception ex) {
      // Any failure, including a write error, is shown in a dialog, and the session file may be
      // left unwritten.
      JOptionPane.showMessageDialog(editor,
                                    new
                                    StringBuffer(decode("")).
                                    append(ex).
                                    toString());
    }
  }

  /**
   * Read the stored actions and the model state from the session file.
   */
  protected void loadSession() {
    String path = sessionPath();
    java.io.File dir = new java.io.File(path);
    // A missing or unreadable path, or one that is not a regular file, is ignored silently.
    if (!dir.canRead() ||
        !dir.isFile()) {
      return;
    }
    try {
      FileInputStream stream = new FileInputStream(path);
      ObjectInputStream streamIn = new
                                          ObjectInputStream(stream);
      DList storedObjects = (DList) streamIn.readObject();
      Vector modelState = (Vector) streamIn.readObject();
      stream.close();

      // The action list is the first element of the stored DList.
      SList actionList = (SList) storedObjects.elements().nextElement();

      for (Enumeration actionEnum = actionList.elements();
                                   actionEnum.hasMoreElements(); ) {
        ActionEntry entry = (ActionEntry) actionEnum.nextElement();
        if (entry == null) {
          continue;
        }
        // Entries are keyed by name, so a later entry with the same name replaces an earlier one.
        actions.put(entry.name, entry);
      }

      // The model selection is restored after the actions.
      model.selectEntries(modelState);
    }
    catch (Exception ex) {
      // Read failures are shown in a dialog and printed, and construction continues with whatever
      // actions were read before the failure.
      JOptionPane.showMessageDialog(editor,
                                    new
                                    StringBuffer(decode("")).
                                    append(ex).
                                    toString());
      ex.printStackTrace();
    }
  }

  /**
   * Each character is XORed with a key chosen by its position modulo 5, so the output has the
   * input's length and applying the method twice restores the input.
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;

    // At least one character is always decoded.
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 39;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 64;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);

    return new String(chars);
  }

}
