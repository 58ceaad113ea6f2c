/*
 * A form where the user types an alias or email and a category for a new contact. The three
 * commands are static, so every instance shares the same Command objects. Because the form listens
 * to itself, these objects can be compared by identity in commandAction. Add hands the whole form
 * to a new ThreadAddUser, Clear empties both fields, and Back pops the model stack.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.v2.utils.ThreadAddUser;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class MSAddContactForm extends Form implements CommandListener, MSView {
	public final static Command okCommand = new Command(LocalizationSupport.getMessage("Add"),Command.SCREEN, 2);
	public final static Command clearCommand = new Command(LocalizationSupport.getMessage("Clear"),Command.SCREEN, 2);
	public final static Command cancelCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);

	/**
	 * Both fields accept any text up to 128 characters. They are public, and the form itself is
	 * what ThreadAddUser receives.
	 */
	public TextField idTextField = new TextField(LocalizationSupport.getMessage("Alias/Email"), "", 128, TextField.ANY);
	public TextField category = new TextField(LocalizationSupport.getMessage("Category"), "", 128, TextField.ANY);
	
	public MSAddContactForm() {
		super(LocalizationSupport.getMessage("Add_Contact"));
		initFormContents();
		append(idTextField);
		append(category);
		addCommand(okCommand);
		addCommand(clearCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Sets both fields to empty. The constructor calls it once, and the Clear command calls it
	 * again.
	 */
	public void initFormContents() {
		idTextField.setString("");
		category.setString("");
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == cancelCommand) {
			ModelStack.popAndDisplay();
		} else if (command == clearCommand) {
			initFormContents();
		} else if (command == okCommand) {
			// Each Add press creates a new thread and overwrites the controller's reference. Only
			// the most recent thread stays reachable from there.
			MyStrandsController.aThreadAddUser = new ThreadAddUser(this);
			MyStrandsController.aThreadAddUser.start();
		}
	}
	
	public int getViewType() {
		return MSADDCONTACTFORM_VIEW;
	}
	public void freeResources() {
		
	}
}
