package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Polling worker for one HTTP query at a time; state 0 is idle, 1 is a query waiting to be sent, 2
 * is a result waiting for the caller's acknowledge().
 */
public final class OnlineManager implements Runnable
{
    /**
     * Manages the online stuff.
     */
    private static OnlineManager instance = null;

    /**
     * the base ULR for the application
     */
    private final String baseUrl;


    /**
     * state of the online manager (idle, query pending or result ready)
     */
    private volatile int state = 0;

    /**
     * query stuff
     */
    private String query = null;

    /**
     * HTTP reply outcome: the integer inside the CODE tag, -1 when the reply has no CODE tag, 0
     * when nothing was received or the request failed.
     */
    protected int status = 0;
    protected String response = null;


    /**
     * flags used to perform timeouts
     */
    private long lastSent = 0;
    /**
     * Set when state 2 is entered; the result is dropped REPLY_TIMEOUT ms later if acknowledge()
     * is not called first.
     */
    private long lastReceived = 0;

    /**
     * retry counter
     */
    private int retryCount = 0;

    /**
     * Cleared in the constructor; the run loop exits once this becomes true.
     */
    private boolean stopped = true;

    /**
     * used on launch to make sure the thread is started only once
     */
    private boolean running = false;

    /**
     * const
     */
    private static final long REQUEST_TIMEOUT = 3000;		// 3s
    /**
     * Retries are spaced REQUEST_TIMEOUT apart, and an unacknowledged result is discarded after
     * REPLY_TIMEOUT.
     */
    private static final long REPLY_TIMEOUT   = 3000;		// 3s
    /**
     * Target length of one run() cycle; a cycle that takes longer is not followed by a sleep.
     */
    private static final int  TASK_DELAY      = 200;		// 0.2s


    /**
     * call this method before calling OnlineManager.getInstance()
     *
     * @param url
     */
    public static void init(String url)
    {
        // A second call to init() is ignored, even with a different URL, so the first base URL
        // stays in use.
        if (instance == null)
        {
            instance = new OnlineManager(url);
        }
    }

    /**
     * get the single instance of that class
     * @return
     */
    public static OnlineManager getInstance()
    {
        if (instance == null)
        {
            // Thrown on purpose so that a call made before init() fails right away.
            throw new NullPointerException("Use OnlineManager.init(<url>) before call this method!");
        }
        return instance;
    }


    /**
     * constructor
     *
     * @param urlBase
     */
    private OnlineManager(String urlBase)
    {
        // store base URL
        baseUrl = urlBase;

        // An empty or null base URL is rejected before the worker thread is started.
        if (baseUrl == null || baseUrl.length() <= 0)
        {
            throw new IllegalArgumentException("no URL");
        }

        // launch the thread
        stopped = false;

        // running is only set inside run(), so it is still false here and a new thread is always
        // started.
        if (!running)
        {
            // start thread
            Thread t = new Thread(this);
            t.start();
        }
    }

    /**
     * Submits a query string, which is appended to the base URL.
     *
     * @param request
     * @return <code>true</code> if the query is successfully submitted
     */
    public final boolean submitQuery(final String request)
    {
        // A query is accepted only while idle; calls made while a query is pending or a result is
        // unread return false and do nothing.
        if (state == 0 && request != null && request.length() > 0)
        {
            System.err.println("make query");
            query = request;
            state = 1;
            System.err.println("end make query");
            return true;
        }
        else
        {
            System.err.println("make query error");
            return false;
        }
    }

