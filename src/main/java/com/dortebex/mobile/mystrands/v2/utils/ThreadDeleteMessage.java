/*
 * Deletes one message on a background thread. run shows a modal dialog, passes the message's id to
 * the communicator's deleteMessage, dismisses the dialog, reports the outcome and refreshes the
 * given message list. If deleteMessage throws, the error text comes from the https permission and
 * the connection state, and run returns before the refresh.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSMessage;
import com.dortebex.mobile.mystrands.view.MSMessageList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

public class ThreadDeleteMessage extends Thread {

	MSMessage aMessage;
	MSMessageList aMessageList = null;
	/**
	 * Construct the threading object
	 */
	public ThreadDeleteMessage(MSMessage aMessage, MSMessageList aList) {
		super();
		this.aMessage = aMessage;
		this.aMessageList= aList;
	}

	public void run() {
		
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Deleting_Message"), MSShowModalDialog.DELETINGMESSAGE_DIALOG);
		aDialog.ShowDialog();
		
		// deleteMessage takes a vector of ids, so the single message id is wrapped as one Integer
		// in a vector sized for exactly that element.
		Vector v = new Vector(1);
		v.addElement(new Integer(aMessage.messageId));
		boolean res = false;
		try{
		    res = MyStrandsController.communicator.deleteMessage(v);
		}catch(Throwable ex){
		    // The dialog is dismissed on both the exception path and the normal path, before any
		    // error or info is shown.
		    aDialog.DismissDialog();

		    String message = null;
		    // Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
		     
		    if(val != 1){
		      
		        message = LocalizationSupport.getMessage("Connection_is_not_allowed");
		    }
		    else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

		        message = LocalizationSupport.getMessage("Connection_Error_Deleting_Message");
		    }
		    else {
		        message = LocalizationSupport.getMessage("Message_don't_deleted_correctly");
		    }

			MyStrandsController.showError(message);
			return;
		}
		aDialog.DismissDialog();
		if (res){
			MyStrandsController.showInfo(LocalizationSupport.getMessage("Message_deleted_correctly"));
		} else {
			MyStrandsController.showError(LocalizationSupport.getMessage("Message_don't_deleted_correctly"));
		}
		// Reached only when deleteMessage returned: a true and a false result both refresh the
		// list, but an exception does not.
		aMessageList.RefreshView();
	}
}
