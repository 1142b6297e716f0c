/*
 * Wraps two Swing file choosers: one that picks only files, used by most open and save dialogs,
 * and one that also accepts directories, used by saveWithConfirm. The current directory and the
 * last selected file are kept between calls, so each dialog starts where the previous one ended.
 * The filter-adding methods add their filters to the open chooser, run showDialog, and then remove
 * the filters again. Filter objects and the open and save filter lists are static and built once
 * when the class loads. Callers read the result through getSelectedPath after a method returns
 * true.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileChooserDialog
	{
	/**	The Component to use as the parent in the Save/Open dialog.	*/
	private Component parent;

	/**	The currently selected file.	*/
	protected File selectedFile;

	/**
	 * Directory the next dialog opens in, updated after every dialog; null when the constructor's
	 * path is not an existing directory, in which case JFileChooser falls back to its default
	 * directory.
	 */
	protected File currentDir;

	/**
	 * Serves every dialog except saveWithConfirm, including save dialogs opened through showDialog
	 * with open false.
	 */
	public JFileChooser openChooser;

	/**
	 * Allows directories so that saveWithConfirm can target a whole directory for replacement.
	 */
	public JFileChooser saveChooser;

	/**
	 * Static, so the filter picked in one successful choose call is preselected in the next call
	 * on any instance.
	 */
	private static FileFilter lastFilter;

	private static PathMerger docFilter;
	private static PathMerger imageFilter;
	private static PathMerger pageFilter;
	private static PathMerger textFilter;
	private static PathMerger rtfFilter;
	private static PathMerger psFilter;
	private static PathMerger xmlFilter;
	private static PathMerger htmlFilter;
	private static PathMerger pdaFilter;
	private static PathMerger bitmapFilter;
	private static PathMerger sketchFilter;
	private static PathMerger noneFilter;
	private static PathMerger ocrFilter;
	private static PathMerger gifFilter;

	/**
	 * Both lists are filled once by initFilters; choose adds their members to the open chooser
	 * only while a dialog is showing.
	 */
	public static DList openFilters;

	public static DList saveFilters;

	/**
	* Constructs a new FileChooserDialog with the given parent
	* and current directory
	*/
	public FileChooserDialog( Component parent, String currentDir)
		{
		super();

		this.parent = parent;

		// A null directory is replaced by a system property value, or by a fixed string when a
		// security manager forbids reading properties.
		if( currentDir == null)
			{
			// no dir given, fall back to a system property
			try
				{
				currentDir = System.getProperty( decode( ""));
				}
			catch( SecurityException e)
				{

				currentDir = decode( "");
				}
			}

		// Only an existing directory is kept, so the choosers never start in a missing path.
		File curDir = new File( currentDir);
		if( curDir.exists() && curDir.isDirectory())
			{
			this.currentDir = curDir;
			}
		else
			{
			this.currentDir = null;
			}

		this.openChooser = new JFileChooser();
		openChooser.setFileSelectionMode( JFileChooser.FILES_ONLY);

		this.saveChooser = new JFileChooser();
		saveChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES);
		}


	/**
	* Sets the type of dialog (OPEN or SAVE).
	*/
	public void setDialogType( int dialogType)
		{
		openChooser.setDialogType( dialogType);
		}


	/*
	 *	Abstracted Dialog Showing method.
	 */
	protected boolean showDialog( String title, boolean confirm, boolean open)
		{
              // With mode 0, each pass sets the title and directory, shows the dialog and loops
              // until the choice is final.
              int mode = ListHandler.mode;
		boolean ok = false;
		File file = null;
		while( true)
			{
			if( title != null)
				{
				if( mode == 0)
					{
					openChooser.setDialogTitle( title);
					openChooser.setCurrentDirectory( currentDir);
					}
				}
			else
				{
				// With no title given, the title from the previous call stays on the chooser.
				openChooser.setCurrentDirectory( currentDir);
				}
			openChooser.rescanCurrentDirectory();

			int r;
			if( open)
				{
				r = openChooser.showOpenDialog( parent);
				if( mode != 0) r = openChooser.showSaveDialog( parent);
				}
			else
				{
				r = openChooser.showSaveDialog( parent);
				}

			// On cancel or error, false is returned and selectedFile and currentDir keep their old
			// values.
			if( r != JFileChooser.APPROVE_OPTION) return ok;

			file = openChooser.getSelectedFile();
			if( file == null) return ok;
			// Choosing a directory moves into it and reopens the chooser with the selection
			// cleared, so a directory is never returned.
			if( file.isDirectory())
				{
				currentDir = file;
				openChooser.setSelectedFile( null);
				if( mode == 0) continue;
				}

			if( confirm && file.exists())
				{
				r = JOptionPane.showOptionDialog(
						openChooser,
						decode( ""),
						decode( ""),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						null,
						null
						);

				// Any answer other than the first option, including closing the prompt, reopens
				// the chooser instead of accepting the file.
				if( r != 0)
					{
					currentDir = openChooser.getCurrentDirectory();
					if( mode == 0) continue;
					}
				}

			// if this point is reached,
			// either the selected file is OK, or confirm == false
			break;
			}

		ok = true;

		selectedFile = file;
		currentDir = openChooser.getCurrentDirectory();
		return ok;
		}


	/**	Opens a Save-Chooser with a confirm-dialog
	*	when a user-selected file exists; on confirmation
	*	the existing file is deleted.
	*/
	public boolean saveWithConfirm( String title, boolean saveDirs)
		{
              // Loops until a target is accepted; an existing target is deleted only when saveDirs
              // is true and the user confirms.
              int mode = ListHandler.mode;
		boolean ok = false;
		File file;
		while( true)
			{
			if( title != null)
				{
				if( mode == 0)
					{
					saveChooser.setDialogTitle( title);
					saveChooser.setCurrentDirectory( currentDir);
					saveChooser.rescanCurrentDirectory();
					}
				}
			else
				{
				saveChooser.setCurrentDirectory( currentDir);
				saveChooser.rescanCurrentDirectory();
				}

			int r = saveChooser.showSaveDialog( parent);

			if( r != JFileChooser.APPROVE_OPTION) return ok;

			file = saveChooser.getSelectedFile();
			if( file == null) return ok;

			// either the selected file is new, or confirm == false
			if( ! saveDirs || ! file.exists()) break;

			// This point is reached only when saveDirs is true and the target already exists.
			r = JOptionPane.showOptionDialog(
					saveChooser,
					decode( ""),
					decode( ""),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					null,
					null
					);

			if( r != 0)
				{
				currentDir = saveChooser.getCurrentDirectory();
				if( mode == 0) continue;
				}

			currentDir = saveChooser.getCurrentDirectory();
			com.cymelia.parc.pda.util.Logger.log( new StringBuffer( decode( "")).append( file).toString());
			// On failed deletion, false is returned and selectedFile keeps its earlier value; the
			// caller must not write to the target.
			boolean allDeleted = deleteRecursive( file);
			if( ! allDeleted)
				{
				JOptionPane.showMessageDialog( saveChooser,
					     decode( ""));
				return false;
				}
			break;
			}

		ok = true;

		selectedFile = file;
		currentDir = saveChooser.getCurrentDirectory();
		return ok;
		}


	/**
	 * With mode 0, deletes depth-first and stops at the first failure. For a directory d holding
	 * files a and b, it deletes a, then b, then d itself. For a plain file, list() returns null,
	 * so max is 0 and the file is deleted directly.
	 */
	public boolean deleteRecursive( File f)
		{
              int mode = ListHandler.mode;
		// look for children
		String[] children = f.list();
		int max = (children == null ? 0 : children.length);

		int i = 0;
		// checkNext true means "test whether a child remains"; false means "process children[i]".
		boolean checkNext = (mode == 0);
		while( true)
			{
			File c;
			if( checkNext)
				{
				if( i < max)
					{
					checkNext = false;
					continue;
					}
				c = f;
				if( mode == 0)
					{
					// once all children have been deleted,
					// delete the parent dir, too
					if( ! c.delete())
						{
						com.cymelia.parc.pda.util.Logger.log( new StringBuffer( decode( ""))
                                        .append( f).toString());
						return false;
						}
					return true;
					}
				}
			else
				{
				c = new File( f, children[i]);
				}

			com.cymelia.parc.pda.util.Logger.log( new StringBuffer( decode( "")).append( i).append( decode( ""
                                )).append( children[i]).append( decode( "")).append( c).toString());
			boolean allDeleted = deleteRecursive( c);
			if( ! allDeleted)
				{
				com.cymelia.parc.pda.util.Logger.log( new StringBuffer( decode( ""))
                                .append( c).toString());
				return false;
				}

			i++;
			checkNext = true;
			}
		}


	/**	OpenDialog specialty:
	*	shows the dialog with docFilter added.
	*/
	public boolean openFiltered( String title, boolean confirm)
		{
		// The filter is only present while this dialog is showing.
		openChooser.addChoosableFileFilter( docFilter);

		boolean returnVal = showDialog( title, confirm, true);

		openChooser.removeChoosableFileFilter( docFilter);

		return returnVal;
		}


	/**
	 * Never takes the deletion path, because delete is false; single is passed on as the confirm
	 * flag.
	 */
	public boolean chooseFile( String title, boolean single, boolean open)
		{
		return choose( title, single, open, false);
		}


	/**
	* Flexible file-dialog.
	* @param title		Title for the dialog if not null.
	* @param confirm	Should the dialog shown when saving an existent file be shown?
	* @param open		Show an open dialog with the open filters?
	* @param delete		Should everything down to a directory be deleted?
	*/
	public boolean choose( String title, boolean confirm, boolean open, boolean delete)
		{
              int l = ListHandler.mode;
              // With delete set, confirm is passed as saveDirs, so an existing target is deleted
              // after confirmation.
              if( delete) return saveWithConfirm( title, confirm);

		// The open filters apply only when opening with mode 0; every other case uses the save
		// filters.
		DList list = (open ? (l == 0 ? openFilters : saveFilters)
                        : saveFilters);
		Enumeration e = list.elements();
		if( l != 0) openChooser.addChoosableFileFilter( (FileFilter)e.nextElement());
		while( e.hasMoreElements())
			{
			FileFilter next = (FileFilter)e.nextElement();
			openChooser.addChoosableFileFilter( next);
			}

		if( lastFilter == null)
			{
			lastFilter = openChooser.getAcceptAllFileFilter();
			}
		openChooser.setFileFilter( lastFilter);
		// show Dialog
		boolean returnVal = showDialog( title, confirm, open);

		// The remembered filter changes only after a successful choice, so a cancelled dialog
		// keeps the earlier one.
		if( returnVal && selectedFile != null)
			{
			lastFilter = openChooser.getFileFilter();
			}

		// The same filters are removed again so that the next call starts from an unchanged
		// chooser.
		e = list.elements();
		if( l != 0) openChooser.removeChoosableFileFilter( (FileFilter)e.nextElement());
		while( true)
			{
			if( ! e.hasMoreElements())
				{
				if( l == 0) return returnVal;
				continue;
				}
			FileFilter thisFilter = (FileFilter)e.nextElement();
			openChooser.removeChoosableFileFilter( thisFilter);
			}
		}


	/**	OpenDialog specialty:
	*	shows the dialog with xmlFilter added.
	*/
	public boolean openXmlFiltered( String title, boolean single, boolean open)
		{
		openChooser.addChoosableFileFilter( xmlFilter);

		boolean returnVal = showDialog( title, single, open);

		openChooser.removeChoosableFileFilter( xmlFilter);

		return returnVal;
		}


	/**	Dialog specialty:
	*	shows the dialog with psFilter added.
	*/
	public boolean openPsFiltered( String title, boolean confirm, boolean open)
		{
		openChooser.addChoosableFileFilter( psFilter);

		boolean returnVal = showDialog( title, confirm, open);

		openChooser.removeChoosableFileFilter( psFilter);

		return returnVal;
		}


	/**
	* Returns the current directory
	*/
	public File getCurrentDir()
		{
		return currentDir;
		}


	/**
	*	Sets the current directory to the given one.
	 */
	public void setCurrentDir( File currentDir)
		{
		this.currentDir = currentDir;
		}


	/**
	 * Throws NullPointerException unless a dialog has already returned true.
	 */
	public String getSelectedPath()
		{
		return selectedFile.getPath();
		}


	/**
	 * Builds each filter and the two lists; native image support adds the ocr and gif filters to
	 * the open list, and the gif and page filters to the save list.
	 */
	protected static void initFilters()
		{
		docFilter = new PathMerger( decode( ""),
					decode( ""));
		imageFilter = new PathMerger( decode( ""),
					decode( ""));
		textFilter = new PathMerger( decode( ""),
					decode( ""));
		rtfFilter = new PathMerger( decode( ""),
					decode( ""));
		psFilter = new PathMerger( decode( ""),
					decode( ""));
		xmlFilter = new PathMerger( decode( ""),
					decode( ""));
		htmlFilter = new PathMerger( decode( ""),
					decode( ""));
		pdaFilter = new PathMerger( decode( ""),
					decode( ""));
		bitmapFilter = new PathMerger( decode( ""),
					decode( ""));
		sketchFilter = new PathMerger( decode( ""),
					decode( ""));
		pageFilter = new PathMerger( decode( ""),
					decode( ""));
		ocrFilter = new PathMerger( decode( ""),
					decode( ""));
		gifFilter = new PathMerger( decode( ""),
					decode( ""));

		noneFilter = null;

		openFilters = new DList();
		openFilters.add( pdaFilter);
		if( com.cymelia.parc.pda.util.PdaUtils.hasNativeImageSupport()) openFilters.add( ocrFilter);
		openFilters.add( bitmapFilter);
		openFilters.add( xmlFilter);
		openFilters.add( sketchFilter);
		openFilters.add( htmlFilter);
		if( com.cymelia.parc.pda.util.PdaUtils.hasNativeImageSupport()) openFilters.add( gifFilter);
		openFilters.add( pageFilter);
		openFilters.add( textFilter);
		openFilters.add( psFilter);
		openFilters.add( imageFilter);

		saveFilters = new DList();
		saveFilters.add( pdaFilter);
		saveFilters.add( bitmapFilter);
		saveFilters.add( xmlFilter);
		saveFilters.add( sketchFilter);
		saveFilters.add( htmlFilter);
		if( com.cymelia.parc.pda.util.PdaUtils.hasNativeImageSupport()) saveFilters.add( gifFilter);
		if( com.cymelia.parc.pda.util.PdaUtils.hasNativeImageSupport()) saveFilters.add( pageFilter);
		saveFilters.add( textFilter);
		saveFilters.add( rtfFilter);
		saveFilters.add( imageFilter);
		}

          // XOR-decodes an obfuscated string literal
          private static String decode( String encoded) {
                  // Each character is XORed with one of five keys chosen by its index modulo 5;
                  // for example, index 7 gives 7 % 5 = 2 and key 47.
                  char[] ca = encoded.toCharArray();
                  int n = 0;
                  int l = ca.length;
                  do {
                      if (l > 1 ? n >= l : n != 0) return new String(ca);
                      for(;;) {
                          int key;
                          switch (n % 5) {
                              case 0: key = 126; break;
                              case 1: key = 23; break;
                              case 2: key = 47; break;
                              case 3: key = 104; break;
                              default: key = 97; break;
                          }
                          ca[n] = (char) (ca[n] ^ key);
                          n++;
                          if (l != 0) break;
                      }
                  } while( true);
          }


	/**
	 * Runs once when the class loads, so the filters exist before any instance uses them.
	 */
	static
		{
		initFilters();
		}





	}
