/*
 * Drops the qualifier from type references under the given PSI elements wherever the unqualified
 * name still resolves to the same symbol. shortenReferences first walks every container with a
 * recursive visitor and only collects candidates, keyed by text offset in insertion order. It
 * clears their qualifiers after all walks end, so the tree is never edited mid-traversal.
 * canShortenReference decides each candidate by resolving a detached copy.
 */
package com.jetbrains.swift.codeinsight.codestyle;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SwiftReferenceAdjuster {
    public static void shortenReferences(PsiElement... containers) {
        Map<Integer, SwiftReferenceTypeElement> toShorten = new LinkedHashMap<>();

        SwiftRecursiveVisitor visitor = new SwiftRecursiveVisitor() {
            @Override
            public void visitReferenceTypeElement(@NotNull SwiftReferenceTypeElement o) {
                if (o.getQualifier() != null) {
                    // A reference already recorded at this offset, as when containers overlap, is
                    // skipped together with its children.
                    if (toShorten.get(o.getTextOffset()) != null) {
                        return;
                    }
                    if (canShortenReference(o)) {
                        toShorten.put(o.getTextOffset(), o);
                    }
                }
                super.visitReferenceTypeElement(o);
            }
        };

        for (PsiElement container : containers) {
            container.accept(visitor);
        }

        toShorten.values().forEach(element -> element.setQualifier(null));
    }

    private static boolean canShortenReference(SwiftReferenceTypeElement o) {
        SwiftSymbolResult<? extends SwiftSymbol> originalResult = o.advancedResolve().asSymbolResult();
        if (originalResult == null) {
            return false;
        }

        // Resolving a copy tests the unqualified form without touching the real tree; a different
        // symbol or validity keeps the qualifier.
        SwiftReferenceTypeElement copy = (SwiftReferenceTypeElement) o.copy();
        copy.setQualifier(null);
        SwiftResolveResult<? extends SwiftSymbol> result = copy.advancedResolve();
        return result.isValidResult() == originalResult.isValidResult() &&
                result.getSymbol() == originalResult.getSymbol();
    }
}
