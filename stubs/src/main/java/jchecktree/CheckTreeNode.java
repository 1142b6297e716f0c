// Stand-in for the jchecktree library (CheckTreeNode): only the members this project calls, plain Swing.
package jchecktree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node with a check box. Its user object is the BasicTreeNode it shows.
 * Checking or unchecking a node does the same to all nodes below it.
 */
public class CheckTreeNode extends DefaultMutableTreeNode {

	private boolean selected;

	/** @param node what the node shows */
	public CheckTreeNode(BasicTreeNode node) {
		super(node, true);
	}

	/** @return true if the node is checked */
	public boolean isSelected() {
		return selected;
	}

	/** @param selected true to check this node and all below it, false to uncheck them */
	public void setSelected(boolean selected) {
		this.selected = selected;
		for (Enumeration<TreeNode> e = children(); e.hasMoreElements(); ) {
			TreeNode child = e.nextElement();
			if (child instanceof CheckTreeNode) {
				((CheckTreeNode) child).setSelected(selected);
			}
		}
	}
}
