/*
 * Defines the application-level service that builds Swift symbols and types from syntax trees.
 * Builders can be made from a raw flyweight tree structure with an explicit file, module,
 * inclusion context and symbol processor, or from a PSI element with only a processor or a type
 * provider. The other methods turn type elements, closures, argument lists and calls into
 * SwiftType values, and checkDirectiveCondition evaluates a conditional compilation directive.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.lang.NodeStructure;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBuilder;
import com.jetbrains.swift.symbols.impl.TypeProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftBuildingService {
    static SwiftBuildingService getInstance() {
        // A single implementation is looked up as an application service, not per project.
        return ApplicationManager.getApplication().getService(SwiftBuildingService.class);
    }

    /**
     * The builder is generic over the tree node type T, so the same building code can run on
     * lightweight tree structures and on AST nodes. Each symbol produced is passed to processor,
     * and symbolInfoFlags is passed through to the builder.
     */
    @NotNull
    <T> SwiftSymbolBuilder<T> createBuilder(@NotNull VirtualFile file,
                                             @Nullable String moduleName,
                                             @NotNull OCInclusionContext context,
                                             @NotNull FlyweightCapableTreeStructure<T> treeStructure,
                                             @NotNull NodeStructure<T> structure,
                                             @NotNull Processor<OCSymbol> processor,
                                             int symbolInfoFlags);

    @NotNull
    default SwiftSymbolBuilder<ASTNode> createBuilderFromPSI(@NotNull PsiElement context) {
        // Uses a processor that accepts every symbol, so symbols are built without being filtered
        // or stopped early.
        return createBuilderFromPSIWithProcessor(context, CommonProcessors.alwaysTrue());
    }

    @NotNull
    SwiftSymbolBuilder<ASTNode> createBuilderFromPSIWithProcessor(@NotNull PsiElement context,
                                                                   @NotNull Processor<OCSymbol> processor);

    @NotNull
    SwiftSymbolBuilder<ASTNode> createBuilderFromPSIWithTypeProvider(@NotNull PsiElement context,
                                                                     @Nullable TypeProvider<? super ASTNode> typeProvider);

    @NotNull
    SwiftType buildType(@NotNull SwiftTypeElement typeElement, @Nullable TypeProvider<? super ASTNode> typeProvider);

    @NotNull
    default SwiftType buildType(@NotNull SwiftTypeElement typeElement) {
        // Same as buildType with no type provider.
        return buildType(typeElement, null);
    }

    @NotNull
    SwiftTypeAttributesInfo buildTypeAttributes(@NotNull SwiftTypeElement typeElement);

    @Nullable
    SwiftFunctionType buildClosureType(@NotNull SwiftClosureExpression closureExpression);

    /**
     * callNesting and ignoreErrors are passed on with the argument list; the same pair appears in
     * buildCallArguments, which works from the call.
     */
    @NotNull
    SwiftTupleType buildArgumentListType(@NotNull SwiftArgumentList argumentList, int callNesting, boolean ignoreErrors);

    /**
     * This overload takes optional target types for the arguments in place of the nesting and
     * error flags.
     */
    @NotNull
    SwiftTupleType buildArgumentListType(@NotNull SwiftParenthesizedArgumentList argumentList, @Nullable List<SwiftType> targetTypes);

    @NotNull
    SwiftTupleType buildCallArguments(@NotNull SwiftCall<?> call, int callNesting, boolean ignoreErrors);

    boolean checkDirectiveCondition(@NotNull SwiftDirectiveCondition condition);
}
