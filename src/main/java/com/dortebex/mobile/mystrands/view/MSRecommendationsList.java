/*
 * Shows, as an implicit list, the recommendations fetched for the currently playing track and lets
 * the user act on the selected one. fillAndShow and RefreshView check that the track id can get
 * recommendations and start a ThreadGettingRecs bound to this list. setContents fills the rows
 * from a Vector of MSTrack and starts the cover downloads. Row i on screen matches element i of
 * aRecsList, and each item command reads the selected track by that index. The shared flag
 * MyStrandsController.continueDownloadingImages decides whether covers are downloaded, and
 * freeResources clears it.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDownloadImages;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingRecs;
import com.dortebex.mobile.mystrands.v2.utils.ThreadStreamingClip;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MSRecommendationsList extends List  implements CommandListener, ModelStackable,MSView{
	
	/**
	 * Tracks last passed to setContents, null until then; item commands index it with the selected
	 * row.
	 */
	private Vector aRecsList; // contents List of tracks
	/**
	 * The commands are static, so all instances share them, and commandAction matches them by
	 * identity with ==.
	 */
	private static Command Refresh = new Command(LocalizationSupport.getMessage("Refresh"),Command.ITEM, 2);
	private static Command Play    = new Command(LocalizationSupport.getMessage("Play_clip"),Command.ITEM, 2);
	private static Command Info    = new Command(LocalizationSupport.getMessage("Info"),Command.ITEM, 2);
	private static Command WebInfo    = new Command(LocalizationSupport.getMessage("Web_Info"),Command.ITEM, 2);
	private static Command NowPlaying   = new Command(LocalizationSupport.getMessage("Now_Playing"),Command.ITEM, 2);
	private static Command WhosListening  = new Command(LocalizationSupport.getMessage("Who's_Listening"),Command.ITEM, 2);
	private static Command Settings = new Command(LocalizationSupport.getMessage("Settings"),Command.ITEM, 2);
	private static Command Back =    new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);
	private static Command Exit =    new Command(LocalizationSupport.getMessage("Exit"), Command.ITEM, 2);
	/**
	 * Small plain system font, applied to each row in setContents.
	 */
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	
	public MSRecommendationsList(){
		// The list starts empty, and rows are only added by setContents.
		super(LocalizationSupport.getMessage("Discovery"),List.IMPLICIT,new String[0],new Image[0]);
	    this.addCommand(Refresh);
	    this.addCommand(Info);
	    this.addCommand(WebInfo);
		this.addCommand(Play);
		this.addCommand(NowPlaying);
		this.addCommand(WhosListening);
		this.addCommand(Settings);
	    this.addCommand(Exit);
		this.addCommand(Back);
	    this.setCommandListener(this);
	    this.setFitPolicy(Choice.TEXT_WRAP_ON);
	    aRecsList = null;				
	}


	/**
	 * Rebuilds the screen from a model stack entry, as the counterpart of toModelStackElement. An
	 * entry of any other view type is rejected with IllegalArgumentException. With no track
	 * playing, it shows an error instead of loading.
	 */
	public MSRecommendationsList(ModelStackElement mse) {	
		this();
		if (mse.viewElementType != ModelStackElement.VIEW_TYPE_RECSLIST) {
			throw new IllegalArgumentException("");
	    }
		
		MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
		if (currentTrack!= null)
			this.fillAndShow(currentTrack,true);
		else
			MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));

	}

	/**
	 * Switches to this view and starts the fetch only when the track id passes
	 * Utilities.idCanGetRecommendations; otherwise it shows an info message and stays on the
	 * current screen. isBack true passes false to ChangeView, and isBack false passes true.
	 */
	public void fillAndShow( MSTrack aTrack,boolean isBack){
		if( Utilities.idCanGetRecommendations(aTrack.msId)){			
			if (!isBack)
				MyStrandsController.ChangeView(this,true);		
			else
				MyStrandsController.ChangeView(this,false);			
			
			// The thread is stored on the controller, replacing any earlier reference held there.
			MyStrandsController.aThreadGettingRecs = new ThreadGettingRecs(aTrack,this);
			MyStrandsController.aThreadGettingRecs.start();
		}else{
			MyStrandsController.showInfo(LocalizationSupport.getMessage("None_available"));
		}		
	}
	
	
	/**
	 * Clears every row first, so a null Vector leaves an empty list while aRecsList keeps its
	 * previous tracks.
	 */
	public void setContents(Vector tracks) {
		if(this.size()>0){
			this.deleteAll();			
		}
		if(tracks!=null){
			aRecsList = tracks;			
			int idx;
			MSTrack track;			
			Vector urlList = new Vector();
			for (idx = 0;idx < tracks.size(); idx++) {
				track = (MSTrack)tracks.elementAt(idx);
				// For name "Song" and artist "Band" the row reads "Song (Band)".
				String itemLabel = Utilities.nonBlankString(track.name) + " (" +
				          Utilities.nonBlankString(track.artistName) + ")";
				// Each row starts with the default icon. Entry i of urlList is the cover URI of
				// row i, so the appends and addElement calls must stay in step for the cover
				// thread.
				this.append(itemLabel, ResourceManager.get_defaultRecsIcon());
				urlList.addElement(track.SmallCoverURI);
				this.setFont(idx,font);
			}
			// No thread is started for an empty list, or while the controller flag is false.
			if(tracks.size()>0){
				if(MyStrandsController.continueDownloadingImages){
					MyStrandsController.aThreadDownloadImages = new ThreadDownloadImages(this,urlList,0,true);
					MyStrandsController.aThreadDownloadImages.start();
				}
			}
			
		}
	}
	

	/**
	 * Reloads for whatever track is playing now, which may differ from the one the list was built
	 * for. When the track is missing or cannot get recommendations, the rows are cleared before
	 * the message is shown.
	 */
	public void RefreshView(){
		MSTrack aTrack = MSPlayer.getCurrentTrackPlaying();
		if(aTrack        !=null){						
			if( Utilities.idCanGetRecommendations(aTrack.msId)){
				MyStrandsController.aThreadGettingRecs = new ThreadGettingRecs(aTrack,this);
				MyStrandsController.aThreadGettingRecs.start();
			}else{
				this.deleteAll();
				MyStrandsController.showInfo(LocalizationSupport.getMessage("None_available"));
			}				
		}else{
			this.deleteAll();
			MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
		}
	}
		
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == Refresh) {
			this.RefreshView();
		}else if (command == Play) {
			// getSelectedIndex returns -1 when the list has no rows.
			int selectedTrack = this.getSelectedIndex();
			if (selectedTrack == -1){
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected") ); 
			}else{
				// The selected index is valid for aRecsList because setContents appended one row
				// per element.
				MSTrack currentRec = (MSTrack)aRecsList.elementAt(selectedTrack);
				if(currentRec != null){
					String urlClip = currentRec.rmClipURI;
					if((urlClip != null) && !urlClip.equals("")){

						// URIs ending in ".mp3" are refused. Any other non-empty URI is streamed
						// only if no stream is already running.
						if(!urlClip.endsWith(".mp3")){
							if(!MSPlayer.isInStreaming()){
								MSPlayer.clip = currentRec;
								// The clip is wrapped in a one-element Vector, so the now playing
								// view shows just this track before the streaming thread starts.
								Vector v = new Vector(1);
								v.addElement(MSPlayer.clip);
								MSNowPlaying.getNowPlayingInstance(v);
								MSNowPlaying.updateNowPlaying(true);
								MSNowPlaying.switchToNowPlayingView(v);
								MyStrandsController.aThreadStreamingClip = new ThreadStreamingClip(currentRec);
								MyStrandsController.aThreadStreamingClip.start();
							}
							else
								MyStrandsController.showError(LocalizationSupport.getMessage("There_is_already_a_clip_in_streaming") );
						}
						else
							MyStrandsController.showError(LocalizationSupport.getMessage("Streaming_Indy_Recs._isn't_supported_at_this_moment") );
					}
					else

						MyStrandsController.showError(LocalizationSupport.getMessage("Selected_track_has_not_streaming_available") );
				}
				else 
					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
			}
		}else if (command == NowPlaying) {
			// Now playing receives the whole recommendation list, which is null if setContents has
			// not stored tracks yet.
			MSNowPlaying nowPlaying= MSNowPlaying.getNowPlayingInstance(aRecsList);
			MyStrandsController.ChangeView(nowPlaying,true);
		}else if (command == WhosListening){
			MSWhosListeningList aUserList = new MSWhosListeningList();
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying(); 
			if(currentTrack !=null){					
				aUserList.fillAndShow(currentTrack,false);				
			}else{
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
			}

		
		
		}else if (command == Info) {
				int selectedTrack = this.getSelectedIndex();
				if (selectedTrack == -1){
					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
				}else{
					MSTrack currentRec = (MSTrack)aRecsList.elementAt(selectedTrack);
					if(currentRec != null){
						MSFormShowTrackInfo aForm;
						aForm = new MSFormShowTrackInfo(currentRec.name, currentRec.albumName, currentRec.artistName,
														this);
						MyStrandsController.ChangeView(aForm,false);
					}
					else 
						MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
				}
		}else if (command == WebInfo) {
			int selectedTrack = this.getSelectedIndex();
			if (selectedTrack == -1){
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
			}else{
				MSTrack currentRec = (MSTrack)aRecsList.elementAt(selectedTrack);
				if(currentRec != null){
					String url = currentRec.contentURI;
					// A null or empty content URI makes this command do nothing and show no
					// message.
					if(url!=null && ! url.equals("")){
						MyStrandsController.openURI(url);
					}
				}
				else 
					MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_clip_selected"));
			}
		}else if (command == Settings) {
			 MSPreferencesForm aPreferences = new MSPreferencesForm();
			 MyStrandsController.ChangeView(aPreferences,true);
		}else if (command == Exit) {
    	  		MSShowQuestionDialog aQDialog;
    	  		aQDialog =  new MSShowQuestionDialog(LocalizationSupport.getMessage("Exit_Social_Player?"), 
    	  							MSShowQuestionDialog.EXITAPPLICATION_DIALOG);
    	  		aQDialog.ShowDialog();		
		}else if (command == Back) {
			// Back returns to the screen below on the model stack.
			ModelStack.popAndDisplay();
		}
		return;	
	}
	
			
	/**
	 * Stores only the view type. The constructor that takes a ModelStackElement rebuilds the list
	 * from the track playing at that time.
	 */
	public ModelStackElement toModelStackElement() {
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_RECSLIST);
	}


	public int getViewType() {
		return MSRECOMMENDATIONSLIST_VIEW;
	}
	
	/**
	 * While the controller flag stays false, setContents starts no cover download.
	 */
	public void freeResources(){
		MyStrandsController.continueDownloadingImages = false;
	}
	
}
