/*
 * Adds UnionPay-specific calls to HSMDevice: injecting an encrypted private key, a unique-code key
 * and a unique code, and fetching mixed data.
 */
package com.unionpay.cloudpos.hsm;

import com.unionpay.cloudpos.DeviceException;

public interface HSMDeviceForUnionpay extends HSMDevice {
	/**
	 * This call reports by boolean and DeviceException, while the methods below return an int.
	 */
	public boolean injectPrivateKey(byte[] encData, int keyType)throws DeviceException;
	public int injectUinqCodeKey(byte[] encData, int keyType);
	public int injectUinqCode(byte[] uniqCode, int uniqCodeLen);
	public int GetSnMixData(byte dataType, byte[] verifyCode, byte[] mixData, int[] mixDataLen);
}
