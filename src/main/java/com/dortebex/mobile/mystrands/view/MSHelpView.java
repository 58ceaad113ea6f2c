/*
 * Shows the localized help text in a small plain system font on a form whose only command, Back,
 * pops the model stack.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class MSHelpView extends Form implements CommandListener, MSView {
    Font font = null;
    StringItem helpText = new StringItem("", "");
    public Command backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);

    public MSHelpView() {

        super(LocalizationSupport.getMessage("Help"));

        if (size() > 0) deleteAll();

        String text = LocalizationSupport.getMessage("Help_Text");
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        helpText.setText(text);
        // The font set here is what makes the help text render small; the label stays empty.
        helpText.setFont(font);

        append(helpText);

        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Any command other than Back is ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand)
            ModelStack.popAndDisplay();
    }

    public int getViewType() {
        return MSHELP_VIEW;
    }

    public void freeResources() { }

}
