/*
 * Pages MediaConfig items from a JSON endpoint built on baseUrl, requesting 20 rows per page
 * starting at page 1. The three paging entry points build the page URL and call loadRequest.
 * loadRequest issues a Volley GET, turns the response into MediaConfig entries through
 * createListItemList and delivers them to the paging callback. Meanwhile networkState and
 * initialLoad receive NetworkState values for loading, success, empty and error. Parsed streams
 * that still need loading are fetched and cached in ConfigLoader, where the list adapter looks
 * them up.
 */
package in.slike.player.ui.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.r;
import androidx.paging.PageKeyedDataSource;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamListenerNotifier;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ListItemDataSource extends PageKeyedDataSource<Integer, MediaConfig> {

    public static final int PAGE_SIZE = 20;
    private static final int FIRST_PAGE = 1;
    r<NetworkState> networkState = new r<>();
    r<NetworkState> initialLoad = new r<>();
    private String baseUrl;

    private final String TAG = getClass().getSimpleName();

    /**
     * Id of the first item of the last page delivered; empty until the first successful load.
     */
    private String ukey = "";

    public ListItemDataSource() {

    }

    @SuppressWarnings("SameParameterValue")
    public ListItemDataSource(String baseURL) {
        setBaseUrl(baseURL);
    }

    private void loadRequest(String requestUrl, final LoadInitialCallback<Integer, MediaConfig> callbackInit, final LoadCallback<Integer, MediaConfig> callback, final Integer nextKey) {
        // Taken when the request is built and handed to every stream parsed from its response.
        final long ts = System.currentTimeMillis();
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                requestUrl, response -> {
            // An empty body reports EMPTY to initialLoad on the initial load only, reports ERROR
            // to networkState, and delivers no result.
            if (response == null || response.isEmpty()) {
                if (callbackInit != null) {
                    initialLoad.m(NetworkState.EMPTY);
                }
                networkState.m(NetworkState.ERROR);
                return;
            }

            List<MediaConfig> itemList = createListItemList(response, ts);

            if (itemList != null) {
                // Same first item as the last loaded page: no new data
                if (!ukey.isEmpty()) {
                    // createListItemList never returns an empty list, so item 0 exists whenever
                    // itemList is non-null.
                    if (itemList.get(0).getId().equalsIgnoreCase(ukey)) {
                        if (callbackInit != null) {
                            initialLoad.m(NetworkState.EMPTY);
                        }
                        networkState.m(NetworkState.ERROR);
                        return;
                    }
                }
                ukey = itemList.get(0).getId();
                // Exactly one callback is non-null: callbackInit for the first page, callback for
                // loadAfter and loadBefore.
                if (callbackInit != null) {
                    callbackInit.onResult(itemList, null, nextKey);
                    initialLoad.m(NetworkState.LOADED);

                } else if (callback != null){
                    callback.onResult(itemList, nextKey);
                }

                networkState.m(NetworkState.LOADED);
            } else {
                if (callbackInit != null) {
                    initialLoad.m(NetworkState.EMPTY);
                }
                networkState.m(NetworkState.ERROR);
            }

        }, error -> {
            // On a failed request initialLoad is given ERROR and then NETWORK_ERROR, ending on
            // NETWORK_ERROR.
            if (callbackInit != null) {
                initialLoad.m(NetworkState.ERROR);
            }

            networkState.m(NetworkState.NETWORK_ERROR);
            if (callbackInit != null) {
                initialLoad.m(NetworkState.NETWORK_ERROR);
            }

        });
        Volley.get().addToRequestQueue(stringReq);
    }

    public List<MediaConfig> createListItemList(String responseStr, long ts) {
        try {


            JSONArray jsonArray = new JSONArray(responseStr);

            int size = jsonArray.length();
            if (size == 0) {
                return null;
            }


            List<MediaConfig> mediaConfigList = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                // Each array element is parsed on its own and elements that give no Stream are
                // skipped. Any exception, such as a response that is not a JSON array, makes the
                // whole method return null.
                Stream videoStream = Stream.parseStream(null, null, jsonArray.optJSONObject(i), ts, null);
                if (videoStream != null) {
                    MediaConfig listItem = new MediaConfig().setSlikeID(videoStream.getId()).setPoster(videoStream.getPoster()).setThumb(videoStream.getThumb());
                    // Streams whose media is not yet present are parsed again with a listener that
                    // caches the loaded stream in ConfigLoader.
                    if (!videoStream.isMediaExists()) {
                        Stream.parseStream(videoStream, null, null, ts, new IStreamListener() {
                            @Override
                            public void onStreamLoaded(Stream vidStream, SAException error) {
                                if (vidStream != null) {
                                    ConfigLoader.get().cacheStream(vidStream);
                                }
                            }

                            @Override
                            public void onStreamLoaded(ArrayList aList, SAException error) {
                                StreamListenerNotifier.notifyStreamListError(this, aList, error);
                            }
                        });
                    }
                    mediaConfigList.add(listItem);
                }
            }

            if (mediaConfigList.isEmpty()) {
                return null;
            }

            return mediaConfigList;

        } catch (Exception e) {
            return null;
        }
    }

    public r getInitialLoading() {
        return initialLoad;
    }

    public r getNetworkState() {
        return networkState;
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull final LoadCallback<Integer, MediaConfig> callback) {
        String requestUrl = baseUrl + "?json=1&page=" + params.key + "&rows=" + PAGE_SIZE;
        networkState.m(NetworkState.LOADING);
        // Keys advance by one. After the initial page (next key 2), a call with key 2 returns next
        // key 3; a key of 1 or less yields null, which ends forward paging.
        Integer nextKey = (params.key > FIRST_PAGE) ? params.key + 1 : null;
        loadRequest(requestUrl, null, callback, nextKey);

    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull final LoadCallback<Integer, MediaConfig> callback) {
        String requestUrl = baseUrl + "?json=1&page=" + params.key + "&rows=" + PAGE_SIZE;
        networkState.m(NetworkState.LOADING);
        // Backward paging steps down by one and stops once the key reaches FIRST_PAGE.
        Integer nextKey = (params.key > FIRST_PAGE) ? params.key - 1 : null;
        loadRequest(requestUrl, null, callback, nextKey);


    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, MediaConfig> callback) {


        String requestUrl = baseUrl + "?json=1&page=" + FIRST_PAGE + "&rows=" + PAGE_SIZE;

        networkState.m(NetworkState.LOADING);
        initialLoad.m(NetworkState.LOADING);

        // The initial page is always page 1, and its next key 2 is what the first loadAfter call
        // receives.
        loadRequest(requestUrl, callback, null, FIRST_PAGE + 1);

    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    private String strFilters = "";

    public void setFilters(String strFilters) {
        // Null is stored as an empty string, so the field is never null.
        this.strFilters = strFilters != null ? strFilters : "";
    }

}
