/*
 * Sends a message on a background thread from the to, title and body fields of a compose form,
 * then returns to the given message list. run rejects a blank recipient, confirms through
 * lookupUser that the recipient exists and checks the https permission. Only then does it call
 * sendMessage under a modal dialog. A failed lookup picks its error from the permission and the
 * connection state, and an unknown recipient clears the form and shows an error without leaving
 * it.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.view.MSFormComposeMessage;
import com.dortebex.mobile.mystrands.view.MSMessageList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Timer;

public class ThreadComposeMessage extends Thread {

	MSMessageList aList;
	MSFormComposeMessage aForm;
	/**
	 * Construct the threading object
	 */
	public ThreadComposeMessage(MSMessageList aList, MSFormComposeMessage aForm) {
		super();
		this.aList = aList;
		this.aForm = aForm;
	}

	public void run() {
			
		String to = "";
		String title = "";
		String body = "";
		 
		// All three fields are read up front, so aForm must be non-null for run to get this far.
		to = aForm.to.getString();
		title = aForm.title.getString();
		body = aForm.body.getString();
		
		// Only the recipient is checked here; a blank title or body is passed to sendMessage as it
		// is.
		if (Utilities.isBlank(to)){
			MyStrandsController.showError(LocalizationSupport.getMessage("Please_input_a_valid_destinatary"));
			return;
		}
		
		// We test that the user exists
		MSUser newUser = null;
		try{
		    
		    newUser = MyStrandsController.communicator.lookupUser(to);
		}catch(Throwable ex){

		    String message = null;
		    // Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
		     
		    // Any checkPermission result other than 1 (denied 0 or undetermined -1) takes
		    // precedence over the connection state when the message is chosen.
		    if(val != 1){
		      
		        message = LocalizationSupport.getMessage("Connection_is_not_allowed");
		    }
		    else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

		        message = LocalizationSupport.getMessage("Connection_Error_Sending_Message");
		    }
		    else {
		        message = LocalizationSupport.getMessage("Delivery_of_message_failed");
		    }

		    MyStrandsController.showError(message);
        	return;
		}
		
		// The permission is checked again after a lookup that threw nothing, so sending is refused
		// whenever https is not allowed.
		int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
		 
		if(val != 1){
		  
  			MyStrandsController.showError(LocalizationSupport.getMessage("Connection_is_not_allowed"));
  			return;
		}
    	
		
		if(newUser != null){
			if(newUser.msId == -1){ // We receive userID = -1 if not found
 
			    if(aForm != null){
			        aForm.clearForm();
			    }
			    MyStrandsController.showError(LocalizationSupport.getMessage("Invalid_Alias/Email._Please_re-enter"));
			}else{
    
    			MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Sending_Message..."), MSShowModalDialog.SENDMESSAGE_DIALOG);
    			aDialog.ShowDialog();
    			// The message is addressed with the to string as typed; the looked-up user serves
    			// only as an existence check.
    			boolean res = MyStrandsController.communicator.sendMessage(to, title, body);
    			aDialog.DismissDialog();
    			// Both outcomes schedule their alert 1000 ms later on its own Timer, so the view
    			// change below is requested before either alert fires.
    			if(res){
    			    Timer aTimer = new Timer();
    				TimerShowAlert aSA = new TimerShowAlert(true, LocalizationSupport.getMessage("Message_sent_correctly"));
    				aTimer.schedule(aSA, 1000);
    			}else{
    			    Timer aTimer = new Timer();
    				TimerShowAlert aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("Delivery_of_message_failed"));
    				aTimer.schedule(aSA, 1000);
    			}
    			
    			// We show the previous View
    			MyStrandsController.ChangeView(aList, false);
			}
		}else{
		    if(aForm != null){
		        aForm.clearForm();
		    }

		    MyStrandsController.showError(LocalizationSupport.getMessage("Invalid_Alias/Email._Please_re-enter"));
		}
	}
}
