package com.huawei.soundrecorder.model.hms.common;

/**
 * Empty interface, if Java class implements it, ProGuard tool won't obfuscate the class.
 */
public interface INoProguard {
}
