/*
 * Renders one JSON documentation page as an HtmlChunk and works out the browser, Dash and
 * Xcode-viewer URLs for the same entry. The constructor reads the page's own identifier URL and
 * builds a map from reference id to Reference out of the "references" object. build() then appends
 * the article title, declaration, abstract, primary content sections, availability and external
 * link in that fixed order. Each step adds nothing when its JSON is missing. Content rendering is
 * recursive: paragraphs hold inline pieces, lists and asides hold nested content arrays, and
 * reference pieces are resolved through the map. Several URL choices branch on the installed Xcode
 * version.
 */
package com.jetbrains.cidr.documentation.db.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.HtmlChunk.tag
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.util.text.plus
import com.intellij.util.io.encodeUrlQueryParameter
import com.jetbrains.cidr.documentation.XcodeDocumentationProviderDelegate
import com.jetbrains.cidr.documentation.db.XcodeJsonLoader
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.xcode.Xcode

/**
 * platformName picks which entry of a declarations section to render; when it is null, the first
 * declaration is taken.
 */
class Xcode12DocumentationHtmlBuilder(
  json: JsonObject,
  language: SourceLanguage,
  private val platformName: String?,
) : XcodeDocumentationHtmlBuilder(json, language) {

  /**
   * The page's own id. It is used to look up the page's own Reference and to tell when a reference
   * points back at this page, in which case it is rendered without a link.
   */
  private val selfReferenceId: String? = json.getAsJsonObject("identifier")?.getStringPrimitiveValue("url")
  /**
   * Built once, during construction, in the JSON's key order. Entries whose object lacks a title
   * or url are left out, so a lookup miss can mean the reference is absent or incomplete.
   */
  private val references: Map<String, Reference> = collectReferences(json)

  /**
   * Returns null when no step appended anything, so callers can tell an empty page from a rendered
   * one. Declaration comes before abstract, and parameters end up after all content sections.
   */
  fun build(): HtmlChunk? {
    val htmlBuilder = HtmlBuilder()

    buildArticleNameIfNeeded(htmlBuilder)
    buildDeclaration(references, htmlBuilder)
    buildAbstractHtml(references, htmlBuilder)
    buildPrimaryContentSectionsHtml(references, htmlBuilder)
    buildAvailabilityHtml(htmlBuilder)
    buildExternalLink(htmlBuilder)

    return if (htmlBuilder.isEmpty) null
    else htmlBuilder.wrapWith(HtmlChunk.div().attr("class", "content"))
  }

  override fun getAppleDeveloperDocumentationUrl(): String? {
    // Uses the ref of the page's own reference. On Xcode 12.5 and later, getReferenceUrl may
    // already have replaced that ref with a hash for non-http urls.
    var appleDeveloperDocumentationUrl = selfReferenceId?.let { references[it] }?.let { "https://developer.apple.com" + it.ref }
    // On Xcode 13 or later, or when the lookup above found nothing, a selfReferenceId that starts
    // with documentationPrefix wins: the prefix is swapped for the site host and the rest of the
    // id is kept as the path.
    if (appleDeveloperDocumentationUrl == null || Xcode.getInstance().version.isOrGreaterThan(13)) {
      if (selfReferenceId != null && selfReferenceId.startsWith(documentationPrefix)) {
        appleDeveloperDocumentationUrl = selfReferenceId.replace(documentationPrefix, "https://developer.apple.com")
      }
    }
    return appleDeveloperDocumentationUrl
  }

  override fun getDashDocumentationUrl(): String? {
    val metadata = json.getAsJsonObject("metadata")
    var kind = metadata.getStringPrimitiveValue("symbolKind")
    // symbolKind goes through adjustKind. When symbolKind is absent, or adjustKind gives null,
    // roleHeading is used instead.
    kind = if (kind == null) metadata.getStringPrimitiveValue("roleHeading")
    else kind.adjustKind() ?: metadata.getStringPrimitiveValue("roleHeading")
    val title = metadata.getStringPrimitiveValue("title")?.encodeUrlQueryParameter()
    val uuid = getXcodeDocumentationEntryUuid()
    // A Dash URL needs all three values. Otherwise the bare encoded uuid is returned, which may
    // itself be null.
    return if (uuid != null && kind != null && title != null) {
      dashUrl(title, kind, uuid)
    }
    else uuid
  }

  override fun getXcodeViewerDocumentationUrl(): String? {
    // From Xcode 12.5 on, the viewer URL comes from the page identifier; older versions build it
    // from the entry uuid.
    return if (Xcode.getInstance().version.isOrGreaterThan(12, 5)) {
      getXcodeViewerDocumentationUrl_Xcode_12_5()
    }
    else getXcodeDocumentationEntryUuid()?.let { xcodeViewerUrl(it) }
  }

  private fun getXcodeDocumentationEntryUuid(): String? {
    // The variants lookup is preferred and the references lookup is the fallback. Whichever wins
    // is query-encoded before use.
    return (getUuidFromPaths(json.getArraySafe("variants")) ?: getUuidFromReferences(references))?.encodeUrlQueryParameter()
  }

  private fun getXcodeViewerDocumentationUrl_Xcode_12_5(): String? {
    val identifier = json.getAsJsonObject("identifier")
    val url = identifier?.getStringPrimitiveValue("url")
    val language = identifier?.getStringPrimitiveValue("interfaceLanguage")
    // When interfaceLanguage is present it is appended as a language query parameter; otherwise
    // the identifier URL is returned unchanged.
    return url?.let { if (language != null) "$it?language=$language" else it }
  }

  private fun getUuidFromReferences(references: Map<String, Reference>): String? {
    // The page's own Reference ref is tried first. Failing that, selfReferenceId with
    // documentationPrefix removed is used. Unlike getUuidFromPaths, no '/' separator is inserted
    // here.
    val documentationId = selfReferenceId?.let { references[it] }?.ref
                          ?: selfReferenceId?.takeIf { it.startsWith(documentationPrefix) }?.replace(documentationPrefix, "")
    return documentationId?.let { xcodeDocumentationLinkPrefix(language) + it }
  }

  private fun getUuidFromPaths(variants: JsonArray?): String? {
    if (variants == null) return null
    for (variant in variants) {
      val traits = variant.getArraySafe("traits")
      // Trait entries whose interfaceLanguage is unrecognised are dropped. A variant without
      // traits gets an empty list and so never matches.
      val languagesAvailable = traits?.mapNotNull { sourceLanguageFromJsonStringValue(it.getStringPrimitiveValue("interfaceLanguage")) }
                               ?: emptyList()
      if (languagesAvailable.contains(language)) {
        val paths = variant.getArraySafe("paths")
        // The first variant listing this builder's language decides the result. If that variant
        // has no paths, null is returned at once and later variants are not tried.
        val path = paths?.firstOrNull()?.asString ?: return null
        // Example: path "/a/b" gives prefix + '/' + "a/b". The trim stops a doubled slash from
        // appearing.
        val documentationId = StringUtil.trimLeading(path, '/')
        return xcodeDocumentationLinkPrefix(language) + '/' + documentationId
      }
    }
    return null
  }

  /**
   * Each named platform becomes one line. A platform with only a name shows just the name. "X"
   * introduced at "1.0" shows "X 1.0+", and with deprecatedAt "2.0" it shows "X 1.0-2.0
   * Deprecated". deprecatedAt is ignored when introducedAt is absent.
   */
  private fun buildAvailabilityHtml(htmlBuilder: HtmlBuilder) {
    val platforms = json.getAsJsonObject("metadata")?.getArraySafe("platforms") ?: return
    val body = HtmlBuilder()

    for (platformObject in platforms) {
      if (platformObject == null) continue

      val platformName = platformObject.getStringPrimitiveValue("name") ?: continue
      body.append(platformName)
      val platformIntroducedObject = platformObject.getStringPrimitiveValue("introducedAt")
      if (platformIntroducedObject != null) {
        body.append(" ").append(platformIntroducedObject)
        val platformDeprecatedObject = platformObject.getStringPrimitiveValue("deprecatedAt")
        if (platformDeprecatedObject != null) {
          body.append("-").append(platformDeprecatedObject).append(" ").append("Deprecated")
        }
        else {
          body.append("+")
        }
      }
      body.append(HtmlChunk.br())
    }

    // The Availability heading appears only when at least one platform had a name.
    if (body.isEmpty) return

    htmlBuilder.append(HtmlChunk.span("font-weight: bold").addText("Availability")).append(HtmlChunk.br())
      .append(body).append(HtmlChunk.br())
  }

  private fun buildExternalLink(htmlBuilder: HtmlBuilder) {
    val externalUrl = getExternalDocumentationUrl() ?: return

    htmlBuilder.append(wrapExternalUrl(externalUrl))
  }

  private fun buildArticleNameIfNeeded(htmlBuilder: HtmlBuilder) {
    val metadata = json.getAsJsonObject("metadata")

    // Only pages whose role is "article" get a title heading here; any other role skips this step.
    if (metadata.getStringPrimitiveValue("role") != "article") {
      return
    }

    val title = metadata.getStringPrimitiveValue("title")?.asHtmlChunk() ?: return

    htmlBuilder.append(title.asHeading())
  }

  private fun buildAbstractHtml(references: Map<String, Reference>, htmlBuilder: HtmlBuilder) {
    // Abstract pieces that are not objects, have no type, or render to null are skipped. Two
    // breaks separate the abstract from the content that follows.
    val abstract = json.getArraySafe("abstract") ?: return
    val builder = HtmlBuilder()

    for (abstractPiece in abstract) {
      if (abstractPiece is JsonObject) {
        val kind = abstractPiece.getStringPrimitiveValue("type") ?: continue
        builder.append(parseTextPiece(kind, abstractPiece, references) ?: continue)
      }
    }

    if (builder.isEmpty) return
    htmlBuilder.append(builder).append(HtmlChunk.br()).append(HtmlChunk.br())
  }

  private fun buildPrimaryContentSectionsHtml(references: Map<String, Reference>, htmlBuilder: HtmlBuilder) {
    // "content" sections are rendered in top-level-only mode. "parameters" sections are collected
    // apart and appended once after the loop, whatever their position in the array. Other kinds,
    // including declarations, are ignored here.
    val sectionsArray = json.get("primaryContentSections") as? JsonArray ?: return
    val parametersBuilder = HtmlBuilder()

    for (section in sectionsArray) {
      if (section !is JsonObject) continue
      val kind = section.kindValue ?: continue
      val chunk = when (kind) {
        "content" -> section.parseContent(references, true)
        "parameters" -> {
          val parameters = parseParameters(section, references)
          if (parameters != null) parametersBuilder.append(parameters)
          null
        }
        else -> null
      }
      htmlBuilder.append(chunk ?: continue)
    }

    htmlBuilder.append(parametersBuilder)
  }

  private fun buildDeclaration(references: Map<String, Reference>, htmlBuilder: HtmlBuilder) {
    val sectionsArray = json.get("primaryContentSections") as? JsonArray ?: return

    for (section in sectionsArray) {
      if (section !is JsonObject) continue
      if (section.kindValue != "declarations") continue

      // When a declarations section has no declaration matching platformName, the whole method
      // returns and later declarations sections are not examined. A declaration that renders to
      // null only skips its own section.
      val declaration = section.findCorrectDeclaration(platformName) ?: return
      htmlBuilder.append(declaration.parseDeclarationItem(references) ?: continue)
    }
  }

  /**
   * Builds name/content pairs, dropping entries that lack either part. It returns null when no
   * pair survives, so no empty Parameters heading is emitted.
   */
  private fun parseParameters(sectionJsonObject: JsonObject, references: Map<String, Reference>): HtmlChunk? {
    val parameters = sectionJsonObject.getArraySafe("parameters") ?: return null
    val result = parameters.mapNotNull {
      val jsonObject = it.asJsonObjectSafe() ?: return@mapNotNull null
      val name = jsonObject.getStringPrimitiveValue("name")?.asHtmlChunk() ?: return@mapNotNull null
      // false here means all of the parameter's content is rendered, not only the part under the
      // top-level anchor.
      val content = jsonObject.parseContent(references, false) ?: return@mapNotNull null
      name to content
    }

    if (result.isEmpty()) return null

    val parametersHeading = "Parameters".asHtmlChunk().asHeading()
    val table = wrapTitledTextToHtmlTable(result, false) ?: return parametersHeading
    return parametersHeading + table
  }

  /**
   * A declaration matches when its "platforms" list contains platformName, compared ignoring case.
   * With a null platformName, the first element is taken.
   */
  private fun JsonObject.findCorrectDeclaration(platformName: String?): JsonObject? {
    val declarations = getArraySafe("declarations") ?: return null
    return declarations.find {
      if (platformName == null) return@find true

      it.asJsonObjectSafe()?.getArraySafe("platforms")?.asStringList()?.any { platform -> StringUtil.equalsIgnoreCase(platform, platformName) } == true
    }?.asJsonObjectSafe()
  }

  private fun JsonObject.parseDeclarationItem(references: Map<String, Reference>): HtmlChunk? {
    val tokens = getArraySafe("tokens") ?: return null
    val result = HtmlBuilder()

    // Tokens without text are skipped. Keywords and identifiers are shown bold, type identifiers
    // become reference links, and every other token kind is shown as plain text.
    for (token in tokens) {
      val it = token.asJsonObjectSafe() ?: continue
      val kind = it.kindValue
      val text = it.textValue?.asHtmlChunk() ?: continue
      when (kind) {
        "keyword" -> result.append(text.bold())
        "identifier" -> result.append(text.bold())
        "typeIdentifier" -> {
          val referenceId = it.identifierValue
          val typeIdentifierText = it.textValue
          // An unknown or missing reference id falls back to the token's own text inside
          // getReferenceText.
          val referenceText = getReferenceText(references, referenceId, typeIdentifierText, true) ?: continue
          result.append(referenceText)
        }
        else -> result.append(text)
      }
    }

    if (result.isEmpty) return null
    return result.wrapWith(HtmlChunk.div().attr("class", "definition")) + HtmlChunk.br()
  }

  private fun collectReferences(json: JsonObject): Map<String, Reference> {
    val result = LinkedHashMap<String, Reference>()
    val references = json.get("references") as? JsonObject ?: return result
    for ((refId, refObjectJson) in references.entrySet()) {
      val referenceObject = refObjectJson.asJsonObjectSafe() ?: continue
      val reference = Reference.create(referenceObject) ?: continue
      result[refId] = reference
    }
    return result
  }

  private fun JsonObject?.parseContent(
    references: Map<String, Reference>,
    renderTopLevelContentOnly: Boolean = false,
    renderBrakesBetweenParagraphs: Boolean = true,
  ): HtmlChunk? {
    return this?.getArraySafe("content")?.parseContent(renderTopLevelContentOnly, references, renderBrakesBetweenParagraphs)
  }

  private fun Iterable<JsonElement>.parseContent(
    renderTopLevelContentOnly: Boolean,
    references: Map<String, Reference>,
    renderBrakesBetweenParagraphs: Boolean,
  ): HtmlChunk? {
    val result = HtmlBuilder()
    // Example in top-level mode: [paragraph, heading anchor "0", paragraph, heading anchor "2",
    // paragraph]. The first paragraph is skipped because no anchor has been seen yet. The heading
    // "0" and the paragraph after it are rendered. The heading "2" and everything after it are
    // skipped until another anchor-0 heading appears.
    var currentAnchor: Int? = null
    for (contentPiece in this) {
      if (renderTopLevelContentOnly) {
        val newCurrentAnchor = contentPiece.asJsonObjectSafe().parseAnchor()
        currentAnchor = newCurrentAnchor ?: currentAnchor
        // Only pieces under the top-level anchor (0) are rendered
        if (currentAnchor != 0) {
          continue
        }
      }
      val piece = contentPiece as? JsonObject ?: continue
      val kind = piece.getStringPrimitiveValue("type")
      val parsedContentPiece = parseContentPiece(kind, piece, references, renderBrakesBetweenParagraphs) ?: continue
      result.append(parsedContentPiece)
    }
    return if (result.isEmpty) null else result.toFragment()
  }

  private fun JsonObject?.parseAnchor(): Int? {
    val anchor = this?.getStringPrimitiveValue("anchor") ?: return null
    if (this.getStringPrimitiveValue("type") != "heading") return null
    // Only headings count as anchors. An anchor string that is not a number parses to the default
    // 0, so it is treated as top-level.
    return StringUtil.parseInt(anchor, 0)
  }

  private fun parseContentPiece(
    kind: String?,
    piece: JsonObject,
    references: Map<String, Reference>,
    renderBrakesBetweenParagraphs: Boolean,
  ): HtmlChunk? {
    return when (kind) {
      "heading" -> piece.parseHeading()
      "unorderedList", "orderedList" -> piece.parseUnorderedList(references)
      "aside" -> {
        // An aside missing either its content or its style is dropped. The style string,
        // capitalized, becomes the aside's heading.
        val content = piece.parseContent(references) ?: return null
        val type = piece.getStringPrimitiveValue("style") ?: return null
        val title = type.capitalize().asHtmlChunk().asHeading()
        title + content
      }
      "codeListing" -> piece.parseCodeListing()
      "paragraph" -> piece.parseParagraph(references, renderBrakesBetweenParagraphs)
      else -> null
    }
  }

  private fun JsonObject.parseCodeListing(): HtmlChunk? {
    val listing = getArraySafe("code")?.asStringList() ?: return null
    // The lines of the code listing are joined with br elements inside pre, within a one-cell
    // table that has a background color and border style.
    return HtmlChunk.tag("table")
      .attr("bgcolor", "#" + toColorHexString(CODE_LISTING_BG_COLOR))
      .attr("style", codeListingBorderStyle())
      .child(
        HtmlChunk.tag("tr").child(
          HtmlChunk.tag("td").child(
            HtmlChunk.tag("code").child(
              HtmlChunk.tag("pre").child(
                HtmlBuilder().apply { listing.forEachIndexed { i, line -> if (i > 0) br(); append(line) } }.toFragment()
              )
            )
          )
        )
      )
  }

  private fun JsonObject.parseHeading(): HtmlChunk? {
    return textValue?.asHtmlChunk()?.asHeading()
  }

  private fun JsonObject.parseUnorderedList(references: Map<String, Reference>): HtmlChunk? {
    val items = getArraySafe("items") ?: return null
    val builder = HtmlBuilder()
    for (item in items) {
      val content = item.asJsonObjectSafe() ?: continue
      // Items are rendered without paragraph breaks, and items with no renderable content are
      // dropped. Ordered lists go through this same path, so they are emitted as ul too.
      val itemContent = content.parseContent(references, renderBrakesBetweenParagraphs = false) ?: continue
      builder.append(HtmlChunk.tag("li").child(itemContent))
    }
    if (builder.isEmpty) return null
    return builder.wrapWith("ul") + HtmlChunk.br()
  }

  /**
   * shouldAddBrake adds two breaks after the paragraph. Inline strong and emphasis pieces reuse
   * this method with false so they stay inline.
   */
  private fun JsonObject.parseParagraph(references: Map<String, Reference>, shouldAddBrake: Boolean = true): HtmlChunk? {
    val elements = get("inlineContent") as? JsonArray ?: return null
    val builder = HtmlBuilder()
    for (it in elements) {
      val inlineContentPiece = it.asJsonObjectSafe() ?: continue
      val type = inlineContentPiece.getStringPrimitiveValue("type") ?: continue
      val parsedText = parseTextPiece(type, inlineContentPiece, references) ?: continue
      builder.append(parsedText)
    }
    if (builder.isEmpty) return null
    if (shouldAddBrake) {
      builder.append(HtmlChunk.br())
      builder.append(HtmlChunk.br())
    }
    return builder.toFragment()
  }

  private fun parseTextPiece(
    type: String,
    jsonObject: JsonObject,
    references: Map<String, Reference>,
  ): HtmlChunk? {
    return when (type) {
      "text" -> jsonObject.textValue?.asHtmlChunk()
      "strong" -> jsonObject.parseParagraph(references, false)?.bold()
      "emphasis" -> jsonObject.parseParagraph(references, false)?.let {
        if (it.toString() == "displayName") HtmlChunk.text("n")
        else it
      }
      "codeVoice" -> jsonObject.getStringPrimitiveValue("code")?.asHtmlChunk()
      "reference" -> {
        val referenceId = jsonObject.identifierValue
        // A missing isActive counts as active. Inactive references render as their title only,
        // with no link.
        val isActive = jsonObject.getBooleanSafe("isActive") != false
        getReferenceText(references, referenceId, null, isActive)
      }
      "link" -> {
        val title = jsonObject.getStringPrimitiveValue("title")?.asHtmlChunk()
        val url = jsonObject.getStringPrimitiveValue("destination")
        // With no title the link yields null; with no destination it yields the plain title.
        externalLink(title, url)
      }
      else -> {
        // Unknown piece types are logged and dropped, so the remaining pieces still render.
        LOG.warn("Unknown text piece type '" + type + "'")
        null
      }
    }
  }

  private fun getReferenceText(
    references: Map<String, Reference>,
    referenceId: String?,
    text: String?,
    isActive: Boolean,
  ): HtmlChunk? {
    if (referenceId == null) return text?.asHtmlChunk()
    val reference = references[referenceId] ?: return text?.asHtmlChunk()
    if (!isActive) return reference.title
    // The comparison ignores any '#' fragment. For example, a reference id "p#s" on page "p"
    // renders as plain text through simpleRender, while a reference to any other page becomes a
    // link.
    return if (urlWithoutAnchor(referenceId) == selfReferenceId) reference.simpleRender(text) else reference.render(text)
  }

  /**
   * simpleRender prefers the caller's alternative text over the reference title. render links http
   * refs directly and resolves any other ref through ReferenceData.
   */
  private class TextReference(title: HtmlChunk, url: String) : Reference(title, url) {
    override fun simpleRender(alternativeText: String?): HtmlChunk = alternativeText?.asHtmlChunk() ?: title
    override fun render(alternativeText: String?): HtmlChunk? {
      val refText = simpleRender(alternativeText)
      if (ref.startsWith("http")) {
        return externalLink(refText, ref)
      }
      val url = XcodeDocumentationProviderDelegate.ReferenceData(ref).url
      return externalLink(refText, url)
    }
  }

  /**
   * Holds the display title and the ref string (a raw url or a hashed id) that link rendering is
   * built from.
   */
  private abstract class Reference(val title: HtmlChunk, val ref: String) {

    abstract fun simpleRender(alternativeText: String?): HtmlChunk?

    abstract fun render(alternativeText: String?): HtmlChunk?

    companion object {

      // Returns null unless the JSON has both a title and a url, which is why such entries never
      // reach the references map.
      fun create(json: JsonObject): Reference? {
        val title = json.getStringPrimitiveValue("title")?.asHtmlChunk() ?: return null
        val ref = getReferenceUrl(json) ?: return null
        return TextReference(title, ref)
      }

      private fun getReferenceUrl(json: JsonObject): String? {
        val rawUrl = json.getStringPrimitiveValue("url") ?: return null
        // On Xcode 12.5 and later, non-http urls are replaced by XcodeJsonLoader.xcodeUrlHash.
        // Older versions, and http urls, keep the raw value.
        if (!rawUrl.startsWith("http") && !Xcode.getInstance().version.lessThan(12, 5)) return XcodeJsonLoader.xcodeUrlHash(rawUrl)
        return rawUrl
      }
    }
  }

  companion object {

    private val LOG = Logger.getInstance(Xcode12DocumentationHtmlBuilder::class.java)

    private const val documentationPrefix = "doc://com.apple.documentation"

    /**
     * With isVertical, each row is a single cell with the name as a heading above the text.
     * Otherwise the name sits in a nowrap monospace left cell and the text in the right cell.
     * Returns null when there are no rows.
     */
    private fun wrapTitledTextToHtmlTable(rows: List<Pair<HtmlChunk, HtmlChunk>>, isVertical: Boolean): HtmlChunk? {
      val builder = HtmlBuilder()
      for ((sectionName, sectionHtml) in rows) {
        val chunk = if (isVertical) {
          tag("tr").attr("valign", "top").child(
            tag("td").attr("valign", "top").children(sectionName.asHeading(), sectionHtml)
          )
        }
        else {
          tag("tr").children(
            tag("td")
              .attr("style", "white-space:nowrap; padding-right:10px")
              .attr("valign", "top").child(tag("tt").child(sectionName)),
            tag("td").attr("valign", "top").child(sectionHtml)
          )
        }
        builder.append(chunk)
      }

      if (builder.isEmpty) return null
      return builder.wrapWith(tag("table"))
    }

    private fun String.asHtmlChunk(): HtmlChunk {
      return HtmlChunk.text(this)
    }

    private fun HtmlChunk.asHeading(): HtmlChunk {
      // A heading is the chunk in bold followed by a line break, not an h-tag.
      return bold() + HtmlChunk.br()
    }

    private fun urlWithoutAnchor(url: String): String {
      val idx = url.indexOf('#')
      return if (idx >= 0) url.substring(0, idx) else url
    }

    private fun externalLink(title: HtmlChunk?, url: String?): HtmlChunk? {
      if (title == null) return null
      if (url == null) return title
      return HtmlChunk.link(url, title)
    }

    /**
     * The when is exhaustive over SourceLanguage, so adding a language value requires adding a
     * branch here.
     */
    internal fun xcodeDocumentationLinkPrefix(language: SourceLanguage): String = when (language) {
      SourceLanguage.SWIFT -> "ls"
      SourceLanguage.OBJC -> "lc"
      SourceLanguage.JS -> "ld"
    }
  }
}
