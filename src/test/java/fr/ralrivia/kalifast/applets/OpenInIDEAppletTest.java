/*
 * Drives the applet end to end in one JVM: each test builds tag parameters with page(), starts the
 * applet through BrowserHost, replays the page's calls by name with callApplet, and checks the
 * program arguments logged under stubs/, the calls the applet made back to the page and the error
 * dialogs it showed. dialogs() runs an action while a second thread records and closes every
 * dialog, so modal errors neither block the test nor stay open. Tests share state: the log files,
 * and the page window that JSObject keeps statically, which each new BrowserHost replaces. A log
 * is deleted before the calls whose starts are counted.
 */
package fr.ralrivia.kalifast.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import fr.ralrivia.kalifast.applets.excel.Excel;
import host.BrowserHost;
import netscape.javascript.JSObject;

/**
 * Tests de l'applet telle qu'une page l'héberge : paramètres de la balise, fenêtre de la page, init() et start(),
 * puis les appels de la page ; Firefox est le remplaçant de stubs/, qui note chaque lancement dans son journal.
 */
public class OpenInIDEAppletTest {

    /**
     * The firefox program under stubs/ appends one line of arguments per start, so the line count
     * is the number of starts.
     */
    static final File FIREFOX_LOG = new File("stubs/firefox.log");

    /**
     * Les paramètres de la balise d'une page de test, suivis de ceux donnés (qui les remplacent)
     */
    static String[] page(String... parameters) {
        // The firefox path comes first, so dropping element 0 gives a tag without it; appended
        // parameters override because BrowserHost stores each name=value into a map in order, e.g.
        // page("token=") leaves an empty token.
        List<String> tag = new ArrayList<>(Arrays.asList("firefoxPath=" + new File("stubs/firefox").getAbsolutePath(),
                "systeme=http://localhost:8080/kalifast", "projet=Demo", "iProjet=2", "profil=Admin", "iProfil=1", "token=tok"));
        tag.addAll(Arrays.asList(parameters));
        return tag.toArray(new String[0]);
    }

    /**
     * Charge et démarre l'applet dans la page hôte, avec ces paramètres
     */
    static BrowserHost started(String... parameters) {
        // Constructing the host also registers it as the page window, replacing the one registered
        // by any earlier host in this JVM.
        BrowserHost host = new BrowserHost(parameters);
        host.applet.init();
        host.applet.start();
        return host;
    }

