// Stand-in for the jchecktree library (JCheckTree): only the members this project calls, plain Swing.
package jchecktree;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A tree of CheckTreeNodes whose check boxes are toggled with the mouse.
 * The editor renderer lays out the node being clicked; a press on its check box
 * checks or unchecks the node and all nodes below it.
 */
public class JCheckTree extends JTree {

	private BasicTreeCellRenderer editorRenderer;

	/** @param root the root of the tree */
	public JCheckTree(CheckTreeNode root) {
		super(root);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				toggleAt(e.getX(), e.getY());
			}
		});
	}

	/** @param renderer lays out the node being clicked; it must not be the cell renderer */
	public void setEditorRenderer(BasicTreeCellRenderer renderer) {
		editorRenderer = renderer;
	}

	/** @return the root node */
	public Object getRoot() {
		return getModel().getRoot();
	}

	/** Toggles the check box of the node at (x, y), if the point is on it. */
	private void toggleAt(int x, int y) {
		if (editorRenderer == null || !isEnabled()) {
			return;
		}
		TreePath path = getPathForLocation(x, y);
		if (path == null || !(path.getLastPathComponent() instanceof CheckTreeNode)) {
			return;
		}
		CheckTreeNode node = (CheckTreeNode) path.getLastPathComponent();
		Rectangle bounds = getPathBounds(path);
		Component cell = editorRenderer.getTreeCellRendererComponent(this, node, true,
				isExpanded(path), node.isLeaf(), getRowForPath(path), true);
		cell.setBounds(0, 0, bounds.width, bounds.height);
		cell.doLayout();
		if (SwingUtilities.getDeepestComponentAt(cell, x - bounds.x, y - bounds.y) == editorRenderer.checkBox) {
			node.setSelected(!node.isSelected());
			repaint();
		}
	}
}
