package com.dortebex.mobile.mystrands.view.stack;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.view.MSMainMenu;
import com.dortebex.mobile.mystrands.view.MSView;

import java.util.Stack;

import javax.microedition.lcdui.Displayable;

/**
 * This class creates, manages and destroys the Stack of Models.
 * <p/>
 * As much as possible it is nice just to pass in regular MSView objects,
 * retrieve them from the stack and just throw them away. But we are all
 * people, and we know it can sometimes be a good option to save an UI state.
 * So this is why it would be nice to be able to pass in a MSView and get
 * a ModelStackElement back so that we do not have to throw away anything.
 * <p/>
 * This class handles a stack of Displayable screen so the user can navigate forwards and backwards.
 * Each Displayable is not kept in the stack, just a description of all the pertinent info that can be passed
 * to it to re-generate the Displayable is kept on the stack. This tries to keep the memory usage low.
 */
public final class ModelStack {

    /**
     * At most seven elements are kept; pushing an eighth drops the oldest one at the bottom.
     */
    private final static int MAX_MODEL_STACK_SIZE = 7;
    private final static Object lockObj = new Object();

    /**
     * Static, so every ModelStack instance and caller shares this one history; lockObj guards it.
     */
    private static Stack modelStack = new Stack();

    private static Displayable defaultDisplayable = null;

    /**
     * Constructor, singled instance.
     *
     * @param aDefaultDisplayable This is the High level page we try to jump back to
     * if we have popped all the screens.
     */
    public ModelStack(Displayable aDefaultDisplayable) {
        // Writes the shared static default, so the last constructor call wins for all callers.
        // Unlike setDefaultDisplayable, null is accepted here.
        defaultDisplayable = aDefaultDisplayable;
    }


    /**
     * @param aDefaultDisplayable The high level screen we retrieve first if there's some kind
     * of problem and we need to go back to the top.
     */
    public static void setDefaultScreen(Displayable aDefaultDisplayable) {
        defaultDisplayable = aDefaultDisplayable;
    }


    /**
     * Add a new screen to the BackTrack list.
     * If the number of entries is already the top limit, then
     * remove the oldest one.
     *
     * @param ms The screen we add. The screen is checked for compatibility with BackTrack.
     */
    public static void push(ModelStackable ms) {
        // The type is checked before the main menu test, so a non-Displayable argument always
        // throws.
        if (!(ms instanceof Displayable)) {
            throw new IllegalArgumentException("BackTrackStack.push: Only Displayable ModelStackables can be pushed on stack");
        }

        // The main menu is never pushed on the stack
        if (ms instanceof MSMainMenu)
            return;

        // The size check, the removal and the push happen under one lock, so concurrent pushes
        // cannot exceed the limit.
        synchronized (lockObj) {
            // If beyond the maximum allowed stack size, remove the first one
            if (modelStack.size() == MAX_MODEL_STACK_SIZE)
                modelStack.removeElementAt(0);

            // Add back this new screen on the stack
            ModelStackElement mse = ms.toModelStackElement();
            // Only the description is stored, never the screen itself, and toModelStackElement
            // runs while the lock is held.
            modelStack.push(mse);
        }
    }//push


    /**
     * Utility function.
     */
    public static void pushCurrent() {
        // Nothing is pushed when there is no current screen, when it is the main menu, or when it
        // is not ModelStackable.
        Displayable d = MyStrandsController.display.getCurrent();
        if (d == null) return;
        if (d instanceof MSMainMenu) return;
        if (d instanceof ModelStackable) {
            if (!(d instanceof ModelStackable)) {
                throw new IllegalArgumentException("ModelStack.pushCurrent: Only Displayable ModelStackables can be pushed on stack [" + d.getClass().getName() + "]");
            }
            push((ModelStackable) d);
        }
    }

    /**
     * Removes the ModelStackElement from the top of the stack and returns the Displayable
     * re-created from it. If the stack is empty, the default Displayable is returned.
     *
     * @return The Displayable.
     */
    public static Displayable pop() {
        // Get it out of the Stack
        synchronized (lockObj) {
            Displayable result = null;

            // An empty stack yields the default screen, and that call throws if no default has
            // been set.
            if (modelStack.size() == 0) {
                result = defaultDisplayableRequested();
            } else {
                ModelStackElement mse = (ModelStackElement) (modelStack.pop());

                // A new Displayable is rebuilt from the stored element rather than returning the
                // object that was pushed.
                result = mse.toDisplayable(mse);
            }

            return result;
        }
    }//pop

    /*
     * Every time this function is called, it pops a MSView Model off the stack,
     * converts it to a MSView, and displays it by "sending" it to the view.
     */
    public static synchronized void popAndDisplay() {
        // Both the popped screens and the default screen must be MSView instances, or this cast
        // throws ClassCastException.
        MSView v = (MSView) pop();
        MyStrandsController.ChangeView(v, false);
    }

    /**
     * We reset the BackTrack stack and request the default screen.
     */
    public static Displayable defaultDisplayableRequested() {
        // Checked before taking the lock; throws unless a default was given to the constructor or
        // a setter first.
        if (defaultDisplayable == null) {
            throw new RuntimeException("defaultDisplayableRequested: defaultDisplayable is null. Set before you call");
        }
        synchronized (lockObj) {
            // Pop all the member of the stack and empty it
            if (modelStack.size() > 0)
                modelStack.removeAllElements();

            // Asking for the default always clears the whole back history as well.
            return defaultDisplayable;
        }
    }//defaultDisplayableRequested

    /**
     * Just a shortcut for this common operation.
     */
    public static void activateDefaultDisplayable() {
        MyStrandsController.ChangeView((MSView) defaultDisplayableRequested(), false);
    }//activateDefaultDisplayable

    /**
     * @param aDefaultDisplayable The defaultDisplayable to set.
     */
    public static void setDefaultDisplayable(Displayable aDefaultDisplayable) {
        if (aDefaultDisplayable == null) {
            throw new IllegalArgumentException("defaultDisplayable can not be null");
        }
        ModelStack.defaultDisplayable = aDefaultDisplayable;
    }//setDefaultDisplayable

}//class ModelStack
