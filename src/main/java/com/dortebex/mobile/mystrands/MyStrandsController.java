package com.dortebex.mobile.mystrands;

import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.player.AsynchronousAudioPlayerLayer;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.player.MSPlayerObserver;
import com.dortebex.mobile.mystrands.player.TimerCheckExternalEvent;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.v2.utils.ThreadAddUser;
import com.dortebex.mobile.mystrands.v2.utils.ThreadBuildLibrary;
import com.dortebex.mobile.mystrands.v2.utils.ThreadComposeMessage;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDeleteMessage;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDeleteUser;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDownloadImages;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingMessages;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingMyCommunity;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingRecs;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingTags;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingUserHistory;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingWhosListening;
import com.dortebex.mobile.mystrands.v2.utils.ThreadMarkAsReadMessage;
import com.dortebex.mobile.mystrands.v2.utils.ThreadPlayedEvent;
import com.dortebex.mobile.mystrands.v2.utils.ThreadPlayingEvent;
import com.dortebex.mobile.mystrands.v2.utils.ThreadStreamingClip;
import com.dortebex.mobile.mystrands.v2.utils.ThreadValidatingUser;
import com.dortebex.mobile.mystrands.view.MSAlbumList;
import com.dortebex.mobile.mystrands.view.MSArtistList;
import com.dortebex.mobile.mystrands.view.MSGenresList;
import com.dortebex.mobile.mystrands.view.MSShowInfoDialog;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.mystrands.view.MSTrackList;
import com.dortebex.mobile.mystrands.view.MSView;
import com.dortebex.mobile.mystrands.view.SplashScreen;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.nowplaying.ThreadDownloadAlbumArt;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;



/**
 * Holds app-wide state in static fields and receives player callbacks. initialize must run before
 * anything uses display, midlet or the player.
 */
public class MyStrandsController implements MSPlayerObserver{

	//Midlet
	public static MyStrandsMIDlet midlet = null;

	//Display
	public static Display display = null;

	//Player
	public static AsynchronousAudioPlayerLayer	asyncPlayer	= null;

	//Communicator
	public static Communicator communicator = null;

	//Splash Screen
	private static SplashScreen splashScreen = null;

	//Ticker
	private static Ticker	currentTrackTicker = null;

	//View: Track List
	public static MSTrackList trackList = null;
	public static MSTrackList addTrackPlayList = null;
	public static MSAlbumList albumList = null;
	public static MSArtistList artistList = null;
	public static MSGenresList genresList = null;	

	//Threads
	public static ThreadDownloadImages aThreadDownloadImages = null;
	public static ThreadBuildLibrary 	aThreadBuildLibrary = null;
	public static ThreadAddUser aThreadAddUser = null;
	public static ThreadGettingMyCommunity aThreadGettingMyCommunity = null;
	public static ThreadDeleteUser aThreadDeleteUser = null;
	public static ThreadComposeMessage aThreadComposeMessage = null;
	public static ThreadMarkAsReadMessage aThreadMarkAsReadMessage = null;
	public static ThreadDeleteMessage aThreadDeleteMessage = null;
	public static ThreadGettingMessages aThreadGettingMessages = null;
	public static ThreadValidatingUser aThreadValidateUser = null;
	public static ThreadGettingRecs aThreadGettingRecs = null;
	public static ThreadStreamingClip aThreadStreamingClip = null;
	public static ThreadGettingUserHistory aThreadGettingUserHistory = null;
	public static ThreadGettingWhosListening aThreadGettingWhosListening = null;
	public static ThreadDownloadAlbumArt aThreadDownloadAlbumArt = null;
	public static ThreadGettingTags aThreadGettingTags = null;

	//Threads for notifying Strands-service of current user playing/playedEvents
	public static ThreadPlayedEvent aThreadPlayedEvent = null;
	public static ThreadPlayingEvent aThreadPlayingEvent = null;

	//Thread for updating the Now Playing Screen
	public static Thread aThreadNowPlayingTime = null;

	//Dialogs
	public static MSShowModalDialog aStreamingDialog = null;
	
	//Enable to continue downloading images into screens
	public static boolean continueDownloadingImages = true;	
	
	//Control if a connection is allowed or not. It starts directly with no posibility for doing connection.
	public static boolean bConnectionAllowed = false;
	
	//This variable controls all the ChangeView call; each call to ChangeView has to update the current
	//MSView to access to the last MSView always.
	public static MSView currentMSView = null;	
	
	//Timertask for checking an external event (incoming call, sms, ...)
	public static TimerCheckExternalEvent timerCheckExternalEvent = null;
	
