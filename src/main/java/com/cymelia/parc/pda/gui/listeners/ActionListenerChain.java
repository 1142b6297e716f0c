package com.cymelia.parc.pda.gui.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

/**
 * Order per event: primary handlers, then the delegate if no primary consumed the event, then the
 * secondary handlers.
 */
public class ActionListenerChain extends ListenerChainBase implements ActionListener {

    private ActionListener delegate;

    public ActionListenerChain (ActionListener delegate) {
        this.delegate = delegate;
    }

    public ActionListenerChain () {
       // With no delegate, only the two handler chains see events.
       this.delegate = null;
    }


	/**
	 * This is an {@link java.awt.event.ActionListener} adapter.
	 * Each primary handler's {@link ActionHandler#handleAction(ActionEvent)}
	 * method is called until one of them returns true.
	 * <p>The delegate is also called if no primary {@link HandlerBase}
	 * returned true for this event. The secondary handlers are then called
	 * until one of them returns true.
	 *
	 * @param  event  action event
	 * @see    HandlerBase
	 */
	public void actionPerformed(ActionEvent event) {
      // Read once. A handler that changes chainFlag during this event does not change this event's
      // stop rule.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      ActionHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            // Every handler in this chain must be an ActionHandler, or this cast throws
            // ClassCastException during dispatch.
            handler = (ActionHandler)handlers.nextElement();
            // When chainFlag is set, a true result does not stop the loop. retVal then holds only
            // the last handler's result, and that alone decides whether the delegate runs.
            retVal = handler.handleAction(event);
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
         // An empty primary chain leaves retVal false, so the delegate always runs then.
         delegate.actionPerformed(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (ActionHandler)handlers.nextElement();
            // Secondary results never affect the delegate, which has already run.
            if(handler.handleAction(event)) break;
         }
      }
	} // actionPerformed()

} // ActionListenerChain
