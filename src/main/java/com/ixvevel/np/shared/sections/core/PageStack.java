/*
 * Tracks a current page number, which starts at 1, and the highest page requested so far, which
 * starts at 0. The requested mark can only move upward.
 */
package com.ixvevel.np.shared.sections.core;

import com.ixvevel.np.nplogger.AppLogger;

public class PageStack {
	private int lastRequestedPage = 0;
	private int page = 1;
	
	public int getLastRequestedPage() {
        return lastRequestedPage;
    }
	
    public int getPage() {
        return page;
    }

    public void setLastRequestedPage(int lastRequestedPage) {
        // Equal or smaller values are ignored and are not logged.
        if(this.lastRequestedPage < lastRequestedPage){
        	AppLogger.debug("CPStack", "setLastRequestedPage:"+lastRequestedPage);
            this.lastRequestedPage = lastRequestedPage;
        }
    }

    public void setPage(int page) {
        this.page = page;
    }
}
