/*
 * Flags @objc and @nonobjc attributes that only repeat what the declaration would be anyway, and
 * offers a quick fix that deletes them. For each attribute the visitor hands to
 * checkRedundantAttribute, the declaring symbol is looked up two PSI levels above the attribute.
 * Its implicit Objective-C status is then compared with the attribute name, and matching pairs are
 * reported greyed out like unused code.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.attributes.isImplicitObjc

class SwiftRedundantAttributeInspection : SwiftInspection() {
  class SwiftRemoveRedundantAttributeQuickFix(attributeName: String) : SwiftQuickFixWithIntentionAction<SwiftAttribute>(SwiftAttribute::class.java, "inspection.redundant.attribute.fix", attributeName) {
    override fun invoke(target: SwiftAttribute) {
      target.delete()
    }
  }

  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor {
    return object : SwiftVisitor() {
      override fun visitAttribute(o: SwiftAttribute) {
        checkRedundantAttribute(o, holder)
      }
    }
  }

  private fun checkRedundantAttribute(attribute: SwiftAttribute, holder: ProblemsHolder) {
    val name = attribute.name
    // Any attribute with an argument is skipped, and so is any attribute name other than objc or
    // nonobjc.
    if (attribute.argument != null || (name != "objc" && name != "nonobjc")) {
      return
    }

    val holderSymbol = getHolderSymbol(attribute) ?: return
    val implicit = holderSymbol.isImplicitObjc(attribute.project)

    // Redundant means objc on a symbol that is already implicitly objc, or nonobjc on one that is
    // not; the other two combinations are not reported.
    if (implicit && name == "objc" || !implicit && name == "nonobjc") {
      holder.registerProblem(attribute,
                             SwiftBundle.message("inspection.redundant.attribute.error", name),
                             ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                             SwiftRemoveRedundantAttributeQuickFix(name)
      )
    }
  }

  private fun getHolderSymbol(attribute: SwiftAttribute): SwiftSymbol? {
    // The attribute's grandparent is taken as the declaration; any other kind of owner yields null
    // and the check stops.
    val holder = attribute.parent.parent
    return when (holder) {
      is SwiftSymbolDeclarator<*> -> holder.swiftSymbol
      is SwiftVariableDeclaration -> {
        // Only the first declared variable is checked; a declaration with no variables gives null.
        val pattern = holder.variables.firstOrNull()
        pattern?.swiftSymbol as SwiftVariableSymbol?
      }
      else -> null
    }
  }
}
