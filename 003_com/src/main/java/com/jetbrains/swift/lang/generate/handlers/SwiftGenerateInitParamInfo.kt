/*
 * Describes one parameter of a generated initializer: its labels, its type and, optionally, the
 * property it assigns. A null property name marks a parameter that is passed on to a super
 * initializer.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.lang.generate.SwiftParameterName
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType

class SwiftGenerateInitParamInfo(internal val name: SwiftParameterName, private val propertyName: String?, internal val type: SwiftType) {
    internal val fromSuper: Boolean
        get() = propertyName == null

    /**
     * Gives null for super parameters; otherwise, for property count and internal name count, it
     * gives "self.count = count". The property is escaped as a qualified reference and the
     * parameter as a non-qualified one.
     */
    fun getPropertyInitialization(): @NlsSafe String? {
        return if (propertyName == null) null else {
            val escapedPropertyName = SwiftNameUtil.escapeName(propertyName, EscapeKind.qualifiedRef)
            val escapedParameterName = SwiftNameUtil.escapeName(name.effectiveInternalName, EscapeKind.nonQualifiedRef)
            "self.$escapedPropertyName = $escapedParameterName"
        }
    }

    /**
     * Only the external label and the type are compared; the internal name is ignored.
     */
    fun isEquivalent(parameterItem: SwiftFunctionDomainType.ParameterItem, context: SwiftContext): Boolean =
            name.externalName == parameterItem.externalName && type.equalsInContext(parameterItem.swiftType, context)
}
