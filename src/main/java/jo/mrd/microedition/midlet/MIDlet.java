package jo.mrd.microedition.midlet;

import unnamed.MidletRegistry;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
    
    private final MidletRegistry hooks;
    
    /**
     * The hooks object is created before any subclass constructor body runs, so it sees a partly
     * built instance.
     */
    protected MIDlet() {
        hooks = MidletRegistry.getInstance(this);
    }
    
}
