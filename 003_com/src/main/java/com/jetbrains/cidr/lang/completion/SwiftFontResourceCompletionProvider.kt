/*
 * Offers font names as Swift completions for the name argument of font-creating APIs. It resolves
 * the SDK from the file's active configuration and asks OCFontManager for that SDK's fonts. place
 * describes the matching call sites. addCompletions adds nothing when the original position, font
 * manager, configuration, an Apple SDK or the font list is missing.
 */
package com.jetbrains.cidr.lang.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.fonts.OCFontManager
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.swift.completion.SwiftCompletionPriority
import com.jetbrains.swift.lang.SwiftPsiPatterns
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor
import com.jetbrains.swift.psi.SwiftString

object SwiftFontResourceCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    // originalPosition is the element in the real file, which the active-configuration lookup
    // needs.
    val elem = parameters.originalPosition ?: return
    val fontManager = OCFontManager.getInstance() ?: return
    val activeConfig = OCFileActiveConfigurationCache.getActiveConfiguration(elem) ?: return
    val sdkInfo = OCResolveConfigurationSdkInfoExtractor.getSdk(activeConfig)

    if (sdkInfo is AppleSdk) {
      val fonts = fontManager.getFonts(sdkInfo)
      if (fonts != null) {
        // Outside a string literal, each name is wrapped in quotes so the inserted text is a
        // complete literal.
        val isInString = PsiTreeUtil.getParentOfType(parameters.position, SwiftString::class.java, true) != null
        result.addAllElements(fonts.names.map { name ->
          SwiftCompletionPriority.withPriority(LookupElementBuilder.create(if (isInString) name else "\"${name}\""),
                                               SwiftCompletionPriority.RESOURCE_PRIORITY)
        })
      }
    }
  }

  /**
   * Lists the font APIs whose name argument receives these completions. SwiftUI.Font.custom is
   * matched with a null argument name.
   */
  val place: ElementPattern<PsiElement> = stringArg(
    *arrayOf(
      SwiftPsiPatterns.argumentResolvesTo("AppKit.NSFont", "init", "name"),
      SwiftPsiPatterns.argumentResolvesTo("AppKit.NSFontDescriptor", "init", "name"),
      SwiftPsiPatterns.argumentResolvesTo("UIKit.UIFont", "init", "name"),
      SwiftPsiPatterns.argumentResolvesTo("UIKit.UIFontDescriptor", "init", "name"),
      SwiftPsiPatterns.argumentResolvesTo("SwiftUI.Font", "custom", null)
    )
  )
}
