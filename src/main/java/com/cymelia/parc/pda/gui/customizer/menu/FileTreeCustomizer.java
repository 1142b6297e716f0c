package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.constraints.NamePrefixer;
import com.cymelia.parc.pda.constraints.WordGraph;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.matching.MatchWeights;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PPDNative;
import com.cymelia.parc.pda.util.PdaUtils;
import com.cymelia.parc.pda.render.ObjectVisitor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jchecktree.BasicTreeCellRenderer;
import jchecktree.BasicTreeNode;
import jchecktree.CheckTreeNode;
import jchecktree.JCheckTree;

/**
 * Customizer that collects WordGraph and NamePrefixer entries found in files
 * beneath the resource directory and the work directory, and lets the user
 * select them in a check tree.
 */
public class FileTreeCustomizer {
	   protected Hashtable entries = new Hashtable(); // entries keyed by name
	   protected Hashtable entriesByItem = new Hashtable(); // entries keyed by their item
	   protected PageEditorPanel owner;
	   protected String packageName = base7(""); // resource name resolved through the system class loader
	   protected String classLocation;  // path of the resource named by packageName
	   protected String baseDir;  // classLocation with its marker directory segment removed
	   protected String envValue;  // value of the environment variable read by initPaths
	   protected String workDir;  // envValue with workSubdir appended
	   /**
	    * suffix attached to the environment variable's value to obtain the work directory.
	    */
	   protected static String workSubdir = File.separator+base7("");
	   protected static JCheckTree checkTree; // once instantiated, this is static

	   protected void initPaths() {
	      if(classLocation != null) {
	         return;
	      }
	      classLocation = ClassLoader.getSystemResource(packageName.replace('.',File.separatorChar)).toString();
	      classLocation = classLocation.replace('/',File.separatorChar);
	      classLocation = classLocation.substring(6,classLocation.length());
	      baseDir = parentDir(classLocation);
	      envValue = PPDNative.getEnvironmentVariable(base7(""));
	      envValue = envValue == null ? null : envValue.replace('/',File.separatorChar);
	      if(envValue != null) {
	         workDir = envValue+workSubdir;
	      }
	   }

	   protected static String toBaseDir(String path) {
	      int begin;
	      String trimmed;

	      trimmed = path.substring(0,path.length()-6);
	      begin = trimmed.lastIndexOf(base7("")+File.separator);
	      // drop the marker directory segment and append the suffix
	      return trimmed.substring(0,begin)+trimmed.substring(begin+8)+base7("");
	   }
	   protected static String parentDir(String path) {
	      int begin;

	      begin = path.lastIndexOf(base7("")+File.separator);
	      return path.substring(0,begin)+path.substring(begin+8);  // drop the marker directory segment
	   }
	   protected static String classNameFromPath(String path) {
	      int begin;
	      String trimmed;

	      trimmed = path.substring(0,path.length()-6);
	      begin = trimmed.lastIndexOf(base7("")+File.separator);
	      return trimmed.substring(begin+8).replace(File.separatorChar,'.');
	   }
	   protected static String packagedName(String baseDir,String path) {
	      int begin;
	      String trimmed;

	      trimmed = path.substring(0,path.length()-6);
	      begin = baseDir.lastIndexOf(base7("")+File.separator);
	      return baseDir.substring(begin+8).replace(File.separatorChar,'.')+"."+trimmed;
	   }
	   protected static String packageOf(String dir) {
	      int offset;
	      String dotted;

	      offset = dir.lastIndexOf(base7(""));
	      // keep what follows the marker, converting separators to dots
	      dotted = dir.substring(offset+7).replace(File.separatorChar,'.');
	      // then remove leading dot if it's there
	      if((dotted.length() > 0) && (dotted.charAt(0) == '.')) {
	         return dotted.substring(1);
	      }
	      return dotted;
	   }
	   protected static String packageOfPath(String path) {
	      String trimmed;

	      trimmed = path.substring(0,path.length()-6);
	      return packageOf(trimmed.substring(0,trimmed.lastIndexOf(File.separator)));
	   }
	   protected String toWorkPath(String name) {
	      return workDir+File.separator+name.replace('.',File.separatorChar)+base7("");
	   }
   /**
    * Constructor initializes the paths and scans the resource directory and the work directory.
    * Instances found there are installed in this customizer.
    * @param owner graphical container object holding the canvas.
    */
   public FileTreeCustomizer(PageEditorPanel owner) {
      this.owner = owner;
      initPaths();
      scanDirectory(classLocation,baseDir,false);
      scanDirectory(workDir,envValue,false);
   }

