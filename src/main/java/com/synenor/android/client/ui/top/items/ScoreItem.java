/*
 * Holds one leaderboard row for display: entry id, name, score value, rank, character and whether
 * it is the current user, all read and written through plain accessors.
 */
package com.synenor.android.client.ui.top.items;

public class ScoreItem extends TopScoreItem {

    private String id;
    private String name;
    private int value;
    /**
     * One-based rank shown for the row; it can differ from the row's adapter index, since a pinned
     * user row at index 0 shifts the list.
     */
    private int position;
    /**
     * Marks the current user's row; false unless set.
     */
    private boolean isUser;
    private com.synenor.android.client.models.Character character;
    private String facebookPicture;

    /**
     * Empty constructor for filling fields through setters.
     */
    public ScoreItem() {
    }

    public ScoreItem(String id, String name, int value, int position) {
        // Delegates with isUser false.
        this(id, name, value, position, false);
    }

    public ScoreItem(String id, String name, int value, int position, boolean isUser) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.position = position;
        this.isUser = isUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }

    public com.synenor.android.client.models.Character getCharacter() {
        return character;
    }

    public void setCharacter(com.synenor.android.client.models.Character character) {
        this.character = character;
    }

    public String getFacebookPicture() {
        return facebookPicture;
    }

    public void setFacebookPicture(String facebookPicture) {
        this.facebookPicture = facebookPicture;
    }
}
