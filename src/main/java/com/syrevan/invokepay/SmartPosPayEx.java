/*
 * Builds Intents that ask a separate payment app to run a sale, balance query, void, refund,
 * sign-in, daily settlement or long-transaction query, and launches them with
 * startActivityForResult from either an Activity or an android.app.Fragment. Every public method
 * first calls getExIntent, which shares one static timestamp across all methods and throws
 * APIException when the previous accepted call was 1000 ms or less ago, so any two launches in
 * quick succession fail whatever their kind. Each method then fills string extras, keyed first by
 * ACTION and then by operation-specific fields plus the API version from BaseThirdPartyRequest. It
 * passes a REQUEST_CODE_* constant so the caller's onActivityResult can tell which request came
 * back; results arrive only through that callback and are not read here.
 */
package com.syrevan.invokepay;

import android.app.Activity;
import android.content.Intent;

import cn.calmero.engine.thirdparty.aidlbean.BaseThirdPartyRequest;
import cn.calmero.exception.APIException;
import cn.calmero.utils.MyDebugLog;

import java.util.Date;

/***
 * 
 * 支付外部调用接口类，用于在外部app应用中调用支付
 * 
 * Tips:
 * 
 * 	 a.支持在Activity中调用 
 * 	 b.支持在Fragment中调用
 * 
 */
public class SmartPosPayEx {

	/**
	 * Extra key under which every shown request sends BaseThirdPartyRequest.apiVersion; its value
	 * differs in case from the public API_VERSION string, and the launch methods write only this
	 * key.
	 */
	private static final String KEY_API_VERSION = "apiVersion";

	/**
	 * Shared by every launch method in the process and written only by getExIntent on an accepted
	 * call; starting at 0 means the first call always passes, since the current epoch time in
	 * milliseconds is far above 1000.
	 */
	private static long LastGetExIntentTime = 0; // 上次调用时间，用于防止快速二次调用

	public static final String API_VERSION = "ApiVersion";							//接口版本号
	/**
	 * Extra key whose value selects the operation in the payment app, always one of the ACTION_*
	 * strings below.
	 */
	public static String ACTION = "action";

	//此处定义的请求码供支付返回时使用，用于开发者分辨是从哪个请求返回
	public static final int REQUEST_CODE_SIMPLE_SALE = 1;							//为简单的销售请求码
	public static final int REQUEST_CODE_BALANCE = 2;								//为进行查询余额的请求码

	//action的值
	public static final String ACTION_PAY = "pay";									//销售
	public static final String ACTION_BALANCE = "balance";							//余额查询
	
	/**
	 * Sale with order details uses code 3 while the simple sale uses 1, so a caller can tell them
	 * apart even though both send ACTION_PAY.
	 */
	public static final int REQUEST_CODE_SALE = 3;									//普通支付 请求码
	public static final String ACTION_REVERSE = "reverse";							//撤销动作
	public static final int REQUEST_CODE_FIXED_SALE = 4;							//无密码支付 请求码  
	public static final int REQUEST_CODE_FIXED_SALE_WITH_PSW = 5;					//输入密码支付 请求码
	public static final int REQUEST_CODE_SALE_VOID = 6;								//撤销 请求码
	public static final int REQUEST_CODE_SALE_REFUND = 7;							//退货 请求码
	public static final String ACTION_REFUND = "refund";							//退货动作
	public static final String ACTION_MISPOS_SIGN = "misPosSign";					//签到
	public static final int REQUEST_CODE_MISPOS_SIGN = 8;							//签到请求码
	
	public static final String ACTION_MISPOS_SETTLEMENT = "misPosSettlement";		//自有设备日结 对应的action值
	public static final int REQUEST_CODE_MISPOS_SETTLEMENT = 9;						//自有设备日结 请求码
	public static final String ACTION_MISPOS_LONGQUERY = "misPosLongQuery";			//长交易查询
	/**
	 * Request codes run 1 to 9 and then 16; each launch method passes exactly one of them, and the
	 * caller's onActivityResult must switch on these same values.
	 */
	public static final int REQUEST_CODE_MISPOS_LONGQUERY = 16;						//长交易查询码
	
	public static final String BALANCE_PAY_NO = "0079";
	public static final String BALANCE_PCODE_NO = "0080";
	public static final String BALANCE_PRDT_NO = "0082";
	public static final String BALANCE_PAY_CASH = "0083";
	

