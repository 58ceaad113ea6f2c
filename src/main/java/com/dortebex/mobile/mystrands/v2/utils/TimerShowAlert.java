/*
 * A timer task that, when run, passes its stored text to the controller, as an info alert if
 * isInfo is true and as an error alert otherwise.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;

import java.util.TimerTask;

public class TimerShowAlert extends TimerTask {
	private boolean isInfo;
	private String text;
	
	public TimerShowAlert(boolean isInfo, String text) {
		this.isInfo = isInfo;
		this.text = text;
	}
	
	public final void run() {
		
		if(isInfo) {
			MyStrandsController.showInfo(text);
		} else {
			MyStrandsController.showError(text);
		}
	}

}
