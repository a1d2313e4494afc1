/*
 * An expected-type equation that never unwraps optionals and treats an unknown expected type as an
 * incomplete resolve. checkType throws IncompleteResolveException when the type is
 * SwiftType.UNKNOWN and otherwise returns it unchanged.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject

class SwiftAdditionalExpectedTypeEquation(declaration: SwiftTypeObject, variables: Set<GenericVariable>, place: PsiElement, comment: String)
    : SwiftExpectedTypeEquation(declaration, variables, place, false, comment) {
    override fun checkType(value: SwiftExpectedTypeInfo): SwiftType {
        if (value.type == SwiftType.UNKNOWN) {
            throw IncompleteResolveException()
        }
        return value.type
    }
}
