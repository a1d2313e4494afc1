/*
 * Combines symbol-name ownership with Swift PSI, defaulting the symbol name to null.
 */
package com.jetbrains.swift.psi

import com.jetbrains.cidr.lang.psi.OCSymbolNameOwner

interface OCSwiftPsiElement : OCSymbolNameOwner, SwiftPsiElement {
  override fun getSymbolName(): String? = null
}
