/*
 * Converts parsed Swift type syntax, held as generic tree nodes of type T, into SwiftType objects
 * for symbol building. buildType branches on each node's element type and recurses into child type
 * nodes, so nested syntax such as an optional array of dictionaries becomes a matching tree of
 * type objects. Named types become type references resolved against myContext, or against
 * myContainingClass when there is no context. Tuple and function parameter types are built by
 * creating nested builders that feed item symbols into a local list, and myIsInFunctionType tells
 * those builders whether a tuple is a function's parameter list.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftLocalTypeReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSelfReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {

    /**
     * Fallback resolution context for type references, used only when myContext is null.
     */
    @Nullable
    private SwiftTypeSymbol myContainingClass;
    /**
     * Preferred resolution context for type references built from this builder.
     */
    @Nullable
    private SwiftMemberSymbol myContext;
    /**
     * Each builder owns its own type builder, so buildDomainType calls it on a nested builder to
     * get that builder's context and flag.
     */
    private final SwiftTypeBuilder myTypeBuilder = new SwiftTypeBuilder();
    /**
     * Picks the tuple producer kind in buildType; nested builders made in buildDomainType pass
     * true here.
     */
    private final boolean myIsInFunctionType;

    /**
     * Inner (non-static) class, so it reads the outer builder's fields, tree accessors, file and
     * project directly.
     */
    class SwiftTypeBuilder {

        /**
         * A null element gives UNKNOWN rather than failing, which lets callers pass absent
         * optional children straight in.
         */
        @NotNull
        SwiftType buildType(@Nullable T typeElement) {
            if (typeElement == null) {
                return SwiftType.UNKNOWN;
            }

            final IElementType type = type(typeElement);

            // Each later branch relies on this check that the node is one of the type element
            // kinds.
            assertType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);

            if (type == SwiftParserTypes.ANY_TYPE_ELEMENT) {
                return SwiftType.ANY;
            }
            if (type == SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT) {
                // Array and dictionary share one node kind, and a colon marks the dictionary form:
                // [T] has none, [K: V] has one.
                if (getChildByType(typeElement, SwiftParserTypes.COLON) == null) {
                    final T elementTypeElement = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                    final SwiftType elementType = buildType(elementTypeElement);
                    return new SwiftArrayTypeImpl(elementType, myVirtualFile, project);
                }
                final List<T> childrenByType = getChildrenByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                final List<SwiftType> types = ContainerUtil.map(childrenByType, this::buildType);
                // Missing children become UNKNOWN; for incomplete input such as [K:] the key is K
                // and the value is UNKNOWN.
                final SwiftType keyType = types.size() < 1 ? SwiftType.UNKNOWN : types.get(0);
                final SwiftType valueType = types.size() < 2 ? SwiftType.UNKNOWN : types.get(1);
                return new SwiftDictionaryTypeImpl(keyType, valueType, myVirtualFile, project);
            }
            if (type == SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT) {
                // Only reference children are read, and any built type that is not a class type is
                // dropped from the composition.
                final List<T> childByType = getChildrenByType(typeElement, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
                final List<SwiftClassType> types = ContainerUtil.newArrayList();
                for (T e : childByType) {
                    final SwiftType swiftType = buildType(e);
                    if (swiftType instanceof SwiftClassType) {
                        types.add((SwiftClassType) swiftType);
                    }
                }
                // The composition is told whether the file targets Swift 3 or later.
                return SwiftProtocolCompositionTypeImpl.newInstance(
                        types,
                        getSwiftVersion().isOrGreaterThan(3)
                );
            }
            if (type == SwiftParserTypes.OPTIONAL_TYPE_ELEMENT) {
                final T wrappedTypeElement = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                assert wrappedTypeElement != null;
                final SwiftType wrappedType = buildType(wrappedTypeElement);
                return new SwiftOptionalTypeImpl(wrappedType, myVirtualFile, project);
            }
            if (type == SwiftParserTypes.META_TYPE_ELEMENT) {
                final T name = getChildByType(typeElement, SwiftParserTypes.IDENTIFIER);
                if (name == null) {
                    return SwiftType.UNKNOWN;
                }
                final String metaType = nodeText(name);
                // Only the .Type and .Protocol suffixes are meta types; any other identifier here
                // yields UNKNOWN.
                if (!("Type".equals(metaType) || "Protocol".equals(metaType))) {
                    return SwiftType.UNKNOWN;
                }
                final T typeElementElement = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                assert typeElementElement != null;
                final SwiftType types = buildType(typeElementElement);
                // .Type makes an implementation meta type and .Protocol makes a protocol meta
                // type, both around the inner type.
                return "Type".equals(metaType)
                       ? new SwiftImplementationMetaType(types)
                       : new SwiftProtocolMetaType(types);
            }
            if (type == SwiftParserTypes.IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT) {
                final T unwrappedTypeElement = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                assert unwrappedTypeElement != null;
                SwiftType unwrappedType = buildType(unwrappedTypeElement);
                // The wrap factory is used here, so the result may not be a fresh wrapper object.
                return SwiftImplicitlyUnwrappedTypeImpl.wrap(unwrappedType, myVirtualFile, project);
            }

            if (type == SwiftParserTypes.FUNCTION_TYPE_ELEMENT) {
                final List<T> types = getChildrenByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                // The first child type is the parameter domain and the second is the result; a
                // missing domain becomes VOID_DOMAIN and a missing result becomes UNKNOWN.
                final T domainElement = types.size() < 1 ? null : types.get(0);
                final T imageElement = types.size() < 2 ? null : types.get(1);

                final SwiftFunctionDomainType domType = buildDomainType(domainElement);
                final SwiftType imType = buildType(imageElement);
                final SwiftAttributesInfo attributes = getAttributes(typeElement);

                return new SwiftFunctionTypeImpl(domType, imType, isThrowsDeclaration(typeElement), attributes);
            }
            if (type == SwiftParserTypes.TUPLE_TYPE_ELEMENT) {
                // A nested builder walks the tuple items and its collector adds their symbols to
                // this raw list, which then becomes the tuple type.
                final List itemSymbols = ContainerUtil.newArrayList();
                newBuilder(new SwiftSymbolCollector(itemSymbols))
                        .processTupleTypeItems(typeElement);

                final SwiftAttributesInfo attributes = getAttributes(typeElement);

                return SwiftTupleTypeImpl.buildTupleTypeFromItems(
                        itemSymbols,
                        myIsInFunctionType ? SwiftTupleType.Producer.FunctionType : SwiftTupleType.Producer.Other,
                        attributes
                );
            }
            // Unlike optional, an inout node with no inner type returns UNKNOWN instead of
            // asserting.
            if (type == SwiftParserTypes.INOUT_TYPE_ELEMENT) {
                final T wrappedTypeElement = getChildByType(typeElement, SwiftTokenTypes.TYPE_ELEMENTS);
                if (wrappedTypeElement != null) {
                    final SwiftType wrappedType = buildType(wrappedTypeElement);
                    return SwiftInoutTypeImpl.newInoutType(wrappedType);
                }
                return SwiftType.UNKNOWN;
            }

            // none of the above types matched, so it should be a (qualified) reference
            assert type == SwiftParserTypes.REFERENCE_TYPE_ELEMENT;

            // From Swift 3 on, Any written as a plain reference means the top type; the whole
            // node's text is compared, so a qualified or generic spelling does not match.
            if (getSwiftVersion().isOrGreaterThan(3) && "Any".equals(nodeText(typeElement))) {
                return SwiftType.ANY;
            }

            final SwiftTypeReference reference = createReference(typeElement);
            final SwiftAttributesInfo attributes = getAttributes(typeElement);
            return SwiftReferenceClassTypeImpl.createFromReference(reference, attributes);
        }

        /**
         * Attributes are read only when the parent is a type annotation, parameter annotation,
         * tuple item or function result; otherwise EMPTY is returned, and the parent is passed on
         * together with "noescape".
         */
        private SwiftAttributesInfo getAttributes(@NotNull T typeElement) {
            final T typeAnnotation = structure.getParent(typeElement);
            final boolean hasModifiers =
                    typeAnnotation != null
                            && (
                            type(typeAnnotation) == SwiftParserTypes.TYPE_ANNOTATION ||
                                    type(typeAnnotation) == SwiftParserTypes.PARAMETER_TYPE_ANNOTATION ||
                                    type(typeAnnotation) == SwiftParserTypes.TUPLE_TYPE_ITEM ||
                                    type(typeAnnotation) == SwiftParserTypes.FUNCTION_RESULT
                    );
            return hasModifiers
                   ? collectAttributes(typeAnnotation, "noescape")
                   : SwiftAttributesInfo.EMPTY;
        }

        /**
         * Recursive: for a qualified name the qualifier reference is built first and passed in as
         * the parent reference.
         */
        @Contract("null -> null; !null -> !null")
        private SwiftTypeReference createReference(@Nullable T typeElement) {
            if (typeElement == null) {
                return null;
            }

            assertType(typeElement, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);

            // The name is either an identifier or the Self keyword, and the assertion expects one
            // to be present.
            final T nameNode = getChildByType(typeElement,
                    TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.CLASS_SELF));
            assert nameNode != null;

            // A nested reference child is the qualifier of this name, and it is handled by the
            // recursive call further down.
            final T parent = getChildByType(typeElement, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
            final T genericArguments = getChildByType(typeElement, SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE);
            final List<SwiftType> genericTypes = buildGenericTypes(genericArguments);
            // A member context, when set, takes priority over the containing class for resolving
            // the name.
            final SwiftMemberSymbol resolutionContext = myContext != null ? myContext : myContainingClass;
            final SwiftTypeReference.Place place = SwiftTypeReference.Place.getPlace(typeElement, structure, nodeStructure);
            // Only a bare Self with no qualifier and no generic arguments becomes a self
            // reference; Self<T> or A.Self go through the global path below.
            if (type(nameNode) == SwiftParserTypes.CLASS_SELF && parent == null && genericArguments == null) {
                return SwiftSelfReference.create(resolutionContext, place, myVirtualFile, project);
            }

            // The local reference check needs a PSI element, so it runs only for unqualified names
            // whose nodes are AST nodes; other node kinds always get a global reference.
            if (typeElement instanceof ASTNode && parent == null) {
                final SwiftReferenceTypeElement psiNode = ((ASTNode) typeElement).getPsi(SwiftReferenceTypeElement.class);
                if (SwiftResolveUtil.isLocalReferenceElement(psiNode)) {
                    return SwiftLocalTypeReferenceImpl.createFromText(psiNode, resolutionContext, genericTypes);
                }
            }

            // Null for an unqualified name, because createReference returns null on null input.
            final SwiftTypeReference parentReference = createReference(parent);
            // Escaped identifiers are unescaped before lookup, so a backquoted name resolves under
            // its plain text.
            final String text = unescapedNodeText(nameNode);
            return SwiftGlobalTypeReferenceImpl.createFromText(
                    text,
                    parentReference,
                    resolutionContext,
                    place,
                    genericTypes,
                    myVirtualFile,
                    project
            );
        }

        /**
         * Turns a function type's parameter part into a domain, giving VOID_DOMAIN both when the
         * part is absent and when it is an empty tuple.
         */
        @NotNull
        private SwiftFunctionDomainType buildDomainType(@Nullable T typeElement) {
            if (typeElement == null) {
                return SwiftFunctionDomainType.VOID_DOMAIN;
            }

            if (type(typeElement) == SwiftParserTypes.TUPLE_TYPE_ELEMENT) {

                List<T> items = getChildrenByType(typeElement, SwiftParserTypes.TUPLE_TYPE_ITEM);
                // Strips redundant parentheses: for ((Int, String)) the single outer item has no
                // label, colon or ellipsis and holds a tuple, so typeElement moves to (Int,
                // String); that tuple has two items, so the loop stops with two parameters.
                while (items.size() == 1) {
                    T item = items.get(0);

                    final T idNode = getChildByType(item, SwiftParserTypes.IDENTIFIER);
                    final T colonNode = getChildByType(item, SwiftParserTypes.COLON);
                    final T ellipsis = getChildByType(item, SwiftParserTypes.ELLIPSIS);

                    // A label, a colon or variadic dots make the single item a real parameter, so
                    // its parentheses are kept.
                    if ((idNode != null) || (colonNode != null) || (ellipsis != null)) {
                        break;
                    }

                    final T nextChild = getChildByType(item, SwiftParserTypes.TUPLE_TYPE_ELEMENT);
                    if (nextChild == null) {
                        break;
                    }
                    typeElement = nextChild;
                    items = getChildrenByType(nextChild, SwiftParserTypes.TUPLE_TYPE_ITEM);
                }

                // The nested builder keeps this builder's class and context but marks itself as
                // inside a function type, so any tuple it builds uses the FunctionType producer.
                final List itemSymbols = ContainerUtil.newArrayList();
                final SwiftSymbolBuilder<T> builder = newBuilder(
                        myContainingClass,
                        myContext,
                        true,
                        new SwiftSymbolCollector(itemSymbols)
                );

                builder.processTupleTypeItems(typeElement);

                // An empty parameter list () yields no item symbols and so maps to the void
                // domain.
                if (itemSymbols.isEmpty()) {
                    return SwiftFunctionDomainType.VOID_DOMAIN;
                }

                return SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(itemSymbols);
            } else {
                // A domain written without parentheses, as in Int -> Int, is built by a
                // function-type builder that reuses this builder's own sink, and the single type
                // is then wrapped as a domain.
                final SwiftSymbolBuilder<T> builder = newBuilder(
                        myContainingClass,
                        myContext,
                        true,
                        SwiftSymbolBuilder.this.builder
                );
                final SwiftType builtType = builder.myTypeBuilder.buildType(typeElement);
                return SwiftFunctionDomainTypeImpl.buildDomainType(builtType);
            }
        }
    }

}
