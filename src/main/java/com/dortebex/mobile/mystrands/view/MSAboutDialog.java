/*
 * Builds a form that shows localized developer, application and version labels, with spacers
 * between them and a centered image from the resource manager below. The form is its own command
 * listener. Its only command, Back, pops the model stack to return to the previous view. The view
 * type is a fixed number, and freeResources does nothing.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class MSAboutDialog extends Form implements CommandListener, MSView {
	StringItem developerName;
	StringItem applicationName;
	StringItem versionNumer;
	ImageItem poweredBy;
	public Command backCommand;

	public MSAboutDialog() {
		super(LocalizationSupport.getMessage("About"));
		
		developerName = new StringItem(LocalizationSupport.getMessage("Developer_name"), "");
		applicationName = new StringItem(LocalizationSupport.getMessage("Application_name"), "");
		versionNumer = new StringItem(LocalizationSupport.getMessage("Version_number"), "");
		poweredBy = null;
		backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);
		
		// Clears any existing items before appending, so the item order below always starts from
		// an empty form.
		if (this.size() > 0)
			this.deleteAll();

		developerName.setText(LocalizationSupport.getMessage("MyStrands"));
		applicationName.setText(LocalizationSupport.getMessage("Social_Player"));
		versionNumer.setText(LocalizationSupport.getMessage("2.0"));

		// Each spacer spans the full form width, so the next item starts on its own row. Heights
		// of 4 and 3 pixels set the vertical gaps.
		this.append(new Spacer(this.getWidth(), 4));
		this.append(developerName);
		this.append(new Spacer(this.getWidth(), 3));
		this.append(applicationName);
		this.append(new Spacer(this.getWidth(), 3));
		this.append(versionNumer);
		this.append(new Spacer(this.getWidth(), 3));
		// The empty label gives the image no caption, and LAYOUT_NEWLINE_AFTER ends the row after
		// it.
		poweredBy = new ImageItem("",ResourceManager.get_poweredByImage(), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null);
		this.append(poweredBy);
		
		this.addCommand(backCommand);
		this.setCommandListener(this);

	}

	/**
	 * Only the back command is handled. Any other command is ignored.
	 */
	public void commandAction(Command c, Displayable displayable) {
		if (c == backCommand) {
			ModelStack.popAndDisplay();
		}
	}

	public int getViewType() {
		return 8;
	}
	public void freeResources() {
		
	}

}
