package com.widget.popmenu;

/**
 * One PopMenu entry: a title to show and a tag the click listener uses to tell entries apart.
 */
public class ActionItem {

    private final int tag;
    private final String title;

    public ActionItem(int tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
