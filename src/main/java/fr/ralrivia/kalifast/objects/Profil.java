package fr.ralrivia.kalifast.objects;

/**
 * Only the name can be read back; the id is stored but never exposed.
 */
public class Profil {
    private Integer id;
    private String nom;

    /**
     * Constructeur de notre objet
     * @param id <Integer> Identifiant du profil
     * @param nom <String> Nom du profil
     */
    public Profil(Integer id, String nom){
        this.id = id;
        this.nom = nom;
    }

    public String getNom() {
        return nom;
    }
}