	/***
	 * 获取在支付方需要调用的intent
	 * @return
	 * @throws APIException 当前调用支付接口太过频繁异常
	 */
	private static Intent getExIntent() throws APIException {

		//用于防止用户频繁点击
		long CurTime = new Date().getTime(); 		

		// The gap must be strictly greater than 1000 ms: with a last time of 5000, a call at 5800
		// (gap 800) or at 6000 (gap 1000) throws, while one at 6001 passes. The timestamp is
		// updated only on success, so rejected calls do not extend the wait.
		if (CurTime - LastGetExIntentTime > 1000) { // 检测第三方app调用间隔时间，如果间隔不大于1000毫秒，则抛出异常
			LastGetExIntentTime = CurTime;
			Intent in = new Intent();
			// Only an action is set, so Android resolves the target by intent filter to whichever
			// installed activity declares this action; if none does, startActivityForResult throws
			// ActivityNotFoundException.
			in.setAction("cn.calmero.pos.PayExScreen");

			return in;
		} else {
			// Error code 1 marks the throttle case; the throw happens before any extra is set, so
			// nothing is launched.
			throw new APIException(1, "Third App Call Too Fast Exception");
		}
	}

	/**
	 * 生产一个自定义流水号
	 * @return
	 */
	private static  String generateReqId(){
		// A fixed prefix followed by the millisecond clock, e.g. a time of 12345 gives
		// "demo12345". Callers reach this only after getExIntent accepted them more than 1000 ms
		// after the previous accepted call, so successive ids in one process differ unless the
		// clock is set back.
		return "demo"+ new Date().getTime();
	}
	//=========================Activity支持=====================
	/***
	 * 使用简单的风格，只需要传递金额参数即可<br/>
	 * @param aActivity activity实例
	 * @param amount 金额
	 * @throws APIException
	 */
	public static void sale(Activity aActivity, String amount,boolean extMemberFlag ,boolean showResultFlag) throws APIException {
		// Logs a fixed message before the throttle check, so the message is written even when
		// getExIntent then throws.
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();

		in.putExtra(ACTION, ACTION_PAY);
		// The amount string is passed through unchecked and sent under both transAmount and
		// totalAmount.
		in.putExtra("transAmount", amount);
		in.putExtra("totalAmount", amount);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		// appId is the caller's own package name, taken from the launching Activity.
		in.putExtra("appId",aActivity.getPackageName());
		in.putExtra("reqId",generateReqId());
				
		// Booleans travel as the strings "1" and "0" rather than as boolean extras.
		in.putExtra("extMemberFlag", extMemberFlag ? "1":"0" );
		// The negated test still yields "1" when showResultFlag is true and "0" when it is false.
		in.putExtra("showErrorPage", !showResultFlag ? "0":"1" );

		// The payment app's answer is delivered to aActivity.onActivityResult with requestCode 1.
		aActivity.startActivityForResult(in,REQUEST_CODE_SIMPLE_SALE);

	}
	
	/***
	 * 余额查询<br/>
	 * @param aActivity activity实例
	 * @throws APIException
	 */
	public static void balance(Activity aActivity, String acquId, String paymentId) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();

		// This Activity variant sends only the action, acquId, paymentId and API version, with no
		// appId or reqId.
		in.putExtra(ACTION, ACTION_BALANCE);
		in.putExtra("acquId", acquId);
		in.putExtra("paymentId", paymentId);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
			
