package com.huawei.soundrecorder.privacy;

import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.AgreementInfo;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.model.bean.PrivacyQueryRequest;
import com.huawei.soundrecorder.model.bean.PrivacyQueryResponse;
import com.huawei.soundrecorder.model.bean.PrivacySignRequest;
import com.huawei.soundrecorder.model.bean.PrivacySignResponse;
import com.huawei.soundrecorder.model.bean.SignatureInfo;
import com.huawei.soundrecorder.model.bean.UserSignatureStatus;
import com.huawei.soundrecorder.model.bean.VersionInfo;
import com.huawei.soundrecorder.model.remote.connect.NetHelper;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.GrsUtils;
import com.huawei.soundrecorder.util.GsonUtil;
import com.huawei.soundrecorder.viewmodel.NetworkState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

public final class RemotePrivacyHelper {
    private static final String TAG = "PrivacyHelper";

    /**
     * Returns the first non-null entry that matches both type and branch; a null list gives empty
     * instead of an exception. createPrivacy calls it only with branch 0.
     */
    private static Optional<VersionInfo> getCurrentVersionInfo(List<VersionInfo> list, int type, int branchId) {
        if (list == null) {
            HwLog.warn(TAG, "getLatestAgreed: list is null");
            return Optional.empty();
        }
        return list.stream()
                .filter(i -> i != null && i.getAgreementType() == type && i.getBranchId() == branchId)
                .findFirst();
    }

    /**
     * Picks the entry with the highest branch id among the non-null entries of the given type. On
     * a tie Stream.max keeps the earlier entry, so for branches 0, 2, 2 the first entry with 2
     * wins. Returns empty when nothing matches or the list is null.
     */
    private static Optional<UserSignatureStatus> getLatestSign(List<UserSignatureStatus> list, int type) {
        if (list == null) {
            HwLog.warn(TAG, "getLatestAgreed: list is null");
            return Optional.empty();
        }

        return list.stream().filter(s -> s != null && s.getAgreementType() == type)
                .max(Comparator.comparingInt(UserSignatureStatus::getBranchId));
    }

    /**
     * Every public builder passes branch 0. They differ only in the resource holding the address
     * and in the content tag, so the statement link and the personal-info link share a base and
     * differ by default versus di.
     */
    public static String buildAgreementUri() {
        return buildUri(R.string.user_agreement_url, 0, "default");
    }

    public static String buildStatementUri() {
        return buildUri(R.string.privacy_statement_url, 0, "default");
    }

    public static String buildChangeUri() {
        return buildUri(R.string.change_url, 0, "default");
    }

    public static String buildPersonalInfoUri() {
        return buildUri(R.string.privacy_statement_url, 0, "di");
    }

    /**
     * Resolves the resource string to an address through GrsUtils, then appends query parameters.
     * The country parameter is always CN, whatever the locale. Example: base B with a zh-Hans-CN
     * locale gives B?country=CN&language=zh_Hans_CN&branchid=0&contenttag=default.
     */
    private static String buildUri(int urlId, int branchId, String url) {
        String tmp = AppUtils.getResources().getString(urlId);
        String base = GrsUtils.getInstance().getGrsUrl(tmp);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String script = locale.getScript();
        String country = locale.getCountry();
        // The script part is inserted only when the locale has one, so en-US yields en_US. A
        // locale without a country yields a trailing underscore, such as en_.
        final String queryLocale = TextUtils.isEmpty(script) ? (language + "_"
                + country) : (language + "_" + script + "_" + country);
        return base + "?country=CN" + "&language=" + queryLocale + "&branchid="
                + branchId + "&contenttag=" + url;
    }

    /**
     * The request is only queued here; the callback runs later, and the body is not built until
     * Volley asks for it.
     */
    public static void queryAgreement(Account account, Consumer<PrivacyQueryResponse> function) {
        NetHelper.getInstance().getRequestQueue().add(createQueryRequest(account, function));
    }

