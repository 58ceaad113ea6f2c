package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.MSPlaylist;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.view.MSFormInputPlayListName;
import com.dortebex.mobile.mystrands.view.MSMyMusicMenu;
import com.dortebex.mobile.mystrands.view.MSPlaylistList;
import com.dortebex.mobile.mystrands.view.MSTrackList;
import com.dortebex.mobile.mystrands.view.MSUIPlaylist;

/** J7 Playlists: create from selected tracks, list, edit and save, delete. */
public class PlaylistTest {

	@Test
	public void createsEditsAndDeletesAPlaylist() throws Exception {
		File music = LibraryTest.fresh(new File("target/phones/playlist/music"));
		Phone.mp3(new File(music, "ash.mp3"), Phone.ID3V2_3, "Ash Meadow", "Lark Engine", "Field Notes", "Folk", 1);
		Phone.mp3(new File(music, "birch.mp3"), Phone.ID3V2_2, "Birch Signal", "Lark Engine", "Field Notes", "Folk", 1);
		Phone.mp3(new File(music, "coral.mp3"), Phone.ID3V1, "Coral Drift", "Mono Tides", "Low Water", "8", 1);
		Phone.start(music, null);
		Phone.skipSettings();
		Phone.open(0);
		LibraryTest.build(true);

		// Create Playlist from the first two tracks; a blank name is refused
		Phone.open(0);
		List<String> t = Phone.rows(Phone.waitFor(MSTrackList.class));
		Phone.tick(0, 1);
		Phone.press("Create Playlist");
		Phone.waitFor(MSFormInputPlayListName.class);
		refused("Create", "Please input a valid playlist name");
		Phone.type("Playlist name:", "Road Songs");
		Phone.press("Create");
		assertEquals(Arrays.asList("Road Songs"), Phone.rows(Phone.waitFor(MSPlaylistList.class)));
		Phone.waitForAlert("Playlist created correctly");
		Phone.press("OK");
		assertEquals(Arrays.asList("Road Songs", t.get(0), t.get(1)), stored());
		// a name in use, in any case, is refused
		Phone.press("Back");
		Phone.waitFor(MSTrackList.class);
		Phone.tick(2);
		Phone.press("Create Playlist");
		Phone.waitFor(MSFormInputPlayListName.class);
		Phone.type("Playlist name:", "road songs");
		refused("Create", "The playlist name already exists");
		Phone.press("Back");
		Phone.waitFor(MSTrackList.class);
		Phone.press("Back");

		// My Music > Playlists lists it; Edit opens it
		Phone.waitFor(MSMyMusicMenu.class);
		Phone.open(4);
		assertEquals(Arrays.asList("Road Songs"), Phone.rows(Phone.waitFor(MSPlaylistList.class)));
		Phone.tick(0);
		Phone.press("Edit");
		MSUIPlaylist edit = Phone.waitFor(MSUIPlaylist.class);
		assertEquals(Arrays.asList(t.get(0), t.get(1)), Phone.rows(edit));
		Phone.press("Edit Name");
		Phone.waitFor(MSFormInputPlayListName.class);
		Phone.type("Playlist name:", "Night Songs");
		Phone.press("Rename");
		assertEquals("Night Songs", Phone.waitFor(MSUIPlaylist.class).getTitle());
		// Add to Playlist: the second and third tracks, so the second is there twice, side by side
		add(1, 2);
		assertEquals(Arrays.asList(t.get(0), t.get(1), t.get(1), t.get(2)), Phone.rows(Phone.waitFor(MSUIPlaylist.class)));
		// Delete Selected takes every copy of the track
		only(1);
		Phone.press("Delete Selected");
		assertEquals(Arrays.asList(t.get(0), t.get(2)), Phone.rows(edit));
		only(0);
		Phone.press("Move down");
		assertEquals(Arrays.asList(t.get(2), t.get(0)), Phone.rows(edit));
		refused("Move down", "Selected track is already the last in the list");
		only(1);
		Phone.press("Move Up");
		assertEquals(Arrays.asList(t.get(0), t.get(2)), Phone.rows(edit));
		// until Save the stored playlist stays as it was
		assertEquals(Arrays.asList("Road Songs", t.get(0), t.get(1)), stored());
		Phone.press("Save");
		MSPlaylistList lists = Phone.waitFor(MSPlaylistList.class);
		Phone.waitForAlert("Playlist saved correctly");
		Phone.press("OK");
		assertEquals(Arrays.asList("Night Songs"), Phone.rows(lists));
		assertEquals(Arrays.asList("Night Songs", t.get(0), t.get(2)), stored());

		// after a rebuild (new local ids) the stored tracks are not listed; Move Up on two tracks
		// added since selects the row moved
		Phone.press("Back");
		Phone.waitFor(MSMyMusicMenu.class);
		LibraryTest.synchronize();
		Phone.open(4);
		Phone.waitFor(MSPlaylistList.class);
		Phone.tick(0);
		Phone.press("Edit");
		edit = Phone.waitFor(MSUIPlaylist.class);
		add(0, 1);
		assertEquals(Arrays.asList(t.get(0), t.get(1)), Phone.rows(Phone.waitFor(MSUIPlaylist.class)));
		only(1);
		Phone.press("Move Up");
		assertEquals(Arrays.asList(t.get(1), t.get(0)), Phone.rows(edit));
		assertTrue(edit.isSelected(0) && !edit.isSelected(1));
		Phone.press("Back");
		Phone.waitFor(MSPlaylistList.class);

		// Delete selected playlists, after Yes
		Phone.tick(0);
		Phone.press("Delete selected");
		Phone.waitForAlert("Would you like to delete selected playlists?");
		Phone.press("Yes");
		Phone.waitForAlert("Playlist deleted correctly");
		Phone.press("OK");
		assertEquals(0, Phone.waitFor(MSPlaylistList.class).size());
		assertTrue(MSPlaylist.getAllPlaylists().isEmpty());
	}

	/** The command is refused with an error; OK goes back to the screen it was pressed on. */
	static void refused(String command, String error) throws Exception {
		Displayable screen = Phone.current();
		Phone.press(command);
		Phone.waitForAlert(error);
		Phone.press("OK");
		Phone.waitFor(screen.getClass());
	}

	/** Add to Playlist with these rows of the track list ticked; back on the playlist after. */
	static void add(int... rows) throws Exception {
		Phone.press("Add to Playlist");
		Phone.waitFor(MSTrackList.class);
		Phone.tick(rows);
		Phone.press("Add Tracks");
		Phone.waitForAlert("Tracks added correctly");
		Phone.press("OK");
	}

	/** Leaves only this row of the list on display ticked. */
	static void only(int row) {
		Choice list = (Choice) Phone.current();
		list.setSelectedFlags(new boolean[list.size()]);
		list.setSelectedIndex(row, true);
	}

	/** The one stored playlist, as the app reads it: its name, then its tracks. */
	static List<String> stored() {
		List<String> list = new ArrayList<String>();
		assertEquals(1, MSPlaylist.getAllPlaylists().size());
		MSPlaylist playlist = MSPlaylist.getPlaylistFromId((Long) MSPlaylist.getAllPlaylists().elementAt(0));
		list.add(playlist.name);
		for (Object track : playlist.getTracks()) {
			list.add(((MSTrack) track).toString());
		}
		return list;
	}
}
