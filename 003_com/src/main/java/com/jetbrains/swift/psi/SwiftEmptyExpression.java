/*
 * An expression that also implements the platform error element, so it takes part in error
 * reporting.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiErrorElement;

public interface SwiftEmptyExpression extends SwiftExpression, PsiErrorElement {
}
