package fr.ralrivia.kalifast.applets.ide;

import fr.ralrivia.kalifast.applets.OpenInIDEApplet;

import java.io.File;

public class Firefox
{

    private String cheminFirefox = "";
    private File executable;

    /**
     * Constructeur de l'objet représentant le client Firefox et contenant toutes
     * ses méthodes
     *
     * @param pExecutable <String> chemin vers le binaire permettant de lancer
     * Firefox
     */
    public Firefox(final String pExecutable)
    {
        cheminFirefox = pExecutable;

        return;
    }

    /**
     * Cette fonction permet d'obtenir le chemin vers l'executable Firefox
     *
     * @return <String> chemin
     */
    public String getCheminFirefox()
    {
        return cheminFirefox;
    }

    public void setCheminFirefox(final String cheminFirefox)
    {
        this.cheminFirefox = cheminFirefox;

        return;
    }

    public File getParentFile()
    {
        // executable is only set by isValid(), so calling this before isValid() throws a
        // NullPointerException; afterwards it reflects the path checked at that call, not later
        // setCheminFirefox changes.
        return (executable.getParentFile());
    }

    /**
     * Cette fonction permet de valider le chemin vers l'executable Firefox.
     * Un message d'erreur est affiché si le chemin est incorrect.
     *
     * @return <boolean> True si le chemin vers Firefox est valide,
     * sinon false
     */
    public boolean isValid()
    {
        boolean result = false;

        // The File is rebuilt from cheminFirefox on every call, so a path changed through
        // setCheminFirefox is checked here.
        executable = new File(cheminFirefox);

        // Both tests are needed: canExecute alone accepts executable directories, isFile rejects
        // them.
        if (executable.canExecute() && executable.isFile())
        {
            result = true;
        }
        else
        {
            // Returning false also shows an error dialog, so callers should not display their own
            // message.
            OpenInIDEApplet.afficherMessageErreur("Firefox path is incorrect",
                    "Your Firefox path is incorrect. Please select the correct path to your Fifrefox executable");
        }

        return (result);
    }
}
