/*
 * Offers SwiftCompilerKind as the single compiler kind this provider contributes.
 */
package com.jetbrains.swift.lang.compiler

import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKindProvider

class SwiftCompilerKindProvider : OCCompilerKindProvider {

    override fun getCompilerKinds(): List<SwiftCompilerKind> = listOf(SwiftCompilerKind)
}
