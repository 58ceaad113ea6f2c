/*
 * Loads the user's contact relations into a contacts list on a background thread. run waits one
 * second, shows a modal dialog, sets the controller's continueDownloadingImages flag and calls
 * getUserRelations. A non-empty result goes to the list's setContents before the dialog is
 * dismissed. An exception or an empty result dismisses the dialog and may show an error chosen
 * from the https permission and the connection state.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.view.MSContactsList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

public class ThreadGettingMyCommunity extends Thread {

	private MSShowModalDialog aDialog;
	private MSContactsList aContactsList;
	
	public ThreadGettingMyCommunity(MSContactsList aContactsList){
		super();
		this.aContactsList = aContactsList;
	}

	public void run() {
        
		// We wait for the dialog to be enabled
		try{
		    Thread.sleep(1000);
		}catch(InterruptedException e){
		}
			
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Getting_Contacts..."), MSShowModalDialog.GETTINGCONTACTS_DIALOG);
		aDialog.ShowDialog();
		 
		// A ThreadDownloadImages chain reads this flag before starting each next download. Setting
		// it true here lets such chains run to the end of their URL vector unless something sets
		// it false.
		MyStrandsController.continueDownloadingImages = true; 
		Vector items = null;
		
		try{
		    items = MyStrandsController.communicator.getUserRelations();
		}catch(Throwable t){

		    aDialog.DismissDialog();
			String message = null;
			
			// Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
			 
  			// With the permission granted, only a FAILED or CANCELLED connection state shows a
  			// message; any other state returns silently after the dialog closes.
  			if(val != 1){
  			    
  			  message = LocalizationSupport.getMessage("Connection_is_not_allowed");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

  			  message = LocalizationSupport.getMessage("Error_Getting_Contacts");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED ){ // operation cancelled

  			  message = LocalizationSupport.getMessage("Operation_cancelled");
				MyStrandsController.showError(message);
			}

			return;
		}
		
		// Only an empty, non-null vector takes this branch; a null one goes on to setContents.
		if(items != null && items.size() == 0){
		    
		    aDialog.DismissDialog();
		    String message = null;
		    
		    // Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
			 
  			if(val != 1){
				  
  			    message = LocalizationSupport.getMessage("Connection_is_not_allowed");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

  			   message = LocalizationSupport.getMessage("Error_Getting_Contacts");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED ){ // operation cancelled

  			   message = LocalizationSupport.getMessage("Operation_cancelled");
				MyStrandsController.showError(message);
			}

			return;
		}
		
		aContactsList.setContents(items);
	    aDialog.DismissDialog();
	    
	}
}
