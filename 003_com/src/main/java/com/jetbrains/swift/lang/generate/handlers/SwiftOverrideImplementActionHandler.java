/*
 * Drives the Swift override and implement actions. It decides at the caret whether a context can
 * be built, reports the reason with an editor hint when it cannot, shows the member chooser and
 * hands the chosen members to a generate handler. Each instance serves one mode, fixed by the
 * constructor flag. createContext(Editor, PsiFile) calls the rule-checking createContext(decl,
 * canOverride, canImplement) with exactly one flag set, and when an override request is refused
 * with combined mode on, it retries in implement-only mode. A context is returned only when its
 * evaluate() reports true.
 */
package com.jetbrains.swift.lang.generate.handlers;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.codeinsight.SwiftCodeGenerationUtils;
import com.jetbrains.swift.lang.generate.SwiftGenerateUtils;
import com.jetbrains.swift.lang.generate.SwiftMemberChooser;
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class SwiftOverrideImplementActionHandler extends SwiftAbstractGenerateHandler<SwiftOverrideImplementContext,
                                                                                      SwiftMemberChooserObject,
                                                                                      SwiftOverrideImplementGenerateHandler,
                                                                                      SwiftOverrideImplementGenerateHandler.GenerationOptions> {

    /**
     * True for the implement action and false for override; it sets both flags passed to the
     * checking method.
     */
    private final boolean myImplement;

    public SwiftOverrideImplementActionHandler(boolean implement) {
        myImplement = implement;
    }

    @Nullable
    @Override
    public SwiftOverrideImplementContext createContext(@NotNull Editor editor, @NotNull PsiFile file) {
        SwiftTypeDeclaration decl = findTypeDeclaration(editor, file);
        // No type at the caret gives null without any hint.
        if (decl == null) {
            return null;
        }
        SwiftOverrideImplementContext context;
        // Runs under a modal progress dialog, and canOverride and canImplement are exact opposites
        // here.
        context = underModalProgress(file.getProject(), "override.implement.progress",
                                     () -> createContext(decl, !myImplement, myImplement));
        @PropertyKey(resourceBundle = "messages.SwiftBundle") String errorMessage = null;
        if (context == null) {
            errorMessage = myImplement ? "override.implement.implement.not.allowed"
                                       : "override.implement.override.not.allowed";
            // Override refused but combined mode on: try implement-only instead. A struct
            // conforming to a protocol, for example, is rejected by kind in override mode but
            // passes every implement-only check.
            if (!myImplement && SwiftMemberChooser.isCombinedOverrideImplementEnabled(file.getProject())) {
                context = createContext(decl, false, true);
                if (context != null) {
                    boolean hasCandidates = context.evaluate();
                    if (hasCandidates) {
                        errorMessage = null;
                    }
                }
            }
        }
        else {
            // A context that exists but whose evaluate() returns false yields a 'nothing to'
            // message for the current mode.
            if (!context.evaluate()) {
                errorMessage = myImplement ? "override.implement.nothing.to.implement" : "override.implement.nothing.to.override";
            }
        }
        // Any message left set means there is no usable context, so the hint is shown and null is
        // returned.
        if (errorMessage != null) {
            showErrorHint(editor, SwiftBundle.message(errorMessage));
            return null;
        }
        return context;
    }

    @Nullable
    protected SwiftOverrideImplementContext createContext(
            @Nullable SwiftTypeDeclaration typeDecl,
            boolean canOverride,
            boolean canImplement
    ) {
        if (typeDecl == null) {
            return null;
        }

        SwiftDeclarationKind kind = typeDecl.getDeclarationKind();
        // Override-only requests accept just protocols, classes and extensions, so a struct or
        // enum is refused here.
        if (!canImplement && kind != SwiftDeclarationKind.protocolDeclaration && kind != SwiftDeclarationKind.classDeclaration && kind != SwiftDeclarationKind.extensionDeclaration) {
            return null;
        }

        // Implement-only requests are refused for protocols.
        if (!canOverride && kind == SwiftDeclarationKind.protocolDeclaration) {
            return null;
        }

        SwiftTypeSymbol symbol = typeDecl.getSwiftSymbol();
        if (symbol == null) {
            return null;
        }

        // An override-only extension must extend a class, and an unresolved base type is let
        // through.
        if (!canImplement && kind == SwiftDeclarationKind.extensionDeclaration) {
            SwiftTypeSymbol baseSymbol = ((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol();
            if (baseSymbol != null && baseSymbol.getDeclarationKind() != SwiftDeclarationKind.classDeclaration) {
                return null;
            }
        }

        // True for the implement action and for the combined fallback, since both pass canOverride
        // as false.
        boolean isImplementOnly = canImplement && !canOverride;
        SwiftOverrideImplementContext context = new SwiftOverrideImplementContext(typeDecl, symbol, isImplementOnly);

        Pair<SwiftClassSymbol, List<SwiftProtocolSymbol>> superSymbols =
                SwiftGenerateUtils.collectSuperClassAndAllProtocolSymbols(symbol, context.getContext(), true);

        SwiftClassSymbol superClass = superSymbols.getFirst();
        List<SwiftProtocolSymbol> protocols = superSymbols.getSecond();

        // Protocol extensions skip the checks below and always get a context.
        if (!SwiftTypeUtil.isProtocolExtension(symbol)) {
            if (superClass == null && protocols.isEmpty()) {
                return null;
            }
            // Implement-only needs a protocol to conform to, unless the context reports that it
            // can implement optional members.
            if (!canOverride && protocols.isEmpty() && !context.canImplementOptional()) {
                return null;
            }

            // In override-only mode a protocol needs inherited protocols and any other type needs
            // a superclass; when canImplement is set, these checks pass.
            if (kind == SwiftDeclarationKind.protocolDeclaration) {
                if (!canImplement && protocols.isEmpty()) {
                    return null;
                }
            } else {
                if (!canImplement && superClass == null) {
                    return null;
                }
            }
        }
        return context;
    }

    @Nullable
    @Override
    public List<SwiftMemberChooserObject> selectElements(@NotNull SwiftOverrideImplementContext context) {
        // The chooser is modal, so the selection is read after it closes.
        final SwiftMemberChooser chooser = new SwiftMemberChooser(context);
        chooser.show();
        List<SwiftMemberChooserObject> selected = chooser.getSelectedElements();
        // A null selection stays null. Otherwise the context picks the preferred alternative among
        // the selected items, and Kotlin's toList turns the result into a List.
        return selected == null ? null : CollectionsKt.toList(context.pickPreferredAlternatives(selected));
    }

    @NotNull
    @Override
    public SwiftOverrideImplementGenerateHandler createGenerateHandler(
            @NotNull SwiftOverrideImplementContext context,
            @NotNull SwiftOverrideImplementGenerateHandler.GenerationOptions options
    ) {
        // The generator works from the same declaration and symbol the context was built from.
        return new SwiftOverrideImplementGenerateHandler(context.getDeclaration(), context.getSymbol(),
                                                         options);
    }

    @NotNull
    @Override
    public SwiftOverrideImplementGenerateHandler.GenerationOptions createGenerationOptions() {
        return new SwiftOverrideImplementGenerateHandler.GenerationOptions();
    }

    @Override
    public void moveToDeclaration(
            @NotNull Editor editor,
            @NotNull SwiftMemberDeclaration firstDeclaration
    ) {
        // Called with the first generated declaration so that the caret lands on the new code
        // after generation.
        SwiftCodeGenerationUtils.moveCaretToGeneratedDeclaration(editor, firstDeclaration, true);
    }
}
