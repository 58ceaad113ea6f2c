package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The main menu for (my) music management
 * 
 * 
 */
public class MSMyMusicMenu extends List implements CommandListener, ModelStackable,  MSView
{

	// //// private member variable declarations
	/******************************************/
	/**
	* Open command for displaying the selected music category
	*/
	private static Command Open = new Command(LocalizationSupport.getMessage
		("Open"), Command.ITEM, 2);
	/**
	* Synchronize command for asking whether to build the library
	*/
	private static Command Synchronize = new Command(LocalizationSupport.getMessage
		("Synchronize"), Command.ITEM, 2);
	/**
	* Command for displaying the preferences form
	*/
	private static Command Settings = new Command(LocalizationSupport.getMessage
		("Settings"), Command.ITEM, 2);
	/**
	* Returns to the previous view
	*/
	private static Command Back = new Command(LocalizationSupport.getMessage
		("Back"), Command.BACK, 2);
	/**
	* Exits the application
	*/
	private static Command Exit = new Command(LocalizationSupport.getMessage
		("Exit"), Command.ITEM, 2);

	// //// Constructor/Destructor Methods (including factory)
	/******************************************/
	/**
	* Basic constructor
	*/
	public MSMyMusicMenu() {

		// construct the super class, and instance of this call
		super(LocalizationSupport.getMessage("My_Music"), List.IMPLICIT, new String[]
			{ LocalizationSupport.getMessage("Tracks"),
			  LocalizationSupport.getMessage("Albums"),
			  LocalizationSupport.getMessage("Artists"),
			  LocalizationSupport.getMessage("Genres"),
			  LocalizationSupport.getMessage("Playlists") },
			  new Image[]{ResourceManager.get_trackIcon(),
			  	ResourceManager.get_albumIcon(),
			  	ResourceManager.get_artistIcon(),
			  	ResourceManager.get_genreIcon(),
			  	ResourceManager.get_playlistIcon()});
		// add the commands for the view
		this.addCommand(Open);
		this.addCommand(Synchronize);
		this.addCommand(Settings);
		this.addCommand(Exit);
		this.addCommand(Back);
		this.setCommandListener(this);
		// The flags array must be at least as long as the list. The list has five items, so the
		// sixth entry is ignored.
		this.setSelectedFlags(new boolean[]{false, false, false, false, false, false});
		this.setFitPolicy(List.TEXT_WRAP_OFF);
		//Sets the current track ticker on the list view
		this.setTicker(MyStrandsController.get_currentTrackTicker());

	} // end -- constructor

	
	/**
	 * Rebuilds the menu from a stack entry. The entry's type must be 6, the value
	 * toModelStackElement writes.
	 */
	public MSMyMusicMenu(ModelStackElement mse){
		this();
		
		// Stack element type 6 identifies this menu. It must stay equal to the value used in
		// toModelStackElement, or restoring from the stack throws.
		if(mse.viewElementType != ModelStackElement.VIEW_TYPE_MYMUSICMENU){
			throw new IllegalArgumentException(LocalizationSupport.getMessage
											("MSMyMusicMenu:_mse_was_not_a_MSMyMusicMenu"));
		}
	}
	// /////// Protected Methods
	/******************************************/
	/** */
	public void commandAction(Command command, Displayable displayable) {
		if (command == List.SELECT_COMMAND || command == Open) {
			// The case numbers follow the order of the item strings passed to the constructor.
			// Reordering the items means renumbering these cases.
			switch (this.getSelectedIndex()) {
			case 0:
			//My Songs option selected 
				MyStrandsController.trackList.ResetSelectedState();
			    MyStrandsController.ChangeView(MyStrandsController.trackList,true);	    
				break;
			case 1:
			// my albums option selected
				MyStrandsController.albumList.ResetSelectedState();
			    MyStrandsController.ChangeView(MyStrandsController.albumList,true);
				break;
			case 2:
			// my artists option selected
				MyStrandsController.artistList.ResetSelectedState();
				MyStrandsController.ChangeView(MyStrandsController.artistList,true);
				break;
			case 3:
			// my genres option selected
				MyStrandsController.genresList.ResetSelectedState();
				MyStrandsController.ChangeView(MyStrandsController.genresList,true);
				break;
			case 4:
			// my Playlists option selected
				MSPlaylistList playlistList = new MSPlaylistList();

				MyStrandsController.ChangeView(playlistList,true);
				break;
			}

		} else if (command == Synchronize) {
			// SYNCHRONIZE
			MSShowQuestionDialog aQDialog = new MSShowQuestionDialog(
					LocalizationSupport.getMessage(
					"Would_you_like_to_build_your_library?"),
					MSShowQuestionDialog.BUILDLIBRARY_DIALOG);
			// The dialog type tells this question apart from the exit question, which uses EXITAPPLICATION_DIALOG.
			aQDialog.ShowDialog();
		
		} else if (command == Settings) {
			// this method will display the settings list
			MSPreferencesForm form = new MSPreferencesForm();
			MyStrandsController
					.ChangeView(form, true);
		}else if (command == Exit) {
			// Exit this application ,show dialog
			MSShowQuestionDialog aQDialog = new MSShowQuestionDialog(
					LocalizationSupport.getMessage(
					"Exit_Social_Player?"),
					MSShowQuestionDialog.EXITAPPLICATION_DIALOG);
			aQDialog.ShowDialog();

		} else if (command == Back) {
			// Back returns to whatever view is on top of the model stack.
			ModelStack.popAndDisplay();
		}

	} // end -- commandAction()

	/** @see ModelStackable#toModelStackElement() */
	public ModelStackElement toModelStackElement() {
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_MYMUSICMENU);

	} // end -- toElement()

	/**
	 * Returns the menu's view type
	 * @return int
	 */
	public int getViewType() {
		// The view type (12) is a separate numbering from the stack element type (6) and is not
		// interchangeable with it.
		return MSMYMUSICMENU_VIEW;
	} // end -- getViewType()


	/**
	 * Frees the resources allocated for the current view
	 */
	public void freeResources() {
	}

} // end -- MSMyMusicMenu

// EOF
