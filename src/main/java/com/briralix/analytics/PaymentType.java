package com.briralix.analytics;

/**
 * Payment channel of a charge; its name is what the charge_request record carries as
 * payment_type.
 */
public enum PaymentType {
    TENPAY, ALIPAY, PAYPAL, ONLINE_BANKING, CREDIT, OTHER
}
