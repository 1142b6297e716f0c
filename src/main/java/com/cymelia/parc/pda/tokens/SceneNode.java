/*
 * Scene token that keeps a pose, a bounding box and an ordered list of child tokens. Position and
 * color getters and edge setters forward to the pose and the bounding box. getFirstPath and
 * getNextPath share the cursor field to step through copies of each child's support items,
 * optionally starting with a path made of this node alone. assignOrder ranks nodes by their place
 * in an action list and then sorts another list.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;

import java.util.Enumeration;

public class SceneNode extends RelatedToken implements Bounded, TokenFlag {
	/**
	 * addChild inserts at index 0, and the path methods read children by index, so the newest
	 * child gives the first path.
	 */
	public DList children = new DList();
	public boolean selfIncluded = false;
	/**
	 * Index of the next child the path methods will read, or -1 after getNextPath has run past the
	 * last child.
	 */
	public int cursor;

	public static BinaryPredicate orderComparator = new SceneNodeOrderPredicate();

	// ------------------------------
	// Instance data
	// ------------------------------

	protected Pose pose = new Pose();

	protected BoundingBoxDelegate boundingBox = new BoundingBoxDelegate();

	public int order;

	// ------------------------------
	// Public
	// ------------------------------

	public float getX() {
		return pose.getX3();
	}

	public float getY() {
		return pose.getY3();
	}

	public Point getPoint() {
		return pose;
	}

	public float getX4() {
		return pose.getAngle();
	}

	public float getY4() {
		return TokenCosts.log2(pose.getLength());
	}

	public Pose getPose() {
		return pose;
	}

	public float red() {
		return boundingBox.red();
	}

	public float green() {
		return boundingBox.green();
	}

	public float blue() {
		return boundingBox.blue();
	}

	public float alpha() {
		return boundingBox.alpha();
	}

	public void setLeft(final float value) {
		boundingBox.setLeft(value);
	}

	public void setTop(final float value) {
		boundingBox.setTop(value);
	}

	public void setRight(final float value) {
		boundingBox.setRight(value);
	}

	public void setBottom(final float value) {
		boundingBox.setBottom(value);
	}

	public BoundingBoxDelegate getBoundingBox() {
		return boundingBox;
	}

	public DList getSupportObjects() {
		return collectSupportObjects();
	}

	/**
	 * Builds a new list on each call, holding the target of each support role relation in
	 * enumeration order; with no relations of that type the list is empty, not null.
	 */
	public DList collectSupportObjects() {
		DList result = new DList();
		CompositeObjectSupportRole role;

		OrderedSet relations = findRelationsOfType(decodeString(""));
		if (relations != null) {
			Enumeration enumeration = relations.elements();
			while (enumeration.hasMoreElements()) {
				role = (CompositeObjectSupportRole) enumeration.nextElement();
				result.add(role.getTarget());
			}
		}
		return result;
	}

	/**
	 * Whether the node may be picked and selected on the page.
	 */
	public boolean selectable = false;

	/**
	 * Whether the node is shown (and so can be picked) on the page.
	 */
	public boolean visible = true;

	public void setSelectable(final boolean value) {
		selectable = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setSelfIncluded(final boolean value) {
		selfIncluded = value;
	}

	public boolean isSelfIncluded() {
		return selfIncluded;
	}

	public DList getChildren() {
		return children;
	}

	public void addChild(final RelatedToken token) {
		if (children.contains(token))
			return;
		else
			children.insert(0, token);
	}

	public void removeChild(final RelatedToken token) {
		children.remove(token);
	}

	/**
	 * Starts the iteration. With selfIncluded the path holds only this node and cursor becomes 0,
	 * so the next call yields child 0. Otherwise the path is a clone of child 0's support items,
	 * or an empty list when there are no children, and cursor becomes 1. Children must be
	 * CompositePart instances.
	 */
	public DList getFirstPath() {
		DList thePath;
		if (selfIncluded) {
			thePath = new DList();
			thePath.add(this);
			cursor = 0;
			return thePath;
		}
		if (children.size() == 0)
			thePath = new DList();
		else
			thePath = (DList) ((CompositePart) children.at(0)).getSupportItems().clone();
		cursor = 1;
		return thePath;
	}

	/**
	 * Example with two children and selfIncluded false: getFirstPath gives child 0 (cursor 1),
	 * then getNextPath gives child 1 (cursor 2), an empty list (cursor -1), and child 0 again. The
	 * clone keeps callers from altering the child's own list.
	 */
	public DList getNextPath() {
		DList thePath;
		if (cursor >= children.size()) {
			cursor = -1;
			return new DList();
		} else if (cursor == -1) {
			if (selfIncluded) {
				thePath = new DList();
				thePath.add(this);
				cursor = 0;
				return thePath;
			} else {
				thePath = (DList) ((CompositePart) children.at(0)).getSupportItems().clone();
				cursor = 1;
				return thePath;
			}
		} else {
			thePath = (DList) ((CompositePart) children.at(cursor)).getSupportItems().clone();
			cursor++;
			return thePath;
		}
	}

	public void moveChildToFront(final CompositePart part) {
		if (children.contains(part)) {
			children.remove(part);
			children.insert(0, part);
		}
	}

	/**
	 * newPart is inserted at oldPart's index, pushing oldPart back one place, and oldPart is then
	 * removed, so newPart takes its slot; nothing changes when oldPart is absent.
	 */
	public void replaceChild(final CompositePart oldPart, final CompositePart newPart) {
		final int index = children.indexOf(oldPart);
		if (index >= 0) {
			children.insert(index, newPart);
			children.remove(oldPart);
		}
	}

	public void setOrder(final int value) {
		order = value;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Each element of actions must be a SceneNode and gets its position as its order, so actions
	 * [a, b] gives a.order 0 and b.order 1; objects is then sorted by orderComparator.
	 */
	public static void assignOrder(final DList objects, final DList actions) {
		int i = 0;
		Enumeration enumeration;

		enumeration = actions.elements();
		while (enumeration.hasMoreElements()) {
			((SceneNode) enumeration.nextElement()).setOrder(i++);
		}
		Sorting.sort(objects, orderComparator);
	}

	// ------------------------------
	// Public-Private Methods
	// ------------------------------

	private static String decodeString(String str) {
		final char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch;
			switch (i % 5) {
			case 0:
				ch = '\016';
				break;
			case 1:
				ch = '\r';
				break;
			case 2:
				ch = 'J';
				break;
			case 3:
				ch = 'K';
				break;
			default:
				ch = '1';
				break;
			}
			chars[i] = (char) (ch ^ chars[i]);
		}
		return new String(chars);
	}

}
