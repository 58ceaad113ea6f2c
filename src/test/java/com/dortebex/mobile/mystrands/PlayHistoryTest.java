package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.MSUserPlayedHistoryList;

/** J14 Play history: Get Play History on alice's contact bob, who plays one track and played one. */
public class PlayHistoryTest {

	@Test
	public void listsWhatAContactPlayed() throws Exception {
		Phone.startLoggedIn("history", "alice@example.com", "alice123");
		Phone.open(4);
		CommunityTest.contacts(2);
		Phone.press("Get Play History");

		// the latest first, each with its time ago; the covers replace the default icon as they come
		MSUserPlayedHistoryList history = (MSUserPlayedHistoryList) Phone.waitFor("bob's history with covers",
				d -> d instanceof MSUserPlayedHistoryList && ((MSUserPlayedHistoryList) d).size() == 2
						&& ((MSUserPlayedHistoryList) d).getImage(1) != ResourceManager.get_defaultRecsIcon());
		assertEquals(Arrays.asList("Lighthouse Keeper (Now playing)", "Salt on the Wire (5 minutes ago)"),
				Phone.rows(history));
	}
}
