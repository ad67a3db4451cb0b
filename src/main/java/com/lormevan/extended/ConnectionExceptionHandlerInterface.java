/*
 * Callback that holds the work to run once a network connection is confirmed.
 */
package com.lormevan.extended;

public interface ConnectionExceptionHandlerInterface {

    void doAction();
}
