/*
 * Loads the user's messages into a message list on a background thread. run waits one second,
 * shows a modal dialog and calls the communicator's getUserMessages. On success the vector goes to
 * the list's setContents before the dialog is dismissed. An exception or an empty result instead
 * dismisses the dialog and may show an error based on the https permission and the connection
 * state.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.view.MSMessageList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

public class ThreadGettingMessages extends Thread {

	private MSShowModalDialog aDialog;
	private MSMessageList aMessageList;

	public ThreadGettingMessages(MSMessageList aMessageList){
		super();
		this.aMessageList = aMessageList;
	}

	public void run() {
        
        try{
            // The pause comes before the dialog is created; an interruption only prints its stack
            // trace, and the load goes ahead.
            Thread.sleep(1000);
        }catch(InterruptedException ex){
            ex.printStackTrace();
        }
	    
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Searching_for_Messages"), MSShowModalDialog.SEARCHINGMESSAGES_DIALOG);
		aDialog.ShowDialog();
		Vector messages = null;
		try{
		    messages = MyStrandsController.communicator.getUserMessages();
		}catch(Throwable t){

		    aDialog.DismissDialog();
			String message = null;
			
			// Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
			 
  			// A permission other than 1 is checked first. After that only a FAILED or CANCELLED
  			// connection state produces a message, and any other state returns with no error
  			// shown.
  			if(val != 1){
  			  
  			    message = LocalizationSupport.getMessage("Connection_is_not_allowed");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

  			   	message = LocalizationSupport.getMessage("Error_Getting_Messages");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED ){ // operation cancelled

  			   	message = LocalizationSupport.getMessage("Operation_cancelled");
				MyStrandsController.showError(message);
			}

			return;
		}
		
		// Only an empty, non-null vector takes this branch; a null vector goes on to setContents.
		if(messages != null && messages.size() == 0){
		    
		    aDialog.DismissDialog();
		    String message = null;
		    
		    // Gets the permission javax.microedition.io.Connector.https (1 = allowed)
		    int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
			 
  			if(val != 1){
		      
  			    message = LocalizationSupport.getMessage("Connection_is_not_allowed");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

  			   	message = LocalizationSupport.getMessage("Error_Getting_Messages");
				MyStrandsController.showError(message);
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_CANCELLED ){ // operation cancelled

  			   	message = LocalizationSupport.getMessage("Operation_cancelled");
				MyStrandsController.showError(message);
			}

			return;
		}
		
		// The contents are set while the dialog is still up, and the dialog is dismissed only
		// afterwards.
		aMessageList.setContents(messages);
	    aDialog.DismissDialog();
	}
}