	//Timer to control the timeTask
	public static Timer aTimer = null;

	//Track currently being played locally
	private MSTrack localTrack;

	//	Controller initialization
	public void initialize(MyStrandsMIDlet aMidlet){
		display = Display.getDisplay(aMidlet);
		midlet = aMidlet;

		// The observer is registered before the player layer below is created.
		MSPlayer.SetPlayerObserver(this);

		//set splashScreen as current
		ChangeView(get_splashScreen(), false);
		// The splash screen becomes ModelStack's default displayable, so ModelStack has a screen
		// to fall back on.
		ModelStack.setDefaultDisplayable(get_splashScreen());

		//init players
		asyncPlayer	= new AsynchronousAudioPlayerLayer();

		//run the rest of the initialization in a thread
		ThreadInitializer  aThread = new ThreadInitializer();
		// The rest of the start-up runs on a separate thread so initialize returns with the splash
		// screen showing.
		aThread.start();

	}

	public Displayable getDefaultDisplayable(){
		return ModelStack.defaultDisplayableRequested();
	}

	//	Controller init
	public static void initSecondPhase(){
		//Logger
		Logger.SetLoggerActive(false);
		Logger.init();

		//Create views
		CreateViews();

	}

	//Create all views if needed
	public static void CreateViews(){
		// The short argument tells apart the two MSTrackList instances.
		trackList = new MSTrackList(MSTrackList.MY_MUSIC_TRACK_LIST);
		addTrackPlayList = new MSTrackList(MSTrackList.SELECT_FOR_PLAYLIST_TRACK_LIST);
		albumList = new MSAlbumList();
		artistList = new MSArtistList();
		genresList = new MSGenresList();		
	}
	//	Getters & Setters
	public static SplashScreen get_splashScreen(){
		if (splashScreen == null){
			splashScreen = new SplashScreen(display);
			splashScreen.setFullScreenMode(true);
			splashScreen.setImage(ResourceManager.get_imageSplash());
			// A screen wider than it is tall is treated as landscape and gets the landscape splash
			// image.
			if (splashScreen.getWidth() > splashScreen.getHeight()) {
				splashScreen.setImage(ResourceManager.get_imageSplashLand());
			}
		}
		return splashScreen;
	}

	public static void freeSplashScreen(){
		splashScreen = null;
		System.gc();
	}

	public static Ticker get_currentTrackTicker(){
		if (currentTrackTicker == null){
			currentTrackTicker = new Ticker("");
		}
		return currentTrackTicker;
	}

	/**
	 * 
	 * Open a URI into the browser or other application
	 * 
	 * @param uri to be open.
	 */
	public static void openURI(String uri) {
		try {
			midlet.platformRequest(uri);
		} catch (ConnectionNotFoundException e) {
			// MIDP returns 1 for allowed, 0 for denied and -1 for unknown. Both 0 and -1 are
			// reported as not allowed.
			int val = midlet.checkPermission("javax.microedition.io.Connector.https");
			//1 means the permission is allowed
			if (val != 1) {
				showError(LocalizationSupport.getMessage("Connection_is_not_allowed"));
			} else {
				showError(LocalizationSupport.getMessage("Network_unavailable._Please_retry_later.")); 
			}
		}
	}

	/**
	 * Display the given info until it is dismissed
	 * @param info
	 */
	public static void showInfo(String info) {
		showInfo(info, Alert.FOREVER);
	}

