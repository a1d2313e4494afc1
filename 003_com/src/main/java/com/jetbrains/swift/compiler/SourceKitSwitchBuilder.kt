/*
 * Builds SourceKit compiler switches on top of the Swift switch builder by putting -Xcc before
 * every system include path, quote include path and forced include, so these options are passed on
 * to Clang rather than Swift.
 */
package com.jetbrains.swift.compiler

import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.swift.lang.compiler.SwiftSwitchBuilder

class SourceKitSwitchBuilder @JvmOverloads constructor(cidrSwitchBuilder : CidrSwitchBuilder = CidrSwitchBuilder())
	               : SwiftSwitchBuilder(cidrSwitchBuilder) {

	override fun withSystemIncludePath(path: String): CompilerSpecificSwitchBuilder {
		// This is added before calling super so that it comes before the switch the superclass
		// adds.
		withSwitch("-Xcc")
		return super.withSystemIncludePath(path)
	}

	override fun withQuoteIncludePath(path: String): CompilerSpecificSwitchBuilder {
		withSwitch("-Xcc")
		return super.withQuoteIncludePath(path)
	}

	override fun withForceInclude(file: String): CompilerSpecificSwitchBuilder {
		withSwitch("-Xcc")
		return super.withForceInclude(file)
	}

}
