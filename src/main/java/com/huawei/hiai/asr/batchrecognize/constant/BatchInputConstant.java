/*
 * Defines the string keys, plus one value marked as a no-file flag, that the batch
 * speech-recognition client uses for its input parameters. The keys cover access credentials, the
 * audio URI, device and client-package identifiers, a task's order ID and consumed audio duration,
 * and the split-file chunk size. Others cover the translation and multi-person switches, the
 * domain, the business type, and the source and destination languages. Every member is a public
 * static final String, so the Java compiler inlines each value into the code that reads it, and
 * code built against an earlier value keeps that value until it is rebuilt.
 */
package com.huawei.hiai.asr.batchrecognize.constant;

/**
 * 语音识别客户端输入参数
 *
 * @hide
 */
public class BatchInputConstant {
    /**
     * SK
     */
    public static final String BATCH_RECOGNIZER_SK = "sk";

    /**
     * PKI
     */
    public static final String BATCH_RECOGNIZER_PKI = "pki";

    /**
     * AK
     */
    public static final String BATCH_RECOGNIZER_AK = "ak";

    /**
     * 音频URI地址字段
     */
    public static final String BATCH_RECOGNIZER_FILE_URI = "audio_uri";

    /**
     * 设备类型
     */
    public static final String BATCH_RECOGNIZER_DEV_TYPE = "dev-type";

    /**
     * 设备唯一标识
     */
    public static final String BATCH_RECOGNIZER_DEV_ID = "dev-id";

    /**
     * 鉴权token
     */
    public static final String BATCH_RECOGNIZER_ACCESS_TOKEN = "accessToken";

    /**
     * 客户端包版本
     */
    public static final String BATCH_RECOGNIZER_DEV_PKG_VER = "pkg-ver";

    /**
     * 客户端包名
     */
    public static final String BATCH_RECOGNIZER_DEV_PKG_NAME = "pkg-name";

    /**
     * 设备Rom版本
     */
    public static final String BATCH_RECOGNIZER_DEV_ROM_VER = "rom-ver";

    /**
     * 设备型号
     */
    public static final String BATCH_RECOGNIZER_DEV_MODEL = "dev-model";

    /**
     * 用户uid
     */
    public static final String BATCH_RECOGNIZER_HUAWEI_UID = "huawei_uid";

    /**
     * 无文件标识
     */
    public static final String BATCH_RECOGNIZER_NO_FILE = "NaN";

    /**
     * 支持最大音频单元
     */
    public static final String BATCH_RECOGNIZER_SUPPORT_AUDIO_MAX_SIZE = "audioMaxSizeSupported";

    /**
     * 任务的orderID
     */
    public static final String BATCH_RECOGNIZER_ORDER_ID = "orderId";

    /**
     * 音频消耗时长
     */
    public static final String BATCH_RECOGNIZER_AUDIO_CONSUME_DURATION = "audio_consume_duration";

    /**
     * 文件分割块大小
     */
    public static final String SPLIT_FILE_SIZE = "split_size";

    /**
     * 是否需要翻译结果
     */
    public static final String BATCH_RECOGNIZER_NEED_TRANSLATION_RESULT = "need_translation_result";

    /**
     * 多人模式
     */
    public static final String BATCH_RECOGNIZER_MULTI_PERSON_MOD = "multi_person_mod";

    /**
     * 领域信息
     */
    public static final String BATCH_RECOGNIZER_DOMAIN = "domain";

    /**
     * 业务类型
     */
    public static final String BATCH_RECOGNIZER_BUSINESS_TYPE = "business_type";

    /**
     * 原始音频语言
     */
    public static final String BATCH_RECOGNIZER_AUDIO_SOURCE_LANGUAGE = "source_language";

    /**
     * 目标语言
     */
    public static final String BATCH_RECOGNIZER_AUDIO_DEST_LANGUAGE = "dest_language";

    /**
     * Private constructor keeps the class from being instantiated, so it serves only as a holder
     * for the constants.
     */
    private BatchInputConstant() {
    }
}
