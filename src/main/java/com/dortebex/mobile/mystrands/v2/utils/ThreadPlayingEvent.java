package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.model.MSTrack;

/**
 * This class creates a thread to send a playing track event to server
 */
public class ThreadPlayingEvent extends Thread{
	MSTrack track = null;
	MyStrandsController controller;

	public ThreadPlayingEvent(MyStrandsController aController, MSTrack aTrack) {
		this.controller = aController;
		this.track = aTrack;
	}
	
	/**
	 * Any Exception from userTrackPlaying is dropped and the event is lost. Errors are not caught.
	 */
	public void run(){
		// wraps the following with a try-catch so we don't have problems affecting the controller
		try{
			// communicator to send the track as playing event to server
			MyStrandsController.communicator.userTrackPlaying(track);
			
		}catch(Exception e){
			// errors are ignored
		}
	}

}
