/*
 * JGL ordering predicate giving ascending SceneNode order; nodes with equal order values compare
 * false both ways.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class SceneNodeOrderPredicate implements BinaryPredicate {

    public SceneNodeOrderPredicate() {}

    @Override
    public boolean execute(Object arg1, Object arg2) {
        return ((SceneNode) arg1).getOrder() < ((SceneNode) arg2).getOrder();
    }

}
