/*
 * Registers the Swift completion providers that suggest Xcode resource names inside string
 * arguments of Apple framework calls. These cover fonts, SF Symbols, bundle files, nibs,
 * storyboards, sounds and images. All registration happens in init, where each step pairs a
 * stringArg pattern, built from one or more argumentResolvesTo matches, with its providers. Places
 * with a single provider go through extendSmartAndBasic. The two image places use the private
 * extend to attach three SwiftFileResourceCompletionProvider instances at once, so all three
 * contribute to the same completion list.
 */
package com.jetbrains.cidr.lang.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.completion.SwiftCompletionContributor
import com.jetbrains.swift.lang.SwiftPsiPatterns

class SwiftXcodeResourceCompletionProviders : SwiftCompletionContributor() {

    init {
        extendSmartAndBasic(
            SwiftFontResourceCompletionProvider.place,
            SwiftFontResourceCompletionProvider,
        )
        extendSmartAndBasic(
            SwiftSFSymbolsCompletionProvider.place,
            SwiftSFSymbolsCompletionProvider,
        )
        // Each run block keeps its own local place, which lets the next block reuse the same name.
        run {
            // The string given to the provider is the label of the argument that follows
            // forResource in Bundle.path(forResource:ofType:).
            val place = stringArg(SwiftPsiPatterns.argumentResolvesTo(SwiftCommonClassNames.foundationBundle, "path", "forResource"))
            extendSmartAndBasic(
                place,
                SwiftFileResourceCompletionProvider("ofType"),
            )
        }

        run {
            // Same as the block above, for Bundle.url(forResource:withExtension:), whose second
            // argument is labelled withExtension.
            val place = stringArg(SwiftPsiPatterns.argumentResolvesTo(SwiftCommonClassNames.foundationBundle, "url", "forResource"))
            extendSmartAndBasic(
                place,
                SwiftFileResourceCompletionProvider("withExtension"),
            )
        }

        run {
            // StandardPatterns.or lets one registration serve both view controller initializers
            // and Bundle.loadNibNamed.
            val place = stringArg(
                StandardPatterns.or(
                    SwiftPsiPatterns.argumentResolvesTo("UIKit.UIViewController", "init", "nibName"),
                    SwiftPsiPatterns.argumentResolvesTo("Cocoa.NSViewController", "init", "nibName"),
                    SwiftPsiPatterns.argumentResolvesTo(SwiftCommonClassNames.foundationBundle, "loadNibNamed", null),
                ),
            )
            extendSmartAndBasic(
                place,
                SwiftFileResourceCompletionProvider(
                    false,
                    false,
                    "xib",
                ),
            )
        }

        run {
            val place = stringArg(SwiftPsiPatterns.argumentResolvesTo("UIKit.UIStoryboard", "init", "name"))
            extendSmartAndBasic(
                place,
                SwiftFileResourceCompletionProvider(
                    false,
                    false,
                    "storyboard",
                ),
            )
        }

        run {
            val place = stringArg(SwiftPsiPatterns.argumentResolvesTo("Foundation.NSSound", "init", "named"))
            extendSmartAndBasic(
                place,
                SwiftFileResourceCompletionProvider(
                    false,
                    false,
                    OCXcodeResourceCompletionProviders.EXTENSIONS_NSSound,
                ),
            )
        }

        run {
            val place = stringArg(
                StandardPatterns.or(
                    SwiftPsiPatterns.argumentResolvesTo("UIKit.UIImage", "init", "named"),
                    SwiftPsiPatterns.argumentResolvesTo("SwiftUI.Image", "init", null),
                ),
            )
            // One place with three providers; each receives a different extension argument:
            // imageset, the UIImage extension set and png.
            extend(
                place,
                SwiftFileResourceCompletionProvider(
                    true,
                    false,
                    "imageset",
                ),
                SwiftFileResourceCompletionProvider(
                    false,
                    true,
                    OCXcodeResourceCompletionProviders.EXTENSIONS_UIImage,
                ),
                SwiftFileResourceCompletionProvider(
                    false,
                    false,
                    "png",
                ),
            )
        }

        // AppKit and bundle counterpart of the block above. EXTENSIONS_NSImage goes to two
        // providers that differ only in their two boolean flags.
        run {
            val place = stringArg(
                StandardPatterns.or(
                    SwiftPsiPatterns.argumentResolvesTo("Cocoa.NSImage", "init", "named"),
                    SwiftPsiPatterns.argumentResolvesTo("SwiftUI.Image", "init", "name"),
                    SwiftPsiPatterns.argumentResolvesTo(SwiftCommonClassNames.foundationBundle, "image", "forResource"),
                    SwiftPsiPatterns.argumentResolvesTo(SwiftCommonClassNames.foundationBundle, "urlForImageResource", null),
                    SwiftPsiPatterns.argumentResolvesTo(SwiftCommonClassNames.foundationBundle, "pathForImageResource", null),
                ),
            )
            extend(
                place,
                SwiftFileResourceCompletionProvider(
                    true,
                    false,
                    "imageset",
                ),
                SwiftFileResourceCompletionProvider(
                    false,
                    true,
                    OCXcodeResourceCompletionProviders.EXTENSIONS_NSImage,
                ),
                SwiftFileResourceCompletionProvider(
                    false,
                    false,
                    OCXcodeResourceCompletionProviders.EXTENSIONS_NSImage,
                ),
            )
        }
    }

    /**
     * Registers every provider twice on the same place, once for BASIC and once for SMART
     * completion, so three providers give six registrations; passing no providers registers
     * nothing.
     */
    private fun extend(place: ElementPattern<out PsiElement>, vararg providers: CompletionProvider<CompletionParameters>) {
        providers.forEach {
            // Because its first argument is a CompletionType, this call resolves to the inherited
            // CompletionContributor.extend rather than to this vararg overload, so it does not
            // recurse.
            extend(CompletionType.BASIC, place, it)
            extend(CompletionType.SMART, place, it)
        }
    }
}
