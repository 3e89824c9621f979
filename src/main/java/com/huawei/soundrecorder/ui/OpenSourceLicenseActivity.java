/*
 * Shows the bundled open source license HTML on a screen with a toolbar. onCreate sets up the
 * layout, cutout handling and toolbar, then reads the license asset as UTF-8 text capped at 512
 * KB. It renders that text with Html.fromHtml and makes its links tappable. If the asset cannot be
 * read, the text view gets an empty string. The toolbar field assigned in initActionBar is reused
 * later when the cutout callback pads it.
 */
package com.huawei.soundrecorder.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.UiUtils;

import huawei.android.widget.HwToolbar;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.input.BoundedInputStream;

public class OpenSourceLicenseActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {
    /**
     * Path relative to the assets root, joined with the platform separator, so on Android it reads
     * html/OpenSourceLicense/open_source_license.html.
     */
    private static final String OPEN_SOURCE_LICENSE = "html" + File.separatorChar
            + "OpenSourceLicense" + File.separatorChar + "open_source_license.html";
    private HwToolbar mHwToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_license);
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        // Must run before the ink-screen branch, because it assigns mHwToolbar, which
        // setViewBackgroundWhite then receives.
        initActionBar();
        if (InkDeviceUtils.isInkScreenDevice()) {
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
        }
        TextView mTextView = findViewById(R.id.web_text);
        mTextView.setText(Html.fromHtml(getStringFromOpenSourceHtml(this)));
        // LinkMovementMethod is what lets taps on anchors in the parsed HTML be followed; without
        // it the links render but do nothing.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar,
                getString(R.string.open_source_licenses));
        Window window = getWindow();
        window.setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    @Override
    public void setCutout(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow acts as back, and the call still falls through to the superclass
        // either way.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each readLine result has its terminator stripped, so one separator is appended per line.
     * Since HTML treats newlines as whitespace, this does not change the rendered text. The method
     * returns an empty string on a null context or on any caught exception, and partial content is
     * dropped because result is assigned only after the loop finishes.
     */
    private String getStringFromOpenSourceHtml(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        InputStream in = null;
        BoundedInputStream boundedIn = null;
        InputStreamReader input = null;
        BufferedReader reader = null;
        try {
            in = context.getAssets().open(OPEN_SOURCE_LICENSE);
            // Read at most 512 KB of the license file
            boundedIn = new BoundedInputStream(in, 524288L);
            // Decoding happens after the byte cap, so a longer file is cut where the cap falls,
            // possibly inside a multi-byte UTF-8 sequence; the reader replaces such bytes rather
            // than throwing.
            input = new InputStreamReader(boundedIn, StandardCharsets.UTF_8);
            reader = new BufferedReader(input);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line)
                        .append(System.lineSeparator());
            }
            result = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            HwLog.error("OpenSourceLicenseActivity", "getStringFromOpenSourceHtml FileNotFoundException");
        } catch (IOException e) {
            HwLog.error("OpenSourceLicenseActivity", "getStringFromOpenSourceHtml IOException");
        } catch (IllegalArgumentException e) {
            HwLog.error("OpenSourceLicenseActivity", "getStringFromOpenSourceHtml IllegalArgumentException");
        } finally {
            // Each close is null-checked, so streams left null by an early failure, such as a
            // missing asset, are skipped.
            closeQuietly(reader);
            closeQuietly(input);
            closeQuietly(boundedIn);
            closeQuietly(in);
        }
        return result;
    }

    /**
     * Logs and swallows close failures, so cleanup in the finally block cannot replace the
     * caller's result with an exception.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HwLog.error("OpenSourceLicenseActivity", "close failed.");
            }
        }
    }
}
