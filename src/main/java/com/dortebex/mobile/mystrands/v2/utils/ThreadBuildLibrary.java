package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.view.MSMyMusicMenu;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

/**
 * Rebuilds the library off the UI thread, then optionally starts playback and/or opens My Music.
 */
public class ThreadBuildLibrary extends Thread {

	boolean startPlaying;
	boolean openMyMusicMenu;
	
	/**
	 * Construct the threading object
	 */
	public ThreadBuildLibrary(boolean startPlaying, boolean openMyMusicMenu) {
		super();
		this.startPlaying = startPlaying;
		this.openMyMusicMenu = openMyMusicMenu;
		
	}

	public void run() {
	    // We rebuild the entire library (all the managers)
        ApplicationData.RebuildLibrary();
	   
	    // We need to wait a while for the library to be built
		try{
			// Fixed 3000 ms delay. Nothing below checks that the rebuild has finished, and an
			// interrupt is ignored.
			Thread.sleep(3000);
		}catch (InterruptedException e) {
		}
		
		if(startPlaying==true){
			// Check if there is any track on the library
			if(MyStrandsController.trackList.size()>0){
  			   MSNowPlaying.switchToNowPlayingView(MyStrandsController.trackList.getTracks());
				MSPlayer.Play(MyStrandsController.trackList.getTracks());
			}else{
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_track_in_the_library"));
			}
		}
		
		// Updating the My Music View
		if(openMyMusicMenu){
    		// Independent of startPlaying, so both actions can run in one pass.
    		MSMyMusicMenu musicMenu = new MSMyMusicMenu();
    		MyStrandsController.ChangeView(musicMenu, false);
		}
	}

}
