/*
 * A WorkManager worker whose startWork creates a settable future, starts a thread with an empty
 * body, and returns that future to WorkManager without setting any result on it.
 */
package in.slike.player.v3.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public class DownloaderWorker extends ListenableWorker {
	static int maxRequest = 10;
	String TAG = getClass().getSimpleName();

	public DownloaderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@SuppressLint("RestrictedApi")
	@NonNull
	@Override
	public com.google.common.util.concurrent.ListenableFuture<Result> startWork() {
		androidx.work.impl.utils.futures.SettableFuture<Result> future = androidx.work.impl.utils.futures.SettableFuture.create();

		// The thread does no work; the returned future is not completed here.
		new Thread(() -> {
		}).start();
		return future;
	}

}
