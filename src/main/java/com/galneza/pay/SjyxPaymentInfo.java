package com.galneza.pay;

import com.galneza.common.PaymentInfo;

/**
 * 游戏使用的支付信息，与PaymentInfo相同
 */
public class SjyxPaymentInfo extends PaymentInfo {
}
