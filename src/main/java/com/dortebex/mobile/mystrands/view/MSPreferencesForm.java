/*
 * Shows a form for editing account and general settings, filled from ApplicationData by
 * initFormContents and rebuilt by the Reset command. commandAction handles the commands: Save
 * switches the form into the validating state and hands it to a new ThreadValidatingUser, Back
 * pops the view stack, and Create Account asks the platform to open a web page. While the state is
 * FORM_STATE_VALIDATING, every command is ignored. The state is read and written only through
 * getState and setState, which lock on one static object shared by all instances.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.v2.utils.ThreadValidatingUser;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * @see Form
 * 
 */
public class MSPreferencesForm extends Form
implements CommandListener, MSView
{
    //states this form can be in
    public static final short FORM_STATE_INIT = 0x00;
    /**
     * Cancel and validating are set by commandAction; done is not set anywhere in this class.
     */
    public static final short FORM_STATE_CANCEL = 0x01;
    public static final short FORM_STATE_DONE = 0x02;
    public static final short FORM_STATE_VALIDATING=0x03;

    //usage variants of this form
    public static final short USAGE_NORMAL=0x00;
    /**
     * Startup usage can only be set through the two-argument constructor.
     */
    public static final short USAGE_STARTUP=0x01;

    /**
     * Starts in the init state and changes only through setState.
     */
    private short state = FORM_STATE_INIT;
    private short usage = USAGE_NORMAL;
    /**
     * Passed to ThreadValidatingUser when Save is pressed; it stays false for forms made with the
     * no-argument constructor.
     */
    private boolean isInit = false;

    //the fields on the form
    public TextField emailTextField = new TextField (LocalizationSupport.getMessage
														("Email"),"",128,TextField.EMAILADDR);
    /**
     * Holds at most 32 characters; the PASSWORD constraint masks what is typed.
     */
    public TextField passwordTextField =new TextField (LocalizationSupport.getMessage
														("Password"),"",32,TextField.PASSWORD);

    /**
     * A MULTIPLE group with a single entry acts as a checkbox, whose index 0 mirrors
     * ApplicationData.storePassword.
     */
    public ChoiceGroup storePassword =
    new ChoiceGroup(LocalizationSupport.getMessage("Store_password_in_memory_of_device"), Choice.MULTIPLE);
    public TextField   currentVolume;
    public TextField   recommendationLimit;
    public ChoiceGroup visibleChoice;

    //create the commands for the form
    public Command okCommand;
    public Command resetCommand;
    public Command createAccountCommand;
    public Command cancelCommand;

    //constructor for the form
    public MSPreferencesForm ()
    {
        super (LocalizationSupport.getMessage("Preferences"));

        //create the password choicegroup
        this.storePassword.append(LocalizationSupport.getMessage("Store_password?"),null);

        // A maximum size of 2 limits entry to two digits, 0 to 99. The "5" default is replaced by
        // initFormContents before the form is shown.
        this.currentVolume =
        new TextField(LocalizationSupport.getMessage("Volume_level"),"5",2,TextField.NUMERIC);
        this.recommendationLimit =
        new TextField(LocalizationSupport.getMessage("Recommendation_Size:")
        													,"10",2,TextField.NUMERIC);
        // Single-entry checkbox mirroring ApplicationData.userIsVisible.
        this.visibleChoice =
        new ChoiceGroup(LocalizationSupport.getMessage("Visible_to_Friends:"),Choice.MULTIPLE);
        this.visibleChoice.append(LocalizationSupport.getMessage("Visible?"),null);
        //create commands
        this.okCommand = new Command (LocalizationSupport.getMessage("Save"),
        						Command.ITEM, 0);
        // Priorities 0 to 3 set the menu order; in MIDP a lower number means higher priority, so
        // Save is placed first.
        this.resetCommand = new Command(LocalizationSupport.getMessage("Reset"),
								Command.ITEM, 1);
        this.createAccountCommand =
        	    new Command (LocalizationSupport.getMessage("Create_Account"),
								Command.ITEM, 2);
		this.cancelCommand = new Command (LocalizationSupport.getMessage("Back"),
								Command.BACK, 3);

        //set up the fields for the first usage
        this.initFormContents();

        //add the commands
        this.addCommand(this.okCommand);
        this.addCommand(this.resetCommand);
        this.addCommand(this.createAccountCommand);
        this.addCommand(this.cancelCommand);

        //our comamndlistener
        this.setCommandListener(this);
    }

      //constructor for the form
      public MSPreferencesForm (short usage,boolean isInit) {
          // Builds the same fields and commands as the no-argument constructor, but also records
          // usage and isInit.
          super(LocalizationSupport.getMessage("Preferences"));
  
          //create the password choicegroup
          this.storePassword.append(LocalizationSupport.getMessage("Store_password?"),null);
  
          this.currentVolume =
          new TextField(LocalizationSupport.getMessage("Volume_level"),
			  										"5",2,TextField.NUMERIC);
          this.recommendationLimit =
          new TextField(LocalizationSupport.getMessage("Recommendation_Size:"),
			  				"10",2,TextField.NUMERIC);
          this.visibleChoice =
          new ChoiceGroup(LocalizationSupport.getMessage("Visible_to_Friends:"),
			  					Choice.MULTIPLE);
          this.visibleChoice.append(LocalizationSupport.getMessage("Visible?"),null);
          //create commands
          this.okCommand = new Command (LocalizationSupport.getMessage("Save"),
			  									Command.ITEM, 0);
          this.resetCommand = new Command(LocalizationSupport.getMessage("Reset"),
			  									Command.ITEM, 1);
          this.createAccountCommand =
      	    new Command (LocalizationSupport.getMessage("Create_Account"),
								Command.ITEM, 2);
		  this.cancelCommand = new Command (LocalizationSupport.getMessage("Back"),
			  									Command.BACK, 3);
          	this.usage = usage;
          	this.isInit = isInit;
  
          //set up the fields for the first usage
          this.initFormContents();
  
          //add the commands
          this.addCommand(this.okCommand);
          this.addCommand(this.resetCommand);
          this.addCommand(this.createAccountCommand);
          this.addCommand(this.cancelCommand);
  
          //our comamndlistener
          this.setCommandListener(this);
      }


    /**
     * Empties the form, then appends all items again in a fixed order, copying current values from
     * ApplicationData. Because Reset calls this too, any unsaved edits are discarded.
     */
    private void initFormContents () {

        // remove old contents for a reset
        if (this.size() > 0)
            this.deleteAll();

        this.append (LocalizationSupport.getMessage("Account_Settings:"));
        this.emailTextField.setString(ApplicationData.emailAddr);
        this.append (this.emailTextField);

        this.passwordTextField.setString(ApplicationData.password);
        this.append (this.passwordTextField);

        this.storePassword.setSelectedIndex(0, ApplicationData.storePassword);
        this.append (this.storePassword);

        // The number is turned into text by concatenation. A value of 100 or more gives three
        // characters, which exceeds the field's size of 2, and TextField.setString then throws
        // IllegalArgumentException.
        this.currentVolume.setString(ApplicationData.volumeLevel+"");
        this.append (LocalizationSupport.getMessage("General_Settings:"));
        this.append (this.currentVolume);
        this.recommendationLimit.setString(ApplicationData.recommendationLimit+"");
        this.append (this.recommendationLimit);

        this.visibleChoice.setSelectedIndex(0,ApplicationData.userIsVisible);
        this.append (this.visibleChoice);

    }

    public void commandAction(Command command, Displayable screen) {
        // Ignoring commands here keeps a second Save from starting another validation thread, and
        // keeps Back or Reset from changing the form while a check is running.
        if (this.getState() == FORM_STATE_VALIDATING) {
            return;
        }

        if (command == this.cancelCommand) {

            //set back the state and go back to the top of the stack
            this.setState(FORM_STATE_CANCEL);
            ModelStack.popAndDisplay ();

        } else if (command == this.okCommand) { //validate and save the data in a separate thread

            //set current state into validating mode
            this.setState(FORM_STATE_VALIDATING);
            // The thread is stored on the controller, and each Save replaces the previous
            // reference.
            MyStrandsController.aThreadValidateUser = new ThreadValidatingUser (this,isInit);
            MyStrandsController.aThreadValidateUser.start();

        } else if (command == this.resetCommand) {

            this.initFormContents();    //reset to basic settings
        }
        else if (command == this.createAccountCommand) {

            // platformRequest asks the device to open the address; ConnectionNotFoundException
            // means the platform cannot handle the request.
            try {
            MyStrandsController.midlet.platformRequest(
            								"http://www.vendor.example");
            } catch (ConnectionNotFoundException e) {
    		    // checkPermission also returns 0 for denied and -1 for undetermined; both go to
    		    // the "not allowed" message.
    		    int val = MyStrandsController.midlet.checkPermission(
    		    								"javax.microedition.io.Connector.https");
                // 1 means the permission is allowed
                if(val != 1) {
                    MyStrandsController.showError(LocalizationSupport.getMessage(
                    	"Connection_is_not_allowed"));
                } else {
                    MyStrandsController.showError(
                    	LocalizationSupport.getMessage(
                    	"Network_unavailable._Please_retry_later."));
                }
            }
        }
    } // end -- commandAction(Command,Displayable)

    /**
     * Static, so one lock is shared by every instance of the form.
     */
    private final static Object stateLockObj =new Object();
    public short getState () {
        synchronized (MSPreferencesForm.stateLockObj) {
            return this.state;
        }
    }


    public void setState (short newState) {
        synchronized (MSPreferencesForm.stateLockObj) {
            this.state = newState;
        }
    }


	/**
	 * Returns the view type
	 * @return int
	 */
	public int getViewType(){
		// Constant from MSView that identifies this view type.
		return MSPREFERENCESFORM_VIEW;	
	}

	//Free the resources for this view
	public void freeResources(){
	}

} // end -- MSPreferencesForm
