/*
 * Walks the syntax nodes of Swift declarations, generic over the node type T, and turns pattern
 * bindings and enum cases into symbols. VariableScope.Variable descends through declaration
 * patterns (identifier, type-annotated, tuple, value-binding, optional, as and enum-case). At each
 * level it wraps the incoming VariableTypeInfo, so every identifier it reaches carries a
 * description of where its type comes from. The scope's myTopLevelVarsWithOmittedType list is
 * shared state across one scope's calls: it holds untyped identifiers until a later declared type
 * is applied to them. EnumCaseClauseScope does all its work in its constructor and needs
 * myContainingClass to be an enum; each case becomes a SwiftEnumCaseSymbolImpl handed to
 * builder.process.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.variable.EnumCaseParamsTypeInfo;
import com.jetbrains.swift.symbols.variable.LazyVariableInitializerInfo;
import com.jetbrains.swift.symbols.variable.OptionalTypeInfo;
import com.jetbrains.swift.symbols.variable.SingleItemTupleInitializerInfo;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbolImpl;
import com.jetbrains.swift.symbols.variable.TupleInitializerInfo;
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {
    /**
     * Must be set to an enum declaration before an EnumCaseClauseScope is constructed, because
     * that constructor asserts both non-null and the enum kind.
     */
    @Nullable private SwiftTypeSymbol myContainingClass;
    /**
     * Builds SwiftType values from as-patterns, type annotations and enum case parameter lists.
     */
    private final SwiftTypeBuilder myTypeBuilder = new SwiftTypeBuilder();

    private static class KindScope {
        @NotNull protected final SwiftDeclarationKind myKind;

        protected KindScope(@NotNull SwiftDeclarationKind kind) {
            myKind = kind;
        }
    }

    /**
     * Groups the attributes, declaration kind and let/var flag of one binding. Variable is an
     * inner class, so all Variables created from one scope share its pending list.
     */
    private class VariableScope extends KindScope {
        @NotNull private final SwiftAttributesInfo myAttributes;
        private final boolean myConstant;
        /**
         * Holds symbols for identifiers that sit directly under a PATTERN_INITIALIZER with null
         * type info, until an identifier with a declared type arrives and hands them its type
         * info.
         */
        @NotNull private final List<SwiftVariableSymbolImpl> myTopLevelVarsWithOmittedType = ContainerUtil.newArrayList();

        VariableScope(@NotNull SwiftAttributesInfo attributes, @NotNull SwiftDeclarationKind kind, boolean constant) {
            super(kind);
            myAttributes = attributes;
            myConstant = constant;
        }

        private class Variable {
            @NotNull private final SwiftModifierInfo myModifierInfo;
            @NotNull Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> myModifierAttributes;
            /**
             * Passed unchanged into the nested scopes created for value-binding patterns.
             */
            private final int myEffectiveOffset;

            public Variable(@NotNull SwiftModifierInfo modifierInfo,
                            @NotNull Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> modifierAttributes,
                            int effectiveOffset) {
                myModifierInfo = modifierInfo;
                myModifierAttributes = modifierAttributes;
                myEffectiveOffset = effectiveOffset;
            }

            /**
             * Identifier, type-annotated and tuple children each end the walk once handled. After
             * those, value-binding, optional, as and enum-case children are not exclusive: each
             * one present is processed in that order.
             */
            public void processDeclarationPattern(@NotNull T container, @Nullable VariableTypeInfo typeInfo) {
                assertType(container,
                        SwiftParserTypes.PATTERN_INITIALIZER,
                        SwiftParserTypes.CASE_ITEM,
                        SwiftParserTypes.CASE_CONDITION,
                        SwiftParserTypes.CATCH_CLAUSE,
                        SwiftParserTypes.FOR_IN_STATEMENT,
                        SwiftParserTypes.TYPE_ANNOTATED_PATTERN,
                        SwiftParserTypes.VALUE_BINDING_PATTERN,
                        SwiftParserTypes.AS_PATTERN
                );
                T identifier = getChildByType(container, SwiftParserTypes.IDENTIFIER_PATTERN);
                if (identifier != null) {
                    processIdentifierPattern(identifier, container, typeInfo);
                    return;
                }

                T typeAnnotated = getChildByType(container, SwiftParserTypes.TYPE_ANNOTATED_PATTERN);
                if (typeAnnotated != null) {
                    processTypeAnnotatedPattern(typeInfo, typeAnnotated);
                    return;
                }

                // Any pattern other than a plain identifier or a type-annotated one drops the
                // pending untyped symbols, so they cannot take a type from a later sibling.
                myTopLevelVarsWithOmittedType.clear();

                T tuple = getChildByType(container, SwiftParserTypes.TUPLE_PATTERN);
                if (tuple != null) {
                    processTuplePattern(tuple, typeInfo);
                    return;
                }

                T binding = getChildByType(container, SwiftParserTypes.VALUE_BINDING_PATTERN);
                if (binding != null) {
                    processValueBindingPattern(binding, typeInfo);
                }

                T optional = getChildByType(container, SwiftParserTypes.OPTIONAL_PATTERN);
                if (optional != null) {
                    processOptionalPattern(optional, typeInfo);
                }

                T asPattern = getChildByType(container, SwiftParserTypes.AS_PATTERN);
                if (asPattern != null) {
                    // The type written in the as-pattern replaces the incoming type info. The
                    // as-pattern itself then serves as the container for the recursive walk, which
                    // its assertType list allows.
                    SwiftType asType = myTypeBuilder.buildTypeFromTypeContainer(asPattern);
                    processDeclarationPattern(asPattern, new TypeAnnotationInfo(asType));
                }

                T enumCasePattern = getChildByType(container, SwiftParserTypes.ENUM_CASE_PATTERN);
                if (enumCasePattern != null) {
                    processEnumCasePattern(enumCasePattern, typeInfo);
                }
            }

            /**
             * A LET child marks the binding constant with the LET modifier, and anything else gets
             * VAR. The new VariableScope starts with an empty pending list and empty modifier
             * attributes, but keeps this scope's attributes and kind.
             */
            private void processValueBindingPattern(@NotNull T binding, @Nullable VariableTypeInfo typeInfo) {
                assertType(binding, SwiftParserTypes.VALUE_BINDING_PATTERN);
                T let = getChildByType(binding, SwiftParserTypes.LET);
                boolean isConstant = let != null;
                SwiftModifierInfo modifierInfo = isConstant ? SwiftModifierInfo.LET : SwiftModifierInfo.VAR;
                new VariableScope(myAttributes, myKind, isConstant).new Variable(
                        modifierInfo, Collections.<SwiftModifierInfo.Modifier, SwiftAttributesInfo>emptyMap(), myEffectiveOffset
                ).processDeclarationPattern(binding, typeInfo);
            }

            private void processTypeAnnotatedPattern(@Nullable VariableTypeInfo typeInfo, @NotNull T typeAnnotated) {
                assertType(typeAnnotated, SwiftParserTypes.TYPE_ANNOTATED_PATTERN);
                // attachDeclaredType merges the written type into whatever info came from outside.
                // The walk then continues with the type-annotated pattern as the container, so its
                // identifier sees the merged info.
                SwiftType declaredType = myTypeBuilder.buildTypeFromTypeAnnotationContainer(typeAnnotated);
                VariableTypeInfo declaredTypeInfo = TypeAnnotationInfo.attachDeclaredType(typeInfo, declaredType);
                processDeclarationPattern(typeAnnotated, declaredTypeInfo);
            }

            private void processIdentifierPattern(@NotNull T identifierPattern, @NotNull T container, @Nullable VariableTypeInfo typeInfo) {
                assertType(identifierPattern, SwiftParserTypes.IDENTIFIER_PATTERN);
                assertType(container,
                        SwiftParserTypes.PATTERN_INITIALIZER,
                        SwiftParserTypes.CASE_ITEM,
                        SwiftParserTypes.FOR_IN_STATEMENT,
                        SwiftParserTypes.TYPE_ANNOTATED_PATTERN,
                        SwiftParserTypes.VALUE_BINDING_PATTERN,
                        SwiftParserTypes.TUPLE_PATTERN_ITEM,
                        SwiftParserTypes.CATCH_CLAUSE,
                        SwiftParserTypes.OPTIONAL_PATTERN
                );

                // The symbol is created first; the branches below only update the pending list or
                // patch the types of earlier symbols.
                SwiftVariableSymbolImpl variableSymbol = processVariable(identifierPattern, typeInfo);

                // Variables declared without a type take the type of the next one with a declared type
                if (typeInfo != null && typeInfo.hasInitializer()) {
                    myTopLevelVarsWithOmittedType.clear();
                } else if (type(container) == SwiftParserTypes.PATTERN_INITIALIZER && typeInfo == null) {
                    myTopLevelVarsWithOmittedType.add(variableSymbol);
                } else if (typeInfo != null && typeInfo.hasDeclaredType()) {
                    assert !typeInfo.hasInitializer();
                    for (SwiftVariableSymbolImpl symbol : myTopLevelVarsWithOmittedType) {
                        symbol.setTypeInfo(typeInfo);
                    }
                    myTopLevelVarsWithOmittedType.clear();
                }
            }

            /**
             * Only a tuple payload is walked. Element types come from the PSI only when nodes are
             * ASTNodes; otherwise every tuple item receives null info.
             */
            private void processEnumCasePattern(@NotNull T enumCasePattern, @Nullable VariableTypeInfo typeInfo) {
                assertType(enumCasePattern, SwiftParserTypes.ENUM_CASE_PATTERN);
                T tuple = getChildByType(enumCasePattern, SwiftParserTypes.TUPLE_PATTERN);
                if (tuple != null) {
                    EnumCaseParamsTypeInfo enumCaseTypeInfo = null;
                    if (enumCasePattern instanceof ASTNode) {
                        SwiftEnumCasePattern psi = (SwiftEnumCasePattern) ((ASTNode)enumCasePattern).getPsi(SwiftEnumCasePattern.class);
                        enumCaseTypeInfo = new EnumCaseParamsTypeInfo(psi);
                    }
                    processTuplePattern(tuple, enumCaseTypeInfo);
                }
            }

            /**
             * Each tuple item gets info that selects its part of the initializer, e.g. for (x, y)
             * x gets index 0 and y index 1, while a lone item (x) gets
             * SingleItemTupleInitializerInfo instead. A null initializer gives null to every item.
             */
            private void processTuplePattern(@NotNull T tuple, @Nullable VariableTypeInfo initializer) {
                assertType(tuple, SwiftParserTypes.TUPLE_PATTERN);
                int i = 0;
                List<T> items = getChildrenByType(tuple, SwiftParserTypes.TUPLE_PATTERN_ITEM);
                final boolean singleItem = items.size() == 1;
                for (T child : items) {
                    T nestedPattern = getChildByType(child, SwiftTokenTypes.PATTERNS);
                    if (nestedPattern != null) {
                        final VariableTypeInfo tupleItem =
                                initializer == null
                                        ? null
                                        : singleItem
                                                ? new SingleItemTupleInitializerInfo(initializer)
                                                : new TupleInitializerInfo(initializer, i);
                        processNestedPattern(child, nestedPattern, tupleItem);
                        // The index advances only for items that hold a nested pattern, so items
                        // without one do not use up a position.
                        ++i;
                    }
                }
            }

            /**
             * The container (a tuple item or an optional pattern) is passed on only for identifier
             * patterns, where it feeds the container check and the pending-list rule. Element
             * types not listed here are ignored.
             */
            private void processNestedPattern(@NotNull T container, @NotNull T child, @Nullable VariableTypeInfo initializer) {
                final IElementType t = type(child);
                if (t == SwiftParserTypes.IDENTIFIER_PATTERN) {
                    processIdentifierPattern(child, container, initializer);
                } else if (t == SwiftParserTypes.TUPLE_PATTERN) {
                    processTuplePattern(child, initializer);
                } else if (t == SwiftParserTypes.TYPE_ANNOTATED_PATTERN) {
                    processTypeAnnotatedPattern(initializer, child);
                } else if (t == SwiftParserTypes.VALUE_BINDING_PATTERN) {
                    processValueBindingPattern(child, initializer);
                } else if (t == SwiftParserTypes.OPTIONAL_PATTERN) {
                    processOptionalPattern(child, initializer);
                } else if (t == SwiftParserTypes.ENUM_CASE_PATTERN) {
                    processEnumCasePattern(child, initializer);
                }
            }

            private void processOptionalPattern(@NotNull T optionalPattern, @Nullable VariableTypeInfo initializer) {
                assertType(optionalPattern, SwiftParserTypes.OPTIONAL_PATTERN);
                T pattern = getChildByType(optionalPattern, SwiftTokenTypes.PATTERNS);
                if (pattern != null) {
                    // The wrapper is built even when initializer is null, so an identifier inside
                    // an optional pattern always receives non-null info.
                    VariableTypeInfo unwrapped = new OptionalTypeInfo(initializer);
                    processNestedPattern(optionalPattern, pattern, unwrapped);
                }
            }

            @NotNull
            public SwiftVariableSymbolImpl processVariable(@NotNull T child, @Nullable VariableTypeInfo typeInfo) {
                // The symbol's name is the node text with escaping removed.
                return processVariable(child, unescapedNodeText(child), typeInfo);
            }
        }
    }

    /**
     * Builds one enum case symbol per ENUM_CASE child of a case clause. All cases share the
     * clause's attributes and the enclosing enum's type.
     */
    private class EnumCaseClauseScope {
        @NotNull private SwiftType myEnumType;
        @NotNull private SwiftAttributesInfo myAttributes;

        public EnumCaseClauseScope(@NotNull T enumCaseClause) {
            assertType(enumCaseClause, SwiftParserTypes.ENUM_CASE_CLAUSE);
            assert myContainingClass != null;
            assert myContainingClass.getDeclarationKind() == SwiftDeclarationKind.enumDeclaration;

            myEnumType = new SwiftImmediateClassType(myContainingClass);
            myAttributes = collectAttributes(enumCaseClause);

            // Children of any other type, such as separators, are skipped.
            for (T child : getChildren(enumCaseClause)) {
                if (type(child) == SwiftParserTypes.ENUM_CASE) {
                    processEnumCase(child);
                }
            }
        }

        private void processEnumCase(@NotNull T enumCase) {
            assertType(enumCase, SwiftParserTypes.ENUM_CASE);
            T nameElement = getChildByType(enumCase, SwiftParserTypes.IDENTIFIER);
            // A case without an identifier produces no symbol.
            if (nameElement == null) {
                return;
            }
            T parameters = getChildByType(enumCase, SwiftParserTypes.TUPLE_TYPE_ELEMENT);
            // A case with parameters is typed as a function from its parameter tuple to the enum,
            // e.g. point(x: Int) becomes a function from that tuple to the enum type. A case
            // without parameters, e.g. none, gets the enum type directly.
            SwiftType type = parameters != null
                    ? new SwiftFunctionTypeImpl(myTypeBuilder.buildDomainType(parameters), myEnumType, false)
                    : myEnumType;
            VariableTypeInfo typeInfo = null;
            T rawValueAssignment = getChildByType(enumCase, SwiftParserTypes.RAW_VALUE_ASSIGNMENT);
            // A raw value becomes lazy initializer info built from the expression's text and
            // offset. With no assignment, or an assignment lacking an expression, the info stays
            // null.
            if (rawValueAssignment != null) {
                T expression = getChildByType(rawValueAssignment, SwiftTokenTypes.EXPRESSIONS);
                if (expression != null) {
                    typeInfo = new LazyVariableInitializerInfo(nodeText(expression), offset(expression));
                }
            }
            SwiftEnumCaseSymbolImpl caseSymbol = new SwiftEnumCaseSymbolImpl(props(myAttributes, nameElement), typeInfo);
            // The type is set after construction and before the symbol is handed to the builder.
            caseSymbol.setType(type);
            builder.process(caseSymbol);
        }
    }
}
