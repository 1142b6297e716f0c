package com.cymelia.parc.pda.gui.listeners;

import java.util.Enumeration;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Each of the three menu methods runs the primary handlers, then the delegate if retVal is false,
 * then the secondary handlers up to the first that returns true.
 */
public class MenuListenerChain extends ListenerChainBase implements MenuListener {

    private MenuListener delegate;

    /**
     * A null delegate is allowed and is never called.
     */
    public MenuListenerChain (MenuListener	delegate) {
        this.delegate = delegate;
    }

	public void menuCanceled(MenuEvent event) {
      // Read once so the stop rule stays fixed for this event even if a handler changes chainFlag.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MenuHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            // Handlers added to this chain must be MenuHandlers, or this cast throws
            // ClassCastException.
            handler = (MenuHandler)handlers.nextElement();
            // With chainFlag set, the loop never breaks. retVal is the last handler's result, so
            // an earlier true is lost for the delegate check.
            retVal = handler.handleMenuSelected(event);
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
         // With an empty primary chain retVal stays false, so the delegate is called.
         delegate.menuCanceled(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MenuHandler)handlers.nextElement();
            // The secondary handlers run whatever the primary chain returned.
            if(handler.handleMenuSelected(event)) break;
         }
      }
	}

	public void menuDeselected(MenuEvent event) {
      // Same flag rule as the other menu methods: set means every primary runs.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MenuHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MenuHandler)handlers.nextElement();
            retVal = handler.handleMenuDeselected(event);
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
         delegate.menuDeselected(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MenuHandler)handlers.nextElement();
            if(handler.handleMenuDeselected(event)) break;
         }
      }
	}

	public void menuSelected(MenuEvent event) {
      // chainFlag is read before any handler runs and is not re-read.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MenuHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MenuHandler)handlers.nextElement();
            retVal = handler.handleMenuCanceled(event);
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
         delegate.menuSelected(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MenuHandler)handlers.nextElement();
            if(handler.handleMenuCanceled(event)) break;
         }
      }
	}

}
