/*
 * Rewrites Swift references to a method when an OCChangeInfo changes its signature. Whether the
 * reference resolves to an async symbol is fixed at construction. For async calls,
 * completion-handler parameters are dropped and the async name is preferred. Calls are left alone
 * when willBeBlock is true.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.swiftObjc

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftForeignChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.foreign.SwiftForeignMethodUsage
import com.jetbrains.swift.symbols.SwiftInvokableSymbol

class SwiftObjcMethodUsage(
  swiftForeignChangeInfo: SwiftForeignChangeInfo,
  reference: SwiftReferenceExpression
) : SwiftForeignMethodUsage<OCChangeInfo>(swiftForeignChangeInfo, reference) {

  override fun takeIfAccepts(changeInfo: ChangeInfo): OCChangeInfo? = changeInfo as? OCChangeInfo

  /**
   * A symbol that is not a SwiftInvokableSymbol, including a failed resolve, counts as not async.
   */
  private val isAsync = (reference as SwiftReferenceElement<*>).resolveToSymbol().let {
    if (it is SwiftInvokableSymbol) it.isAsync else false
  }

  // Async calls don't pass the completion handler
  private val asyncParameters =
    if (!isAsync) null
    else super.getParameters().filterNot { it.isAsyncCompletionHandler }

  /**
   * Property initializers run in declaration order, so isAsync and asyncParameters are already set
   * here.
   */
  private val parameters = asyncParameters ?: super.getParameters()

  /**
   * A null asyncName falls back to the base name, just as for non-async calls.
   */
  override fun getName(changeInfo: OCChangeInfo): String =
    (if (isAsync) swiftForeignChangeInfo.asyncName else null) ?: super.getName(changeInfo)

  override fun getParameters(): List<SwiftChangeParameterInfo> {
    return parameters
  }

  override fun process(changeInfo: OCChangeInfo, ref: SwiftReferenceElement<*>) {
    if (!changeInfo.willBeBlock()) {
      super.process(changeInfo, ref)
    }
  }
}
