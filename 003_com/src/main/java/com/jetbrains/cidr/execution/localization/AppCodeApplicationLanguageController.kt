/*
 * Lists the language and region choices for simulating localization when launching an app, and
 * turns a chosen pair into launch arguments. On first use the object gathers the fixed
 * pseudolanguages, the system's languages from NSLocale and all ISO countries, then indexes them
 * by id. The parse methods map stored ids back to options with default fallbacks, and the argument
 * method switches on the language kind.
 */
package com.jetbrains.cidr.execution.localization

import com.intellij.ui.mac.foundation.Foundation
import com.jetbrains.cidr.execution.localization.ApplicationLanguage.RealLanguage
import com.jetbrains.cidr.execution.localization.ApplicationLanguage.XcodePseudolanguage
import com.jetbrains.cidr.execution.localization.ApplicationRegion.ApplicationCountry
import java.util.Locale

object AppCodeApplicationLanguageController {

  /**
   * Hardcoded Xcode pseudolanguages, offered before the real system languages.
   */
  private val pseudolanguageOptions = listOf(
    XcodePseudolanguage.SystemLanguage,
    XcodePseudolanguage.IDELaunchSchemeLanguageDoubleLocalizedStrings,
    XcodePseudolanguage.IDELaunchSchemeLanguageRightToLeftLayoutDirection,
    XcodePseudolanguage.IDELaunchSchemeLanguageAccentedLatin,
    XcodePseudolanguage.IDELaunchSchemeLanguageBoundedString,
    XcodePseudolanguage.IDELaunchSchemeLanguageRLO
  )

  /**
   * Properties initialize in declaration order, so this must stay above availableLanguageOptions,
   * which reads it.
   */
  private val realLanguageOptions = getRealLanguageOptions()

  /**
   * Pseudolanguages come first, then real languages in the order NSLocale returns them.
   */
  val availableLanguageOptions = pseudolanguageOptions + realLanguageOptions

  /**
   * If two options share a languageId, associateBy keeps the last one.
   */
  private val languageIdToAvailableOptionMap = availableLanguageOptions.associateBy { option -> option.languageId }

  private val availableRegionsMap = getAvailableCountries().associateBy { it.id }

  /**
   * Builds a fresh list on each read, with the default region first and then the countries in
   * display-name order.
   */
  val availableRegions get() = listOf(ApplicationRegion.getDefault()) + availableRegionsMap.values

  private fun getRealLanguageOptions(): List<RealLanguage> {
    // Objective-C objects created by the query are released when the pool drains in the finally
    // block, even if the query throws.
    val pool = Foundation.NSAutoreleasePool()
    try {
      val systemLanguages = Foundation.NSArray(Foundation.invoke("NSLocale", "systemLanguages")).list
      return systemLanguages.mapNotNull { languageISOCodeId ->
        val languageISOCode = Foundation.toStringViaUTF8(languageISOCodeId) ?: return@mapNotNull null
        val locale = Locale.forLanguageTag(languageISOCode)
        val isRightToLeftDirected =
          Foundation.invoke("NSLocale", "characterDirectionForLanguage:", languageISOCodeId).toInt().toLong() == 2L
        RealLanguage(locale.displayName, languageISOCode, isRightToLeftDirected)
      }
    }
    finally {
      pool.drain()
    }
  }

  private fun getAvailableCountries(): List<ApplicationRegion> {
    // Country names are rendered in the JVM default locale, and the list is sorted by them.
    return Locale.getISOCountries().map { countryCode ->
      ApplicationCountry(countryCode, Locale("", countryCode).displayCountry)
    }.sortedBy { region -> region.displayName }
  }

  @JvmStatic
  fun parseLanguageOption(languageOptionId: String?): ApplicationLanguage {
    // A null or unknown id yields SystemLanguage.
    return languageIdToAvailableOptionMap[languageOptionId] ?: ApplicationLanguage.getDefault()
  }

  @JvmStatic
  fun parseRegion(regionISOCode: String?): ApplicationRegion {
    return availableRegionsMap[regionISOCode] ?: ApplicationRegion.getDefault()
  }

  /**
   * Translates application UI simulation instructions to cmd line arguments.
   */
  @JvmStatic
  fun getCmdLanguageAndRegionSimulationArguments(language: ApplicationLanguage, region: ApplicationRegion): List<String> {
    return when (language) {
      is RealLanguage -> {
        // With a non-default region, language "fr" and region "CA" produce "-AppleLanguages",
        // "(fr)", "-AppleTextDirection", "NO", "-AppleLocale", "fr_CA".
        val localeString = if (ApplicationRegion.isDefault(region)) language.languageId else getLocaleString(language.languageId, region.id)
        listOf(
          "-AppleLanguages", "(${language.languageId})",
          "-AppleTextDirection", if (language.isRightToLeftDirected) "YES" else "NO",
          "-AppleLocale", localeString,
        )
      }
      is XcodePseudolanguage.SystemLanguage -> {
        // With the default region, no arguments are added; otherwise the JVM default language is
        // joined with the region, e.g. "en_DE".
        if (ApplicationRegion.isDefault(region)) listOf() else listOf("-AppleLocale", getLocaleString(Locale.getDefault().language, region.id))
      }
      is XcodePseudolanguage.IDELaunchSchemeLanguageDoubleLocalizedStrings -> {
        listOf("-NSDoubleLocalizedStrings", "YES")
      }
      is XcodePseudolanguage.IDELaunchSchemeLanguageRightToLeftLayoutDirection -> {
        listOf("-AppleTextDirection", "YES", "-NSForceRightToLeftWritingDirection", "YES")
      }
      is XcodePseudolanguage.IDELaunchSchemeLanguageAccentedLatin -> {
        listOf("-NSAccentuateLocalizedStrings", "YES")
      }
      is XcodePseudolanguage.IDELaunchSchemeLanguageBoundedString -> {
        listOf("-NSSurroundLocalizedStrings", "YES")
      }
      is XcodePseudolanguage.IDELaunchSchemeLanguageRLO -> {
        listOf(
          "-AppleTextDirection", "YES",
          "-NSForceRightToLeftWritingDirection", "YES",
          "-NSForceRightToLeftLocalizedStrings", "YES",
        )
      }
    }
  }

  private fun getLocaleString(languageISOCode: String, regionISOCode: String) = "${languageISOCode}_${regionISOCode}"
}
