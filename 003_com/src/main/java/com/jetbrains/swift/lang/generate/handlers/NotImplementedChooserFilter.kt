/*
 * True for chooser objects not flagged isImplement; removeAll with it keeps only implement
 * candidates.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject

internal object NotImplementedChooserFilter : (SwiftMemberChooserObject) -> Boolean {
    override fun invoke(it: SwiftMemberChooserObject) = !it.isImplement
}
