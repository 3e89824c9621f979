/*
 * Stand-in for the link helper's owner (app.ui.link.LinkOwner), which is not in the tree: it opens
 * a clicked link in the app that views it, and holds the optional click listener.
 */
package app.ui.link;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOwner {
    public LinkHandler.Listener linkClickListener;

    private final Context mContext;

    public LinkOwner(Context context) {
        mContext = context;
    }

    public void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("LinkOwner", "no app opens " + url);
        }
    }
}
