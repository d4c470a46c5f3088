/*
 * Mutable holder of a media's seek-preview metadata: grid size, thumbnail size, slice and
 * tiled-image counts, and a list of time counts. The class only stores values and does no
 * arithmetic on the grid. totalSlices and totalTiledImages have setters only.
 */
package in.slike.player.v3core.mdos;

/** Thumbnail reel of a media for seek previews: its tile grid and the times each tiled image covers. */
public class SlikeMediaPreview {
    private int columns;
    private int rows;
    private int thumbHight;
    private int thumbWidth;
    private int totalSlices;
    private int totalTiledImages;
    private java.util.ArrayList<Integer> timeCounts;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getThumbHight() {
        return thumbHight;
    }

    public void setThumbHight(int thumbHight) {
        this.thumbHight = thumbHight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setTotalSlices(int totalSlices) {
        this.totalSlices = totalSlices;
    }

    public void setTotalTiledImages(int totalTiledImages) {
        this.totalTiledImages = totalTiledImages;
    }

    public java.util.ArrayList<Integer> getTimeCounts() {
        return timeCounts;
    }

    public void setTimeCounts(java.util.ArrayList<Integer> timeCounts) {
        // The list is kept by reference; setting null makes getTimeCounts return null.
        this.timeCounts = timeCounts;
    }
}
