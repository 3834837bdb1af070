package fr.ralrivia.kalifast.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import fr.ralrivia.kalifast.objects.Campagne;
import netscape.javascript.JSObject;

/**
 * Tests de l'applet telle qu'une page l'héberge : paramètres de la balise, fenêtre de la page, init() et start().
 */
public class OpenInIDEAppletTest {

    /**
     * Crée l'applet avec les paramètres "nom=valeur" donnés, comme la page la charge, et la démarre
     */
    static OpenInIDEApplet hosted(String... parameters) {
        Map<String, String> tag = new HashMap<>();
        for (String parameter : parameters) {
            tag.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
        }
        OpenInIDEApplet applet = new OpenInIDEApplet();
        applet.setStub((AppletStub) Proxy.newProxyInstance(OpenInIDEAppletTest.class.getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) ->
                method.getName().equals("getParameter") ? tag.get(args[0])
                : method.getName().equals("getAppletContext") ? proxy
                : method.getName().equals("isActive") ? true : null));
        applet.init();
        applet.start();
        return applet;
    }

    /**
     * Exécute l'action, ferme chaque boîte de dialogue qu'elle affiche et renvoie "titre: message" de chacune
     */
    static List<String> dialogs(Runnable action) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        Thread closer = new Thread(() -> {
            try {
                while (true) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            JDialog dialog = (JDialog) window;
                            // le temps que la boîte modale soit construite et attende sa fermeture
                            Thread.sleep(300);
                            seen.add(dialog.getTitle() + ": " + ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
                            SwingUtilities.invokeAndWait(dialog::dispose);
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (InterruptedException | InvocationTargetException end) {
                // l'action est terminée
            }
        });
        closer.start();
        try {
            action.run();
        } finally {
            closer.interrupt();
            closer.join();
        }
        return seen;
    }

    static final JSObject PAGE = new JSObject() {
        @Override
        public Object call(String methodName, Object... args) {
            return null;
        }
    };

    @Test
    public void startInItsPageTakesTheCampaignOrAScenario() {
        JSObject.registerWindow(PAGE);
        OpenInIDEApplet applet = hosted("systeme=http://localhost/kalifast", "projet=Demo", "iProjet=2", "profil=Admin",
                "iProfil=1", "token=abc", "campagne=7", "pStart=1", "pEnd=10");
        Campagne campagne = applet.getCampagne();
        assertEquals("Campagne N°7 dans l'intervalle 1 -> 10", campagne.toString());
        assertNull(applet.getScenario());

        applet = hosted("systeme=http://localhost/kalifast", "projet=Demo", "iProjet=2", "profil=Admin", "iProfil=1");
        assertNull(applet.getCampagne());
        assertNotNull(applet.getScenario());
        assertNull(applet.getScenario().getNom());
    }

    @Test
    public void startShowsItsErrors() throws InterruptedException {
        JSObject.registerWindow(PAGE);
        List<String> shown = dialogs(() -> hosted("projet=Demo", "iProjet=abc"));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Error: Erreur lors de la récupération des paramètres : "));

        JSObject.registerWindow(null);
        shown = dialogs(() -> hosted("projet=Demo", "iProjet=2"));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Error: Erreur lors du chargement de la fenêtre : "));
    }
}
