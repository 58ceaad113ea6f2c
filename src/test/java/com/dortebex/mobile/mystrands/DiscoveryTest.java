package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.MSFormShowTrackInfo;
import com.dortebex.mobile.mystrands.view.MSRecommendationsList;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

/** J10 Discovery: the server's recommendations for the playing track, with covers; Info; Web Info; Refresh. */
public class DiscoveryTest {

	/** Builds the library from Now Playing on the main menu (matched with the server), and waits for it to play. */
	static void play() throws Exception {
		Phone.open(1);
		Phone.buildLibrary();
		Phone.waitFor("a track playing", d -> d instanceof MSNowPlaying && Phone.player() != null
				&& Phone.player().getState() == Player.STARTED);
	}

	/** Waits for the recommendations list whose first row is this one, with every cover in place. */
	static MSRecommendationsList recommendations(String first) throws Exception {
		return (MSRecommendationsList) Phone.waitFor("recommendations from " + first,
				d -> d instanceof MSRecommendationsList && ((List) d).size() > 0 && ((List) d).getString(0).equals(first)
						&& pictured((List) d, ResourceManager.get_defaultRecsIcon()));
	}

	/** Whether every row of the list has a picture of its own in place of this default icon. */
	static boolean pictured(List list, Image icon) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getImage(i) == icon) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void recommendsForThePlayingTrack() throws Exception {
		Phone.mp3(new File("target/phones/discovery/music/salt.mp3"), Phone.ID3V2_3, "Salt on the Wire",
				"The Paper Lanterns", "Harbour Lights", "Folk", 60);
		Phone.startLoggedIn("discovery", "alice@example.com", "alice123");

		// nothing plays yet
		Phone.open(2);
		Phone.waitForAlert("Please play a track first");
		Phone.press("OK");

		// Salt on the Wire (1001) plays: the server ranks the other tracks of the accounts that know it (alice
		// by her history, bob, carol, dave) by how many know each (1007: 3; 1002, 1004, 1008: 2), then by id;
		// 5 at most (the recommendation size)
		play();
		Phone.press("Discovery");
		MSRecommendationsList list = recommendations("Dune Sea FM (Northbound Static)");
		assertEquals(Arrays.asList("Dune Sea FM (Northbound Static)", "Lighthouse Keeper (The Paper Lanterns)",
				"Orchard in Winter (Mira Solenne)", "Night Drive Signal (Northbound Static)",
				"Low Tide Waltz (The Paper Lanterns)"), Phone.rows(list));

		// Info shows the selected one; Back returns to the list
		list.setSelectedIndex(2, true);
		Phone.press("Info");
		assertEquals(Arrays.asList("Track name:Orchard in Winter", "Album name:Glass Orchard", "Artist name:Mira Solenne"),
				Phone.texts(Phone.waitFor(MSFormShowTrackInfo.class)));
		Phone.press("Back");
		Phone.waitFor(MSRecommendationsList.class);

		// Web Info hands the track's page to the phone
		Phone.press("Web Info");
		Phone.waitForRequest(Phone.server.uri() + "/web/track/1004");

		// erin starts playing it too; Refresh asks again, and her tracks count now (1004 first, by id)
		Phone.api("user/track/playing", "username=erin%40example.com&password=erin123&trackId=1001");
		Phone.press("Refresh");
		assertEquals(Arrays.asList("Orchard in Winter (Mira Solenne)", "Dune Sea FM (Northbound Static)",
				"Lighthouse Keeper (The Paper Lanterns)", "Copper Rain (Mira Solenne)", "Slow Satellites (Mira Solenne)"),
				Phone.rows(recommendations("Orchard in Winter (Mira Solenne)")));
	}
}
