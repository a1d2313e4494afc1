/*
 * Reports the Swift language kind for Swift files, matched either by file type or by a name ending
 * in .swift. Lookups from a PSI file are handed to the generic fast calculation.
 */
package com.jetbrains.swift.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator;
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculatorHelper;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLanguageKindCalculatorHelper implements OCLanguageKindCalculatorHelper {
    @NotNull
    @Override
    public OCLanguageKind getLanguageByPsiFile(@NotNull PsiFile file) {
        return OCLanguageKindCalculator.calculateLanguageKindFast(file);
    }

    @Nullable
    @Override
    public OCLanguageKind getSpecifiedLanguage(@NotNull Project project, @NotNull VirtualFile file) {
        final FileType fileType = file.getFileType();

        // Any other file type gets null, meaning this helper specifies no kind for it.
        if (fileType != SwiftFileType.INSTANCE) return null;

        return SwiftLanguageKind.INSTANCE;
    }

    @Nullable
    @Override
    public OCLanguageKind getLanguageByExtension(@NotNull Project project, @NotNull String name) {
        // Case-insensitive suffix check: App.SWIFT matches, main.swift.bak does not.
        if (StringUtil.endsWithIgnoreCase(name, ".swift")) {
            return SwiftLanguageKind.INSTANCE;
        }
        return null;
    }
}