   /**
    * Scans the specified directory and its subdirectories and registers
    * the instance named by each matching file.
    * @param path directory to scan.
    * @param base base path corresponding to the directory.
    * @param logging whether to log the start and end of the scan.
    * @see #processFile
    */
   public void scanDirectory(String path,String base,boolean logging) {
      String stamp;
      File[] entries;

      if(path == null) {
         return;
      }
      if(!PdaUtils.isReadableDirectory(path)) {
         JOptionPane.showMessageDialog(owner,path+base7(""));
         return;
      }
      if(logging) {
         Logger.logMasked(1L,base7("")+path+base7(""));
      }
      try {
         ObjectVisitor.enable();
         ObjectVisitor.log(base7(""));
         entries = (new File(path)).listFiles();
         for(int i = 0,n = entries.length; i < n; ++i) {
            File entry = entries[i];
            if(entry.exists() && entry.canRead()) {
               stamp = entry.getName();
               if(entry.isFile()) {
                  if(stamp.endsWith(base7(""))) {
                     processFile(path,base,stamp);
                  }
               }
               else if(entry.isDirectory()) {
                  scanDirectory(path + File.separator + stamp,base+File.separator+stamp,logging);
               }
            }
         }
         if(logging) {
            Logger.logMasked(1L,base7("")+path+base7(""));
         }
      }
      finally {
         ObjectVisitor.disable();
      }
   }

