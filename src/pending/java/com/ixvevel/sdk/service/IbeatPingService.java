/*
 * Declares the single ping call that IbeatPingManager instantiates and feeds each event's
 * parameter map; it returns an rx Observable.
 */
package com.ixvevel.sdk.service;

import bw.b0_2;

import fw.f_2;
import fw.u_2;

import java.util.Map;

import rx.Observable;

public interface IbeatPingService {

    @f_2("ping-app")
    Observable<b0_2<Void>> ping(@u_2(encoded = true) Map<String, String> fieldMap);

}
