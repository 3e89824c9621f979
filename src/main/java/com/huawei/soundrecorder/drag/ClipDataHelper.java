/*
 * Builds ClipData for dragging a list of content uris. With fewer than 50 uris, each uri becomes
 * its own item. With 50 or more, the uris are written as url elements into shareURIList.xml in the
 * app files directory. The clip then carries a FileProvider uri for that file, with read
 * permission granted to com.huawei.pcassistant. A null or empty list, or a file that cannot be
 * created, gives an empty plain-text clip. A failure to build the file's uri gives null.
 */
package com.huawei.soundrecorder.drag;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.util.HwLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ClipDataHelper {

    private static final String TAG = "com.huawei.soundrecorder.ClipDataHelper";

    public static ClipData getClipData(Context applicationContext, List<Uri> list) {
        if (list == null || list.isEmpty()) {
            return ClipData.newPlainText("text", "");
        }
        // For example, 49 uris take the direct path and 50 take the xml file path.
        return list.size() < 50 ?
                getClipDataForLessMax(applicationContext, list) :
                getClipDataForExceedMax(applicationContext, list);
    }

    public static ClipData getClipData(CharSequence label) {
        return ClipData.newPlainText("text", label);
    }

    private static ClipData getClipDataForLessMax(Context applicationContext, List<Uri> list) {
        if (list == null || list.isEmpty()) {
            return ClipData.newPlainText("text", "");
        }
        // The first uri is removed from the caller's list to create the clip, so the list passed
        // in is modified. The loop then adds only the remaining uris, and each uri appears once.
        ClipData clipData = ClipData.newUri(applicationContext.getContentResolver(),
                "urinumlessthanmax", list.remove(0));
        for (Uri uri : list) {
            clipData.addItem(new ClipData.Item(uri));
        }
        return clipData;
    }

    // Too many uris are written to an xml file that is shared instead
    private static ClipData getClipDataForExceedMax(Context applicationContext, List<Uri> list) {
        FileOutputStream fos = null;
        BufferedOutputStream output = null;
        File uriFile = null;
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            uriFile = getUriXmlFile(applicationContext);
            // An existing file is reused, and the FileOutputStream truncates it, so each call
            // replaces the previous list.
            if (uriFile != null && (uriFile.exists() || uriFile.createNewFile())) {
                fos = new FileOutputStream(uriFile);
            } else {
                return ClipData.newPlainText("text", "");
            }
            output = new BufferedOutputStream(fos);
            xmlSerializer.setOutput(output, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
            for (Uri uri : list) {
                xmlSerializer.startTag(null, "url");
                xmlSerializer.text(uri.toString());
                xmlSerializer.endTag(null, "url");
            }
            // Exceptions while writing are only logged, and execution still reaches buildClipData,
            // which shares the file in whatever state it was left.
            xmlSerializer.endDocument();
        } catch (FileNotFoundException fnfe) {
            HwLog.error(TAG, "IOException");
        } catch (IOException ioe) {
            HwLog.error(TAG, "getClipDataForExceedMax IoException Exception");
        } catch (IllegalArgumentException iae) {
            HwLog.error(TAG, "getClipDataForExceedMax IllegalArgument");
        } catch (IllegalStateException ise) {
            HwLog.error(TAG, "getClipDataForExceedMax IllegalState");
        } finally {
            // The buffered stream is closed before the file stream, because closing it flushes the
            // pending xml bytes into the file.
            try {
                if (output != null) {
                    output.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                HwLog.error(TAG, "close outputstream error");
            }
        }
        return buildClipData(applicationContext, uriFile);
    }

    private static ClipData buildClipData(Context applicationContext, File uriFile) {
        ClipData clipData = null;
        if (applicationContext == null || uriFile == null || !uriFile.exists()) {
            return clipData;
        }
        try {
            Uri uri = FileProvider.getUriForFile(applicationContext, "com.android.soundrecorder.files", uriFile);
            // The grant lets com.huawei.pcassistant open the list through the content uri without
            // access to the app's private files.
            applicationContext.grantUriPermission("com.huawei.pcassistant", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            clipData = ClipData.newUri(applicationContext.getContentResolver(),
                    "urinummorethanmax", uri);
            // The same file uri is added a second time, so the clip holds two items that point at
            // the one file.
            clipData.addItem(new ClipData.Item(uri));
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error(TAG, "get file uri error!");
            clipData = null;
        } catch (Exception e) {
            HwLog.error(TAG, "unknown exception");
            clipData = null;
        }
        return clipData;
    }

    private static File getUriXmlFile(Context applicationContext) {
        // A fixed name in the files directory means every large drag writes to and shares the same
        // file.
        String uriXmlFileSavePath = applicationContext.getFilesDir().getPath() + "/";
        HwLog.info(TAG, "getUriXmlFile uriXmlFileSavePath: " + uriXmlFileSavePath);
        return new File(uriXmlFileSavePath, "shareURIList.xml");
    }
}
