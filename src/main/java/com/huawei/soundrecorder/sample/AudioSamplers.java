/*
 * Chooses a sampler implementation from an audio type or from a list of file paths. Each type maps
 * to a supplier; most create a new sampler per call, but REALTIME returns the shared
 * MediaPlayerSampler.INSTANCE and UNKNOWN the shared DUMMY_SAMPLER, so those share state such as
 * the active flag across callers. The list variant gives priority to types by the map's insertion
 * order.
 */
package com.huawei.soundrecorder.sample;

import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.common.AudioType;
import com.huawei.soundrecorder.sample.acc.AsyncAacSampler;
import com.huawei.soundrecorder.sample.raw.RapidRawSampler;
import com.huawei.soundrecorder.sample.raw.SampleFileSampler;
import com.huawei.soundrecorder.sample.raw.WavSampler;
import com.huawei.soundrecorder.sample.realtime.MediaPlayerSampler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class AudioSamplers {

    private static final String TAG = AudioSamplers.class.getSimpleName();

    /**
     * Returns an empty result but still goes through sample(), so it stays active until stop() is
     * called.
     */
    public final static AudioSampler DUMMY_SAMPLER = new AudioSampler() {
        @Override
        protected AtomicArrayDataSource doSample() {
            return AtomicArrayDataSource.EMPTY;
        }
    };

    /**
     * Insertion order sets the priority used by of(List): SAMPLE before WAV, RAW, W4A, AMR,
     * REALTIME, UNKNOWN.
     */
    private static final Map<AudioType, Supplier<AudioSampler>> SAMPLES = new LinkedHashMap<>(16);

    static {
        SAMPLES.put(AudioType.SAMPLE, () -> new SampleFileSampler());
        SAMPLES.put(AudioType.WAV, () -> new WavSampler());
        SAMPLES.put(AudioType.RAW, () -> new RapidRawSampler());
        SAMPLES.put(AudioType.W4A, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.AMR, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.REALTIME, () -> MediaPlayerSampler.INSTANCE);
        SAMPLES.put(AudioType.UNKNOWN, () -> DUMMY_SAMPLER);
    }

    private AudioSamplers() {
    }

    public static AudioSampler of(AudioType type) {
        Supplier<AudioSampler> supplier = SAMPLES.get(type);
        if (supplier == null) {
            throw new IllegalArgumentException("Invalid sampler, only supported:\t" + SAMPLES.keySet());
        }

        return supplier.get();
    }

    public static AudioSampler of(List<String> sources) {
        // Keeps only non-empty paths naming regular files and keys them by detected type; when two
        // paths share a type, the later one wins, and the stored path is trimmed.
        Map<AudioType, String> second = sources
                .stream()
                .filter(s -> !TextUtils.isEmpty(s) && new File(s).isFile())
                .collect(Collectors.toMap(AudioType::of, s -> s.trim(), (o, n) -> n));
        AtomicReference<AudioSampler> sampler = new AtomicReference<>();
        // Picks the first type in map order that appears among the inputs; e.g. given a WAV path
        // and a RAW path, a WavSampler is returned with the WAV path set.
        SAMPLES
                .entrySet()
                .stream()
                .filter(s -> second.keySet().contains(s.getKey()))
                .findFirst()
                .ifPresent(
                        s -> sampler.set(s.getValue().get().setSrcFile(second.get(s.getKey())))
                );
        if (sampler.get() != null) {
            return sampler.get();
        }
        HwLog.error(TAG, "no sampler found, only supported:\t" + SAMPLES.keySet());
        // Fallback is the shared dummy sampler with no source file set.
        return DUMMY_SAMPLER;
    }
}
