/*
 * Fetches a user's play history on a background thread, looks the returned tracks up, and shows
 * them in a played-history list. run sleeps one second, shows a modal dialog, then makes two
 * communicator calls in order: getPlayHistory, then lookupTracks on the same Vector unless the
 * connection state already reads cancelled. A throw from either call, or an empty Vector, is
 * reported by checking the HTTPS permission and then the connection state. Each exit dismisses the
 * dialog.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.mystrands.view.MSUserPlayedHistoryList;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

/**
 * This class crates a thread to get the play history for an user
 *
 */
public class ThreadGettingUserHistory extends Thread{
	
	private MSShowModalDialog aDialog;
	private MSUser aUser;
	
	private MSUserPlayedHistoryList aTrackList;
	
	public ThreadGettingUserHistory(MSUser aUser, MSUserPlayedHistoryList aTrackList){
		this.aUser = aUser;
		this.aTrackList = aTrackList;
	}
	
	public void run(){
		try {
			
			// Small delay before showing the modal dialog
			Thread.sleep(1000);
			} catch(InterruptedException ex){
				ex.printStackTrace();
		}


		// show dialog while getting the history
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Searching_for_user_history"), 1);
		aDialog.ShowDialog();

		// Raised before the requests, as in the other list threads, and left true whatever the
		// outcome.
		MyStrandsController.continueDownloadingImages = true;
		
		Vector items = null;
		// A Throwable from either getPlayHistory or lookupTracks ends up in the catch, so a
		// history that arrived but then failed its lookup is discarded.
		try{			
			// gets the history for the user
			items = MyStrandsController.communicator.getPlayHistory(aUser);
			
			// Checking for CANCELLED after the first call keeps a cancelled history fetch from
			// starting the lookup round trip; items still goes on to the size check below.
			if (MyStrandsController.communicator.getConnectionState() != OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED) {
				// lookups the tracks!
				MyStrandsController.communicator.lookupTracks(items);
			}
			
		}catch(Throwable t){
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
					message = LocalizationSupport.getMessage("Error_getting_user_history");
					MyStrandsController.showError(message);
				}
				else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED){
	            	message = LocalizationSupport.getMessage("Operation_cancelled");
					MyStrandsController.showError(message);
					}
			}
			return;
		}
		
		// Only an empty non-null Vector is reported; null skips this block and is handed to
		// setContents.
		if(items != null){
			if(items.size()==0){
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
						message = LocalizationSupport.getMessage("Error_getting_user_history");
						MyStrandsController.showError(message);
					}
					else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED){
		            	message = LocalizationSupport.getMessage("Operation_cancelled");
						MyStrandsController.showError(message);
						}
				}
				return;
			}
		}
 
		aTrackList.setContents(items);
		aDialog.DismissDialog();
	}

}
