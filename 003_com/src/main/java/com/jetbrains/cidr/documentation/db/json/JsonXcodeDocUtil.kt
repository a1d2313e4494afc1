/*
 * Helpers for reading Xcode documentation JSON through Gson and for turning parts of it into HTML.
 * Most typed accessors cast leniently, so a missing key or a value of the wrong JSON type yields
 * null instead of an exception. A few list helpers cast each element and do throw on unexpected
 * shapes. String reads strip invisible characters, links are built on the Apple documentation
 * host, and platform filters decide whether an entry is shown for the platform the user picked.
 */
package com.jetbrains.cidr.documentation.db.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.jetbrains.cidr.documentation.search.SourceLanguage
import java.awt.Color

/**
 * Light and dark theme variants of the code listing background; in both themes the border below is
 * a shade darker than this background.
 */
internal val CODE_LISTING_BG_COLOR = JBColor(Gray._220, Gray._70)
internal val CODE_LISTING_BORDER_COLOR = JBColor(Gray._200, Gray._60)

internal const val APPLE_DOCUMENTATION_URL = "https://developer.apple.com"

// maps the shortened keys of the documentation json to the full parameter names
internal val JSON_PARAMETERS_TRANSLATION_MAP = mapOf(
  "ab" to "adoptedBy",
  "al" to "altText",
  "ae" to "appExtension",
  "at" to "attributes",
  "y" to "available",
  "v" to "availability",
  "b" to "beta",
  "cg" to "category",
  "c" to "children",
  "cl" to "codeListing",
  "co" to "conformance",
  "cs" to "constraints",
  "cd" to "containerID",
  "x" to "content",
  "cr" to "current",
  "d" to "declaration",
  "de" to "deprecated",
  "ds" to "deprecationSummary",
  "o" to "discussion",
  "n" to "displayName",
  "g" to "generics",
  "h" to "height",
  "i" to "id",
  "is" to "ids",
  "im" to "importStatement",
  "in" to "inheritance",
  "ir" to "introduced",
  "ro" to "readonly",
  "it" to "isTypedef",
  "k" to "kind",
  "l" to "language",
  "ls" to "languages",
  "mp" to "mediaOutput",
  "ms" to "message",
  "md" to "module",
  "nm" to "name",
  "nt" to "nestedTypes",
  "of" to "operator_fixity",
  "op" to "optional",
  "pr" to "parameters",
  "pa" to "parent",
  "pt" to "paths",
  "p" to "platform",
  "ps" to "platforms",
  "px" to "protocolExtension",
  "pm" to "protocolImplementation",
  "pd" to "pid",
  "f" to "references",
  "rv" to "returnValue",
  "r" to "role",
  "1x" to "scale1x",
  "2x" to "scale2x",
  "sa" to "seeAlso",
  "s" to "symbols",
  "tb" to "table",
  "t" to "title",
  "ur" to "url",
  "u" to "usr",
  "vl" to "value",
  "vr" to "variants",
  "w" to "width",
  "a" to "abstract"
)

/**
 * Joins the unpadded hex digits of red, green and blue with no prefix, so (200, 200, 200) gives
 * "c8c8c8".
 */
internal fun toColorHexString(color: Color): String {
  return with(color) { listOf(red, green, blue).joinToString("") { Integer.toHexString(it) } }
}

/**
 * Inline CSS fragment for a one-pixel solid border in the code listing border color.
 */
internal fun codeListingBorderStyle(): String {
  return "border-style: solid; border-width: 1px; border-color: ${toColorHexString(CODE_LISTING_BORDER_COLOR)}"
}

/**
 * first() throws NoSuchElementException on an empty array, while a first element of another type
 * yields null.
 */
internal inline fun <reified T : JsonElement> JsonArray.getFirstAs() = first() as? T

internal inline fun <reified T : JsonElement> JsonObject.getObjectProperty(property: String): T? {
  return get(property) as? T
}

/**
 * Unchecked cast of the same array, so elements are not checked against T until they are used.
 */
internal inline fun <T : JsonElement?> JsonArray.asListOf() = this as Iterable<T>

/**
 * Equivalent to [JsonObject.getObjectProperty] but allows to access nested objects
 * without checking if each element of chain of objects is null
 */
internal inline fun <reified T : JsonElement> JsonObject.getObjectProperty(vararg objectsNamesPath: String): T? {
  // The walk starts at the receiver, so an empty path returns this object when it matches T. Any
  // missing key or non-object step makes the rest of the walk null.
  var result: JsonElement? = this
  for (name in objectsNamesPath) {
    result = (result as? JsonObject)?.get(name)
  }
  return result as? T
}

/**
 * Each element is cast to JsonPrimitive, so a nested object or array throws ClassCastException.
 * Numbers and booleans are dropped because asString() returns null for them.
 */