		// Answer comes back with requestCode 2.
		aActivity.startActivityForResult(in,REQUEST_CODE_BALANCE);

	}

	/***
	 * 增强版示例，传递更多的附加参数
	 * @param aActivity 
	 * @param amount 金额
	 * @param packageName 调用外部支付接口的包名
	 * @param orderNo 订单号
	 * @param orderDesc 订单描述
	 * @throws APIException
	 */
	public static void sale(Activity aActivity, String amount, String packageName, String orderNo, String orderDesc,
			boolean extMemberFlag ,boolean showResultFlag) throws APIException {
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		// The order number goes out twice, as orderNo here and as orderId below, so the receiver
		// can read either key.
		in.putExtra("orderNo", orderNo);
		in.putExtra("packageName", packageName);
		in.putExtra("orderDesc", orderDesc);
		in.putExtra("orderId", orderNo);
		in.putExtra("totalAmount", amount);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		in.putExtra("appId",aActivity.getPackageName());
		in.putExtra("reqId",generateReqId());
		
		in.putExtra("extMemberFlag", extMemberFlag ? "1":"0" );
		in.putExtra("showErrorPage", !showResultFlag ? "0":"1" );
				
		// Answer comes back with requestCode 3.
		aActivity.startActivityForResult(in,REQUEST_CODE_SALE);

	}

	/***
	 * 增强版无密码支付接口示例
	 * @param aActivity
	 * @param amount 金额
	 * @param acquId 收单机构标识
	 * @param paymentId 支付方式
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @param orderDesc 订单描述
	 * @param extMemberFlag 外放按钮标志
	 * @param showResultFlag 是否显示支付结果页面
	 * @throws APIException
	 */
	public static void fixedSale(Activity aActivity, String amount, String acquId, String paymentId, String packageName,
			String orderNo, String orderDesc,boolean extMemberFlag ,boolean showResultFlag) throws APIException {
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		// acquId and paymentId pick the acquirer and the payment method for this sale, unlike the
		// plain sale overloads.
		in.putExtra("acquId", acquId);
		in.putExtra("paymentId", paymentId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		in.putExtra("orderDesc", orderDesc);
		in.putExtra("orderId", orderNo);
		in.putExtra("totalAmount", amount);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		in.putExtra("appId",aActivity.getPackageName());
		in.putExtra("reqId",generateReqId());
		
		in.putExtra("extMemberFlag", extMemberFlag ? "1":"0" );
		in.putExtra("showErrorPage", !showResultFlag ? "0":"1" );//是否显示支付结果
		
		// Answer comes back with requestCode 4, although the action sent is still ACTION_PAY.
		aActivity.startActivityForResult(in,REQUEST_CODE_FIXED_SALE);

	}
	
	
	/***
	 * 增强版输入密码支付接口示例
	 * @param aActivity
	 * @param amount 金额
	 * @param acquId 收单机构标识
	 * @param paymentId 支付方式
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @param orderDesc 订单描述
	 * @param userName 用户名
	 * @param pwd 密码
	 * @throws APIException
	 */
	public static void fixedSale(Activity aActivity, String amount,String acquId, String paymentId, String packageName,
			String orderNo, String orderDesc,String userName, String pwd, boolean extMemberFlag ,boolean showResultFlag) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		in.putExtra("acquId", acquId);
		in.putExtra("paymentId", paymentId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		// The description is written under both orderDes and orderDesc (further below), so either
		// key carries the same value.
		in.putExtra("orderDes", orderDesc);
		// userName and pwd are added as string extras alongside the order fields.
		in.putExtra("userName", userName);
		in.putExtra("pwd", pwd);
		in.putExtra("orderDesc", orderDesc);
		in.putExtra("orderId", orderNo);
		in.putExtra("totalAmount", amount);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		in.putExtra("appId",aActivity.getPackageName());
		in.putExtra("reqId",generateReqId());
		
		in.putExtra("extMemberFlag", extMemberFlag ? "1":"0" );
		in.putExtra("showErrorPage", !showResultFlag ? "0":"1" );
				
		// Answer comes back with requestCode 5.
		aActivity.startActivityForResult(in,REQUEST_CODE_FIXED_SALE_WITH_PSW);

	}
	
	/***
	 * 增强撤销接口示例
	 * @param aActivity 
	 * @param txnId 需要撤消的支付流水号
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @throws APIException
	 */
	public static void saleVoid(Activity aActivity, String txnId, String packageName, String orderNo)
			throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_REVERSE);
		// The transaction to cancel is sent as both txnId and orgTransId; no amount is sent, so
		// the payment app must find the amount from that id.
		in.putExtra("txnId", txnId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		in.putExtra("orgTransId",txnId);
		in.putExtra("orderId",orderNo);
		in.putExtra("appId",aActivity.getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 6.
		aActivity.startActivityForResult(in, REQUEST_CODE_SALE_VOID);

	}

	/***
	 * 增强退货接口示例
	 * @param aActivity 
	 * @param txnId 需要退货的流水号
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @throws APIException
	 */
	public static void saleRefund(Activity aActivity, String txnId, String packageName, String orderNo)
			throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		// Same extras as saleVoid; only the action, ACTION_REFUND, and the request code differ.
		in.putExtra(ACTION, ACTION_REFUND);
		in.putExtra("txnId", txnId);
		in.putExtra("orgTransId", txnId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		in.putExtra("orderId",orderNo);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		in.putExtra("appId",aActivity.getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 7.
		aActivity.startActivityForResult(in, REQUEST_CODE_SALE_REFUND);

	}

	/***
	 * 签到
	 * 
	 * @param aActivity 
	 * @throws APIException
	 */
	public static void misPosSign(Activity aActivity) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		// Sign-in needs no input from the caller; only the action and API version are sent.
		in.putExtra(ACTION, ACTION_MISPOS_SIGN);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		// Answer comes back with requestCode 8.
		aActivity.startActivityForResult(in, REQUEST_CODE_MISPOS_SIGN);
		
	}
	
	/***
	 * 自有设备日结
	 * 
	 * @param aActivity 
	 * @throws APIException
	 */
	public static void misPosSettlement(Activity aActivity) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		// Settlement likewise sends only the action and API version.
		in.putExtra(ACTION, ACTION_MISPOS_SETTLEMENT);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		// Answer comes back with requestCode 9.
		aActivity.startActivityForResult(in, REQUEST_CODE_MISPOS_SETTLEMENT);
		
	}
	
	//=========================Fragment支持=====================
	/***
	 * 使用简单的风格，只需要传递金额参数即可<br/>
	 * @param aFragment fragment实例
	 * @param amount 金额
	 * 
	 * @throws APIException
	 */
	
	public static void sale(android.app.Fragment aFragment, String amount) throws APIException {
		// This Fragment overload takes no flags, so the extMemberFlag and showErrorPage extras are
		// not set.
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();

		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		in.putExtra("totalAmount", amount);
		// The fragment must be attached: getActivity() returns null otherwise, and this line then
		// throws before anything is launched, after getExIntent has already recorded the call
		// time.
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Fragment.startActivityForResult routes the answer to this fragment's onActivityResult
		// with requestCode 1, not to the host Activity's handler.
		aFragment.startActivityForResult(in,REQUEST_CODE_SIMPLE_SALE);

	}
	
	/***
	 * 余额查询<br/>
	 * @param aFragment fragment实例
	 * @throws APIException
	 */
	public static void balance(android.app.Fragment aFragment, String acquId, String paymentId) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();

		in.putExtra(ACTION, ACTION_BALANCE);
		in.putExtra("acquId", acquId);
		in.putExtra("paymentId", paymentId);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		// This Fragment variant also sends appId and reqId.
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 2.
		aFragment.startActivityForResult(in,REQUEST_CODE_BALANCE);

	}
	
	/***
	 * 增强销售接口示例
	 * @param aFragment fragment实例
	 * @param amount 金额
	 * @param orderNo 订单号
	 * @param orderDesc 订单描述
	 * @throws APIException
	 */
	public static void sale(android.app.Fragment aFragment, String amount, String packageName,String orderNo, String orderDesc) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		// Order number and description are sent only as orderNo and orderDesc here.
		in.putExtra("packageName",packageName);
		in.putExtra("orderNo", orderNo);
		in.putExtra("orderDesc", orderDesc);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		in.putExtra("totalAmount", amount);
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 3 to the fragment.
		aFragment.startActivityForResult(in,REQUEST_CODE_SALE);

	}
	
	/***
	 * 增强无密码支付接口示例
	 * @param aFragment fragment实例
	 * @param amount 金额
	 * @param acquId 收单机构标识
	 * @param paymentId 支付方式
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @param orderDesc 订单描述
	 * @throws APIException
	 */
	public static void fixedSale(android.app.Fragment aFragment, String amount, String acquId, String paymentId, String packageName,String orderNo, String orderDesc) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		// acquId and paymentId select acquirer and payment method, as in the Activity fixedSale.
		in.putExtra("acquId", acquId);
		in.putExtra("paymentId", paymentId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		in.putExtra("orderDesc", orderDesc);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		in.putExtra("totalAmount", amount);
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 4.
		aFragment.startActivityForResult(in,REQUEST_CODE_FIXED_SALE);

	}
	
	/***
	 * 增强输入密码支付接口示例
	 * @param aFragment fragment实例
	 * @param amount 金额
	 * @param acquId 收单机构标识
	 * @param paymentId 支付方式
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @param orderDesc 订单描述
	 * @param userName 用户名
	 * @param pwd 密码
	 * @param extMemberFlag 外放按钮标志
	 * @param showResultFlag 是否显示支付结果页面
	 * @throws APIException
	 */
	public static void fixedSale(android.app.Fragment aFragment, String amount, String acquId, String paymentId, String packageName,String orderNo, String orderDesc,
			String userName, String pwd, boolean extMemberFlag ,boolean showResultFlag) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_PAY);
		in.putExtra("transAmount", amount);
		in.putExtra("acquId", acquId);
		in.putExtra("paymentId", paymentId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		// As in the Activity version, the description is sent under both orderDes and orderDesc.
		in.putExtra("orderDes", orderDesc);
		in.putExtra("userName", userName);
		in.putExtra("pwd", pwd);
		in.putExtra("orderDesc", orderDesc);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		in.putExtra("totalAmount", amount);
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Flags are encoded as "1"/"0" exactly as in the Activity overload.
		in.putExtra("extMemberFlag", extMemberFlag ? "1":"0" );
		in.putExtra("showErrorPage", !showResultFlag ? "0":"1" );
				
		// Answer comes back with requestCode 5.
		aFragment.startActivityForResult(in,REQUEST_CODE_FIXED_SALE_WITH_PSW);

	}
	
	/***
	 * 增强撤消接口示例
	 * @param aFragment fragment实例
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @throws APIException
	 */
	public static void saleVoid(android.app.Fragment aFragment, String txnId, String packageName, String orderNo)
			throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_REVERSE);
		in.putExtra("txnId", txnId);
		in.putExtra("packageName", packageName);
		in.putExtra("orderNo", orderNo);
		// The transaction id is duplicated as orgTransId and the order number as orderId, matching
		// the Activity void.
		in.putExtra("orgTransId",txnId);
		in.putExtra("orderId",orderNo);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 6.
		aFragment.startActivityForResult(in, REQUEST_CODE_SALE_VOID);

	}
	
	/***
	 * 退货接口示例
	 * @param aFragment fragment实例
	 * @param txnId 交易流水号
	 * @param packageName 包名
	 * @param orderNo 订单号
	 * @throws APIException
	 */
	public static void saleRefund(android.app.Fragment aFragment, String txnId, String packageName, String orderNo)
			throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_REFUND);
		in.putExtra("packageName", packageName);
		in.putExtra("txnId", txnId);
		in.putExtra("orderNo", orderNo);
		// Same duplication of txnId and orderNo as in the void request.
		in.putExtra("orgTransId",txnId);
		in.putExtra("orderId",orderNo);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 7.
		aFragment.startActivityForResult(in, REQUEST_CODE_SALE_REFUND);

	}
	
	/***
	 * 签到接口示例
	 * @param aFragment fragment实例
	 * @throws APIException
	 */
	public static void misPosSign(android.app.Fragment aFragment)
			throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_MISPOS_SIGN);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		// Unlike the Activity sign-in, this variant also sends appId and reqId.
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 8.
		aFragment.startActivityForResult(in, REQUEST_CODE_MISPOS_SIGN);
		
	}
	
	/***
	 * 自有设备日结接口示例
	 * @param aFragment fragment实例
	 * @throws APIException
	 */
	public static void misPosSettlement(android.app.Fragment aFragment)
			throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		in.putExtra(ACTION, ACTION_MISPOS_SETTLEMENT);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		
		// Adds appId and reqId, like the other Fragment variants.
		in.putExtra("appId",aFragment.getActivity().getPackageName());
		in.putExtra("reqId",generateReqId());
		
		// Answer comes back with requestCode 9.
		aFragment.startActivityForResult(in, REQUEST_CODE_MISPOS_SETTLEMENT);
		
	}
	
	//==========================长交易查询===========================
	/***
	 * 长交易查询
	 * 
	 * @param aActivity 
	 * @throws APIException
	 */
	public static void misPosLongQuery(Activity aActivity) throws APIException {
		MyDebugLog.d("\u748b\u51aa\u6564\u6d5c\u55d8\ue11d\u93c2\u89c4\u7876");
		Intent in = getExIntent();
		// Long-transaction query is offered for an Activity only and sends just the action and API
		// version.
		in.putExtra(ACTION, ACTION_MISPOS_LONGQUERY);
		in.putExtra(KEY_API_VERSION,BaseThirdPartyRequest.apiVersion);
		// Answer comes back with requestCode 16, the only code outside the 1 to 9 run.
		aActivity.startActivityForResult(in, REQUEST_CODE_MISPOS_LONGQUERY);
		
	}

}
