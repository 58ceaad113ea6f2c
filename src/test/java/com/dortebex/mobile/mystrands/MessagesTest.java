package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.view.MSFormComposeMessage;
import com.dortebex.mobile.mystrands.view.MSMessageList;

/** J15 Messages: alice's messages, read on opening, Write, Reply, Delete, refused recipients. */
public class MessagesTest {

	@Test
	public void readsWritesRepliesAndDeletes() throws Exception {
		Phone.startLoggedIn("messages", "alice@example.com", "alice123");
		Phone.open(5);

		// the list, newest first, bob's unread
		MSMessageList list = rows(3);
		assertEquals(Arrays.asList("bob: Try Copper Rain", "carol: Gig on Friday", "dave: Welcome!"), Phone.rows(list));
		Image read = ResourceManager.get_messagesReadIconSmall(), unread = ResourceManager.get_messagesUnreadIconSmall();
		assertTrue(list.getImage(0) == unread && list.getImage(1) == read && list.getImage(2) == read);

		// opening bob's and going Back marks it read on the server, and the list shows it read
		Phone.open(0);
		Form shown = (Form) Phone.waitForTitle("Message");
		assertTrue(Phone.texts(shown).containsAll(Arrays.asList("From:bob", "Title:Try Copper Rain")));
		Phone.press("Back");
		Phone.waitForAlert("Message marked as read");
		Phone.press("OK");
		assertTrue(messages("alice").contains("MessageId=\"1\" IsRead=\"true\""));
		Phone.waitFor("bob's message shown read", d -> d == list && list.size() == 3 && list.getImage(0) == read);

		// Reply goes to the sender
		Phone.open(0);
		Phone.waitForTitle("Message");
		Phone.press("Reply");
		MSFormComposeMessage compose = Phone.waitFor(MSFormComposeMessage.class);
		assertEquals("bob", compose.to.getString());
		compose.title.setString("Re: Copper Rain");
		compose.body.setString("Lovely indeed");
		send("Message sent correctly");
		assertTrue(messages("bob").contains("<From>alice</From><Title>Re: Copper Rain</Title>"));

		// Write: an empty recipient and an unknown one are refused; a seed alias gets the message
		Phone.waitFor(MSMessageList.class);
		Phone.press("Write");
		compose = Phone.waitFor(MSFormComposeMessage.class);
		compose.title.setString("Mixtape");
		send("Please input a valid recipient");
		compose.to.setString("nobody");
		send("Invalid Alias/Email. Please re-enter");
		compose.to.setString("carol");
		compose.title.setString("Mixtape");
		send("Message sent correctly");
		assertTrue(messages("carol").contains("<From>alice</From><Title>Mixtape</Title>"));

		// Delete, after Yes, removes dave's
		Phone.waitFor(MSMessageList.class);
		list.setSelectedIndex(2, true);
		Phone.press("Delete");
		Phone.waitForAlert("Would you like to delete this message?");
		Phone.press("Yes");
		Phone.waitForAlert("Message deleted correctly");
		Phone.press("OK");
		assertEquals(Arrays.asList("bob: Try Copper Rain", "carol: Gig on Friday"), Phone.rows(rows(2)));
		assertFalse(messages("alice").contains("MessageId=\"3\""));
	}

	/** Waits for the message list with this many rows. */
	static MSMessageList rows(final int n) throws Exception {
		return (MSMessageList) Phone.waitFor(n + " messages", d -> d instanceof MSMessageList && ((MSMessageList) d).size() == n);
	}

	/** Presses Send on the compose form, waits for the alert with this text, and dismisses it. */
	static void send(String alert) throws Exception {
		Phone.press("Send");
		Phone.waitForAlert(alert);
		Phone.press("OK");
	}

	/** What the server holds for a seed account's messages (its password is the alias and 123). */
	static String messages(String alias) throws Exception {
		return Phone.api("user/messages/list", "username=" + alias + "%40example.com&password=" + alias + "123");
	}
}
