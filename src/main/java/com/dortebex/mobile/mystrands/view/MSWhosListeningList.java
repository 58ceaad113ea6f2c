/*
 * Lists the users who are listening to the currently playing track, labelled with how long ago
 * each one played it, and lets the user act on the selected entry. Loading is asynchronous:
 * fillAndShow and RefreshView start a ThreadGettingWhosListening, handing it this list, and
 * setContents rebuilds the rows from a Vector of MSUser and then starts a ThreadDownloadImages for
 * the users' thumbnail URLs. The list shares state with the rest of the app through static fields
 * on MyStrandsController: the current thread references and the continueDownloadingImages flag,
 * which freeResources clears. Row order and aUserList order match, and commandAction relies on
 * this to map a selected index to a user.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadAddUser;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDownloadImages;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingWhosListening;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MSWhosListeningList extends List implements CommandListener,
		ModelStackable, MSView
{

	/**
	 * The commands are static, so every instance shares them, and their labels are resolved
	 * through LocalizationSupport once, when the class loads.
	 */
	private static Command Refresh = new Command (LocalizationSupport.getMessage("Refresh"),Command.ITEM,2);	
	private static Command AddFriend = new Command (LocalizationSupport.getMessage("Add_Friend"),Command.ITEM,2);
	private static Command GetPlayHistory = new Command(LocalizationSupport.getMessage("Get_Play_History"),Command.ITEM,2);
	private static Command ViewUserProfile = new Command(LocalizationSupport.getMessage("View_User_Profile"),Command.ITEM,2);
	private static Command NowPlaying = new Command (LocalizationSupport.getMessage("Now_Playing"),Command.ITEM,2);
	private static Command Discovery = new Command (LocalizationSupport.getMessage("Discovery"),Command.ITEM,2);
	private static Command Settings = new Command (LocalizationSupport.getMessage("Settings"),Command.ITEM,2);
	private static Command Back = new Command(LocalizationSupport.getMessage("Back"),Command.BACK,2);
	private static Command Exit = new Command(LocalizationSupport.getMessage("Exit"),Command.ITEM,2);
	
	/**
	 * Applied to each row in setContents to give every entry the same small plain font.
	 */
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * Holds the users from the last non-null setContents call; element i is the user shown in row
	 * i. It stays null until setContents runs with data.
	 */
	private Vector aUserList;
	
	/**
	 * Builds an empty implicit list with no data loaded. Turning text wrap off keeps each user on
	 * a single row.
	 */
	public MSWhosListeningList()
	{
		super(LocalizationSupport.getMessage("Who's_Listening"),List.IMPLICIT,new String[0],new Image[0]);
		this.addCommand(Refresh);
		this.addCommand(AddFriend);
		this.addCommand(GetPlayHistory);
		this.addCommand(ViewUserProfile);
		this.addCommand(NowPlaying);
		this.addCommand(Discovery);
		this.addCommand(Settings);
		this.addCommand(Exit);
		this.addCommand(Back);
		this.setCommandListener(this);
		this.setFitPolicy(List.TEXT_WRAP_OFF);
		aUserList = null;
		
	}
	
	/**
	 * Restores the view from a model stack entry. Only the view type is stored, so the data is
	 * fetched again for whatever track is playing now, with isBack set to true.
	 */
	public MSWhosListeningList (ModelStackElement mse)
	{
		this();
		// 8 is the model stack type of this list
		if (mse.viewElementType != ModelStackElement.VIEW_TYPE_WHOSLISTVIEW)
			throw new IllegalArgumentException ("");
		else
		{
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			if (currentTrack != null)
				fillAndShow(currentTrack,true);
			else
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first")); 
		}
	}
	
	/**
	 * A fetch starts only when the track's msId passes idCanGetRecommendations; otherwise an info
	 * message appears and the displayed view does not change. isBack false shows this view with
	 * ChangeView(..., true), and isBack true uses false. The new thread replaces any reference the
	 * controller held before.
	 */
	public void fillAndShow (MSTrack aTrack, boolean isBack)
	{
		if (Utilities.idCanGetRecommendations(aTrack.msId))
		{
			if (!isBack)
				MyStrandsController.ChangeView(this,true);
			else
				MyStrandsController.ChangeView(this,false);
			MyStrandsController.aThreadGettingWhosListening = new ThreadGettingWhosListening (aTrack,this);
			MyStrandsController.aThreadGettingWhosListening.start();
		}
		else
			MyStrandsController.showInfo(LocalizationSupport.getMessage("None_available"));
	}
	
	/**
	 * Always clears the old rows first. A null vector leaves the list empty but keeps the previous
	 * aUserList. Each label has the form "name (time ago)" and uses the default icon until images
	 * arrive. The URLs are collected in row order, and the download thread starts at index 0.
	 */
	public void setContents(Vector users) 
	{
		if (this.size()> 0)
			this.deleteAll();
		if (users != null)
		{
			aUserList = users;
			Vector urlList = new Vector();
			for (int idx = 0; idx < aUserList.size(); idx++)
			{
				MSUser user = (MSUser)aUserList.elementAt(idx);
				String itemLabel = Utilities.nonBlankString(user.name);
				String timeAgo = GetTimeAgoString(user);
				itemLabel = itemLabel + " (" + timeAgo + ")";
				this.append(itemLabel,ResourceManager.get_defaultWhosIcon());
				urlList.addElement(user.thumbnailPhotoURI);
				this.setFont(idx,font);
			}
			// Skipped for an empty result, or when freeResources has cleared the controller flag.
			if (aUserList.size() > 0 && MyStrandsController.continueDownloadingImages)
			{
				MyStrandsController.aThreadDownloadImages = new ThreadDownloadImages (this,urlList,0,false);
				MyStrandsController.aThreadDownloadImages.start();
				
			}
		}
	}
	
	/**
	 * Re-reads the current track instead of reusing the one that first filled the list, and does
	 * not change the view. Both failure paths clear the rows so users from an earlier track do not
	 * stay on screen.
	 */
	public void RefreshView() 
	{
		MSTrack aTrack = MSPlayer.getCurrentTrackPlaying();
		if (aTrack != null)
		{
			if (Utilities.idCanGetRecommendations(aTrack.msId))
			{
				MyStrandsController.aThreadGettingWhosListening = new ThreadGettingWhosListening (aTrack,this);
				MyStrandsController.aThreadGettingWhosListening.start();
			}
			else
			{
				this.deleteAll();
				MyStrandsController.showInfo(LocalizationSupport.getMessage("None_available"));
			}
		}
		else
		{
			this.deleteAll();
			MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first")); 
		}
	}
	
	/**
	 * An EndTime of 0 means the user is playing now. Otherwise the largest nonzero unit is chosen.
	 * For example, a difference of 7,500,000 ms gives 7500 s, 125 min and 2 h, with 0 days, so the
	 * result is 2 plus the "hours" and "ago" messages. The singular form is used only for exactly
	 * 1, and 0 seconds takes the plural.
	 */
	public String GetTimeAgoString (MSUser aUser)
	{
		String timeDifferenceInText = "";
		long difference = aUser.CurrentServerTime - aUser.EndTime;
		if (aUser.EndTime == 0)
		{
			timeDifferenceInText = LocalizationSupport.getMessage("Now_playing");
			return timeDifferenceInText;
		}
		// Differences are in milliseconds. Under 1000 ms the seconds branch shows 0 seconds.
		int secondsOfDifferenceInt =  (int) (difference/1000);
		int minutesOfDifferenceInt = secondsOfDifferenceInt / 60;
		int hoursOfDifferenceInt = minutesOfDifferenceInt / 60;
		int daysOfDifferenceInt = hoursOfDifferenceInt / 24;
		// Months count as 30 days and years as 12 such months. For example, 365 days gives 12
		// months and therefore "1 year".
		int monthsOfDifferenceInt = daysOfDifferenceInt / 30;
		int yearsOfDifferenceInt = monthsOfDifferenceInt / 12;
		if (yearsOfDifferenceInt > 0)
		{
			timeDifferenceInText += yearsOfDifferenceInt;
			if (yearsOfDifferenceInt > 1)
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("years"));
			else
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("year"));
		}
		else
		if (monthsOfDifferenceInt > 0)
		{
			timeDifferenceInText += monthsOfDifferenceInt;
			if (monthsOfDifferenceInt > 1)
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("months"));
			else
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("month"));
		}
		else
		if (daysOfDifferenceInt > 0)
		{
			timeDifferenceInText += daysOfDifferenceInt;
			if (daysOfDifferenceInt > 1)
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("days"));
			else
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("day"));
		}
		else
		if (hoursOfDifferenceInt > 0)
		{
			timeDifferenceInText += hoursOfDifferenceInt;
			if (hoursOfDifferenceInt > 1)
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("hours"));
			else
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("hour"));
		}
		else
		if (minutesOfDifferenceInt > 0)
		{
			timeDifferenceInText += minutesOfDifferenceInt;
			if (minutesOfDifferenceInt > 1)
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("minutes"));
			else
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("minute"));
		}
		else // under a second too: "0 seconds ago"
		{
			timeDifferenceInText += secondsOfDifferenceInt;
			if (secondsOfDifferenceInt != 1)
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("seconds"));
			else
				timeDifferenceInText += (" " + LocalizationSupport.getMessage("second"));
		}
		timeDifferenceInText += (" " + LocalizationSupport.getMessage("ago"));
		return timeDifferenceInText;
	}
	
	/**
	 * Commands are matched by identity against the shared static instances.
	 */
	public void commandAction(Command command, Displayable displayable) 
	{
		if (command == Refresh)
		{
			RefreshView();
		}
		else
		if (command == AddFriend)
		{
			// The selected index is used directly as an aUserList index, because setContents
			// appends users in list order.
			int selectedUser = this.getSelectedIndex();
			if (selectedUser == -1)
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
			else
			{
				MSUser currentUser = (MSUser)aUserList.elementAt(selectedUser);	
				if (currentUser != null)
				{
					MyStrandsController.aThreadAddUser = new ThreadAddUser(currentUser);
					MyStrandsController.aThreadAddUser.start();
				}
				else 
					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
			}
		}
		else
		if (command == ViewUserProfile)
		{
			int selectedUser = this.getSelectedIndex();
			if (selectedUser == -1)
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
			else
			{
				MSUser currentUser = (MSUser)aUserList.elementAt(selectedUser);	
				if (currentUser != null)
				{
					String url = currentUser.contentURI;
					// A null or empty profile URI does nothing, and no message is shown.
					if (url != null && !url.equals(""))
						MyStrandsController.openURI(url);
				}
				else 					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
			}
		}
		else
		if (command == GetPlayHistory)
		{
			int selectedUser = this.getSelectedIndex();
			if (selectedUser == -1)
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
			else
			{
				MSUser currentUser = (MSUser)aUserList.elementAt(selectedUser);	
				if (currentUser != null)
				{
					// The history is shown in a new list view as forward navigation.
					MSUserPlayedHistoryList aUserHistory = new MSUserPlayedHistoryList();
					if (currentUser != null)
						aUserHistory.fillAndShow(currentUser,false);
				}
				else 					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
			}
		}
		else
		if (command == NowPlaying)
		{
			MSNowPlaying.switchToNowPlayingView(null);
			// The stack push comes after the switch to the now-playing view.
			ModelStack.pushCurrent();
		}
		else
		if (command == Discovery)
		{
			// Recommendations are based on the track playing now, not on the selected user.
			MSRecommendationsList aRecList = new MSRecommendationsList();
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			if (currentTrack != null)
				aRecList.fillAndShow(currentTrack,false);
			else
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first")); 
		}
		else
		if (command == Settings)
		{
			MSPreferencesForm form = new MSPreferencesForm();
			MyStrandsController.ChangeView(form,true);
		}
		else
		if (command == Exit)
		{
			// Exiting needs confirmation through the question dialog.
			MSShowQuestionDialog aQDialog = new MSShowQuestionDialog (LocalizationSupport.getMessage("Exit_Social_Player?"),MSShowQuestionDialog.EXITAPPLICATION_DIALOG);
			aQDialog.ShowDialog();
		}
		else
		if (command == Back)
			ModelStack.popAndDisplay();
	}
	
	/**
	 * Only the view type is saved; no track or user data is kept for the restore.
	 */
	public ModelStackElement toModelStackElement() 
	{
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_WHOSLISTVIEW);
	}
	
	public int getViewType() 
	{
		return MSWHOSLISTENINGLIST_VIEW;
	}
	
	public void freeResources() {
		// Clears a flag shared through the controller, so setContents here starts no further image
		// downloads while the flag stays false.
		MyStrandsController.continueDownloadingImages = false;
		
	}
}
