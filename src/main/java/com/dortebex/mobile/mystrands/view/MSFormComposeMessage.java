/*
 * A form for writing a message, with recipient, title and body fields; it serves both new messages
 * and replies. A non-blank recipient passed to the constructor marks the form as a reply, and this
 * decides whether Back returns to the shown message or to the message list. Send hands the message
 * list and this form to a ThreadComposeMessage, whose handle is kept in MyStrandsController.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadComposeMessage;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class MSFormComposeMessage extends Form
      implements CommandListener, MSView {
    /**
     * The fields are public. The recipient and title accept at most 64 characters, and the body
     * accepts 256.
     */
    public TextField to = new TextField(LocalizationSupport.getMessage("To:"), "", 64, TextField.ANY);
    public TextField title = new TextField(LocalizationSupport.getMessage("Title:"), "", 64, TextField.ANY);
    public TextField body = new TextField(LocalizationSupport.getMessage("Body:"), "", 256, TextField.ANY);
    MSMessageList aMessageList;
    MSFormShowMessage aForm;
    /**
     * True when the constructor received a non-blank recipient. Back uses it to pick its target,
     * and it is never changed afterwards.
     */
    private boolean isReply;
    public Command      sendCommand = new Command(LocalizationSupport.getMessage("Send"),
  				Command.ITEM,
  				2);
    public Command      clearCommand = new Command(LocalizationSupport.getMessage("Clear"),
				Command.ITEM,
				2);
    public Command      backCommand = new Command(LocalizationSupport.getMessage("Back"),
				Command.BACK,
				2);

    public MSFormComposeMessage(MSMessageList aMessageList,String to,MSFormShowMessage aForm){
      super(LocalizationSupport.getMessage("Compose"));
      this.aMessageList = aMessageList;
      this.aForm = aForm;
      if(!Utilities.isBlank(to)){
    	this.to.setString( to);
    	isReply = true;
      }else{
    	  isReply = false;
      }
      if (this.size() > 0) {
        this.deleteAll();
      }

      this.append(this.to);
      this.append(this.title);
      this.append(this.body);

      this.addCommand(sendCommand);
      this.addCommand(clearCommand);
      this.addCommand(backCommand);
      this.setCommandListener(this);

    }

    /**
     * Clear empties all three fields, including a prefilled reply recipient, but isReply stays
     * set.
     */
    public void clearForm(){
      this.to.setString( "");
      this.title.setString("");
      this.body.setString("");
    }

    public void commandAction(Command c, Displayable d){

      if (c == backCommand) {
    	  // A reply goes back to the message it answers; a new message goes back to the list.
    	  if(isReply)
    		  MyStrandsController.ChangeView(this.aForm, false);
    	  else
    		  MyStrandsController.ChangeView(this.aMessageList, false);
      } else if (c == clearCommand) {
    	  this.clearForm();
      } else if (c == sendCommand) {
    	 // Sending does not switch the view here. The message list and this form are given to the
    	 // thread.
    	 MyStrandsController.aThreadComposeMessage = new ThreadComposeMessage(aMessageList, this);
    	 MyStrandsController.aThreadComposeMessage.start();
      }
    }

    public int getViewType() {
        return MSFORMCOMPOSEMESSAGE_VIEW;
    }

    public void freeResources() {
    }
}
