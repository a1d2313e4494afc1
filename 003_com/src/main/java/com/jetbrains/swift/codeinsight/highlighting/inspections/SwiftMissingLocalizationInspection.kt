/*
 * Reports Swift strings that are localized-string keys when the key resolves to no entry or,
 * unless the option is set, when the missing-language check yields a message. Each report offers
 * the shared localization action as its fix.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.jetbrains.cidr.strings.OCProvideStringLocalizationsIntentionAction
import com.jetbrains.cidr.strings.OCStringsErrorMessageUtils
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftLocalizedStringUtils
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftVisitor

class SwiftMissingLocalizationInspection : SwiftInspection() {
  /**
   * When true, only keys that resolve nowhere are reported, and keys that resolve are not checked
   * for missing languages.
   */
  var reportMissingInAllLanguagesOnly = false

  override fun buildVisitor(holder: ProblemsHolder) = object : SwiftVisitor() {
    override fun visitString(o: SwiftString) {
      // Strings without a localized-string resource reference are skipped.
      val reference = SwiftLocalizedStringUtils.createStringResourceReference(o) ?: return
      val ref = reference

      val errorMessage = if (ref.resolve() == null) {
        OCStringsErrorMessageUtils.createUnresolvedErrorMessage(ref)
      }
      else if (!reportMissingInAllLanguagesOnly) {
        OCStringsErrorMessageUtils.createMissingLanguageErrorMessage(ref)
      }
      else {
        null
      }

      if (errorMessage != null) {
        val fixs = arrayOf<LocalQuickFix>(OCProvideStringLocalizationsIntentionAction(ref))
        holder.registerProblem(o, errorMessage, *fixs)
      }
    }
  }

  override fun getOptionsPane(): OptPane {
    // The checkbox id matches the property name, which is how the pane binds the checkbox to the
    // field.
    return OptPane.pane(
      OptPane.checkbox("reportMissingInAllLanguagesOnly", SwiftBundle.message("inspection.missing.localization.all.languages.only")))
  }
}
