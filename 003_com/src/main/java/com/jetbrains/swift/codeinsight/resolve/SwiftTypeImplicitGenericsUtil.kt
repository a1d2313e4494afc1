/*
 * Decides whether a type element may refer to a generic type written without explicit arguments.
 * It walks the element with an early-exit visitor that starts from false and exits with true at
 * the first such reference. It also offers isPlainReference, which is true when a reference type
 * is an extension's base type, or is a direct child of a type assignment and has no generic
 * argument clause.
 */
@file:JvmName("SwiftTypeImplicitGenericsUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftRecursiveVisitorWithEarlyExit
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeAssignment
import com.jetbrains.swift.psi.SwiftTypeElement

@JvmOverloads
fun SwiftTypeElement.needGenericExternalization(onlyIfUpToDate: Boolean = false): Boolean {
  return object : SwiftRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitArrayDictionaryTypeElement(o: SwiftArrayDictionaryTypeElement) {
      visitElement(o)
    }

    override fun visitReferenceTypeElement(o: SwiftReferenceTypeElement) {
      // Self and Any never count, and a reference that has an argument clause is not judged
      // itself. Only its arguments are visited, so Array<Foo> yields true only if Foo could be
      // generic.
      if (o.isSelf || o.isAny) return
      val genericArgumentClause = o.getGenericArgumentClause()
      if (genericArgumentClause != null) {
        genericArgumentClause.accept(this)
      }
      else if (SwiftGlobalProjectSymbolsCache.canBeGenericType(o.getName(), o.getProject(), onlyIfUpToDate) != false) {
        // an unknown result is treated as possibly generic
        exit(true)
      }
    }
  }.doRun(this, false)
}

fun SwiftReferenceTypeElement.isPlainReference(): Boolean {
  return isExtensionBaseReference(this) || isTypeAliasTargetWithoutGenerics(this)
}

private fun isExtensionBaseReference(reference: SwiftReferenceTypeElement) : Boolean {
  // Climbs to the outermost enclosing type element, so a reference nested inside a larger type is
  // compared as that whole type against the extension's base reference.
  val topmost = PsiTreeUtil.getTopmostParentOfType(reference, SwiftTypeElement::class.java) ?: reference
  val parent = topmost.getParent()
  return parent is SwiftExtensionDeclaration && parent.baseClassReference == topmost
}

private fun isTypeAliasTargetWithoutGenerics(reference: SwiftReferenceTypeElement): Boolean {
  return reference.genericArgumentClause == null && reference.parent is SwiftTypeAssignment
}
