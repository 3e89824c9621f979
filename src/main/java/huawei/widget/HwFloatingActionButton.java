package huawei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import huawei.widget.hwfloatingactionbutton.R;

/**
 * The HwFloatingActionButton class is a child class of FloatingActionButton.
 * Compared with com.google.android.material.floatingactionbutton.FloatingActionButton,
 * HwFloatingActionButton adds the title attribute to the FloatingActionButton.
 */
public class HwFloatingActionButton extends FloatingActionButton {
    private String mFabTitle;

    /**
     * This constructor initialize HwFloatingActionButton with the given context.
     *
     * @param context for interacting with system APIs
     */
    public HwFloatingActionButton(Context context) {
        this(context, null);
    }

    /**
     * This constructor initialize HwFloatingActionButton with the given context and
     * AttributeSet, using hwFloatingActionButtonStyle as the default style attribute.
     *
     * @param context for interacting with system APIs
     * @param attrs for retrieving information from XML elements
     */
    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwFloatingActionButtonStyle);
    }

    /**
     * This constructor initialize HwFloatingActionButton with the given context, AttributeSet
     * and default style attribute, and reads the fab_title attribute.
     *
     * @param context for interacting with system APIs
     * @param attrs for retrieving information from XML elements
     * @param defStyleAttr the attribute to a resource(final int defStyleRes)
     */
    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both default-style arguments are 0, so the default style passed as defStyleAttr is not
        // consulted here; fab_title is read only from the XML attributes, their style, or the
        // theme.
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.HwFloatingActionButton, 0, 0);
        // The title is null when fab_title is not set, for example when built from code with null
        // attrs.
        mFabTitle = attributeArray.getString(R.styleable.HwFloatingActionButton_fab_title);
        // Return the TypedArray to the pool only after the title has been read from it.
        attributeArray.recycle();
    }
}
