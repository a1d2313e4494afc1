/*
 * Builds HTML documentation for Xcode reference entries, either from a search result's JSON or
 * from an "xcode12" link. A link is split into scheme and path and wrapped as ReferenceData. Its
 * path, prefixed for the source language, becomes the id that XcodeJsonLoader loads. If nothing
 * loads for the element's language, the fallback language is tried once. The JSON, the language
 * and the element's platform name then go to Xcode12DocumentationHtmlBuilder.
 */
package com.jetbrains.cidr.documentation

import com.google.gson.JsonObject
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiElement
import com.intellij.util.UriUtil
import com.jetbrains.cidr.documentation.db.XcodeJsonLoader
import com.jetbrains.cidr.documentation.db.json.Xcode12DocumentationHtmlBuilder
import com.jetbrains.cidr.documentation.search.SearchResult
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateBasedSearchHelper

class XcodeDocumentationProviderDelegate {

  companion object {
    const val REFERENCE_SCHEME_NAME = "xcode12"
  }

  /**
   * The language can be null here, and the private overload then uses SourceLanguage.getDefault(),
   * whereas fetchDocumentation defaults to SWIFT.
   */
  fun buildDocumentationHtml(searchResult: SearchResult, psiElement: PsiElement): HtmlChunk? {
    val language = SourceLanguage.of(psiElement)
    return buildDocumentationHtml(searchResult.json, getPlatformName(psiElement), language)
  }

  private fun buildDocumentationHtml(json: JsonObject, platformName: @NlsSafe String?, language: SourceLanguage?): HtmlChunk? =
    Xcode12DocumentationHtmlBuilder(json, language ?: SourceLanguage.getDefault(), platformName).build()

  private fun getPlatformName(element: PsiElement): String? {
    return XcodeDocumentationCandidateBasedSearchHelper.getPlatformName(element)
  }

  /**
   * Logs an error and returns null when the link has another scheme, but returns null without
   * logging when no JSON loads in either language.
   */
  fun fetchDocumentation(url: @NlsSafe String, element: PsiElement?): HtmlChunk? {
    val referenceData = extractReferenceData(url)
    if (referenceData == null) {
      XcodeDocumentationProvider.LOG.error("Failed to fetch documentation: malformed documentation reference $url")
      return null
    }

    val language = getSourceLanguage(element)
    val json = tryLoadJsonWithFallback(referenceData, language) ?: return null

    return buildDocumentationHtml(json, element?.let { getPlatformName(it) }, language)
  }

  private fun tryLoadJsonWithFallback(referenceData: ReferenceData, language: SourceLanguage): JsonObject? {
    // The elvis sits inside the argument, so with no fallback language the whole method returns
    // null without a second load.
    return loadJson(referenceData, language) ?: loadJson(referenceData, SourceLanguage.getFallbackLanguage(language) ?: return null)
  }

  private fun loadJson(referenceData: ReferenceData, language: SourceLanguage): JsonObject? {
    val uuid = referenceData.getXcodeUuid(language)
    return XcodeJsonLoader.instance.loadJson(uuid)
  }

  private fun getSourceLanguage(element: PsiElement?): SourceLanguage {
    // SourceLanguage.of reads PSI, so it runs under a read action; a null element gives null and
    // the warning below.
    val language = element?.let { runReadAction { SourceLanguage.of(it) } }
    if (language == null) XcodeDocumentationProvider.LOG.warn("Failed to obtain source language for '${element?.text}', default to swift")
    return language ?: SourceLanguage.SWIFT
  }

  fun canFetchDocumentationLink(link: @NlsSafe String?): Boolean =
    link != null && extractReferenceData(link) != null

  private fun extractReferenceData(link: String): ReferenceData? {
    val couple = UriUtil.splitScheme(link)
    if (couple.first != REFERENCE_SCHEME_NAME) return null

    return readReferenceData(couple.second)
  }

  /**
   * Never returns null, so any path after the scheme, even an empty one, is accepted.
   */
  private fun readReferenceData(urlPath: String): ReferenceData? = ReferenceData(urlPath)

  fun extractExternalDocumentationUrls(json: JsonObject, language: SourceLanguage): List<@NlsSafe String> {
    // No platform name is needed to read the external URL, and a null URL gives an empty list.
    val url = Xcode12DocumentationHtmlBuilder(json, language, null).getExternalDocumentationUrl()
    return listOfNotNull(url)
  }

  data class ReferenceData(private val ref: String) {
    val url: String = "$REFERENCE_SCHEME_NAME://$ref"

    internal fun getXcodeUuid(language: SourceLanguage): String {
      // The language-specific prefix from the builder followed by the raw path.
      return "${Xcode12DocumentationHtmlBuilder.xcodeDocumentationLinkPrefix(language)}$ref"
    }
  }

}
