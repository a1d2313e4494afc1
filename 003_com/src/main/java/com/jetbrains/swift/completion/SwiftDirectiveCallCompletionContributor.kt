/*
 * Offers completion for calls in Swift conditional-compilation directives. Where a directive call
 * name is expected, it offers the bare names os, arch, targetEnvironment and canImport, and the
 * version checks swift and compiler, at likely-keyword priority. Below them, at low priority, it
 * offers ready-made calls with the argument already filled in. Inside an os, arch or
 * targetEnvironment call, that directive's parameter list is offered at normal priority. All
 * providers are registered in the constructor, and DumbAware lets them run during indexing.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.DumbAware
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.lang.SwiftNames

class SwiftDirectiveCallCompletionContributor : SwiftCompletionContributor(), DumbAware {
  init {
    extend(CompletionType.BASIC, DIRECTIVE_CALL_NAME) { _, _, result ->
      val directives = listOf("os", "arch", "targetEnvironment", "canImport")
      val versionDirectives = listOf("swift", "compiler")
      val lookupElements = mutableListOf<LookupElement>()
      addDirectiveCalls(lookupElements, directives, false)
      addDirectiveCalls(lookupElements, versionDirectives, true)
      addDirectiveCallsWithPrefilledArgument(lookupElements, "os", null, SwiftNames.OS_DIRECTIVE_PARAMETERS)
      addDirectiveCallsWithPrefilledArgument(lookupElements, "arch", null, SwiftNames.OS_ARCH_DIRECTIVE_PARAMETERS)
      addDirectiveCallsWithPrefilledArgument(lookupElements, "targetEnvironment", null,
                                             SwiftNames.TARGET_ENVIRONMENT_DIRECTIVE_PARAMETERS)
      // The version is read on every completion call, so the prefilled swift and compiler items
      // follow the current compiler settings.
      val version = SwiftCompilerSettings.getCompilerVersion()
      // With a version that prints as 5.9, this yields "swift(>=5.9)" as one complete item.
      addDirectiveCallsWithPrefilledArgument(lookupElements, "swift", ">=", listOf(version.toString()))
      addDirectiveCallsWithPrefilledArgument(lookupElements, "compiler", ">=", listOf(version.toString()))
      result.addAllElements(lookupElements)
    }
    // A null completion type registers these argument providers for every completion type, not
    // only basic.
    extend(null, inDirectiveCall("os"), addParameters(SwiftNames.OS_DIRECTIVE_PARAMETERS))
    extend(null, inDirectiveCall("arch"), addParameters(SwiftNames.OS_ARCH_DIRECTIVE_PARAMETERS))
    extend(null, inDirectiveCall("targetEnvironment"), addParameters(SwiftNames.TARGET_ENVIRONMENT_DIRECTIVE_PARAMETERS))
  }


  private fun addDirectiveCalls(lookupElements: MutableList<LookupElement>,
                                directives: List<String>,
                                isVersionDirective: Boolean) {
    directives.forEach { directive ->
      lookupElements += SwiftCompletionPriority.withPriority(
        SwiftDirectiveCallLookupElement(directive, isVersionDirective, false),
        SwiftCompletionPriority.LIKELY_KEYWORD_PRIORITY)
    }
  }

  private fun addDirectiveCallsWithPrefilledArgument(lookupElements: MutableList<LookupElement>,
                                                     directive: String,
                                                     prefix: String?,
                                                     args: List<String>) {
    args.forEach { arg ->
      lookupElements += SwiftCompletionPriority.withPriority(
        SwiftDirectiveCallLookupElement("$directive(${prefix ?: ""}$arg)", false, true),
        SwiftCompletionPriority.LOW_KEYWORD_PRIORITY)
    }
  }

  private fun addParameters(params: List<String>): CompletionProvider<CompletionParameters> {
    return object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters,
                                  context: ProcessingContext,
                                  result: CompletionResultSet) {
        // The same parameter list used for the prefilled calls is offered here as plain keywords
        // inside the parentheses.
        val lookupElements = params.map { SwiftCompletionPriority.withPriority(
          SwiftKeywordLookupElement(it, null, null),
          SwiftCompletionPriority.NORMAL_KEYWORD_PRIORITY) }
        result.addAllElements(lookupElements)
      }
    }
  }
}
