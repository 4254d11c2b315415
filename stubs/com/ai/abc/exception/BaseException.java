/*
 * Stand-in for the outside framework's BaseException, which no registry serves:
 * a RuntimeException that carries a message.
 */
package com.ai.abc.exception;

public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }
}