   /**
    * Registers the instance named by the specified file.
    * @param filePath path of the file to import.
    * @see #processFile
    */
   public void importFile(String filePath) {
      File file;

      if(!filePath.endsWith(base7(""))) {
         JOptionPane.showMessageDialog(owner,filePath+base7(""));
         return;
      }
      if(!PdaUtils.isReadableFile(filePath)) {
         JOptionPane.showMessageDialog(owner,filePath+base7(""));
         return;
      }
      Logger.logMasked(1L,base7("")+filePath+base7(""));
      try {
         ObjectVisitor.enable();
         ObjectVisitor.log(base7(""));
         try {
            file = new File(filePath);
            processFile(file.getParent(),parentDir(file.getParent()),file.getName());
         }
         catch(Exception x) {
            JOptionPane.showMessageDialog(owner,base7("")+x);
            return;
         }
         Logger.logMasked(1L,base7("")+filePath+base7(""));
      }
      finally {
         ObjectVisitor.disable();
      }
   }
   void processFile(String directory,String baseDir,String stamp) {
      String packaged;
      Object obj;

      try {
         // The directory is a part of the package name.
         packaged = packagedName(directory,stamp);
         obj = PdaUtils.instantiateClass(packaged);
         String pathedName = directory+File.separator+stamp;
         String basePath = toBaseDir(pathedName);
         if(obj != null) {
            if(obj instanceof NamePrefixer) {
               addDescribedEntry(packaged,pathedName,basePath,(NamePrefixer) obj);
               return;
            }
            if(obj instanceof WordGraph) {
               addEntryWithPaths(packaged,pathedName,basePath,(WordGraph) obj);
            }
         }
      }
      catch(Exception x) {
         JOptionPane.showMessageDialog(owner,base7("")+x);
         return;
      }
   }
   /**
    * Rechecks every entry currently marked valid and records
    * whether it still matches and verifies.
    * @see #matchesEntry
    * @see #verifyEntry
    */
   public void revalidateAll() {
      for(Enumeration test = entries.elements(); test.hasMoreElements(); ) {
         CustomEntry edited = (CustomEntry) test.nextElement();
         if(edited.valid) {
            edited.valid = matchesEntry(edited.name) && verifyEntry(edited.name);
         }
      }
   }
   /**
    * @return whether the named entry both matches and verifies.
    * @see #matchesEntry
    * @see #verifyEntry
    */
   public boolean isValidEntry(String entryName) {
      return matchesEntry(entryName) && verifyEntry(entryName);
   }
   /**
    * @return whether the entry holding the given item both matches and verifies.
    * @see #matchesEntry
    * @see #verifyEntry
    */
   public boolean isValidItem(WordGraph item) {
   	return isValidEntry(((CustomEntry) entriesByItem.get(item)).name);
   }
   /**
    * Renders the item of the named entry and writes the text to the entry's base path.
    * @return false if there is no such entry, else the result of the write.
    */
   public boolean matchesEntry(String entryName) {
      CustomEntry target = (CustomEntry) entries.get(entryName);
      WordGraph prior;
      String text;
      if(target == null) {
         return false;
      }
      prior = target.item;
      // backfill the paths if not done previously
      if(target.path == null) {
         target.path = workDir+File.separator+entryName+base7("");
      }
      if(target.basePath == null) {
         target.basePath = toBaseDir(target.path);
      }
      text = target.item.renderPrefixed(packageOfPath(target.path),new MatchWeights());

      return app.codec.ImageUtils.writeTextFile(target.basePath,text);
   }
   /**
    * @return whether the check run on the entry's base path reports status 0.
    */
   public boolean verifyEntry(String entryName) {
      CustomEntry target = (CustomEntry) entries.get(entryName);
      WordGraph prior;
      int status;
      if(target == null) {
         return false;
      }
      prior = target.item;
      // backfill the paths if not done previously
      if(target.path == null) {
         target.path = workDir+File.separator+entryName+base7("");
      }
      if(target.basePath == null) {
         target.basePath = toBaseDir(target.path);
      }
      status = PdaUtils.runProcess(target.basePath,true,workDir);
      if(status != 0) {
         Logger.log(base7("")+target.basePath+base7("")+status);
         return false;
      }
      return true;
   }
   /**
    * Adds an entry for the given item, with paths derived from the work directory.
    * @param entryName fully-qualified Java class name with regard to package.
    * @param item to stow into the customizer's entries.
    * @see #addEntryWithPaths
    */
   public void addEntry(String entryName,WordGraph item) {
      CustomEntry entry = new CustomEntry();
      String path = toWorkPath(entryName);
      entry.item = item;
      entry.name = entryName;
      entry.path = path;
      entry.basePath = toBaseDir(path);
      entry.valid = true;  // new entry "now matches" its object
      entries.put(entryName,entry);
      entriesByItem.put(entry.item,entry);
      checkTree = null;  // so that the GUI can be recreated
   }
   /**
    * This is a variant of the {@link #addEntry} method, which permits
    * the addition of an entry with the given paths.
    * This method is called internally while scanning a directory.
    * @param entryName fully-qualified Java class name with regard to package.
    * @param entryPath path of the file the entry was read from.
    * @param entryBase base path derived from entryPath.
    * @param item to stow into the customizer's entries.
    */
   public void addEntryWithPaths(String entryName,String entryPath,String entryBase,WordGraph item) {
      CustomEntry cModel;

      cModel = new CustomEntry();
      cModel.item = item;
      cModel.name = entryName;
      cModel.path = entryPath;
      cModel.basePath = entryBase;
      // cModel.valid keeps its default value of false
      entries.put(entryName,cModel);
      entriesByItem.put(cModel.item,cModel);
      checkTree = null;  // so that the GUI can be recreated
   }
   /**
    * This is a variant of the {@link #addEntry} method, which associates
    * the entry with the NamePrefixer it was read from.
    * @param entryName fully-qualified Java class name with regard to package.
    * @param entryPath path of the file the entry was read from.
    * @param entryBase base path derived from entryPath.
    * @param prefixer supplies the item stored in the entry.
    */
   public void addDescribedEntry(String entryName,String entryPath,String entryBase,NamePrefixer prefixer) {
      CustomEntry cModel;

      cModel = new CustomEntry();
      cModel.name = entryName;
      cModel.prefixer = prefixer;
      cModel.item = prefixer.getRegistry();
      cModel.path = entryPath;
      cModel.basePath = entryBase;
      // cModel.valid keeps its default value of false
      entries.put(entryName,cModel);
      entriesByItem.put(cModel.item,cModel);
      checkTree = null;  // so that the GUI can be recreated
   }

