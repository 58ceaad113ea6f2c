/*
 * Shows a user's recently played tracks as an implicit list, one row per track labelled with its
 * name and how long ago it ended, and lets the user stream a clip, open the now-playing screen,
 * see who is listening or go back. fillAndShow switches to the view and starts a background thread
 * for the user's history; setContents fills the rows, caches the tracks in the same order and
 * starts a cover-image download thread. commandAction then maps the selected row index back into
 * that cached vector, and freeResources stops further image downloads through a shared controller
 * flag.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDownloadImages;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingUserHistory;
import com.dortebex.mobile.mystrands.v2.utils.ThreadStreamingClip;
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

public class MSUserPlayedHistoryList extends List
    implements CommandListener, ModelStackable, MSView {
	
	/**
	 * Commands are static, so every instance shares them and commandAction tells them apart by
	 * reference equality.
	 */
	private static Command Play = new Command(LocalizationSupport.getMessage("Play_clip"), Command.ITEM, 2);

	private static Command NowPlaying = new Command(LocalizationSupport.getMessage("Now_Playing"), Command.ITEM, 2);

	private static Command WhosListening = new Command(LocalizationSupport.getMessage("Who's_Listening"), Command.ITEM, 2);

	private static Command Back = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

	// cached track list
	private Vector aTrackList;

	public MSUserPlayedHistoryList() {
		super(LocalizationSupport.getMessage("User_History"), List.IMPLICIT, new String[0], new Image[0]);
		addCommand(Play);
		addCommand(NowPlaying);
		addCommand(WhosListening);
		addCommand(Back);
		setCommandListener(this);
		setFitPolicy(TEXT_WRAP_ON);
		aTrackList = null;
	}
	
	/**
	 * Rebuilds the view from a stack element, which carries only a view type, so the list comes
	 * back empty until setContents runs again.
	 */
	public MSUserPlayedHistoryList(ModelStackElement mse) {
		this();
	    if (mse.viewElementType != ModelStackElement.VIEW_TYPE_USERHISTORYLIST) {
	        throw new IllegalArgumentException(""); // TODO give explanation
	    }
	}

	/**
	 * Picks the largest whole unit that is nonzero, with months taken as 30 days and years as 12
	 * months. Example: a difference of 90,000,000 ms gives 90000 s, 1500 min, 25 h, 1 day, 0
	 * months, so the text is "1" plus the "day" message plus "ago".
	 */
	public String GetTimeAgoString(MSTrack aTrack){
		String timeDifferenceInText = "";
		long difference = aTrack.CurrentServerTime - aTrack.EndTime;
		
		// An end time of 0 is read as still playing and takes priority over any computed
		// difference.
		if (aTrack.EndTime == 0){
			timeDifferenceInText = LocalizationSupport.getMessage("Now_playing");
		} else {
			int secondsOfDifferenceInt = (int)(difference/1000);
			int minutesOfDifferenceInt = secondsOfDifferenceInt/60;
			int hoursOfDifferenceInt = minutesOfDifferenceInt/60;
			int daysOfDifferenceInt = hoursOfDifferenceInt/24;
			int monthsOfDifferenceInt = daysOfDifferenceInt/30;
			int yearsOfDifferenceInt = monthsOfDifferenceInt/12;
			// The singular word is used only for a count of exactly 1; larger counts take the
			// plural.
			if (yearsOfDifferenceInt > 0){
				timeDifferenceInText = timeDifferenceInText + yearsOfDifferenceInt;
				if (yearsOfDifferenceInt > 1){
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("years");
				} else {
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("year");
				}
			} else if (monthsOfDifferenceInt > 0){
				timeDifferenceInText = timeDifferenceInText + monthsOfDifferenceInt;
				if (monthsOfDifferenceInt > 1){
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("months");
				} else {
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("month");
				}
			} else if (daysOfDifferenceInt > 0){
				timeDifferenceInText = timeDifferenceInText + daysOfDifferenceInt;
				if (daysOfDifferenceInt > 1){
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("days");
				} else {
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("day");
				}
			} else if (hoursOfDifferenceInt > 0){
				timeDifferenceInText = timeDifferenceInText + hoursOfDifferenceInt;
				if (hoursOfDifferenceInt > 1){
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("hours");
				} else {
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("hour");
				}
			} else if (minutesOfDifferenceInt > 0){
				timeDifferenceInText = timeDifferenceInText + minutesOfDifferenceInt;
				if (minutesOfDifferenceInt > 1){
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("minutes");
				} else {
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("minute");
				}
			} else { // under a second too: "0 seconds ago"
				timeDifferenceInText = timeDifferenceInText + secondsOfDifferenceInt;
				if (secondsOfDifferenceInt != 1){
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("seconds");
				} else {
					timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("second");
				}
			} // if
			timeDifferenceInText = timeDifferenceInText + " " + LocalizationSupport.getMessage("ago");
		}
		return timeDifferenceInText;
	}
		
	/**
	 * The view is switched before the history is fetched, so the list is visible, possibly empty,
	 * while the thread runs; the flag passed to ChangeView is the negation of isBack.
	 */
	public void fillAndShow(MSUser aUser, boolean isBack) {

		if(!isBack) {
			MyStrandsController.ChangeView(this, true);
	    } else {
	    	MyStrandsController.ChangeView(this, false);
	    }
		
		// The thread is handed this list along with the user and is kept in a controller field.
		MyStrandsController.aThreadGettingUserHistory = new ThreadGettingUserHistory(aUser, this);
		MyStrandsController.aThreadGettingUserHistory.start();
	}
	
	/**
	 * Clears any previous rows first; a null vector leaves the list empty but keeps the previously
	 * cached tracks.
	 */
	public void setContents(Vector tracks) {
		if(this.size() > 0) this.deleteAll();
		if(tracks != null) {
			aTrackList = tracks;
			Vector urlList = new Vector();
			for(int idx=0; idx < tracks.size(); idx++) {
				MSTrack track = (MSTrack)tracks.elementAt(idx);
				String itemLabel = Utilities.nonBlankString(track.name);
				String timeAgo = GetTimeAgoString(track);
				itemLabel = itemLabel + " (" + timeAgo + ")";
				// Each row starts with the default icon; cover URIs are gathered in row order so
				// the download thread can match them to rows by index.
				append(itemLabel, ResourceManager.get_defaultRecsIcon());
				urlList.addElement(track.SmallCoverURI);
				
				this.setFont(idx, font);
			}
			// Images are fetched only for a non-empty list and only while the controller flag
			// allows it, which freeResources clears.
			if(tracks.size() > 0 && MyStrandsController.continueDownloadingImages) {
				MyStrandsController.aThreadDownloadImages = new ThreadDownloadImages(this, urlList, 0, true);
				MyStrandsController.aThreadDownloadImages.start();
			}
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == Play) {
			int selectedTrack = this.getSelectedIndex();
			if(selectedTrack == -1) {
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
			} else {

				// Relies on aTrackList having one entry per row in display order, as set by
				// setContents.
				MSTrack currentTrack = (MSTrack)aTrackList.elementAt(selectedTrack);
				if(currentTrack != null) {
					String urlClip = currentTrack.rmClipURI;
					if(urlClip != null && !urlClip.equals("")) {
						// Clip URIs ending in .mp3 are refused with an error instead of streamed.
						if (urlClip.endsWith(".mp3"))  {
							MyStrandsController.showError(LocalizationSupport.getMessage("Streaming_Indy_Recs._isn't_supported_at_this_moment"));
						} else {
							// Only one clip may stream at a time; the now-playing screen is set up
							// with a one-element vector holding this track before the streaming
							// thread starts.
							if (!MSPlayer.isInStreaming()) {
								MSPlayer.clip = currentTrack;
								Vector v = new Vector(1);
								v.addElement(MSPlayer.clip);
								MSNowPlaying.getNowPlayingInstance(v);
								MSNowPlaying.updateNowPlaying(true);
								MSNowPlaying.switchToNowPlayingView(v);
								MyStrandsController.aThreadStreamingClip = new ThreadStreamingClip(currentTrack);
								MyStrandsController.aThreadStreamingClip.start();
							} else {
								MyStrandsController.showError(LocalizationSupport.getMessage("There_is_already_a_clip_in_streaming"));
							}
						}
					} else {
						MyStrandsController.showError(LocalizationSupport.getMessage("Selected_track_has_not_streaming_available"));
					}
				} else {
					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
				}
			}
		} else if (command == NowPlaying) {
			// Passes the whole cached history, not just the selected track.
			MSNowPlaying nowPlaying = MSNowPlaying.getNowPlayingInstance(aTrackList);
			MyStrandsController.ChangeView(nowPlaying, true);
		} else if (command == WhosListening) {
			MSWhosListeningList aUserList = new MSWhosListeningList();
			// Uses the track the player is currently playing, not the selected row, so nothing is
			// shown until something has been played.
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			if(currentTrack != null) {
				aUserList.fillAndShow(currentTrack, false);
			} else {
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
			}
        } else if (command == Back) {
           ModelStack.popAndDisplay();
        }
	}

	/**
	 * Records only the view type, not the user, matching what the stack-element constructor
	 * checks.
	 */
	public ModelStackElement toModelStackElement () {
	    return new ModelStackElement(ModelStackElement.VIEW_TYPE_USERHISTORYLIST);
	}

	public int getViewType() {
	    return MSUSERPLAYEDHISTORYLIST_VIEW;
	}

	/**
	 * Clearing this controller-wide flag stops image downloading for any view that checks it, not
	 * only this one.
	 */
	public void freeResources() {
		MyStrandsController.continueDownloadingImages = false;
	}
}
