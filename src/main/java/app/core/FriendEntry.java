package app.core;

/**
 * A player on the friends' leaderboard: Facebook id, name and picture URL.
 */
public class FriendEntry {
    private final String id;
    private final String name;
    private final String imageUrl;

    // The flag is true at every caller and read nowhere.
    public FriendEntry(String id, String name, boolean flag, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
