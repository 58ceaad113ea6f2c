package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.MSPreferencesForm;
import com.dortebex.mobile.mystrands.view.MSUserPlayedHistoryList;
import com.dortebex.mobile.mystrands.view.MSWhosListeningList;

/** J12 Who's Listening: who plays or played the playing track; View User Profile, Get Play History, Add Friend. */
public class WhosListeningTest {

	@Test
	public void listsWhoListensToThePlayingTrack() throws Exception {
		Phone.mp3(new File("target/phones/whos/music/salt.mp3"), Phone.ID3V2_3, "Salt on the Wire", "The Paper Lanterns",
				"Harbour Lights", "Folk", 60);
		Phone.startLoggedIn("whos", "alice@example.com", "alice123");
		DiscoveryTest.play();

		// Salt on the Wire: alice plays it now; bob, carol and dave played it 5 min, 30 min and a day
		// before the server started; each with the picture the server gives
		Phone.press("Who's Listening");
		MSWhosListeningList list = whos();
		String rows = String.join(", ", Phone.rows(list));
		assertTrue(rows, rows.matches("alice \\(Now playing\\), bob \\([56] minutes ago\\), "
				+ "carol \\(3[01] minutes ago\\), dave \\(1 day ago\\)"));

		// View User Profile hands bob's page to the phone; Get Play History opens his history
		list.setSelectedIndex(1, true);
		Phone.press("View User Profile");
		Phone.waitForRequest(Phone.server.uri() + "/web/user/bob");
		Phone.press("Get Play History");
		MSUserPlayedHistoryList history = (MSUserPlayedHistoryList) Phone.waitFor("bob's history",
				d -> d instanceof MSUserPlayedHistoryList && ((MSUserPlayedHistoryList) d).size() == 2);
		assertEquals("Lighthouse Keeper (Now playing)", history.getString(0));
		Phone.press("Back");

		// logged in as frank, whose password holds a '%', the same listeners are listed; then alice again
		whos();
		logIn("frank@example.com", "50%pure");
		Phone.press("Refresh");
		whos();
		logIn("alice@example.com", "alice123");

		// Add Friend: bob, alice's contact already, is refused; dave becomes her contact, shown in Community
		whos().setSelectedIndex(1, true);
		Phone.press("Add Friend");
		Phone.waitForAlert("The user is already an influence");
		Phone.press("OK");
		whos().setSelectedIndex(3, true);
		Phone.press("Add Friend");
		Phone.waitForAlert("Friend added correctly");
		Phone.press("OK");
		assertEquals(Arrays.asList("bob", "carol", "dave"), Phone.rows(CommunityTest.contacts(3)));
		assertTrue(CommunityTest.relations().contains("<Alias>dave</Alias>"));
	}

	/** Saves this account in Settings, opened from the screen on display. */
	static void logIn(String email, String password) throws Exception {
		Phone.press("Settings");
		MSPreferencesForm form = (MSPreferencesForm) Phone.waitForTitle("Preferences");
		form.emailTextField.setString(email);
		form.passwordTextField.setString(password);
		SettingsTest.save("Settings Updated Successfully");
	}

	/** Waits for Who's Listening with its four accounts, each with a picture. */
	static MSWhosListeningList whos() throws Exception {
		return (MSWhosListeningList) Phone.waitFor("four listeners with pictures", d -> d instanceof MSWhosListeningList
				&& ((List) d).size() == 4 && DiscoveryTest.pictured((List) d, ResourceManager.get_defaultWhosIcon()));
	}
}
