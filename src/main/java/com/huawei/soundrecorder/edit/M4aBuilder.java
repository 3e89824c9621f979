/*
 * Changes how the MP4 builder fills each track's sample description box so that repeated sample
 * entries are written only once. When the track, the sample table or the entry list is null, it
 * logs the case and adds no box.
 */
package com.huawei.soundrecorder.edit;

import com.android.soundrecorder.util.HwLog;

import java.util.List;
import java.util.stream.Collectors;

import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;

public class M4aBuilder extends DefaultMp4Builder {
    private static final String TAG = "M4aBuilder";

    @Override
    protected void createStsd(Track track, SampleTableBox stbl) {
        if (track == null || stbl == null) {
            HwLog.info(TAG, "createStsd track or stbl is null.");
            return;
        }
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        List<SampleEntry> sampleEntryList = track.getSampleEntries();
        if (sampleEntryList == null) {
            HwLog.info(TAG, "createStsd sampleEntryList is null.");
            return;
        }
        // On an ordered stream, distinct() keeps the first occurrence of each equal SampleEntry in
        // encounter order, even when the stream is parallel.
        stsd.setBoxes(sampleEntryList.parallelStream().distinct().collect(Collectors.toList()));
        stbl.addBox(stsd);
    }
}
