package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSMessage;
import com.dortebex.mobile.mystrands.view.MSMessageList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Vector;

/**
 * This class marks a specified message as read in a separate thread. A modal
 * dialog is shown while the message is being marked as read.
 */
public class ThreadMarkAsReadMessage extends Thread{

	MSMessage aMessage;
	MSMessageList aMessageList = null;
	
	public ThreadMarkAsReadMessage(MSMessage aMessage, MSMessageList aMessageList){
		this.aMessage = aMessage;
		this.aMessageList = aMessageList;
	}
	
	/**
	 * Waits a second first, as the other list threads do, so the list that Back asked for is on
	 * screen when the dialog records the screen to return to.
	 */
	public void run(){
		try { Thread.sleep(1000); } catch (InterruptedException e) { }
		MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Marking_as_Read..."),
				MSShowModalDialog.MARKINGASREAD_DIALOG);
		// shows the dialog while marking the message as read
		aDialog.ShowDialog();
		
		// creates a Vector with the message id
		Vector v = new Vector(1);
		// markAsReadMessage takes a Vector of ids; this sends a one-element list holding this
		// message's id.
		v.addElement(new Integer(aMessage.messageId));
		
		// marks the message as read at server level
		boolean res = false;
		try {
			res = MyStrandsController.communicator.markAsReadMessage(v);
		} catch (Throwable ex){
			aDialog.DismissDialog();
			String message = null;
			// MIDP returns 1 only when allowed; 0 and -1 pick the not-allowed message.
			int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (val != 1 ){
		    // Permission denied
					message = LocalizationSupport.getMessage("Connection_is_not_allowed");
		    } else{
		    	// Permission granted. Check network
		    	if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED){
		        	// With permission granted, connection state 2 is a connection error; any other
		        	// failure gets the message of a false result.
		        	message = LocalizationSupport.getMessage("Connection_Error_Marking_as_Read_Message");
			    } else {
			    	message = LocalizationSupport.getMessage("Message_don't_marked_as_read_correctly");
			    }
		    }
		    
			MyStrandsController.showError(message);

		    return;
		}
		
		aDialog.DismissDialog();
		
		// Permission is checked again after the call returned; when it is not allowed, the server
		// result is not shown and the list is not refreshed.
		int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
		
		if (val != 1 ){
			// Permission denied
			MyStrandsController.showError(LocalizationSupport.getMessage("Connection_is_not_allowed"));
	        return;
	    }
		
		// res is the server's answer: true shows info and false an error, and in both cases the
		// list is refreshed after.
		if (res) {
			MyStrandsController.showInfo(LocalizationSupport.getMessage("Message_marked_as_read"));
			} else {
			MyStrandsController.showError(LocalizationSupport.getMessage("Message_don't_marked_as_read_correctly"));
		}
		aMessageList.RefreshView();
	}

}
