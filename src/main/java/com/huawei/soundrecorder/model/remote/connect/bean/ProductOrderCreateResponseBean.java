/*
 * Builds a ProductOrderInfo from a reply whose status comes from responseCode instead of retCode.
 * It then decodes two nested JSON strings in turn: paymentData into a Payment, and that Payment's
 * extReserved string into an ExtReservedBean.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.google.gson.JsonObject;
import com.huawei.soundrecorder.model.bean.Payment;
import com.huawei.soundrecorder.model.bean.ProductOrderInfo;
import com.huawei.soundrecorder.util.GsonUtil;

public class ProductOrderCreateResponseBean extends BaseResponseBean<ProductOrderInfo> {
    @Override
    protected void parseResponseJsonString(String json) {
        super.parseResponseJsonString(json);
        JsonObject jsonObject = GsonUtil.gsonToObject(json);
        if (jsonObject != null) {
            // responseCode overrides whatever retCode the base set; if neither key is present, the
            // code stays -1 and the reply fails. For example, retCode 3 with responseCode 0 counts
            // as success.
            if (jsonObject.has("responseCode")) {
                responseCode = jsonObject.get("responseCode").getAsInt();
            }
            isSuccess = (responseCode == 0);
            if (isSuccess) {
                ProductOrderInfo productOrderInfo = GsonUtil.gsonToBean(json, ProductOrderInfo.class);
                // The Payment must be attached before the next step reads its extReserved string
                // through getPayment().
                Payment payment = GsonUtil.gsonToBean(productOrderInfo.getPaymentData(), Payment.class);
                productOrderInfo.setPayment(payment);
                Payment.ExtReservedBean extReservedBean = GsonUtil.gsonToBean(productOrderInfo.getPayment().getExtReservedJsonString(), Payment.ExtReservedBean.class);
                productOrderInfo.getPayment().setExtReserved(extReservedBean);
                result = productOrderInfo;
            }
        }
    }
}
