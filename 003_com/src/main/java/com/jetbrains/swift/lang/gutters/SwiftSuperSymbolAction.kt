/*
 * Builds the gutter navigation action that leads from a Swift declaration to the symbols it
 * overrides or implements, or to the type an extension extends. evaluateTargets fills the targets
 * from the line marker provider's super-symbol query, and getTooltip later reads them through
 * getTargets to build an HTML tooltip. For an extension, the tooltip names the qualified extended
 * type. Otherwise it lists one sorted "overrides/implements" line per target.
 */
package com.jetbrains.swift.lang.gutters

import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.navigation.OCGotoActionSync
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil
import javax.swing.Icon

internal class SwiftSuperSymbolAction<NamedDeclarator>(declarator: NamedDeclarator,
                                                       @NlsContexts.PopupTitle chooserPopupTitle: String,
                                                       icon: Icon) : OCGotoActionSync<NamedDeclarator>(declarator, chooserPopupTitle, icon)
  where NamedDeclarator : SwiftNamedElement, NamedDeclarator: SwiftSymbolDeclarator<out SwiftSymbol> {

  /**
   * Returns an empty string when there are no targets, when targets were never evaluated, or when
   * the source has no Swift symbol.
   */
  override fun getTooltip(psiElement: PsiElement): String {
    val targets = getTargets()
    if (targets != null) {
      val size = targets.size
      if (size == 0) return ""
      val builder = HtmlBuilder()
      val source = source
      if (source is SwiftExtensionDeclaration) {
        // An extension should resolve to exactly one base type, so extra targets are only logged
        // and the first one is used.
        if (size > 1) {
          OCLog.LOG.error("multiple extension base types")
        }

        val target = targets.first() as SwiftTypeSymbol
        val qualifiedName = SwiftClassSymbolUtil.getQualifiedName(target, false)
        builder.append(SwiftBundle.message("goto.super.extension.of.0", qualifiedName))
      }
      else {
        val sourceSymbol = source?.swiftSymbol
        if (sourceSymbol == null) {
          OCLog.LOG.error("no symbol available for $psiElement")
          return ""
        }
        // Sorting the rendered lines keeps the tooltip order stable. A break follows each entry
        // only when there are several targets, so a single target gives one bare line.
        targets
          .map { target -> getPresentableText(sourceSymbol, target as SwiftSymbol) }
          .sorted()
          .forEach {
            builder.append(it)
            if (size > 1) builder.br()
          }
      }
      return builder.wrapWith(HtmlChunk.html()).toString()
    }

    OCLog.LOG.error("targets are null. This should not happen if we're here.")
    return ""
  }

  override fun evaluateTargets(source: NamedDeclarator): Collection<OCSymbol> {
    val query = SwiftLineMarkerProvider.getSuperSymbolQuery(source as SwiftSymbolDeclarator<*>)
    // Duplicates the query may yield are dropped, so each super symbol appears once in the chooser
    // and the tooltip.
    return query.distinct()
  }

  private fun getPresentableText(symbol: SwiftSymbol, target: SwiftSymbol): String {

    // The when has no else branch, so it must cover every InheritanceRelation value: currently
    // override and implement.
    return when (InheritanceRelation.get(symbol, target, false)) {
      InheritanceRelation.override -> SwiftBundle.message("inheritance.relation.overrides", targetDescription(target))
      InheritanceRelation.implement -> SwiftBundle.message("inheritance.relation.implements", targetDescription(target))
    }
  }

  private fun targetDescription(symbol: SwiftSymbol): String {
    // A member target is described by its declaration kind text followed by its member context
    // text. Any other symbol kind is logged and described by kind text alone.
    return if (symbol is SwiftMemberSymbol) {
      symbol.declarationKind.descriptiveText + " " + SwiftPresentationUtil.getMemberContextText(symbol, symbol.project)
    }
    else {
      OCLog.LOG.error("unexpected symbol kind: " + symbol.javaClass)
      symbol.declarationKind.descriptiveText
    }
  }
}
