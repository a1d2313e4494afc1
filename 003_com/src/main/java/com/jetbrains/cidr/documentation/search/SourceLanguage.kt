/*
 * Maps a PSI element's language to a documentation language and gives the other language to try
 * when a lookup fails.
 */
package com.jetbrains.cidr.documentation.search

import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftLanguage

enum class SourceLanguage constructor(val id: Int) {
    SWIFT(0),
    OBJC(1),
    JS(2);

    companion object {
        private val default = SWIFT

        fun of(psiElement: PsiElement?) : SourceLanguage {
            // A null element yields the default, SWIFT.
            val language = psiElement?.language ?: return default

            return when(language) {
                // Any language other than Swift maps to OBJC, so of() never returns JS.
                SwiftLanguage.INSTANCE -> SWIFT
                else -> OBJC
            }
        }

        fun getFallbackLanguage(language: SourceLanguage) : SourceLanguage? {
            // SWIFT and OBJC fall back to each other; JS has no fallback.
            return when(language) {
                SWIFT -> OBJC
                OBJC -> SWIFT
                JS -> null
            }
        }

        fun getDefault() : SourceLanguage {
            return default
        }
    }
}