   public void removeEntry(String entryName) {
      CustomEntry entry = (CustomEntry) entries.get(entryName);
      if(entry == null) {
         return;
      }
      entries.remove(entryName);
      entriesByItem.remove(entry.item);
      checkTree = null;  // so that the GUI can be recreated
   }
   public void replaceEntry(String path,WordGraph obj) {
      CustomEntry oldEntry = (CustomEntry) entries.get(path);
      // if new entry, then just add it and return
      if(oldEntry == null) {
         addEntry(path,obj);
         return;
      }
      // else replace the item stored for the path
      entriesByItem.remove(oldEntry.item);
      oldEntry.item = obj;
      // discard any previously used NamePrefixer
      oldEntry.prefixer = null;
      oldEntry.valid = true;
      entriesByItem.put(oldEntry.item,oldEntry);
   }

   public WordGraph getEntryItem(String key) {
      CustomEntry entry = (CustomEntry) entries.get(key);
      if(entry == null) {
         Logger.log(base7("")+key+base7(""));
         return null;
      }
      return entry.item;
   }
   /**
    * @return the package of the entry which refers to specified item,
    * or null if none found.
    */
   public String getEntryName(WordGraph item) {
      for(Enumeration scan = entries.elements(); scan.hasMoreElements(); ) {
         CustomEntry entry = (CustomEntry) scan.nextElement();
         if(entry.item == item) {
            return packageOfPath(entry.path);
         }
      }
      return null;
   }
   public Vector getSelectedItems() {
      Vector toList = new Vector();
      for(Enumeration scan = entries.elements(); scan.hasMoreElements(); ) {
         CustomEntry entry = (CustomEntry) scan.nextElement();
         if(entry.selected) {
            toList.add(entry.item);
         }
      }
      return toList;
   }
   public Vector getSelectedPaths() {
      Vector toList = new Vector();
      for(Enumeration scan = entries.elements(); scan.hasMoreElements(); ) {
         CustomEntry entry = (CustomEntry) scan.nextElement();
         if(entry.selected) {
            toList.add(entry.path);
         }
      }
      return toList;
   }
   public boolean selectEntry(String entryName) {
      CustomEntry target = (CustomEntry) entries.get(entryName);
      if(target == null) {
         return false;
      }
      target.selected = true;
      return true;
   }
   /**
    * @param restoredList holds path strings for selections to include
    */
   public void selectEntries(Vector restoredList) {
      for(int i = 0,n = restoredList.size(); i < n; ++i) {
         selectEntry(classNameFromPath((String) restoredList.elementAt(i)));
      }
   }

