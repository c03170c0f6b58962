// Stand-in for the face-pay kit (a payment and identity service, not rebuilt). Meta info is made
// from the merchant info it is given; verify answers like a customer who did not pay (no ftoken)
// unless a test's own call has set the answer.
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    private static final String TAG = "Zoloz";
    private static Zoloz instance;
    private static Map verifyAnswer;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    /** Only a test's own call sets what verify answers; null brings back "not paid". */
    public static void setVerifyAnswer(Map answer) {
        verifyAnswer = answer;
    }

    public void zolozInstall(Map merchantInfo) {
        Log.i(TAG, "installed for " + merchantInfo);
    }

    public void zolozGetMetaInfo(Map merchantInfo, ZolozCallback callback) {
        Map<String, Object> response = new HashMap<>();
        response.put("code", "1000");
        response.put("metainfo", new JSONObject(merchantInfo).toString());
        callback.response(response);
    }

    public void zolozVerify(String zimId, Map params, ZolozCallback callback) {
        Map<String, Object> response = new HashMap<>();
        if (verifyAnswer != null) {
            response.putAll(verifyAnswer);
        } else {
            response.put("code", "1003");
            response.put("msg", "customer left face pay");
        }
        Log.i(TAG, "verify " + zimId + " " + params + " -> " + response);
        callback.response(response);
    }

    public void zolozUninstall() {
        Log.i(TAG, "uninstalled");
    }
}
