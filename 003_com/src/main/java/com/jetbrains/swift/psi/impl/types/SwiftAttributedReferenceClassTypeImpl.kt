/*
 * A reference class type that carries an attribute set alongside its type reference. Attaching
 * attributes returns a new type and leaves this one unchanged, and resolving uses the shared
 * class-type resolution in SwiftTypeUtil.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo

class SwiftAttributedReferenceClassTypeImpl : SwiftAbstractReferenceClassTypeImpl {
    private lateinit var attributes: SwiftAttributesInfo

    @Deprecated("for serialization only")
    constructor() : super()

    constructor(reference: SwiftTypeReference, attributes: SwiftAttributesInfo) : super(reference) {
        this.attributes = attributes
    }


    override fun getAttributes(): SwiftAttributesInfo {
        return this.attributes
    }

    /**
     * Passing EMPTY drops the existing attributes as well and gives a plain simple reference type,
     * while any other set is merged with this one's via plus.
     */
    override fun attachAttributes(attributes: SwiftAttributesInfo): SwiftReferenceClassType {
        val type: SwiftReferenceClassType
        if (attributes == SwiftAttributesInfo.EMPTY) {
            type = SwiftSimpleReferenceClassTypeImpl(myReference)
        } else {
            type = SwiftAttributedReferenceClassTypeImpl(myReference, this.attributes.plus(attributes))
        }
        return type
    }

    override fun resolveType(): SwiftType {
        return SwiftTypeUtil.resolveClassType(this)
    }
}
