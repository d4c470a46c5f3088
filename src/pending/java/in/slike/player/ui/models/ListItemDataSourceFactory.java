/*
 * Builds a new paging data source on every create call, gives it the current base URL and filter
 * string, and passes each one to itemLiveDataSource, which getItemLiveDataSource exposes; setURL
 * and setFilters reach only sources created afterwards.
 */
package in.slike.player.ui.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.r;
import androidx.paging.DataSource;

public class ListItemDataSourceFactory extends DataSource.Factory {

    /**
     * filters starts empty, while baseUrl stays null under the no-argument constructor until
     * setURL runs.
     */
    private String baseUrl, filters = "";
    private r<ListItemDataSource> itemLiveDataSource = new r<>();

    public ListItemDataSourceFactory(final String url) {
        setURL(url);
    }

    public ListItemDataSourceFactory() {}

    @NonNull
    @Override
    public DataSource create() {
        ListItemDataSource dataSource;
        dataSource = new ListItemDataSource(baseUrl);
        dataSource.setFilters(filters);
        itemLiveDataSource.m(dataSource);

        return dataSource;
    }

    public r<ListItemDataSource> getItemLiveDataSource() {
        return itemLiveDataSource;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void setURL(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
