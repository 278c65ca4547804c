package unnamed;

public final class ObjectLayer extends EditItem {

    public ObjectLayer(ActionHandler listener, int width, String text) {
        super(listener, width, text);
    }

    /**
     * height must be at least 2, or the array stores throw; entries past index 1 stay null.
     */
    public final Command[] buildSoftKeys(int height) {
        final Command[] commands = new Command[height];
        commands[0] = defaultCommand;
        commands[1] = new Command(8);
        return commands;
    }
}
