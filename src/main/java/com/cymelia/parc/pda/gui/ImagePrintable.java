/*
 * Prints one image as a single page, centred in the page format's imageable area. The image is
 * drawn at the size last passed to setImageSize; until that is called both size fields stay 0.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class ImagePrintable implements Printable {  
    Image image;  
    int imageWidth;
    int imageHeight;  
  
    public ImagePrintable(Image image) {  
        this.image = image;  
    }  
  
    public void setImageSize(int width, int height) 
    {
        this.imageWidth = width;
        this.imageHeight = height;
    }
  
    public int print(Graphics g, PageFormat pf, int pi) 
    {  
        // Only page index 0 exists, so a print job stops after one page.
        if (pi >= 1) {  
            return Printable.NO_SUCH_PAGE;  
        }  
        double imageableWidth = pf.getImageableWidth();
        double imageableHeight = pf.getImageableHeight();
        // Centring offsets, for example an imageable width of 468 and an image width of 300 give
        // (468 - 300) / 2 = 84; an image wider than the area gives a negative offset.
        double midX = (imageableWidth - imageWidth) / 2d;
        double midY = (imageableHeight - imageHeight) / 2d;
        g.drawImage(image, (int)midX, (int)midY, this.imageWidth, this.imageHeight, null);  
        Graphics2D g2 = (Graphics2D)g;  
        return Printable.PAGE_EXISTS;  
    }  
  
}
