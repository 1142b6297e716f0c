package com.cymelia.parc.pda.constraints;

import java.util.Vector;

/** A node in a tree of named nodes.
	It has a name, and points to both parent and child nodes.<p>
*/

public class FeatureNode {

	/** Name.
	*/
	protected String name;

	/** Parent nodes.
	*/
	protected Vector parents;

	/** Child nodes.
	*/
	protected Vector children;

	/** Default node label. */
	protected static String defaultLabel = xorString("");

	/** Gets the name of this node.
		@return The node's name.
	*/
	public String getName() {
		return name;
	}

	/** Adds a child to this node.
		If the child exists already, this is a no-op.
		@param newChild A node that is to be a direct descendant of this node.
	*/
	public void addChild(FeatureNode newChild) {
		if (children == null) {
			children = new Vector(1);
		}
		if (children.contains(newChild)) return;
		children.add(newChild);
		newChild.addParent(this);
	}

	/** Adds a parent to this node.
		If the parent exists already, this is a no-op.
		@param newParent A node that is to be a direct ancestor of this node.
	*/
	public void addParent(FeatureNode newParent) {
		if (parents == null) {
			parents = new Vector(1);
		}
		if (parents.contains(newParent)) return;
		parents.add(newParent);
		newParent.addChild(this);
	}

	/** Creates a tree node that has no parent. This is the constructor for "root" nodes.
		@param name The node's name.
	*/
	public FeatureNode(String name) {
		this(null,name);
	}

	/** Creates a simple tree node.
		@param parent The parent of the new node, or null.
		@param name The node's name.
	*/
	public FeatureNode(FeatureNode parent, String name) {
		if (parent != null) addParent(parent);
		this.name = name;
	}

	/** Creates a small example tree: a root with three children, the last of which has one child.
		@return The root of the tree.
	*/
	public static FeatureNode buildChainTree() {
		FeatureNode rootNode, alpha;
		rootNode = new FeatureNode(xorString(""));
		new FeatureNode(rootNode,xorString(""));
		new FeatureNode(rootNode,xorString(""));
		alpha = new FeatureNode(rootNode,xorString(""));
		new FeatureNode(alpha,xorString(""));
		return rootNode;
	}

	/** Creates a small example tree with a deeper structure.
		@return The root of the tree.
	*/
	public static FeatureNode buildDeepTree() {
		FeatureNode rootNode, alpha, beta;
		rootNode = new FeatureNode(xorString(""));
		alpha = new FeatureNode(rootNode,xorString(""));
		beta = new FeatureNode(alpha,xorString(""));
		new FeatureNode(beta,xorString(""));
		alpha = new FeatureNode(beta,xorString(""));
		new FeatureNode(alpha,xorString(""));
		return rootNode;
	}

	/** Builds a tree whose root has the two example trees as children.
		@return The root of the combined tree.
		@see #buildChainTree
		@see #buildDeepTree
	*/
	public static FeatureNode getDefault() {
		FeatureNode topNode, slave1, slave2;
		topNode = new FeatureNode(xorString(""));
		slave1 = buildChainTree();
		slave2 = buildDeepTree();
		topNode.addChild(slave1);
		topNode.addChild(slave2);
		return topNode;
	}

	/** Decodes an encoded string constant by XOR with a repeating five-value key. */
	private static String xorString(String line) {
		char[] buffer = line.toCharArray();
		int size = buffer.length;
		int loop = 0;
		do {
			char stuff = buffer[loop];
			switch(loop%5) {
case 0: stuff ^= 63; break;
case 1: stuff ^= 70; break;
case 2: stuff ^= 35; break;
case 3: stuff ^= 80; break;
default: stuff ^= 14; break;
}
			buffer[loop] = stuff;
			loop++;
		} while (loop < size);
		return new String(buffer);
	}
}
