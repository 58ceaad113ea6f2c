/*
 * Fetches recommendations for one track on its own thread and puts them into a recommendations
 * list. run waits one second, shows a modal dialog, asks the shared communicator for tracks, then
 * either fills the list or reports why nothing came back. A thrown failure and an empty result are
 * reported the same way: the HTTPS permission is checked first, and only if it is granted is the
 * connection state read to choose between an error and a cancelled message. The dialog is
 * dismissed on every path before returning.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.view.MSRecommendationsList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

/**
 * This class creates a thread to get the recommendations
 */
public class ThreadGettingRecs extends Thread{
	
	private MSShowModalDialog aDialog;
	private MSTrack aTrack;
	
	private MSRecommendationsList aRecList;
	
	/**
	 * Only stores the track and the target list; the request is made once the thread is started.
	 */
	public ThreadGettingRecs(MSTrack aTrack, MSRecommendationsList aRecList){
		this.aTrack = aTrack;
		this.aRecList = aRecList;
	}
	
	public void run(){
		try {
			
			// Small delay before showing the modal dialog
			Thread.sleep(1000);
			} catch(InterruptedException ex){
				ex.printStackTrace();
		}
		
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Getting_Recs..."), MSShowModalDialog.GETTINGRECS_DIALOG);
		aDialog.ShowDialog();

		// The shared controller flag is raised before the request starts, so it stays true even
		// when the request then fails.
		MyStrandsController.continueDownloadingImages = true;
		
		Vector items = null;
		
		// Any Throwable from the request, errors included, lands in the catch below, which reports
		// and returns without touching the list.
		try{			
			// Gets the recommendations for the selected track
			items = MyStrandsController.communicator.recommendTracks(aTrack);
			
		}catch(Throwable t){
			aDialog.DismissDialog();
			String message = null;
			
			int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
				
			// MIDlet.checkPermission returns 1 only when the permission is granted, so denied (0)
			// and not yet known (-1) both get the not-allowed message.
			if (val != 1 ){
				// Permission denied
				message = LocalizationSupport.getMessage("Connection_is_not_allowed");	
				MyStrandsController.showError(message);
			} else{
				//Permission granted. Check network
				if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED){
					message = LocalizationSupport.getMessage("Error_getting_Recs!");
					MyStrandsController.showError(message);
				}
				else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED){
	            	message = LocalizationSupport.getMessage("Operation_cancelled");
					MyStrandsController.showError(message);
					}
			}
			return;
		}
		
		// Only a non-null Vector with zero elements takes the reporting path; a null result skips
		// this block and is passed to setContents unchanged.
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
						message = LocalizationSupport.getMessage("Error_getting_Recs!");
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
		
		// Sets the items in MSRecommendationsList
		aRecList.setContents(items);

		Logger.debug("After ThreadGettingRecs setContets");
		aDialog.DismissDialog();
	}

}
