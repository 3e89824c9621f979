package com.huawei.hiai.asr.batchrecognize.util;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converters of the batch Retrofit service: request and answer bodies are JSON through Gson.
 */
public final class ConverterFactoryUtil {
    private ConverterFactoryUtil() {
    }

    public static List<Converter.Factory> getFactories(Gson gson) {
        return Collections.singletonList(GsonConverterFactory.create(gson));
    }
}
