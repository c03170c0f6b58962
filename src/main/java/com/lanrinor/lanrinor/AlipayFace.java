/*
 * Bridges Flutter method-channel calls to the face payment SDK. The constructor gets the SDK
 * instance and writes the merchant identifiers into static MerchantInfo fields, and the SDK calls
 * are handed MerchantInfo.mockInfo(). install and uninstall reply at once. getMetanfo and
 * getfToken start callback-based SDK calls whose callbacks update a reply map that starts as a
 * failure, then post it back through the main-thread handler. Every path through each callback
 * posts one reply holding a boolean result, a value and a message.
 */
package com.lanrinor.lanrinor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷脸支付java实现
 */
class AlipayFace {
    /**
     * Obtained from Zoloz.getInstance with the caller's context; every SDK call in this class goes
     * through it.
     */
    private Zoloz zoloz;

    /**
     * Trade-level success code and sub-codes, each paired with the text to show for it.
     */
    static final String SMILEPAY_CODE_SUCCESS = "10000";
    static final String SMILEPAY_TXT_SUCCESS = "刷脸支付成功";
    static final String SMILEPAY_TXT_LIMIT = "刷脸支付超出限额，请选用其他支付方式";
    static final String SMILEPAY_SUBCODE_LIMIT = "ACQ.PRODUCT_AMOUNT_LIMIT_ERROR";
    static final String SMILEPAY_TXT_EBALANCE_NOT_ENOUGH = "账户余额不足，支付失败";
    static final String SMILEPAY_SUBCODE_BALANCE_NOT_ENOUGH = "ACQ.BUYER_BALANCE_NOT_ENOUGH";
    static final String SMILEPAY_TXT_BANKCARD_BALANCE_NOT_ENOUGH = "账户余额不足，支付失败";
    static final String SMILEPAY_SUBCODE_BANKCARD_BALANCE_NOT_ENOUGH = "ACQ.BUYER_BANKCARD_BALANCE_NOT_ENOUGH";
    static final String SMILEPAY_TXT_FAIL = "抱歉未支付成功，请重新支付";

    /**
     * Values the SDK puts under "code" in its callback maps, compared ignoring case; 1000 is
     * success for both getMetanfo and getfToken, and getfToken maps 1003, 1004 and 1005 to their
     * texts.
     */
    static final String CODE_OTHER_PAY = "1005";
    static final String TXT_OTHER_PAY = "已退出刷脸支付";
    static final String CODE_EXIT = "1003";
    static final String TXT_EXIT = "已退出刷脸支付";
    static final String CODE_TIMEOUT = "1004";
    static final String TXT_TIMEOUT = "操作超时";
    static final String CODE_SUCCESS = "1000";
    static final String TXT_OTHER = "抱歉未支付成功，请重新支付";
    public static final String KEY_INIT_RESP_NAME = "zim.init.resp";

    private static final String TAG = "smiletopay";

    /**
     * Bound to the main looper, so replies posted from SDK callbacks reach Flutter on the main
     * thread whichever thread the SDK calls back on.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    AlipayFace(Context context, String partnerId, String merchantId, String appId, String deviceNum,
               String alipayStoreCode, String brandCode, String storeCode) {
        if (this.zoloz == null) {
            this.zoloz = Zoloz.getInstance(context);
        }
        // These are static fields, so constructing another AlipayFace overwrites the identifiers
        // for every instance.
        MerchantInfo.appId = appId;
        MerchantInfo.partnerId = partnerId;
        MerchantInfo.merchantId = merchantId;
        MerchantInfo.deviceNum = deviceNum;
        MerchantInfo.alipayStoreCode = alipayStoreCode;
        MerchantInfo.brandCode = brandCode;
        MerchantInfo.storeCode = storeCode;
    }

    /**
     * The reply is true as soon as zolozInstall returns; no outcome from the SDK is checked.
     */
    public void install(MethodChannel.Result result) {
        zoloz.zolozInstall(MerchantInfo.mockInfo());
        result.success(true);
    }

