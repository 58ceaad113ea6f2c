/*
 * Retrieves the users listening to a given track on a background thread and fills a
 * who's-listening list with them. After a one-second wait it shows a modal dialog, sets the shared
 * image download flag, and calls the communicator once. A thrown failure or an empty Vector leads
 * to the same report: the HTTPS permission check picks the not-allowed message, otherwise the
 * connection state picks the users error or the cancelled message. The dialog is dismissed on
 * every exit.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.mystrands.view.MSWhosListeningList;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

/**
 * This class creates a thread to get the who is listening for a track
 */
public class ThreadGettingWhosListening extends Thread{
	private MSShowModalDialog aDialog;
	private MSTrack aTrack;
	
	private MSWhosListeningList aUserList;
	
	/**
	 * Stores both arguments only; the request is made once the thread is started.
	 */
	public ThreadGettingWhosListening(MSTrack aTrack, MSWhosListeningList aUserList) {
		this.aTrack = aTrack;
		this.aUserList = aUserList;
	}
	
	public void run(){
		try {
			
			// Small delay before showing the modal dialog
			Thread.sleep(1000);
			} catch(InterruptedException ex){
				ex.printStackTrace();
		}
		
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Getting_Users..."), MSShowModalDialog.GETTINGWHOSLISTENING_DIALOG);
		aDialog.ShowDialog();

		MyStrandsController.continueDownloadingImages = true;
		
		Vector items = null;
		
		try{				
			// gets the users listening for track
			items = MyStrandsController.communicator.getWhosListening(aTrack);
			
		}catch(Throwable t){
			aDialog.DismissDialog();
			String message = null;
			
			int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
				
			// checkPermission yields 1 only for granted; any other value takes this branch.
			if (val != 1 ){
				// Permission denied
				message = LocalizationSupport.getMessage("Connection_is_not_allowed");	
				MyStrandsController.showError(message);
			} else{
				//Permission granted. Check network
				if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED){
					message = LocalizationSupport.getMessage("Error_getting_Users!");
					MyStrandsController.showError(message);
				}
				else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED){
	            	message = LocalizationSupport.getMessage("Operation_cancelled");
					MyStrandsController.showError(message);
					}
			}
			return;
		}	
		
		// A null items skips this check and is passed straight to setContents; only zero elements
		// are reported.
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
						message = LocalizationSupport.getMessage("Error_getting_Users!");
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
		
		// sets the contents in the MSWhosListeningList
		aUserList.setContents(items);
		
		// Dismissed only after setContents returns, so the dialog stays up while the list is
		// filled.
		aDialog.DismissDialog();
	}

}
