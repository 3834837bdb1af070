/*
 * Stand-in for the browser, its Java Plug-in and the web page that embeds the applet: it creates the
 * applet with the <applet> parameters given on the command line, plays the page's window for LiveConnect
 * (and, for createExecutionCampaign, the web application behind it), then passes the page's calls, read
 * from standard input, to the applet.
 *
 *   java --limit-modules java.se -cp target/classes host.BrowserHost name=value ... < calls
 *
 * One call a line: the method's name, then its arguments, separated by spaces; an argument that holds
 * spaces goes between double quotes, and a bare null is JavaScript's null.
 */
package host;

import fr.ralrivia.kalifast.applets.OpenInIDEApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

public class BrowserHost extends JSObject {
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Map<String, String> parameters = new HashMap<>();
    private int executions = 0;

    /** The applet that the page embeds. */
    public final OpenInIDEApplet applet = new OpenInIDEApplet();

    /** Each call that the applet made to the page, as "method[arguments]". */
    public final List<String> pageCalls = new ArrayList<>();

    /**
     * Creates the applet of a page with these "name=value" parameters, and registers the page's window.
     */
    public BrowserHost(String... nameValues) {
        for (String nameValue : nameValues) {
            int equals = nameValue.indexOf('=');
            parameters.put(nameValue.substring(0, equals), nameValue.substring(equals + 1));
        }
        // the applet's stub, and its context, whose showStatus prints the status
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Names are matched case-sensitively here, unlike Applet.getParameter,
                        // whose name argument is case-insensitive.
                        case "getParameter": return parameters.get(args[0]);
                        case "getAppletContext": return proxy;
                        // Always true here, whereas a real applet is active only from just before
                        // start until just before stop.
                        case "isActive": return true;
                        case "showStatus":
                            System.out.println("status: " + args[0]);
                            return null;
                        default: return null;
                    }
                }));
        JSObject.registerWindow(this);
    }

    /**
     * The page's window, as the applet calls it. createExecutionCampaign creates an execution of the
     * campaign when a user is signed in (a token is given), hands its number to the applet's campaign and
     * answers its URL; with no user it creates nothing and answers "false".
     */
    @Override
    public Object call(String methodName, Object... args) {
        String pageCall = methodName + Arrays.toString(args);
        pageCalls.add(pageCall);
        System.out.println("page: " + pageCall);
        if (!methodName.equals("createExecutionCampaign")) {
            return null;
        }
        String token = parameters.get("token");
        if (token == null || token.isEmpty()) {
            return "false";
        }
        applet.getCampagne().setIdExecution(++executions);
        return parameters.get("systeme") + "/executions/" + executions;
    }

    /**
     * Calls the applet's public method as the page's script does, from one line: its name and arguments.
     * @return what the method returns
     */
    public Object callApplet(String line) throws ReflectiveOperationException {
        List<String> words = new ArrayList<>();
        Matcher matcher = ARGUMENT.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : "null".equals(matcher.group(2)) ? null : matcher.group(2));
        }
        Object[] args = words.subList(1, words.size()).toArray();
        for (Method method : OpenInIDEApplet.class.getMethods()) {
            if (method.getName().equals(words.get(0)) && method.getParameterCount() == args.length) {
                for (int i = 0; i < args.length; i++) {
                    if (method.getParameterTypes()[i] == boolean.class) {
                        args[i] = Boolean.valueOf((String) args[i]);
                    }
                }
                return method.invoke(applet, args);
            }
        }
        throw new NoSuchMethodException(words.get(0) + " with " + args.length + " arguments");
    }

    public static void main(String[] args) throws Exception {
        BrowserHost host = new BrowserHost(args);
        host.applet.init();
        host.applet.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                System.out.println("= " + host.callApplet(line));
            } catch (InvocationTargetException failure) {
                failure.getCause().printStackTrace();
            } catch (ReflectiveOperationException failure) {
                System.out.println("no such call: " + failure.getMessage());
            }
        }
        host.applet.stop();
        host.applet.destroy();
        System.exit(0);
    }
}
