/*
 * Keeps the user's account and player preferences in static fields and mirrors them in a
 * seven-record RMS record store. load runs once at startup: it either reads the saved records or,
 * when none are found or the password was not kept, shows the preferences form and blocks until
 * that form finishes. persist writes the fields back and is called on shutdown with a null user.
 * getUser validates the saved credentials once and caches the result. syncUserLibraryWithServer
 * and RebuildLibrary build the local catalog, make sure a server library id exists, and upload the
 * track list, showing progress dialogs and alerts along the way.
 */
package com.dortebex.mobile.mystrands.model;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.MyStrandsMIDlet;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.TimerShowAlert;
import com.dortebex.mobile.mystrands.view.MSPreferencesForm;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Persists and loads ApplicationData at app start
 */
public final class ApplicationData {

    /**
     * The store name comes from a localization lookup; load, persist and syncUserLibraryWithServer
     * all open the store by this name.
     */
    private static final String RECORDSTORE_PREFS                        = LocalizationSupport.getMessage("prefs");
    /**
     * Record ids are fixed positions. RMS numbers a new store's records from 1 in the order they
     * are added, so persist's addRecord sequence must follow these constants.
     */
    private static final int    RECORD_EMAILADDR                         = 1;
    private static final int    RECORD_PASSWORD                          = 2;
    private static final int    RECORD_VOLUMELEVEL                       = 3;
    private static final int    RECORD_RECLIMIT                          = 4;
    private static final int    RECORD_VISIBILITY                        = 5;
    private static final int    RECORD_LIBRARYID                         = 6;
    private static final int    RECORD_STOREPASSWORDINDEVICE             = 7;
    /**
     * Any other record count, including 0 for a store that load has just created, is treated as
     * having no saved preferences.
     */
    private static final int    RECORDCOUNT                              = 7;

    /**
     * These defaults stay in effect until load reads the store or persist replaces them.
     */
    public static String   emailAddr        = "";
    public static String   password         = "";
    public static int      volumeLevel      = 5;
    public static int      recommendationLimit = 5;
    public static boolean  userIsVisible    = true;
    public static boolean  storePassword    = true;
    /**
     * -1 means no server library id yet; syncUserLibraryWithServer requests a new id only in that
     * case.
     */
    public static long     libraryId        = -1;

    /**
     * Set at the end of load even when reading failed, in which case the defaults are still in
     * place.
     */
    public static boolean  loaded           = false;

    /**
     * Cached result of validateUser; it is cleared when credentials are blank and replaced by
     * persist.
     */
    private static MSUser  user             = null;

    private ApplicationData() {
    }

