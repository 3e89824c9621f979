/*
 * Builds a new UpdateTaskResult on every parse and marks it successful only when retCode is 0.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.model.bean.UpdateTaskResult;

public class UpdateTaskResponseBean extends BaseResponseBean<UpdateTaskResult> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        UpdateTaskResult updateTaskResult = new UpdateTaskResult();
        if (isSuccess) {
            updateTaskResult.setSuccess(true);
        }
        // Assigned even on failure, but getResult throws when isSuccess is false, so that
        // unsuccessful object is not handed back.
        result = updateTaskResult;
    }
}
