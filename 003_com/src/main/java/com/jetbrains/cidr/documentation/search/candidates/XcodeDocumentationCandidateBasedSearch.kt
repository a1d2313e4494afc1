/*
 * Finds the Xcode documentation JSON entry that best fits a PSI element, trying the element's own
 * source language first and then its fallback language. At object initialization one index per
 * language, Swift and Objective-C, is read from the documentation cache directory. For each
 * candidate, searchByLanguage looks up JSON entries in that language's index by entity type and
 * name. It scores each entry with checkBase, and with checkAdvanced only when checkBase prefers
 * it. A result preferred by both checks is returned at once; otherwise the best kept match is
 * returned.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.NotNullComputable
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.documentation.XcodeDocumentationProvider
import com.jetbrains.cidr.documentation.db.XcodeJsonLoader
import com.jetbrains.cidr.documentation.db.json.asStringList
import com.jetbrains.cidr.documentation.db.json.isDocumentationAvailableForPlatform
import com.jetbrains.cidr.documentation.search.LanguageEntityType
import com.jetbrains.cidr.documentation.search.SearchResult
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.documentation.search.usrs.XcodeDocumentationUsrInfo
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * Provides the search functionality to find an appropriate documentation for the provided
 * Psi element. It uses [XcodeDocumentationCandidateInfo]s with other heuristics to find the most
 * appropriate documentation (including cross-language documentation).
 */
object XcodeDocumentationCandidateBasedSearch {

  /**
   * Compares PSI parameter types with the type names from the Xcode documentation; `null` if unavailable
   */
  private val typesComparator = XcodeDocumentationCandidateBasedSearchHelper.findTypesComparator()

  /**
   * Shared helper that performs the USR, container-name, description and parameter-name extraction
   * checks on JSON entries.
   */
  private val jsonDocumentationHelper = XcodeDocumentationJsonCheckHelper.instance

  /**
   * Filled eagerly when the object is first used; searchByLanguage reads it with !!, so a searched
   * language must be one of these two keys.
   */
  private val indexes = hashMapOf(
    SourceLanguage.SWIFT to loadIndex(SourceLanguage.SWIFT),
    SourceLanguage.OBJC to loadIndex(SourceLanguage.OBJC)
  )

  /**
   * @property found the documentation entry matches the candidate
   * @property preferred the match is good enough to be preferred over other ones
   */
  data class CheckResult(
    val found: Boolean,
    val preferred: Boolean)

  /**
   * Found means the JSON matches a USR exactly or matches the container name, and is available for
   * the platform. Preferred also needs a non-empty description, but only for method, property and
   * subscript candidates, so a class candidate matched by USR is preferred even with an empty
   * description.
   */
  private fun checkBase(
    activePlatformName: String?,
    usrSet: Set<String>,
    json: JsonObject,
    candidateInfo: XcodeDocumentationCandidateInfo): CheckResult {
    val containerName = candidateInfo.containerName

    val languageEntityType = candidateInfo.languageEntityType
    val descriptionCheckRequired =
      languageEntityType == LanguageEntityType.InstanceMethod
      || languageEntityType == LanguageEntityType.TypeMethod
      || languageEntityType == LanguageEntityType.InstanceProperty
      || languageEntityType == LanguageEntityType.TypeProperty
      || languageEntityType == LanguageEntityType.InstanceSubscript

    // Short-circuits, so the description is read only for the member kinds listed above.
    val isDescriptionNotEmpty = !descriptionCheckRequired || jsonDocumentationHelper.checkDescriptionNotEmpty(
      json)

    val isJsonCorrect = (jsonDocumentationHelper.exactUSRMatch(json, usrSet)
                         || jsonDocumentationHelper.containerNameMatch(json, containerName))
                        && json.isDocumentationAvailableForPlatform(activePlatformName)

    val isPreferred = isJsonCorrect && isDescriptionNotEmpty

    return CheckResult(isJsonCorrect, isPreferred)
  }

  /**
   * Runs only after checkBase has preferred the entry. Generic names must match first; parameter
   * types matching without container resolution give found and preferred, while matching only with
   * resolution gives found alone.
   */
  private fun checkAdvanced(
    activePlatformName: String?,
    json: JsonObject,
    candidateInfo: XcodeDocumentationCandidateInfo,
    sourceLanguage: SourceLanguage
  ): CheckResult {
    //no types comparison present => no additional binding verification performed => never prefer
    if (typesComparator == null)
      return CheckResult(false, false)

    val isGenericAttributeNamesMatch = checkGenericAttributeNames(activePlatformName, json, candidateInfo)
    if (isGenericAttributeNamesMatch) {
      val isParameterTypesMatch = checkCallableParameterTypes(json, activePlatformName, candidateInfo, sourceLanguage, resolveTypesAsContainers = false)

      if (isParameterTypesMatch)
        return CheckResult(true, true)

      //retry with types resolution enabled; such a match is found, but not preferred
      val isParameterBaseTypesMatch = checkCallableParameterTypes(json, activePlatformName, candidateInfo, sourceLanguage, resolveTypesAsContainers = true)

      if (isParameterBaseTypesMatch)
        return CheckResult(true, false)
    }

    return CheckResult(false, false)
  }

