/*
 * Computes a callable reference's access-control context once, on first request: generic static or
 * non-static places use the global context, and any other place gets its own context.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import kotlin.LazyThreadSafetyMode.PUBLICATION

abstract class SwiftAbstractCallInfo : SwiftCallableReferenceInfo {
  /**
   * PUBLICATION lets concurrent first readers each compute a value, but only the first stored one
   * is kept.
   */
  private val _accessControlContext: SwiftAccessControlContext by lazy(PUBLICATION) {
    val p = place
    when {
      SwiftCallableReferenceInfo.isGenericNonStaticPlace(p) || SwiftCallableReferenceInfo.isGenericStaticPlace(p) -> SwiftAccessControlContext.GLOBAL_CONTEXT
      else -> SwiftAccessControlContext.create(p)
    }
  }
  override fun getAccessControlContext(): SwiftAccessControlContext = _accessControlContext
}