    public void getMetanfo(MethodChannel.Result result) {
        // Failure defaults; the callback only overwrites keys, so the reply always carries result,
        // metaInfo and msg.
        Map re = new HashMap();
        re.put("result", false); // execute result 执行结果
        re.put("metaInfo", ""); // zolozGetMetaInfo return meta info
        re.put("msg", "GetMetaInfo fail...");

        zoloz.zolozGetMetaInfo(MerchantInfo.mockInfo(), new ZolozCallback() {
            @Override
            public void response(Map map) {
                if (null == map) {
                    re.put("msg", "GetMetaInfo success，but response is null...");
                    uiThreadHandler.post(() -> result.success(re));
                    return;
                }
                String returnCode = (String) map.get("code");
                String metaInfo = (String) map.get("metainfo");
                // Either a code other than "1000" or a missing metainfo fails, e.g. code "1000"
                // with a null metainfo still replies result false.
                if (!CODE_SUCCESS.equalsIgnoreCase(returnCode)
                        || metaInfo == null) {
                    // 获取meta info失败
                    re.put("msg", "GetMetaInfo return code is not success or metaInfo is null...");
                    uiThreadHandler.post(() -> result.success(re));
                    return;
                }
                Log.i(TAG, "metanfo is:" + metaInfo);
                re.put("result", true);
                re.put("metaInfo", metaInfo);
                re.put("msg", "ok");
                uiThreadHandler.post(() -> result.success(re));
            }
        });
    }

    /**
     * protocol is passed to the SDK under KEY_INIT_RESP_NAME alongside smile_mode. Success needs
     * code "1000" and a non-null ftoken.
     */
    public void getfToken(String zimId, String protocol, int smile_mode, MethodChannel.Result result) {
        // Starts as a failure reply; only the success branch sets result true and ftoken, and
        // every other branch changes msg alone.
        Map re = new HashMap();
        re.put("result", false);
        re.put("ftoken", "");
        re.put("msg", "GetfToken fail...");

        Map params = new HashMap();
        params.put(KEY_INIT_RESP_NAME, protocol);
        params.put("smile_mode",smile_mode);
        zoloz.zolozVerify(zimId, params, new ZolozCallback() {
            @Override
            public void response(Map smileToPayResponse) {
                if (null == smileToPayResponse) {
                    re.put("msg", "GetfToken smileToPayResponse is null...");
                    uiThreadHandler.post(() -> result.success(re));
                    return;
                }
                String code = (String) smileToPayResponse.get("code");
                String ftoken = (String) smileToPayResponse.get("ftoken");
                String subCode = (String) smileToPayResponse.get("subCode");
                String subMsg = (String) smileToPayResponse.get("msg");
                Log.d(TAG, "ftoken is:" + ftoken);
                // A "1000" code with a null ftoken skips this branch and ends in the final else.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null) {
                    // 成功返回ftoken
                    re.put("result",true);
                    re.put("ftoken",ftoken);
                    re.put("msg","GetfToken ok...");
                } else if (CODE_EXIT.equalsIgnoreCase(code)) {
                    // 退出刷脸验证流程
                    re.put("msg", TXT_EXIT);
                } else if (CODE_TIMEOUT.equalsIgnoreCase(code)) {
                    // 刷脸加载已超时
                    re.put("msg", TXT_TIMEOUT);
                } else if (CODE_OTHER_PAY.equalsIgnoreCase(code)) {
                    // 刷脸界面点选其它支付方式
                    re.put("msg", TXT_OTHER_PAY);
                } else {
                    // Unmatched codes append the sub-code when present, e.g. subCode "X1" gives
                    // TXT_OTHER followed by "(X1)"; a null or empty sub-code leaves the plain
                    // text.
                    if (!TextUtils.isEmpty(subCode)) {
                        re.put("msg", TXT_OTHER + "(" + subCode + ")");
                    } else {
                        re.put("msg", TXT_OTHER);
                    }
                }

                uiThreadHandler.post(() -> result.success(re));
            }
        });
    }
    /**
     * Like install, replies true synchronously without checking an SDK outcome.
     */
    public void uninstall(MethodChannel.Result result) {
        zoloz.zolozUninstall();
        result.success(true);
    }

}
