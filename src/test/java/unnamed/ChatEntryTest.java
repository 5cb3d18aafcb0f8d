/*
 * Checks how chat entries build their text: a system message's body and icon depend on its type,
 * and "/wakeup" shows as a /me line only while its contact allows wakeups.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatEntryTest {
    private static Chat chat;
    private static AbstractTask bob;

    @BeforeClass
    public static void device() throws Exception {
        TestDevice.install();
        chat = new Chat("room", "me");
        // The contact is keyed by its full name, while entries show its nickname, bob.
        bob = new AbstractTask("bob@example.org", "bob", null);
        chat.addContact(bob);
    }

    @Test
    public void systemMessageBodiesAndIconsFollowTheirType() {
        assertEquals("* left", new SystemMessage(chat, 9, "bob", "left").getBody());
        assertNull(new SystemMessage(chat, 9, "bob", "left").getIcon());
        assertEquals(Strings.get("V0") + "bob.\n" + Strings.get("s2") + ": away",
                new SystemMessage(chat, 7, "bob", "away").getBody());
        assertSame(ChatEntry.messageIcon.getFrame(1), new SystemMessage(chat, 7, "bob", "away").getIcon());
        // Types 3, 2 and 1 name the contact only, whether the detail is null or empty.
        assertEquals("bob" + Strings.get("54") + ".", new SystemMessage(chat, 3, "bob", null).getBody());
        assertEquals(Strings.get("c0") + "bob.", new SystemMessage(chat, 2, "bob", "").getBody());
        assertEquals(Strings.get("84") + "bob.", new SystemMessage(chat, 1, "bob", null).getBody());
        assertEquals("other types show the detail", "120.1", new SystemMessage(chat, 0, "room", "120.1").getBody());
        assertSame(ChatEntry.messageIcon.getFrame(0), new SystemMessage(chat, 0, "room", "x").getIcon());
    }

    @Test
    public void wakeupShowsAsAMeLineOnlyWhenTheContactAllowsIt() {
        assertEquals("/me " + Strings.get("14"), new Message(chat, bob, 1, "/wakeup").getDisplayBody());
        assertEquals("bob", new Message(chat, bob, 1, "/wakeup").getDisplayText());
        // Built from the sender's name, with text after /wakeup, this gives string key 24 rather
        // than 14.
        Message byName = new Message("bob@example.org", chat, 1, "/wakeup now", false);
        assertEquals("/me " + Strings.get("24"), byName.getDisplayBody());
        // The contact is shared by the static fixture, so the flag is restored in finally.
        bob.wakeupEnabled = false;
        try {
            assertEquals("/wakeup", new Message(chat, bob, 1, "/wakeup").getDisplayBody());
        } finally {
            bob.wakeupEnabled = true;
        }
    }
}
