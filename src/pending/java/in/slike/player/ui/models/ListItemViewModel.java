/*
 * Exposes a paged list of Stream items for one URL, built by LivePagedListBuilder from a
 * ListItemDataSourceFactory and fetched on a five-thread pool. The network and initial-loading
 * states are derived through y.a from the factory's source holder, reading getNetworkState and
 * getInitialLoading of the source it carries, so they track whichever source the factory created
 * last. onCleared shuts the pool down when the ViewModel is discarded.
 */
package in.slike.player.ui.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.y;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;

import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.Stream;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListItemViewModel extends ViewModel {

    public LiveData<ListItemDataSource> liveDataSource;
    public LiveData<PagedList<Stream>> itemPagedList;
   private LiveData<NetworkState> networkState;
   private LiveData<NetworkState> initialState;
   private ListItemDataSourceFactory itemDataSourceFactory;
   private Executor executor;

    public ListItemViewModel(String url) {
        super();
        executor = Executors.newFixedThreadPool(5);
        itemDataSourceFactory = new ListItemDataSourceFactory(url);
        liveDataSource = itemDataSourceFactory.getItemLiveDataSource();
        networkState = y.a(liveDataSource, dataSource -> dataSource.getNetworkState());
        initialState = y.a(liveDataSource, dataSource -> dataSource.getInitialLoading());

        // Placeholders are on, and both the first load and each later page ask for 20 items.
        PagedList.Config config = (new PagedList.Config.Builder()).setEnablePlaceholders(true)
                .setInitialLoadSizeHint(20).setPageSize(20).build();
        itemPagedList = (new LivePagedListBuilder(itemDataSourceFactory, config)).setFetchExecutor(executor).build();
    }

    public LiveData<NetworkState> getInitialLoadingState() {
        return initialState;
    }

    public LiveData<PagedList<Stream>> getLiveData() {
        return itemPagedList;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    /**
     * Only tells the adapter that the row at position went away; the paged list itself is not
     * changed here.
     */
    public void removeItemAt(PagedListAdapter adapter, int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    protected void onCleared() {
        // The cast holds because executor always comes from Executors.newFixedThreadPool; shutdown
        // lets queued fetches finish but refuses new ones.
        super.onCleared();
        ((ExecutorService) executor).shutdown();
    }

}
