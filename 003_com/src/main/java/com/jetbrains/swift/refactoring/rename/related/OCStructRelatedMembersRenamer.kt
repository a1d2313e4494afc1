/*
 * Adapts the related-members rename to C structs. After the base renames, typedef declarators in
 * the struct's enclosing declaration go to processTypedef. The renamed copy keeps an identity
 * substitution and the original parent, and the type visitor replaces struct types of the original
 * symbol with that copy's type.
 */
package com.jetbrains.swift.refactoring.rename.related

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution

class OCStructRelatedMembersRenamer(
  element: OCStructSymbol,
  context: PsiElement,
  newName: String,
  usages: Collection<UsageInfo>
) : AbstractRelatedMembersRenamer<OCStructSymbol>(element, context, newName, usages) {
  override fun obtainRenames() {
    super.obtainRenames()
    processedTypedefedStruct()
  }

  private fun processedTypedefedStruct() {
    // With no enclosing OCDeclaration, the safe calls below make this pass do nothing.
    val declaration = PsiTreeUtil.getParentOfType(context, OCDeclaration::class.java)
    // For typedef struct S {...} T; only declarator T has kind TYPEDEF, and declarators with a
    // null symbol are dropped here too.
    declaration?.declarators?.filter { it.symbol?.kind == OCSymbolKind.TYPEDEF }?.forEach { decl ->
      val symbol = decl.symbol ?: return@forEach
      processTypedef(decl, symbol)
    }
  }

  override fun createTypeProcessor(resolveContext: OCResolveContext): OCSwiftRelatedTypeVisitor {
    return object : OCSwiftRelatedTypeVisitor(resolveContext) {
      override fun visitStructType(type: OCStructType): OCType {
        return if (type.symbol == symbol) newSymbol.type else type
      }
    }
  }

  override fun createNewClassSymbol(newName: String, classSymbol: OCStructSymbol): OCStructSymbol {
    return object : OCStructSymbol(classSymbol, OCTypeSubstitution.ID,  classSymbol.parent) {
      override fun getName(): String = newName

      /**
       * A struct type built over this keeps the type tied to the renamed copy.
       */
      override fun getType(): OCStructType = OCStructType(this)
    }
  }
}
