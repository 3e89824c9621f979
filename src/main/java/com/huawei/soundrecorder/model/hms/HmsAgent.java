/*
 * A static facade that forwards payment and sign-in requests unchanged to the PayApi.INST and
 * SignInApi.INST singletons. The nested Pay and Hwid classes group the entry points, and each
 * result reaches the caller only through the handler passed in.
 */
package com.huawei.soundrecorder.model.hms;

import com.huawei.soundrecorder.model.bean.IapPayRequest;
import com.huawei.soundrecorder.model.hms.common.INoProguard;
import com.huawei.soundrecorder.model.hms.hwid.SignInApi;
import com.huawei.soundrecorder.model.hms.hwid.handler.SignInHandler;
import com.huawei.soundrecorder.model.hms.pay.PayApi;
import com.huawei.soundrecorder.model.hms.pay.handler.PayHandler;
import com.huawei.soundrecorder.model.hms.pay.handler.RepairPayHandler;

/**
 * HMS能力接口代理
 *
 */

public final class HmsAgent implements INoProguard {
    private static final String VER_020601002 = "020601002";

    private static final String CURVER = VER_020601002;
    /**
     * The private constructor keeps callers from creating instances, so only the static nested
     * entry points are used.
     */
    private HmsAgent() {

    }

    /**
     * 支付订单相关接口
     */
    public static final class Pay {
        /**
         * 用户购买商品
         *
         * @param iapPayRequest 购买请求体
         * @param handler 支付结果回调handler
         */
        public static void pay(IapPayRequest iapPayRequest, PayHandler handler) {
            // The request and handler are passed on as they are, with no null checks here.
            PayApi.INST.pay(iapPayRequest, handler);
        }

        /**
         * 补单
         *
         * @param handler 回调handler
         */
        public static void repairPurChaseOrder(RepairPayHandler handler) {
            // The handler goes straight to PayApi.INST, so the result-code handling is whatever
            // that handler does.
            PayApi.INST.repairPurChaseOrder(handler);
        }
    }

    /**
     * hwid登录能力接口
     */
    public static final class Hwid {
        /**
         * 登录华为帐号
         *
         * @param forceSignIn 是否强制登录
         * @param handler 登陆结果回调
         */
        public static void signIn(boolean forceSignIn, SignInHandler handler) {
            // forceSignIn is forwarded unchanged; HmsHelper.login passes its forceLogin flag
            // through here.
            SignInApi.INST.signIn(forceSignIn, handler);
        }
    }
}
