/*
 * Only checks retCode: result is never set, so getResult returns null on success.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

public class CodeResponseBean extends BaseResponseBean<Object> {
}
