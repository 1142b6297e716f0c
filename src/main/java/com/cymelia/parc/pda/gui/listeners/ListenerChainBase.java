package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.model.Node2;

import java.util.Vector;

/**
 * Base for the listener chains. It holds two ordered handler lists and points each handler's
 * adapter at the chain it was last added to or prepended to. Subclasses walk both lists on every
 * event.
 */
public abstract class ListenerChainBase {

  /** This vector of {@link HandlerBase}s is iterated over to see if these
  handlers want to consume the event.  The first primary to return true, stops
  the chain*/
  protected Vector primaryChain;

  /** This vector of {@link HandlerBase}s is called with the events whether or not
   a primary handler consumed them*/
  protected Vector secondaryChain;

  public ListenerChainBase () {
     // When chainFlag is set, each chain built inverts the static Node2.toggled. Two chains built
     // while it is set leave Node2.toggled as it was.
     boolean flag = HandlerBase.chainFlag;
     primaryChain = new Vector(1);
     secondaryChain = new Vector(1);
     if (flag) Node2.toggled = !Node2.toggled;
  }

  /**
   * Adds a handler to the primary chain.  The chain is ordered from first to last
   * the order is the order in which the handlers will be called and the first one to
   * consume the event will stop the chain. */
  public void addPrimary(HandlerBase handler) {
     primaryChain.addElement(handler);
     // A handler placed in two chains keeps only the adapter of the later call.
     handler.setAdapter(this);
  }

  /**
   * Prepends a handler to the primary chain.  The chain is ordered from first to last
   * the order is the order in which the handlers will be called and the first one to
   * consume the event will stop the chain. */
  public void prependPrimary(HandlerBase handler) {
     primaryChain.insertElementAt(handler, 0);
     handler.setAdapter(this);
  }

  /**
   * Removes a handler from the primary chain*/
  public void removePrimary(HandlerBase handler) {
     primaryChain.removeElement(handler);
     // The adapter is cleared even if the handler was not in this chain.
     handler.setAdapter(null);
  }

  /**
   * Adds a handler to the secondary chain.  The chain is ordered from first to last
   * and is called whether or not the primary chain has consumed the event. */
  public void addSecondary(HandlerBase handler) {
    secondaryChain.addElement(handler);
    handler.setAdapter(this);
  }

  /**
   * Prepends a handler to the secondary chain.  The chain is ordered from first to last
   * and is called whether or not the primary chain has consumed the event. */
  public void prependSecondary(HandlerBase handler) {
    secondaryChain.insertElementAt(handler, 0);
    handler.setAdapter(this);
  }

  /**
   * Removes a handler from the secondary chain*/
  public void removeSecondary(HandlerBase handler) {
    secondaryChain.removeElement(handler);
    handler.setAdapter(null);
  }

  /**
   * This is the live Vector, not a copy. Changes made through it alter dispatch.
   */
  public Vector getPrimaryChain(){
     return primaryChain;
  }

}
