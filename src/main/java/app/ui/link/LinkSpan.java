/*
 * A clickable text span: tapping it asks its owner to open the stored URL, then tells the owner's
 * link-click listener, if one is set.
 */
package app.ui.link;

import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    public final LinkOwner owner;
    public final String url;

    public LinkSpan(LinkOwner linkOwner, String url) {
        this.owner = linkOwner;
        this.url = url;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View widget) {
        this.owner.openLink(this.url);
        // The listener is read only after openLink returns and may be null, in which case no
        // notification is sent.
        LinkHandler.Listener listener = this.owner.linkClickListener;
        if (listener != null) {
            listener.onLinkClicked();
        }
    }
}
