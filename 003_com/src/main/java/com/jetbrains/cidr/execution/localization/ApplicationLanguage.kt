/*
 * Models the language options for launching an app as a sealed hierarchy: real system languages
 * that carry a right-to-left flag, and a fixed set of singleton Xcode pseudolanguages. Each option
 * is identified by its languageId string. That id alone decides equality, so options with the same
 * id count as the same choice whatever their display names.
 */
package com.jetbrains.cidr.execution.localization

import com.intellij.openapi.util.NlsContexts
import com.jetbrains.cidr.AppCodeBundle
import org.jetbrains.annotations.NonNls

/**
 * equals and hashCode compare languageId only and are final. An option rebuilt from a stored id
 * therefore matches the entry in the available lists.
 */
sealed class ApplicationLanguage(
  @NlsContexts.ListItem val displayedName: String,
  @NonNls val languageId: String,
) {

  override final fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ApplicationLanguage) return false
    return languageId == other.languageId
  }

  override final fun hashCode(): Int {
    return languageId.hashCode()
  }

  /**
   * A system language whose languageId is its ISO code, which is passed on to the launch
   * arguments.
   */
  class RealLanguage(
    @NlsContexts.ListItem displayedName: String,
    @NonNls languageISOCode: String,
    val isRightToLeftDirected: Boolean,
  ) : ApplicationLanguage(displayedName, languageISOCode)

  /**
   * Fixed modes whose languageId is an internal identifier string, not a language code.
   */
  sealed class XcodePseudolanguage(
    @NlsContexts.ListItem displayedName: String,
    @NonNls xcodeInternalIdentifier: String,
  ) : ApplicationLanguage(displayedName, xcodeInternalIdentifier) {

    /**
     * Keeps the app's normal language; only the region can be overridden.
     */
    object SystemLanguage : XcodePseudolanguage(
      displayedName = AppCodeBundle.message("execution.localization.system.language"),
      xcodeInternalIdentifier = "IDELaunchSchemeLanguageUseSystemLanguage",
    )

    object IDELaunchSchemeLanguageDoubleLocalizedStrings : XcodePseudolanguage(
      displayedName = AppCodeBundle.message("execution.localization.double.length.pseudolanguage"),
      xcodeInternalIdentifier = "IDELaunchSchemeLanguageDoubleLocalizedStrings",
    )

    object IDELaunchSchemeLanguageRightToLeftLayoutDirection : XcodePseudolanguage(
      displayedName = AppCodeBundle.message("execution.localization.right.to.left.pseudolanguage"),
      xcodeInternalIdentifier = "IDELaunchSchemeLanguageRightToLeftLayoutDirection",
    )

    object IDELaunchSchemeLanguageAccentedLatin : XcodePseudolanguage(
      displayedName = AppCodeBundle.message("execution.localization.accented.pseudolanguage"),
      xcodeInternalIdentifier = "IDELaunchSchemeLanguageAccentedLatin",
    )

    object IDELaunchSchemeLanguageBoundedString : XcodePseudolanguage(
      displayedName = AppCodeBundle.message("execution.localization.bounded.string.pseudolanguage"),
      xcodeInternalIdentifier = "IDELaunchSchemeLanguageBoundedString",
    )

    object IDELaunchSchemeLanguageRLO : XcodePseudolanguage(
      displayedName = AppCodeBundle.message("execution.localization.right.to.left.pseudolanguage.with.right.to.left.strings"),
      xcodeInternalIdentifier = "IDELaunchSchemeLanguageRLO",
    )
  }

  companion object {
    /**
     * Returned as the fallback when a stored language id is null or unknown.
     */
    @JvmStatic
    fun getDefault() = XcodePseudolanguage.SystemLanguage
  }
}
