/*
 * Offers SF Symbol names as completions for the symbol-name argument of the UIImage, NSImage and
 * SwiftUI Image initializers. The place pattern selects those arguments. addCompletions then
 * builds one lookup element per name from every group in SFSymbols.symbols. createElements formats
 * each name: it adds quotes when the caret is outside a string literal, and it strikes the name
 * out when its group is not available for the availability inferred at the caret. Every element
 * gets the highest completion priority.
 */
package com.jetbrains.cidr.lang.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.JBColor
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.icons.MacSystemIconFactory
import com.jetbrains.cidr.lang.editor.completion.OCCompletionPriority
import com.jetbrains.swift.codeinsight.availability.SwiftAvailability
import com.jetbrains.swift.lang.SwiftPsiPatterns
import com.jetbrains.swift.psi.SwiftString
import kotlin.sequences.Sequence

object SwiftSFSymbolsCompletionProvider : CompletionProvider<CompletionParameters>() {

    /**
     * The factory is nullable; when it is null, each element is built with a null icon and
     * completion still works.
     */
    val iconFactory: MacSystemIconFactory? = MacSystemIconFactory.create(
        16,
        0,
        0.0,
        JBColor.namedColor("CompletionPopup.foreground"),
        null,
    )

    /**
     * Built with stringArg, so it matches the caret both as a bare argument and inside a string
     * literal of any of the three initializers.
     */
    val place: ElementPattern<PsiElement> = stringArg(
        SwiftPsiPatterns.argumentResolvesTo("UIKit.UIImage", "init", "systemName"),
        SwiftPsiPatterns.argumentResolvesTo("AppKit.NSImage", "init", "systemSymbolName"),
        SwiftPsiPatterns.argumentResolvesTo("SwiftUI.Image", "init", "systemName"),
    )

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Inferred once per call and reused for the availability check of every symbol group.
        val availability = SwiftAvailability.infer(parameters.position)
        // Outside a SwiftString the inserted text has to form a whole literal, so a name such as
        // square is inserted as "square" with its quotes; inside one, only the bare name is
        // inserted.
        val addQuotes = PsiTreeUtil.getParentOfType(parameters.position, SwiftString::class.java) == null
        result.addAllElements(
            ArrayList<LookupElement>().apply {
                SFSymbols.symbols.forEach { addAll(createElements(it, availability, addQuotes)) }
            }
        )
    }

    private fun createElements(symbols: SFSymbols.Symbols, availability: SwiftAvailability, addQuotes: Boolean): Sequence<LookupElement> =
        symbols.names.map {
            // The unquoted name is still used for the icon lookup below, so quoting never affects
            // which icon is shown.
            val name = if (addQuotes) "\"$it\"" else it
            OCCompletionPriority.elementWithPriority(
                LookupElementBuilder.create(name)
                    .withPresentableText(name)
                    .withIcon(iconFactory?.getDeferredIconForSystemSymbolName(it))
                    .withStrikeoutness(!symbols.isAvailable(availability)),
                OCCompletionPriority.HIGHEST_PRIORITY,
            )
        }
}
