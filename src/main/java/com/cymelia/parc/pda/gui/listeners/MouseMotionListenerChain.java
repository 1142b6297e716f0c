package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.model.Node2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

/**
 * Unlike the other chains, mouseDragged walks both lists by index, ignores secondary results and
 * may change the shared chainFlag.
 */
public class MouseMotionListenerChain extends ListenerChainBase implements MouseMotionListener {


    private MouseMotionListener delegate;

    public MouseMotionListenerChain (MouseMotionListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns null when null was passed to the constructor.
     */
    public MouseMotionListener getDelegate(){
       return delegate;
    }


    /**
     * This is a {@link java.awt.event.MouseMotionListener} adapter.
     * Each primary handler's {@link MouseMotionHandler#handleMove(MouseEvent)}
     * method is called until one of them returns true.
     * <p>If no primary handler returned true and <code>delegate</code> was passed in the
     * constructor for this class, then <code>delegate</code>'s
     * {@link MouseMotionListener#mouseDragged(MouseEvent)} method is called too.
     * Only the first secondary handler is notified.
     *
     * @param  event  mouse event
     * @see    HandlerBase
     */
    public void mouseDragged(MouseEvent event) {
      // The same index i is reused for the secondary loop below.
      int i = 0;
      int size;
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MouseMotionHandler handler;

      if (!primaryChain.isEmpty()){
         // Size is taken once. A handler that removes chain entries during dispatch can make
         // elementAt throw ArrayIndexOutOfBoundsException.
         size = primaryChain.size();

         while(i < size){
            handler = (MouseMotionHandler)primaryChain.elementAt(i);
            retVal = handler.handleMove(event);
            /* If the handler 'consumes' the event so will the chain, else it'll
            try the next element until it finds one who does or gets to the end
            of the list*/
            if(retVal && !flag){
               break;
            }
            i++;
         }
      }

      /*If there is no delegate or if event has been caught by one of the primary
      handlers this chain ends.*/
      if(delegate != null && retVal == false){
         delegate.mouseDragged(event);
      }

      //The secondary chain is notified even if the event is consumed
      if (!secondaryChain.isEmpty()){
         // chainFlag is changed only when the secondary chain is not empty, and only after all
         // dispatch for this event.
         size = secondaryChain.size();
         // Reset needed because i still holds where the primary loop stopped.
         i = 0;
         while(i < size){
            handler = (MouseMotionHandler)secondaryChain.elementAt(i);
            // The result is ignored. With chainFlag clear, only the first secondary runs. With it
            // set, all of them run.
            handler.handleMove(event);
            if(!flag) break;
            i++;
         }

         // Flip the shared chain flag while Node2's toggle is set
         if (Node2.toggled) HandlerBase.chainFlag =  !flag;
      }
    } //mouseDragged()

    /**
     * This is a {@link java.awt.event.MouseMotionListener} adapter.
     * Each primary handler's {@link MouseMotionHandler#handleDrag(MouseEvent)}
     * method is called until one of them returns true.
     * <p>If no primary handler returned true and <code>delegate</code> was passed in the
     * constructor for this class, then <code>delegate</code>'s
     * {@link MouseMotionListener#mouseMoved(MouseEvent)} method is called too.
     * The secondary handlers are then called until one of them returns true.
     *
     * @param  event  mouse event
     * @see    HandlerBase
     */
	public void mouseMoved(MouseEvent event) {
      // mouseMoved only reads chainFlag and never changes it.
      boolean flag = HandlerBase.chainFlag;
      boolean retVal = false;
      MouseMotionHandler handler;

      if (!primaryChain.isEmpty()){
         Enumeration handlers = primaryChain.elements();

         while(handlers.hasMoreElements()){
            handler = (MouseMotionHandler)handlers.nextElement();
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
         delegate.mouseMoved(event);
      }

      //Secondary handlers are called even if the event is consumed; the first one
      //to return true ends the chain
      if (!secondaryChain.isEmpty()){
         Enumeration handlers = secondaryChain.elements();
         while(handlers.hasMoreElements()){
            handler = (MouseMotionHandler)handlers.nextElement();
            if(handler.handleDrag(event)) break;
         }
      }
	} // mouseMoved()

} // MouseMotionListerChain
