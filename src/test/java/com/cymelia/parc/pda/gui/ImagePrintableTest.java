/*
 * Prints a solid red 10 by 10 image onto a 100 by 50 sheet whose whole area is imageable, then
 * checks where the image lands and how many pages the printable reports.
 */
package com.cymelia.parc.pda.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;

/**
 * Print: PageEditorPanel.printSelection hands the rendered page to an ImagePrintable,
 * sized to fit the imageable area, and the printer job calls print for each page.
 */
class ImagePrintableTest {

    @Test
    void printsTheImageCentredAtItsSizeOnThePageAndOnlyOnePage() throws Exception {
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig = image.createGraphics();
        ig.setColor(java.awt.Color.RED);
        ig.fillRect(0, 0, 10, 10);
        ig.dispose();
        ImagePrintable printable = new ImagePrintable(image);
        // The printed size differs from the pixel size, so the image is stretched to 20 by 10.
        printable.setImageSize(20, 10);

        PageFormat page = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(100, 50);
        paper.setImageableArea(0, 0, 100, 50);
        page.setPaper(paper);
        // A new TYPE_INT_RGB image starts black, so a 0 below means nothing was drawn at that
        // spot.
        BufferedImage sheet = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();

        assertEquals(Printable.PAGE_EXISTS, printable.print(g, page, 0));
        // Page index 1 gives NO_SUCH_PAGE, so the printable has a single page.
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, page, 1));
        g.dispose();
        // (100 - 20) / 2 = 40 and (50 - 10) / 2 = 20: the image covers x 40..59, y 20..29
        assertEquals(0xFF0000, sheet.getRGB(40, 20) & 0xFFFFFF);
        assertEquals(0xFF0000, sheet.getRGB(59, 29) & 0xFFFFFF);
        // These three points lie just left of, just right of and one row below the image, at y 30.
        assertEquals(0, sheet.getRGB(39, 20) & 0xFFFFFF);
        assertEquals(0, sheet.getRGB(60, 25) & 0xFFFFFF);
        assertEquals(0, sheet.getRGB(50, 30) & 0xFFFFFF);
    }
}
