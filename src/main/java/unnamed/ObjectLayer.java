package unnamed;

public final class ObjectLayer extends EditItem {

    public ObjectLayer(ActionHandler handler, int id, String label) {
        super(handler, id, label);
    }

    /**
     * count must be at least 2, or the array stores throw; entries past index 1 stay null.
     */
    public final Command[] buildSoftKeys(int count) {
        final Command[] commands = new Command[count];
        commands[0] = defaultCommand;
        commands[1] = new Command(8);
        return commands;
    }
}
