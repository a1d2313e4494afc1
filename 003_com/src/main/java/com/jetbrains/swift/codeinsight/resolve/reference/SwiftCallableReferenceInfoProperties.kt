/*
 * Each property simply forwards to the interface call on every read, with nothing cached or
 * converted, so values are exactly what the implementation returns.
 */
@file:JvmName("SwiftCallableReferenceInfoProperties")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext

// The call-info accessors in property form, as Kotlin callers read them (the interface declares them as functions,
// which Java callers and implementers use).

val SwiftCallableReferenceInfo.place: PsiElement get() = getPlace()
val SwiftCallableReferenceInfo.cacheKey: Any get() = getCacheKey()
/**
 * The list itself is null when the implementation has no labels, and each entry may also be null.
 */
val SwiftCallableReferenceInfo.argumentLabels: List<String?>? get() = getArgumentLabels()
/**
 * The parenthesized call reaches the interface's member function, not this extension property, so
 * the getter does not recurse.
 */
val SwiftCallableReferenceInfo.isQualified: Boolean get() = isQualified()
val SwiftCallableReferenceInfo.isImplicitlyQualified: Boolean get() = isImplicitlyQualified()
val SwiftCallableReferenceInfo.isCall: Boolean get() = isCall()
val SwiftCallableReferenceInfo.optionalChainingLevel: Int get() = getOptionalChainingLevel()
val SwiftCallableReferenceInfo.mutatingContext: SwiftMutatingContext get() = getMutatingContext()
val SwiftCallableReferenceInfo.accessControlContext: SwiftAccessControlContext get() = getAccessControlContext()
val SwiftCallableReferenceInfo.isInAsyncContext: Boolean get() = isInAsyncContext()
