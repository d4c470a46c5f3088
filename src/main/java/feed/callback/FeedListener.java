/*
 * Feed-failure callback base; onFeedFailed does nothing unless a subclass overrides it.
 */
package feed.callback;

import com.ixvevel.colombia.android.commons.CmError;

public class FeedListener {

	public void onFeedFailed(CmError error) {
	}

}
