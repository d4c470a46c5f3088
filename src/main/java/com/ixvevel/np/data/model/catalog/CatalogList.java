/*
 * Parses a JSON array of catalog entries into a list, dropping any entry whose code is "Games" in
 * any case unless setIncludeGames(true) was called before readFrom. The kept entries are sorted by
 * ascending getOrder(). They are then passed through CatalogGroup.markAlternateRows, and its
 * result becomes the list that getCatalogs returns.
 */
package com.ixvevel.np.data.model.catalog;

import android.util.JsonReader;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class CatalogList implements JsonModel {
    private ArrayList<CatalogEntry> catalogs;
    private boolean includeGames;

    /**
     * The comparison ignores case, so "games" and "GAMES" are also rejected while includeGames is
     * false. Every other code passes.
     */
    private boolean acceptsCatalog(CatalogEntry entry) {
        return !"Games".equalsIgnoreCase(entry.getMcode()) || includeGames;
    }

    public ArrayList<CatalogEntry> getCatalogs() {
        return catalogs;
    }

    @Override
    public CatalogList readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        reader.beginArray();
        ArrayList<CatalogEntry> catalogs = new ArrayList<>();
        while (reader.hasNext()) {
            CatalogEntry catalogEntry = new CatalogEntry().readFrom(reader);
            if (acceptsCatalog(catalogEntry)) {
                catalogs.add(catalogEntry);
            }
        }
        reader.endArray();
        // When nothing was kept, the field is left as it was, so on a fresh instance getCatalogs
        // returns null.
        if (catalogs.size() > 0) {
            // Sorts ascending by order, so entries with orders 3, 1, 2 end up as 1, 2, 3.
            Collections.sort(catalogs, (lhs, rhs) -> lhs.getOrder() - rhs.getOrder());
            this.catalogs = CatalogGroup.markAlternateRows(catalogs);
        }
        return this;
    }

    public void setIncludeGames(boolean includeGames) {
        this.includeGames = includeGames;
    }
}
