package com.dortebex.mobile.mystrands.view.stack;

/**
 * The ModelStack class uses an opaque ModelStackElement data structure when it's a ModelStackable.
 * Child Classes can implement this interface.
 */
public interface ModelStackable {

    /**
     * ModelStack.push calls this while holding its lock, and it rejects implementers that are not
     * also Displayable.
     */
    ModelStackElement toModelStackElement();

}
