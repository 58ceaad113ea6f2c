package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.MSAboutDialog;
import com.dortebex.mobile.mystrands.view.MSHelpView;
import com.dortebex.mobile.mystrands.view.MSMainMenu;
import com.dortebex.mobile.mystrands.view.SplashScreen;

/** J1 Start, J3 Help and About, J4 Exit, on a phone with no stored settings. */
public class StartTest {

	@Test
	public void startsHelpsAndExits() throws Exception {
		Phone.start(new File("target/phones/start/music"), null);

		// J1: splash, the account prompt, the Settings form; leaving it shows the main menu
		Phone.waitFor(SplashScreen.class);
		List menu = (List) Phone.skipSettings();
		assertTrue(menu instanceof MSMainMenu);
		assertEquals(Arrays.asList("My Music", "Now Playing", "Discovery", "Who's Listening", "Community", "Messages"),
				Phone.rows(menu));
		// the icons it is built with (MicroEmulator's implicit List drops the images it is given)
		Image[] icons = { ResourceManager.get_mymusicIcon(), ResourceManager.get_nowplayingIcon(),
				ResourceManager.get_recommendationsIcon(), ResourceManager.get_whoslisteningIcon(),
				ResourceManager.get_communityIcon(), ResourceManager.get_messagesIcon() };
		for (Image icon : icons) {
			assertNotNull(icon);
		}

		// J3: Help and About, each back to the menu
		Phone.press("Help");
		MSHelpView help = Phone.waitFor(MSHelpView.class);
		assertTrue(Phone.texts(help).get(0).indexOf("Who's Listening: who plays") >= 0);
		Phone.press("Back");
		Phone.waitFor(MSMainMenu.class);
		Phone.press("About");
		MSAboutDialog about = Phone.waitFor(MSAboutDialog.class);
		assertEquals(Arrays.asList("Developer:Dortebex", "Application:Social Player", "Version:2.0"),
				Phone.texts(about));
		Phone.press("Back");
		Phone.waitFor(MSMainMenu.class);

		// J4: Exit asks; No stays, Yes ends the MIDlet
		Phone.press("Exit");
		Phone.waitForAlert("Exit Social Player?");
		Phone.press("No");
		Displayable back = Phone.waitFor(MSMainMenu.class);
		assertTrue(back instanceof MSMainMenu);
		Phone.press("Exit");
		Alert ask = Phone.waitForAlert("Exit Social Player?");
		assertNotNull(ask);
		Phone.press("Yes");
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (!Phone.midletEnded() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue("the MIDlet ended", Phone.midletEnded());
	}
}
