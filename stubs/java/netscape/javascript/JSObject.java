/*
 * Stand-in for the LiveConnect API of the browser's Java Plug-in (netscape.javascript), which no
 * registry serves: only the members that the applet calls, and a register for the host that plays the page.
 */
package netscape.javascript;

import java.applet.Applet;

/**
 * Only call is declared here; LiveConnect's JSObject also declares eval and getMember.
 */
public abstract class JSObject {
    private static JSObject pageWindow;

    /**
     * Calls a method of this JavaScript object.
     */
    public abstract Object call(String methodName, Object... args);

    /**
     * The window of the page that hosts the applet, as the host registered it.
     * @throws JSException when no page window is registered, as for an applet outside a page
     */
    public static JSObject getWindow(Applet applet) {
        if (pageWindow == null) {
            throw new JSException("no page window hosts the applet");
        }
        return pageWindow;
    }

    /**
     * Registers the window of the page that hosts the applet; null for none.
     */
    public static void registerWindow(JSObject window) {
        pageWindow = window;
    }
}
