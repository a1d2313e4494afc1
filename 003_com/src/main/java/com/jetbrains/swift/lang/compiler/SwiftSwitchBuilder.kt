/*
 * Builds GCC-style switches for Swift sources, always defining the SWIFT_PACKAGE macro and
 * treating every file as C++.
 */
package com.jetbrains.swift.lang.compiler

import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.GCCSwitchBuilder

open class SwiftSwitchBuilder(cidrSwitchBuilder: CidrSwitchBuilder = CidrSwitchBuilder()) : GCCSwitchBuilder(cidrSwitchBuilder) {

    init {
        withMacro("SWIFT_PACKAGE")
    }

    /**
     * Whatever kind is requested, the parent receives CPP, so the language switches are the same
     * on every call.
     */
    override fun withLanguageKind(kind: OCLanguageKind): CompilerSpecificSwitchBuilder = super.withLanguageKind(CLanguageKind.CPP)
}
