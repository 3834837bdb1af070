/*
 * Holds a campaign identifier, an optional execution identifier and a start-to-end position
 * interval; the two position setters log each new value through the applet's debug output before
 * storing it.
 */
package fr.ralrivia.kalifast.objects;

import fr.ralrivia.kalifast.applets.OpenInIDEApplet;

public class Campagne {
    private Integer idCampagne;
    /**
     * Not set by the constructor, so it stays null until setIdExecution is called.
     */
    private Integer idExecution;
    private Integer startPos;
    private Integer endPos;

    /**
     * Constructeur de notre objet
     * @param pId <Integer> Identifiant de la campagne
     * @param startPos <Integer> Début de l'intervalle
     * @param endPos <Integer> Fin de l'intervalle
     */
    public Campagne(Integer pId, Integer startPos, Integer endPos){
        this.startPos = startPos;
        this.endPos = endPos;
        this.idCampagne = pId;
    }

    @Override
    public String toString() {
        // Leaves out the execution identifier; for example new Campagne(3, 10, 20) gives "Campagne
        // N°3 dans l'intervalle 10 -> 20".
        return "Campagne N°" + this.idCampagne + " dans l'intervalle " + this.startPos + " -> " + this.endPos;
    }

    public Integer getIdCampagne() {
        return idCampagne;
    }

    public void setIdCampagne(Integer idCampagne) {
        this.idCampagne = idCampagne;
    }

    public Integer getIdExecution() {
        return idExecution;
    }

    public void setIdExecution(Integer idExecution) {
        this.idExecution = idExecution;
    }

    public Integer getStartPos() {
        return startPos;
    }

    public void setStartPos(Integer startPos) {
        // No check keeps start at or before end; the value, null included, is logged and stored as
        // given.
        OpenInIDEApplet.debugItem("NEW START POS : " + startPos);
        this.startPos = startPos;
    }

    public Integer getEndPos() {
        return endPos;
    }

    public void setEndPos(Integer endPos) {
        OpenInIDEApplet.debugItem("NEW END POS : " + endPos);
        this.endPos = endPos;
    }
}