    /**
     * agree and disagree send the same two signature entries and differ only in the agree flag.
     */
    public static void agree(Account account, Consumer<PrivacySignResponse> function) {
        NetHelper.getInstance().getRequestQueue().add(createSignRequest(account, true, function));
    }

    public static void disagree(Account account, Consumer<PrivacySignResponse> function) {
        NetHelper.getInstance().getRequestQueue().add(createSignRequest(account, false, function));
    }

    /**
     * The address is resolved when the request is created, but the body is made in getBody at send
     * time, so it uses the access token the account holds at that moment.
     */
    private static StringRequest createQueryRequest(Account account, Consumer<PrivacyQueryResponse> function) {
        final int urlId = R.string.sign_privacy_url;
        String tmp = AppUtils.getResources().getString(urlId);
        String url = GrsUtils.getInstance().getGrsUrl(tmp);
        return new StringRequest(Request.Method.POST, url,
                s -> onQueryResponse(account, s, function),
                volleyError -> onQueryErrorResponse(volleyError, function)) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = createQueryBody(account).orElse(null);
                // Without an access token, createQueryBody is empty and the request falls back to
                // Volley's default body. Since getParams is not overridden, that default is not
                // the query form; the reply still goes through the same listeners.
                if (requestBody != null) {
                    return requestBody.getBytes(StandardCharsets.UTF_8);
                } else {
                    return super.getBody();
                }
            }
        };
    }

    /**
     * Only a non-null parse result is cached and passed on. A null result, or an exception from
     * parsing or saving, including one from createPrivacy, turns into a 99001 response.
     */
    private static void onQueryResponse(Account account, String response,
                                        Consumer<PrivacyQueryResponse> function) {
        PrivacyQueryResponse parsed = null;
        try {
            PrivacyQueryResponse res = GsonUtil.gsonToBean(response, PrivacyQueryResponse.class);
            if (res != null) {
                // Saving comes before the callback, so a callback that reads PrivacyRepo already
                // sees the new record.
                PrivacyRepo.savePrivacy(createPrivacy(account, res));
                parsed = res;
            }
        } catch (ClassCastException e) {
            HwLog.error(TAG, "onQueryResponse: class cast exception");
        } catch (Exception e) {
            HwLog.error(TAG, "onQueryResponse: exception");
        }
        if (parsed != null) {
            if (function != null) {
                function.accept(parsed);
            }
            return;
        }

        PrivacyQueryResponse res = new PrivacyQueryResponse();
        res.setErrorCode(99001); // 99001 parser error
        res.setErrorMessage("parser error");
        Optional.ofNullable(function).ifPresent(f -> f.accept(res));
    }

    public static Privacy createPrivacy(Account account, PrivacyQueryResponse response) {
        final List<UserSignatureStatus> userSignatureStatusList = response.getUserSignatureStatusList();
        final List<VersionInfo> versionInfoList = response.getVersionInfoList();
        final VersionInfo ua = getCurrentVersionInfo(versionInfoList, 311, 0).orElse(null);
        if (ua != null) {
            int version = ua.getLatestVersion();
            CopyRightHelper.getInstance().setLatestAgreementVersion(version);
        } else {
            HwLog.debug(TAG, "onQueryResponse: do nothing.");
        }
        final VersionInfo pr = getCurrentVersionInfo(versionInfoList, 10134, 0).orElse(null);
        if (pr != null) {
            int version = pr.getLatestVersion();
            CopyRightHelper.getInstance().setLatestStatementVersion(version);
        } else {
            HwLog.debug(TAG, "onQueryResponse: do nothing.");
        }
        CopyRightHelper.getInstance().setChildType(response.getGrowUpSignIndication());
        // The record is keyed by the SHA-256 of the account uid, so PrivacyRepo.getPrivacy must be
        // called with this hash, not the raw uid, to find it.
        final Privacy privacy = new Privacy(SHA.sha256Encrypt(account.getUid()));
        privacy.setUpdateTime(System.currentTimeMillis());
        final UserSignatureStatus s = getLatestSign(userSignatureStatusList, 311).orElse(null);
        if (s != null) {
            privacy.setUserAgreementBranchId(s.getBranchId());
            privacy.setUserAgreementVersion(s.getVersion());
            privacy.setUserAgreementAgreed(s.isAgree());
            privacy.setUserAgreementSignTime(s.getSignTime());
        }
        final UserSignatureStatus p = getLatestSign(userSignatureStatusList, 10134).orElse(null);
        if (p != null) {
            privacy.setPrivacyStatementBranchId(p.getBranchId());
            privacy.setPrivacyStatementVersion(p.getVersion());
            privacy.setPrivacyStatementAgreed(p.isAgree());
            privacy.setPrivacyStatementSignTime(p.getSignTime());
        }
        return privacy;
    }

    /**
     * The checks run in order. An HTTP status from the server wins even when the device is
     * offline. The disconnect code applies only when no response arrived, and a null error also
     * falls through to the connectivity check.
     */
    private static void onQueryErrorResponse(VolleyError error, Consumer<PrivacyQueryResponse> function) {
        PrivacyQueryResponse res = new PrivacyQueryResponse();
        if (error != null && error.networkResponse != null) {
            res.setErrorCode(error.networkResponse.statusCode);
            res.setErrorMessage("error response");
        } else if (!NetworkState.isConnected()) {
            res.setErrorCode(99002); // 99002 error disconnect
            res.setErrorMessage("error network disconnect");
        } else {
            res.setErrorCode(99003); // 99003 error null
            res.setErrorMessage("error response null");
        }
        Optional.ofNullable(function).ifPresent(f -> f.accept(res));
    }

    /**
     * Produces nsp_svc=as.user.query&access_token=<encoded token>&request=<encoded JSON>, listing
     * branch 0 of both agreement types and setting obtainVersion. A null token, or any failure
     * while serializing or encoding, gives empty, which getBody treats as having no form body.
     */
    private static Optional<String> createQueryBody(Account account) {
        String at = account.getAccessToken();
        if (at == null) {
            HwLog.warn(TAG, "createQueryBody: AT is null");
            return Optional.empty();
        }
        try {
            final PrivacyQueryRequest request = new PrivacyQueryRequest();
            {
                // user agreement branches
                int i = 0;
                // The loop starts at 0 and drops below the bound after one pass, so it adds
                // exactly one entry, branch 0; the block below works the same way.
                while (i >= 0) {
                    final AgreementInfo info = new AgreementInfo();
                    info.setAgreementType(311);
                    info.setCountry("cn");
                    info.setBranchId(i);
                    request.getAgreementInfoList().add(info);
                    --i;
                }
            }
            {
                // privacy statement branches
                int i = 0;
                while (i >= 0) {
                    final AgreementInfo info = new AgreementInfo();
                    info.setAgreementType(10134);
                    info.setCountry("cn");
                    info.setBranchId(i);
                    request.getAgreementInfoList().add(info);
                    --i;
                }
            }
            request.setObtainVersion(true);
            // encode
            final String param = "access_token="
                    + URLEncoder.encode(at, StandardCharsets.UTF_8.name());
            final String data = "request="
                    + URLEncoder.encode(GsonUtil.gsonString(request), StandardCharsets.UTF_8.name());
            return Optional.of("nsp_svc=as.user.query" + "&" + param + "&" + data);
        } catch (UnsupportedEncodingException e) {
            HwLog.info(TAG, "createQueryBody: json exception");
        } catch (Exception e) {
            HwLog.info(TAG, "createQueryBody: failed");
        }
        return Optional.empty();
    }

    private static StringRequest createSignRequest(
            Account account, boolean agree, Consumer<PrivacySignResponse> function) {
        final int urlId = R.string.sign_privacy_url;
        String tmp = AppUtils.getResources().getString(urlId);
        String url = GrsUtils.getInstance().getGrsUrl(tmp);
        return new StringRequest(Request.Method.POST, url,
                s -> onSignResponse(s, function),
                volleyError -> onSignErrorResponse(volleyError, function)) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // With no access token, the sign request falls back to Volley's default body in
                // the same way as the query request.
                String body = createSignBody(account, agree).orElse(null);
                if (body != null) {
                    return body.getBytes(StandardCharsets.UTF_8);
                } else {
                    return super.getBody();
                }
            }
        };
    }

    /**
     * Unlike onQueryResponse, nothing is saved locally. The caller gets the parsed reply, or a
     * 99001 response when the text parses to null or parsing throws.
     */
    private static void onSignResponse(String response, Consumer<PrivacySignResponse> function) {
        PrivacySignResponse parsed = null;
        try {
            PrivacySignResponse res = GsonUtil.gsonToBean(response, PrivacySignResponse.class);
            if (res != null) {
                parsed = res;
            }
        } catch (ClassCastException e) {
            HwLog.error(TAG, "onSignResponse: class cast exception");
        } catch (Exception e) {
            HwLog.error(TAG, "onSignResponse: exception");
        }
        if (parsed != null) {
            if (function != null) {
                function.accept(parsed);
            }
            return;
        }

        PrivacySignResponse res = new PrivacySignResponse();
        res.setErrorCode(99001); // 99001 parser error
        res.setErrorMessage("parser error");
        Optional.ofNullable(function).ifPresent(f -> f.accept(res));
    }

    /**
     * Maps errors for sign requests in the same order as onQueryErrorResponse does for queries.
     */
    private static void onSignErrorResponse(VolleyError error, Consumer<PrivacySignResponse> function) {
        PrivacySignResponse res = new PrivacySignResponse();
        if (error != null && error.networkResponse != null) {
            res.setErrorCode(error.networkResponse.statusCode);
            res.setErrorMessage("error response");
        } else if (!NetworkState.isConnected()) {
            res.setErrorCode(99002); // 99002 error disconnect
            res.setErrorMessage("error network disconnect");
        } else {
            res.setErrorCode(99003); // 99003 error null
            res.setErrorMessage("error response null");
        }
        Optional.ofNullable(function).ifPresent(f -> f.accept(res));
    }

    /**
     * Signs both agreement types at branch 0 with the same agree flag, each tagged with the device
     * language. The body uses the same form layout as the query body, under nsp_svc=as.user.sign.
     * Returns empty on a null token or any failure.
     */
    private static Optional<String> createSignBody(Account account, boolean agree) {
        final String at = account.getAccessToken();
        if (at == null) {
            HwLog.warn(TAG, "createQueryBody: AT is null");
            return Optional.empty();
        }
        try {
            // request
            final SignatureInfo defaultInfo = new SignatureInfo();
            defaultInfo.setAgreementType(311);
            defaultInfo.setCountry("cn");
            defaultInfo.setAgree(agree);
            defaultInfo.setLanguage(getLanguage());
            defaultInfo.setBranchId(0);

            final SignatureInfo privacyInfo = new SignatureInfo();
            privacyInfo.setAgreementType(10134);
            privacyInfo.setCountry("cn");
            privacyInfo.setAgree(agree);
            privacyInfo.setLanguage(getLanguage());
            privacyInfo.setBranchId(0);

            final PrivacySignRequest request = new PrivacySignRequest();

            request.getSignatureInfoList().add(defaultInfo);
            request.getSignatureInfoList().add(privacyInfo);
            String json = GsonUtil.gsonString(request);

            // encode
            final String param = "access_token="
                    + URLEncoder.encode(at, StandardCharsets.UTF_8.name());
            final String data = "request="
                    + URLEncoder.encode(json, StandardCharsets.UTF_8.name());
            return Optional.of("nsp_svc=as.user.sign" + "&" + param + "&" + data);
        } catch (UnsupportedEncodingException e) {
            HwLog.info(TAG, "createSignBody: encoding exception");
        } catch (Exception e) {
            HwLog.info(TAG, "createSignBody: failed");
        }
        return Optional.empty();
    }

    /**
     * Gives language and country only, without the script that buildUri includes, so zh-Hans-CN
     * gives zh_CN.
     */
    private static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
