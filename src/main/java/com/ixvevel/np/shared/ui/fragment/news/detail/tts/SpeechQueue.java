/*
 * Wraps one list of texts: the getter hands out the stored list itself and the setter keeps the
 * given list as is, so edits made outside change the queue.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.tts;

import java.util.ArrayList;

/**
 * The texts of the current story, in the order they are read aloud.
 */
public class SpeechQueue {
    private ArrayList<CharSequence> speechItems = new ArrayList<>();

    public ArrayList<CharSequence> getSpeechItems() {
        return speechItems;
    }

    public void setSpeechItems(ArrayList<CharSequence> speechItems) {
        this.speechItems = speechItems;
    }
}
