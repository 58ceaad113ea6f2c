/*
 * Adds a contact relation on a background thread, taking the id and category either from an
 * add-contact form or from a user object, whose name becomes the id and whose category is the
 * localized "influences". run validates both strings and looks the id up through the controller's
 * communicator. Only a real user (non-null, msId not -1) goes on to the relation check and
 * addRelation under a modal dialog. Outcomes are reported by showError or by a TimerShowAlert on a
 * fresh Timer.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.view.MSAddContactForm;
import com.dortebex.mobile.mystrands.view.MSContactsList;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Timer;

public class ThreadAddUser extends Thread {
	
	MSAddContactForm aForm;
	MSUser aUser;
	/**
	 * Form mode: aUser stays null, and that is the test run uses to read the id and category from
	 * the form fields.
	 */
	public ThreadAddUser(MSAddContactForm aForm) {
		super();
		this.aForm = aForm;
		this.aUser = null;
	}
	
	/**
	 * User mode: aForm stays null, so every form reset in run is skipped and a successful add ends
	 * on a newly filled contacts list.
	 */
	public ThreadAddUser(MSUser aUser){
	    super();
	    this.aForm = null;
	    this.aUser = aUser;
	}
	public void run(){
			
        String id = "";
        String category = "";
        
        if (aUser != null){
            
            id = aUser.name;
            category = LocalizationSupport.getMessage("influences");
            
        }else{
        
    		id = aForm.idTextField.getString();
    		category = aForm.category.getString();
		}
		// We validate the input
		if (Utilities.isBlank(id)){
			
			MyStrandsController.showError(LocalizationSupport.getMessage("Blank_Alias/Email._Please_re-enter."));
			return;
		}
		if (Utilities.isBlank(category)){
			
			MyStrandsController.showError(LocalizationSupport.getMessage("Blank_Category._Please_re-enter."));
			return;
		}
		MSUser newUser = null;
		try{
	        
		    newUser = MyStrandsController.communicator.lookupUser(id);
		}catch(Throwable ex){

		    String message = null;
		    // Gets the permission javax.microedition.io.Connector.https (1 = allowed)
			int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");
			 
			// checkPermission returns 1 when allowed, 0 when denied and -1 when undetermined, so
			// both of the last two give the not-allowed message. Only with the permission granted
			// does the connection state tell a network failure apart from any other lookup error.
			if(val != 1){
			  
		        message = LocalizationSupport.getMessage("Connection_is_not_allowed");
			}
			else if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED ){ // connection error

			    message = LocalizationSupport.getMessage("Connection_Error_Adding_Contact");
			}
			else {
			    message = LocalizationSupport.getMessage("User_not_added_correctly");
			}
			
			MyStrandsController.showError(message);
			return;
		}
		
		// A null result and an msId of -1 both mean the id matched no user, and both end in the
		// same form reset and error.
		if(newUser != null){
		    if(newUser.msId == -1){ // user not found
	
		        if (aForm != null){
		            aForm.initFormContents();
		        }
				MyStrandsController.showError(LocalizationSupport.getMessage("Invalid_Alias/Email._Please_re-enter"));
				return;
			}else{
	
				newUser.category = category;
				MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Adding_Contact..."), MSShowModalDialog.ADDINGUSER_DIALOG);
				aDialog.ShowDialog();
				// The relation test runs while the dialog is up, and each branch dismisses it
				// before scheduling its alert.
				if (!MyStrandsController.communicator.isUserRelation(newUser)) {
					boolean res = MyStrandsController.communicator.addRelation(newUser);
					aDialog.DismissDialog();
					if(res){
					    Timer aTimer = new Timer();
						TimerShowAlert aSA = new TimerShowAlert(true, LocalizationSupport.getMessage("Friend_added_correctly"));
						// The alert fires 500 ms later, after the view change below has been
						// requested and before the list's thread (after its one second) shows its
						// dialog, which then waits for the alert to close.
						aTimer.schedule(aSA, 500);
	 				}else{
					    Timer aTimer = new Timer();
  						TimerShowAlert aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("User_not_added_correctly"));
  						aTimer.schedule(aSA, 500);
					}
					
					// We Update the Community List
					MSContactsList aContactsList = new MSContactsList();
					// User mode fills and shows a new contacts list; form mode pops the model
					// stack and displays the entry beneath.
					if (aUser != null){
					    
					    aContactsList.fillAndShow(false);
					    
					}else {		    
						
						// We update the stack
						ModelStack.popAndDisplay();			    
				   }
				} else {
					aDialog.DismissDialog();
					Timer aTimer = new Timer();
					TimerShowAlert aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("The_user_is_already_an_influence"));
					aTimer.schedule(aSA, 1000);
					
					if (aForm != null){
					    aForm.initFormContents();
					}
				}
			}
		}else{
		    if (aForm != null){
		        aForm.initFormContents();
		    }
			MyStrandsController.showError(LocalizationSupport.getMessage("Invalid_Alias/Email._Please_re-enter"));
		}
		
	}
}
