/*
 * Sends one text message over a messaging connection on its own thread, keeping the public sending
 * flag true while the send is underway, and passes whether both the send and the close succeeded
 * to BrickGame.instance.showScoreCommitResult.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AppState implements Runnable {
    private static boolean sent = true;
    public static boolean sending = false;

    public final synchronized void run() {
        sending = true;
        sent = false;
        MessageConnection connection = null;

        try {
            TextMessage message;
            (message = (TextMessage)(connection = (MessageConnection)Connector.open((String)null)).newMessage("text")).setAddress((String)null);
            message.setPayloadText((String)null);
            connection.send(message);
            sent = true;
        } catch (Throwable e) {
            sent = false;
        }

        if (connection != null) {
            try {
                  connection.close();
            } catch (IOException e) {
                  // A failed close turns an otherwise successful send into a reported failure.
                  sent = false;
            }
        }

        sending = false;
        BrickGame.instance.showScoreCommitResult(0, sent);
    }
}
