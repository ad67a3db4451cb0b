/*
 * Single no-argument callback, passed as the no-connection dialog's retry action.
 */
package com.lormevan.extended;

public interface CustomCallbackInterface {

    void callback();
}
