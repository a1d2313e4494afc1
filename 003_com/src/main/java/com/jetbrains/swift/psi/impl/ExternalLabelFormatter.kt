/*
 * Formats a parameter item as its external label text by passing its externalName through
 * SwiftNameUtil.notNullizeWithWildcard; it can be passed wherever a Function1 is expected.
 */
package com.jetbrains.swift.psi.impl

import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType

internal object ExternalLabelFormatter : Function1<SwiftFunctionDomainType.ParameterItem, CharSequence> {
  override fun invoke(p1: SwiftFunctionDomainType.ParameterItem): CharSequence {
    return SwiftNameUtil.notNullizeWithWildcard(p1.externalName)
  }
}
