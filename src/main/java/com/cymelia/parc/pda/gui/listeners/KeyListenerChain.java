package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

/**
 * Each key method runs the primary handlers, then the delegate if retVal is false, then the
 * secondary handlers up to the first that returns true.
 */
public class KeyListenerChain extends ListenerChainBase implements KeyListener{

    private KeyListener delegate;

    /**
     * The delegate may be null. Then only the handlers see key events.
     */
    public KeyListenerChain (KeyListener delegate) {
        this.delegate = delegate;
    }

	public void keyPressed(KeyEvent e){
      // Read once per event, so a change made by a handler applies from the next event.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      KeyHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            // Handlers added to this chain must be KeyHandlers, or this cast throws
            // ClassCastException.
            handler = (KeyHandler)handlers.nextElement();
            // With chainFlag set, every primary runs and only the last result is kept in retVal.
            retVal = handler.handlePress(e);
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
         // Reached also when the primary chain is empty, since retVal starts false.
         delegate.keyPressed(e);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (KeyHandler)handlers.nextElement();
            if(handler.handlePress(e)) break;
         }
      }
	}

	public void keyReleased(KeyEvent e){
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      KeyHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (KeyHandler)handlers.nextElement();
            retVal = handler.handleRelease(e);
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
         delegate.keyReleased(e);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (KeyHandler)handlers.nextElement();
            if(handler.handleRelease(e)) break;
         }
      }
	}

	/**
	 * keyTyped does not read chainFlag. The first primary that returns true always stops the loop
	 * here.
	 */
	public void keyTyped(KeyEvent e){
      boolean retVal = false;
      KeyHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (KeyHandler)handlers.nextElement();
            retVal = handler.handleTyped(e);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal){
               // Without chainFlag, retVal is true only if some handler consumed the event.
               break;
            }
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         // Skipped as soon as any primary has consumed the event.
         delegate.keyTyped(e);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (KeyHandler)handlers.nextElement();
            if(handler.handleTyped(e)) break;
         }
      }
	}

}
