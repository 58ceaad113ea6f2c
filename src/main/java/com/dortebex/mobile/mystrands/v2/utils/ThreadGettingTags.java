/*
 * Loads the community tags of one track on a background thread and shows them in a tag list view.
 * After a one-second pause it shows a modal dialog, calls the shared communicator, and either
 * passes the Vector to the view or reports the outcome. A thrown failure and an empty result are
 * reported the same way: HTTPS permission first, then, only if it is granted, the connection state
 * decides between the tag error and the cancelled message. The dialog is dismissed before any
 * message or return.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.view.MSCommunityTagsList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

/**
 * This class creates a thread to get the community tags for the track
 * selected
 */
public class ThreadGettingTags extends Thread{
	private MSShowModalDialog dialog;
	private MSTrack track;
	
	private MSCommunityTagsList tagView;

	/**
	 * Logs the track's msId right away, so aTrack must not be null or construction itself throws.
	 */
	public ThreadGettingTags(MSTrack aTrack, MSCommunityTagsList aTagView) {
		this.track = aTrack;
		this.tagView = aTagView;
		Logger.debug("  ___  ___ ThreadGettingTags constructor, track.msId = " + track.msId);
	}
	
	// run method for the thread
	public void run() { 

		try {	// Small delay before showing the modal dialog
			// An interrupt only cuts the pause short; it is swallowed and the fetch goes ahead.
			Thread.sleep(1000);
		} catch (InterruptedException e) {}
			
		// Show dialog while getting tags
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Getting_Tags"), MSShowModalDialog.GETTINGTAGS_DIALOG);
		aDialog.ShowDialog();
				
		Vector items = null;
				
		try{
			// gets the tags for the track selected
			items = MyStrandsController.communicator.getCommunityTags(track);

		}catch(Throwable t){
			aDialog.DismissDialog();
			String message = null;
	 			
			int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
	 				
			// checkPermission returns 1 only for granted; 0 and -1 both take this denied branch.
			if (val != 1 ){
				// Permission denied
				message = LocalizationSupport.getMessage("Connection_is_not_allowed");	
				MyStrandsController.showError(message);
			} else{
				//Permission granted. Check network
				if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED){
					message = LocalizationSupport.getMessage("Error_getting_Tags!");
	            	MyStrandsController.showError(message);
				}
				else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED){
					message = LocalizationSupport.getMessage("Operation_cancelled");
					MyStrandsController.showError(message);
				}
			}
			return;
		}
		
		// Only an empty Vector is reported here; a null result passes this test and goes straight
		// to setContents.
		if(items != null && items.size() == 0){
			aDialog.DismissDialog();

			String message = null;

			int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");

			if (val != 1 ){
				// Permission denied
				message = LocalizationSupport.getMessage("Connection_is_not_allowed");	
				MyStrandsController.showError(message);
			} else{
				//Permission granted. Check network
				if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED){
					message = LocalizationSupport.getMessage("Error_getting_Tags!");
	            	MyStrandsController.showError(message);
				}
				else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED){
					message = LocalizationSupport.getMessage("Operation_cancelled");
					MyStrandsController.showError(message);
				}
			}
			return;
		}

		// displays the tags for the track selected
		tagView.setContents(items);
		aDialog.DismissDialog();
	}
}
