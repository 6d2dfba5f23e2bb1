/*
 * Fixed fields of one payment, built by onPay and carried to the dispatcher as a message payload.
 */
package com.tendcloud.appcpa;

class OrderInfo {

    final String orderId;
    final String account;
    final double amount;
    final String currencyType;

    OrderInfo(String orderId, String account, double amount, String currencyType) {
        this.orderId = orderId;
        this.account = account;
        this.amount = amount;
        this.currencyType = currencyType;
    }
}
