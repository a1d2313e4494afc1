/*
 * Carries one member-ancestor search's inputs: the member, the declaration kinds to match, the
 * project, and whether accepted matches let the walk continue.
 */
package com.jetbrains.swift.search.supers

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import java.util.EnumSet

/**
 * Because P is declared out, parameters for a narrower member symbol type can be passed where a
 * wider one is expected.
 */
class SwiftSearchParameters<out P : SwiftMemberSymbol>(val sourceSymbol: P, val expectedKinds: EnumSet<SwiftDeclarationKind>,
                                                       val project: Project, val isDeepSearch: Boolean)
