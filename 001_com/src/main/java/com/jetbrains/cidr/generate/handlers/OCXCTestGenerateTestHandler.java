/*
 * Recognises XCTest and OCUnit classes as test classes and decides whether a generated test method
 * body should be selected. The body counts as having content when a walk over its PSI subtree
 * finds any element other than the body itself, whitespace, or a punctuator leaf such as a brace
 * or semicolon.
 */
package com.jetbrains.cidr.generate.handlers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.execution.testing.OCTestUtil;
import com.jetbrains.objc.parser.OCPunctuatorElementType;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;

public class OCXCTestGenerateTestHandler extends OCObjCGenerateTestHandler {
    public OCXCTestGenerateTestHandler(String defaultExtension, String testMethodPrefix) {
        super(defaultExtension, testMethodPrefix);
    }

    @Override
    protected boolean isTestClass(OCClassSymbol clazz) {
        // A class counts as a test class if either framework check passes, so OCUnit classes are
        // handled here as well as XCTest ones.
        return OCTestUtil.isTestClass(clazz, OCTestUtil.FrameworkType.XCTEST) || OCTestUtil.isTestClass(clazz, OCTestUtil.FrameworkType.OCUNIT);
    }

    @Override
    protected boolean shouldSelectResult(final OCBlockStatement body) {
        // The filter stops at the first accepted element. For example, a body holding only "{ }"
        // yields the body, two punctuator leaves and whitespace, so nothing is found and the
        // result is false.
        final PsiElementProcessor.FindFilteredElement judge = new PsiElementProcessor.FindFilteredElement(new PsiElementFilter() {
            public boolean isAccepted(PsiElement element) {
                if (element != body && !(element instanceof PsiWhiteSpace)) {
                    if (element instanceof LeafPsiElement) {
                        LeafPsiElement leafPsiElement = (LeafPsiElement) element;
                        if (leafPsiElement.getElementType() instanceof OCPunctuatorElementType) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The walk starts at the body itself, which is why the filter has to reject the root
        // element explicitly.
        PsiTreeUtil.processElements(body, judge);
        return judge.isFound();
    }
}
