/*
 * Builds a declaration's generic parameters together with the requirements placed on them.
 * Requirements are gathered first from the declaration's own requirement clause and then, when a
 * generic parameter clause exists, from that clause too. Each parameter is built against the
 * combined list. A parameter's super types are its inline constraint followed by every conformance
 * requirement that names it, either unqualified or qualified by Self. Same-type requirements stay
 * in the result but never add super types, and for extensions only inline constraints count.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.CONFORMANCE_REQUIREMENT;
import static com.jetbrains.swift.SwiftParserTypes.EXTENSION_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.FUNCTION_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.GENERIC_PARAMETER;
import static com.jetbrains.swift.SwiftParserTypes.GENERIC_PARAMETER_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.IDENTIFIER;
import static com.jetbrains.swift.SwiftParserTypes.INITIALIZER_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT;
import static com.jetbrains.swift.SwiftParserTypes.REFERENCE_TYPE_ELEMENT;
import static com.jetbrains.swift.SwiftParserTypes.REQUIREMENT_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.SAME_TYPE_REQUIREMENT;
import static com.jetbrains.swift.SwiftParserTypes.SUBSCRIPT_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.TYPE_ALIAS_DECLARATION;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.CLASSES;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.REQUIREMENTS;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS;

class GenericParameterBuilder<T> extends SwiftDelegatingSymbolBuilderBase<T> {
    /**
     * Read for its clauses, and checked again in collectSuperTypes to tell extensions apart.
     */
    @NotNull
    private final T myDeclaration;

    GenericParameterBuilder(@NotNull SwiftSymbolBuilder<T> builder, @NotNull T declaration) {
        super(builder);
        assertType(declaration, CLASSES, FUNCTION_DECLARATION, INITIALIZER_DECLARATION,
                TYPE_ALIAS_DECLARATION, SUBSCRIPT_DECLARATION, ASSOCIATED_TYPE_DECLARATION);
        myDeclaration = declaration;
    }

    @NotNull
    SwiftGenericParametersInfo processGenerics() {
        T clause = getChildByType(myDeclaration, GENERIC_PARAMETER_CLAUSE);

        // Copied into a mutable list because clause requirements are appended next, while
        // processRequirements can return an immutable empty list.
        List<SwiftRequirementInfo> requirements = new ArrayList<>(processRequirements(myDeclaration));
        List<SwiftGenericParameterSymbol> parameters = Collections.emptyList();

        if (clause != null) {
            requirements.addAll(processRequirements(clause));
            // Parameters are built only after all requirements are gathered, so a trailing
            // constraint also reaches them. Example: in `func f<T>(x: T) where T: Equatable` the
            // requirement comes from the declaration, and T gets Equatable as an extra super type.
            parameters = processGenerics(clause, requirements);
        }

        // Without a parameter clause the parameter list stays empty, but declaration-level
        // requirements are still returned.
        return SwiftGenericParametersInfoImpl.create(parameters, requirements);
    }

    @NotNull
    private List<SwiftRequirementInfo> processRequirements(@NotNull T requirementClauseOwner) {
        assertType(requirementClauseOwner, CLASSES, FUNCTION_DECLARATION, INITIALIZER_DECLARATION,
                TYPE_ALIAS_DECLARATION, SUBSCRIPT_DECLARATION, GENERIC_PARAMETER_CLAUSE, ASSOCIATED_TYPE_DECLARATION);

        T requirements = getChildByType(requirementClauseOwner, REQUIREMENT_CLAUSE);
        // A missing requirement clause yields an empty list, never null.
        if (requirements == null) return ContainerUtil.emptyList();

        List<SwiftRequirementInfo> result = new ArrayList<>();
        for (T clause : getChildren(requirements)) {
            // Only children whose type is in REQUIREMENTS are handled, and requirements that yield
            // null are left out.
            if (REQUIREMENTS.contains(type(clause))) {
                ContainerUtil.addIfNotNull(result, processTypeRequirement(clause));
            }
        }
        return result;
    }

    @Nullable
    private SwiftRequirementInfo processTypeRequirement(@NotNull T requirement) {
        assertType(requirement, SAME_TYPE_REQUIREMENT, CONFORMANCE_REQUIREMENT);

        // The first type element is the constrained type and the optional second one is the
        // expected type.
        List<T> types = getChildrenByType(requirement, TYPE_ELEMENTS);
        assert !types.isEmpty() : "there should be at least one type element";

        SwiftType leftType = getTypeBuilder().buildType(types.get(0));
        // Requirements whose left side is not a reference class type are dropped, so the result
        // can hold fewer entries than the clause.
        if (!(leftType instanceof SwiftReferenceClassType)) {
            return null;
        }

        // getOrElse gives null when there is only one type element, and buildType is then called
        // with null.
        SwiftType rightType = getTypeBuilder().buildType(ContainerUtil.getOrElse(types, 1, null));
        // Anything other than a same-type requirement is treated as a conformance requirement; the
        // earlier assert allows only these two kinds.
        SwiftRequirementInfo.Kind kind = type(requirement) == SAME_TYPE_REQUIREMENT
                ? SwiftRequirementInfo.Kind.sameType
                : SwiftRequirementInfo.Kind.conformance;
        return new SwiftRequirementInfoImpl((SwiftReferenceClassType) leftType, rightType, kind);
    }

    @NotNull
    private List<SwiftGenericParameterSymbol> processGenerics(@NotNull T clause, @NotNull List<SwiftRequirementInfo> requirements) {
        assertType(clause, GENERIC_PARAMETER_CLAUSE);

        List<SwiftGenericParameterSymbol> result = new ArrayList<>();
        for (T element : getChildrenByType(clause, GENERIC_PARAMETER)) {
            ContainerUtil.addIfNotNull(result, buildGenericParameter(element, requirements));
        }
        return result;
    }

    @Nullable
    private SwiftGenericParameterSymbol buildGenericParameter(@NotNull T generic, @NotNull List<SwiftRequirementInfo> requirements) {
        assertType(generic, GENERIC_PARAMETER);

        T identifier = getChildByType(generic, IDENTIFIER);
        // A parameter without a name produces no symbol.
        if (identifier == null) return null;

        // Generic parameters carry no attributes.
        SymbolProps props = props(SwiftAttributesInfo.EMPTY, identifier);
        SwiftClassType[] rawSuperTypes = collectRawSuperTypes(generic).toArray(SwiftClassType.EMPTY_ARRAY);
        List<SwiftClassType> extraSuperTypes = collectSuperTypes(props.name, requirements);
        // Inline super types come first and requirement-derived ones follow; rawSuperTypes is also
        // passed on alone, so the two sources stay distinguishable.
        SwiftClassType[] superTypes = ArrayUtil.mergeArrayAndCollection(rawSuperTypes, extraSuperTypes, SwiftClassType[]::new);
        return new SwiftGenericParameterSymbolImpl(props, superTypes, rawSuperTypes);
    }

    @NotNull
    private List<SwiftClassType> collectRawSuperTypes(@NotNull T generic) {
        SwiftType superType = getRawSuperType(generic);
        if (superType == null) return Collections.emptyList();

        List<SwiftClassType> result = new ArrayList<>();
        // addSuperTypeIfApplicable decides whether the built constraint is kept, so the list can
        // remain empty.
        SwiftSymbolBuilder.addSuperTypeIfApplicable(result, superType);
        return result;
    }

    @Nullable
    private SwiftType getRawSuperType(@NotNull T generic) {
        // Only the first reference or protocol-composition child is read, as in `T: A & B`.
        T superType = getChildByType(generic, TokenSet.create(REFERENCE_TYPE_ELEMENT, PROTOCOL_COMPOSITION_TYPE_ELEMENT));
        return superType != null ? getTypeBuilder().buildType(superType) : null;
    }

    @NotNull
    private List<SwiftClassType> collectSuperTypes(@NotNull String genericName, @NotNull List<SwiftRequirementInfo> requirements) {
        if (type(myDeclaration) == EXTENSION_DECLARATION) {
            return Collections.emptyList();
        }

        List<SwiftClassType> result = new ArrayList<>();

        for (SwiftRequirementInfo requirement : requirements) {
            if (!isConformanceRequirementOf(genericName, requirement)) continue;
            SwiftSymbolBuilder.addSuperTypeIfApplicable(result, requirement.getExpectedType());
        }

        return result;
    }

    /**
     * Matches `T: Equatable` or `Self.T: Equatable` for a parameter named T, but not `U.T:
     * Equatable`; same-type requirements never match.
     */
    private static boolean isConformanceRequirementOf(@NotNull String genericName, @NotNull SwiftRequirementInfo requirement) {
        if (requirement.getKind() != SwiftRequirementInfo.Kind.conformance) return false;

        SwiftTypeReference typeReference = requirement.getTargetType().getReference();
        SwiftTypeReference qualifier = typeReference.getQualifier();
        String referenceName = typeReference.getText();
        return (qualifier == null || qualifier instanceof SwiftTypeSelfReference) &&
                genericName.equals(referenceName);
    }
}
