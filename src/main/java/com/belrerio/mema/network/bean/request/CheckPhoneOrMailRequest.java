/*
 * Carries a single accountNumber string, which stays null until setAccountNumber is called.
 */
package com.belrerio.mema.network.bean.request;

public class CheckPhoneOrMailRequest {
    private String accountNumber;

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
