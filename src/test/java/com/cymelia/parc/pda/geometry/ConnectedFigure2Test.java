package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.image.BinaryImage;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * The figures that MatchCustomizer finds on a bitmap before it classifies them: one per connected
 * piece (findComponents), one per outer contour (findContours), or linked to their neighbours
 * (listFigures), each with its contours traced by BitmapContour.
 */
class ConnectedFigure2Test {

    /** A ring with a dot in its hole, and a bar two pixels to its right. */
    private static Bitmap page() {
        String[] rows = {
                "#####..##",
                "#...#..##",
                "#.#.#..##",
                "#...#....",
                "#####...." };
        BinaryImage image = new BinaryImage(rows[0].length(), rows.length, (byte) 0);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                if (rows[y].charAt(x) == '#') {
                    image.pixelRows()[y][x] = 1;
                }
            }
        }
        return new Bitmap(image, 100.0F, 50.0F);
    }

    @Test
    void componentsHaveTheirOuterContourFirstAndOneContourPerHole() {
        ConnectedFigure2[] figures = ConnectedFigure2.findComponents(page());

        assertEquals(3, figures.length);
        ConnectedFigure2 ring = figures[0];
        assertEquals(100.0F, ring.getLeft());
        assertEquals(104.0F, ring.getRight());
        assertEquals(54.0F, ring.getBottom());
        assertEquals(2, ring.getContours().size());
        CurveArray outer = ring.getCurve();
        assertEquals(99.5F, outer.red());
        assertEquals(49.5F, outer.green());
        assertEquals(104.5F, outer.blue());
        assertEquals(54.5F, outer.alpha());
        assertEquals(1, figures[1].getContours().size());
    }

    @Test
    void anOuterContourTakesTheInkInItsHoles() {
        ConnectedFigure2[] figures = ConnectedFigure2.findContours(page());

        assertEquals(2, figures.length);
        assertEquals(3, figures[0].getContours().size());
        assertEquals(ConnectedFigure2.CONTOUR, figures[0].getType());
        assertEquals(107.0F, figures[1].getLeft());
    }

    @Test
    void figuresCloseToEachOtherAreLinkedIntoOneCluster() {
        DList figures = ConnectedFigure2.listFigures(page());
        ConnectedFigure2 ring = (ConnectedFigure2) figures.at(0);

        assertEquals(3, ring.getConnectedFigures().size());
        assertEquals(3, ring.getAdjacentFigures().size());
        assertEquals(2, ring.getFiguresWithin(0.0F).size());
    }
}
