package com.privador.library.util.http;

/** A failed request: the reply's non-zero code and message, or code -1 when the transport failed. */
public class HttpErrorException extends RuntimeException {

    private final int code;

    public HttpErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
