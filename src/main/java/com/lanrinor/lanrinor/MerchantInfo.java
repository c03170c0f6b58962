package com.lanrinor.lanrinor;

import java.util.HashMap;
import java.util.Map;

/**
 * Merchant ids for face pay, set by AlipayFace and handed to the face-pay kit by mockInfo.
 */
class MerchantInfo {
    static String appId;
    static String partnerId;
    static String merchantId;
    static String deviceNum;
    static String alipayStoreCode;
    static String brandCode;
    static String storeCode;

    /**
     * The ids under the keys the face-pay kit reads.
     */
    static Map<String, String> mockInfo() {
        Map<String, String> merchantInfo = new HashMap<String, String>();
        merchantInfo.put("appId", appId);
        merchantInfo.put("partnerId", partnerId);
        merchantInfo.put("merchantId", merchantId);
        merchantInfo.put("deviceNum", deviceNum);
        merchantInfo.put("alipayStoreCode", alipayStoreCode);
        merchantInfo.put("brandCode", brandCode);
        merchantInfo.put("storeCode", storeCode);
        return merchantInfo;
    }
}
