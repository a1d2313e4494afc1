/*
 * Renames an Objective-C class symbol where it appears in the types of related members.
 * obtainRenames runs the base pass and then processes methods with related types, using the
 * visitor built here to swap object types that point at the old class for the new symbol's type.
 * The new symbol delegates everything to the old one except its name and type.
 */
package com.jetbrains.swift.refactoring.rename.related

import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCType

class OCClassRelatedMembersRenamer(element: OCClassSymbol, context: PsiElement, newName: String, usages: Collection<UsageInfo>) :
  AbstractRelatedMembersRenamer<OCClassSymbol>(element, context, newName, usages) {

  override fun createTypeProcessor(resolveContext: OCResolveContext): OCSwiftRelatedTypeVisitor {
    return object : OCSwiftRelatedTypeVisitor(resolveContext) {
      //see if object type refers to class that should be renamed, and replace class with new one
      override fun visitObjectType(type: OCObjectType): OCType {
        // Only object types whose class symbol equals the renamed one are replaced; all others go
        // through the default visit.
        if (type.classSymbol == symbol) {
          return newSymbol.type
        }
        return super.visitObjectType(type)
      }
    }
  }

  override fun createNewClassSymbol(newName: String, classSymbol: OCClassSymbol): OCClassSymbol {
    class MyOCClassSymbol(symbol: OCClassSymbol) : OCClassSymbol by symbol {
      override fun getName(): String {
        return newName
      }

      override fun getType(): OCReferenceType {
        return OCReferenceType.fromText(newName)
      }
    }

    return MyOCClassSymbol(classSymbol)
  }


  override fun obtainRenames() {
    super.obtainRenames()
    processMethodsWithRelatedTypes(symbol);
  }
}
