package com.tellenix.glservice.endpoints;

/**
 * Stores the responses of the back office (bean "boTransactions").
 */
public class BackOfficeResponseTransactionsBean implements BackOfficeResponseTransactions {
}
