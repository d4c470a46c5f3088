/*
 * Runs the daily clean-up that DBHelper.createPeriodicPruneActivity schedules. startWork returns
 * its future at once and does the work on a new thread. The thread trims media rows older than
 * three days, deletes sent entries, clears the MediaLoader and Volley caches, and empties the disk
 * cache directory. An exception in any step skips the remaining steps, yet the future is still
 * completed with success.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.work.impl.utils.futures.SettableFuture;

import in.slike.player.v3core.medialoader.MediaLoader;
import in.slike.player.v3core.medialoader.utils.FileUtil;
import in.slike.player.v3core.utils.Volley;

public class DBPruneWorker extends ListenableWorker {

    public DBPruneWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        final SettableFuture<ListenableWorker.Result> result = SettableFuture.create();
        //All background task will executed here
        new Thread(() -> {
            try {
                //Clean DB
                final DBHelper helper = DBHelper.get();
                helper.pruneMediaData();
                helper.cleanAllSents();

                //Clean Media
                MediaLoader.get(getApplicationContext()).clearCache();

                //Clean Cache Response
                Volley.get(getApplicationContext()).clearCache();

                //Clear FileUtils disk Cache
                FileUtil.cleanDir(FileUtil.getDiskCacheDir(getApplicationContext()));
            } catch (Exception e) {
            }
            result.set(ListenableWorker.Result.success());
        }).start();
        return result;
    }
}
