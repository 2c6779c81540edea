package com.dalvarex.gp.listener;

/**
 * Told how an order ends: success with the order's ext, or the server's error.
 */
public interface PayListener {
    void success(String ext);

    void error(String error);
}