  private fun checkGenericAttributeNames(activePlatformName: String?,
                                         json: JsonObject,
                                         candidateInfo: XcodeDocumentationCandidateInfo): Boolean {
    // A null list means the candidate puts no constraint on generics; otherwise list equality is
    // used, so order and count must agree exactly.
    val genericAttributeNames = candidateInfo.genericAttributeNames
    val isGenericAttributeNamesMatch = if (genericAttributeNames == null) {
      true
    } else {
      // Returns an empty list when the JSON has no generics, so an empty candidate list matches
      // such an entry and a non-empty one does not.
      val xcodeAttributeNames = getBestGenericAttributes(json, activePlatformName)
      genericAttributeNames == xcodeAttributeNames
    }
    return isGenericAttributeNamesMatch
  }

  private fun checkCallableParameterTypes(json: JsonObject,
                                          activePlatformName: String?,
                                          candidateInfo: XcodeDocumentationCandidateInfo,
                                          sourceLanguage: SourceLanguage,
                                          resolveTypesAsContainers: Boolean): Boolean {
    // Both a null list here and two empty lists give true, since zip of empty lists passes all.
    val typePsiElements = candidateInfo.parameterTypePsiElements
                          ?: return true //method or property without arguments

    val xcodeParameterTypeNames = jsonDocumentationHelper.extractParameterTypeNames(json, activePlatformName)

    // A differing parameter count rejects the entry before any type comparison.
    return if (typePsiElements.size != xcodeParameterTypeNames.size) {
      false
    } else {
      typePsiElements.zip(xcodeParameterTypeNames)
        .all { (parameterPsiElement, xcodeTypeText) ->
          typesComparator?.isTypesEqual(parameterPsiElement, xcodeTypeText, sourceLanguage, resolveTypesAsContainers) ?: false
        }
    }
  }

  /**
   * Entry point for PSI callers; the source language is computed inside a read action because it
   * reads the PSI element.
   */
  @JvmStatic
  fun search(candidates: List<XcodeDocumentationCandidateInfo>,
             usrList: List<XcodeDocumentationUsrInfo>,
             targetElement: PsiElement): SearchResult? {
    val originalLanguage = ApplicationManager.getApplication().runReadAction(NotNullComputable { SourceLanguage.of(targetElement) })

    // The USRs become an ordered set, dropping duplicates, for exact-match checks in checkBase.
    val usrSet = usrList.mapTo(LinkedHashSet()) { it.usr }
    val platformName = XcodeDocumentationCandidateBasedSearchHelper.getPlatformName(targetElement)
    return search(candidates, usrSet, platformName, originalLanguage)
  }

  fun search(candidates: List<XcodeDocumentationCandidateInfo>,
             usrSet: Set<String>,
             platformName: String?,
             originalLanguage: SourceLanguage): SearchResult? {
    val originalLanguageResult = searchByLanguage(candidates, platformName, usrSet, originalLanguage)

    // The fallback language is searched only when the original language finds nothing; a null
    // fallback gives null.
    return originalLanguageResult ?:
           SourceLanguage.getFallbackLanguage(originalLanguage)?.let { fallbackLanguage ->
             searchByLanguage(candidates, platformName, usrSet, fallbackLanguage)
           }
  }

  /**
   * Loads the index, given the `language`
   */
  private fun loadIndex(language: SourceLanguage): Array<Entry> {
    val entries = ArrayList<Entry>()
    // Each line holds three NUL-separated fields: query, numeric entity type and request key.
    val languageEntryFile = File(XcodeJsonLoader.DOCUMENTATION_CACHE_DIR, "${language.id}.txt")
    // Only reports a missing file with its path as the message; reading is still attempted
    // afterwards.
    XcodeDocumentationProvider.LOG.assertTrue(languageEntryFile.exists(), languageEntryFile)

    languageEntryFile.forEachLine {
      // Destructuring fails on lines with fewer than three fields, extra fields are ignored, and a
      // non-numeric type field throws in toInt.
      val (query, typeInfo, requestKey) = it.split('\u0000')

      //entries with an unknown entity type are kept with a null type
      val type = LanguageEntityType.findType(typeInfo.toInt())
      if (type == null) {
        XcodeDocumentationProvider.LOG.warn("Skipping entity type for $query: ${typeInfo.toInt()}")
      }

      val entry = Entry(query, type, requestKey)
      entries.add(entry)
    }

    // Entries stay in file order; nothing here sorts them.
    return entries.toTypedArray()
  }

