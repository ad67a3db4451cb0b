package com.lormevan.custom_exceptions;

import java.io.IOException;

/**
 * Thrown by Utils when the backend answers HTTP 503. It is an IOException, so calls without their
 * own catch for it report it as an I/O error.
 */
public class ServiceUnavailableException extends IOException {

    public ServiceUnavailableException() {
        super();
    }

    public ServiceUnavailableException(String message) {
        super(message);
    }
}
