/*
 * Runs the online high-score submit against ScoreServer, a stub server on a free loopback port, by
 * pointing the scoring module's urlScore at it before any test. HiScoreEntry is driven as Display2
 * would drive it: load starts the submit, and repeated update calls advance OnlineManager until
 * the reply's names and scores are filled in. One test checks the posted fields and the parsed
 * reply. Another checks that a submit with no server listening ends with status 0 and can be sent
 * again with -5, and a third checks extractTag on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import scoreserver.ScoreServer;

/** The online score submit of HiScoreEntry through OnlineManager, against the stub score server. */
public class OnlineScoreTest {
    private static int port;

    @BeforeClass
    public static void pointScoringAtLoopback() throws Exception {
        // Port 0 lets the OS choose a free port, which is then released for ScoreServer to bind;
        // while no server is started, connections to it fail.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        String xml = "<moduleScoring><item id=\"enable\" value=\"true\"/>"
                + "<item id=\"urlScore\" value=\"http://127.0.0.1:" + port + "/score\"/></moduleScoring>";
        // Replaces the whole scoring module with one that has only the enable and urlScore items.
        Config.scoringModule = new XmlParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), true);
        // OnlineManager keeps the first URL it is given; start from none.
        Field instance = OnlineManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static HiScoreEntry entry(String name, int score) {
        // The second constructor argument, 3, comes back as gid in the stored entry.
        HiScoreEntry entry = new HiScoreEntry(1, 3);
        // name, phone and country are static, so each call overwrites them for every entry.
        HiScoreEntry.name = name;
        HiScoreEntry.phone = "0791234567";
        HiScoreEntry.country = "jordan";
        entry.score = score;
        return entry;
    }

    /** Updates the screen as Display2 would until the reply's scoreboard has been read. */
    private static void updateUntilScoreboard(HiScoreEntry entry) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // An empty names vector means the reply hasn't been read yet; after five seconds the loop
        // gives up and leaves the assertions to fail.
        while (entry.names.isEmpty() && System.currentTimeMillis() < deadline) {
            entry.update();
            Thread.sleep(20);
        }
    }

    @Test
    public void submitReachesTheServerAndTheReplyIsRead() throws Exception {
        ScoreServer server = new ScoreServer(port);
        server.start();
        try {
            HiScoreEntry entry = entry("sam", 120);
            entry.load();
            updateUntilScoreboard(entry);

            // The stored keys gid, un, uph, sc and ucty carry game id, name, phone, score and
            // country, as the assertions pair them.
            Map<String, String> stored = server.getEntries().get(0);
            assertEquals("3", stored.get("gid"));
            assertEquals("sam", stored.get("un"));
            assertEquals("0791234567", stored.get("uph"));
            assertEquals("120", stored.get("sc"));
            assertEquals("jordan", stored.get("ucty"));
            assertEquals(1, entry.names.size());
            assertEquals("sam", entry.names.elementAt(0));
            assertEquals("120", entry.scores.elementAt(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedSubmitReturnsToIdleAndCanBeSentAgain() throws Exception {
        HiScoreEntry entry = entry("lee", 50);
        OnlineManager online = OnlineManager.getInstance();
        entry.load();
        // The first update queues the query, which can only fail because no server is listening.
        entry.update();
        assertTrue(online.isQueryPending());
        // Three tries three seconds apart, then the result comes with status 0.
        long deadline = System.currentTimeMillis() + 12000;
        // Keeps updating until no query is pending and no result is waiting, allowing 12 seconds
        // for the three spaced tries.
        while ((online.isQueryPending() || online.isResultReady()) && System.currentTimeMillis() < deadline) {
            entry.update();
            Thread.sleep(50);
        }
        assertEquals(0, online.status);
        // One more update takes the failed result, so the entry goes back to idle.
        entry.update();
        assertFalse(online.isQueryPending());

        ScoreServer server = new ScoreServer(port);
        server.start();
        try {
            // With the server now up, -5 on the entry sends the same score again.
            entry.onKeyPressed(-5);
            updateUntilScoreboard(entry);
            assertEquals("lee", server.getEntries().get(0).get("un"));
            assertEquals("lee", entry.names.elementAt(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void extractTagTakesTheTextBetweenTheFirstTags() {
        String reply = "<CODE>1</CODE><PLAYER1><NAME>a</NAME></PLAYER1><PLAYER10><NAME>j</NAME></PLAYER10>";
        // Takes the text between the first opening tag and its closing tag: PLAYER10 is not
        // confused with PLAYER1, NAME gives the first match, an empty element gives "", and an
        // absent tag gives null.
        assertEquals("1", OnlineManager.extractTag("CODE", reply));
        assertEquals("<NAME>j</NAME>", OnlineManager.extractTag("PLAYER10", reply));
        assertEquals("a", OnlineManager.extractTag("NAME", reply));
        assertEquals("", OnlineManager.extractTag("X", "<X></X>"));
        assertNull(OnlineManager.extractTag("SCORE", reply));
    }
}
