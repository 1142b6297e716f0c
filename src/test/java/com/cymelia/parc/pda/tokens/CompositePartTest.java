/*
 * Builds PenStrokes as two-point paths and groups them into CompositeParts. The first test checks
 * member order, sorted order and the bounding box, then checks the box again after a member moves
 * and after a member is taken out. The second test follows one stroke that belongs to two groups
 * through getFirstPath and getNextPath. The box accessors red, green, blue and alpha are read as
 * left, top, right and bottom, as assertBox maps them.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Path;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * A group of the scanned-page mode as ScanScribeController.groupSelection makes it from the
 * selection, findGroup compares it with a selection, and moves and edits change it.
 */
class CompositePartTest {

    /**
     * Each stroke is a straight path from its first point to its second.
     */
    private static PenStroke stroke(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.addPoint2(x0, y0);
        path.addPoint2(x1, y1);
        return new PenStroke(path);
    }

    private static void assertBox(float left, float top, float right, float bottom, BoundingBoxDelegate box) {
        assertEquals(left, box.red());
        assertEquals(top, box.green());
        assertEquals(right, box.blue());
        assertEquals(bottom, box.alpha());
    }

    @Test
    void aGroupOfTheSelectionKeepsItsMembersInCreationOrderAndFollowsThem() {
        PenStroke first = stroke(0, 0, 10, 0);
        PenStroke second = stroke(20, 10, 30, 20);
        DList selection = new DList();
        selection.add(second);
        selection.add(first);

        // The group receives a clone of the selection list, so the group and the selection do not
        // share one list. The support items keep insertion order, so "second" is at 0, while the
        // sorted list puts "first" ahead of "second".
        CompositePart group = new CompositePart((DList) selection.clone(), false);
        assertSame(second, group.getSupportItems().at(0));
        DList sorted = group.getSupportList().getSortedItems();
        assertSame(first, sorted.at(0));
        assertSame(second, sorted.at(1));
        // The box spans both strokes: from (0, 0) of "first" to (30, 20) of "second".
        assertBox(0, 0, 30, 20, group.getBoundingBox());

        // a member moved by the selection drag, then the group's box recomputed
        second.addPoint(5, 5);
        group.recomputeBox();
        // The right and bottom grow by 5, from (30, 20) to (35, 25). Left and top stay at 0
        // because of "first".
        assertBox(0, 0, 35, 25, group.getBoundingBox());

        // undoing a bulk edit takes a member out again
        group.addPart(second);
        // After "second" leaves, only "first" remains, so the box collapses to its line from (0,
        // 0) to (10, 0).
        group.recomputeBox();
        assertEquals(1, group.getSupportItems().size());
        assertFalse(group.getSupportList().getSortedItems().contains(second));
        assertBox(0, 0, 10, 0, group.getBoundingBox());
    }

    @Test
    void aMemberOfTwoGroupsGivesEachGroupInTurn() {
        PenStroke member = stroke(0, 0, 10, 0);
        PenStroke inFirst = stroke(20, 0, 30, 0);
        PenStroke inSecond = stroke(0, 20, 0, 30);
        DList firstItems = new DList();
        firstItems.add(member);
        firstItems.add(inFirst);
        DList secondItems = new DList();
        secondItems.add(member);
        secondItems.add(inSecond);
        // The member receives both groups as children; the second group is added last.
        member.addChild(new CompositePart(firstItems, false));
        member.addChild(new CompositePart(secondItems, false));
        member.setSelfIncluded(false); // as ScanScribeController.replaceSelection leaves it

        // The first path is the group added last, which holds "inSecond". The next call gives the
        // other group, then an empty path, and then the cycle starts again with the "inSecond"
        // group.
        assertTrue(member.getFirstPath().contains(inSecond));
        assertTrue(member.getNextPath().contains(inFirst));
        assertTrue(member.getNextPath().isEmpty());
        assertTrue(member.getNextPath().contains(inSecond));
    }
}
