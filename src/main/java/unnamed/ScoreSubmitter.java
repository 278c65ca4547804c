/*
 * Screen that runs one exchange with an online score server through OnlineManager. start moves it
 * from idle to submitting, and update sends either a score request (mode 0) or a score upload
 * (mode 1), polls until a result is ready, reads up to ten PLAYERn entries into name and score
 * vectors for setScoreboard, and then opens nextScreen. update is meant to run each frame.
 * Subclasses supply the player details and draw the frame, idle and waiting views, with an
 * optional overlay screen drawn underneath.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScoreSubmitter extends Screen implements Lifecycle {
    private int mode = 0; // 0 = request scores, 1 = submit score
    private final String gameId;
    private int stage = 0; // 0 idle, 1 submitting, 2 waiting for response, 3 done, 4 no result
    private Lifecycle overlay = null; // screen drawn beneath this one
    private Lifecycle nextScreen = null; // screen shown once the exchange is over
    public int waitDots=0;
    private int tickCounter=0;

    private ScoreSubmitter(String gid,int mode) {
        super();
        gameId=gid;
        this.mode=mode;
    }

    /**
     * OnlineManager.init gets the URL each time a screen is constructed.
     */
    public ScoreSubmitter(String http_url,String gid,int modeP) {
        this(gid, modeP);
        OnlineManager.init(http_url);
    }

    public final boolean start() {
        // While Display2.paused holds, start does nothing but still returns true; it also has no
        // effect outside the idle stage.
        if (!Display2.paused) {
            switch (stage) {
                case 0:
                    stage=1;
                    break;
            }
        }
        return true;
    }

    public final boolean openNext() {
        if (!Display2.paused) {
            // Hands control to nextScreen; while paused it returns false and the screen stays.
            Display2.getInstance().setScene(nextScreen);
            return true;
        }
        return false;
    }


    /**
     * Only resets the dot counter; the exchange carries on and the method always returns false.
     */
    public final boolean cancelWait(){
        waitDots=0;
        return false;
    }
    public final void update() {

        OnlineManager online = OnlineManager.getInstance();
        boolean uploadSuccess=false;

        switch (stage) {
            case 0:
                break;
            case 1:// uploading
                switch(mode){
                    case 0:
                        // Fields are joined as plain text, e.g. gameId 7 and phone 555 give
                        // gid=7&uph=555.
                        uploadSuccess=online.submitQuery("gid="+gameId+"&uph="+getUphone());
                        break;
                    case 1:
                        uploadSuccess=online.submitQuery("gid="+gameId+"&un="+getUserName()+"&uph="+getUphone()+"&sc="+getScore()+"&ucty="+getCountry());
                        System.err.println("success="+uploadSuccess);
                        break;
                }

            System.err.println("check success="+uploadSuccess);
            // A failed submit leaves the stage at 1, so the next update sends the query again.
            if(uploadSuccess){
                stage = 2;
                System.err.println("success");
            }
            break;
            case 2: // we are checking request for completion
                // waitDots grows once every six pending ticks; ticks 0, 6 and 12 each add one.
                if (online.isQueryPending()) {
                
                    if(tickCounter%6==0)
                    {
                        waitDots++;
                    }
                    tickCounter++;
                
                    return;
                }

                if (online.isResultReady()) {
                    System.err.println("is waiting hanndle="+online.status);
                    // Status -1 counts as done without a scoreboard, 0 and 2 as no result, and 1
                    // as a reply to parse; any other status leaves the stage as it is.
                    switch (online.status) {
                        case -1:
                            stage = 3;
                            break;
                        case 0:
                        case 2:
                            stage = 4;
                            break;
                        case 1:
                            String response = online.response;
                            Vector names = new Vector();
                            Vector scores = new Vector();
                            String extractedTag="";
                            int i = 0;
                            // read PLAYER1..PLAYER10 until an entry is missing
                            while (i < 10) {
                                extractedTag = OnlineManager.extractTag(new StringBuffer().append("PLAYER").append(i+1).toString(), response);
                                try {
                                    // The first exception while reading NAME or SCORE ends the
                                    // loop, so the vectors hold only what was read before it.
                                    names.addElement(new String(OnlineManager.extractTag("NAME", extractedTag)));
                                    scores.addElement(new String(OnlineManager.extractTag("SCORE", extractedTag)));
                                } catch (Exception e) {
                                    break;
                                }
                                i++;
                            }
                            setScoreboard(names, scores);
                            System.err.println("state is success");
                            stage = 3;
                            break;
                    }
                    // acknowledge runs for every ready result, whatever its status.
                    online.acknowledge();
                    return;
                }
                return;
            case 3:{
                openNext();
                return;
            } 
            case 4:
                // In mode 1 a failed exchange returns to idle, and start must be called again
                // before it is retried; mode 0 moves on to nextScreen.
                switch (mode) {
                    case 0:
                        openNext();
                        break;
                    case 1:
                        stage = 0 ; // restart
                        break;
                }
                return;
        }
    }

    public final void render(Graphics g) {
        if (overlay != null) {
            overlay.render(g);
        }
        paintFrame(g);
        // Stages 3 and 4 draw only the overlay and the frame.
        switch (stage) {
            case 0:
                paintLoading(g);
                break;
            case 2:// waiting to finish downloading
            case 1: // waiting submit
                paintWaiting(g);
            break;
        }
    }

    protected abstract void paintFrame(Graphics g);

    protected abstract void paintLoading(Graphics g);

    protected abstract void paintWaiting(Graphics g);

    public final void setOverlay(Lifecycle overlay) {
        this.overlay = overlay;
    }
    
    public final void setNextScreen(Lifecycle nextScreen) {
        this.nextScreen = nextScreen;
    }
    public abstract String getUphone();
    public abstract String getUserName();
    public abstract String getCountry();
    public abstract int getScore();
    public abstract void setScoreboard(Vector names, Vector score);
}
