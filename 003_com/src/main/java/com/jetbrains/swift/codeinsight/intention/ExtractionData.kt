/*
 * Holds the conformance type references and the members eligible for extraction as two separate
 * lists.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement

internal data class ExtractionData(val conformanceReferences: List<SwiftReferenceTypeElement>, val eligibleMembers: List<PsiElement>)
