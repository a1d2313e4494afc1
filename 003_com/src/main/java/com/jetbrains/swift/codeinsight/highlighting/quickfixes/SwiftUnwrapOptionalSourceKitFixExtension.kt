/*
 * SourceKit fix extension that offers optional-unwrapping fixes for three forms of diagnostic
 * message. isAvailable checks the message text, and getFixes then builds a guard-let fix and an
 * if-let fix for the flagged element.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitFix
import com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitFixExtension
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil

class SwiftUnwrapOptionalSourceKitFixExtension : SwiftSourceKitFixExtension {
    private val matchingSourceKitDescriptionPatterns = sequenceOf(
      "Value of optional type '.*' must be unwrapped to a value of type '.*'",
      "Value of optional type '.*' must be unwrapped to refer to member '.*' of wrapped base type '.*'",
      "Coercion of implicitly unwrappable value of type '.*' to '.*' does not unwrap optional",
    ).map(::Regex)

    /**
     * Each pattern must match the whole description, so extra text before or after it rejects the
     * message. The any call stops at the first match.
     */
    override fun isAvailable(description: String): Boolean = matchingSourceKitDescriptionPatterns.any {
        it.matches(
          description)
    }

    override fun getFixes(
            element: PsiElement,
            fixGroup: SwiftSourceKitFix.FixGroup,
    ): List<SwiftSourceKitFix> {
        // Both fixes work on a statement, so an element that is outside any statement gets no
        // fixes.
        if (SwiftPsiImplUtil.findContainingStatement(element) == null) return emptyList()


        return listOf(
                SwiftUnwrapOptionalWithGuardLetFix(fixGroup),
                SwiftUnwrapOptionalWithIfLetFix(fixGroup),
        )
    }
}
