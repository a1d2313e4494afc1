/*
 * Equation that solves for a closure's return type, the image variable, during recursive generic
 * inference. applySubstitutor picks one of three cases: bare return statements only give Void, a
 * single-expression body is inferred from the body unless the substituted closure type already
 * expects Void, and any other body gets a SOFT return type. The single-expression case runs a
 * nested inference through the resolve context, feeding it a lazy body equation wrapped in
 * ClosureReturnTypeGenericValue. A flag guards against re-entering applySubstitutor while that
 * nested inference is in progress.
 */
package com.jetbrains.swift.psi.impl.expression.closure;

import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.IncompleteResolveException;
import com.jetbrains.swift.codeinsight.resolve.recursive.InferenceFail;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.SubstitutedEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Substitution;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SwiftClosureSignatureEquation implements Equation {
    @NotNull
    private final SwiftClosureExpressionImpl myClosure;

    @NotNull
    private final Set<GenericVariable> myGenericVariables;

    @NotNull
    private final Set<GenericVariable> myImageVariableSet;

    @NotNull
    private final GenericVariable myImageVariable;

    /**
     * True only while applySubstitutor is running; used to detect recursive re-entry.
     */
    private boolean myInferenceStarted;

    SwiftClosureSignatureEquation(@NotNull final SwiftClosureExpressionImpl closure,
                                  @NotNull final Set<GenericVariable> genericVariables,
                                  @NotNull final GenericVariable imageVariable) {
        myInferenceStarted = false;
        myClosure = closure;
        myGenericVariables = genericVariables;
        myImageVariable = imageVariable;
        // Single-element set shared by the generated equations and the nested generic value.
        myImageVariableSet = Collections.singleton(imageVariable);
    }

    @Override
    @NotNull
    public SubstitutedEquation applySubstitutor(@NotNull final SwiftPartialSubstitutor partialSubstitutor) {
        // A nested inference that reaches this equation again would loop, so re-entry is reported
        // as an incomplete resolve; the check sits outside the try so the outer call's flag stays
        // set.
        if (myInferenceStarted) {
            throw new IncompleteResolveException();
        }

        try {
            myInferenceStarted = true;

            // This check runs before the single-expression case, so it wins whenever it applies; a
            // closure with no return statements at all skips it.
            final List<SwiftReturnStatement> returnStatements = myClosure.collectReturnStatements();
            final SwiftPlace context = myClosure;

            if (!returnStatements.isEmpty() &&
                returnStatements.stream().map(SwiftReturnStatement::getExpression).allMatch(Objects::isNull)) {
                // closure contains one or more explicit "return" statements and all of them are void returns
                return new ConcreteTypeEquation(myImageVariable.getSwiftType(),
                                                SwiftExpectedTypeInfo.invariant(SwiftType.VOID),
                                                myImageVariableSet,
                                                context,
                                                "closure with explicit void return statements");
            }
            else if (myClosure.shouldInferReturnTypeFromBody()) {
                // single-expression closure
                final RecursiveResolveContext context2 = myClosure.getSymbolsManager().getResolveContext(false);
                final SwiftType closureType = myClosure.getType();

                // The closure's type must already be a function type to read its image; anything
                // else means resolution is not finished yet.
                if (!(closureType instanceof SwiftFunctionType)) {
                    throw new IncompleteResolveException();
                }

                // Builds a substitution for each generic variable: the full substitution when one
                // exists, otherwise the partial ones, where a later partial overwrites an earlier
                // one, e.g. partials Int then String leave String.
                final Map<SwiftGenericParameterSymbol, SwiftType> fullSubstitutionMap = partialSubstitutor.getFullSubstitutor().getGenericParameterSubstitutionMap();
                final HashMap<GenericVariable, SwiftType> substitutions = new HashMap<>();
                for (GenericVariable variable : myGenericVariables) {
                    @Nullable final SwiftType full = fullSubstitutionMap.get(variable);
                    if (full != null) {
                        substitutions.put(variable, full);
                    }
                    else {
                        for (Substitution partial : partialSubstitutor.getPartialSubstitutions().get(variable)) {
                            substitutions.put(variable, partial.getType());
                        }
                    }
                }
                // Substituting the known types into the closure type shows which return type the
                // surrounding context expects.
                final SwiftSubstitutor domainSubstitutor = SwiftSubstitutorImpl.create(substitutions);
                final SwiftType substitutedClosureType = domainSubstitutor.substitute(closureType);
                // When the expected image resolves to Void, the body's value is discarded, so the
                // return type is fixed to Void without inferring the body.
                if (((SwiftFunctionType)substitutedClosureType).getImage().resolveType() == SwiftType.VOID) {
                    // Void return type expected, ignore closure return type
                    return new ConcreteTypeEquation(myImageVariable.getSwiftType(),
                                                    SwiftExpectedTypeInfo.invariant(SwiftType.VOID),
                                                    myImageVariableSet,
                                                    context,
                                                    "single-expression closure ignored return type (since Void is expected)");
                }
                else {
                    // The body type is computed only when the solver evaluates this equation; the
                    // lambda ignores the partial substitutor it receives.
                    final LazyTypeEquation lazyEquation = new LazyTypeEquation(myImageVariable.getSwiftType(),
                                                                               curPartialSubstitutor -> SwiftExpectedTypeInfo.covariant(myClosure.inferReturnTypeFromBody()),
                                                                               myImageVariableSet,
                                                                               context,
                                                                               "single-expression closure inferred return type");
                    final ClosureReturnTypeGenericValue returnTypeGenericValue =
                        new ClosureReturnTypeGenericValue(substitutedClosureType, lazyEquation);
                    // Runs a nested inference keyed on the closure's domain holder and cached as a
                    // type; null means no return type could be solved.
                    final SwiftType actualType = context2.tryRecursiveGenericInference(myClosure.getDomainHolder(),
                                                                                       returnTypeGenericValue,
                                                                                       CacheKind.type);
                    if (actualType == null) {
                        throw new InferenceFail("failed to infer closure return value type");
                    }
                    else {
                        // Unlike the Void cases, which use invariant, the solved type is passed as
                        // covariant.
                        return new ConcreteTypeEquation(myImageVariable.getSwiftType(),
                                                        SwiftExpectedTypeInfo.covariant(actualType),
                                                        myImageVariableSet,
                                                        context,
                                                        "single-expression closure return type");
                    }
                }
            }
            else {
                // Closures with neither bare-only returns nor a single-expression body get a
                // covariant SOFT return type instead of body inference.
                return new ConcreteTypeEquation(myImageVariable.getSwiftType(),
                                                SwiftExpectedTypeInfo.covariant(SwiftType.SOFT),
                                                myImageVariableSet,
                                                context,
                                                "complex closure SOFT return type");
            }
        }
        finally {
            // Cleared on every exit, including thrown exceptions, so later calls are not mistaken
            // for re-entry.
            myInferenceStarted = false;
        }
    }

    @NotNull
    @Override
    public Set<GenericVariable> getVariables() {
        // Only the image variable is solved here; the generic variables are only read to build
        // substitutions.
        return Collections.singleton(myImageVariable);
    }

    @NotNull
    @Override
    public String getComment() {
        return "closure signature";
    }

    @Override
    public String toString() {
        return "SwiftClosureSignatureEquation(" + getComment() + ")";
    }

    /**
     * Packages the nested inference: the substituted closure type as the value, the image variable
     * as the only unknown, and the lazy body equation as its only equation.
     */
    private class ClosureReturnTypeGenericValue implements GenericValue<SwiftType, SwiftType> {
        @NotNull
        private final SwiftType mySubstitutedClosureType;
        @NotNull
        private final LazyTypeEquation myEquation;

        ClosureReturnTypeGenericValue(@NotNull final SwiftType substitutedClosureType,
                                      @NotNull final LazyTypeEquation equation) {
            mySubstitutedClosureType = substitutedClosureType;
            myEquation = equation;
        }

        @Override
        public SwiftType getValue() {
            return mySubstitutedClosureType;
        }

        @NotNull
        @Override
        public Set<GenericVariable> getGenericVariables() {
            return myImageVariableSet;
        }

        @NotNull
        @Override
        public List<Equation> getEquations() {
            return Collections.singletonList(myEquation);
        }

        @NotNull
        @Override
        public List<Equation> getAdditionalEquations() {
            return Collections.emptyList();
        }

        @Override
        public SwiftType inferResult(@NotNull final SwiftSubstitutor substitutor) {
            // The result is whatever the solved substitutor assigns to the image variable, which
            // is the inferred return type.
            return substitutor.substitute(myImageVariable);
        }
    }
}
