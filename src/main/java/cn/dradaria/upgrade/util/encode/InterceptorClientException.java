package cn.dradaria.upgrade.util.encode;

/**
 * A request or answer could not be encoded or decoded.
 */
public class InterceptorClientException extends Exception {

    public InterceptorClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
