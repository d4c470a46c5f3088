/*
 * Keeps a PreferenceGateway given at construction and declares nothing else.
 */
package app.prefs.migration

import app.gateway.PreferenceGateway

class PreferenceHolder(private val preferenceGateway: PreferenceGateway)
