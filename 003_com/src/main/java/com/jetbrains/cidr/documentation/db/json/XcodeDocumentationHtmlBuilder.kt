/*
 * Builds external documentation links for one documentation JSON object and source language. The
 * chosen viewer comes from the documentation settings. getExternalDocumentationUrl sends that
 * choice to one of three abstract URL getters that subclasses implement. wrapExternalUrl reads the
 * same setting again to label the link. Protected helpers build the two custom-scheme URLs and map
 * JSON language strings to SourceLanguage.
 */
package com.jetbrains.cidr.documentation.db.json

import com.google.gson.JsonObject
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.documentation.settings.OCExternalDocSettings

abstract class XcodeDocumentationHtmlBuilder(protected val json: JsonObject, protected val language: SourceLanguage) {
    /**
     * The getter reads the setting again on each access, so the URL choice and the link label come
     * from separate reads.
     */
    private val externalBrowser: OCExternalDocSettings.Browser
        get() = OCExternalDocSettings.getSupportedBrowser()

    companion object {
        const val XCODE_DOCUMENTATION_SCHEME = "apple-reference-documentation"
        const val DASH_DOCUMENTATION_SCHEME = "dash-appcode"
    }

    fun getExternalDocumentationUrl() : String? {
        val externalUrl = when (externalBrowser) {
            OCExternalDocSettings.Browser.DASH -> getDashDocumentationUrl()
            OCExternalDocSettings.Browser.XCODE -> getXcodeViewerDocumentationUrl()
            // Web browser and Ingredients both resolve to the Apple developer URL; with no else
            // branch, a new Browser value must be handled here before this compiles.
            OCExternalDocSettings.Browser.WEB_BROWSER,
            OCExternalDocSettings.Browser.INGREDIENTS -> getAppleDeveloperDocumentationUrl()
        }

        return externalUrl
    }

    abstract fun getDashDocumentationUrl() : String?
    abstract fun getAppleDeveloperDocumentationUrl() : String?
    abstract fun getXcodeViewerDocumentationUrl() : String?

    protected fun wrapExternalUrl(url: String) : HtmlChunk {
        // The link text names the current viewer, and an external-link arrow icon is added as a
        // child tag.
        return HtmlChunk
                .link(url, "Open in ${getLinkText(externalBrowser)}")
                .child(HtmlChunk.tag("icon").attr("src", "AllIcons.Ide.External_link_arrow"))
    }

    private fun getLinkText(browser: OCExternalDocSettings.Browser) : String {
        return when (browser) {
            OCExternalDocSettings.Browser.DASH -> "Dash"
            OCExternalDocSettings.Browser.XCODE -> "Xcode"
            OCExternalDocSettings.Browser.WEB_BROWSER -> "Developer Documentation"
            OCExternalDocSettings.Browser.INGREDIENTS -> "Unsupported"
        }
    }

    protected fun dashUrl(name: String, kind: String, uuid: String) : String {
        return "${DASH_DOCUMENTATION_SCHEME}://${name}/${kind}/Apple_API_Reference.docset/${uuid}"
    }

    protected fun xcodeViewerUrl(uuid: String) : String {
        return "${XCODE_DOCUMENTATION_SCHEME}://${uuid}"
    }

    protected fun String.adjustKind(): String? {
        // Only the kind "codeListing" maps to null; every other kind is returned unchanged.
        return if (this == "codeListing") null else this
    }

    protected fun sourceLanguageFromJsonStringValue(value: String?) : SourceLanguage? {
        // Only "swift" and "occ" are recognised; null or any other string gives null, and JS is
        // never returned.
        return when (value) {
            "swift" -> SourceLanguage.SWIFT
            "occ" -> SourceLanguage.OBJC
            else -> null
        }
    }
}
