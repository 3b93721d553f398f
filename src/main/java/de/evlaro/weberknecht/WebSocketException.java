/*
 * Checked exception that carries a message and, optionally, the cause that led to it.
 */
package de.evlaro.weberknecht;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message)
    {
        super(message);
    }

    public WebSocketException(String message, Throwable t)
    {
        super(message, t);
    }
}
