package com.briralix.analytics;

/**
 * Currency of a charge; its name is what the charge_request record carries as currency_type.
 */
public enum CurrencyType {
    CNY, USD, EUR
}
