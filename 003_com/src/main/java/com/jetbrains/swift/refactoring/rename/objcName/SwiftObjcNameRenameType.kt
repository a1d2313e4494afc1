/*
 * Decides which parts of a Swift declaration an objc-name rename touches, where the declaration,
 * its getter or its setter may carry its own Objective-C name attribute. The constructor picks
 * mainTarget, the part whose attribute is edited, and allTargets, the parts whose names derive
 * from it. shouldProcess and getNameToUse then filter and name each usage against these.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftAttributeArgument
import com.jetbrains.swift.psi.SwiftAttributesHolder
import java.util.EnumSet

class SwiftObjcNameRenameType {
  private val declaration: SwiftAttributesHolder
  private val allTargets: EnumSet<Target>
  private val mainTarget: Target

  constructor(declaration: SwiftAttributesHolder, usageType: Target) {
    this.declaration = declaration
    val getterName = declaration.getGetterClause().hasObjcNameAttribute()
    val setterName = declaration.getSetterClause().hasObjcNameAttribute()
    val declName = declaration.hasObjcNameAttribute()
    // At least one of the three parts must carry the attribute.
    assert(getterName || setterName || declName)

    // A getter or setter without its own attribute takes its name from the declaration, so the
    // rename falls back to DECL.
    val effectiveUsageType = when(usageType) {
      Target.DECL -> Target.DECL
      Target.GETTER -> {
        if (getterName) Target.GETTER
        else Target.DECL
      }
      Target.SETTER -> {
        if (setterName) Target.SETTER
        else Target.DECL
      }
    }
    mainTarget = effectiveUsageType

    val allTargets = EnumSet.of(mainTarget)
    // For example, a SETTER usage with no setter or getter attribute gives mainTarget DECL and
    // allTargets DECL, GETTER and SETTER.
    if (mainTarget == Target.DECL) {
      if (!getterName) allTargets.add(Target.GETTER)
      if (!setterName) allTargets.add(Target.SETTER)
    }

    this.allTargets = allTargets
  }

  private constructor(declaration: SwiftAttributesHolder, allTargets: EnumSet<Target>, mainTarget: Target) {
    this.declaration = declaration
    this.allTargets = allTargets
    this.mainTarget = mainTarget
  }

  /**
   * Keeps the targets computed for the original declaration but checks usages against another
   * declaration.
   */
  fun clone(declaration: SwiftAttributesHolder): SwiftObjcNameRenameType {
    return SwiftObjcNameRenameType(declaration, allTargets, mainTarget)
  }

  fun getTargetObjcNameArgument(): SwiftAttributeArgument? {
    return when(mainTarget) {
      Target.DECL -> {
        declaration.findObjcNameArgument()
      }
      Target.GETTER -> {
        val clause = declaration.getGetterClause() ?: return null

        clause.findObjcNameArgument()
      }
      Target.SETTER -> {
        val clause = declaration.getSetterClause() ?: return null

        clause.findObjcNameArgument()
      }
    }
  }

  fun shouldProcess(usage: PsiElement): Boolean {
    val usageType = getUsageType(declaration, usage)
    return allTargets.contains(usageType)
  }

  fun getNameToUse(newName: String, usage: PsiElement?): String {
    // Only a setter usage under a declaration rename gets the prefix, so bar becomes setBar.
    return if (shouldAddSetToName(usage)) "set" + newName.capitalize()
    else newName
  }

  fun shouldPerformDialogRename(context: PsiElement?): Boolean {
    return shouldAddSetToName(context)
  }

  private fun shouldAddSetToName(usage: PsiElement?): Boolean {
    return mainTarget == Target.DECL
           && getUsageType(declaration, usage) == Target.SETTER
  }
}
