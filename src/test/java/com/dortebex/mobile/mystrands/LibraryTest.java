package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import com.dortebex.mobile.mystrands.view.MSMyMusicMenu;

/** J5 Build and synchronize the library without an account, and J6 Browse it. */
public class LibraryTest {

	@Test
	public void buildsBrowsesAndSynchronizes() throws Exception {
		File music = fresh(new File("target/phones/library/music"));
		Phone.mp3(new File(music, "amber.mp3"), Phone.ID3V2_3, "Amber Steps", "Kite Parade", "Paper Moons", "Ska", 1);
		Phone.mp3(new File(music, "sub/brass.mp3"), Phone.ID3V2_2, "Brass Comet", "Owl Signal", "Night Ferry", "Polka", 1);
		Phone.mp3(new File(music, "cinder.mp3"), Phone.ID3V1, "Cinder Road", "Owl Signal", "Night Ferry", "17", 1);
		// no tag: named after the file; too small, or not mp3: not scanned
		write(new File(music, "plain.mp3"), 1500);
		write(new File(music, "tiny.mp3"), 1000);
		write(new File(music, "notes.txt"), 1500);
		Phone.start(music, null);
		Phone.skipSettings();

		// J5: My Music with an empty library builds it and opens the My Music menu
		Phone.open(0);
		build(true);
		assertEquals(Arrays.asList("Amber Steps (Kite Parade)", "Brass Comet (Owl Signal)", "Cinder Road (Owl Signal)",
				"file: plain (unknown)"), rows(0));
		// J6: the lists with their track counts; ID3v1 genre 17 is Rock
		assertEquals(Arrays.asList("Night Ferry (2 tracks)", "Paper Moons (1 track)", "unknown (1 track)"), rows(1));
		assertEquals(Arrays.asList("Kite Parade (1 track)", "Owl Signal (2 tracks)", "unknown (1 track)"), rows(2));
		assertEquals(Arrays.asList("Polka (1 track)", "Rock (1 track)", "Ska (1 track)", "unknown (1 track)"), rows(3));

		// Synchronize asks first; No leaves the library, Yes rebuilds it with the file added since
		Phone.mp3(new File(music, "dawn.mp3"), Phone.ID3V2_3, "Dawn Lantern", "Kite Parade", "Paper Moons", "Ska", 1);
		// tags read right: an ID3v2.3 extended header (its size leaves out its own 4 bytes), a frame of
		// 300 bytes (plain sizes, not sync-safe) in v2.3 and v2.2, a genre ending in "("
		tagCase(new File(music, "echo.mp3"), Phone.ID3V2_3, "Echo Ridge", "Ska", 0x40, "\0\0\0\6\0\0\0\0\0\0", 0);
		tagCase(new File(music, "fern.mp3"), Phone.ID3V2_3, "Fern Hollow", "Ska", 0, "PRIV\0\0\1\54\0\0", 300);
		tagCase(new File(music, "glass.mp3"), Phone.ID3V2_2, "Glass Tide", "Ska", 0, "COM\0\1\54", 300);
		tagCase(new File(music, "harbor.mp3"), Phone.ID3V2_3, "Harbor Light", "Jazz (", 0, "", 0);
		Phone.press("Synchronize");
		Phone.waitForAlert("Would you like to build your library?");
		Phone.press("No");
		Phone.waitFor(MSMyMusicMenu.class);
		assertEquals(4, rows(0).size());
		synchronize();
		assertEquals(Arrays.asList("Amber Steps (Kite Parade)", "Brass Comet (Owl Signal)", "Cinder Road (Owl Signal)",
				"Dawn Lantern (Kite Parade)", "Echo Ridge (Kite Parade)", "Fern Hollow (Kite Parade)",
				"Glass Tide (Kite Parade)", "Harbor Light (Kite Parade)", "file: plain (unknown)"), rows(0));
		assertEquals(Arrays.asList("Night Ferry (2 tracks)", "Paper Moons (6 tracks)", "unknown (1 track)"), rows(1));
		assertEquals(Arrays.asList("Jazz ( (1 track)", "Polka (1 track)", "Rock (1 track)", "Ska (5 tracks)",
				"unknown (1 track)"), rows(3));
	}

	/** A Paper Moons file by Kite Parade whose tag has these bytes, then this many zero bytes, before its frames. */
	static void tagCase(File file, int kind, String title, String genre, int flags, String head, int blank) throws Exception {
		Phone.mp3(file, kind, title, "Kite Parade", "Paper Moons", genre, 1);
		byte[] mp3 = Files.readAllBytes(file.toPath());
		int size = (mp3[6] << 21 | mp3[7] << 14 | mp3[8] << 7 | mp3[9]) + head.length() + blank;
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 'I', 'D', '3', mp3[3], 0, (byte) flags, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
				(byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
		out.write(head.getBytes("ISO-8859-1"));
		out.write(new byte[blank]);
		out.write(mp3, 10, mp3.length - 10);
		out.close();
	}

	/** Waits out a build, with the info alert first when one is asked for (Phone.buildLibrary). */
	static void build(boolean info) throws Exception {
		if (info) {
			Phone.buildLibrary();
		} else {
			Phone.waitForAlert("Library rebuilt correctly!");
			Phone.press("OK");
		}
		Phone.waitFor(MSMyMusicMenu.class);
	}

	/** Synchronize from My Music, answered Yes, and the rebuild waited out. */
	static void synchronize() throws Exception {
		Phone.press("Synchronize");
		Phone.waitForAlert("Would you like to build your library?");
		Phone.press("Yes");
		build(false);
	}

	/** The rows of the My Music list at this row, in alphabetical order, back on the menu after. */
	static List<String> rows(int row) throws Exception {
		Phone.open(row);
		List<String> rows = Phone.rows((javax.microedition.lcdui.List) Phone.waitFor("a list", new Phone.Check() {
			public boolean holds(Displayable d) {
				return !(d instanceof MSMyMusicMenu);
			}
		}));
		Collections.sort(rows);
		Phone.press("Back");
		Phone.waitFor(MSMyMusicMenu.class);
		return rows;
	}

	/** The folder, emptied of what an earlier run left. */
	static File fresh(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			fresh(files[i]).delete();
		}
		return dir;
	}

	static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}
}
