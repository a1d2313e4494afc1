/*
 * Turns one enum case clause into enum case symbols and passes each one to the wrapped builder.
 * The constructor first checks that the enclosing class is an enum. It then builds the enum's
 * class type and collects the clause's attributes once, so every case in the clause shares them.
 * Raw cases are typed as the enum itself, with lazily evaluated initializer info when an
 * initializer holds an expression. Tagged cases are typed as a function from their payload to the
 * enum.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.swift.SwiftParserTypes.ENUM_CASE_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.IDENTIFIER;
import static com.jetbrains.swift.SwiftParserTypes.INITIALIZER;
import static com.jetbrains.swift.SwiftParserTypes.RAW_ENUM_CASE;
import static com.jetbrains.swift.SwiftParserTypes.TAGGED_ENUM_CASE;
import static com.jetbrains.swift.SwiftParserTypes.TUPLE_TYPE_ELEMENT;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.EXPRESSIONS;

class EnumCaseClauseScope<T> extends SwiftDelegatingSymbolBuilderBase<T> {
    @NotNull
    private final SwiftType myEnumType;
    @NotNull
    private final SwiftAttributesInfo myAttributes;

    EnumCaseClauseScope(@NotNull SwiftSymbolBuilder<T> builder, @NotNull T enumCaseClause) {
        super(builder);
        assertType(enumCaseClause, ENUM_CASE_CLAUSE);

        SwiftTypeSymbol enumClass = getContainingClass();
        assert enumClass != null;
        assert enumClass.getDeclarationKind() == SwiftDeclarationKind.enumDeclaration;
        myEnumType = getTypeFactory().createClassType(enumClass);
        myAttributes = collectAttributes(enumCaseClause);

        // Children of any other kind are skipped, and each handler drops a case that has no
        // identifier.
        for (T element : getChildren(enumCaseClause)) {
            if (type(element) == RAW_ENUM_CASE) {
                processRawEnumCase(element);
            } else if (type(element) == TAGGED_ENUM_CASE) {
                processTaggedEnumCase(element);
            }
        }
    }

    private void processRawEnumCase(@NotNull T enumCase) {
        assertType(enumCase, RAW_ENUM_CASE);

        T identifierElement = getChildByType(enumCase, IDENTIFIER);
        if (identifierElement == null) return;

        // Stays null when there is no initializer or the initializer holds no expression; the
        // declared enum type is attached either way.
        SwiftVariableTypeInfo typeInfo = null;

        T initializerPart = getChildByType(enumCase, INITIALIZER);
        if (initializerPart != null) {
            T initializer = getChildByType(initializerPart, EXPRESSIONS);
            if (initializer != null) {
                // Only the file and the initializer's offset are stored, so the expression is not
                // analysed while symbols are built.
                typeInfo = new LazyVariableInitializerInfo(getProjectFile(), offset(initializerPart));
            }
        }
        typeInfo = TypeAnnotationInfo.attachDeclaredType(typeInfo, myEnumType);

        SwiftRawEnumCaseSymbolImpl result = new SwiftRawEnumCaseSymbolImpl(props(myAttributes, identifierElement), typeInfo);
        result.setType(myEnumType);
        builder.process(result);
    }

    private void processTaggedEnumCase(@NotNull T enumCase) {
        assertType(enumCase, TAGGED_ENUM_CASE);

        T identifierElement = getChildByType(enumCase, IDENTIFIER);
        if (identifierElement == null) return;

        T tupleTypeElement = getChildByType(enumCase, TUPLE_TYPE_ELEMENT);

        SwiftTaggedEnumCaseSymbolImpl result = new SwiftTaggedEnumCaseSymbolImpl(props(myAttributes, identifierElement));
        // Example: for a case like `pair(Int, String)` the type is a function from the domain
        // built from the tuple element to the enum type; tupleTypeElement is null for a case with
        // no payload and is passed on as is.
        result.setType(getTypeFactory().createFunctionType(getTypeBuilder().buildDomainType(tupleTypeElement), myEnumType, false));
        builder.process(result);
    }
}
