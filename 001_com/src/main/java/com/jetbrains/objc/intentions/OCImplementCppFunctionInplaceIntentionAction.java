/*
 * Offers a quick fix that turns a bodiless function declaration from the project's own sources
 * into an empty definition at the same spot. Availability and the menu text come from the symbol
 * alone. invoke finds the declaration through the symbol's declarator, then edits the file text
 * directly.
 */
package com.jetbrains.objc.intentions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCFunctionPredefinition;
import com.jetbrains.cidr.lang.quickfixes.OCSymbolQuickFix;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.cidr.lang.util.OCElementUtil;

import org.jetbrains.annotations.NotNull;

public class OCImplementCppFunctionInplaceIntentionAction extends OCSymbolQuickFix<OCFunctionSymbol> {
    public OCImplementCppFunctionInplaceIntentionAction(OCFunctionSymbol symbol) {
        super(symbol);
    }

    @Override
    protected boolean isAvailable(OCFunctionSymbol module) {
        // Only bodiless declarations inside the project qualify.
        return OCCodeInsightUtil.isInProject(module) && module.isPredefinition();
    }

    @Override
    protected String getTextInternal(OCFunctionSymbol module) {
        return "Implement " + module.getNameWithKindLowercase() + " inplace";
    }

    @Override
    @NotNull
    public String getFamilyName() {
        return "Implement function inline";
    }

    @Override
    protected void invoke(OCFunctionSymbol symbol) {
        PsiElement element = symbol.locateDefinition(symbol.getProject());
        // A declarator's parent is the whole declaration; any other located element gives null, so
        // the action stops.
        PsiElement declaration = element instanceof OCDeclarator ? element.getParent() : null;
        if (!(declaration instanceof OCFunctionPredefinition)) return;

        // Replace the trailing semicolon of the declaration with an empty body
        PsiElement semicolon = declaration.getLastChild();
        // A declaration not ending in a semicolon is left untouched.
        if (OCElementUtil.getElementType(semicolon) == OCTokenTypes.SEMICOLON) {
            // Replacing exactly the semicolon's span turns int f(); into int f() {}.
            OCChangeUtil.changeText(declaration.getProject(), declaration.getContainingFile(), semicolon.getTextOffset(), semicolon.getTextLength(), " {}", false);
        }
    }
}
