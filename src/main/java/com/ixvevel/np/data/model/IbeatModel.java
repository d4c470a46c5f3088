/*
 * Gives access to the IbeatData attached to a model.
 */
package com.ixvevel.np.data.model;

import com.ixvevel.np.data.model.ibeat.IbeatData;

/**
 * A model that carries the content-analytics data of what it shows.
 */
public interface IbeatModel {
    IbeatData getIbeat();
}
