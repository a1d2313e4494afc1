package com.jetbrains.swift.psi.impl

import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes

/**
 * Tokens that can act as a capture name.
 */
internal val nameElements: TokenSet = TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.INSTANCE_SELF)
