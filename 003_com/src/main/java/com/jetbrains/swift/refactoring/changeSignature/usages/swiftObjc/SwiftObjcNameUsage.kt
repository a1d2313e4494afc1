/*
 * Rewrites the objc name attribute of a Swift callable during a change described by a
 * SwiftChangeInfo. The selector pieces come from the OCForeignChangeInfo held by the usage.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.swiftObjc

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo
import com.jetbrains.swift.refactoring.rename.objcName.isObjcNameAttribute

class SwiftObjcNameUsage(
  element: SwiftCallableDeclaration<*>,
  val ocForeignChangeInfo: OCForeignChangeInfo
) : SwiftUsageInfo<SwiftChangeInfo, SwiftCallableDeclaration<*>>(element, CALL_RANK) {
  override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? = changeInfo as? SwiftChangeInfo

  override fun process(changeInfo: SwiftChangeInfo, element: SwiftCallableDeclaration<*>) {
    // With no objc name attribute present, the declaration is left alone, and no attribute is
    // added.
    val oldAttribute = element.attributes
      .attributeList
      .find { it.isObjcNameAttribute() } ?: return

    // Pieces are joined with no separator, each used as it stands, so selector texts a: and b:
    // give @objc(a:b:).
    val objcName = ocForeignChangeInfo.selectors.joinToString("", prefix = "@objc(", postfix = ")") { it.selector }
    val newAttribute = SwiftPsiElementFactory.getInstance(element).createAttributes(objcName).attributeList.first()
    oldAttribute.replace(newAttribute)
  }
}