    /**
     * Attend que le journal d'un remplaçant de stubs/ compte ce nombre de lancements, et renvoie ses lignes
     */
    static List<String> startsIn(File log, int starts) throws Exception {
        // Polls every 100 ms for at most 100 rounds, about 10 seconds, because the program starts
        // asynchronously; on timeout the read below throws if the log still does not exist.
        for (int wait = 0; wait < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < starts); wait++) {
            Thread.sleep(100);
        }
        return Files.readAllLines(log.toPath());
    }

    /**
     * Passe les appels de la page à l'applet et renvoie les arguments du second lancement de Firefox
     */
    static String launched(BrowserHost host, String... calls) throws Exception {
        // Deleted first so that the two starts counted come only from these calls.
        FIREFOX_LOG.delete();
        // No dialog may appear while the calls run; any error dialog would be listed and fail this
        // assertion.
        assertEquals(Arrays.asList(), dialogs(() -> {
            for (String call : calls) {
                host.callApplet(call);
            }
            return null;
        }));
        List<String> starts = startsIn(FIREFOX_LOG, 2);
        // The first start has an empty argument line and the second carries the IDE's arguments; a
        // third line already written when the log is read would fail the comparison.
        assertEquals(Arrays.asList("", starts.get(1)), starts);
        return starts.get(1);
    }

    /**
     * Exécute l'action, ferme chaque boîte de dialogue qu'elle affiche et renvoie "titre: message" de chacune
     */
    static List<String> dialogs(Callable<?> action) throws Exception {
        List<String> seen = new ArrayList<>();
        // A separate thread is needed because a modal dialog blocks the thread of the action that
        // opened it.
        Thread closer = new Thread(() -> {
            try {
                while (true) {
                    for (Window window : Window.getWindows()) {
                        // Only showing dialogs count, and a disposed dialog no longer shows, so
                        // each one is recorded once.
                        if (window instanceof JDialog && window.isShowing()) {
                            JDialog dialog = (JDialog) window;
                            // le temps que la boîte modale soit construite et attende sa fermeture
                            Thread.sleep(300);
                            // Expects a JOptionPane as the content pane's first component, as in
                            // dialogs built by JOptionPane; e.g. a dialog titled Error gives
                            // "Error: ..." as the tests check.
                            seen.add(dialog.getTitle() + ": " + ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
                            // Disposing on the event thread closes the modal dialog, which lets
                            // the blocked action carry on.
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
            action.call();
        } finally {
            // The interrupt ends the loop at its next sleep through the catch; join waits for the
            // thread so seen is complete before it is returned.
            closer.interrupt();
            closer.join();
        }
        return seen;
    }

    @Test
    public void startInItsPageTakesTheCampaignOrAScenario() {
        // Kept to check at the end that starting the applet leaves the JVM's security manager
        // unchanged.
        SecurityManager jvm = System.getSecurityManager();
        // With campagne, pStart and pEnd the applet holds campaign 7 over positions 1 to 10 and no
        // scenario.
        BrowserHost host = started(page("campagne=7", "pStart=1", "pEnd=10"));
        assertEquals("Campagne N°7 dans l'intervalle 1 -> 10", host.applet.getCampagne().toString());
        assertNull(host.applet.getScenario());

        // Without campagne it holds a scenario instead, whose name is still null.
        host = started(page());
        assertNull(host.applet.getCampagne());
        assertNotNull(host.applet.getScenario());
        assertNull(host.applet.getScenario().getNom());
        // l'applet ne remplace pas le gestionnaire de sécurité de toute la JVM
        assertSame(jvm, System.getSecurityManager());
    }

    @Test
    public void startShowsItsErrors() throws Exception {
        // A non-numeric iProjet makes start-up show exactly one dialog about reading the
        // parameters.
        List<String> shown = dialogs(() -> started(page("iProjet=abc")));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Error: Erreur lors de la récupération des paramètres : "));

        BrowserHost host = new BrowserHost(page());
        // With no window registered, JSObject.getWindow throws JSException, which start() reports
        // in a single error dialog.
        JSObject.registerWindow(null);
        shown = dialogs(() -> {
            host.applet.start();
            return null;
        });
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Error: Erreur lors du chargement de la fenêtre : "));
    }

    @Test
    public void launchOnAScenario() throws Exception {
        BrowserHost host = started(page());
        // The URL below shows where the words land: Admin as kal_profil, Mon projet as kal_projet,
        // 12 as kal_scenario_id, 3 as kal_jdd and play as kal_mode_execution; spaces and é are
        // percent-encoded in UTF-8.
        String firefox = launched(host, "defineScenario Admin 1 \"Mon projet\" 2 \"Scénario 1\" 12 3", "launch play");
        assertEquals("-width 900 -height 700 -new-window -chrome chrome://kalifast/content/excel/excel-jdd-loader.xul?"
                + "kal_db=robot&kal_uri=http://localhost:8080/kalifast&kal_token=tok&kal_projet=Mon%20projet&kal_profil=Admin"
                + "&kal_scenario_id=12&kal_scenario_nom=Sc%C3%A9nario%201&kal_mode_execution=play&kal_jdd=3", firefox);
        // Outside execution mode the page only gets callbackPlayIDE, with no arguments.
        assertEquals(Arrays.asList("callbackPlayIDE[]"), host.pageCalls);
    }

    @Test
    public void defineProjectAndProfileChangesTheNextLaunch() throws Exception {
        BrowserHost host = started(page("campagne=7", "pStart=1", "pEnd=10"));
        // The later call replaces the tag's project and profile, Demo and Admin, for this launch;
        // the bare null is passed to launch as JavaScript's null.
        String firefox = launched(host, "defineProjectAndProfile Lecteur 4 \"Autre projet\" 5", "launch null");
        assertTrue(firefox, firefox.contains("&kal_projet=Autre%20projet&kal_profil=Lecteur&"));
    }

    @Test
    public void launchOnACampaign() throws Exception {
        BrowserHost host = started(page());
        // The URL shows the order of the arguments: start position 1, end position 10, campaign 7;
        // defining a campaign drops the scenario that start() created.
        String firefox = launched(host, "defineCampagne 1 10 7", "launch play");
        assertNull(host.applet.getScenario());
        assertTrue(firefox, firefox.startsWith("-width 900 -height 700 -new-window -chrome chrome://kalifast/content/robot/campaign-loader.xul?"
                + "kal_db=robot&kal_uri=http://localhost:8080/kalifast&kal_token=tok&kal_projet=Demo&kal_profil=Admin"
                + "&kal_campagne=7&kal_scen_start_pos=1&kal_scen_end_pos=10"));
    }

    @Test
    public void executionModeAsksThePageForAnExecution() throws Exception {
        BrowserHost host = started(page());
        // In execution mode the applet asks the page for createExecutionCampaign with profile,
        // project and campaign; the host numbers executions from 1, so kal_execution_id=1 is
        // appended and the callback gets the number and its URL.
        String firefox = launched(host, "defineCampagne 1 10 7", "setModeExecution true", "launch play");
        assertTrue(firefox, firefox.endsWith("&kal_scen_end_pos=10&kal_execution_id=1"));
        assertEquals(Arrays.asList("createExecutionCampaign[Admin, Demo, 7]",
                "callbackPlayIDE[1, http://localhost:8080/kalifast/executions/1]"), host.pageCalls);

        // sans utilisateur connecté, la page ne crée aucune exécution et répond "false"
        host = started(page("token="));
        firefox = launched(host, "defineCampagne 1 10 7", "setModeExecution true", "launch play");
        assertTrue(firefox, firefox.endsWith("&kal_scen_end_pos=10"));
        assertEquals(Arrays.asList("createExecutionCampaign[Admin, Demo, 7]", "callbackPlayIDE[null, false]"), host.pageCalls);
    }

    @Test
    public void launchShowsItsErrors() throws Exception {
        // Deleted so the checks below can tell that Firefox was never started.
        FIREFOX_LOG.delete();
        BrowserHost host = started(page());
        // Launching while only the empty scenario from start() is defined is refused with this
        // dialog.
        assertEquals(Arrays.asList("Error: Impossible to launch IDE cause of missing parameters."),
                dialogs(() -> host.callApplet("launch play")));

        // pom.xml exists but is not Firefox; the launch fails before starting anything, so no log
        // appears and the page receives no call.
        BrowserHost badPath = started(page("firefoxPath=" + new File("pom.xml").getAbsolutePath()));
        badPath.callApplet("defineScenario Test 12 3");
        List<String> shown = dialogs(() -> badPath.callApplet("launch play"));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Firefox path is incorrect: "));
        assertFalse(FIREFOX_LOG.exists());
        assertTrue(badPath.pageCalls.isEmpty());

        // sans le paramètre firefoxPath
        String[] tag = page();
        // Dropping the first tag entry removes firefoxPath, which leads to the same error.
        BrowserHost noPath = started(Arrays.copyOfRange(tag, 1, tag.length));
        noPath.callApplet("defineScenario Test 12 3");
        shown = dialogs(() -> noPath.callApplet("launch play"));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Firefox path is incorrect: "));
        assertFalse(FIREFOX_LOG.exists());
    }

    @Test
    public void excelIsFoundThroughTheFileAssociation() throws Exception {
        assertEquals(true, started(page()).callApplet("isExcelPathFound"));
    }

    @Test
    public void openExcelStartsIt() throws Exception {
        // The excel program under stubs/ logs one line per start, so a single empty line means one
        // start with no arguments.
        File excelLog = new File("stubs/excel.log");
        excelLog.delete();
        BrowserHost host = started(page());
        assertEquals(Arrays.asList(), dialogs(() -> host.callApplet("openExcel")));
        assertEquals(Arrays.asList(""), startsIn(excelLog, 1));
    }

    @Test
    public void excelWithABadPathShowsAnErrorAndIsNull() throws Exception {
        // Starts non-null so the final assertion proves getInstance returned null; the one-element
        // array lets the lambda assign it.
        Excel[] excel = {new Excel("")};
        // With pom.xml as the path, getInstance shows one error dialog and returns null.
        List<String> shown = dialogs(() -> excel[0] = Excel.getInstance(new File("pom.xml").getAbsolutePath()));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Excel path is incorrect: "));
        assertNull(excel[0]);
    }
}
