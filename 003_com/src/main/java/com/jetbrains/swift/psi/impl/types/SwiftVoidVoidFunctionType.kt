package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

/**
 * The shared `() -> Void` type (neither async nor throwing): the type of a getter, of a closure without parameters
 * and result. Stored by the serializer as the one instance.
 */
object SwiftVoidVoidFunctionType : SwiftFunctionTypeImpl(SwiftFunctionDomainType.VOID_DOMAIN, SwiftType.VOID, SwiftAsyncThrowsKind.NONE) {
  private fun readResolve(): Any = SwiftVoidVoidFunctionType
}
