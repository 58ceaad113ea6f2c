package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.model.MSTrack;

/** J5 when logged in: the tracks are matched with the server, which then holds the library. */
public class LibrarySyncTest {

	@Test
	public void matchesAndUploadsTheLibrary() throws Exception {
		File music = LibraryTest.fresh(new File("target/phones/librarysync/music"));
		Phone.mp3(new File(music, "copper.mp3"), Phone.ID3V2_3, "Copper Rain", "Mira Solenne", "Glass Orchard", "Folk", 1);
		Phone.mp3(new File(music, "dune.mp3"), Phone.ID3V1, "Dune Sea FM", "Northbound Static", "Radio Dunes", "13", 1);
		Phone.mp3(new File(music, "velvet.mp3"), Phone.ID3V2_2, "Velvet Quarry", "Tin Harbor", "Loose Gravel", "Polka", 1);
		Phone.startLoggedIn("librarysync", "alice@example.com", "alice123");

		// the first build: the catalog tracks carry the server's ids (a track it did not know gets a new one)
		Phone.open(0);
		LibraryTest.build(true);
		assertEquals(Arrays.asList("1005 Copper Rain", "1007 Dune Sea FM", "1013 Velvet Quarry"), catalog());
		// alice's library on the server is now these (her seed library, 1001 1004 1007, is gone):
		// only she knows 1013, so the tracks the server recommends with it are the others she knows
		assertEquals(Arrays.asList("1005", "1007"), knownWith("1013"));

		// Synchronize clears and refills the same library: a file gone, a file added since
		new File(music, "copper.mp3").delete();
		Phone.mp3(new File(music, "orchard.mp3"), Phone.ID3V2_3, "Orchard in Winter", "Mira Solenne", "Glass Orchard", "Folk", 1);
		LibraryTest.synchronize();
		assertEquals(Arrays.asList("1004 Orchard in Winter", "1007 Dune Sea FM", "1013 Velvet Quarry"), catalog());
		assertEquals(Arrays.asList("1004", "1007"), knownWith("1013"));

		// a name holding '&' is matched as it is: Rust & Roses is the server's 1009
		Phone.mp3(new File(music, "rust.mp3"), Phone.ID3V2_3, "Rust & Roses", "Northbound Static", "Radio Dunes", "Rock", 1);
		LibraryTest.synchronize();
		assertTrue(catalog().toString(), catalog().contains("1009 Rust & Roses"));

		// with the server out of reach the library is still built
		Phone.server.stop();
		LibraryTest.synchronize();
		assertEquals(4, catalog().size());
	}

	/** The catalog as the app holds it: id and title of each track, sorted. */
	static List<String> catalog() {
		List<String> tracks = new ArrayList<String>();
		for (Object t : MSCatalog.getAllTracks()) {
			tracks.add(((MSTrack) t).msId + " " + ((MSTrack) t).name);
		}
		Collections.sort(tracks);
		return tracks;
	}

	/** The ids of the tracks the server recommends with this one (those its listeners know), sorted. */
	static List<String> knownWith(String id) throws Exception {
		List<String> ids = new ArrayList<String>();
		Matcher m = Pattern.compile("TrackId=\"(\\d+)\"").matcher(Phone.api("recommend/tracks", "id=" + id + "&max=50"));
		while (m.find()) {
			ids.add(m.group(1));
		}
		Collections.sort(ids);
		return ids;
	}
}
