/*
 * Stands in for a missing type element and reports the localized "expression.type.element" message
 * as its error.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.SwiftLanguageBundle;
import com.jetbrains.swift.psi.SwiftEmptyTypeElement;
import com.jetbrains.swift.psi.impl.SwiftTypeElementGenImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftEmptyTypeElementImpl extends SwiftTypeElementGenImpl implements SwiftEmptyTypeElement {
    public SwiftEmptyTypeElementImpl(ASTNode node) {
        super(node);
    }

    @NotNull
    public String getErrorDescription() {
        return SwiftLanguageBundle.message("expression.type.element");
    }
}
