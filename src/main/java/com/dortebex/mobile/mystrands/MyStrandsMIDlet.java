package com.dortebex.mobile.mystrands;

import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.util.Logger;

import javax.microedition.midlet.MIDlet;

/**
 * The javax.microedition.MIDlet subclass of the MyStrands application
 */
public class MyStrandsMIDlet extends MIDlet {

    private MyStrandsController  aController        = null;

    public MyStrandsMIDlet() {
        aController = new MyStrandsController();
        aController.initialize(this);
    }

    /**
     *
     * Called by the application manager to cause entry into the MIDlet through the startApp() method
     *
     */
    public void startApp() {
        Logger.debug("MyStrandsMIDlet startApp Called");
    }

    public void exitMIDlet() {

        MyStrandsController.display.setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     *
     * Called by the application manager to cause transition of the MIDlet into the Paused state.
     *
     */
    public void pauseApp() {
        Logger.debug("MyStrandsMIDlet pauseApp Called");

    }

    /**
     *
     * Called by the application manager to cause transition of the MIDlet into the Destroyed state.
     * Frees up resources allocated by the MIDlet.
     *
     */
    public void destroyApp(boolean unconditional) {

        ApplicationData.persist(ApplicationData.emailAddr, ApplicationData.password, ApplicationData.volumeLevel,
                ApplicationData.recommendationLimit, null, ApplicationData.libraryId,
                ApplicationData.userIsVisible, ApplicationData.storePassword);

        Logger.debug("Data persisted");

        MyStrandsController.communicator.CancelCurrentHttpRequest();

        Logger.debug("Closed http requests");
        Logger.end();
    }

    /**
    * Pauses, persists the data and then destroys the MIDlet.
    */
    public void exitRequested() {

        Logger.debug("Exit Requested");
        notifyPaused();
        destroyApp(false);
        notifyDestroyed();
    }

}
