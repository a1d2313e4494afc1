/*
 * Maps a formatting block to its AST node, or null for any non-SwiftCodeBlock.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Block

val methodChainDotBlockNode = { block: Block -> (block as? SwiftCodeBlock)?.node }
