package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

/**
 * Each mouse method runs the primary handlers, then the delegate if retVal is false, then the
 * secondary handlers up to the first that returns true.
 */
public class MouseListenerChain extends ListenerChainBase implements MouseListener {

    private MouseListener delegate;

    /**
     * The delegate may be null. Every call to it is guarded.
     */
    public MouseListenerChain (MouseListener delegate) {
        this.delegate = delegate;
    }

	public void mouseClicked(MouseEvent event) {
      // Read once per event. A handler that flips chainFlag affects only later events.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MouseHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            // Handlers added to this chain must be MouseHandlers, or this cast throws
            // ClassCastException.
            handler = (MouseHandler)handlers.nextElement();
            // Example: primaries A returns true, B returns false. With chainFlag clear, B never
            // runs, retVal is true and the delegate is skipped. With chainFlag set, both run,
            // retVal ends false and the delegate is called.
            retVal = handler.handlePress(event);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal && !flag){
               break;
            }
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         // An empty primary chain leaves retVal false, so the delegate is called.
         delegate.mouseClicked(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            // Secondary results do not feed retVal. They only stop the secondary loop.
            if(handler.handlePress(event)) break;
         }
      }
	}

	public void mouseEntered(MouseEvent event) {
      // chainFlag gives the same stop rule as the other mouse methods.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MouseHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            retVal = handler.handleClick(event);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal && !flag){
               break;
            }
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         delegate.mouseEntered(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            if(handler.handleClick(event)) break;
         }
      }
	}

	public void mouseExited(MouseEvent event) {
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MouseHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            retVal = handler.handleRelease(event);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal && !flag){
               break;
            }
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         delegate.mouseExited(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            if(handler.handleRelease(event)) break;
         }
      }
	}

	public void mousePressed(MouseEvent event) {
      // A true result stops the primary loop only while chainFlag is clear.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MouseHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            retVal = handler.handleDrag(event);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal && !flag){
               break;
            }
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         delegate.mousePressed(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            if(handler.handleDrag(event)) break;
         }
      }
	}

	public void mouseReleased(MouseEvent event) {
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      // The initial null is always overwritten before the handler is used.
      MouseHandler handler = null;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            retVal = handler.handleMove(event);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal && !flag){
               break;
            }
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         // Skipped when the last primary that ran returned true.
         delegate.mouseReleased(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MouseHandler)handlers.nextElement();
            if(handler.handleMove(event)) break;
         }
      }
	}

}
