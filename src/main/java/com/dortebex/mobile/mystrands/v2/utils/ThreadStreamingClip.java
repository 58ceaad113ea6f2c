package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.view.MSShowModalDialog;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

/**
 * This class creates a thread to get the clip to play from strands
 */
public class ThreadStreamingClip extends Thread{

	// the clip to stream
	private MSTrack clip;
	
	public ThreadStreamingClip(MSTrack aClip) {
		this.clip = aClip;
		// These run on the creating thread at construction, before start(), in this order: pause,
		// keep, reset.
		MSNowPlaying.pauseTime(); // puts the nowPlaying screen in pause
		MSNowPlaying.keepTime();
		MSNowPlaying.resetTime();
	}
	
	// run method for the thread
	public void run(){
			// Does nothing when run() is called directly instead of through start().
			if(this == Thread.currentThread()){
				
				// waits until the now playing screen is displayed
				while(!(MyStrandsController.display.getCurrent() instanceof MSNowPlaying)){
					try{
					// Polls once a second with no upper bound; streaming never starts until the
					// current display is an MSNowPlaying.
					Thread.sleep(1000);
					}catch(Exception ex){
						
					}
				}
			
				// Set up the StreamingDialog
				MyStrandsController.aStreamingDialog = new MSShowModalDialog(LocalizationSupport.getMessage("Streaming_clip..."), MSShowModalDialog.STREAMINGCLIP_DIALOG);
				MyStrandsController.aStreamingDialog.ShowDialog();
					
				// Start streaming
				MSPlayer.PlayStreaming(clip);
				
			}

	}

}