    /**
     * Loads persisted ApplicationData and initializes from the RMS
     */
    public static void load(MyStrandsMIDlet aMidlet) {

        // A failure is kept here so that the outer finally logs it once, with a tag naming the
        // exception type.
        String err = null;
        Exception eSaved = null;
        RecordStore rs = null;

        try {
            try {
                // Passing true creates the store if it is absent, so a first run finds 0 records
                // and takes the prompt branch.
                rs = RecordStore.openRecordStore(RECORDSTORE_PREFS, true);
                int numRecords = rs.getNumRecords();

                if (numRecords != RECORDCOUNT) {

                    // The short pause gives the startup view time to appear before the information
                    // alert replaces it.
                    try {Thread.sleep(1000);} catch (InterruptedException e) {}
                    MyStrandsController.showInfo(LocalizationSupport.getMessage("Please_Enter_DorteBex_Account_Information._No_Account?_No_Problem!_See_Menu."),Alert.FOREVER);

                    // This blocks until the FOREVER alert is dismissed, so the preferences form is
                    // not covered by it.
                    spinOnAlertHack();

                    // show preferences window first time app is run
                    MSPreferencesForm form = new MSPreferencesForm(MSPreferencesForm.USAGE_STARTUP, true);
                    MyStrandsController.ChangeView(form, false);

                    try {
                        Thread.sleep(5000);
                        // This blocks the calling startup thread until the form leaves its init
                        // and validating states. The first check comes after 5 s, then every 500
                        // ms.
                        while(form.getState() == MSPreferencesForm.FORM_STATE_INIT ||
                              form.getState() == MSPreferencesForm.FORM_STATE_VALIDATING) {
                            Thread.sleep(500);
                        }

                    } catch (InterruptedException e) {}

                    form = null;
                } else {

                    // Read cached user prefs in from the RecordStore
                    Logger.debug("ApplicationData.load(): Loading Preferences from RecordStore");

                    // Strings are decoded with the platform default encoding, matching the
                    // getBytes calls in persist.
                    byte[] bytes = rs.getRecord(RECORD_EMAILADDR);
                    emailAddr = new String(bytes);

                    bytes = rs.getRecord(RECORD_PASSWORD);
                    password = new String(bytes);

                    bytes = rs.getRecord(RECORD_VOLUMELEVEL);
                    String str = new String(bytes);
                    volumeLevel = Integer.parseInt(str);

                    bytes = rs.getRecord(RECORD_RECLIMIT);
                    str = new String(bytes);
                    recommendationLimit = Integer.parseInt(str);

                    bytes = rs.getRecord(RECORD_VISIBILITY);
                    // The flag is stored as one byte: 1 means true, and any other value means
                    // false.
                    userIsVisible = bytes[0] == 1 ? true : false;

                    bytes = rs.getRecord(RECORD_LIBRARYID);
                    str = new String(bytes);
                    libraryId = Long.parseLong(str);

                    bytes = rs.getRecord(RECORD_STOREPASSWORDINDEVICE);
                    storePassword = bytes[0] == 1 ? true : false;

                    // When the password is not kept, the stored record is one zero byte, so the
                    // field is reset to empty and the user is asked to enter it again.
                    if (!storePassword) {
                        password = "";
                        MSPreferencesForm form = new MSPreferencesForm(MSPreferencesForm.USAGE_STARTUP, true);
                        MyStrandsController.ChangeView(form, false);

                        try {
                            Thread.sleep(5000);
                            while(form.getState() == MSPreferencesForm.FORM_STATE_INIT ||
                                  form.getState() == MSPreferencesForm.FORM_STATE_VALIDATING) {
                                Thread.sleep(500);
                            }

                        } catch (InterruptedException e) {}

                        form = null;
                    } else {

                        // The catalog state is restored only when the saved credentials include
                        // the password.
                        MSCatalog.getStateFromStore();
                    }
                }
            } finally {
                // The store is closed only here, so it stays open for the whole time the form is
                // shown.
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        } catch (RecordStoreFullException e) {
            // The subclasses are caught before RecordStoreException so that each gets its own tag.
            // None is rethrown, so startup continues with the values loaded so far.
            err = "load: RSFE [" + e.getMessage() + "]";
            eSaved = e;
        } catch (RecordStoreNotFoundException e) {
            err = "load: RSNFE [" + e.getMessage() + "]";
            eSaved = e;
        } catch (RecordStoreNotOpenException e) {
            err = "load: RSNOE [" + e.getMessage() + "]";
            eSaved = e;
        } catch (RecordStoreException e) {
            err = "load: RSE [" + e.getMessage() + "]";
            eSaved = e;
        } finally {

            if (eSaved != null) {
                Logger.error(err, eSaved);
            }
        }

        Logger.debug("ApplicationData.load(): Done Initializing Application");
        Logger.debug("emailAddr [" + emailAddr + "]");
        // Only whether a password is set gets logged, never the password itself.
        Logger.debug("password [" + (Utilities.isBlank(password) ? "" : "***") + "]");
        Logger.debug("recommendationLimit [" + recommendationLimit + "]");
        Logger.debug("userIsVisible [" + userIsVisible + "]");
        Logger.debug("libraryId [" + libraryId + "]");

        // ApplicationData is loaded now
        loaded = true;
    }

    /**
     * Sleeps 1 s so a newly set alert can become current, then polls every 100 ms until the
     * display no longer shows an Alert.
     */
    private static void spinOnAlertHack() {
        try {
            Thread.sleep(1000);
            while (MyStrandsController.display.getCurrent() instanceof Alert) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }

    }

    /**
     * Returns null when either credential is blank. Otherwise it returns the cached user and calls
     * the server only when nothing is cached, so a persist with a null user forces validation
     * again.
     */
    public static MSUser getUser() {

        if (Utilities.isBlank(emailAddr) || Utilities.isBlank(password)) {
            user = null;
        } else if (user == null) {

            user = MyStrandsController.communicator.validateUser(emailAddr, password);
        }

        return user;
    }

    /**
     * Updates the static fields and the record store together, so the in-memory values and the
     * store hold the same values.
     */
    public static void persist(String emailAddr, String password, int volumeLevel, int recommendationLimit,
            MSUser user, long libraryId, boolean userIsVisible, boolean storePassword) {

        Logger.debug("ApplicationData.persist: Entry");

        // Invalid parameters -- at least need a valid user id
        if (Utilities.isBlank(emailAddr)) {
            // With a blank email nothing is changed, neither the fields nor the store.
            return;
        }

        // The fields are assigned before the store is written, so they keep the new values even if
        // the write below fails.
        ApplicationData.emailAddr = emailAddr;
        ApplicationData.password = password;
        ApplicationData.volumeLevel = volumeLevel;
        ApplicationData.recommendationLimit = recommendationLimit;
        ApplicationData.user = user;
        ApplicationData.libraryId = libraryId;
        ApplicationData.userIsVisible = userIsVisible;
        ApplicationData.storePassword = storePassword;

        // Open the existing record store
        RecordStore rs = null;
        Exception eSaved = null;

        try {
            try {
                // Passing false means the store must already exist; if it does not,
                // RecordStoreNotFoundException is caught below and shown as an error.
                rs = RecordStore.openRecordStore(RECORDSTORE_PREFS, false);

                // A store without exactly seven records is filled by appending; on an empty store
                // the appends receive ids 1 through 7, matching the RECORD_ constants.
                if (rs.getNumRecords() != RECORDCOUNT) {
                    Logger.debug("ApplicationData.persist: Creating record store for first time");

                    // This is the first time we've loaded so initialize the record store
                    byte[] bytes = emailAddr.getBytes();
                    rs.addRecord(bytes, 0, bytes.length);

                    if (storePassword) {
                        bytes = password.getBytes();
                        rs.addRecord(bytes, 0, bytes.length);
                    } else {
                        // Add a record containing a blank password
                        bytes = new byte[1];
                        // A single zero byte stands in for the password, since load ignores that
                        // record whenever storePassword is false.
                        rs.addRecord(bytes, 0, 1);
                    }

                    bytes = Integer.toString(volumeLevel).getBytes();
                    rs.addRecord(bytes, 0, bytes.length);

                    bytes = Integer.toString(recommendationLimit).getBytes();
                    rs.addRecord(bytes, 0, bytes.length);

                    bytes = new byte[1];
                    bytes[0] = (byte) (userIsVisible ? 1 : 0);
                    rs.addRecord(bytes, 0, bytes.length);

                    bytes = Long.toString(libraryId).getBytes();
                    rs.addRecord(bytes, 0, bytes.length);

                    bytes = new byte[1];
                    bytes[0] = (byte) (storePassword ? 1 : 0);
                    rs.addRecord(bytes, 0, bytes.length);

                } else {

                    Logger.debug("ApplicationData.persist: Updating record store");

                    // Use the existing record store on RMS
                    byte[] bytes = emailAddr.getBytes();
                    // setRecord replaces each record in place by id, so the record count stays at
                    // seven.
                    rs.setRecord(RECORD_EMAILADDR, bytes, 0, bytes.length);

                    if (storePassword) {
                        bytes = password.getBytes();
                        rs.setRecord(RECORD_PASSWORD, bytes, 0, bytes.length);
                    } else {
                        // Update the record with a blank password
                        bytes = new byte[1];
                        // Overwriting with one zero byte removes any password that was saved
                        // before.
                        rs.setRecord(RECORD_PASSWORD, bytes, 0, 1);
                    }

                    bytes = Integer.toString(volumeLevel).getBytes();
                    rs.setRecord(RECORD_VOLUMELEVEL, bytes, 0, bytes.length);

                    bytes = Integer.toString(recommendationLimit).getBytes();
                    rs.setRecord(RECORD_RECLIMIT, bytes, 0, bytes.length);

                    bytes = new byte[1];
                    bytes[0] = (byte) (userIsVisible ? 1 : 0);
                    rs.setRecord(RECORD_VISIBILITY, bytes, 0, bytes.length);

                    bytes = Long.toString(libraryId).getBytes();
                    rs.setRecord(RECORD_LIBRARYID, bytes, 0, bytes.length);

                    bytes = new byte[1];
                    bytes[0] = (byte) (storePassword ? 1 : 0);
                    rs.setRecord(RECORD_STOREPASSWORDINDEVICE, bytes, 0, bytes.length);
                }
            } finally {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }

        } catch (RecordStoreFullException e) {
            // Each exception type is handled the same way; the separate catches only narrow what
            // is caught to record store errors.
            eSaved = e;
        } catch (RecordStoreNotFoundException e) {
            eSaved = e;
        } catch (RecordStoreNotOpenException e) {
            eSaved = e;
        } catch (RecordStoreException e) {
            eSaved = e;
        } finally {

            if (eSaved != null) {
                String err = "[ " + eSaved.toString() + " ]";
                Logger.error(err, eSaved);
                // The error is shown to the user for 5000 ms as well as logged.
                MyStrandsController.showError(err, 5000);
            }
        }

        Logger.debug("ApplicationData.persist: Exit");
    }

    /**
     * Makes sure a server library exists, then uploads every catalog track. Without an id, a new
     * one is requested and saved; with an id, the server library is cleared first so the upload
     * replaces it.
     */
    public static void syncUserLibraryWithServer() {

        // Without a library id, request a new one from the server and store it;
        // otherwise clear the existing library on the server

        if (libraryId == -1) {

            Logger.debug("syncUserLibraryWithServer(): Begin retrieve new library Id");

            // The server answers -1 when no id could be generated, and the method then returns
            // without uploading.
            long newLibraryId = MyStrandsController.communicator.generateLibraryId();

            Logger.debug("syncUserLibraryWithServer(): Retrieved new library Id ["+newLibraryId+"]");

            if (newLibraryId == -1) {
                return; // nothing to do!
            }

            RecordStore rs = null;

            try {
                // Open the existing record store
                rs = RecordStore.openRecordStore(RECORDSTORE_PREFS, false);

                // Only record 6 is written here; the other preferences are left as they are.
                if (rs == null)
                    return;

                byte[] bytes = Long.toString(newLibraryId).getBytes();

                // Use the existing record store on RMS by setting the 6th record in the recordstore
                rs.setRecord(RECORD_LIBRARYID, bytes, 0, bytes.length);
            } catch (Throwable t) {
                // Any failure while saving is logged and not rethrown. The in-memory libraryId is
                // still updated after the store is closed.
                Logger.error("Whoa! got an error [" + t.toString() + "]",t);
            } finally {
                try {
                    if (rs != null)
                        rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    Logger.error("syncUserLibraryWithServer: close", e);
                }
            }

            // Begin sending library up to server
            libraryId = newLibraryId;
        }
        //Else the user has an established library id we must clear it out
        else
        {
            Logger.debug("syncUserLibraryWithServer(): Begin clearUserLibrary");
            // Clearing first keeps tracks from an earlier upload from remaining alongside the new
            // ones.
            MyStrandsController.communicator.clearUserLibrary();

            Logger.debug("syncUserLibraryWithServer(): Success clearUserLibrary");
        }

        // Pause before sending the tracks
        try{Thread.sleep(2000);}catch(InterruptedException e){}

        // The tracks are read from the catalog after the 2 s pause and sent in a single call.
        Vector marshalledTrackInfo = MSCatalog.getAllTracks();

        Logger.debug("syncUserLibraryWithServer(): Begin addTracksToUserLibrary");

        MyStrandsController.communicator.addTracksToUserLibrary(marshalledTrackInfo);

        Logger.debug("syncUserLibraryWithServer(): Success addTracksToUserLibrary");

    }

    /**
     * Shows a modal dialog, checks that the file system can be read, builds the catalog, and on
     * success syncs the library with the server. Each exit path dismisses the dialog before
     * showing a message.
     */
    public static void RebuildLibrary()
    {
        MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Building_library..."), MSShowModalDialog.BUILDINGLIBRARY_DIALOG);
        aDialog.ShowDialog();

        boolean built = false;

        // Fails when access to the file system is not allowed
        try  {
            // The result is discarded; the call only probes whether file system access is granted,
            // since an exception here means it is not.
            FileSystemRegistry.listRoots();
        } catch (Exception ex) {
            aDialog.DismissDialog();
            MyStrandsController.showError(LocalizationSupport.getMessage("Read_user_data_not_allowed"));
            return;
        }

        try  {
            built = MSCatalog.build();
        } catch (Exception ex) {
            // After a failed build the partial library tracks are deleted and the views recreated,
            // so no half-built catalog is shown.
            MSCatalog.DeleteTracksOfLibrary();
            MyStrandsController.CreateViews();
            aDialog.DismissDialog();
            String message = "";
            // MIDP checkPermission returns 1 when the permission is allowed, 0 when it is denied
            // and -1 when it is unknown, so both 0 and -1 give the connection message.
            int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
            if (val != 1)
            {
                message = LocalizationSupport.getMessage("Error_building_library._Connection_is_not_allowed");
            }
            else
            {
                message = LocalizationSupport.getMessage("Error_building_library");
            }
            MyStrandsController.showError(message);
            return;
        }

        // The catalog could not be built
        if(built == false)
        {
            aDialog.DismissDialog();
            MyStrandsController.showError(LocalizationSupport.getMessage("Unable_to_build_library._You_may_need_to_select_Rebuild_Library."));
            // Waits until the user dismisses the error alert before returning.
            spinOnAlertHack();
        }
        else
        {
            aDialog.DismissDialog();
            // The building dialog is swapped for a synchronizing one while the server upload runs.
            aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Synchronizing..."), MSShowModalDialog.SYNCHRONIZINGLIBRARY_DIALOG);
            aDialog.ShowDialog();
            ApplicationData.syncUserLibraryWithServer();
            MyStrandsController.CreateViews();
            aDialog.DismissDialog();
            // The success alert is scheduled 1000 ms later on a new Timer, after the dialog has
            // been dismissed.
            Timer aTimer = new Timer();
            TimerShowAlert aSA = new TimerShowAlert(true, LocalizationSupport.getMessage("Library_rebuilt_correctly!"));
            aTimer.schedule(aSA, 1000);

        }
    }
}
