/*
 * Exposes a layout Widget with visibility, id, time, Style and enabled state.
 */
package unnamed;

public interface NodeSource
{
    Widget getLayoutNode();
    
    boolean isVisible();
    
    int getId();
    
    long getTime();
    
    Style getStyle();
    
    boolean isEnabled();
}
