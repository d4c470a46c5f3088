package feed.callback;

import com.ixvevel.colombia.android.service.CmEntity;

/**
 * Receives the outcome of one entity load.
 */
public abstract class EntityListener {

	/**
	 * Callback for completion of Entity load
	 */
	public abstract void onComplete(CmEntity entity, boolean isOfflineEntity);
}
