package app.install

/*
 * Enum class for app status install and update
 */
enum class AppInstallStatus {
    /**
     * Matched by name against the config value; any other value, including APP_STATUS_EVENT_NA,
     * tracks nothing.
     */
    APP_INSTALL, APP_UPDATE, APP_STATUS_EVENT_NA
}
