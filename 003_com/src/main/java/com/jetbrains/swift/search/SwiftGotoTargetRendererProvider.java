/*
 * Supplies the Go To Target popup renderer for Swift PSI elements and returns null for every other
 * element, leaving it to other providers.
 */
package com.jetbrains.swift.search;

import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGotoTargetRendererProvider implements GotoTargetRendererProvider {

    @Nullable
    @Override
    public PsiElementListCellRenderer<?> getRenderer(@NotNull PsiElement element, @NotNull GotoTargetHandler.GotoData gotoData) {
        // A fresh renderer is built on each call; nothing is cached between calls.
        if (element instanceof SwiftPsiElement) {
            return new SwiftGotoTargetRenderer();
        }
        return null;
    }
}
