/*
 * Shows a progress alert with an endlessly running gauge while a background task runs, set up by
 * one of the dialog type constants. For each type, the constructor decides whether the user may
 * cancel. Cancelable types get a Cancel command and never time out; the others get no command and
 * a fixed timeout instead. ShowDialog waits for any other alert to leave the screen, records the
 * screen beneath it and then displays the dialog. DismissDialog and Cancel return to that recorded
 * screen, so ShowDialog must run before either of them.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.util.Logger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public class MSShowModalDialog extends Alert implements CommandListener,MSView{

      /**
       * An indefinite, continuously running gauge, so no progress value has to be updated.
       */
      Gauge aIndicator = null;
      Command  aCancelCommand = null; 
 	  private int aDialogType;
 	  private boolean isDialogCancelable;
      Displayable   aDisplayable;

      public final static int BUILDINGLIBRARY_DIALOG         = 0;
      public final static int GETTINGRECS_DIALOG             = 1;
      public final static int GETTINGWHOSLISTENING_DIALOG    = 2;
      public final static int STREAMINGCLIP_DIALOG           = 3;
      public final static int SYNCHRONIZINGLIBRARY_DIALOG    = 4;
      public final static int GETTINGUSERHISTORY_DIALOG      = 5;
      public final static int GETTINGCONTACTS_DIALOG         = 6;      
      public final static int VALIDATINGUSER_DIALOG          = 7;
      public final static int ADDINGUSER_DIALOG              = 8;
      public final static int DELEGINGUSER_DIALOG            = 9;
      public final static int SEARCHINGMESSAGES_DIALOG       = 10;
      public final static int DELETINGMESSAGE_DIALOG         = 11;
      public final static int SENDMESSAGE_DIALOG             = 12;
      public final static int GETTINGTAGS_DIALOG             = 13;
      public final static int MARKINGASREAD_DIALOG           = 14;
    


     public MSShowModalDialog(String text, int aDialogType){
         // The title is copied from the screen shown at construction, and ShowDialog copies it
         // again at display time.
         super(MyStrandsController.display.getCurrent().getTitle(), text,ResourceManager.get_modalDialogIcon(), null);
         aIndicator = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);        
        
        // Dialog timer
        this.setTimeout(Alert.FOREVER);
        // Set indegefate indicator
        this.setIndicator(aIndicator);
        // cancel command
        aCancelCommand = new Command(LocalizationSupport.getMessage("Cancel"),Command.CANCEL,2);
        this.setCommandListener(this);
     	
        // Timeout in milliseconds, used only for the types that cannot be cancelled.
        int mytimeout = 0;
     	switch (aDialogType) {
         	case BUILDINGLIBRARY_DIALOG:
         		isDialogCancelable = false;
     		    // 600000 ms, so a library build dialog closes itself after ten minutes.
     		    mytimeout = 600000;
     		    break;
     	    case GETTINGRECS_DIALOG:
     	    case GETTINGWHOSLISTENING_DIALOG:
                isDialogCancelable = true; 
             	break;
     	    case STREAMINGCLIP_DIALOG:
     	    	isDialogCancelable = true;
     	    	mytimeout = 250000;
     	    	break;
     	    case SYNCHRONIZINGLIBRARY_DIALOG:
     	    	isDialogCancelable = false;
     		    mytimeout = 600000;
     		    break;
     	    case GETTINGUSERHISTORY_DIALOG:
     	    case GETTINGCONTACTS_DIALOG:
     	    case SEARCHINGMESSAGES_DIALOG:
     	    	isDialogCancelable = true;
     	    	break;
     	    case VALIDATINGUSER_DIALOG:
     	    case ADDINGUSER_DIALOG:
     	    case DELEGINGUSER_DIALOG:
     	    	// Non-cancelable user operations close after 60000 ms, which is one minute.
     	    	mytimeout = 60000;  
     	    	isDialogCancelable = false;
     	    	break;
     	    case DELETINGMESSAGE_DIALOG:
     	    case SENDMESSAGE_DIALOG:
         	case MARKINGASREAD_DIALOG:
         		mytimeout = 60000;  
         		isDialogCancelable = false;
     	    	break;
     	    case GETTINGTAGS_DIALOG:
         		isDialogCancelable = true;
     	    	break;         	
         }
     	// Example: GETTINGRECS_DIALOG gets Cancel and keeps Alert.FOREVER, while
     	// VALIDATINGUSER_DIALOG gets no Cancel and a 60000 ms timeout.
     	if (isDialogCancelable)    			
	       this.addCommand(aCancelCommand);
	    else
	       this.setTimeout(mytimeout);	       

	    // The parameter shadows the field until this assignment, and commandAction later reads the
	    // field.
	    this.aDialogType = aDialogType;
     }


     public void ShowDialog() {
    	 this.setTitle(MyStrandsController.display.getCurrent().getTitle());
    	 // wait until no other alert is on screen
    	 while ( MyStrandsController.display.getCurrent() instanceof Alert) { 
             try { Thread.sleep(1000);} catch (InterruptedException ie){} 
         } 

    	 
    	 // The screen under the dialog is cast to MSView when leaving, so it must implement
    	 // MSView.
    	 aDisplayable = MyStrandsController.display.getCurrent();
    	 Logger.debug("ShowDialog aDisplayable= " + aDisplayable.getTitle());
    	 MyStrandsController.ChangeView(this,false);
     }

     
     public void DismissDialog() {
    	 
	     MyStrandsController.ChangeView(((MSView)aDisplayable),false);
     }
     

     public void commandAction(Command command, Displayable displayable) {
    	 Logger.debug("commandAction: " + displayable.toString()); 
    	 if (command == aCancelCommand){
    		 // Network fetches cancel the pending HTTP request and go back to the recorded screen.
    		 // Streaming only cancels the player and leaves the view as it is. Every other type
    		 // ignores Cancel.
    		 switch (aDialogType){
    		 case GETTINGRECS_DIALOG:
    		 case GETTINGWHOSLISTENING_DIALOG:
    		 case GETTINGUSERHISTORY_DIALOG:
	     	 case GETTINGCONTACTS_DIALOG:
	     	 case SEARCHINGMESSAGES_DIALOG:
	     	 case GETTINGTAGS_DIALOG:
    			     MyStrandsController.communicator.CancelCurrentHttpRequest();
    			     MyStrandsController.ChangeView(((MSView)aDisplayable),false);
    			     break;
    		 case STREAMINGCLIP_DIALOG:
	     	    	 Logger.debug("Cancel in ModalDialog: STREAMINGCLIP_DIALOG ");
	     	    	 MyStrandsController.asyncPlayer.cancelStreaming();
	     	    	 break;
	     	 case VALIDATINGUSER_DIALOG:
	     	 case ADDINGUSER_DIALOG:
	     	 case DELEGINGUSER_DIALOG:
	     	 case DELETINGMESSAGE_DIALOG:	     	    	
	     	 case SENDMESSAGE_DIALOG:
	     	 case MARKINGASREAD_DIALOG:	     	    	 
     		 default:	    			     
	    			     break;
	    	 
	         }
    		
    	 }
    }
     
     public int getViewType() {
		return MSSHOWMODALDIALOG_VIEW;
    }
     
      public void freeResources(){
          return;
     }
   

}
