/*
 * A MenuItem2 that can carry a Behavior; link() runs the parent's link first, then, when both menu
 * and target are set, makes the menu the target's owner and installs the target as its submenu.
 */
package unnamed;

public class Binding extends MenuItem2
{
    private Behavior target;
    
    public Binding(final ActionHandler handler, final int id, final String label) {
        super(handler, id, label);
    }
    
    public final Behavior getTarget() {
        return this.target;
    }
    
    public final void setTarget(final Behavior target) {
        this.target = target;
    }
    
    public final void link() {
        super.link();
        if (this.menu != null && this.target != null) {
            this.target.setOwner(this.menu);
            this.menu.setSubmenu(this.target);
        }
    }
}