  /**
   * Walks the generics entries in JSON order and returns the parameters of the first entry whose
   * platforms accept the platform name. That result is null if the entry lacks value.parameters; a
   * missing generics array or no accepting entry gives an empty list.
   */
  private fun getBestGenericAttributes(json: JsonObject,
                                       platformName: String?): List<String>? {
    val genericAttributePlatformEntries: JsonArray? =
      (json.get("attributes") as? JsonObject)?.get("generics") as? JsonArray

    val genericAttributePlatformEntryList = genericAttributePlatformEntries ?: return emptyList()
    // Every element is treated as a JsonObject; a non-object element fails the cast during
    // iteration.
    @Suppress("UNCHECKED_CAST")
    for (genericAttributeEntry in genericAttributePlatformEntryList as Iterable<JsonObject>) {

      val entryPlatformNames = (genericAttributeEntry.get("platforms") as? JsonArray)
        ?.asStringList()

      val isNotNeutralPlatform = isDocumentationAvailableForPlatform(platformName, entryPlatformNames)

      if (isNotNeutralPlatform) {
        val genericAttributeValueEntries =
          ((genericAttributeEntry.get("value") as? JsonObject)?.get("parameters") as? JsonArray)
            ?.asStringList()

        return genericAttributeValueEntries
      }
    }

    //no entry for this particular platform
    return emptyList()
  }

  /**
   * Keeps two tiers of fallback: possibleMatching from checkAdvanced and possibleMatchPreliminary
   * from checkBase. Cancellation is checked per candidate and per JSON, so long lookups stop
   * promptly.
   */
  private fun searchByLanguage(candidates: List<XcodeDocumentationCandidateInfo>,
                               platformName: String?,
                               usrSet: Set<String>,
                               language: SourceLanguage): SearchResult? {
    var possibleMatchPreliminary: SearchResult? = null
    var possibleMatching: SearchResult? = null

    for (candidateInfo in candidates) {
      val languageEntityType = candidateInfo.languageEntityType

      ProgressManager.checkCanceled()
      val result = XcodeJsonLoader.instance.lookUpJsonsByQuery(indexes[language]!!,
                                                               languageEntityType,
                                                               candidateInfo.name)

      for (json in result) {
        ProgressManager.checkCanceled()
        val (foundAbsoluteMatch, foundAbsoluteMatching) = checkBase(platformName, usrSet, json, candidateInfo)
        // Because checkAdvanced runs only on a base-preferred entry, an additional match always
        // implies a preferred base match.
        val (foundAdditionalMatch, foundAdditionalMatching) =
          if (foundAbsoluteMatching)
            checkAdvanced(platformName, json, candidateInfo, language)
          else
            CheckResult(false, false)

        val searchResult = SearchResult(json, languageEntityType, language)

        // Example: entry A is base-found only and is kept as preliminary; B is base-preferred with
        // an advanced found-only match and becomes possibleMatching; C is preferred by both and is
        // returned immediately.
        if (foundAbsoluteMatching && foundAdditionalMatching) {
          return searchResult
        }

        //a preferred match replaces the previous one, a merely found match is kept only if it is the first
        if (foundAdditionalMatching || (foundAdditionalMatch && possibleMatching == null)) {
          possibleMatching = searchResult
        } else if (foundAbsoluteMatching || (foundAbsoluteMatch && possibleMatchPreliminary == null)) {
          possibleMatchPreliminary = searchResult
        }
      }
    }

    // Any advanced-tier match beats every base-tier match, whatever order they were found in.
    if (possibleMatching != null) {
      return possibleMatching
    } else if (possibleMatchPreliminary != null) {
      return possibleMatchPreliminary
    }

    return null
  }

  /**
   * @property type can be `null`, if it is not known in this documentation
   *   provider instance entity type model
   */
  data class Entry(
    val query: String,
    val type: LanguageEntityType?,
    val requestKey: String
  ) : Comparable<Entry> {

    //longer queries go first, queries of the same length are ordered lexicographically
    override fun compareTo(other: Entry): Int {
      // Example: "abc" sorts before "ab" because it is longer, and "ab" sorts before "ac" by
      // string order.
      if (query.length < other.query.length)
        return 1
      if (query.length > other.query.length)
        return -1

      return query.compareTo(other.query)
    }
  }
}
