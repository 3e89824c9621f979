/*
 * Tries three ways to match a search word to a file, in order: the shown name, then the lowercased
 * first-letter string with apostrophes stripped from the word, then runs of joined pinyin
 * syllables. On a match it records start and end on the FileInfo; these are character offsets for
 * the first two checks and syllable indexes for the last.
 */
package com.android.soundrecorder.util;

import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;

import java.util.Locale;

/**
 * class for search util.
 *
 */
public class SearchUtil {
    public static boolean isContainName(String searchWord, FileInfo fileInfo) {
        if (TextUtils.isEmpty(searchWord)) {
            return false;
        }
        if (fileInfo == null || fileInfo.getFirstLetter() == null) {
            return false;
        }

        // first, check the shown name directly
        String showName = fileInfo.getShowName();
        int start = -1;
        if (!TextUtils.isEmpty(showName)) {
            start = showName.indexOf(searchWord);
            if (start >= 0) {
                fileInfo.setStart(start);
                // End is inclusive: "rec" found at index 4 gives start 4 and end 6.
                fileInfo.setEnd(start + searchWord.length() - 1);
                return true;
            }
        }

        // remove '
        String searchKeyWord = searchWord.replace("'", "");
        if (TextUtils.isEmpty(searchKeyWord)) {
            return false;
        }

        // then check for letter for pinyin and English
        String listWord = fileInfo.getFirstLetter().toLowerCase(Locale.ENGLISH);
        // check on FirstLetter string
        start = listWord.indexOf(searchKeyWord);
        if (start >= 0) {
            fileInfo.setStart(start);
            fileInfo.setEnd(start + searchKeyWord.length() - 1);
            return true;
        }

        String firstSearchChar = searchKeyWord.substring(0, 1);
        // Start is -1 here, and indexOf treats a negative start as 0, so the scan begins at the
        // front.
        int searchFrom = listWord.indexOf(firstSearchChar, start);
        String[] nameArray = fileInfo.getPinyinArray();
        while (searchFrom >= 0) {
            // use a stringBuilder to hold temporary search
            StringBuilder tempString = new StringBuilder(MAX_CAPACITY);
            // Syllables are joined from the candidate index until the text begins with the key:
            // syllables "lu","yin" and key "luy" match at i=1, so start 0 and end 1.
            for (int i = searchFrom; i < nameArray.length; i++) {
                tempString.append(nameArray[i]);
                if (tempString.length() >= searchKeyWord.length() && tempString.toString().startsWith(searchKeyWord)) {
                    fileInfo.setStart(searchFrom);
                    fileInfo.setEnd(i);
                    return true;
                }
            }
            searchFrom = listWord.indexOf(firstSearchChar, searchFrom + 1);
        }
        return false;
    }

    private static final int MAX_CAPACITY = 100;
}
