/*
 * Adapts the related-members rename to Objective-C protocols. After the base renames, the symbol
 * is cast to OCClassSymbol and passed to processMethodsWithRelatedTypes, alongside the renamed
 * copy from createNewClassSymbol and a visitor that swaps the original protocol for that copy.
 */
package com.jetbrains.swift.refactoring.rename.related

import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.types.OCIdType

class OCProtocolRelatedMembersRenamer(
  element: OCProtocolSymbol,
  context: PsiElement,
  newName: String,
  usages: Collection<UsageInfo>
) : AbstractRelatedMembersRenamer<OCProtocolSymbol>(element, context, newName, usages) {
  override fun obtainRenames() {
    super.obtainRenames()
    processMethodsWithRelatedTypes(symbol as OCClassSymbol?)
  }

  override fun createNewClassSymbol(newName: String, classSymbol: OCProtocolSymbol): OCProtocolSymbol {
    // Delegation forwards every call except getName and getType to the original protocol symbol.
    return object : OCProtocolSymbol by classSymbol {
      override fun getName(): String = newName

      /**
       * Building the id type from this makes types derived from the copy refer to the renamed
       * protocol, not the original.
       */
      override fun getType(): OCIdType = OCIdType(listOf(this), emptyList(), false, false)
    }
  }

  override fun createTypeProcessor(resolveContext: OCResolveContext): OCSwiftRelatedTypeVisitor {
    return object : OCSwiftRelatedTypeVisitor(resolveContext) {
      override fun replaceProtocol(protocolSymbol: OCProtocolSymbol): OCProtocolSymbol {
        return if (protocolSymbol == symbol) newSymbol else protocolSymbol
      }
    }
  }
}
