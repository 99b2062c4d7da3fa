package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: an error reported by the SDK.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
