// Stand-in for the card terminal kit's security module interface, so HSMDeviceForUnionpay compiles.
package com.unionpay.cloudpos.hsm;

public interface HSMDevice {
}
