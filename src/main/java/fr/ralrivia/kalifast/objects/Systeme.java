package fr.ralrivia.kalifast.objects;

public class Systeme {
    /**
     * The default is replaced by the constructor, which stores the url as given, including null.
     */
    private String systeme = "";

    /**
     * Constructeur de notre objet
     * @param url <String> URL du systeme
     */
    public Systeme(String url){
        this.systeme = url;
    }

    public String getSysteme() {
        return systeme;
    }

    public void setSysteme(String systeme) {
        this.systeme = systeme;
    }
}
