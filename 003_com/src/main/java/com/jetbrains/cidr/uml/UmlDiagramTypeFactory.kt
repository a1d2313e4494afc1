/*
 * Factories turn a PSI element into a UML type and report either success with the product or one
 * of two failure kinds.
 */
package com.jetbrains.cidr.uml

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType

interface UmlDiagramTypeFactory<out Product : UmlType> {
  fun tryCreateType(element: PsiElement): CreationAttemptResult<Product>

  sealed interface CreationAttemptResult<out Product : UmlType> {
    data class Success<Product : UmlType>(val result: Product) : CreationAttemptResult<Product>

    // Typed over Nothing, so each failure fits a result of any product type.
    sealed interface Fail : CreationAttemptResult<Nothing> {
      class UnhandledDeclaration(val declarationDescription: String) : Fail
      object CouldNotBeCreated : Fail
    }
  }
}
