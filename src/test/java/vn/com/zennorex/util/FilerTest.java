/*
 * Sets FileCache.DataDirectory to a new temporary folder before each test. It then checks through
 * Filer that last chats are stored per user and replaced whole on each save, and that a block
 * works in one direction until it is removed.
 */
package vn.com.zennorex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

public class FilerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void useFolder() {
        FileCache.DataDirectory = folder.getRoot() + File.separator;
    }

    @Test
    public void lastChatsAreKeptPerUserAndReplacedByTheNextSave() {
        HashMap<String, Message> chats = new HashMap<>();
        chats.put("bob", new Message("alice", "bob", MessageType.PP, "hello"));
        Filer.saveLastChats(chats, "alice");

        assertEquals("hello", Filer.getLastChats("alice").get("bob").value);
        // A user with nothing saved reads back null, not an empty map.
        assertNull(Filer.getLastChats("bob"));

        chats.clear();
        chats.put("carol", new Message("carol", "alice", MessageType.PP, "hi"));
        Filer.saveLastChats(chats, "alice");
        // The second save replaces the whole map, so bob's entry is gone and only carol remains.
        assertEquals(Collections.singleton("carol"), Filer.getLastChats("alice").keySet());
    }

    @Test
    public void aBlockHoldsOneWayUntilRemoved() {
        Filer.addBlock("bob", "alice");

        // After addBlock(bob, alice), isBlock holds with the arguments reversed and oneWayBlocked
        // holds with them in the same order, but not the other way round; removeBlock takes the
        // same order as addBlock.
        assertTrue(Filer.isBlock("alice", "bob"));
        assertTrue(Filer.oneWayBlocked("bob", "alice"));
        assertFalse(Filer.oneWayBlocked("alice", "bob"));

        Filer.removeBlock("bob", "alice");
        assertFalse(Filer.isBlock("alice", "bob"));
    }
}
