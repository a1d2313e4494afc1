/*
 * Quick fix that sets a symbol's access modifiers to the given access levels. Its message key gets
 * three arguments: the symbol's displayed name, the new modifiers, and a description of the
 * resulting scope that depends on forSetter.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.highlighting.SwiftColorAnnotator
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.presentation

class SwiftPromoteAccessModifiersQuickFix(
    symbol: SwiftSymbol,
    project: Project,
    accessLevels: SwiftAccessLevels,
    forSetter: Boolean,
) : SwiftAccessModifierQuickFix(
    symbol,
    accessLevels,
    "intention.access.control.fix",
    symbol.presentableName,
    accessLevels.accessModifiers.presentation(),
    SwiftColorAnnotator.describeAccessModifierScope(symbol, project, accessLevels, forSetter),
)
