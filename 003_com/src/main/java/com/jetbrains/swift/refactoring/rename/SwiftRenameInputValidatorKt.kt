/*
 * Returns true when attributes has at least one name from oneOf, and false for an empty set.
 */
@file:JvmName("SwiftRenameInputValidatorKt")

package com.jetbrains.swift.refactoring.rename

import com.jetbrains.swift.psi.SwiftAttributes

internal fun hasAnyAttribute(attributes: SwiftAttributes, oneOf: Set<String>): Boolean = oneOf.any(attributes::hasAttribute)
