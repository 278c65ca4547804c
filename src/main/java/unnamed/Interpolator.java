package unnamed;

/**
 * Generates and steps through a straight-line series of points between two endpoints.
 *
 * The point list is computed once and replayed with advance and reset, so motion effects can be
 * driven simply by reading the current position.
 */
public final class Interpolator {

    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int[] xs;
    private int[] ys;
    private int count;
    private boolean loop;
    private int index;
    private boolean stopped;
    private boolean paused;

    private int precision = 100;


    public Interpolator(int startX, int startY, int endX, int endY, int count, boolean loop){
        this.count = count;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.loop = loop;
        this.stopped = false;
        this.paused = false;
        computePoints();
    }


    private Interpolator(int count, boolean loop){
        // Arguments are ignored; the holder starts with no points and a null array.
        this.count = 0;
        this.loop = false;
        this.paused = false;
        this.stopped = false;
        this.index = 0;
    }


    /**
     * creates an empty interpolator used as a holder for concatenated point lists.
     */
    public static Interpolator create(boolean loop){
        Interpolator holder = new Interpolator(0, false);
        holder.loop = loop;
        return holder;
    }


    /**
     * inserts the points of another interpolator into this one at the given index.
     * allows chaining interpolators into longer multi-segment paths.
     */
    public final void insert(Interpolator ip, int index){
        // Index may equal count to append; anything outside 0..count is silently ignored.
        if(index < 0 || index > count) return;

        int[] nxs = new int[count + ip.count];
        int[] nys = new int[count + ip.count];

        if(xs != null){
            for(int i=0; i<xs.length; i++){
                if(i < index){
                    nxs[i] = xs[i];
                    nys[i] = ys[i];
                } else {
                    // Existing points from the index onward shift right by the inserted count to
                    // make room.
                    nxs[i + ip.count] = xs[i];
                    nys[i + ip.count] = ys[i];
                }
            }
        }
        for(int i=0; i<ip.xs.length; i++){
            nxs[index + i] = ip.xs[i];
            nys[index + i] = ip.ys[i];
        }
        xs = nxs;
        ys = nys;
        count = xs.length;
    }


    /**
     * pre-computes the pixel positions along the straight line, stepping in fixed point scaled
     * by precision so integer division does not lose accuracy.
     */
    private void computePoints(){
        xs = new int[count];
        ys = new int[count];

        // per-point step in fixed point
        int incrX = ((endX - startX) * precision / count);
        int incrY = ((endY - startY) * precision / count);

        for(int i=0; i<count; i++){
            xs[i] = ((startX * precision) + (incrX * i)) / precision;
            ys[i] = ((startY * precision) + (incrY * i)) / precision;
        }
        // The endpoints are forced so rounding never misses them; count must be at least 1 or the
        // division and these writes fail.
        xs[0] = startX;
        ys[0] = startY;
        xs[count - 1] = endX;
        ys[count - 1] = endY;
        index = 0;
    }


    public final int getCount(){
        return count;
    }


    public final boolean isAtEnd(){
        // A stopped interpolator never reports its end.
        if(stopped) return false;
        if(index == (count - 1)) return true;
        return false;
    }


    public final boolean advance(){
        if((index + 1) >= count){
            // Without looping the index stays on the last point, so advance keeps returning true.
            if(loop) index = 0;
        } else index++;
        return isAtEnd();
    }


    public final int getX(){
        return xs[index];
    }


    public final int getY(){
        return ys[index];
    }


    public final void reset(){
        index = 0;
    }


}
