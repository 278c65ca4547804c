package unnamed;

public interface InputTarget {
    void appendChar(char c);
    void replaceLastChar(char c);
    String getText();
    int getInputMode();
    int getMaxLength();
    boolean isEnabled();

    // Methods for returning and setting the mode, and returning lock info
    void setInputMode(int mode);

    /**
     * When false, '*' lets T9Input step the mode through 0 to 2.
     */
    boolean isModeLocked();
}