    /**
     *
     * @param query
     * @return <code>true</code> if the treatment ended "normally"
     */
    private boolean sendRequest(final String query)
    {
        // Cleared first so that a failed or empty exchange leaves status 0, which run() counts as
        // a failed attempt.
        status = 0;
        response = null;

        // The request string is appended as it is, with no URL encoding, so the caller must pass a
        // valid query string.
        String urlString = baseUrl + "?" + query;
        System.out.println("Request: " + urlString);
        System.out.println("Request: " + urlString);

        HttpConnection connection = null;
        InputStream dataInput;
        try
        {
            connection = (HttpConnection) Connector.open(urlString);
            dataInput = connection.openInputStream();
        }
        catch (Exception e)
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception ignored)
            {
            }
            // Every exit path returns true; callers find out the outcome only through status.
            return true;
        }

        // read the reply
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        try
        {
            int c;
            while ((c = dataInput.read()) != -1)
            {
                data.write(c);
            }
        }
        catch (Exception e)
        {
            // could be:
            // - IOException
            try
            {
                dataInput.close();
                connection.close();
            }
            catch (Exception ignored)
            {
            }
            return true;
        }

        // cleanup
        try
        {
            dataInput.close();
            connection.close();
        }
        catch (Exception e)
        {
            // ignore errors...
        }

        if (data.size() > 0)
        {
            try
            {
                // The reply is decoded as UTF-8 before the CODE tag is searched for.
                final String reply = new String(data.toByteArray(), "UTF-8");

                final String code = extractTag("CODE", reply);

                if (code != null)
                {
                    // A CODE value that is not numeric throws here and leaves status at 0, which
                    // counts as a failed attempt.
                    status = Integer.parseInt(code);
                    response = reply;
                }
                else
                {
                    status = -1;
                    response = null;
                }
                System.out.println("Answer:  " + reply);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    /**
     * process the transaction stuff
     */
    public final void run()
    {
        long cycleStart;

        running = true;
        while (!stopped)
        {
            cycleStart = System.currentTimeMillis();

            // do online treatment
            switch (state)
            {
                // query
                case 1:
                    // lastSent starts at 0, so the first query is sent right away; a retry waits
                    // REQUEST_TIMEOUT after the previous attempt.
                    if (cycleStart >= lastSent + REQUEST_TIMEOUT)
                    {
                        // send request
                        sendRequest(query);

                        // treat reply
                        if (status > 0)
                        {
                            // ok reply, inform Gui
                            retryCount = 0;
                            state = 2;
                        }
                        else
                        {
                            // reply not good, retry?
                            retryCount++;

                            // exit?
                            if (retryCount >= 3)
                            {
                                retryCount = 0;
                                state = 2;
                            }
                        }

                        // update timers
                        lastReceived = System.currentTimeMillis();
                        lastSent = System.currentTimeMillis();
                    }
                    break;

                // waiting reply from Gui, reset if too long
                case 2:
                    // If acknowledge() is not called within REPLY_TIMEOUT, the manager goes back
                    // to idle on its own.
                    if (cycleStart >= lastReceived + REPLY_TIMEOUT)
                    {
                        // too long without reply from Gui, reset online
                        state = 0;
                    }
                    break;
            }

            // calculate update time
            long elapsed = System.currentTimeMillis() - cycleStart;

            // wait...
            long pause = TASK_DELAY - elapsed;
            // Example: a 50 ms cycle sleeps 150 ms, and a 250 ms cycle does not sleep at all.
            if (pause > 0)
            {
                try
                {
                    Thread.sleep(pause);
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        // thread stopped
        running = false;
    }

    /**
     * get state of the online manager
     * @return <code>true</code> if the online manager is currently waiting for a reply, <code>false</code> else
     */
    public final boolean isQueryPending()
    {
        if (state == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * when this method returns true, the Gui can access the response
     * @return <code>true</code> if the response is ready, <code>false</code> else
     */
    public final boolean isResultReady()
    {
        if (state == 2)
        {
            return true;
        }

        return false;
    }

    /**
     * call it after the Gui treated the response
     */
    public final void acknowledge()
    {
        if (state == 2)
        {
            state = 0;
        }
    }

    /**
     * performs simple XML tag parsing
     *
     * @param tag  the name of the tag to seek
     * @param data the data to search in
     * @return the tag content, or <code>null</code> if the tag is not found
     */
    public static String extractTag(String tag, String data)
    {
        String result = null;

        // Simple search for the first start tag and the first end tag; attributes and nesting are
        // not handled.
        String startTag = new StringBuffer().append("<").append(tag).append(">").toString();
        String endTag = new StringBuffer().append("</").append(tag).append(">").toString();

        int startIndex = data.indexOf(startTag);
        int stopIndex = data.indexOf(endTag);

        // data is dereferenced just above, so a null data throws before this null check is
        // reached.
        if (data != null && startIndex != -1 && stopIndex != -1)
        {
            // compute result bounds
            startIndex = startIndex + startTag.length();

            // extract result
            result = data.substring(startIndex, stopIndex);
            System.out.println("Tag start:(" + startIndex + ") end:(" + stopIndex + ") content:(" + result + ")");
        }

        return result;
    }
}
