/*
 * Provides an in-memory, read-only virtual file that stands for a SwiftBridgeTarget. Its PSI is
 * always a SwiftBridgePsiFile. The constructor registers a custom view provider with the project's
 * file manager, so any PSI lookup of the file goes through that provider. Validity follows the
 * target, and equality depends on the file name together with the target.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftBridgeVirtualFile extends LightVirtualFile {

    @NotNull private final SwiftBridgeTarget myTarget;

    public SwiftBridgeVirtualFile(@NotNull SwiftBridgeTarget target, @NotNull String name, @NotNull Project project) {
        // The file is built with empty text; its PSI comes from the view provider set up below,
        // not from parsing content.
        super(name, "");
        myTarget = target;
        PsiManagerEx myPsiManager = PsiManagerEx.getInstanceEx(project);
        // This must run during construction, before anything asks for PSI, so that the file
        // manager uses this provider instead of a default one.
        myPsiManager.getFileManager().setViewProvider(this, new MySingleRootFileViewProvider(myPsiManager));
    }

    @NotNull
    public SwiftBridgeTarget getTarget() {
        return myTarget;
    }

    @Override
    public int hashCode() {
        // Matches equals: both use only the name and the target, so two separately built files for
        // the same target and name are equal.
        return getName().hashCode() * 31 + myTarget.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SwiftBridgeVirtualFile)) {
            return false;
        }
        final SwiftBridgeVirtualFile bridgeFile = (SwiftBridgeVirtualFile)obj;
        return getName().equals(bridgeFile.getName()) && myTarget.equals(bridgeFile.myTarget);
    }

    @Override
    public boolean isValid() {
        // The file becomes invalid as soon as its target does, which ties the lifetime of the PSI
        // to the target.
        return myTarget.isValid();
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @NotNull
    public static VirtualFile forTarget(@NotNull SwiftBridgeTarget target, @NotNull String name, @NotNull Project project) {
        return new SwiftBridgeVirtualFile(target, name, project);
    }

    private class MySingleRootFileViewProvider extends SingleRootFileViewProvider {

        MySingleRootFileViewProvider(PsiManagerEx myPsiManager) {
            super(myPsiManager, SwiftBridgeVirtualFile.this);
        }

        @Nullable
        @Override
        protected PsiFile createFile(@NotNull Language lang) {
            // The requested language is ignored, and a SwiftBridgePsiFile is always made for this
            // provider.
            return new SwiftBridgePsiFile(this);
        }
    }
}
