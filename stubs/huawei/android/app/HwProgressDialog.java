// Stands in for the EMUI HwProgressDialog: the platform ProgressDialog (an AlertDialog with a bar).
package huawei.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Button;

public class HwProgressDialog extends ProgressDialog {
    public HwProgressDialog(Context context) {
        super(context);
    }

    /** Greys out the cancel (negative) button, if the dialog shows one. */
    public void disableCancelButton() {
        Button button = getButton(BUTTON_NEGATIVE);
        if (button != null) {
            button.setEnabled(false);
        }
    }
}
