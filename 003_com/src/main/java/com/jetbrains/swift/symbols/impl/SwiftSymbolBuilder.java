/*
 * Turns a Swift syntax tree, read through a flyweight tree structure over a generic node type T,
 * into symbols that are handed one by one to a processor. processTopLevelElements and
 * processLocalDeclaration dispatch on element type. Type, function, alias and similar declarations
 * create inner builders with their own containing class, member context and processor; a type
 * declaration's inner builder fills that type's member map before the type symbol itself is
 * emitted. Conditional compilation blocks are evaluated against the inclusion context, the resolve
 * configuration, the module manager and the Swift or compiler version, so only the chosen branch
 * contributes symbols. The scope range, containing class and member context are shared mutable
 * state that later symbols take from the builder.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.NodeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftResolvedReferencesProducer;
import com.jetbrains.swift.codeinsight.resolve.module.GroupInfo;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.CommentUtil;
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo;
import com.jetbrains.swift.psi.impl.types.SwiftBuiltinClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftLabelSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity;
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.parameter.SwiftInlineParameterSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolBase;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftBuiltinProtocolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftClassSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftEnumSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftExtensionSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalClassSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalEnumSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalProtocolSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalStructSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftProtocolSymbolImpl;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftStructSymbolImpl;
import com.jetbrains.swift.symbols.impl.variable.CaseItemTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.ForInInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.SwiftLocalVariableSymbolImpl;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.impl.variable.WeakTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds symbols for a single file or fragment; child builders made by newBuilder share its text,
 * tree, inclusion context, start offset and type factory but get their own containing class,
 * member context and processor.
 */
public class SwiftSymbolBuilder<T> extends SwiftSymbolBuilderBase<T> {
    /**
     * Interned context for the file, stored in every SymbolProps built here and used to create
     * class types and precedence group references.
     */
    @NotNull
    final SwiftContext myProjectFile;
    /**
     * Range of the enclosing local scope, set through setScope. While it is null, type
     * declarations produce the non-local symbol classes; once set, the local variants receive it
     * and so do functions, labels and local variables.
     */
    @Nullable
    TextRange myScope = null;
    /**
     * Type whose members are being built; newBuilder passes it on, and processTopLevelElements
     * requires it to be null.
     */
    @Nullable
    SwiftTypeSymbol myContainingClass;
    /**
     * Symbol that becomes the context of nested symbols, such as the function, subscript, alias or
     * type whose generic clause and signature are being processed.
     */
    @Nullable
    SwiftMemberSymbol myMemberContext;
    final boolean myIsInFunctionType;
    /**
     * Read only when a language version condition that does not name the compiler is evaluated, so
     * the version is computed only when such a condition appears.
     */
    final Lazy<Version> mySwiftVersion;
    /**
     * Either a plain SwiftTypeBuilder or an OverridingBuilder that consults the external type
     * provider; getTypeProvider recovers that provider for child builders.
     */
    final SwiftTypeBuilder<T> myTypeBuilder;
    final SwiftCachingTypeFactory myTypeFactory;
    /**
     * Lazily filled cache of whether the file is present in the module IO cache; null means not
     * yet computed.
     */
    private Boolean myIsLibraryFile = null;

    SwiftSymbolBuilder(@Nullable VirtualFile virtualFile,
                       @NotNull Lazy<Version> swiftVersion,
                       @Nullable String text,
                       @NotNull OCInclusionContext context,
                       @NotNull FlyweightCapableTreeStructure<T> structure,
                       @NotNull NodeStructure<T> nodeStructure,
                       @NotNull Processor<OCSymbol> builder,
                       @Nullable SwiftTypeSymbol containingClass,
                       @Nullable SwiftMemberSymbol genericContext,
                       boolean isInFunctionType,
                       int startOffset,
                       @NotNull Project project,
                       @Nullable TypeProvider<? super T> typeProvider,
                       @NotNull SwiftCachingTypeFactory typeFactory) {
        // The processor given to the base class is the registering wrapper, so each Swift symbol
        // this builder emits is registered with the resolved-reference producer before the
        // caller's processor sees it.
        super(context, text, structure, nodeStructure, createSymbolRegisteringProcessor(builder, typeFactory),
                virtualFile, project, startOffset);
        myProjectFile = SwiftContext.interned(myVirtualFile, project);
        myContainingClass = containingClass;
        myMemberContext = genericContext;
        myIsInFunctionType = isInFunctionType;
        myTypeFactory = typeFactory;
        mySwiftVersion = swiftVersion;
        // A non-null type provider selects OverridingBuilder; without one, types are built only
        // from syntax.
        myTypeBuilder = typeProvider != null? new OverridingBuilder<>(typeProvider, this) : new SwiftTypeBuilder<>(this);
    }

    @Override
    @Nullable
    public TextRange getScope() {
        return myScope;
    }

    @Override
    @Nullable
    public SwiftTypeSymbol getContainingClass() {
        return myContainingClass;
    }

    @Override
    @NotNull
    public SwiftCachingTypeFactory getTypeFactory() {
        return myTypeFactory;
    }

    @NotNull
    private static Processor<OCSymbol> createSymbolRegisteringProcessor(@NotNull Processor<OCSymbol> processor,
                                                                        @NotNull SwiftCachingTypeFactory typeFactory) {
        // The producer is fetched once here, so every symbol passed through the returned processor
        // is registered with the same producer.
        SwiftResolvedReferencesProducer referenceProducer = typeFactory.getReferenceFactory().getResolvedReferenceProducer();
        // Registration happens first and for Swift symbols only; other OCSymbols go straight to
        // the wrapped processor, whose boolean result is returned unchanged.
        Processor<OCSymbol> registeringProcessor = symbol -> {
            if (symbol instanceof SwiftSymbol) {
                referenceProducer.registerSymbol((SwiftSymbol) symbol);
            }
            return processor.process(symbol);
        };
        return registeringProcessor;
    }

    SwiftSymbolBuilder<T> newBuilder(@Nullable SwiftTypeSymbol containingClass,
                                     @Nullable SwiftMemberSymbol genericContext,
                                     boolean isInFunctionType,
                                     @NotNull Processor<OCSymbol> processor) {
        // The child builder gets the same type provider as this one, so a builder with overridden
        // types keeps that behavior in nested declarations; its processor is wrapped for
        // registration again in the constructor.
        return new SwiftSymbolBuilder<>(myVirtualFile, mySwiftVersion, text, context, structure, nodeStructure, processor,
                containingClass, genericContext, isInFunctionType, myStartOffset, project, getTypeProvider(), myTypeFactory);
    }

    @Nullable
    private TypeProvider<? super T> getTypeProvider() {
        // Compares the exact runtime class, so only a builder created as OverridingBuilder yields
        // its provider; any other type builder yields null and child builders fall back to plain
        // type building.
        return ((Object)myTypeBuilder).getClass().equals(OverridingBuilder.class)? ((OverridingBuilder)myTypeBuilder).myTypeProvider : null;
    }

    SwiftSymbolBuilder<T> newBuilder(@NotNull Processor<OCSymbol> processor) {
        // Keeps this builder's containing class, member context and function-type flag and changes
        // only where symbols are sent.
        return newBuilder(myContainingClass, myMemberContext, myIsInFunctionType, processor);
    }

    @Override
    @NotNull
    public SwiftTypeBuilder<T> getTypeBuilder() {
        return myTypeBuilder;
    }

