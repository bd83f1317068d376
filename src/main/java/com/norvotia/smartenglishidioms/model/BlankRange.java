package com.norvotia.smartenglishidioms.model;

/**
 * A {prompt^answer} blank: its answer and its start and end offsets in the question text. A
 * locked blank takes no input.
 */
public class BlankRange {
    public String answer;
    public int start;
    public int end;
    public boolean locked;

    public BlankRange(String answer, int start, int end) {
        this.answer = answer;
        this.start = start;
        this.end = end;
    }
}
