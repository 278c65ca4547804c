/*
 * Pairs a numeric command id with a display label. The label comes from the constructor or, with
 * the one-argument constructor, from the built-in name table indexed by id.
 */
package unnamed;

public final class Command {
   private static String[] commandNames = new String[]{"CMD_SELECT", "CMD_BACK", "CMD_EXIT", "CMD_EDIT_START", "CMD_EDIT_SAVE", "CMD_EDIT_CANCEL", "CMD_SWITCH_NEXT", "CMD_SWITCH_PREV", "CMD_EDIT_CLEAR"};
   private int id;
   private String label;

   /**
    * id must be 0 to 8, the table's range; any other value throws ArrayIndexOutOfBoundsException.
    */
   public Command(int id) {
      this.id = id;
      this.label = commandNames[id];
   }

   public Command(int id, String label) {
      this.id = id;
      this.label = label;
   }

   public final int getId() {
      return this.id;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void setLabel(String label) {
      this.label = label;
   }
}
