// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt.
package com.ixvevel.colombia.android.service;

public abstract class BaseAdRequest {
}
