/*
 * Starts a payment screen in another app through an Intent and waits for its result. Each request
 * begins with getFixedIntent, which sets the action and apiVersion "4.0", then gets an ex_action
 * type and String extras copied from a JSONObject. It is started with startActivityForResult, so
 * the calling Activity's onActivityResult receives the outcome under the matching request code.
 */
package com.syrevan.invokepay;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

class SmartPosApi {

    /* get balance */
    private static final String VALUE_EX_ACTION_BALANCE = "balance";

    /* sale */
    private static final String VALUE_EX_ACTION_SALE = "sale";

    /* refund */
    private static final String VALUE_EX_ACTION_REFUND = "refund";

    /* sale void */
    private static final String VALUE_EX_ACTION_SALE_VOID = "saleVoid";

    /* cups sign */
    private static final String VALUE_EX_ACTION_MISPOS_SIGN = "misPosSign";

    /* cups settlement */
    private static final String VALUE_EX_ACTION_MISPOS_SETTLEMENT = "misPosSettlement";

    /**
     * Implicit action: startActivityForResult throws ActivityNotFoundException when no installed
     * activity handles it.
     */
    private static final String INTENT_ACTION = "cn.calmero.pos.PayExScreen";

    private static final String KEY_EX_ACTION = "ex_action";//交易类型标记

    private static final String KEY_API_VERSION = "apiVersion";//版本标记

    private static final String VALUE_API_VERSION_4 = "4.0";//版本标记值

    /**
     * Compared in onActivityResult to tell the results apart: 0x4001 is 16385 and 0x4002 is 16386.
     */
    public static final int REQUEST_CODE_SALE = 0x4001;

    public static final int REQUEST_CODE_SALE_VOID = 0x4002;

    /**
     * No instances; every member is static and the class is visible only within its package.
     */
    private SmartPosApi() {
    }

    /**
     * @param payData  BODY 参数
     */
    public static void sale(Activity activity, JSONObject payData) {
        // payData must not be null, since optString is called on it for every field.
        Intent intent = getFixedIntent();
        intent.putExtra(KEY_EX_ACTION, VALUE_EX_ACTION_SALE);
        // optString turns a missing key into an empty string, so each extra is a non-null String,
        // and a number such as totalAmount 100 is sent as "100".
        intent.putExtra("appId",                payData.optString("appId"));
        intent.putExtra("orderId",              payData.optString("orderId"));
        intent.putExtra("reqId",                payData.optString("reqId"));
        intent.putExtra("orderDesc",            payData.optString("orderDesc"));
        intent.putExtra("totalAmount",          payData.optString("totalAmount"));
        intent.putExtra("acquirerType",         payData.optString("acquirerType"));
        intent.putExtra("operatorId",           payData.optString("operatorId"));
        intent.putExtra("extMemberFlag",        payData.optString("extMemberFlag"));
        intent.putExtra("activityAmount",       payData.optString("activityAmount"));
        intent.putExtra("memberId",             payData.optString("memberId"));
        // Returns at once; the result arrives later in the Activity's onActivityResult with
        // REQUEST_CODE_SALE.
        activity.startActivityForResult(intent, REQUEST_CODE_SALE);
    }

    public static void saleVoid(Activity activity, JSONObject saleVoidData) {
        Intent intent = getFixedIntent();
        intent.putExtra(KEY_EX_ACTION, VALUE_EX_ACTION_SALE_VOID);
        intent.putExtra("appId",        saleVoidData.optString("appId"));
        intent.putExtra("orderId",      saleVoidData.optString("orderId"));
        intent.putExtra("reqId",        saleVoidData.optString("reqId"));
        // Unlike sale, the void copies orgReqId and orgTransId and sends no amount or
        // acquirerType.
        intent.putExtra("orgReqId",     saleVoidData.optString("orgReqId"));
        intent.putExtra("orgTransId",   saleVoidData.optString("orgTransId"));
        activity.startActivityForResult(intent, REQUEST_CODE_SALE_VOID);
    }

    private static Intent getFixedIntent() {
        // A new Intent is built on each call, so extras from one request never carry over to the
        // next.
        return new Intent(INTENT_ACTION).putExtra(KEY_API_VERSION, VALUE_API_VERSION_4);
    }

    /**
     * Plain String constants with no behaviour; sale copies acquirerType from payData as given,
     * without checking it against these values.
     */
    public static final class AcquirerType {

        //有卡
        public static final String CUPS = "cups";       //银联

        //聚合支付
        public static final String UNIFY_SCAN = "unifyScan";//银联二维码
        public static final String ALIPAY = "alipay";       //支付宝
        public static final String WECHAT = "wechat";       //微信
        public static final String QQ = "qq";               //QQ钱包
        public static final String DISCOUNT = "discount";   //优惠
        public static final String COUPON = "coupon";       //卡券
        public static final String POINT = "point";         //积分
        public static final String BAIDU = "baidu";         //百度钱包
        public static final String JD = "jd";               //京东钱包
        public static final String MEI_TUAN = "meituan";    //美团点评
        public static final String DIAN_PING = "dianping";  //大众点评
        public static final String BESTPAY = "bestpay";
        public static final String SMARTPAY = "smartpay";
        //其他渠道
        public static final String OTHER = "other"; //其它渠道

        public static final String VALUE = "value";
        public static final String CASH = "cash";

        public static final String NUO_MI = "nuomi";
    }
}
