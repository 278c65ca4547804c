package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * An MMAPI Player over a resource opened through PakStream, with a global switch that mutes
 * play() and a list of every open player for stopAll().
 */
public final class SoundPlayer {
    private static boolean globalEnabled = true;
    /**
     * Every opened player stays listed until stopAll, even after stop.
     */
    private static Vector players = new Vector(0, 1);
    private Player player;

    private SoundPlayer(Player player) {
        this.player = player;
    }

    /**
     * The content type follows the file extension: wav, else MIDI.
     */
    public static SoundPlayer open(String src) throws IOException, MediaException {
        // Case does not matter; every other extension is sent as MIDI.
        String type = src.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/midi";
        Player player = Manager.createPlayer(PakStream.open(src), type);
        if (player == null) {
            throw new MediaException(type);
        }
        SoundPlayer sound = new SoundPlayer(player);
        players.addElement(sound);
        return sound;
    }

    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    public void play() {
        // While muted, play does nothing; players already running keep playing.
        if (!globalEnabled) {
            return;
        }
        try {
            player.start();
        } catch (MediaException e) {
            // A failed start is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public void stop() throws MediaException {
        player.stop();
    }

    public static void setGlobalEnabled(boolean enabled) {
        globalEnabled = enabled;
    }

    public static boolean isGlobalEnabled() {
        return globalEnabled;
    }

    /**
     * Stops and closes every player opened so far.
     */
    public static void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            Player player = ((SoundPlayer) players.elementAt(i)).player;
            try {
                player.stop();
            } catch (MediaException e) {
            }
            player.close();
        }
        // The list is emptied; sounds are opened again before use.
        players.removeAllElements();
    }
}
