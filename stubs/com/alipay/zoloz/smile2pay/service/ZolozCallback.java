// Stand-in for the face-pay kit's callback (a payment and identity service, not rebuilt).
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map map);
}
