/*
 * Creates a new ManifestlessSource from the wrapped factory for each data source request; every
 * one shares the same HLSManifestLess, so all of them serve the same generated playlists.
 */
package in.slike.player.v3.mfless;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ManifestlessSourceFactory implements DataSource.Factory {

    private final DataSource.Factory factory;
    private HLSManifestLess manifestLess = null;

    public ManifestlessSourceFactory(HLSManifestLess obj, DataSource.Factory factory) {
        this.factory = factory;
        manifestLess = obj;
    }


    @Override
    public DataSource createDataSource() {
        return new ManifestlessSource(manifestLess, factory.createDataSource());
    }
}
