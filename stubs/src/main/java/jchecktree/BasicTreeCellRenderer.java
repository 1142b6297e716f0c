// Stand-in for the jchecktree library (BasicTreeCellRenderer): only the members this project calls, plain Swing.
package jchecktree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows a CheckTreeNode as a check box followed by a folder or file icon and
 * the text of its BasicTreeNode.
 */
public class BasicTreeCellRenderer extends JPanel implements TreeCellRenderer {

	final JCheckBox checkBox = new JCheckBox();
	private final JLabel label = new JLabel();

	public BasicTreeCellRenderer() {
		super(new BorderLayout());
		setOpaque(false);
		checkBox.setOpaque(false);
		add(checkBox, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Object shown = value instanceof DefaultMutableTreeNode
				? ((DefaultMutableTreeNode) value).getUserObject() : value;
		boolean folder = shown instanceof BasicTreeNode ? ((BasicTreeNode) shown).isFolder() : !leaf;
		label.setText(shown instanceof BasicTreeNode ? ((BasicTreeNode) shown).getText() : String.valueOf(shown));
		label.setIcon(UIManager.getIcon(folder ? (expanded ? "Tree.openIcon" : "Tree.closedIcon") : "Tree.leafIcon"));
		label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		label.setFont(tree.getFont());
		checkBox.setSelected(value instanceof CheckTreeNode && ((CheckTreeNode) value).isSelected());
		checkBox.setEnabled(tree.isEnabled());
		return this;
	}
}
