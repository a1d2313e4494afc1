/*
 * Holds a target's user overrides, where null means the default applies, and names the options
 * that a target may allow to be configured.
 */
package com.jetbrains.swift.settings

import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel

data class SwiftDoccTargetSettingsData(
    var catalogDir: String? = null,
    var hostingBasePath: String? = null,
    var minimumAccessLevel: SwiftAccessLevel? = null,
    var includeSynthesized: Boolean? = null,
    var includeSpi: Boolean? = null,
) {

    enum class Options {
        CATALOG_DIR,
        HOSTING_BASE_PATH,
        MINIMUM_ACCESS_LEVEL,
        INCLUDE_SYNTHESIZED,
        INCLUDE_SPI,
    }
}
