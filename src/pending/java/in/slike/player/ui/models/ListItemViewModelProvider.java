/*
 * Creates a ListItemViewModel for the URL given at construction whatever class is requested, so
 * callers must ask for ListItemViewModel or the unchecked cast fails where the result is used.
 */
package in.slike.player.ui.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ListItemViewModelProvider implements ViewModelProvider.Factory {

    private int mExtra;
    private String url;

    public ListItemViewModelProvider(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) (new ListItemViewModel(url));
    }
}
