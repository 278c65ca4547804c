package jo.mrd.microedition.midlet;

import unnamed.MidletRegistry;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
    
    private final MidletRegistry registry;
    
    /**
     * The registry is created before any subclass constructor body runs, so it sees a partly
     * built instance.
     */
    protected MIDlet() {
        registry = MidletRegistry.getInstance(this);
    }
    
}
