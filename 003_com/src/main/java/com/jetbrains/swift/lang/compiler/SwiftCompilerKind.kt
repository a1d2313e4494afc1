/*
 * Registers Swift as a compiler kind: it maps any switch list to the Swift language kind, wraps
 * switch builders in SwiftSwitchBuilder and creates SwiftCompiler instances.
 */
package com.jetbrains.swift.lang.compiler

import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import java.io.File

object SwiftCompilerKind: OCCompilerKind {

    override fun resolveLanguage(switches: List<String>) = SwiftLanguageKind

    override fun getSwitchBuilder(cidrSwitchBuilder: CidrSwitchBuilder) = SwiftSwitchBuilder(cidrSwitchBuilder)

    /**
     * SwiftCompiler takes only the directory, environment and temp-file pool; its binary comes
     * from its own companion constant.
     */
    override fun getCompilerInstance(executable: File,
                                     workingDirectory: File,
                                     environment: CidrToolEnvironment,
                                     tempFilesPool: TempFilesPool): SwiftCompiler {
        return SwiftCompiler(workingDirectory, environment, tempFilesPool)
    }

    override fun getDisplayName() = SwiftLanguageKind.getDisplayName()
}
