package app.core;

/**
 * One theme of a list: the story themes (GameDatabase.loadThemes) and the user themes. The list
 * screens read the name as name or title and the word type as expert (1 = scrambled).
 */
public class StoryEntry {
    public int id;
    public int expert;
    public String name;
    public String title;
    public String types;
    public int playedCount;

    // icon and bgColor are taken as the database hands them on; no screen reads them.
    public StoryEntry(int id, int wordType, String name, String icon, String types, String bgColor) {
        this.id = id;
        this.expert = wordType;
        this.name = name;
        this.title = name;
        this.types = types;
    }
}
