package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;

/**
 * This class is a Timer Task to run the thread when the timer expires
 */
public class TimerBuildLibrary extends TimerTask {
	boolean startPlaying;
	boolean openMyMusicMenu;

	public TimerBuildLibrary(boolean startPlaying, boolean openMyMusicMenu){
		this.startPlaying = startPlaying;
		this.openMyMusicMenu = openMyMusicMenu;
	}

	/**
	 * Runs on the Timer's thread. The library is built only when trackList is empty; with any
	 * tracks present, nothing happens.
	 */
	final public void run() {
		if ( MyStrandsController.trackList.size() == 0 ){
			
			// Display info that the midlet will now build library
			MyStrandsController.showInfo(LocalizationSupport.getMessage("Social_Player_needs_to_build/sync_your_local_library." +
			"__This_may_take_a_few_minutes."), Alert.FOREVER);
			
			// Starts building the library
			// This is necessary if there's no song in the device yet
			MyStrandsController.aThreadBuildLibrary = new ThreadBuildLibrary(startPlaying, openMyMusicMenu);
			// The new thread replaces the reference held in the controller's field; a previous
			// thread is not stopped here.
			MyStrandsController.aThreadBuildLibrary.start();
		} 
	}
}
