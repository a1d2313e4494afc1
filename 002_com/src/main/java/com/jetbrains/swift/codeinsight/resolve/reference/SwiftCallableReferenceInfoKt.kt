/*
 * Derives an access-control context for a callable reference from its place; a place that is not a
 * PsiElement gets the global context.
 */
@file:JvmName("SwiftCallableReferenceInfoKt")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext

val SwiftCallableReferenceInfo.accessControlContext: SwiftAccessControlContext
  get() {
    return (place as? PsiElement)?.let { SwiftAccessControlContext.create(it) } ?: SwiftAccessControlContext.GLOBAL_CONTEXT
  }