    /**
     * Entry point for a whole file, also re-entered for the chosen branch of an #if block; each
     * child is dispatched by element type and unknown kinds are skipped.
     */
    public void processTopLevelElements(@NotNull T root) {
        // Top-level processing must not run inside a type body, since type symbols here are built
        // without a containing class.
        assert myContainingClass == null;

        // For the main file of a module split into groups, everything except operators and
        // precedence groups is skipped.
        if (isMainFileOfSwiftModuleWithGroups()) {
            // only operators and precedence groups are collected from the main file of a module with groups
            processOperatorsAndPrecedenceGroupsOnlyOfMainFileOfSwiftModuleWithGroups(root);
            return;
        }

        // Holds the comment node that may document the next extension; the dispatch below reads it
        // before the current child updates it, so an extension sees only comments from earlier
        // siblings.
        T lastComment = null;

        for (T child : getChildren(root)) {
            IElementType tt = type(child);
            if (tt == SwiftParserTypes.CLASS_DECLARATION) processClassDeclaration(child);
            else if (tt == SwiftParserTypes.PROTOCOL_DECLARATION) processProtocolDeclaration(child);
            else if (tt == SwiftParserTypes.STRUCT_DECLARATION) processStructDeclaration(child);
            else if (tt == SwiftParserTypes.ENUM_DECLARATION) processEnumDeclaration(child);
            else if (tt == SwiftParserTypes.EXTENSION_DECLARATION) processExtensionDeclaration(child, lastComment);
            else if (tt == SwiftParserTypes.VARIABLE_DECLARATION) processVariableDeclaration(child, SwiftDeclarationKind.globalVariable, isConstantVariable(child));
            else if (tt == SwiftParserTypes.FUNCTION_DECLARATION) processFunctionDeclaration(child, SwiftDeclarationKind.globalFunction);
            else if (tt == SwiftParserTypes.OPERATOR_DECLARATION) processOperatorDeclaration(child);
            else if (tt == SwiftParserTypes.IMPORT_DECLARATION) processImportDeclaration(child);
            else if (tt == SwiftParserTypes.TYPE_ALIAS_DECLARATION) processTypeAliasDeclaration(child);
            else if (tt == SwiftParserTypes.IF_DIRECTIVE) processDirective(child, this::processTopLevelElements);
            else if (tt == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION) processPrecedenceGroupDeclaration(child);

            // In a run of line comments only the first one is kept, because a later line comment
            // does not replace a previous line comment; for "// a" then "// b" then an extension,
            // the extension gets the node of "// a".
            if (tt == SwiftParserTypes.EOL_COMMENT) {
                if (lastComment == null || type(lastComment) != SwiftParserTypes.EOL_COMMENT) {
                    lastComment = child;
                }
            } else if (tt == SwiftParserTypes.BLOCK_COMMENT) {
                lastComment = child;
            } else if (!SwiftTokenTypes.WHITESPACES.contains(tt)) {
                lastComment = null;
            }
        }
    }

    /**
     * Only operator and precedence group declarations are turned into symbols here; the tree is
     * walked at one level only, so declarations inside #if blocks are not reached.
     */
    private void processOperatorsAndPrecedenceGroupsOnlyOfMainFileOfSwiftModuleWithGroups(@NotNull T root) {
        for (T child : getChildren(root)) {
            IElementType tt = type(child);
            if (tt == SwiftParserTypes.OPERATOR_DECLARATION) processOperatorDeclaration(child);
            else if (tt == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION) processPrecedenceGroupDeclaration(child);
        }
    }

    /**
     * Returns false outside Swift modules; inside one, the file counts as the main file when its
     * group info has no group name but the module does have groups.
     */
    private boolean isMainFileOfSwiftModuleWithGroups() {
        if (!SwiftModuleUtil.isSwiftModule(myVirtualFile)) {
            return false;
        }

        GroupInfo groupInfo = SwiftModuleUtil.getGroupInfo(myVirtualFile);
        return groupInfo.getGroupName() == null && groupInfo.isModuleWithGroups();
    }

    /**
     * Picks the branch to process: a missing condition counts as true and the whole directive is
     * consumed; a false condition falls to the else block, and only without an else block to an
     * else-if, which is evaluated recursively the same way.
     */
    private void processDirective(@NotNull T directive,
                                  @NotNull Consumer<T> consumer) {
        T condition = getChildByType(directive, SwiftTokenTypes.DIRECTIVE_CONDITIONS);
        if (condition == null || processDirectiveCondition(condition)) {
            consumer.consume(directive);
        } else {
            T elseBlock = getChildByType(directive, SwiftParserTypes.ELSE_DIRECTIVE);
            if (elseBlock != null) {
                consumer.consume(elseBlock);
            } else {
                T elseIf = getChildByType(directive, SwiftParserTypes.ELSE_IF_DIRECTIVE);
                if (elseIf != null) {
                    processDirective(elseIf, consumer);
                }
            }
        }
    }

    /**
     * Builds a placeholder symbol named "<unnamed>" at the declaration's offset, carrying only its
     * attributes and the current member context.
     */
    @NotNull
    public SwiftPropertyDeclarationSymbol buildPropertyDeclarationSymbol(@NotNull T variableDeclaration) {
        assertType(variableDeclaration, SwiftParserTypes.VARIABLE_DECLARATION);
        int offset = offset(variableDeclaration);
        SwiftAttributesInfo attributes = collectAttributes(variableDeclaration);
        SymbolProps props = new SymbolProps(myProjectFile, "<unnamed>", offset, attributes, myMemberContext);
        return new SwiftPropertyDeclarationSymbol(props);
    }

