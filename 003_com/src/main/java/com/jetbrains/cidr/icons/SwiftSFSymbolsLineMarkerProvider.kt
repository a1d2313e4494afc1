/*
 * Shows a gutter preview for SF Symbol names written as Swift string content. One factory, built
 * once per provider with 16-pixel icons, no padding, a blue glyph and no background, renders each
 * known name. Off mac the factory is null, so no markers appear.
 */
package com.jetbrains.cidr.icons

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.ui.JBColor
import com.jetbrains.cidr.CocoaBundle
import com.jetbrains.cidr.lang.completion.SFSymbols
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftSFSymbolsLineMarkerProvider : LineMarkerProvider {
    private val iconFactory = MacSystemIconFactory.create(16, 0, 0.0, JBColor.BLUE, null)

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        if (SwiftPsiUtil.getElementType(element) == SwiftParserTypes.ISTRING_CONTENT) {
            if (SFSymbols.get(element.text) != null) {
                val icon = iconFactory?.getIconForSystemSymbolName(element.text)
                if (icon != null) {
                    // The marker covers the string content, aligns right, and has no tooltip or
                    // navigation handler; the bundled message gives its accessible name.
                    return LineMarkerInfo(element, element.textRange, icon, null, null, GutterIconRenderer.Alignment.RIGHT,
                        CocoaBundle.messagePointer("sf.symbols.preview")
                    )
                }
            }
        }
        return null
    }
}
