package com.norvotia.smartenglishidioms.model;

/**
 * One row of the Idioms table, or one phrasal verb. favorite is "1" when bookmarked; remembered
 * marks the row whose position is saved.
 */
public class Idiom {
    public int id;
    public String favorite;
    public boolean remembered;
    private String title;
    private String definition;
    private String example;

    public Idiom(int id, int catId, String title, String definition, String example, String favorite) {
        this.id = id;
        this.title = title;
        this.definition = definition;
        this.example = example;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public String getPhrase() {
        return title;
    }

    public String getDefinition() {
        return definition;
    }

    public String getMeaning() {
        return definition;
    }

    public String getExample() {
        return example;
    }
}
