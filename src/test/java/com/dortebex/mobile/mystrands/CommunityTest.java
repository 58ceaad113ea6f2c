/*
 * Drives a logged-in phone through the Community screen: it reads alice's contacts, adds one by
 * alias after an unknown alias is refused, and deletes one after a confirmation. Each change is
 * checked twice, on the list the app shows (waited for by row count through contacts) and on the
 * relations the server holds (fetched directly through relations).
 */
package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.dortebex.mobile.mystrands.view.MSAddContactForm;
import com.dortebex.mobile.mystrands.view.MSContactsList;

/** J13 Community: alice's contacts; Add Friend by alias (an unknown one refused); Delete Friend. */
public class CommunityTest {

	@Test
	public void listsAddsAndDeletesFriends() throws Exception {
		Phone.startLoggedIn("community", "alice@example.com", "alice123");
		// Row 4 of the main menu opens Community, and contacts(2) waits until both seed contacts
		// have loaded.
		Phone.open(4);
		assertEquals(Arrays.asList("bob", "carol"), Phone.rows(contacts(2)));

		// Add Friend: an unknown alias is refused, dave is added and listed after the refresh
		Phone.press("Add Friend");
		Phone.waitFor(MSAddContactForm.class);
		Phone.type("Alias/Email", "zed");
		Phone.type("Category", "influences");
		Phone.press("Add");
		// The server knows no "zed", so the form stays open after this alert and the fields are
		// typed again.
		Phone.waitForAlert("Invalid Alias/Email. Please re-enter");
		Phone.press("OK");
		Phone.type("Alias/Email", "dave");
		Phone.type("Category", "influences");
		Phone.press("Add");
		Phone.waitForAlert("Friend added correctly");
		Phone.press("OK");
		// Waiting for three rows, not just for the list class, keeps the check from reading the
		// list before it refreshes after the add.
		MSContactsList list = contacts(3);
		assertEquals(Arrays.asList("bob", "carol", "dave"), Phone.rows(list));
		assertTrue(relations().contains("<Alias>dave</Alias>"));

		// Delete Friend, after Yes, removes bob
		list.setSelectedIndex(0, true);
		// Row 0 was selected just before, so the delete applies to bob.
		Phone.press("Delete Friend");
		Phone.waitForAlert("Would you like to delete this contact?");
		Phone.press("Yes");
		Phone.waitForAlert("Friend deleted correctly");
		Phone.press("OK");
		assertEquals(Arrays.asList("carol", "dave"), Phone.rows(contacts(2)));
		assertFalse(relations().contains("<Alias>bob</Alias>"));
	}

	static MSContactsList contacts(final int n) throws Exception {
		// The size is checked on each poll, so the test fails after Phone.WAIT if the list never
		// reaches n rows.
		return (MSContactsList) Phone.waitFor(n + " contacts", d -> d instanceof MSContactsList && ((MSContactsList) d).size() == n);
	}

	static String relations() throws Exception {
		// The call uses alice's credentials, so the asserts check what the server stored, not what
		// the screen shows.
		return Phone.api("user/relations/list", "username=alice%40example.com&password=alice123&num=10");
	}
}
