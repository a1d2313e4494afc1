/*
 * Resolves a Swift operator sign used as a prefix, infix or postfix call to the operator functions
 * it may name. The declaration kind given at construction selects the one function kind to search
 * for. The operator's parent PSI element decides the call shape, and myCallInfo passes that shape
 * to the resolver. It builds an argument tuple from the operand types, or from SOFT placeholders
 * when fewer arguments are to be checked. Resolution runs processGlobal through a
 * SwiftCallableResolverProcessor and gives the whole result list to the caller's processor, and
 * getDependencies reports the operand expressions the result depends on.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorReferenceBase;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPostfixExpression;
import com.jetbrains.swift.psi.SwiftPrefixExpression;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SwiftOperatorFunctionReference
        extends SwiftOperatorReferenceBase<SwiftSymbol>
        implements SwiftCallableReference<SwiftSymbol>{

    /**
     * The operator sign element; its parent decides whether the call is binary, prefix or postfix.
     */
    private final SwiftOperatorSignImpl myOp;

    /**
     * The sign's text becomes the name searched for, and kind must be one of the three operator
     * kinds, or multiResolve throws.
     */
    public SwiftOperatorFunctionReference(@NotNull SwiftOperatorSignImpl op, @NotNull SwiftDeclarationKind kind) {
        super(op.getText(), kind);
        myOp = op;
    }



    /**
     * Describes the call site to the resolver: its place, its expected types, its generics and its
     * argument tuple, and it uses the outer reference as the cache key.
     */
    private final SwiftCallableReferenceInfo myCallInfo = new SwiftCallableReferenceInfo() {
        @Override
        public boolean isCall() {
            // Only these three parents make a call; for any other parent getCallArguments also
            // returns null.
            final PsiElement opParent = myOp.getParent();
            return opParent instanceof SwiftBinaryOperator
                    || opParent instanceof SwiftPostfixExpression
                    || opParent instanceof SwiftPrefixExpression;

        }

        @NotNull
        @Override
        public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean incomplete) {
            return SwiftExpectedTypeProvider.getExpectedTypes(myOp.getParent(), incomplete);
        }

        @Override
        @Nullable
        public SwiftTupleType getCallArguments(int upTo, boolean collectSubstitutors) {
            // Without substitutor collection no argument tuple is built, so the caller gets null.
            if (!collectSubstitutors) return null;
            PsiElement opParent = myOp.getParent();
            if (opParent instanceof SwiftBinaryOperator) {
                // upTo -1 yields both operand types, 0 yields two SOFT placeholders and 1 yields
                // the left type plus a SOFT right, so a call with 1 on a + b gives (type of a,
                // SOFT).
                assert (upTo == -1 || upTo == 0 || upTo == 1);
                PsiElement binaryExpression = opParent.getParent();
                if (binaryExpression instanceof SwiftBinaryExpression) {
                    if (upTo == 0) return buildInfixArgImpl(SwiftType.SOFT, SwiftType.SOFT);
                    SwiftExpression left = ((SwiftBinaryExpression) binaryExpression).getLeft();
                    SwiftExpression right = ((SwiftBinaryExpression) binaryExpression).getRight();
                    SwiftType ltype = left.getType();
                    if (upTo == 1) return buildInfixArgImpl(ltype, SwiftType.SOFT);
                    // The right operand can be absent, for example in unfinished code, and UNKNOWN
                    // then keeps the tuple at two items.
                    SwiftType rtype = right != null ? right.getType() : SwiftType.UNKNOWN;
                    return buildInfixArgImpl(ltype, rtype);
                } else {
                    // A binary operator outside a binary expression still reports two arguments,
                    // both UNKNOWN, so the arity matches an infix function.
                    return buildInfixArgImpl(SwiftType.UNKNOWN, SwiftType.UNKNOWN);
                }
            } else if (opParent instanceof SwiftPostfixExpression) {
                assert (upTo == -1 || upTo == 0);
                if (upTo == 0) return buildUnaryArgImpl(SwiftType.SOFT);
                // Unlike the prefix branch below, the operand is read here without a null check.
                return buildUnaryArgImpl(((SwiftPostfixExpression) opParent).getExpression().getType());
            } else if (opParent instanceof SwiftPrefixExpression) {
                assert (upTo == -1 || upTo == 0);
                if (upTo == 0) return buildUnaryArgImpl(SwiftType.SOFT);
                SwiftExpression expression = ((SwiftPrefixExpression) opParent).getExpression();
                return expression != null ? buildUnaryArgImpl(expression.getType()) : buildUnaryArgImpl(SwiftType.UNKNOWN);
            } else {
                // Parents not handled above yield no argument list, which matches isCall returning
                // false.
                return null;
            }
        }

        @NotNull
        private SwiftTupleType buildInfixArgImpl(@NotNull SwiftType left, @NotNull SwiftType right) {
            // Each item carries only a type and the SOFT_LABEL external name, so the tuple has no
            // initializers or resolved symbols.
            SwiftTupleType type = SwiftTupleTypeImpl.buildTupleTypeFromItems(
                    Arrays.asList(
                            new SoftNameItem(left),
                            new SoftNameItem(right)
                    ), SwiftTupleType.Producer.Other
            );
            return type;
        }

        @NotNull
        private SwiftTupleType buildUnaryArgImpl(@NotNull SwiftType arg) {
            SwiftTupleType type = SwiftTupleTypeImpl.buildTupleTypeFromItems(
                    Collections.singletonList(new SoftNameItem(arg)), SwiftTupleType.Producer.Other
            );
            return type;
        }


        @Override
        public boolean isQualified() {
            // An operator call never has a receiver qualifier.
            return false;
        }

        @NotNull
        @Override
        public PsiElement getPlace() {
            return myOp;
        }

        @NotNull
        @Override
        public List<SwiftType> getGenerics() {
            return SwiftOperatorFunctionReference.this.getGenerics();
        }

        @NotNull
        @Override
        public SwiftReference<SwiftSymbol> getCacheKey() {
            return SwiftOperatorFunctionReference.this;
        }
    };

    @Override
    public boolean multiResolve(@Nullable final String selectedOverload, final boolean incomplete, @NotNull final Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
        // Unfinished code checks arguments only up to index 0 and skips type checks, while
        // complete code checks every argument (-1) with types.
        final int checkUpToArgument = incomplete?0:-1;
        final boolean checkTypes = !incomplete;
        return multiResolve(selectedOverload, checkUpToArgument, checkTypes, resultProcessor);
    }

    @Override
    public boolean multiResolve(@Nullable final String selectedOverload, int checkUpToArgument, boolean checkTypes, @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
        EnumSet<SwiftDeclarationKind> allowedKinds;
        // Each operator kind maps to exactly one operator-function kind, so a prefix sign never
        // matches an infix or postfix function.
        switch (getKind())
        {
            case prefixOperator:
                allowedKinds = EnumSet.of(SwiftDeclarationKind.prefixOperatorFunction);
                break;
            case infixOperator:
                allowedKinds = EnumSet.of(SwiftDeclarationKind.infixOperatorFunction);
                break;
            case postfixOperator:
                allowedKinds = EnumSet.of(SwiftDeclarationKind.postfixOperatorFunction);
                break;
            default:
                throw new AssertionError("invalid operator kind");
        }

        // The context and the call info both point at myOp, so candidates are judged against this
        // sign's operands.
        SwiftCallableResolverProcessor<SwiftFunctionSymbol> resolver = new SwiftCallableResolverProcessor<SwiftFunctionSymbol>(selectedOverload, getContext(), allowedKinds, myCallInfo, checkUpToArgument, checkTypes);
        // Collects candidates through processGlobal before reading the results, so getResults must
        // not be called first.
        processGlobal(resolver, true);
        List<? extends SwiftSymbolResult<? extends SwiftFunctionSymbol>> results = resolver.getResults();
        // All candidates go to the processor in one list, and its return value becomes the result
        // of multiResolve.
        return resultProcessor.process(results);
    }

    @Override
    public Project getProject() {
        return myOp.getProject();
    }

    @Override
    @NotNull
    public List<Pair<Object,CacheKind>> getDependencies() {
        // Lists the operands' dependencies, so a cached resolution is tied to the expressions
        // whose types fed the argument tuple.
        PsiElement opParent = myOp.getParent();
        if (opParent instanceof SwiftBinaryOperator) {
            PsiElement binaryExpression = opParent.getParent();
            if (binaryExpression instanceof SwiftBinaryExpression) {
                List<Pair<Object,CacheKind>> deps = ContainerUtil.newArrayList();
                deps.addAll(SwiftResolveUtil.collectDependencies(((SwiftBinaryExpression) binaryExpression).getLeft()));
                deps.addAll(SwiftResolveUtil.collectDependencies(((SwiftBinaryExpression) binaryExpression).getRight()));
                return deps;
            }
        } else if (opParent instanceof SwiftUnaryOperatorExpression) {
            return SwiftResolveUtil.collectDependencies(((SwiftUnaryOperatorExpression) opParent).getExpression());
        }
        // Parents not handled above, including a binary operator outside a binary expression, have
        // no dependencies.
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public PsiElement getContext() {
        return myOp;
    }

    /**
     * A tuple item holding only a type: it has no initializer, an empty symbol result and
     * SwiftType.SOFT_LABEL as its external name.
     */
    private static class SoftNameItem implements SwiftSequencedType.Item {
        @NotNull
        private final SwiftType myType;

        public SoftNameItem(@NotNull SwiftType type) {
            myType = type;
        }

        @NotNull
        @Override
        public SwiftType getSwiftType() {
            return myType;
        }

        @Nullable
        @Override
        public SwiftExpression getInitializer() {
            return null;
        }

        @NotNull
        @Override
        public SwiftSymbolResult<? extends SwiftSymbol> getSymbolResult() {
            return SwiftSymbolResult.empty();
        }

        @Nullable
        @Override
        public String getExternalName() {
            return SwiftType.SOFT_LABEL;
        }
    }
}
