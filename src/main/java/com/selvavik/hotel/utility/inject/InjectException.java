/*
 * Unchecked exception that InjectHelper throws when a view cannot be bound to an annotated field.
 */
package com.selvavik.hotel.utility.inject;

public class InjectException extends RuntimeException {

    public InjectException(String msg) {
        super(msg);
    }

    public InjectException(Exception cause) {
        super(cause);
    }

    public InjectException(String message, Exception cause) {
        super(message, cause);
    }
}
