/*
 * Full-screen canvas that draws the image given through setImage at its top-left corner. Releasing
 * it is delegated to MyStrandsController.freeSplashScreen.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements MSView 
{
	public Command DISMISS_COMMAND = new Command("Dimiss",Command.EXIT,1);
	
	private Image image;
	
	public SplashScreen(Display aDisplay)
	{
	}
	
	/**
	 * setImage must be called before the first repaint, since the image is drawn without a null
	 * check.
	 */
	public void paint (Graphics g)
	{
		int x = 0, y = 0;
        int anchor = Graphics.TOP | Graphics.LEFT;
        g.drawImage(this.image, x, y, anchor);
	}
	
	public void setImage (Image aImage)
	{
		image = aImage;
	}

	public int getViewType() 
	{
		return MSSPLASHSCREEN_VIEW;
	}
	
	public void freeResources() 
	{
		MyStrandsController.freeSplashScreen();
	}
}
