/*
 * Adds nullable Objective-C full and short names to Swift PSI elements.
 */
package com.jetbrains.swift.psi

interface OCSwiftPsiElement : SwiftPsiElement {
    val objcName: String?

    val shortObjcName: String?
}
