package com.dortebex.mobile.mystrands;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.view.MSCommunityTagsList;

/** J16 Community tags: View Tags in Now Playing lists the playing track's tags; Refresh asks again. */
public class TagsTest {

	@Test
	public void listsTheTagsOfThePlayingTrack() throws Exception {
		// two seed tracks and their tags on the server (played in the order the phone lists the files)
		Map<String, List<String>> tags = new HashMap<String, List<String>>();
		tags.put("Lighthouse Keeper", Arrays.asList("indie folk", "acoustic"));
		tags.put("Salt on the Wire", Arrays.asList("indie folk", "sea shanty pop"));
		File music = new File("target/phones/tags/music");
		for (String title : tags.keySet()) {
			Phone.mp3(new File(music, title.replace(" ", "") + ".mp3"), Phone.ID3V2_3, title, "The Paper Lanterns",
					"Harbour Lights", "Folk", 8);
		}
		Phone.startLoggedIn("tags", "alice@example.com", "alice123");
		DiscoveryTest.play();

		final String first = MSPlayer.getCurrentTrackPlaying().name;
		Phone.press("View Tags");
		shown(tags.get(first));

		// when the next track plays, Refresh shows its tags
		Phone.waitFor("the next track", d -> !MSPlayer.getCurrentTrackPlaying().name.equals(first));
		Phone.press("Refresh");
		shown(tags.get(MSPlayer.getCurrentTrackPlaying().name));
	}

	static void shown(final List<String> tags) throws Exception {
		Phone.waitFor("tags " + tags, d -> d instanceof MSCommunityTagsList && Phone.rows((MSCommunityTagsList) d).equals(tags));
	}
}
