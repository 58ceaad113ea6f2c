package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.model.MSTrack;

/**
 * This class creates a thread to send a played track event to server
 */
public class ThreadPlayedEvent extends Thread{
	MSTrack track = null;
	/**
	 * Both times are passed to userTrackPlayed unchanged; nothing checks that stop comes after
	 * start.
	 */
	long playStartTime = 0;
	long playStopTime = 0;
	MyStrandsController controller;

	public ThreadPlayedEvent(MyStrandsController aController, MSTrack aTrack, long aPlayStartTime, long aPlayStopTime) {
		this.controller = aController;
		this.track = aTrack;
		this.playStartTime = aPlayStartTime;
		this.playStopTime = aPlayStopTime;
	}
	
	/**
	 * Fire and forget: any Exception from the send is swallowed and not retried. Errors are not
	 * caught and end only this thread.
	 */
	public void run(){
		
		// to avoid affecting the controller we wrap the MyStrandsController.communicator with a try catch
		try{
			// communicator to send the track played event to server
			MyStrandsController.communicator.userTrackPlayed(track, playStartTime, playStopTime);

		}catch(Exception e){
			// errors are ignored
		}
	}
}
