package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

/** J8 Play music: Now Playing from the main menu and from the lists, its buttons and toggles. */
public class PlayTest {

	/** What Now Playing shows: track, artist, next track, next artist. */
	static String shown() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			s.append(i == 0 ? "" : " / ").append(MSNowPlaying.controller.strings[i].getFullString().trim());
		}
		return s.toString();
	}

	/** Waits until Now Playing shows this track (and the next) while a player plays; gives the player. */
	static Player playing(String track, String next) throws Exception {
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (System.currentTimeMillis() < end) {
			Player player = Phone.player();
			if (Phone.current() instanceof MSNowPlaying && shown().equals(track + " / " + next) && player != null
					&& player.getState() == Player.STARTED) {
				return player;
			}
			Thread.sleep(50);
		}
		assertEquals(track + " / " + next, shown());
		return null;
	}

	static int volume() throws Exception {
		return ((VolumeControl) Phone.player().getControl("VolumeControl")).getLevel();
	}

	/** Opens a My Music list from Now Playing and presses Play All on it. */
	static void playAll(int row) throws Exception {
		Phone.press("My Music");
		Phone.waitForTitle("My Music");
		Phone.open(row);
		Phone.press("Play All");
	}

	@Test
	public void playsAndControlsTheMusic() throws Exception {
		File music = new File("target/phones/play/music");
		Phone.mp3(new File(music, "a.mp3"), Phone.ID3V2_3, "Amber", "Ann", "Al", "Ska", 4);
		Phone.mp3(new File(music, "b.mp3"), Phone.ID3V2_3, "Birch", "Bo", "Bl", "Polka", 4);
		Phone.mp3(new File(music, "c.mp3"), Phone.ID3V2_3, "Cedar", "Cy", "Cl", "Ska", 4);
		Phone.start(music, null);
		Phone.skipSettings();

		// Now Playing from the main menu with nothing playing builds the library and plays it all
		Phone.open(1);
		Phone.buildLibrary();
		List<String> rows = Phone.rows(MyStrandsController.trackList);
		String[] t = new String[3];
		for (int i = 0; i < 3; i++) {
			t[i] = rows.get(i).replace(" (", " / ").replace(")", "");
		}
		playing(t[0], t[1]);

		// Play Selected on two tracks: the first plays, the second is next
		Phone.press("My Music");
		Phone.waitForTitle("My Music");
		Phone.open(0);
		Phone.tick(1, 2);
		Phone.press("Play Selected");
		Player first = playing(t[1], t[2]);

		// the buttons previous, play, pause, stop, next: focus starts on play
		Phone.key("RIGHT");
		Phone.key("SELECT"); // pause
		long at = first.getMediaTime();
		Thread.sleep(500);
		assertEquals(Player.PREFETCHED, first.getState());
		assertEquals(at, first.getMediaTime());
		Phone.key("LEFT");
		Phone.key("SELECT"); // play
		assertEquals(first, playing(t[1], t[2]));
		Phone.key("RIGHT");
		Phone.key("RIGHT");
		Phone.key("RIGHT");
		Phone.key("SELECT"); // next
		playing(t[2], t[1]);
		for (int i = 0; i < 4; i++) {
			Phone.key("LEFT");
		}
		Phone.key("SELECT"); // previous
		playing(t[1], t[2]);

		// volume up and down: levels 1..10 reach the player as 10..100
		int level = volume();
		Phone.key("UP");
		assertEquals(level + 10, volume());
		Phone.key("DOWN");
		Phone.key("DOWN");
		assertEquals(level - 10, volume());

		// when a track ends the next one starts
		Player ending = Phone.player();
		assertNotSame(ending, playing(t[2], t[1]));

		// Repeat plays the same track again when it ends; Random and Repeat switch as labelled
		Phone.press("Repeat");
		Phone.press("Random");
		assertTrue(MSPlayer.isRepeat() && MSPlayer.isRandom());
		ending = Phone.player();
		Thread.sleep(4500);
		assertNotSame(ending, playing(t[2], t[1]));
		Phone.press("Not Repeat");
		Phone.press("Not Random");
		assertTrue(!MSPlayer.isRepeat() && !MSPlayer.isRandom());

		// Play All from the albums, artists and genres lists plays the whole library
		for (int list = 1; list <= 3; list++) {
			Phone.key("SELECT"); // previous
			if (list == 1) {
				playing(t[1], t[2]);
			} else {
				playing(t[2], t[0]);
			}
			playAll(list);
			playing(t[0], t[1]);
		}

		// Random on through a new playlist: when its last track ends, random play goes on in that playlist
		Phone.press("My Music");
		Phone.waitForTitle("My Music");
		Phone.open(0);
		Phone.tick(1, 2);
		Phone.press("Play Selected");
		playing(t[1], t[2]);
		Phone.press("Random");
		Phone.press("My Music");
		Phone.waitForTitle("My Music");
		Phone.open(0);
		Phone.tick(0);
		Phone.press("Play Selected");
		ending = playing(t[0], t[0]);
		Thread.sleep(4500);
		Player again = playing(t[0], t[0]);
		assertTrue(again != null && again != ending);
	}
}
