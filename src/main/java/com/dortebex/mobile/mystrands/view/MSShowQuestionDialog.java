/*
 * Asks a yes or no question and, on Yes, runs the action chosen by the dialog type: building the
 * library, exiting, or deleting a message, a contact or playlists. The caller builds it with a
 * type constant and passes the data for delete types through the matching setter. It then calls
 * ShowDialog, which records the current screen. Either answer first returns to that screen, and
 * Yes then starts a worker thread, a timer task or the exit.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSMessage;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.v2.utils.ThreadBuildLibrary;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDeleteMessage;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDeleteUser;
import com.dortebex.mobile.mystrands.v2.utils.TimerDeletePlaylist;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MSShowQuestionDialog extends Alert  implements CommandListener,MSView{

     Command  aYesCommand = null; 
     Command  aNoCommand  = null;   
     /**
      * Screen shown when ShowDialog ran. DismissDialog returns to it, so it must implement MSView.
      */
     private Displayable   aDisplayable;
     
 	 /**
 	  * Data for the delete types, filled by the setters below; each field stays null unless its
 	  * setter ran before the user answers.
 	  */
 	 private MSMessageList aMessageList;
     private MSMessage aMessage; //message
     private MSContactsList aContactsList; 
     private MSUser aUser; //contact
     private Vector selectedPlaylists; 
     private MSPlaylistList aPlaylist;
     

     public final static int SYNCHRONIZELIBRARY_DIALOG  = 0;
     public final static int BUILDLIBRARY_DIALOG        = 1;
     public final static int EXITAPPLICATION_DIALOG     = 2;
     public final static int DELETEMESSAGE_DIALOG       = 3;
     public final static int DELETEUSER_DIALOG          = 4;
     public final static int DELETEPLAYLIST_DIALOG      = 5;

     private int aDialogType;
     

     public MSShowQuestionDialog(String text, int aDialogType) {
         super("", text,ResourceManager.get_questionDialogIcon(), null);

         aYesCommand = new Command(LocalizationSupport.getMessage("Yes"),Command.OK,2);
         aNoCommand = new Command(LocalizationSupport.getMessage("No"),Command.CANCEL,2);  
         this.addCommand(aYesCommand);
         this.addCommand(aNoCommand);
         this.setCommandListener(this);

         // The dialog waits for an answer.
         this.setTimeout(Alert.FOREVER);
         this.aDialogType = aDialogType; 
     }

     public void ShowDialog() {
    	 aDisplayable = MyStrandsController.display.getCurrent();
    	 MyStrandsController.ChangeView(this,false);
     }

     
     public void DismissDialog() {
	     MyStrandsController.ChangeView(((MSView)aDisplayable),false);
     }
     
     
     //All the types of messages
     
     public void SetMessageData(MSMessageList aMessageList, MSMessage aMessage) {
    	 this.aMessageList = aMessageList;
    	 this.aMessage     = aMessage;    	 
     }
     
     public void SetContactsData(MSContactsList aContactsList, MSUser aUser) {
    	 this.aContactsList = aContactsList;
    	 this.aUser     = aUser;    	      	 
     }
     
     public void SetPlaylistData(Vector aSelectedPlaylists, MSPlaylistList aPlaylist) {
    	 this.selectedPlaylists = aSelectedPlaylists;
    	 this.aPlaylist         = aPlaylist;    	      	 
     }
     

 	public void commandAction(Command command, Displayable displayable) {

 		    // Dismissed before any action, so a view chosen below replaces the recorded screen
 		    // rather than being covered by it.
 		    DismissDialog(); // Hide Question Dialog Now
 		    
	     // Only Yes triggers an action; No leaves just the dismissal done above.
	     if (command == aYesCommand) {
	    	    switch (aDialogType) { 
		    		// Both library types start the same ThreadBuildLibrary with both flags false.
		    		case SYNCHRONIZELIBRARY_DIALOG: // synchronizing is rebuilding (RebuildLibrary syncs)
		    		case BUILDLIBRARY_DIALOG:
		    		         // start building library now
		    				 MyStrandsController.aThreadBuildLibrary = new ThreadBuildLibrary(false,false);
		    				 MyStrandsController.aThreadBuildLibrary.start();
		    		         break;
	
			    	case EXITAPPLICATION_DIALOG:
		    					 MyStrandsController.midlet.exitMIDlet();
	    		    			 break;
	    		    			 
			    	case DELETEMESSAGE_DIALOG:
			    		// The message list is shown before the delete thread starts, and the
			    		// thread receives that list.
			    		MyStrandsController.ChangeView(aMessageList,false);
			    		MyStrandsController.aThreadDeleteMessage = new ThreadDeleteMessage(aMessage,aMessageList);
			    		MyStrandsController.aThreadDeleteMessage.start();
	    		    	break;
	    		    	
			    	case DELETEUSER_DIALOG:	    	     		 
			    		MyStrandsController.aThreadDeleteUser = new ThreadDeleteUser(aUser, aContactsList);
			    		MyStrandsController.aThreadDeleteUser.start();	    		
					   	break; 
					   	
			    	case DELETEPLAYLIST_DIALOG:	  
			    		
			    		DismissDialog();
			    		// Playlist deletion runs as a TimerDeletePlaylist 500 ms later on a new
			    		// Timer, not at once.
			    		Timer aTimer = new Timer();
			    		 TimerDeletePlaylist aTDP = new TimerDeletePlaylist(selectedPlaylists, aPlaylist);
			    		 aTimer.schedule(aTDP,500);
			    		 
			    		
					   	break; 
	    		} 
			    
    
	     } else if (command == aNoCommand) {
	     }
   }

 	
    public int getViewType() {
		return MSSHOWQUESTIONDIALOG_VIEW;
    }
     
      public void freeResources(){
          return;
     }

 	
 	
}
