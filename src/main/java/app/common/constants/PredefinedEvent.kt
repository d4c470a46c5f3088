/*
 * Maps each automatic event to the name that setPredefinedEvent copies into an event.
 */
package app.common.constants

/**
 * Events the SDK sends by itself, with their names at the endpoint.
 */
enum class PredefinedEvent(val eventName: String) {
    INSTALL("grx_app_install"),
    APP_UPDATED("grx_app_updated")
}
