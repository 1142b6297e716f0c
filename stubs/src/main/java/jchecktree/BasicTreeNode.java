// Stand-in for the jchecktree library (BasicTreeNode): only the members this project calls, plain Swing.
package jchecktree;

/**
 * What a check tree node shows: a text, whether it is a folder or a file,
 * and an object of the caller's that it stands for.
 */
public class BasicTreeNode {

	private final String text;
	private final boolean folder;
	private Object userObject;

	protected BasicTreeNode(String text, boolean folder) {
		this.text = text;
		this.folder = folder;
	}

	/** @return a folder node showing the text */
	public static BasicTreeNode createFolder(String text) {
		return new BasicTreeNode(text, true);
	}

	/** @return a file node showing the text */
	public static BasicTreeNode createFile(String text) {
		return new BasicTreeNode(text, false);
	}

	/** @return the text shown */
	public String getText() {
		return text;
	}

	/** @return true for a folder, false for a file */
	public boolean isFolder() {
		return folder;
	}

	/** @return the caller's object */
	public Object getUserObject() {
		return userObject;
	}

	/** @param userObject the caller's object */
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public String toString() {
		return text;
	}
}
