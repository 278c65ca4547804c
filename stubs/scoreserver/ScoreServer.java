/*
 * STAND-IN, not the real score server: a minimal HTTP server on the loopback interface for trying
 * the game's online score submit (HiScoreEntry / OnlineManager) on this machine. It keeps every
 * submitted score in memory (gid, un, uph, sc, ucty) and answers every request with <CODE>1</CODE>
 * and the top ten stored entries as <PLAYERn><NAME>..</NAME><SCORE>..</SCORE></PLAYERn>.
 *
 * Start: java stubs/scoreserver/ScoreServer.java [port]   (or -Dscoreserver.port=N; default 8099)
 */
package scoreserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    private final ServerSocket socket;
    private final List<Map<String, String>> entries = new ArrayList<>();
    private Thread thread;

    /** Binds 127.0.0.1 on the given port (0 picks a free one). */
    public ScoreServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        thread = new Thread(this::serve, "score-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The stored submissions, oldest first. */
    public synchronized List<Map<String, String>> getEntries() {
        return new ArrayList<>(entries);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        // The client does not encode its query, so the target runs up to the last " HTTP/".
        int end = line.lastIndexOf(" HTTP/");
        String target = line.substring(line.indexOf(' ') + 1, end > 0 ? end : line.length());
        for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
        }
        Map<String, String> query = parseQuery(target.indexOf('?') >= 0 ? target.substring(target.indexOf('?') + 1) : "");
        if (query.containsKey("sc")) {
            store(query);
        }
        byte[] body = reply().getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private synchronized void store(Map<String, String> query) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (String key : new String[] {"gid", "un", "uph", "sc", "ucty"}) {
            entry.put(key, query.getOrDefault(key, ""));
        }
        entries.add(entry);
        System.out.println("stored " + entry);
    }

    private synchronized String reply() {
        List<Map<String, String>> sorted = new ArrayList<>(entries);
        sorted.sort((a, b) -> Long.compare(score(b), score(a)));
        StringBuilder sb = new StringBuilder("<RESPONSE><CODE>1</CODE>");
        for (int i = 0; i < sorted.size() && i < 10; i++) {
            sb.append("<PLAYER").append(i + 1).append("><NAME>").append(sorted.get(i).get("un"))
                    .append("</NAME><SCORE>").append(sorted.get(i).get("sc")).append("</SCORE></PLAYER")
                    .append(i + 1).append('>');
        }
        return sb.append("</RESPONSE>").toString();
    }

    private static long score(Map<String, String> entry) {
        try {
            return Long.parseLong(entry.get("sc").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("scoreserver.port", "8099"));
        ScoreServer server = new ScoreServer(port);
        System.out.println("Score server stand-in on http://127.0.0.1:" + server.getPort() + "/");
        server.serve();
    }
}
