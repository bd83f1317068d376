/*
 * Public mutable pair of an integer index and a string.
 */
package com.norvotia.smartenglishidioms.model;

public class IndexedText {
    public int index;
    public String text;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
