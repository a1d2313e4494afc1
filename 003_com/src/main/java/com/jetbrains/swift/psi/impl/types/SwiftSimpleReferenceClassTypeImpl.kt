/*
 * A reference class type that carries no attributes and delegates its resolution to
 * `SwiftTypeUtil`; attaching attributes yields a new plain or attributed instance.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo

class SwiftSimpleReferenceClassTypeImpl : SwiftAbstractReferenceClassTypeImpl {
    @Deprecated("for serialization only")
    constructor()

    constructor(reference: SwiftTypeReference): super(reference)

    override fun resolveType(): SwiftType = SwiftTypeUtil.resolveClassType(this)

    override fun getAttributes() = SwiftAttributesInfo.EMPTY

    override fun attachAttributes(attributes: SwiftAttributesInfo): SwiftReferenceClassType {
        // An empty attribute set gives a fresh plain instance on the same reference; otherwise the
        // attributed variant receives the given attributes.
        return if (attributes.isEmpty) {
            SwiftSimpleReferenceClassTypeImpl(myReference)
        }
        else {
            SwiftAttributedReferenceClassTypeImpl(myReference, attributes = this.attributes + attributes)
        }
    }
}
