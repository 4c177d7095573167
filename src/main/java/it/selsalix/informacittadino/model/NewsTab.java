package it.selsalix.informacittadino.model;

/**
 * One tab of a news pager: its shown title and the list type its fragment loads.
 */
public class NewsTab {

    private final String title;
    private final String type;

    public NewsTab(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
