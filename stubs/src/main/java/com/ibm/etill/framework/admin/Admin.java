// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.supervisor.AdminObjectKey;

import java.util.Enumeration;
import java.util.Hashtable;

/** The server's administered objects: its cassettes and their accounts. */
public final class Admin {

    private static final Hashtable cassettes = new Hashtable();
    private static final Hashtable accounts = new Hashtable();

    private Admin() {
    }

    /** The account of the merchant at the cassette, or null when there is none. */
    public static AccountAdmin getAccountAdminObject(String cassetteName, String merchantNumber, String accountNumber) {
        return (AccountAdmin) accounts.get(new AdminObjectKey(cassetteName, merchantNumber, accountNumber));
    }

    public static CassetteAdmin getCassetteAdminObject(String cassetteName) {
        return (CassetteAdmin) cassettes.get(cassetteName);
    }

    public static void addCassetteAdminObject(String cassetteName, CassetteAdmin cassette) {
        cassettes.put(cassetteName, cassette);
    }

    public static void addAccountAdminObject(AccountAdmin account) {
        accounts.put(key(account), account);
    }

    public static void removeAccountAdminObject(AccountAdmin account) {
        accounts.remove(key(account));
    }

    public static Enumeration accounts() { return accounts.elements(); }

    /** Forgets every cassette and account, as a server that stops. */
    public static void clear() {
        cassettes.clear();
        accounts.clear();
    }

    private static AdminObjectKey key(AccountAdmin account) {
        return new AdminObjectKey(account.getCassetteName(), account.getMerchantNumber(), account.getAccountNumber());
    }
}
