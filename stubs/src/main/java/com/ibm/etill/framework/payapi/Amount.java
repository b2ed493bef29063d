// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.payapi;

/** An amount in the smallest unit of its currency, with the ISO 4217 numeric currency code. */
public class Amount {

    private final int amount;
    private final short currency;

    public Amount(int amount, short currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public int getAmount() { return amount; }

    public short getCurrency() { return currency; }

    public String getCurrencyAsString() { return currencyAsString(currency); }

    /** The numeric currency code as text, for example "840". */
    public static String currencyAsString(short currency) {
        return String.valueOf(currency);
    }
}
