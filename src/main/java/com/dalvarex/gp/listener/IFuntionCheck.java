package com.dalvarex.gp.listener;

/**
 * Gets the server's three function flags.
 */
public interface IFuntionCheck {
    void checkFunctionOpen(String fbflag, String rateFlag, String paymentflag);
}
