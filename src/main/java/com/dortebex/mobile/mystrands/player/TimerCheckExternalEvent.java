/*
 * A timer task that, on each tick, pauses the player through its external-event call when the
 * current screen is hidden, the active view is not the now-playing view, the player is not paused
 * and the local player reports STOPPED; in every other case it asks the player to restart from an
 * external event.
 */
package com.dortebex.mobile.mystrands.player;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.util.Logger;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.PlayerListener;

public class TimerCheckExternalEvent extends TimerTask  {
	public boolean stop = false;
	public boolean isPaused = false;
	Displayable currentDisplayable;
	
	public final void run() {
		this.currentDisplayable = MyStrandsController.display.getCurrent();

		if( ( !currentDisplayable.isShown() )
			&& !( MyStrandsController.currentMSView instanceof MSNowPlaying ) && !MSPlayer.isPaused() ) {
			
			if ( MSPlayer.localPlayerState == PlayerListener.STOPPED ) {
				Logger.debug("Va a pausar el player con external event");
				// The isPaused flag makes PauseExternalEvent run only on the first tick that meets
				// these conditions.
				if( !isPaused) {
					Logger.debug("Entra a pausar el player con external event");
					MSPlayer.PauseExternalEvent();
					isPaused=true;
					
				}
			} 
			else { 
					MSPlayer.RestartExternalEvent();
			}
		} else {
				MSPlayer.RestartExternalEvent();
		}
	}
}
