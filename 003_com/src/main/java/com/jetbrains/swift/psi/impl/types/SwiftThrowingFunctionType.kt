/*
 * Models a Swift function type that throws: its main constructor passes the THROWS kind up to the
 * attributed base, and adding attributes builds a new throwing instance.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

class SwiftThrowingFunctionType : SwiftAttributedFunctionType {
    constructor(domain: SwiftFunctionDomainType, image: SwiftType, attributes: SwiftTypeAttributesInfo) : super(domain, image, SwiftAsyncThrowsKind.THROWS, attributes) {

    }

    /** for serialization only  */
    @Deprecated("for serialization only")
    constructor() {
    }

    /**
     * Always true, matching the THROWS kind given by the main constructor.
     */
    override val isThrows: Boolean
        get() = true

    /**
     * Keeps domain and image and combines this type's attributes with the given ones through plus.
     */
    override fun attachAttributes(attributes: SwiftTypeAttributesInfo): SwiftFunctionType {
        return SwiftThrowingFunctionType(domain, image, this.attributes.plus(attributes))
    }

}
