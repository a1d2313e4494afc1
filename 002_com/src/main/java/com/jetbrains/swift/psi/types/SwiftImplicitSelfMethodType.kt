/*
 * A function type that becomes a plain function type once bound to a reference or self.
 */
package com.jetbrains.swift.psi.types

import com.jetbrains.swift.psi.SwiftReferenceExpression

interface SwiftImplicitSelfMethodType : SwiftFunctionType {
  fun bindToReference(calledReference: SwiftReferenceExpression): SwiftFunctionType
  fun bindToSelf(): SwiftFunctionType
}
