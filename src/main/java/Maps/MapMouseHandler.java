/*
 * Handles mouse events for an ImageSaver view. A press in the map area runs only the first
 * matching case: Ctrl clears the selection, the middle button toggles the lock, a source view
 * opens its snapshot, an unready view is prepared and a dirty view is repainted. Otherwise the
 * current map is logged and, in detailed view, so is a 21 by 21 window of values around the
 * pressed cell. Entering and leaving update the status text.
 */
package Maps;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.codec.ImageUtils;
import app.codec.PrintableImageFrame;

class MapMouseHandler extends MouseAdapter {

   final ImageSaver view;

   MapMouseHandler( ImageSaver view ) {
     this.view = view;
   }

   @Override
   public void mousePressed( MouseEvent e ) {

     int modifiers = e.getModifiers();

     int mx = e.getX();
     int my = e.getY();

     // When the map has no image, only the lower bounds are checked, so any press right of and
     // below the origin counts.
     if ( mx >= view.originX && my >= view.originY &&
          ( view.map.image == null ||
            ( mx < view.originX + view.map.scaledWidth && my < view.originY + view.map.scaledHeight ) ) ) {
       // Ctrl is tested before the middle button, so Ctrl with the middle button clears the
       // selection.
       if ( ( modifiers & java.awt.event.MouseEvent.CTRL_MASK ) != 0 ) {
         view.clearSelection();
         view.statusText.setText( view.describeSelection() );
         view.repaint();

         return;
       }

       if ( ( modifiers & java.awt.event.MouseEvent.BUTTON2_MASK ) != 0 ) {
         Map currentMap = view.currentMap();

         view.locked = !view.locked;
         currentMap.clearOwnerFlag();
         view.repaint();

         return;
       }

       if ( view.isSourceView() ) {
         Image snapshot = view.map.getImage();
         if ( snapshot != null ) {
           new PrintableImageFrame( snapshot, view.map.source );
           DebugLog.log( view.map.toString() );

           return;
         }

         view.statusText.setText( "" );

         return;
       }

       if ( !view.isReady() ) {
         view.prepare();

         return;
       }

       // The first press after the view is marked dirty only repaints.
       if ( view.dirty ) {
         view.dirty = false;
         view.repaint();

         return;
       }

       Map map = view.currentMap();
         DebugLog.log( map.toString() );

       if ( !view.isDetailed() ) {
         // The top row is dumped only when the top value is below 500.
         if ( map.topValue() < 500 ) { 
           DebugLog.log( ImageUtils.formatIntArray( map.topRow().toIntArray() ) );
         }
         return;
       }

       int pressedX = mx - view.originX;
       int pressedY = my - view.originY;

       // Scales the pixel offset to a grid cell, for example pressedX 250 with width 100 and
       // scaledWidth 400 gives gridX 62.
       int gridX = pressedX * view.map.width / view.map.scaledWidth;
       int gridY = pressedY * view.map.height / view.map.scaledHeight;

       // Row-major flat index of the cell, using the current map's width.
       int x = gridY * map.width + gridX;

       int regionSize = 21;

       // 21 / 2 is 10, so the window spans gridX-10 to gridX+10, and getRegion leaves cells
       // outside the grid at -1.
       int windowX = gridX - regionSize / 2;
       int windowY = gridY - regionSize / 2;

       // dump the values around the pressed cell
       int[] matrix = map.firstRow().getRegion( windowX, windowY, map.width,
           map.height, regionSize, regionSize );

       DebugLog.log( "" + gridX + " " + gridY + "" +
           "" + x + "" );
       DebugLog.log( ImageUtils.formatMatrix( matrix, regionSize, regionSize ) );
     }
   }

   @Override
   public void mouseEntered( MouseEvent e ) {

     if ( view.isSourceView() && view.map.source != null ) {

       Image i = view.map.getImage();
       if ( i != null ) {

         int width = i.getWidth( null );
         int height = i.getHeight( null );

         view.statusText.setText( view.map.getName() +
             view.formatSize( width, height ) );

         return;
       }

       view.statusText.setText( view.map.getName() +
           "" );
     }
   }

   @Override
   public void mouseExited( MouseEvent e ) {
     view.statusText.setText( "" );
   }

 }