internal fun JsonArray.asStringList() = mapNotNull { (it as JsonPrimitive).asString() }

internal fun JsonObject.getIntPrimitiveValue(name: String): Int? {
  // Only numeric primitives count, so a quoted "5" or a missing key returns null.
  val number = get(name) as? JsonPrimitive
  return if (number != null && number.isNumber) number.asNumber?.toInt()
  else null
}

/**
 * These three read a string field from an object element and give null for arrays, primitives or
 * JsonNull.
 */
internal val JsonElement.textValue: String?
  get() = getStringPrimitiveValue("text")

internal val JsonElement.kindValue: String?
  get() = getStringPrimitiveValue("kind")

internal val JsonElement.identifierValue: String?
  get() = getStringPrimitiveValue("identifier")

internal fun JsonElement.getStringPrimitiveValue(primitiveName: String): String? {
  val element = asJsonObjectSafe() ?: return null
  return (element.get(primitiveName) as? JsonPrimitive)?.asString()
}

internal fun JsonObject.getBooleanSafe(primitiveName: String): Boolean? {
  return (get(primitiveName) as? JsonPrimitive)?.asBoolean()
}

internal fun JsonElement.getArraySafe(elementName: String): JsonArray? {
  val element = asJsonObjectSafe() ?: return null
  return element[elementName] as? JsonArray
}

internal fun JsonElement.asJsonObjectSafe(): JsonObject? {
  return this as? JsonObject
}

// string value with all control and other invisible characters removed
internal fun JsonPrimitive.asString(): String? {
  return if (isString)
    asString.replace("\\p{C}".toRegex(), "")
  else
    null
}

internal fun JsonPrimitive.asBoolean(): Boolean? {
  // Only real JSON booleans convert; the string "true" gives null.
  return if (isBoolean)
    asBoolean
  else
    null
}

internal fun JsonObject.getTitle(): String? {
  // The title is an object, and its "content" string is the returned text.
  return (get("title") as? JsonObject)?.extractContent()
}

internal fun buildLinkUrl(path: String?, language: SourceLanguage? = null): String? {
  return path?.let {
    StringUtil.join(APPLE_DOCUMENTATION_URL, "/", path,
                    if (language == SourceLanguage.OBJC) "?language=objc" else "")
  }
}

internal fun JsonObject.extractPath(): String? {
  // Only the first entry of "paths" is used. An empty array throws from first(), and a non-string
  // first entry gives null.
  return (get("paths") as? JsonArray)?.first()?.let { (it as? JsonPrimitive)?.asString() }
}

internal fun JsonObject.extractContent(): String? {
  return getStringPrimitiveValue("content")
}

internal fun JsonObject.extractId(): Int? {
  return getIntPrimitiveValue("id")
}

internal fun isPlatformSupported(activePlatformName: String?, platformName: String): Boolean {
  // A null active platform means no filter, so every platform passes; otherwise the names must
  // match ignoring case.
  return activePlatformName?.run { StringUtil.equalsIgnoreCase(platformName, activePlatformName) } ?: true
}

/**
 * Method returns true, if documentation json object can be displayed after current platform is selected. For example:
 * If corresponding object attribute is [iphoneos iphonesimulator watchos watchsimulator]
 * then doc is shown if either iphoneos or watchos selected.
 * If corresponding object attribute is [null] or [xcode] or if no such attribute, then the doc is shown always.
 * Otherwise doc not shown.
 * @param activePlatformName current platform selected by user
 */
internal fun JsonObject.isDocumentationAvailableForPlatform(activePlatformName: String?): Boolean {
  // A missing or non-array "available" shows the entry. Each array element is cast to JsonObject
  // and throws otherwise, and elements without a string "platform" are dropped.
  val availableArray = this["available"] as? JsonArray ?: return true
  val platformNames = availableArray.mapNotNull { (it as JsonObject).getStringPrimitiveValue("platform") }
  return isDocumentationAvailableForPlatform(activePlatformName, platformNames)
}

internal fun isDocumentationAvailableForPlatform(
  activePlatformName: String?, availablePlatforms: List<String>?): Boolean {
  if (availablePlatforms == null) return true
  // An empty list, or a sole entry equal to "xcode" in any case, counts as all platforms; here the
  // entry is passed in the active-name slot, which only makes it a case-insensitive equality test.
  val isAllPlatformsSupported = availablePlatforms.isEmpty() ||
                                availablePlatforms.size == 1 && isPlatformSupported(availablePlatforms[0], "xcode")
  // Example: for ["iphoneos", "watchos"], active "WatchOS" passes, "macosx" fails and null passes.
  // For ["Xcode"], any active platform passes.
  return availablePlatforms.any { isPlatformSupported(activePlatformName, it) } || isAllPlatformsSupported
}
