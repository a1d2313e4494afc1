/*
 * Declares no members beyond those inherited from SwiftPsiElement.
 */
package com.jetbrains.swift.psi

interface SwiftOperatorExpression : SwiftPsiElement
