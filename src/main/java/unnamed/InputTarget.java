package unnamed;

public interface InputTarget {
    void pressChar(char c);
    void releaseChar(char c);
    String getText();
    int getInputMode();
    int getMaxLength();
    boolean isEnabled();

    // Methods for returning and setting the mode, and returning lock info
    void setInputMode(int mode);

    /**
     * When true, '*' lets T9Input step the mode through 0 to 2.
     */
    boolean isModeLocked();
}
