/*
 * Tracks which of five player buttons has focus, swaps each button's image between its plain,
 * "_selected" and "_pressed" PNG, and runs the focused button's player action. createButtonsGroup
 * builds the row in index order previous, play, pause, stop, next, and executeButtonActions
 * chooses its case by those same indices. selectedButton is the focused index.
 * previouslySelectedButton is the index last drawn as selected, so a mismatch means the images are
 * stale. bIsStopped records a stop, so Play then starts playback instead of resuming it.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.player.MSPlayer;

public class MSNowPlayingButtonsManager {
	static final String PAUSE_BUTTON = "pause";
	static final String PLAY_BUTTON = "play";
	static final String NEXT_BUTTON = "next";
	static final String STOP_BUTTON = "stop";
	static final String PREVIOUS_BUTTON = "previous";
	static final int NUM_BUTTONS = 5;

	private MSNowPlayingController controller;
	
	/**
	 * Focus starts on play (index 1). The remembered index 0 differs, so the first updateSelected
	 * draws play as selected.
	 */
	private int selectedButton = 1;	
	private int previouslySelectedButton = 0;
	private boolean bIsStopped = false;
	
	int buttonsGroupCenterX;
	int buttonsGroupCenterY;
	/**
	 * The button side is a ninth of the screen height in portrait and a ninth of the width
	 * otherwise. For example, a height of 320 gives 35. The centre is xLeftMargin + 5*35/2 =
	 * xLeftMargin + 87, so the leftmost button starts exactly at the left margin.
	 */
	int buttonWidht;
	
	public MSNowPlayingButtonsManager(MSNowPlayingController aController) {
		controller = aController;
		if (controller.isPortrait())
			buttonWidht = controller.screenHeight/9;
		else
			buttonWidht = controller.screenWidth/9;
		buttonsGroupCenterX = controller.positions.xLeftMargin + 5*buttonWidht/2;
		buttonsGroupCenterY = controller.positions.buttonsGroupCenterY;
	}
	
	public void MoveToRightButton() {		
		// Focus stops at the last button instead of wrapping around; MoveToLeftButton stops at
		// index 0 the same way.
		if (selectedButton < controller.buttons.length - 1) {
			selectedButton++;
			updateUnselected();
			updateSelected();
			previouslySelectedButton = selectedButton;		}
	}
	
	public void MoveToLeftButton() {
		if (selectedButton > 0) {
			selectedButton--;
			updateUnselected();
			updateSelected();
			previouslySelectedButton = selectedButton;
		}
	}
	
	/**
	 * Does nothing while the selection is unchanged. Locks the controller, as DrawNowPlaying does
	 * before it calls this, so the two never take their locks in opposite orders.
	 */
	public void updateSelected() {
		synchronized (controller) {
		if (previouslySelectedButton != selectedButton) {
			String path = new String("/");
			path += controller.buttons[selectedButton].getName() + "_selected.png";
			controller.buttons[selectedButton].changeImage(path, controller.buttons[selectedButton].width, controller.buttons[selectedButton].height);
			controller.drawButtons(true);
			previouslySelectedButton = selectedButton;	
		}		
		}
	}
	
	/**
	 * Resets every button to its plain image, not just the one that lost focus. Each is sized from
	 * the focused button, and all buttons share one size.
	 */
	public void updateUnselected() {
		if (previouslySelectedButton != selectedButton) {
			String path;
			for (int i = 0; i < controller.buttons.length;i++) {
				//remover la imagen seleccionada del la seleccion anterior!
				path = new String("/");
				path += controller.buttons[i].getName() + ".png";
				controller.buttons[i].changeImage(path, controller.buttons[selectedButton].width, controller.buttons[selectedButton].height);				
			}						
		}		
	}
	
	public void updatePressed() {			
		String path = new String("/");
		path += controller.buttons[selectedButton].getName() + "_pressed.png";
		controller.buttons[selectedButton].changeImage(path, controller.buttons[selectedButton].width, controller.buttons[selectedButton].height);
		// Setting -1 makes the next updateSelected treat the selection as changed, so the pressed
		// image is replaced when the key is released.
		previouslySelectedButton = -1;		
		controller.drawButtons(true);
	}
	
	public MSCanvasImageItem[] createButtonsGroup() {
		// The buttons sit at centre offsets of -5/2, -3/2, -1/2, +1/2 and +3/2 button widths. Each
		// is one width wide, so the five touch edge to edge, centred on buttonsGroupCenterX.
		MSCanvasImageItem previousButton = new MSCanvasImageItem(controller.nowPlaying, buttonsGroupCenterX - 5*buttonWidht/2,
				buttonsGroupCenterY - 1*buttonWidht/2, buttonWidht , buttonWidht, PREVIOUS_BUTTON);
		MSCanvasImageItem playButton = new MSCanvasImageItem(controller.nowPlaying,buttonsGroupCenterX - 3*buttonWidht/2,
				buttonsGroupCenterY - 1*buttonWidht/2, buttonWidht , buttonWidht, PLAY_BUTTON);			    		    
		MSCanvasImageItem pauseButton = new MSCanvasImageItem(controller.nowPlaying,
				buttonsGroupCenterX - 1*buttonWidht/2, buttonsGroupCenterY - 1*buttonWidht/2, buttonWidht , buttonWidht, PAUSE_BUTTON);	
		MSCanvasImageItem stopButton = new MSCanvasImageItem(controller.nowPlaying,
				buttonsGroupCenterX + 1*buttonWidht/2, buttonsGroupCenterY - 1*buttonWidht/2, buttonWidht, buttonWidht, STOP_BUTTON);
		MSCanvasImageItem nextButton = new MSCanvasImageItem(controller.nowPlaying,
				buttonsGroupCenterX + 3*buttonWidht/2, buttonsGroupCenterY - 1*buttonWidht/2, buttonWidht, buttonWidht, NEXT_BUTTON);	    		    
		MSCanvasImageItem[] buttonsGroup = {previousButton, playButton, pauseButton, stopButton, nextButton};
		return buttonsGroup;
	}
	
	public String getSelectedButton(){
		return controller.buttons[selectedButton].getName();
	}
	
	public void executeButtonActions() {
		switch (selectedButton) {
				case 0:
					// Previous and next first cancel any stream in progress. They reset the clock
					// before moving and clear the stopped flag.
					if (MSPlayer.isInStreaming())
						MSPlayer.cancelStreaming();
					MSNowPlaying.pauseTime();
					MSNowPlaying.resetTime();
					MyStrandsController.asyncPlayer.previous();
					bIsStopped = false;
					break;
				case 1:
					if (!MSPlayer.isInStreaming()){
						// Play does nothing while streaming. It calls play only when the player is
						// not paused and the last action was Stop; otherwise it resumes.
						if (!MSPlayer.isPaused() && bIsStopped) {
							MyStrandsController.asyncPlayer.play();					
						}
						else
							MyStrandsController.asyncPlayer.resume();		
						bIsStopped = false;
					}
					break;		
				case 2:
					if (!MSPlayer.isInStreaming()){
						// The clock calls run in this order before the player is paused.
						MSNowPlaying.pauseTime();
						MSNowPlaying.keepTime();
						MSNowPlaying.recoverTime();
						MyStrandsController.asyncPlayer.pause();
					}
					break;
				case 3:
					// While streaming, Stop only cancels the stream and leaves the clock and the
					// stopped flag unchanged.
					if (MSPlayer.isInStreaming()){
						MSPlayer.cancelStreaming();
						break;
					}
					MSNowPlaying.pauseTime();
					MSNowPlaying.resetTime();
					MyStrandsController.asyncPlayer.stop();
					bIsStopped = true;					
					break;
				case 4:
					if (MSPlayer.isInStreaming())
						MSPlayer.cancelStreaming();
					MSNowPlaying.pauseTime();
					MSNowPlaying.resetTime();
					MyStrandsController.asyncPlayer.next();
					bIsStopped = false;
					break;
		}
			
	}	
}
