package unnamed;

/**
 * Fan-out effect that forwards one event to up to six inner callbacks in sequence.
 */
public final class CompositeEffect implements Callback {

    private Callback cb1;
    private Callback cb2;
    private Callback cb3;
    private Callback cb4;
    private Callback cb5;
    private Callback cb6;


    public CompositeEffect(Callback cb1, Callback cb2, Callback cb3, Callback cb4, Callback cb5, Callback cb6){
        this.cb1 = cb1;
        this.cb2 = cb2;
        this.cb3 = cb3;
        this.cb4 = cb4;
        this.cb5 = cb5;
        this.cb6 = cb6;
    }


    /**
     * invokes each non-null inner callback with the same item and event code, in slot order.
     */
    public final void handle(Particle item, int eventCode){
        // Callbacks run in slot order on the same arguments; an exception in one stops the rest.
        if(cb1 != null) cb1.handle(item, eventCode);
        if(cb2 != null) cb2.handle(item, eventCode);
        if(cb3 != null) cb3.handle(item, eventCode);
        if(cb4 != null) cb4.handle(item, eventCode);
        if(cb5 != null) cb5.handle(item, eventCode);
        if(cb6 != null) cb6.handle(item, eventCode);
    }
}
