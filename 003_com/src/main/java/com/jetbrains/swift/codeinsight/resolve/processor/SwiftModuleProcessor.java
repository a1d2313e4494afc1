/*
 * Resolves Swift module symbols by name. The constructor fixes the search to module declarations
 * under the global access-control context. Every module symbol handed to doProcess is recorded as
 * a valid result without further filtering.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleProcessor extends SwiftResolverProcessor<SwiftModuleSymbol> {
    public SwiftModuleProcessor(@Nullable String targetName, @NotNull SwiftPlace context) {
        // The kind set holds only the module kind, so no other declaration kind is matched, and
        // access checks use the global context rather than one derived from the place.
        super(targetName, context, SwiftDeclarationKind.module.asEnumSet(), true, SwiftAccessControlContext.GLOBAL_CONTEXT);
    }

    @Override
    protected boolean doProcess(@NotNull SwiftModuleSymbol symbol, @NotNull ResolveState state) {
        // No access or shape check happens here, so each module symbol that reaches this method
        // becomes a VALID result.
        addResult(symbol, state, SwiftResolveResult.Validity.VALID);
        return true;
    }
}
