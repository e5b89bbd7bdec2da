/*
 * Plain data holder for a player's profile: name, best clicks and best speed scores, facebookId
 * and selected character. The public getter and setter pairs and the implicit no-argument
 * constructor are the shape that Firestore's object mapping reads and fills.
 */
package com.synenor.android.server.firestore.entities;

public class User {

    private String name;
    /**
     * An int that was never set reads as 0, while the String fields read as null.
     */
    private int bestClicks;
    private int bestSpeed;
    private String facebookId;
    private String character;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBestClicks() {
        return bestClicks;
    }

    public void setBestClicks(int bestClicks) {
        this.bestClicks = bestClicks;
    }

    public int getBestSpeed() {
        return bestSpeed;
    }

    public void setBestSpeed(int bestSpeed) {
        this.bestSpeed = bestSpeed;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
