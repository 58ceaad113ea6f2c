/*
 * Runs the single Now Playing screen: it draws the current track through a shared static
 * controller, turns keys into volume changes and player-button actions, and maps menu commands to
 * other views or to player settings. The first call to getNowPlayingInstance builds the instance,
 * and that constructor creates the controller and draws once; later calls only push a new playlist
 * into the controller. The static forwarders reach the player clock and display through that
 * controller. updateNowPlaying skips its call while the controller is null; the other forwarders
 * need it already set. A key press only shows the pressed image, and the button's action runs on
 * release. Being shown restarts an external player event, and being hidden pauses one.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.view.MSCommunityTagsList;
import com.dortebex.mobile.mystrands.view.MSContactsList;
import com.dortebex.mobile.mystrands.view.MSMyMusicMenu;
import com.dortebex.mobile.mystrands.view.MSPreferencesForm;
import com.dortebex.mobile.mystrands.view.MSRecommendationsList;
import com.dortebex.mobile.mystrands.view.MSShowQuestionDialog;
import com.dortebex.mobile.mystrands.view.MSView;
import com.dortebex.mobile.mystrands.view.MSWhosListeningList;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MSNowPlaying extends GameCanvas implements CommandListener, ModelStackable, MSView {
	
	/**
	 * Set once, by the constructor, and shared by every static method, so calls made before the
	 * first instance exists find it null.
	 */
	public static MSNowPlayingController controller = null;

	/**
	 * Holds the one instance. switchToNowPlayingView writes back the same object that
	 * getNowPlayingInstance returns.
	 */
	private static MSNowPlaying nowPlayingInstance = null;
	
	public static boolean popPrevious = false;
	
	/**
	 * The commands are static, so commandAction can tell them apart by object identity (==). All
	 * use SCREEN priority 2 except Back, which is a BACK command with priority 0.
	 */
	static Command myMusicCommand = new Command(LocalizationSupport.getMessage("My_Music"), Command.SCREEN, 2);
	static Command discoveryCommand = new Command(LocalizationSupport.getMessage("Discovery"), Command.SCREEN, 2);
	static Command whosCommand = new Command(LocalizationSupport.getMessage("Who's_Listening"), Command.SCREEN, 2);
	static Command communityCommand = new Command(LocalizationSupport.getMessage("Community"), Command.SCREEN, 2);
	static Command randomCommand= new Command(LocalizationSupport.getMessage("Random"), Command.SCREEN, 2);
	static Command repeatCommand = new Command(LocalizationSupport.getMessage("Repeat"), Command.SCREEN, 2);  
	static Command noRandomCommand = new Command(LocalizationSupport.getMessage("Not_Random"), Command.SCREEN, 2);
	static Command noRepeatCommand = new Command(LocalizationSupport.getMessage("Not_Repeat"), Command.SCREEN, 2);
	static Command Settings = new Command(LocalizationSupport.getMessage("Settings"), Command.SCREEN, 2);
	static Command backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 0);
	static Command tagsCommand = new Command(LocalizationSupport.getMessage("View_Tags"), Command.SCREEN, 2);
	static Command Exit = new Command (LocalizationSupport.getMessage ("Exit"), Command.SCREEN, 2);
	
	/**
	 * True between showNotify and hideNotify, so it tells whether this canvas is on screen.
	 */
	public static boolean bShown=false;
	
	/**
	 * The first call constructs the screen with aPlayList, whatever its value. Later calls with
	 * null keep the controller's current playlist and skip the refresh. A non-null list replaces
	 * the playlist and triggers a full update.
	 */
	public static MSNowPlaying getNowPlayingInstance(Vector aPlayList) {
	    if (nowPlayingInstance == null) {
	    	// Construct it.
	    	nowPlayingInstance = new MSNowPlaying(aPlayList);
	    } else {
	    	if (aPlayList != null) {
	    		controller.setPlaylist(aPlayList);
	    		nowPlayingInstance.updateNowPlaying(true);
	    	}
	    }
	    return nowPlayingInstance;
	}
	
	private  MSNowPlaying(Vector aPlaylist){

		// Passing false keeps key events flowing to keyPressed, keyRepeated and keyReleased.
		// Turning full-screen mode off keeps the title and the command menu visible.
		super(false);
		super.setFullScreenMode(false);

		super.setTitle(LocalizationSupport.getMessage("Now_Playing"));	
		addCommand(myMusicCommand);		
		addCommand(discoveryCommand);
		addCommand(whosCommand);
		addCommand(communityCommand);
		addCommand(randomCommand);
		addCommand(repeatCommand);
		addCommand(tagsCommand);
		addCommand(Settings);
		addCommand(Exit);
		addCommand(backCommand);
		setCommandListener(this);
		
		// The controller must exist before the first draw, and before paint, which goes through
		// it.
		controller = new MSNowPlayingController(aPlaylist, this);
		controller.DrawNowPlaying();
	}
	
	/**
	 * The Graphics passed in is not used; the controller redraws the whole screen itself.
	 */
	public void paint (Graphics g) {
		Logger.debug("**** Paint method called");
		controller.DrawNowPlaying();
		
	}
	
	/**
	 * Lets other classes refresh the screen without holding an instance. aFullUpdate is passed
	 * straight to the controller.
	 */
	public static void updateNowPlaying(boolean aFullUpdate) {
		if (controller != null) {
			controller.update(aFullUpdate);
		}
	}
	
	/**
	 * Delegates the special album art update to the controller.
	 */
	
	public static void specialArtUpdate() {
		controller.specialArtUpdate();
	}
	
	/*
	 * Maps game actions to the volume control and the player buttons.
	 */
	
	
	public void keyPressed(int keyCode) {
			// Up and down change the volume, and left and right move the button focus. Fire and
			// the game keys only show the pressed image here; the button's action runs in
			// keyReleased. Any other key just refreshes the highlight. Pound and star are switched
			// on by their key codes, which no game action equals.
			int action = keyCode == KEY_POUND || keyCode == KEY_STAR ? keyCode : getGameAction(keyCode);
			switch (action) {
				case Canvas.FIRE:			
				case Canvas.GAME_A:
				case Canvas.GAME_B:
				case Canvas.GAME_C:
				case Canvas.GAME_D:
				case KEY_POUND:
				case KEY_STAR:	
					controller.buttonsManager.updatePressed();
					break;	
				case Canvas.LEFT:
					controller.buttonsManager.MoveToLeftButton();
					break;	
				case Canvas.RIGHT:
					controller.buttonsManager.MoveToRightButton();
					break;
				case Canvas.UP:
					controller.volumeManager.IncreaseVolume();
					break;
				case Canvas.DOWN:
					controller.volumeManager.DecreaseVolume();
					break;
				default: 
					controller.buttonsManager.updateSelected();
					controller.drawButtons(true);					
			}	
	}
	
	/**
	 * Only up and down repeat, so holding either keeps stepping the volume. Holding left or right
	 * moves the focus once, on the press.
	 */
	public void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		switch (action) {									
			case Canvas.UP:
				controller.volumeManager.IncreaseVolume();
				break;
			case Canvas.DOWN:
				controller.volumeManager.DecreaseVolume();
				break;
		}

	}
	
	public void keyReleased(int keyCode) {	
		// Uses the same key mapping as keyPressed, so a press and its release land on the same
		// case.
		int action = keyCode == KEY_POUND || keyCode == KEY_STAR ? keyCode : getGameAction(keyCode);
		switch (action) {
			case Canvas.FIRE:			
			case Canvas.GAME_A:
			case Canvas.GAME_B:
			case Canvas.GAME_C:
			case Canvas.GAME_D:
			case KEY_POUND:
			case KEY_STAR:	
				// Runs the focused button's action. updatePressed set the remembered selection to
				// -1, so updateSelected then swaps the pressed image back to the selected one.
				controller.buttonsManager.executeButtonActions();
				controller.buttonsManager.updateSelected();
				break;			
		}
		
		// The buttons are redrawn on every release, including keys that matched no case.
		controller.drawButtons(true);
						
	}

	
	/**
	 * GameCanvas hands out Graphics for its off-screen buffer; the buffer reaches the display on a
	 * flush or repaint.
	 */
	public Graphics getNowPlayingGraphics(){
		return super.getGraphics();		
	}

	public void commandAction(Command c, Displayable d) {
		if(c == backCommand){
			ModelStack.popAndDisplay();
		}else if(c == Settings){
			MSPreferencesForm form = new MSPreferencesForm();
			MyStrandsController.ChangeView(form, true);
			
		}else if(c == Exit){
			
			MSShowQuestionDialog aQDialog = new MSShowQuestionDialog(LocalizationSupport.getMessage("Exit_Social_Player?"), MSShowQuestionDialog.EXITAPPLICATION_DIALOG );			
			aQDialog.ShowDialog();
			
		}else if(c == myMusicCommand){ 
			MSMyMusicMenu musicMenu = new MSMyMusicMenu();
			MyStrandsController.ChangeView(musicMenu, true);

		}else if(c == discoveryCommand){			
			// Discovery, Who's Listening and View Tags all need a playing track. Without one they
			// show a localized error instead, and the list object created just before is left
			// unused.
			MSRecommendationsList aRecList = new MSRecommendationsList();		
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			Logger.debug("MSNowPlaying discoveryCommand getCurrentTrackPlaying: " + currentTrack);
			if (currentTrack != null) {
				aRecList.fillAndShow( currentTrack, false );
			} else {
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
			}
			
		}else if(c == whosCommand){		
			MSWhosListeningList aUserList = new MSWhosListeningList();
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			if (currentTrack != null) {
				aUserList.fillAndShow( currentTrack, false);	
			} else {
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
			}
			
		}else if(c == communityCommand) {			
			MSContactsList aContactsList= new MSContactsList();
			aContactsList.fillAndShow(false);
			
		}else if(c==repeatCommand){
			
			// Tags, Settings and Exit are removed and re-added after the swapped-in command, so
			// they are added after it, as in the constructor.
			MSPlayer.setRepeat(true);
			removeCommand (repeatCommand);
			removeCommand (tagsCommand);
			removeCommand (Settings);
			removeCommand (Exit);			
			addCommand(noRepeatCommand);
			addCommand (tagsCommand);
			addCommand (Settings);
			addCommand (Exit);
			
		}else if(c==noRepeatCommand){
			
			MSPlayer.setRepeat(false);
			removeCommand (noRepeatCommand);
			removeCommand (tagsCommand);
			removeCommand (Settings);
			removeCommand (Exit);
			
			addCommand(repeatCommand);
			addCommand (tagsCommand);
			addCommand (Settings);
			addCommand (Exit);
			
		}else if(c == randomCommand){
		    
			MSPlayer.randomizePlaylist();
			// Shuffling changes which track comes next, so the next-track labels are refreshed
			// from the player.
			updateNextTrackInfoForRandom();
			removeCommand (randomCommand );
			// Either Repeat or Not Repeat is on the menu, depending on the player's repeat flag,
			// so the one present is removed and later re-added. This keeps the repeat entry just
			// after the random one.
			if (MSPlayer.isRepeat())
				removeCommand (noRepeatCommand);
			else
				removeCommand(repeatCommand);
			removeCommand (tagsCommand);
			removeCommand (Settings);
			removeCommand (Exit);
			
			addCommand (noRandomCommand);
			if (MSPlayer.isRepeat())
				addCommand (noRepeatCommand);
			else
				addCommand(repeatCommand);
			addCommand (tagsCommand);
			addCommand (Settings);
			addCommand (Exit);
		}else if(c==noRandomCommand){
			
			// Mirrors the random branch: the playlist order is restored, the labels are refreshed,
			// and Random replaces Not Random.
			MSPlayer.unrandomizePlaylist();
			updateNextTrackInfoForRandom();
			removeCommand(noRandomCommand);
			if (MSPlayer.isRepeat())
				removeCommand (noRepeatCommand);
			else
				removeCommand(repeatCommand);
			removeCommand (tagsCommand);
			removeCommand (Settings);
			removeCommand (Exit);
				
			addCommand (randomCommand );
			if (MSPlayer.isRepeat())
				addCommand (noRepeatCommand);
			else
				addCommand(repeatCommand);
			addCommand (tagsCommand);
			addCommand (Settings);
			addCommand (Exit);
				
		} else if(c == tagsCommand) {
			// Go to community tags for the current song
			MSCommunityTagsList tagList = new MSCommunityTagsList();
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			if (currentTrack != null) {
				tagList.fillAndShow(currentTrack, false);
			} else {
				MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
			}
		}		
	}
	public static void switchToNowPlayingView(Vector aPlaylist){
	    // Reuses or creates the singleton, then pushes it as the new view.
	    nowPlayingInstance = getNowPlayingInstance(aPlaylist);
	    MyStrandsController.ChangeView(nowPlayingInstance, true);
	}
	
	/**
	 * Stops the track clock through the controller. keepTime, resetTime and recoverTime go to the
	 * controller's time manager directly.
	 */
	public static void pauseTime(){
		controller.pauseTime();
	}
	
	public static void startTime(){
		controller.startTime();		
	}
	   
    public ModelStackElement toModelStackElement()
    {
        // Records only the view type, with no playlist. A view rebuilt from the stack can reuse
        // the singleton and its controller.
        return new ModelStackElement(ModelStackElement.VIEW_TYPE_NOWPLAYING);
    }
    
    public static void keepTime() {
    	controller.timeManager.keepTime();
    }
    
    public static void resetTime() {
    	controller.timeManager.resetTime();   	
    }
    
    public static void recoverTime() {
    	controller.timeManager.recoverTime();  
    }
    
    /* (non-Javadoc)
     * @see com.dortebex.mobile.mystrands.view.MSView#getBackCommand()
     */
    public Command getBackCommand() {
    	return backCommand;
    }
    /* (non-Javadoc)
     * @see com.dortebex.mobile.mystrands.view.MSView#getViewType()
     */
    public int getViewType() {
    	return MSNOWPLAYING_VIEW;
    }
    /* (non-Javadoc)
     * @see com.dortebex.mobile.mystrands.view.MSView#freeResources()
     */
    public void freeResources() {

    }
    
    private void updateNextTrackInfoForRandom() {
    	// The player is asked twice for the next track, once for the name and once for the artist.
    	controller.stringsManager.setNextTrackName(MSPlayer.getNextTrackToPlay().name);
    	controller.stringsManager.setNextArtistName(MSPlayer.getNextTrackToPlay().artistName);
    }
    
    public void startNowPlaying() {
    	// The strings manager is started before drawing, so the first frame includes its text.
    	controller.stringsManager.start();
    	controller.DrawNowPlaying();
    }
    
	public void stopNowPlaying(boolean exit) {
		// The strings manager always stops. The clock pauses only when exit is true.
		controller.stringsManager.stop();	
		if (exit)
			controller.timeManager.pauseTime();
	}

	protected void showNotify()
    {
    	Logger.debug("showNotify LocalPlayer state: " + MSPlayer.localPlayerState );
	        	Logger.debug(" showNotify isPaused(): " + MSPlayer.localPlayerState);
	        		// The player is restarted only when it is not paused and its local state is
	        		// the string "stopped".
	        		if (!MSPlayer.isPaused() && MSPlayer.localPlayerState == "stopped") {
	        			MSPlayer.RestartExternalEvent();
	        			Logger.debug("showNotify after RestartExternalEvent." );
	        		}
    	
    	// Marks the screen as shown and redraws it, whether or not the player was restarted.
    	bShown=true;
    	
    	controller.DrawNowPlaying();    	
    }
	
    protected void hideNotify()
    {
	        Logger.debug("MSNowPlaying hideNotify: MSPlayer.localPlayerState" + MSPlayer.localPlayerState);
		    // Mirrors showNotify: under the same condition the player is paused instead. Nothing
		    // is redrawn, since the canvas is leaving the screen.
		    if (!MSPlayer.isPaused() && MSPlayer.localPlayerState == "stopped" ) {
		    	MSPlayer.PauseExternalEvent();
				Logger.debug("hideNotify after  PauseExternalEvent." );
			}
        
    	
        bShown=false;   
        
    }
	
	
}
