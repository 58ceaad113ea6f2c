/*
 * A read-only form that shows one message's sender, title and body, separated by spacers as wide
 * as the form and 2 pixels high. Reply opens a compose form prefilled with the sender that returns
 * here. Delete hands the list and the message to a question dialog. Back returns to the message
 * list and, only for an unread message, then starts a ThreadMarkAsReadMessage whose handle is kept
 * in MyStrandsController.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSMessage;
import com.dortebex.mobile.mystrands.v2.utils.ThreadMarkAsReadMessage;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class MSFormShowMessage extends Form
		implements CommandListener, MSView {
	    /**
	     * The labels are localized per instance, and the texts are filled from the message in the
	     * constructor.
	     */
	    StringItem from = new StringItem(LocalizationSupport.getMessage("From:"), "");
	    StringItem title = new StringItem(LocalizationSupport.getMessage("Title:"), "");
	    StringItem body = new StringItem(LocalizationSupport.getMessage("Body:"), "");
	    MSMessageList aMessageList;
	    MSMessage aMessage;
	    public Command replyCommand = new Command(LocalizationSupport.getMessage("Reply"),
	  				Command.ITEM,
	  				2);
	    public Command deleteCommand = new Command(LocalizationSupport.getMessage("Delete"),
				Command.ITEM,
				2);
	    public Command backCommand = new Command(LocalizationSupport.getMessage("Back"),
				Command.BACK,
				2);

	    public MSFormShowMessage(MSMessage aMessage, MSMessageList aMessageList) {
	      super(LocalizationSupport.getMessage("Message"));
	      this.aMessageList = aMessageList;
	      this.aMessage = aMessage;
	      if (this.size() > 0) {
	        this.deleteAll();
	      }

	      // The text is taken directly from the MSMessage fields, without any blank check.
	      from.setText(aMessage.from);
	      title.setText(aMessage.title);
	      body.setText(aMessage.body);

	      this.append(new Spacer(getWidth(),2));
	      this.append(from);
	      this.append(new Spacer(getWidth(),2));
	      this.append(title);
	      this.append(new Spacer(getWidth(),2));
	      this.append(body);

	      this.addCommand(replyCommand);
	      this.addCommand(deleteCommand);
	      this.addCommand(backCommand);
	      this.setCommandListener(this);

	    }

	    public void commandAction(Command c, Displayable d){

	    	if(c == replyCommand){
	    		// Passing this form and the sender makes the compose form a reply whose Back
	    		// returns here, as long as the sender is not blank.
	    		MSFormComposeMessage aForm = new MSFormComposeMessage(this.aMessageList, this.aMessage.from,this);
	    		MyStrandsController.ChangeView(aForm,false);
	    	}
	    	else if(c == deleteCommand){
	    		 MSShowQuestionDialog aQuestionDialog = new MSShowQuestionDialog(LocalizationSupport.getMessage("Would_you_like_to_delete_this_message?"),
	    				 				       MSShowQuestionDialog.DELETEMESSAGE_DIALOG);
	    		 // The dialog receives both the list and the message, so this form itself deletes
	    		 // nothing.
	    		 aQuestionDialog.SetMessageData(this.aMessageList,this.aMessage);
	             aQuestionDialog.ShowDialog();
	    	}

	      // This is a separate if rather than an else-if. Only one command arrives per call, so
	      // the branches never both run.
	      if (c == this.backCommand){
	    	  MyStrandsController.ChangeView(this.aMessageList,false);
	    	  // The message is marked as read on leaving, after the view switch, and only when
	    	  // isRead is false.
	    	  if(!this.aMessage.isRead){
	    		  MyStrandsController.aThreadMarkAsReadMessage = new ThreadMarkAsReadMessage(this.aMessage, this.aMessageList);
	    		  MyStrandsController.aThreadMarkAsReadMessage.start();
	    	  }
	      }
	    }

	    public int getViewType() {
	        return MSFORMSHOWMESSAGE_VIEW;
	    }

		public void freeResources() {
		}


	  }
