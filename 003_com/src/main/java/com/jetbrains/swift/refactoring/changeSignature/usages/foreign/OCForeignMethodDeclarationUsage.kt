/*
 * Rewrites an Objective-C method declaration so it matches a changed signature.
 * OCForeignUsageInfo.process calls the hooks below in order. appendPrefix writes the `-`/`+`
 * marker and the return type. appendSelector writes a typed, named parameter after each selector
 * part. createNewElement then parses the finished text into a method and moves the old body into
 * it, and subclasses may adjust the Swift name first through updateSwiftName.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.foreign

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCForeignSelectorInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo

abstract class OCForeignMethodDeclarationUsage<Info : ChangeInfo>(
  method: OCMethod,
  ocForeignChangeInfo: OCForeignChangeInfo)
: OCForeignUsageInfo<Info, OCMethod>(method, ocForeignChangeInfo, SwiftUsageInfo.DECLARATION_RANK) {

  /**
   * Hook for subclasses, called on the freshly parsed method before the old body is moved in. The
   * default does nothing.
   */
  protected open fun updateSwiftName(
    newMethod: OCMethod,
    element: OCMethod,
    changeInfo: Info) {
  }

  override fun appendPrefix(
    builder: StringBuilder,
    changeInfo: OCForeignChangeInfo,
    element: OCMethod) {
    // Instance methods get `-` and class methods get `+`, giving for example `- (int)` or `+
    // (int)` for an int return type.
    if (element.isInstanceMethod) {
      builder.append("- ")
    }
    else {
      builder.append("+ ")
    }
    builder.append("(")
    builder.append(changeInfo.returnType.getBestNameInContext(element))
    builder.append(")")
  }

  override fun appendSuffix(builder: StringBuilder, changeInfo: OCForeignChangeInfo, element: OCMethod) {/* nop */}

  override fun appendSelector(
    builder: StringBuilder,
    selectorInfo: OCForeignSelectorInfo,
    element: OCMethod) {
    builder.append("(")
    val type = selectorInfo.type ?: OCUnknownType.INSTANCE
    builder.append(type.getBestNameInContext(element))
    builder.append(") ")
    // Keeps the existing parameter name when the part maps to an old parameter that still exists.
    // A null oldIndex, or one past the old parameter list, falls back to defaultParameterName. For
    // example, part `count:` with type int and oldIndex 0, on a method whose first parameter is n,
    // gives `count:(int) n `.
    val parameterName = selectorInfo.oldIndex?.let { oldIndex ->
      element.parameters.getOrNull(oldIndex)?.parameterName
    } ?: selectorInfo.defaultParameterName
    builder.append(parameterName)
    builder.append(" ")
  }

  override fun createNewElement(
    text: String,
    element: OCMethod,
    changeInfo: Info): OCMethod {
    // The body flag mirrors whether the old method had a body, and that old body then replaces the
    // new one, so the implementation carries over into the rewritten declaration.
    return OCElementFactory.methodFromSignature(text, element, element.body != null, false).apply {
      updateSwiftName(this, element, changeInfo)
      element.body?.let { oldBody ->
        OCChangeUtil.replaceHandlingMacros(body, oldBody)
      }
    }
  }

}
