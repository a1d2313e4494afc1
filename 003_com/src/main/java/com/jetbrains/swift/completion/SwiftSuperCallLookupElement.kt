/*
 * A lookup item whose text comes from buildSuperCallText on the declaration and serves as both
 * lookup string and display text. With no insert handler, accepting the item inserts just that
 * text. Rendering takes the icon and type text from the resolved super symbol when one is given,
 * and from the declaration otherwise.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.lang.generate.buildSuperCallText
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.symbols.SwiftCallableSymbol

class SwiftSuperCallLookupElement(private val declaration: SwiftCallableDeclaration<*>,
                                               private val superResult: SwiftSymbolResult<SwiftCallableSymbol>?,
                                               withSuper : Boolean)
      : SwiftLookupElement<String>(declaration.buildSuperCallText(withSuper)) {
    private val lookup = `object`
    override fun getInsertHandler(): InsertHandler<in SwiftLookupElement<in String>>? {
      return null
    }

    override fun renderElementForCache(presentation: LookupElementPresentation) {
      // superResult may be null, as the contributor passes in dumb mode, so the declaration's own
      // icon is the fallback.
      val icon = superResult?.symbol?.getIcon(declaration.project) ?: declaration.getIcon(0)
      presentation.icon = icon
      presentation.itemText = this.lookup
      // Initializers always show Self. Other members show the substituted super type, or the
      // declaration's result text when any step of that lookup yields null, with "()" when there
      // is no result clause.
      val typeText = if (declaration is SwiftInitializerDeclaration)
        "Self"
      else
        buildImageTextFromSymbol() ?: buildImageTextFromDeclaration()
      presentation.typeText = typeText
    }

    private fun buildImageTextFromSymbol(): String? {
      if (superResult == null) return null
      val symbol = superResult.symbol ?: return null
      val declType = symbol.swiftDeclaredType ?: return null
      val image = declType.image ?: return null
      return superResult.substitutor.substitute(image).presentableText
    }
    private fun buildImageTextFromDeclaration(): String {
      val functionResult = declaration.functionResult
      if (functionResult == null) {
        return "()"
      }
      else {
        return functionResult.text
      }
    }

    override fun getLookupString(): String {
      return this.lookup
    }
  }
