/*
 * Opens the licence screen and checks that its text names a library, its licence and that
 * licence's address.
 */
package com.huawei.soundrecorder.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.huawei.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicenseActivityTest {
    @Test
    public void showsTheLicencesOfTheLibrariesInUse() {
        OpenSourceLicenseActivity activity = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.web_text)).getText().toString();
        // The whole text is the failure message, so a failed check shows what the screen held.
        assertTrue(text, text.contains("Gson 2.10.1") && text.contains("Apache License 2.0")
                && text.contains("https://www.apache.org/licenses/LICENSE-2.0"));
    }
}
