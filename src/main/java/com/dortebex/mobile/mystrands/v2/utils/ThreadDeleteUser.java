/*
 * Removes a contact relation on a background thread. A modal dialog stays up around the
 * communicator's removeRelation call. If that call throws, an error is chosen from the https
 * permission and the connection state. Otherwise an info or error message is followed by a refresh
 * of the given contacts list.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.view.MSContactsList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

public class ThreadDeleteUser extends Thread {

	MSUser aUser;
	MSContactsList aContactsList = null;
	
	/**
	 * Construct the threading object
	 */
	public ThreadDeleteUser(MSUser aUser, MSContactsList aContactList) {
		super();
		this.aUser = aUser;
		this.aContactsList=aContactList;
	}

	public void run() {
			
		
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Deleting_user..."), MSShowModalDialog.DELEGINGUSER_DIALOG);
		aDialog.ShowDialog();
		
		boolean res = false;
		try{
		    res = MyStrandsController.communicator.removeRelation(aUser);
		}catch(Throwable ex){
		    aDialog.DismissDialog();

		    String message = null;
		    // Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
		     
		    // A checkPermission result other than 1 (denied 0 or undetermined -1) takes precedence
		    // over the connection state when the message is picked.
		    if(val != 1){
		      
		        message = LocalizationSupport.getMessage("Connection_is_not_allowed");
		    }
		    else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

		        message = LocalizationSupport.getMessage("Connection_Error_Deleting_Contact");
		    }
		    else {
		        message = LocalizationSupport.getMessage("User_not_deleted_correctly");
		    }

			MyStrandsController.showError(message);
			return;
		}
		
		aDialog.DismissDialog();
		if (res){
			MyStrandsController.showInfo(LocalizationSupport.getMessage("Friend_deteted_correctly"));
		} else {
			MyStrandsController.showError(LocalizationSupport.getMessage("User_not_deleted_correctly"));
		}
		// Reached only when removeRelation returned, whether it returned true or false; after an
		// exception the list is not refreshed.
		aContactsList.RefreshView();
	}
}
