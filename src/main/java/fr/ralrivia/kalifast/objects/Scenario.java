/*
 * Mutable holder for a scenario's name, its identifier and the identifier of its data set; each
 * field stays null until its setter is called, and the getters return it unchanged.
 */
package fr.ralrivia.kalifast.objects;

public class Scenario {
    /**
     * Nom du scénario
     */
    private String nom;

    /**
     * Identifiant du scénario
     */
    private Integer id;

    /**
     * Identifiant du jeu de données
     */
    private Integer jddId;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getJddId() {
        return jddId;
    }

    public void setJddId(Integer jddId) {
        this.jddId = jddId;
    }
}