	/**
	 * Display the given info for the given period of time
	 * @param info
	 * @param sleepMillis
	 */
	public static void showInfo(String info, int sleepMillis) {
		Logger.debug(info);
		MSShowInfoDialog alert = new MSShowInfoDialog(info, AlertType.INFO);
		// Alert.FOREVER is negative, so the default timeout is kept and the later sleep is
		// skipped.
		if (sleepMillis > 0) {
			alert.setTimeout(sleepMillis);
		}
		// Waits in 100 ms steps while another Alert is on screen, so one alert never replaces
		// another. It then sleeps sleepMillis more. Both steps block the calling thread, so call
		// this from a worker thread, not from a UI callback.
		while(MyStrandsController.display.getCurrent() instanceof Alert) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		ChangeView(alert, false);
		if (sleepMillis > 0) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
			}
		}        

	}

	/**
	 * Display the given error until it is dismissed
	 * @param err
	 */
	public static void showError(String err) {
		showError(err, Alert.FOREVER);
	}

	/**
	 * Display the given error for the given period of time
	 * @param err
	 * @param sleepMillis
	 */
	public static void showError(String err, int sleepMillis) {
		Logger.error(err);
		MSShowInfoDialog alert = new MSShowInfoDialog(err, AlertType.ERROR);
		if (sleepMillis > 0) {
			alert.setTimeout(sleepMillis);
		}
		while(MyStrandsController.display.getCurrent() instanceof Alert) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		ChangeView(alert, false);
		if (sleepMillis > 0) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
			}
		}
	}

	/*
	 * Method to change the current view
	 */
	public synchronized static void ChangeView(MSView newView, boolean pushInStack){

		// newView must be non-null; its type is read before any check.
		int viewType = newView.getViewType();
		Logger.debug("******ChangeView va a poner una vista de tipo " + viewType + "");

		Displayable aDisplayable = (Displayable)newView;
		
		//just free up resources on currentMSView if it does not point to the same object
		if ( currentMSView != null && currentMSView.getViewType() != viewType ) {
			currentMSView.freeResources();
		}
		
		//When the current is not null and we are tring to change the ChangeView to do the same go out
		if (currentMSView != null && newView != null) {
			Logger.debug("ChangeView currentMSView.getViewType() = " + currentMSView.getViewType());
			Logger.debug("((MSView)MyStrandsController.display.getCurrent()).getViewType() " + ((MSView)MyStrandsController.display.getCurrent()).getViewType());
			// display.getCurrent() is cast to MSView, so whatever is on screen must implement
			// MSView whenever currentMSView is set.
			if ((((MSView)MyStrandsController.display.getCurrent()).getViewType() == currentMSView.getViewType()) && 
					currentMSView.getViewType() == newView.getViewType()) {
				Logger.debug("ChangeView: Before return");
				return;
			}
		}
		//views of type 26 are not kept as the currentMSView
		if (newView.getViewType() != MSView.MSSHOWINFODIALOG_VIEW) {
			currentMSView = newView;
		}

		// Only types 0 to 26 reach the display. Any other type still becomes currentMSView but is
		// never shown. pushCurrent runs before setCurrent so the stack saves the outgoing screen.
		switch(viewType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			if(pushInStack)
				ModelStack.pushCurrent();
			display.setCurrent(aDisplayable);
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * PlayerObserver implementation
	 * 
	 */

	/**
	 * @see com.dortebex.mobile.mystrands.player.MSPlayerObserver#PlayerStarted(boolean, Object[])
	 */

	public void PlayerStarted(boolean bIsStreaming,Object[] params) {
		if (bIsStreaming == false) {
			Logger.debug("PlayerStarted no streaming");
			MSPlayer.clip = null;
			
			//if we are in pause-state then in startTime set current time too
			if (timerCheckExternalEvent.isPaused == true) {
				timerCheckExternalEvent.isPaused = false;
			} else {
				// For a new local start, params[0] is the Vector of tracks and params[1] is the
				// MSTrack. The track is kept for the playing events sent later.
				Vector tracksToPlay = (Vector)params[0];
				localTrack = (MSTrack)params[1];

				MSNowPlaying.getNowPlayingInstance(tracksToPlay);
				MSNowPlaying.updateNowPlaying(false);

				//Ticker + NowPlaying Screen
				get_currentTrackTicker().setString(localTrack.name + " (" + localTrack.artistName + ")");
			}
		}
		else {
			Logger.debug("PlayerStarted streaming");
			// aStreamingDialog must already exist when a stream starts.
			aStreamingDialog.DismissDialog();
		}
	}

	/**
	 * @see com.dortebex.mobile.mystrands.player.MSPlayerObserver#PlayerStopped(boolean, Object[])
	 */
	public void PlayerStopped(boolean bIsStreaming,Object[] params) {
		if (bIsStreaming == false) {
			Logger.debug("PlayerStopped no streaming");
			long localEndTime = new Date().getTime();
			// Here params[0] is the track and params[1] is the start time as a Long. The end time
			// is taken now, in milliseconds since the epoch.
			MSTrack localTrack = (MSTrack)params[0];
			Long localPlayStartTime = (Long)params[1];
			aThreadPlayedEvent = new ThreadPlayedEvent(this,localTrack,localPlayStartTime,localEndTime);
			aThreadPlayedEvent.start();
		}
		else {
			Logger.debug("PlayerStopped streaming");
		}
	}

	/**
	 * @see com.dortebex.mobile.mystrands.player.MSPlayerObserver#PlayerFinished(boolean, Object[])
	 */
	public void PlayerFinished(boolean bIsStreaming,Object[] params) {
		if (bIsStreaming) {
			Logger.debug("PlayerFinished streaming");
			MSPlayer.clip = null;
			// For streaming, params[1] is a Boolean telling whether the stream succeeded.
			Boolean res = (Boolean)params[1];
			if (res.booleanValue()) {
				showInfo(LocalizationSupport.getMessage("Streaming_finished"));
			}
			else {
				showError(LocalizationSupport.getMessage("Streaming_failed!"));
			}
		}
		else {
			Logger.debug("PlayerFinished no streaming");
			long localEndTime = new Date().getTime();
			MSTrack localTrack = (MSTrack)params[0];
			Long localPlayStartTime = (Long)params[1];
			aThreadPlayedEvent = new ThreadPlayedEvent(this,localTrack,localPlayStartTime,localEndTime);
			aThreadPlayedEvent.start();			
		}
	}
	public void PlayerError(String message){
		showError(message);
		//remove the clip when I get an error
		MSPlayer.clip = null;
	}

	//Reset the play time when the playlist is changed
	public void PlaylistChanged(Object[] params){
		MSNowPlaying.pauseTime();
		MSNowPlaying.resetTime();
	}

	public void LocalPlayerReady() {
		Logger.debug("PlayerObserver: LocalPlayerReady ");
		MSNowPlaying.resetTime();
		MSNowPlaying.startTime();	
		MSNowPlaying.updateNowPlaying(true);	
	}

	public void LocalPlayerPlaying() {
		Logger.debug("PlayerObserver: LocalPlayerPlaying ");
		MSNowPlaying.startTime();
		MSNowPlaying.updateNowPlaying(true);
		// localTrack was just set by the non-streaming PlayerStarted of this same STARTED event. The
		// streaming handler below reports the clip instead.
		aThreadPlayingEvent = new ThreadPlayingEvent(this,localTrack);
		aThreadPlayingEvent.start();
		Logger.debug(" -- Currently running threads: " + Thread.activeCount());
	}

	public void LocalPlayerPaused() {
		Logger.debug("PlayerObserver: LocalPlayerPaused ");
		MSNowPlaying.pauseTime();
		MSNowPlaying.updateNowPlaying(false);
	}

	public void LocalPlayerStopped(){
		Logger.debug("PlayerObserver: LocalPlayerStopped ");
		MSNowPlaying.pauseTime();
		MSNowPlaying.resetTime();
		MSNowPlaying.updateNowPlaying(false);		
	}

	public void StreamingPlayerReady(){
		Logger.debug("PlayerObserver: StreamingPlayerReady ");
		MSNowPlaying.keepTime();
		MSNowPlaying.specialArtUpdate();
		MSNowPlaying.updateNowPlaying(true);
	}

	public void StreamingPlayerPlaying(){
		Logger.debug("PlayerObserver: StreamingPlayerPlaying ");
		MSNowPlaying.startTime();
		MSNowPlaying.updateNowPlaying(true);
		aThreadPlayingEvent = new ThreadPlayingEvent(this,MSPlayer.clip);
		aThreadPlayingEvent.start();
	}

	public void StreamingPlayerPaused(){
		Logger.debug("PlayerObserver: StreamingPlayerPaused ");
		// The timer is paused only while still streaming.
		if (MSPlayer.isInStreaming())
			MSNowPlaying.pauseTime(); 
	}

	public void StreamingPlayerStopped(){
		Logger.debug("PlayerObserver: StreamingPlayerStopped ");
		MSNowPlaying.recoverTime();
	}

	//Action taken when streaming is cancelled by user
	public void StreamingCanceled(){
		Logger.debug("PlayerObserver: StreamingCancelled ");
		MSNowPlaying.updateNowPlaying(true);
		MSNowPlaying.recoverTime();
		ChangeView(MSNowPlaying.getNowPlayingInstance(null), false);
	}	
	
	/**
	 * 
	 * Static function to determine in which situations we can launch connections. Outside the NowPlaying
	 * screen connections are always allowed. In the NowPlaying screen, bConnectionAllowed becomes true once
	 * the NowPlaying timer reports a time greater than zero.
	 * 
	 * @return true for allowing HTTP connections and false otherwise
	 * 
	 */
	public static boolean canCreateConnection() {
		// Once set true on NowPlaying, nothing here sets it false again; it stays true even after
		// leaving and returning to NowPlaying. While false, it turns true only when the NowPlaying
		// timer exceeds zero.
		if (MyStrandsController.currentMSView instanceof MSNowPlaying) {
			if (bConnectionAllowed) {
				return true;
			} else {
				if (MSNowPlaying.controller.getTime() > 0) {
					//timer is running
					bConnectionAllowed = true;
				} else {
					//timer is stopped
					bConnectionAllowed = false;
				}
			}
		} else {
			//Any other case we have to authorize HTTP connections
			bConnectionAllowed = true;
		}
		
		return bConnectionAllowed;
	}
}
