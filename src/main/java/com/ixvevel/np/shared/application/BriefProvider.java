/*
 * Empty FileProvider subclass, giving a separately declarable provider class.
 */
package com.ixvevel.np.shared.application;

public class BriefProvider extends androidx.core.content.FileProvider {}
