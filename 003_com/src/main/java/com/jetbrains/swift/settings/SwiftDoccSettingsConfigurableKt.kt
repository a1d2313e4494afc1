/*
 * Builds the localized hint for a DocC hosting base path: the archive base URL when one can be
 * formed, otherwise a message naming the project.
 */
@file:JvmName("SwiftDoccSettingsConfigurableKt")

package com.jetbrains.swift.settings

import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.preview.SwiftDoccArchiveWebServerRootsProvider

import org.jetbrains.annotations.Nls

@Nls
internal fun hostingPathCommentText(targetSettings: SwiftDoccTargetSettings, hostingBasePath: String): String {
    val baseUrl = SwiftDoccArchiveWebServerRootsProvider.baseURL(targetSettings, hostingBasePath)

    return baseUrl?.let { SwiftLanguageBundle.message("comment.hosting.base.path.available", it) }
        ?: SwiftLanguageBundle.message("comment.hosting.base.path.unavailable", targetSettings.project.name)
}
