/*
 * Error subclass carrying only a detail message; being unchecked, it needs no throws clause.
 */
package com.tordetix.charger.exception;

public class IllegalArgumentError extends Error{

    public IllegalArgumentError(String detailMessage) {
        super(detailMessage);
    }
}
