/*
 * Validates the credentials typed into a preferences form against the server and, on success,
 * stores them with the other settings. run reads and checks the form fields first, shows a modal
 * dialog only once they pass, calls validateUser, then persists the data and pops back to the
 * previous screen unless isInit is set. Every failing path puts the form back into FORM_STATE_INIT
 * so it can be submitted again; success sets FORM_STATE_DONE last. Messages come either from
 * showError at once or from a TimerShowAlert scheduled on a new Timer.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.view.MSPreferencesForm;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.openstrands.OpenStrandsDelegateJ2ME;

import java.util.Timer;

/**
 * This class creates a thread to validate the user and store the preferences
 */
public class ThreadValidatingUser extends Thread{
	MSPreferencesForm aForm;
	boolean isInit;

	public ThreadValidatingUser(MSPreferencesForm aForm, boolean isInit){
		this.aForm = aForm;
		this.isInit = isInit;
	}
	
	public void run(){
		
		String email = aForm.emailTextField.getString();
		String password = aForm.passwordTextField.getString();
		// The defaults of 5 never reach persist: each parse below either overwrites its variable
		// or returns.
		int recLimit = 5;
		int volumeLevel = 5;

		if (Utilities.isBlank(email) || Utilities.isBlank(password)) {
			aForm.setState(MSPreferencesForm.FORM_STATE_INIT);
			MyStrandsController.showError(LocalizationSupport.getMessage("Missing_Email_or_Password._Please_re-enter."));
			return;
		} else {

			try{
				// Any integer parses, including zero or negatives; only a non-numeric string such
				// as "ten" is rejected.
				recLimit = Integer.parseInt((aForm.recommendationLimit.getString()));
			}catch(NumberFormatException nfe){
				aForm.setState(MSPreferencesForm.FORM_STATE_INIT);
				MyStrandsController.showError(LocalizationSupport.getMessage("Rec_Limit_must_be_Numeric_value"));
				return;
			}

			try{
				volumeLevel = Integer.parseInt((aForm.currentVolume.getString()));
				// Bounds are inclusive: "0" and "10" pass, while "11" or "-1" get the timed alert
				// after 500 ms.
				if (volumeLevel < 0 || volumeLevel > 10) {
					aForm.setState(MSPreferencesForm.FORM_STATE_INIT);
					// Displays a timed alert
					Timer aTimer = new Timer();
					TimerShowAlert aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("Volume_level_must_be_a_value_between_0_and_10"));
					aTimer.schedule(aSA, 500);
					return;
				}
			}catch(NumberFormatException nfe){
				aForm.setState(MSPreferencesForm.FORM_STATE_INIT);
				MyStrandsController.showError(LocalizationSupport.getMessage("Volume_level_must_be_a_numeric_value"));
				return;
			}

			// The dialog appears only after the local checks pass, so the early returns above have
			// no dialog to dismiss.
			MSShowModalDialog aDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Validating_user..."), MSShowModalDialog.VALIDATINGUSER_DIALOG);
			aDialog.ShowDialog();

			MSUser user = null;
			try{
				// validates the user
				user = MyStrandsController.communicator.validateUser(email, password);
			}catch(Throwable t){
				aDialog.DismissDialog();
				String message = null;

				int val = MyStrandsController.midlet.checkPermission("javax.microedition.io.Connector.https");

				if (val != 1 ){
					// Permission denied
					message = LocalizationSupport.getMessage("Connection_is_not_allowed");
				} else{
					// Permission granted. Check network
					if(MyStrandsController.communicator.getConnectionState() == OpenStrandsDelegateJ2ME.CONNECTION_FAILED){
						message = LocalizationSupport.getMessage("Connection_Error_Validating_User");
					} else {
						// Any other failure of the call gets the text the form shows when Create
						// Account fails.
						message = LocalizationSupport.getMessage("Network_unavailable._Please_retry_later.");
					}
				}
				aForm.setState(MSPreferencesForm.FORM_STATE_INIT);
				MyStrandsController.showError(message);
				return;
			}

			// A null user returned without a throw is reported as a wrong email or password.
			if(user == null){
				aForm.setState(MSPreferencesForm.FORM_STATE_INIT);
				aDialog.DismissDialog();
				// Displays a timed alert
				Timer aTimer = new Timer();
				TimerShowAlert aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("Invalid_Email_or_Password._Please_re-enter"));
				aTimer.schedule(aSA, 500);

				return;
			} else{
				aDialog.DismissDialog();
				// Only the first option of each choice group is checked.
				boolean userIsVisible = aForm.visibleChoice.isSelected(0);
				boolean storeData = aForm.storePassword.isSelected(0);
				ApplicationData.persist(email, password, volumeLevel, recLimit, user, ApplicationData.libraryId,
						userIsVisible, storeData);
				// With isInit true the model stack is not popped, so the current screen stays
				// displayed.
				if(!isInit){
					ModelStack.popAndDisplay();

				}

				// Displays a timed alert
				Timer aTimer = new Timer();
				TimerShowAlert aSA = new TimerShowAlert(true, LocalizationSupport.getMessage("Settings_Updated_Successfully"));
				aTimer.schedule(aSA, 1500);

				// The state is set right after the alert is scheduled; the alert itself fires 1500
				// ms later.
				aForm.setState(MSPreferencesForm.FORM_STATE_DONE);
			}
		}// else for the values of  email or password
		return;
	}

}
