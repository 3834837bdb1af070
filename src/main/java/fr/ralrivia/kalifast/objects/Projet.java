package fr.ralrivia.kalifast.objects;

/**
 * Only the name can be read back; the id is stored but never exposed.
 */
public class Projet {
    private Integer id;
    private String nom;

    /**
     * Constructeur de notre objet
     * @param id <Integer> Identifiant du projet
     * @param nom <String> Nom du projet
     */
    public Projet(Integer id, String nom){
        this.id = id;
        this.nom = nom;
    }

    public String getNom() {
        return nom;
    }
}
