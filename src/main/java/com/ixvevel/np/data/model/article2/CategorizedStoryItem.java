/*
 * Exposes the category name, group name and score that StoryItem.readFrom fills from the "ct",
 * "gn" and "cr" keys.
 */
package com.ixvevel.np.data.model.article2;

public class CategorizedStoryItem extends StoryItem {

    public String getCategoryName() {
        return category;
    }

    public String getGroupName() {
        return groupName;
    }

    public float getScore() {
        return score;
    }
}
