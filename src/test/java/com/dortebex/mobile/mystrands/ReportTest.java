package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** J9 Report listening: alice's tracks reach the server as playing and played events; bob sees them. */
public class ReportTest {

	static final String BOB = "username=bob%40example.com&password=bob123";

	static long since;

	/** Alice's (41) latest event for the track in Who's Listening, as bob sees it: its EndTime (0 = playing now). */
	static String listening(int track) throws Exception {
		Matcher m = Pattern.compile("<PlayEvent UserId=\"41\"><BeginTime>\\d+</BeginTime><EndTime>(\\d+)<")
				.matcher(Phone.api("listening/history/track", BOB + "&max=10&lookupUsers=true&id=" + track));
		return m.find() ? m.group(1) : "none";
	}

	/**
	 * Waits until bob sees in alice's play history an event for the track, begun in this test, that is
	 * playing (and so in Who's Listening) or played; gives its begin and end time.
	 */
	static long[] event(int track, boolean playing) throws Exception {
		long end = System.currentTimeMillis() + Phone.WAIT;
		String history = null;
		while (System.currentTimeMillis() < end) {
			history = Phone.api("listening/history/user", BOB + "&num=50&id=41");
			Matcher m = Pattern.compile("<PlayEvent UserId=\"41\"><SimpleTrack TrackId=\"" + track
					+ "\"[^>]*/><BeginTime>(\\d+)</BeginTime><EndTime>(\\d+)<").matcher(history);
			while (m.find()) {
				long[] times = { Long.parseLong(m.group(1)), Long.parseLong(m.group(2)) };
				if (times[0] >= since && (times[1] == 0) == playing && (!playing || listening(track).equals("0"))) {
					return times;
				}
			}
			Thread.sleep(200);
		}
		fail("alice's history: " + history);
		return null;
	}

	@Test
	public void reportsWhatIsPlayed() throws Exception {
		File music = new File("target/phones/report/music");
		Phone.mp3(new File(music, "rain.mp3"), Phone.ID3V2_3, "Copper Rain", "Mira Solenne", "Glass Orchard", "Pop", 4);
		Phone.mp3(new File(music, "dune.mp3"), Phone.ID3V2_3, "Dune Sea FM", "Northbound Static", "Radio Dunes", "Pop", 4);
		Phone.startLoggedIn("report", "alice@example.com", "alice123");
		Phone.open(0);
		Phone.buildLibrary();
		Phone.waitForTitle("My Music");
		Phone.open(0);
		boolean rainFirst = Phone.rows(MyStrandsController.trackList).get(0).startsWith("Copper Rain");
		int first = rainFirst ? 1005 : 1007, second = rainFirst ? 1007 : 1005;
		since = System.currentTimeMillis();
		Phone.tick(0, 1);
		Phone.press("Play Selected");
		Phone.press("Repeat");

		// the first track plays and, at its end, a played event gives its start and end time
		event(first, true);
		long[] played = event(first, false);
		assertEquals(4000, played[1] - played[0], 1500);

		// the next one plays; Stop (the button after pause) ends it with a played event
		Phone.press("Not Repeat");
		event(second, true);
		Phone.key("RIGHT");
		Phone.key("RIGHT");
		long stop = System.currentTimeMillis();
		Phone.key("SELECT");
		played = event(second, false);
		assertEquals(stop, played[1], 1500);
		assertTrue(!listening(first).equals("0") && !listening(second).equals("0"));
	}
}
