// Stand-in for the card terminal kit's exception, so HSMDeviceForUnionpay compiles.
package com.unionpay.cloudpos;

public class DeviceException extends Exception {
}
