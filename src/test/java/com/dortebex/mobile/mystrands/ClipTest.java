package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;

import com.dortebex.mobile.mystrands.view.MSUserPlayedHistoryList;
import com.dortebex.mobile.mystrands.view.MSWhosListeningList;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

/** J11 Play a preview clip from a contact's play history, and a row with no clip refused. */
public class ClipTest {

	@Test
	public void playsAClipFromAPlayHistory() throws Exception {
		Phone.startLoggedIn("clip", "alice@example.com", "alice123");

		// bob's phone has played a track of his own, one the catalog has no clip of
		String bob = "username=bob%40example.com&password=bob123";
		Matcher id = Pattern.compile("TrackId=\"(\\d+)\"")
				.matcher(Phone.api("user/match/tracks", bob + "&name=Nobody+Known%7CPaper+Boats%7CPaper+Boats"));
		id.find();
		long now = System.currentTimeMillis();
		Phone.api("user/track/played", bob + "&trackId=" + id.group(1) + "&startTime=" + (now - 300000) + "&endTime=" + (now - 120000));

		// Community > bob > Get Play History
		Phone.open(4);
		Phone.waitFor("bob in Community", d -> d instanceof List && ((List) d).size() == 2);
		Phone.tick(0);
		Phone.press("Get Play History");
		List history = (List) Phone.waitFor("bob's history", d -> d instanceof MSUserPlayedHistoryList && ((List) d).size() == 3);
		assertEquals(Arrays.asList("Lighthouse Keeper (Now playing)", "Paper Boats (2 minutes ago)",
				"Salt on the Wire (5 minutes ago)"), Phone.rows(history));

		// a row with no clip is refused
		Phone.tick(1);
		Phone.press("Play clip");
		Phone.waitForAlert("Selected track has not streaming available");
		Phone.press("OK");

		// a clip streams in Now Playing: the dialog closes when it starts, and it plays to its end
		Phone.waitFor(MSUserPlayedHistoryList.class);
		Phone.tick(0);
		Phone.press("Play clip");
		Phone.waitFor("the clip playing", d -> d instanceof MSNowPlaying && Phone.player() != null
				&& Phone.player().getState() == Player.STARTED);
		assertEquals("Lighthouse Keeper / The Paper Lanterns / Lighthouse Keeper / The Paper Lanterns", PlayTest.shown());
		assertEquals("Streaming clip...", MyStrandsController.aStreamingDialog.getString());
		assertFalse(MyStrandsController.aStreamingDialog.isShown());

		// the streaming clip is the track playing: Who's Listening opens for it, and alice's playing event reaches the server
		Phone.press("Who's Listening");
		Phone.waitFor(MSWhosListeningList.class);
		Phone.waitFor("alice playing the clip", d -> ReportTest.listening(1002).equals("0"));
		Phone.waitForAlert("Streaming finished");
	}
}