   protected void setAllExpanded(JTree tree,boolean expand) {
      TreeNode root = (TreeNode) tree.getModel().getRoot();
      setPathExpanded(tree,new TreePath(root),expand);
   }
   private void setPathExpanded(JTree tree,TreePath path,boolean expand) {
      TreeNode node = (TreeNode) path.getLastPathComponent();
      if(node.getChildCount() >= 0) {
         for(Enumeration en = node.children(); en.hasMoreElements(); ) {
            TreeNode n = (TreeNode) en.nextElement();
            setPathExpanded(tree,path.pathByAddingChild(n),expand);
         }
      }
      if(expand) {
         tree.expandPath(path);
      }
      else {
         tree.collapsePath(path);
      }
   }
   public void showDialog() {
      JDialog dialog;
      Container contentPane;
      CheckTreeNode rootNode;
      int defHeight,defWidth;

      if(checkTree == null) {
         rootNode = buildTree();
         checkTree = new JCheckTree(rootNode);
         checkTree.setCellRenderer(new BasicTreeCellRenderer());
         checkTree.setEditorRenderer(new BasicTreeCellRenderer());
         (checkTree).setRootVisible(true);
         (checkTree).setShowsRootHandles(true);
         setAllExpanded((JTree) checkTree,true);
      }
      dialog = new JDialog((Frame) null,base7(""),true);
      contentPane = dialog.getContentPane();
      contentPane.setLayout(new GridLayout(1,1));
      contentPane.add(new JScrollPane(checkTree));
      defHeight = Math.min(700,(checkTree).getHeight());
      defWidth = Math.min(1000,(checkTree).getWidth());
      dialog.setSize(Math.max(400,defWidth),Math.max(400,defHeight));
      dialog.show();
      syncSelection((CheckTreeNode) checkTree.getRoot());
   }
   protected void syncSelection(CheckTreeNode node) {
      if(!((BasicTreeNode) node.getUserObject()).isFolder()) {
         CustomEntry entry = (CustomEntry) ((BasicTreeNode) node.getUserObject()).getUserObject();
         entry.selected = node.isSelected();
         return;
      }
      for(Enumeration scan = node.children(); scan.hasMoreElements(); ) {
         syncSelection((CheckTreeNode) scan.nextElement());
      }
   }

   public CheckTreeNode buildTree() {
      BasicTreeNode userNode = BasicTreeNode.createFolder(base7(""));
      CheckTreeNode rootNode = new CheckTreeNode(userNode);
      Vector<String> entryList = new Vector<String>();

      for(Enumeration scan = entries.keys(); scan.hasMoreElements(); ) {
         String entryName = (String) scan.nextElement();
         entryList.add(entryName);
      }
      // natural sort the Vector contents (sorting each class name)
      Collections.sort(entryList);
      for(Enumeration scan = entryList.elements(); scan.hasMoreElements(); ) {
         String entryName = (String) scan.nextElement();
         addTreeNode(entryName,entryName,rootNode);
      }
      return rootNode;
   }
   protected void addTreeNode(String name,String classPath,CheckTreeNode parent) {
      int dotOffset = name.indexOf('.');
      BasicTreeNode userNode;
      CheckTreeNode childNode;
      CustomEntry xObj;
      String head, tail; // split name at '.' char

      if(dotOffset == -1) {
         userNode = BasicTreeNode.createFile(name);
         xObj = (CustomEntry) entries.get(classPath);
         userNode.setUserObject(xObj);
         childNode = new CheckTreeNode(userNode);
         if(xObj.selected) {
            childNode.setSelected(true);
         }
         parent.add(childNode);
      }
      else {
         head = name.substring(0,dotOffset);
         tail = name.substring(dotOffset+1);
         // look for existing child for head name
         for(Enumeration scan = parent.children(); scan.hasMoreElements(); ) {
            CheckTreeNode checkNode = (CheckTreeNode) scan.nextElement();
            if(head.equals(((BasicTreeNode) checkNode.getUserObject()).getText())) {
               // since match found, recurse on same node with the stuff to the right
               addTreeNode(tail,classPath,checkNode);
               return;
            }
         }
         // since match not found, create child node
         userNode = BasicTreeNode.createFolder(head);
         childNode = new CheckTreeNode(userNode);
         parent.add(childNode);
         // and recurse on child node with the stuff to the right
         addTreeNode(tail,classPath,childNode);
      }
   }
   // decodes an encoded string literal by XOR with a five-value key
   private static String base7(String file) {
		final char[] text = file.toCharArray();
		for (int k = 0, n = text.length; (k < n); ++k) {
			int mask;
			switch (k % 5) {
			case 0:
				mask = 0x35;
				break;
			case 1:
				mask = 0x48;
				break;
			case 2:
				mask = 0x21;
				break;
			case 3:
				mask = 0x15;
				break;
			default:
				mask = 0x4D;
				break;
			}
			int masked = text[k] ^ mask;
			text[k] = (char) masked;
		}
		return new String(text);
	}
}
// EOF
