/*
 * Stand-in for the exception of the browser's LiveConnect API (netscape.javascript).
 */
package netscape.javascript;

public class JSException extends RuntimeException {
    public JSException(String message) {
        super(message);
    }
}
