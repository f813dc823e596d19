package com.soltavio.commerce.gateway.plugins;

/**
 * Thrown when a value that a payment needs was not set; the message names it.
 */
public class NotEnoughDataException extends Exception {
    public NotEnoughDataException(String message){
        super(message);
    }
}
