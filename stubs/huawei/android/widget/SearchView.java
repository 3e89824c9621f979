// Stands in for the EMUI SearchView widget: the platform android.widget.SearchView (query field
// android:id/search_src_text, query text and focus listeners).
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
