/*
 * Stand-in for the link helper's handler (app.ui.link.LinkHandler), which is not in the tree: only
 * its click listener is used.
 */
package app.ui.link;

public class LinkHandler {
    /** Told after a link span was clicked. */
    public interface Listener {
        void onLinkClicked();
    }
}