    /**
     * Evaluates a conditional compilation condition recursively by node type; any node type not
     * handled below throws IllegalArgumentException.
     */
    public boolean processDirectiveCondition(@NotNull T condition) {
        IElementType type = type(condition);
        if (type == SwiftParserTypes.DIRECTIVE_FLAG) {
            // A flag is true exactly when the inclusion context defines its text.
            return context.isDefined(nodeText(condition));
        } else if (type == SwiftParserTypes.DIRECTIVE_NEGATION) {
            T operand = getChildByType(condition, SwiftTokenTypes.DIRECTIVE_CONDITIONS);
            // A negation with no operand is false rather than true.
            return operand != null && !processDirectiveCondition(operand);
        } else if (type == SwiftParserTypes.DIRECTIVE_PARENTHESIZED_CONDITION) {
            T operand = getChildByType(condition, SwiftTokenTypes.DIRECTIVE_CONDITIONS);
            return operand != null && processDirectiveCondition(operand);
        } else if (type == SwiftParserTypes.DIRECTIVE_CONJUNCTION) {
            // An empty conjunction is true and evaluation stops at the first false operand.
            List<T> operands = getChildrenByType(condition, SwiftTokenTypes.DIRECTIVE_CONDITIONS);
            for (T operand : operands) {
                boolean result = processDirectiveCondition(operand);
                if (!result) return false;
            }
            return true;
        } else if (type == SwiftParserTypes.DIRECTIVE_DISJUNCTION) {
            // An empty disjunction is false and evaluation stops at the first true operand.
            List<T> operands = getChildrenByType(condition, SwiftTokenTypes.DIRECTIVE_CONDITIONS);
            for (T operand : operands) {
                boolean result = processDirectiveCondition(operand);
                if (result) return true;
            }
            return false;
        } else if (type == SwiftParserTypes.DIRECTIVE_CALL) {
            List<T> identifiers = getChildrenByType(condition, SwiftParserTypes.IDENTIFIER);
            // A call needs exactly two identifiers, the function name and its argument; anything
            // else, an unknown function name or a missing configuration gives false.
            if (identifiers.size() != 2) return false;
            String func = nodeText(identifiers.get(0));
            String arg = nodeText(identifiers.get(1));
            OCResolveConfiguration configuration = getConfiguration();
            if (configuration != null) {
                switch (func) {
                    case "os":
                        return SwiftCompilerSettings.getInstance().isPlatform(configuration, arg);
                    case "arch":
                        return SwiftCompilerSettings.getInstance().isArchitecture(configuration, arg);
                    case "targetEnvironment":
                        return SwiftCompilerSettings.getInstance().isTargetEnvironment(configuration, arg);
                }
            }
            return false;
        } else if (type == SwiftParserTypes.DIRECTIVE_BOOLEAN) {
            // Boolean.valueOf is true only for the text "true", ignoring case; any other text is
            // false.
            return Boolean.valueOf(nodeText(condition));
        } else if (type == SwiftParserTypes.DIRECTIVE_LANG_VERSION) {
            T languageVersion = getChildByType(condition, SwiftParserTypes.LANG_VERSION);
            if (languageVersion == null) return false;
            List<T> versionNodes = getChildrenByType(languageVersion, SwiftParserTypes.DECIMAL_LITERAL);
            T typeNode = getFirstChild(condition);
            // One or two decimal literals are accepted, as major and optional minor; three or
            // more, or none, give false.
            if (typeNode != null && !versionNodes.isEmpty() && versionNodes.size() <= 2) {
                try {
                    int major = Integer.parseInt(nodeText(versionNodes.get(0)));
                    Integer minor = versionNodes.size() == 2 ? Integer.valueOf(Integer.parseInt(nodeText(versionNodes.get(1)))) : null;
                    // The first child's text chooses the version: "compiler" compares against the
                    // compiler version, anything else against the lazily computed Swift version.
                    // For a condition with literals 5 and 1 and a Swift version of 5.3, there is
                    // no LESS child, so isOrGreaterThan(5, 1) yields true.
                    Version version = nodeText(typeNode).equals("compiler")
                            ? SwiftCompilerSettings.getCompilerVersion()
                            : getSwiftVersion();
                    // A LESS child flips the test to lessThan, so the same 5 and 1 against version
                    // 5.3 would yield false.
                    return getChildByType(condition, SwiftParserTypes.LESS) != null ? version.lessThan(major, minor) : version.isOrGreaterThan(major, minor);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return false;
        } else if (type == SwiftParserTypes.DIRECTIVE_CAN_IMPORT) {
            // canImport is true only when a configuration exists for the file and the module
            // manager finds a module with the path's text.
            SwiftResolveService resolveService = SwiftResolveService.getInstance(project);
            OCResolveConfiguration configuration = resolveService.getConfiguration(myVirtualFile);
            T importPath = getChildByType(condition, SwiftParserTypes.IMPORT_PATH);
            return importPath != null && configuration != null &&
                    SwiftModuleManager.getInstance(project).getModule(configuration, nodeText(importPath), true) != null;
        }

        throw new IllegalArgumentException(type.toString());
    }

    @Nullable
    private OCResolveConfiguration getConfiguration() {
        return context.getConfiguration();
    }

    /**
     * Aliases without a name produce nothing; the alias is its own containing class and member
     * context while its right side and generics are built, and that inner builder discards any
     * symbols it emits.
     */
    private void processTypeAliasDeclaration(@NotNull T typeAlias) {
        assertType(typeAlias, SwiftParserTypes.TYPE_ALIAS_DECLARATION);

        T nameElement = getChildByType(typeAlias, SwiftParserTypes.IDENTIFIER);
        if (nameElement == null) return;

        SwiftTypeAliasSymbolImpl alias = new SwiftTypeAliasSymbolImpl(props(typeAlias, nameElement), myScope);
        SwiftSymbolBuilder<T> innerBuilder = newBuilder(alias, alias, false, CommonProcessors.alwaysTrue());
        // The right side is built before the generics, and the alias is emitted last, after both
        // are set on it.
        innerBuilder.processTypeAliasRightSide(typeAlias, alias, nameElement);
        alias.setGenerics(innerBuilder.processGenericClause(typeAlias));

        builder.process(alias);
    }

    private void processTypeAliasRightSide(T typeAlias, SwiftTypeAliasSymbolImpl alias, T nameElement) {
        assertType(typeAlias, SwiftParserTypes.TYPE_ALIAS_DECLARATION);
        T assignment = getChildByType(typeAlias, SwiftParserTypes.TYPE_ASSIGNMENT);
        T typeElement = assignment != null ? getChildByType(assignment, SwiftTokenTypes.TYPE_ELEMENTS) : null;
        // In a library file, an alias with no assigned type becomes a synthetic builtin protocol;
        // elsewhere a missing type element is passed to the type builder as null.
        if (isInLibraryFile() && typeElement == null) {
            alias.setAlias(buildSyntheticBuiltinProtocolType(typeAlias, nameElement));
        } else {
            alias.setAlias(myTypeBuilder.buildType(typeElement));
        }
    }

    private boolean isInLibraryFile() {
        if (myIsLibraryFile == null) {
            // Checked once per builder; later calls reuse the stored answer.
            myIsLibraryFile = SwiftModuleIOCache.getInstance().isInCache(myVirtualFile);
        }
        return myIsLibraryFile;
    }

    @NotNull
    private SwiftBuiltinClassTypeImpl buildSyntheticBuiltinProtocolType(T typeAlias, T nameElement) {
        // The synthetic protocol has no supertypes and empty generics, and it is emitted through
        // this builder's processor as a separate symbol, in addition to the alias that wraps it.
        SwiftBuiltinProtocolImpl symbol = new SwiftBuiltinProtocolImpl(propsNoContext(typeAlias, nameElement));
        symbol.setSuperClasses(Collections.emptyList());
        symbol.setGenerics(SwiftGenericParametersInfo.EMPTY);
        builder.process(symbol);
        return new SwiftBuiltinClassTypeImpl(symbol);
    }

    /**
     * An associated type needs a name; its default type comes from an optional assignment, and its
     * supertypes come from its inheritance clause and are built in the enclosing context.
     */
    private void processAssociatedTypeDeclaration(@NotNull T associatedType) {
        assertType(associatedType, SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION);

        T nameElement = getChildByType(associatedType, SwiftParserTypes.IDENTIFIER);
        if (nameElement == null) return;

        T assignment = getChildByType(associatedType, SwiftParserTypes.TYPE_ASSIGNMENT);
        T defaultValueElement = assignment != null ? getChildByType(assignment, SwiftTokenTypes.TYPE_ELEMENTS) : null;

        SwiftType defaultValue = myTypeBuilder.buildType(defaultValueElement);

        SwiftAssociatedTypeSymbolImpl symbol =
                new SwiftAssociatedTypeSymbolImpl(props(associatedType, nameElement), defaultValue);

        List<SwiftClassType> superTypes = getSuperTypes(associatedType);
        symbol.setSuperProtocols(superTypes);

        // The enclosing containing class is kept, while the associated type becomes the member
        // context for its own generic clause; symbols from that inner builder are discarded.
        SwiftSymbolBuilder<T> innerBuilder = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue());
        SwiftGenericParametersInfo generics = innerBuilder.processGenericClause(associatedType);
        symbol.setGenerics(generics);

        builder.process(symbol);
    }

    /**
     * Imports without a path are skipped; the path text is unescaped as a qualified type name, and
     * the import keyword kind is mapped to a declaration kind.
     */
    private void processImportDeclaration(@NotNull T importStatement) {
        assertType(importStatement, SwiftParserTypes.IMPORT_DECLARATION);

        T path = getChildByType(importStatement, SwiftParserTypes.IMPORT_PATH);
        if (path == null) return;

        SwiftAttributesInfo attributes = collectAttributes(importStatement);
        String unescapedPath = SwiftNameUtil.unescapeQualifiedTypeName(nodeText(path));

        SwiftDeclarationKind importKind = getImportKind(getChildByType(importStatement, SwiftParserTypes.IMPORT_KIND));

        SwiftImportSymbolImpl importSymbol = new SwiftImportSymbolImpl(props(attributes, path, unescapedPath), importKind);
        builder.process(importSymbol);
    }

    @Nullable
    private SwiftDeclarationKind getImportKind(@Nullable T importKind) {
        // Null when there is no kind keyword or when its text has no entry in the map.
        return importKind != null? SwiftDeclarationKind.IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP.get(nodeText(importKind)) : null;
    }

    /**
     * Needs an operator sign; a declaration without a kind keyword is treated as infix, and the
     * precedence group name is kept as plain text or null.
     */
    private void processOperatorDeclaration(@NotNull T operator) {
        assertType(operator, SwiftParserTypes.OPERATOR_DECLARATION);

        T nameElement = getChildByType(operator, SwiftParserTypes.OPERATOR_SIGN);
        if (nameElement == null) return;

        T firstChild = getChildByType(operator, SwiftParserTypes.OPERATOR_KIND);
        SwiftDeclarationKind kind = firstChild == null
                ? SwiftDeclarationKind.infixOperator
                : SwiftOperatorUtils.getOperatorDeclarationKind(nodeText(firstChild));

        T precedenceGroup = getChildByType(operator, SwiftParserTypes.PRECEDENCE_GROUP_NAME);
        String precedenceGroupName = precedenceGroup != null ? nodeText(precedenceGroup) : null;

        Swift3OperatorSymbol symbol = new Swift3OperatorSymbol(props(operator, nameElement), precedenceGroupName, kind);
        builder.process(symbol);
    }

    /**
     * Substring match on the whole clause text, with "left" tested before "right"; anything else,
     * or a missing clause, gives none.
     */
    @NotNull
    private SwiftOperatorAssociativity getAssociativity(@Nullable T associativityClause) {
        if (associativityClause == null) return SwiftOperatorAssociativity.none;
        String text = nodeText(associativityClause);
        if (text.contains("left")) return SwiftOperatorAssociativity.left;
        if (text.contains("right")) return SwiftOperatorAssociativity.right;
        return SwiftOperatorAssociativity.none;
    }

    /**
     * Walks the group's children once: a later assignment or associativity entry overwrites an
     * earlier one, while every lowerThan and higherThan relation adds to its list.
     */
    private void processPrecedenceGroupDeclaration(@NotNull T precedenceGroup) {
        T name = getChildByType(precedenceGroup, SwiftParserTypes.IDENTIFIER);
        if (name == null) return;

        boolean isAssignment = false;
        SwiftOperatorAssociativity associativity = SwiftOperatorAssociativity.none;
        List<SwiftPrecedenceGroupReference> lowerThan = new ArrayList<>();
        List<SwiftPrecedenceGroupReference> higherThan = new ArrayList<>();

        for (T child : getChildren(precedenceGroup)) {
            IElementType t = type(child);

            if (t == SwiftParserTypes.PRECEDENCE_GROUP_ASSIGNMENT) {
                T value = getChildByType(child, TokenSet.create(SwiftParserTypes.TRUE, SwiftParserTypes.FALSE));
                if (value != null) {
                    // Boolean.parseBoolean is true only for the text "true", ignoring case.
                    isAssignment = Boolean.parseBoolean(nodeText(value));
                }
            } else if (t == SwiftParserTypes.PRECEDENCE_GROUP_ASSOCIATIVITY) {
                associativity = getAssociativity(child);
            } else if (t == SwiftParserTypes.PRECEDENCE_GROUP_RELATION) {
                T relationKeyword = getChildByType(child, SwiftParserTypes.IDENTIFIER);
                // The parser is expected to give every relation a keyword identifier; a relation
                // whose keyword is neither lowerThan nor higherThan is logged as an error and its
                // groups are dropped.
                assert relationKeyword != null;

                List<SwiftPrecedenceGroupReference> groups = ContainerUtil.map(getChildrenByType(child, SwiftParserTypes.PRECEDENCE_GROUP_NAME),
                        this::createPrecedenceGroupReference);
                String relationName = nodeText(relationKeyword);
                if ("lowerThan".equals(relationName)) lowerThan.addAll(groups);
                else if ("higherThan".equals(relationName)) higherThan.addAll(groups);
                else OCLog.LOG.error("Unknown precedence relation keyword: " + relationName);
            }
        }

        SwiftPrecedenceGroupSymbol symbol =
                new SwiftPrecedenceGroupSymbolImpl(props(precedenceGroup, name), isAssignment, associativity, lowerThan, higherThan);

        builder.process(symbol);
    }

    @NotNull
    private SwiftPrecedenceGroupReference createPrecedenceGroupReference(@NotNull T ref) {
        assertType(ref, SwiftParserTypes.PRECEDENCE_GROUP_NAME);
        String refText = nodeText(ref);
        return new SwiftPrecedenceGroupReference(refText, myProjectFile);
    }

    /**
     * Builds symbols for a declaration found inside a body; the context symbol is used only for
     * parameter clauses and accessor clauses, and only when it has the matching type.
     */
    public void processLocalDeclaration(@NotNull T declaration, @Nullable SwiftSymbol context) {
        IElementType type = type(declaration);

        if (type == SwiftParserTypes.PARAMETER_CLAUSE) {
            SwiftCallableSymbol callable = context instanceof SwiftCallableSymbol ? (SwiftCallableSymbol) context : null;
            newParameterBuilder(callable, true).processParameterClause(declaration);
        }
        else if (type == SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE) new ClosureParameterBuilder<>(this, true).processParameterClause(declaration);
        else if (type == SwiftParserTypes.VARIABLE_DECLARATION) processVariableDeclaration(declaration, SwiftDeclarationKind.localVariable, isConstantVariable(declaration));
        else if (type == SwiftParserTypes.OPTIONAL_BINDING_VARIABLE) processOptionalBindingVariable(declaration);
        else if (type == SwiftParserTypes.CASE_ITEM) processCaseItem(declaration);
        else if (type == SwiftParserTypes.CASE_CONDITION) {
            // The variables of a case condition get the condition's end offset as effective
            // offset, the point from which they count as declared.
            int effectiveOffset = structure.getEndOffset(declaration);
            localVariable(effectiveOffset).processDeclarationPattern(declaration, createCaseConditionInitializer(declaration),
                    false);
        }
        else if (type == SwiftParserTypes.CATCH_CLAUSE) processCatchClause(declaration);
        else if (type == SwiftParserTypes.FOR_IN_STATEMENT) processForInStatement(declaration);
        else if (type == SwiftParserTypes.INLINED_PARAMETER) processInlinedParameter(declaration);
        else if (type == SwiftParserTypes.SETTER_CLAUSE || type == SwiftParserTypes.WILL_SET_CLAUSE || type == SwiftParserTypes.DID_SET_CLAUSE) {
            SwiftModifierOwnerSymbol modifierOwner = context instanceof SwiftModifierOwnerSymbol ? (SwiftModifierOwnerSymbol) context : null;
            parameter().processModifierClauseParameter(declaration, modifierOwner);
        }
        else if (type == SwiftParserTypes.FUNCTION_DECLARATION) processFunctionDeclaration(declaration, SwiftDeclarationKind.localFunction);
        else if (type == SwiftParserTypes.LABELED_STATEMENT) processLabeledStatement(declaration);
        else if (type == SwiftParserTypes.CLASS_DECLARATION) processClassDeclaration(declaration);
        else if (type == SwiftParserTypes.PROTOCOL_DECLARATION) processProtocolDeclaration(declaration);
        else if (type == SwiftParserTypes.STRUCT_DECLARATION) processStructDeclaration(declaration);
        else if (type == SwiftParserTypes.ENUM_DECLARATION) processEnumDeclaration(declaration);
        else if (type == SwiftParserTypes.TYPE_ALIAS_DECLARATION) processTypeAliasDeclaration(declaration);
        else if (type == SwiftParserTypes.GETTER_CLAUSE || type == SwiftParserTypes.IMPLICIT_GETTER_CLAUSE || type == SwiftParserTypes.EXTENSION_DECLARATION ||
                type == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION) {
            // these declare no local symbols
        }
        else if (type == SwiftParserTypes.CAPTURE_VARIABLE) processCaptureVariable(declaration);
        else OCLog.LOG.error("unknown declaration type: " + type);
    }

    /**
     * A capture needs a name; its type comes from an optional initializer, and it is always a let
     * constant.
     */
    private void processCaptureVariable(@NotNull T decl)  {
        assertType(decl, SwiftParserTypes.CAPTURE_VARIABLE);
        T nameElement = getChildByType(decl, SwiftParserTypes.CAPTURE_IDENTIFIER);
        if (nameElement == null) return;

        T initializer = getChildByType(decl, SwiftParserTypes.INITIALIZER);

        T specifier = getChildByType(decl, SwiftParserTypes.DECLARATION_SPECIFIER);
        boolean isWeak = specifier != null && getDeclarationSpecifier(specifier) == SwiftDeclarationSpecifiers.WEAK;
        SymbolProps props = props(SwiftAttributesInfo.EMPTY, nameElement);
        SwiftVariableTypeInfo typeInfo = createVariableTypeInfoFromInitializer(initializer);
        // Only a weak capture with a known initializer type gets the weak wrapper; with a null
        // type info there is nothing to wrap.
        if (isWeak && typeInfo != null) {
            typeInfo = new WeakTypeInfo(typeInfo);
        }

        T parent = structure.getParent(decl);
        // Declared at the end of the parent node, such as the end of the surrounding capture list,
        // or at the capture's own offset when there is no parent.
        int effectiveOffset = parent != null ? structure.getEndOffset(parent) : offset(decl);
        SwiftSymbol symbol = new SwiftLocalVariableSymbolImpl(props, typeInfo, SwiftModifierInfo.LET, effectiveOffset, myScope);
        builder.process(symbol);
    }

    /**
     * A catch clause with a pattern binds the pattern's names as Error-typed locals with effective
     * offset -1; without a pattern, the implicit variable named "error" is emitted instead.
     */
    private void processCatchClause(@NotNull T catchClause) {
        assertType(catchClause, SwiftParserTypes.CATCH_CLAUSE);

        T catchItem = getChildByType(catchClause, SwiftParserTypes.CATCH_ITEM);
        T pattern = catchItem != null? getChildByType(catchItem, SwiftTokenTypes.PATTERNS) : null;
        if (pattern != null) {
            localVariable(-1).processDeclarationPattern(catchItem, buildErrorTypeInfo(), false);
        } else {
            SwiftVariableSymbol symbol = createErrorVariable(catchClause);
            builder.process(symbol);
        }
    }

    @NotNull
    private SwiftVariableSymbol createErrorVariable(@NotNull T declaration) {
        assertType(declaration, SwiftParserTypes.CATCH_CLAUSE);
        int offset = offset(declaration);
        // The implicit variable's offset and effective offset are both the start of the catch
        // clause.
        SymbolProps props = new SymbolProps(myProjectFile, "error", offset, SwiftAttributesInfo.EMPTY, myMemberContext);
        TypeAnnotationInfo typeInfo = buildErrorTypeInfo();
        return new SwiftLocalVariableSymbolImpl(props, typeInfo, SwiftModifierInfo.LET, offset, myScope);
    }

    @NotNull
    private TypeAnnotationInfo buildErrorTypeInfo() {
        // The error type is always the class type "Swift.Error", created in this file's context.
        SwiftClassType errorType = myTypeFactory.createClassType("Swift.Error", myProjectFile);
        return new TypeAnnotationInfo(errorType);
    }

    /**
     * Requires an open scope and a tree whose nodes are ASTNode, since the PSI element is taken
     * from the node; both conditions are only logged, not enforced.
     */
    private void processInlinedParameter(@NotNull T inlinedParameter) {
        assertType(inlinedParameter, SwiftParserTypes.INLINED_PARAMETER);
        OCLog.LOG.assertTrue(myScope != null, "inlined parameter can appear only in closure scope");
        SwiftInlinedParameter closure = ((ASTNode)inlinedParameter).getPsi(SwiftInlinedParameter.class);
        OCLog.LOG.assertTrue(closure != null, "inlined parameter can appear only in closure scope");

        // Type info is computed later from the PSI element, so no type is built from syntax here.
        SwiftClosureParameterTypeInfo typeInfo = new SwiftClosureParameterTypeInfo(closure, null);
        SymbolProps props = props(SwiftAttributesInfo.EMPTY, inlinedParameter);
        builder.process(new SwiftInlineParameterSymbol(props, typeInfo, myScope));
    }

    /**
     * Only the first case item of a label produces variables, so items that repeat the same
     * bindings do not declare them twice; each variable becomes visible at the end of its pattern.
     */
    private void processCaseItem(@NotNull T declaration) {
        assertType(declaration, SwiftParserTypes.CASE_ITEM);
        T caseLabel = structure.getParent(declaration);
        if (caseLabel != null && getChildByType(caseLabel, SwiftParserTypes.CASE_ITEM) != declaration) return;
        T pattern = getChildByType(declaration, SwiftTokenTypes.PATTERNS);
        if (pattern != null) {
            int effectiveOffset = structure.getEndOffset(pattern);
            localVariable(effectiveOffset).processDeclarationPattern(declaration, createCaseItemInitializer(declaration), false);
        }
    }

    @NotNull
    private VariableScope<T>.Variable localVariable(int effectiveOffset) {
        // Each call builds a fresh, non-constant, local-variable scope with empty attributes,
        // modifiers and attribute map, at the given effective offset.
        return new VariableScope<>(this, SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, false).new Variable(SwiftModifierInfo.EMPTY, Collections.emptyMap(), effectiveOffset);
    }

    @NotNull
    private VariableScope<T>.Variable parameter() {
        // Parameters are constants with the let modifier and effective offset -1.
        return new VariableScope<>(this, SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.parameter, true).new Variable(SwiftModifierInfo.LET, Collections.emptyMap(), -1);
    }

    @Nullable
    private SwiftVariableTypeInfo createCaseConditionInitializer(@NotNull T declaration) {
        assertType(declaration, SwiftParserTypes.CASE_CONDITION);
        T initializer = getChildByType(declaration, SwiftParserTypes.INITIALIZER);
        return createVariableTypeInfoFromInitializer(initializer);
    }

    private void processOptionalBindingVariable(@NotNull T declaration) {
        assertType(declaration, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE);
        // The binding is constant when a let keyword is present.
        boolean isConst = getChildByType(declaration, SwiftParserTypes.LET) != null;
        new VariableScope<>(this, SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, isConst)
                .processOptionalBindingVariable(declaration);
    }

    @Nullable
    private SwiftVariableTypeInfo createForInInitializer(@NotNull T forIn) {
        assertType(forIn, SwiftParserTypes.FOR_IN_STATEMENT);
        // Only trees made of AST nodes give PSI-based type info; for other node types the variable
        // has no type info.
        if (forIn instanceof ASTNode) {
            SwiftForInStatement psi = ((ASTNode)forIn).getPsi(SwiftForInStatement.class);
            return new ForInInitializerInfo(psi);
        }

        return null;
    }

    @Nullable
    private SwiftVariableTypeInfo createCaseItemInitializer(@NotNull T caseItem) {
        assertType(caseItem, SwiftParserTypes.CASE_ITEM);
        // Same as for for-in: null type info unless the node is an AST node.
        if (caseItem instanceof ASTNode) {
            SwiftCaseItem psi = ((ASTNode)caseItem).getPsi(SwiftCaseItem.class);
            return new CaseItemTypeInfo(psi);
        }
        return null;
    }

    private void processLabeledStatement(@NotNull T declaration) {
        assertType(declaration, SwiftParserTypes.LABELED_STATEMENT);
        T nameElement = getChildByType(declaration, SwiftParserTypes.IDENTIFIER);
        // Labeled statements must have a name; this is checked only by an assertion.
        assert nameElement != null : "labeled statement must have name element";
        builder.process(new SwiftLabelSymbol(props(declaration, nameElement), myScope));
    }

    /**
     * A function needs a name; an operator-sign name overrides the kind given by the caller, so
     * operator functions become postfix, prefix or infix operator functions by their declaration
     * specifiers.
     */
    private void processFunctionDeclaration(@NotNull T declaration, @NotNull SwiftDeclarationKind kind) {
        assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION);

        T nameElement = getChildByType(declaration, SwiftTokenTypes.IDENTIFIERS);
        if (nameElement == null) return;

        SwiftAttributesInfo attributes = collectAttributes(declaration);
        if (type(nameElement) == SwiftParserTypes.OPERATOR_SIGN) {
            // Postfix wins over prefix when both specifiers are present, and with neither the
            // function counts as infix.
            if (attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.POSTFIX)) {
                kind = SwiftDeclarationKind.postfixOperatorFunction;
            } else if (attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.PREFIX)) {
                kind = SwiftDeclarationKind.prefixOperatorFunction;
            } else {
                kind = SwiftDeclarationKind.infixOperatorFunction;
            }
        }

        SwiftCallableSymbol.ThrowKind throwKind = getThrowKind(declaration);
        T parameterClause = getChildByType(declaration, SwiftParserTypes.PARAMETER_CLAUSE);

        SymbolProps props = props(attributes, nameElement);
        SwiftFunctionSymbolImpl symbol = new SwiftFunctionSymbolImpl(props, throwKind, kind, myScope);

        // The function is the member context while its signature and generic clause are built, so
        // generic names resolve against it; the inner builder drops its symbols.
        SwiftSymbolBuilder<T> innerBuilder = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue());
        SwiftFunctionType type = innerBuilder.getTypeBuilder().buildFunctionType(declaration, parameterClause, symbol);
        // The declared type is set before the generics, and the symbol is emitted only after both.
        symbol.setDeclaredType(type);
        SwiftGenericParametersInfo generics = innerBuilder.processGenericClause(declaration);
        symbol.setGenerics(generics);

        builder.process(symbol);
    }

    @NotNull
    private SwiftCallableSymbol.ThrowKind getThrowKind(@NotNull T declaration) {
        assertType(declaration, SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION);

        T clause = getChildByType(declaration, SwiftParserTypes.THROWS_CLAUSE);
        if (clause == null) return SwiftCallableSymbol.ThrowKind.NONE;
        String text = nodeText(clause);

        // Only a clause whose text is exactly "throws" counts as throws; any other clause text
        // counts as rethrows.
        return "throws".equals(text) ? SwiftCallableSymbol.ThrowKind.THROWS : SwiftCallableSymbol.ThrowKind.RETHROWS;
    }

    @NotNull
    private SwiftGenericParametersInfo processGenericClause(@NotNull T declaration) {
        // The generic clause is read with this builder, so callers use an inner builder to give
        // the parameters the right member context.
        GenericParameterBuilder<T> builder = new GenericParameterBuilder<>(this, declaration);
        return builder.processGenerics();
    }

    /**
     * Adds a class type directly and flattens a protocol composition into its protocols; any other
     * type, or null, adds nothing.
     */
    static void addSuperTypeIfApplicable(@NotNull List<SwiftClassType> superTypes, @Nullable SwiftType superType) {
        if (superType instanceof SwiftClassType) {
            superTypes.add((SwiftClassType)superType);
        } else if (superType instanceof SwiftProtocolCompositionType) {
            superTypes.addAll(((SwiftProtocolCompositionType)superType).getProtocols());
        }
    }

    /**
     * @param inferredTypes actual types for arguments
     * @return the number of arguments visited
     */
    int processArgumentList(@NotNull T argumentList,
                            int upToArgument,
                            boolean inferTypes,
                            List<SwiftType> inferredTypes) {

        // Handles both parenthesized and bracketed lists. Inferred types may only be given when
        // inferring with no target argument.
        assertType(argumentList, SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST, SwiftParserTypes.BRACKET_ARGUMENT_LIST);
        assert inferredTypes == null || (inferTypes && upToArgument == -1);

        int index = 0;
        for (T child : getChildren(argumentList)) {
            if (type(child) == SwiftParserTypes.ARGUMENT_LIST_ITEM) {
                T nameElement = getChildByType(child, SwiftParserTypes.ARGUMENT_NAME);
                T expression = getChildByType(child, SwiftTokenTypes.EXPRESSIONS);
                SwiftExpression psiExpression = expression != null? getExpression((ASTNode)expression) : null;
                SymbolProps props;
                String externalName;
                // An unnamed or wildcard argument whose expression is empty or a placeholder is
                // labelled "<soft_label>"; otherwise it is named by its index and has no external
                // name.
                if (nameElement == null || SwiftNameUtil.isWildcard(nodeText(nameElement))) {
                    externalName = isEmptyOrDummyExpression(expression)? "<soft_label>" : null;
                    String name = externalName != null? externalName : String.valueOf(index);
                    props = new SymbolProps(myProjectFile, name, offset(child), collectAttributes(child), myMemberContext);
                }
                else {
                    props = props(SwiftAttributesInfo.EMPTY, nameElement);
                    externalName = props.name;
                }
                // Reaching the target argument emits it with a soft type and stops. For f(a: 1, 2)
                // with target 1, "a" is emitted at index 0, the unnamed argument is emitted as
                // "1", and 2 is returned.
                if (upToArgument == index) {
                    builder.process(new SwiftArgumentSymbol(props, externalName, psiExpression, SwiftType.SOFT));
                    return upToArgument + 1;
                }
                else {
                    // The type is taken from the inferred list by position when one is given, null
                    // when types are to be inferred, and soft otherwise.
                    SwiftType type = inferredTypes != null ? inferredTypes.get(index) : (inferTypes ? null : SwiftType.SOFT);
                    builder.process(new SwiftArgumentSymbol(props, externalName, psiExpression, type));
                    index++;
                }
            }
        }

        // Without a target hit this is the count of argument items, which processCall uses as the
        // first index for trailing closures.
        return index;
    }

    private boolean isEmptyOrDummyExpression(@Nullable T expression) {
        // A missing expression is not treated as empty.
        return expression != null &&
                (type(expression) == SwiftParserTypes.EMPTY_EXPRESSION || isCompletingReference(expression));
    }

    private boolean isCompletingReference(@NotNull T expression) {
        // A completion placeholder is a reference expression with a single child whose text is a
        // placeholder name.
        return type(expression) == SwiftParserTypes.REFERENCE_EXPRESSION &&
                getFirstChild(expression) == getLastChild(expression) &&
                SwiftNameUtil.isPlaceholder(nodeText(expression));
    }

    /**
     * Changes the containing class for symbols built from now on; child builders already made keep
     * their own value.
     */
    public void setContainingClass(@Nullable SwiftTypeSymbol containingClass) {
        myContainingClass = containingClass;
    }

    public void setMemberContext(@Nullable SwiftMemberSymbol context) {
        myMemberContext = context;
    }

    /**
     * The attributes of the whole declaration are shared by every variable it declares.
     */
    private void processVariableDeclaration(@NotNull T varDecl, @NotNull SwiftDeclarationKind declarationKind, boolean isConstant) {
        assertType(varDecl, SwiftParserTypes.VARIABLE_DECLARATION);
        new VariableScope<>(this, collectAttributes(varDecl), declarationKind, isConstant).processVariableDeclaration(varDecl);
    }

    private void processForInStatement(@NotNull T forInStatement) {
        assertType(forInStatement, SwiftParserTypes.FOR_IN_STATEMENT);

        // The loop's type info is computed even when there is no pattern, in which case nothing is
        // emitted.
        SwiftVariableTypeInfo initializerTypeInfo = createForInInitializer(forInStatement);
        T pattern = getChildByType(forInStatement, SwiftTokenTypes.PATTERNS);
        if (pattern == null) return;

        VariableScope<T> scope = new VariableScope<>(this, SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, true);

        T initializerExpression = getChildByType(forInStatement, SwiftTokenTypes.EXPRESSIONS);
        // Loop variables become visible at the end of the sequence expression, or at the end of
        // the pattern when there is no expression.
        int effectiveOffset = structure.getEndOffset(initializerExpression != null ? initializerExpression : pattern);
        VariableScope<T>.Variable variable = scope.new Variable(
                SwiftModifierInfo.LET, Collections.emptyMap(), effectiveOffset);

        variable.processDeclarationPattern(forInStatement, initializerTypeInfo, true);
    }

    /**
     * Outside a local scope a global class symbol is built; inside one, a local class tied to the
     * current scope.
     */
    private void processClassDeclaration(@NotNull T classNode) {
        processTypeDeclaration(classNode, SwiftParserTypes.CLASS_DECLARATION, SwiftParserTypes.IDENTIFIER,
                (members, props) -> myScope == null? new SwiftClassSymbolImpl(props, members) :
                        new SwiftLocalClassSymbolImpl(props, members, myScope));
    }

    private void processProtocolDeclaration(@NotNull T protocolNode) {
        processTypeDeclaration(protocolNode, SwiftParserTypes.PROTOCOL_DECLARATION, SwiftParserTypes.IDENTIFIER, (members, props) -> {
            // The protocol is a class protocol when its inheritance clause lists the class
            // keyword.
            boolean isClassProtocol = isClassProtocol(protocolNode);
            return myScope == null? new SwiftProtocolSymbolImpl(props, members, isClassProtocol) :
                    new SwiftLocalProtocolSymbolImpl(props, members, isClassProtocol, myScope);
        });
    }

    private void processEnumDeclaration(@NotNull T enumNode) {
        processTypeDeclaration(enumNode, SwiftParserTypes.ENUM_DECLARATION, SwiftParserTypes.IDENTIFIER,
                (members, props) -> myScope == null? new SwiftEnumSymbolImpl(props, members) : new SwiftLocalEnumSymbolImpl(
                        props, members, myScope));
    }

    private void processStructDeclaration(@NotNull T structNode) {
        processTypeDeclaration(structNode, SwiftParserTypes.STRUCT_DECLARATION, SwiftParserTypes.IDENTIFIER,
                (members, props) -> myScope == null? new SwiftStructSymbolImpl(props, members) : new SwiftLocalStructSymbolImpl(props,
                        members, myScope));
    }

    /**
     * Extensions have no local variant; the preceding comment, if any, is stripped to text, and
     * the extended type is built from the extension's reference type.
     */
    private void processExtensionDeclaration(@NotNull T extensionNode, @Nullable T docComment) {
        processTypeDeclaration(extensionNode, SwiftParserTypes.EXTENSION_DECLARATION, SwiftParserTypes.EXTENSION, (members, props) -> {
            String docCommentText = docComment != null ? CommentUtil.stripComment(nodeText(docComment)) : null;
            SwiftType baseClassType = getExtensionBaseClassType(extensionNode);
            return new SwiftExtensionSymbolImpl(props, members, baseClassType, docCommentText);
        });
    }

    /**
     * The type symbol is created with an empty member map, and an inner builder then fills that
     * map, so the symbol sees its members only through this shared map.
     */
    private void processTypeDeclaration(@NotNull T classNode,
                                          @NotNull IElementType elementType,
                                          @NotNull IElementType identifierElementType,
                                          @NotNull BiFunction<MostlySingularMultiMap<String, SwiftMemberSymbol>, SymbolProps,
                                                  SwiftTypeSymbolImpl> symbolProducer) {
        assertType(classNode, elementType);

        T nameElement = getChildByType(classNode, identifierElementType);
        if (nameElement == null) return;

        MostlySingularMultiMap<String, SwiftMemberSymbol> members = new MostlySingularMultiMap<>();
        SymbolProps props = props(classNode, nameElement);
        SwiftTypeSymbolImpl classSymbol = symbolProducer.apply(members, props);

        // Only member symbols reach the map, grouped by name so overloads of one name share a key;
        // other symbols are dropped.
        SwiftSymbolBuilder<T> innerBuilder = newBuilder(classSymbol, classSymbol, false, symbol -> {
            if (symbol instanceof SwiftMemberSymbol) {
                members.add(symbol.getName(), (SwiftMemberSymbol)symbol);
            }
            return true;
        });

        // Generics, then supertypes, then members are built with the type as containing class and
        // member context, and only then is the type emitted.
        classSymbol.setGenerics(innerBuilder.processGenericClause(classNode));
        classSymbol.setSuperClasses(innerBuilder.getSuperTypes(classNode));
        innerBuilder.processClassMembers(classNode);

        builder.process(classSymbol);
    }

    @NotNull
    private SwiftType getExtensionBaseClassType(@NotNull T extension) {
        T ref = getChildByType(extension, SwiftParserTypes.REFERENCE_TYPE_ELEMENT);
        SwiftType type = myTypeBuilder.buildType(ref);
        return type;
    }

    private  boolean isClassProtocol(@NotNull T protocolNode) {
        T inheritanceClause = getChildByType(protocolNode, SwiftParserTypes.TYPE_INHERITANCE_CLAUSE);
        if (inheritanceClause != null) {
            for (T child : getChildren(inheritanceClause)) {
                // Any class keyword among the inheritance clause's children is enough.
                if (type(child) == SwiftParserTypes.CLASS) return true;
            }
        }

        return false;
    }


    @NotNull
    private List<SwiftClassType> getSuperTypes(@NotNull T classNode) {
        List<SwiftClassType> types = new ArrayList<>();

        T inheritanceClause = getChildByType(classNode, SwiftParserTypes.TYPE_INHERITANCE_CLAUSE);
        if (inheritanceClause != null) {
            for (T child : getChildren(inheritanceClause)) {
                // Only reference and protocol composition elements are built as types; other
                // children, such as the class keyword, are skipped.
                if (TokenSet.create(SwiftParserTypes.REFERENCE_TYPE_ELEMENT, SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT).contains(type(child))) {
                    SwiftType type = myTypeBuilder.buildType(child);
                    addSuperTypeIfApplicable(types, type);
                }
            }
        }

        return types;
    }

    /**
     * Builds member symbols of a type body; kinds not listed are ignored, and an #if block is
     * resolved and its chosen branch processed as members.
     */
    private void processClassMembers(@NotNull T classNode) {
        for (T child : getChildren(classNode)) {
            IElementType t = type(child);

            if (t == SwiftParserTypes.FUNCTION_DECLARATION) processFunctionDeclaration(child, SwiftDeclarationKind.method);
            else if (t == SwiftParserTypes.INITIALIZER_DECLARATION) processInitializer(child);
            else if (t == SwiftParserTypes.SUBSCRIPT_DECLARATION) processSubscriptDeclaration(child, classNode);
            else if (t == SwiftParserTypes.VARIABLE_DECLARATION) processVariableDeclaration(child, SwiftDeclarationKind.field, isConstantVariable(child));
            else if (t == SwiftParserTypes.TYPE_ALIAS_DECLARATION) processTypeAliasDeclaration(child);
            else if (t == SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION) processAssociatedTypeDeclaration(child);
            else if (t == SwiftParserTypes.CLASS_DECLARATION) processClassDeclaration(child);
            else if (t == SwiftParserTypes.PROTOCOL_DECLARATION) processProtocolDeclaration(child);
            else if (t == SwiftParserTypes.STRUCT_DECLARATION) processStructDeclaration(child);
            else if (t == SwiftParserTypes.ENUM_DECLARATION) processEnumDeclaration(child);
            else if (t == SwiftParserTypes.ENUM_CASE_CLAUSE) new EnumCaseClauseScope<>(this, child);
            else if (t == SwiftParserTypes.DEINITIALIZER_DECLARATION) processDeinitializer(child);
            else if (t == SwiftParserTypes.IF_DIRECTIVE) processDirective(child, this::processClassMembers);
        }
    }

    private void processDeinitializer(@NotNull T deinitializer) {
        assertType(deinitializer, SwiftParserTypes.DEINITIALIZER_DECLARATION);
        // A deinitializer must contain the deinit keyword, otherwise NullPointerException is
        // thrown.
        T keyword = Objects.requireNonNull(getChildByType(deinitializer, SwiftParserTypes.DEINIT));
        // The symbol is named "deinit" and placed at the keyword's offset.
        SymbolProps props = new SymbolProps(myProjectFile, "deinit", offset(keyword), SwiftAttributesInfo.EMPTY, myMemberContext);
        builder.process(new SwiftDeinitializerSymbolImpl(props));
    }

    private boolean isConstantVariable(@NotNull T variableDeclaration) {
        assertType(variableDeclaration, SwiftParserTypes.VARIABLE_DECLARATION);
        // A declaration counts as constant when it has a let keyword; otherwise it is treated as
        // var.
        return getChildByType(variableDeclaration, SwiftParserTypes.LET) != null;
    }

    /**
     * A subscript is named by its keyword, and modifier info is collected with a flag for protocol
     * bodies; the modifier attribute map is filled through the Ref.
     */
    private void processSubscriptDeclaration(@NotNull T subscript, @NotNull T containingType) {
        assertType(subscript, SwiftParserTypes.SUBSCRIPT_DECLARATION);
        T nameElement = getChildByType(subscript, SwiftParserTypes.SUBSCRIPT);
        assert nameElement != null;

        assertType(subscript, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION);
        T parameterClause = getChildByType(subscript, SwiftParserTypes.PARAMETER_CLAUSE);

        Ref<Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo>> attributes = new Ref<>();
        SwiftModifierInfo modifierInfo = getModifierInfo(subscript, false, false, attributes,
                type(containingType) == SwiftParserTypes.PROTOCOL_DECLARATION);

        SymbolProps props = props(collectAttributes(subscript), nameElement);
        Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> attributeMap = attributes.isNull() ?
                Collections.emptyMap() : attributes.get();
        SwiftSubscriptSymbolImpl symbol = new SwiftSubscriptSymbolImpl(props, modifierInfo, attributeMap);

        // The subscript is the member context for its signature and generics, and the inner
        // builder drops its symbols.
        SwiftSymbolBuilder<T> innerBuilder = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue());
        SwiftFunctionType type = innerBuilder.getTypeBuilder().buildFunctionType(subscript, parameterClause, symbol);
        symbol.setDeclaredType(type);
        SwiftGenericParametersInfo generics = innerBuilder.processGenericClause(subscript);
        symbol.setGenerics(generics);

        builder.process(symbol);
    }

    /**
     * An initializer is named by its init keyword, which must be present; its throw kind,
     * signature and generics are read as for functions.
     */
    private void processInitializer(@NotNull T initializer) {
        assertType(initializer, SwiftParserTypes.INITIALIZER_DECLARATION);

        T nameElement = getChildByType(initializer, SwiftParserTypes.INIT);
        assert nameElement != null;

        SwiftCallableSymbol.ThrowKind throwKind = getThrowKind(initializer);
        SymbolProps props = props(collectAttributes(initializer), nameElement);
        SwiftInitializerSymbolImpl symbol = new SwiftInitializerSymbolImpl(props, throwKind);

        SwiftSymbolBuilder<T> innerBuilder = newBuilder(myContainingClass, symbol, false, CommonProcessors.alwaysTrue());

        assertType(initializer, SwiftParserTypes.SUBSCRIPT_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION);
        T parameterClause = getChildByType(initializer, SwiftParserTypes.PARAMETER_CLAUSE);

        symbol.setDeclaredType(innerBuilder.getTypeBuilder().buildFunctionType(initializer, parameterClause, symbol));
        SwiftGenericParametersInfo generics = innerBuilder.processGenericClause(initializer);
        symbol.setGenerics(generics);

        builder.process(symbol);
    }

    /**
     * Emits one symbol per tuple type item. In domain mode an item keeps an optional initializer
     * and an internal name; otherwise it keeps its position.
     */
    void processTupleTypeItems(@NotNull T tupleTypeElement, boolean isDomain) {
        assertType(tupleTypeElement, SwiftParserTypes.TUPLE_TYPE_ELEMENT);

        List<T> children = getChildrenByType(tupleTypeElement, SwiftParserTypes.TUPLE_TYPE_ITEM);

        int index = 0;
        for (T item : children) {
            T initializer = getChildByType(item, SwiftParserTypes.INITIALIZER);
            SwiftVariableTypeInfo initializerInfo = createVariableTypeInfoFromInitializer(initializer);

            List<T> nameElements = getChildrenByType(item, SwiftTokenTypes.PARAMETER_NAMES);
            SwiftType type = myTypeBuilder.buildTypeFromTypeContainer(item);
            boolean isVariadic = getChildByType(item, SwiftParserTypes.ELLIPSIS) != null;
            // A variadic item's type is wrapped in an ellipsis type before the symbol is built.
            if (isVariadic) type = myTypeFactory.createEllipsisType(type);
            SymbolProps props;
            String internalName = null;
            if (!nameElements.isEmpty()) {
                T externalNameElement = nameElements.get(0);
                props = props(collectAttributes(item), externalNameElement);
                // In domain mode, a second name element becomes the internal name; an item named
                // "from" then "start" gets external name "from" and internal name "start".
                if (isDomain && nameElements.size() != 1) {
                    internalName = unescapedNodeText(nameElements.get(1));
                }
            } else {
                // Items with no name get props made for unnamed tuple items or parameters.
                props = propsForUnnamedTupleItemOrParameter(item);
            }

            SwiftTupleTypeItemSymbolBase symbol = isDomain ?
                    SwiftTupleTypeItemSymbolBase.createDomainItem(props, type, internalName, initializerInfo) :
                    SwiftTupleTypeItemSymbolBase.createTupleItem(props, type, index);

            builder.process(symbol);

            // The index counts every item, named or not, so the third item is index 2.
            index++;
        }
    }

    /**
     * True for initializers, global functions, local functions and methods; false for every other
     * kind, including null.
     */
    public static boolean isParameterExternalByDefault(@Nullable SwiftDeclarationKind parameterOwnerKind) {
        if (parameterOwnerKind == SwiftDeclarationKind.initializer) return true;

        if (parameterOwnerKind == SwiftDeclarationKind.globalFunction || parameterOwnerKind == SwiftDeclarationKind.localFunction || parameterOwnerKind == SwiftDeclarationKind.method) return true;

        return false;
    }


    /**
     * Emits argument symbols for a call: list arguments first, then trailing closures numbered
     * after them; with a target index, it stops once that argument is emitted.
     */
    void processCall(@NotNull T call, int upToArgument, boolean inferTypes) {
        assertType(call, SwiftParserTypes.CALL_EXPRESSION, SwiftParserTypes.SUBSCRIPT_EXPRESSION, SwiftParserTypes.INTERPOLATION_EXPRESSION, SwiftParserTypes.ATTRIBUTE_INITIALIZER);
        int size = 0;

        // Subscript expressions take a bracketed list; all other accepted call kinds take a
        // parenthesized one.
        IElementType argListType = type(call) == SwiftParserTypes.SUBSCRIPT_EXPRESSION? SwiftParserTypes.BRACKET_ARGUMENT_LIST : SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST;
        T argumentList = getChildByType(call, argListType);
        if (argumentList != null) {
            size = processArgumentList(argumentList, upToArgument, inferTypes, null);
        }

        // processArgumentList returns target + 1 only when it emitted the target, so here the
        // target was a list argument and is already done.
        if (upToArgument != -1 && upToArgument + 1 == size) return;

        int index = size;
        for (T trailingClosure : getChildrenByType(call, SwiftParserTypes.TRAILING_CLOSURE_ARGUMENT)) {
            // For f(a) { } with target 1, the list gives size 1, so the closure's index is 1 and a
            // soft placeholder named "1" at offset -1 is emitted.
            if (index == upToArgument) {
                SymbolProps props = new SymbolProps(myProjectFile, String.valueOf(index), -1, SwiftAttributesInfo.EMPTY, myMemberContext);
                builder.process(new SwiftArgumentSymbol(props, null,(SwiftExpression) null, SwiftType.SOFT));
                return;
            }
            T closureExpression = getLastChild(trailingClosure);
            // Only closure expressions become argument symbols, but the index advances for every
            // trailing closure argument.
            if (closureExpression != null && type(closureExpression) == SwiftParserTypes.CLOSURE_EXPRESSION) {
                SymbolProps props = propsForTailClosureTupleItem(trailingClosure);
                SwiftExpression psiExpression = getExpression((ASTNode) closureExpression);
                SwiftType type = inferTypes ? null : SwiftType.SOFT;
                // An unnamed closure gets a null external name.
                builder.process(new SwiftArgumentSymbol(props, SwiftNameUtil.nullizeUnnamed(props.name), psiExpression, type));
            }

            index++;
        }
    }

    /**
     * Sets the local scope for symbols built from now on, which switches type declarations to
     * their local variants.
     */
    public void setScope(@NotNull TextRange scope) {
        myScope = scope;
    }

    @NotNull
    ParameterBuilder<T> newParameterBuilder(@Nullable SwiftCallableSymbol parentSymbol, boolean forLocalScope) {
        // Parameter builders read parameter nodes of the plain parameter element type.
        return new ParameterBuilder<>(this, parentSymbol, forLocalScope, SwiftParserTypes.PARAMETER);
    }

    @NotNull
    private Version getSwiftVersion() {
        // Evaluates the lazy version on first use; later calls reuse the same value.
        return mySwiftVersion.getValue();
    }

    @Override
    @Nullable
    public SwiftMemberSymbol getMemberContext() {
        return myMemberContext;
    }

    @Override
    @NotNull
    public SwiftContext getProjectFile() {
        return myProjectFile;
    }
}
