/*
 * Describes a compiler that reuses the GCC-style compiler support but always runs the clang binary
 * and builds its command-line switches with SwiftSwitchBuilder.
 */
package com.jetbrains.swift.lang.compiler

import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompiler
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool
import java.io.File

class SwiftCompiler(workingDirectory: File, env: CidrToolEnvironment, compilerPool: TempFilesPool) : GCCCompiler(
        clangCompiler,
        workingDirectory,
        env,
        compilerPool) {

    override fun getSwitchBuilder(): CompilerSpecificSwitchBuilder = SwiftSwitchBuilder()

    companion object {
        // Fixed executable path shared by every instance; the constructor hands it to GCCCompiler.
        val clangCompiler = File("/usr/bin/clang")
    }
}
