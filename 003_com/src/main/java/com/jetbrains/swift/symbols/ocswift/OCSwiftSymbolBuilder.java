/*
 * Converts the Swift symbols of one file into Objective-C symbols and passes each to a consumer.
 * process sends top-level type symbols to processClass and imports to processImport. processClass
 * drops anything isObjcRepresentable rejects, builds a class, actor, protocol, extension or enum
 * symbol with fresh member collections, and walks the Swift type's raw members through a nested
 * builder. That nested builder carries the built type as its containing class, and its consumer
 * fills the collections. Properties, subscripts, initializers and methods become Objective-C
 * properties and methods whose names, selectors and types come from OCSwiftBuildingService. The
 * type symbol is emitted only after its members are walked, and an enum is followed by a typedef.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCDelegatingSymbol;
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.objc.SelectorPartSymbolImpl;
import com.jetbrains.cidr.lang.symbols.symtable.OCLazyNamedSymbolCollection;
import com.jetbrains.cidr.lang.symbols.symtable.OCSimpleLazyNamedSymbolCollection;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftVoidVoidFunctionType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftActorSymbol;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftImportSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSettableVariableSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.SwiftThrowKind;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.SwiftFunctionSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftSymbolBuilder {

  /**
   * One shared flag set, handed to every property built from a static Swift variable so that
   * property is marked as a class property.
   */
  private static final EnumSet<OCPropertySymbol.FlagAttribute> ATTRIBUTES_CLASS =
    EnumSet.of(OCPropertySymbol.PropertyAttribute.CLASS);

  @NotNull
  private final Project myProject;
  /**
   * Receives every symbol this builder produces. In a nested builder it is the lambda from
   * processClass, which files members into the containing type's collections.
   */
  @NotNull
  private final Consumer<? super OCSymbol> myProcessor;
  /**
   * Null in the top-level builder and set to the built type symbol in nested builders. The member
   * methods assert that it is an OCClassSymbol; processEnumCase only asserts that it is non-null.
   */
  @Nullable
  private final OCSymbol myContainingClass;
  @NotNull
  private final VirtualFile myVirtualFile;
  @NotNull
  private final OCInclusionContext myInclusionContext;
  @NotNull
  private final SwiftModuleManager myModuleManager;
  /**
   * May be null; getCategoryName reads it only to turn an extension's offset into a line number.
   */
  @Nullable
  private final Document myDocument;
  /**
   * Shared service that converts types, builds selectors and Objective-C names, and computes
   * scopes for every symbol built here.
   */
  private final OCSwiftBuildingService myBuildingService;

  public OCSwiftSymbolBuilder(@NotNull Project project,
                              @NotNull VirtualFile virtualFile,
                              @NotNull OCInclusionContext inclusionContext,
                              @NotNull Consumer<? super OCSymbol> processor) {
    // Top-level builder with no containing class. The document comes from FileDocumentManager and
    // is null when it has none for the file.
    this(project, null, virtualFile, inclusionContext, FileDocumentManager.getInstance().getDocument(virtualFile), processor);
  }

  /**
   * Nested builders from processClass come through here so they share the file, inclusion context
   * and document of their parent.
   */
  protected OCSwiftSymbolBuilder(@NotNull Project project,
                                 @Nullable OCSymbol containingClass,
                                 @NotNull VirtualFile virtualFile,
                                 @NotNull OCInclusionContext inclusionContext,
                                 @Nullable Document document,
                                 @NotNull Consumer<? super OCSymbol> processor) {
    myBuildingService = OCSwiftBuildingService.getInstance();
    myProject = project;
    myProcessor = processor;
    myContainingClass = containingClass;
    myVirtualFile = virtualFile;
    myInclusionContext = inclusionContext;
    myDocument = document;
    myModuleManager = SwiftModuleManager.getInstance(project);
  }

  /**
   * Only types with no containing type are handled directly. processClass reaches nested class and
   * enum declarations itself while walking members, so handling them here too would emit them
   * twice. Any other symbol kind is ignored.
   */
  public void process(@NotNull OCSymbol symbol) {
    if (symbol instanceof SwiftTypeSymbol) {
      SwiftTypeSymbol typeSymbol = (SwiftTypeSymbol)symbol;
      if (typeSymbol.getContainingTypeSymbol() == null) processClass(typeSymbol);
    }
    else if (symbol instanceof SwiftImportSymbol) {
      processImport((SwiftImportSymbol)symbol);
    }
  }

  public void processClass(@NotNull final SwiftTypeSymbol symbol) {
    // A non-@objc struct, enum or generic type, or a nested class, stops here before anything is
    // built.
    if (!isObjcRepresentable(symbol)) return;

    // Copied into a new list that buildClass hands to the class, actor, protocol or extension
    // symbol.
    List<SwiftClassType> superTypes = new ArrayList<>(symbol.getRawSuperTypes());

    TypeInfo typeInfo = buildClass(symbol, superTypes);
    // buildClass returns null only for an unknown kind, after logging. A struct yields an all-null
    // TypeInfo, which the check on classSymbol below stops.
    if (typeInfo == null) {
      return;
    }

    final OCSymbol classSymbol = typeInfo.typeSymbol;
    final MostlySingularMultiMap<String, OCMemberSymbol> members = typeInfo.members;
    final OCLazyNamedSymbolCollection lazyNamedMembers = typeInfo.lazyNamedMembers;
    if (classSymbol == null) return;

    // The nested builder's consumer files OCLazyNamedSymbol members into the lazy collection when
    // it exists, and other members into the multimap under their name. For an enum both
    // collections are null, so member symbols are dropped. Declarator symbols are instead added to
    // the enum struct and also passed outward.
    OCSwiftSymbolBuilder innerBuilder = new OCSwiftSymbolBuilder(
      myProject,
      classSymbol,
      myVirtualFile,
      myInclusionContext,
      myDocument,
      symbolArg -> {
        if (symbolArg instanceof OCMemberSymbol) {
          if (symbolArg instanceof OCLazyNamedSymbol && lazyNamedMembers != null) {
            lazyNamedMembers.add((OCLazyNamedSymbol)symbolArg);
          }
          else if (members != null) members.add(symbolArg.getName(), (OCMemberSymbol)symbolArg);
        }
        else if (classSymbol.getKind() == OCSymbolKind.ENUM && symbolArg instanceof OCDeclaratorSymbol) {
          OCStructSymbol enumSymbol = (OCStructSymbol)classSymbol;
          // Declarators are neither added to a predeclared enum nor forwarded.
          if (enumSymbol.isPredeclaration()) return;

          enumSymbol.addMember(symbolArg);
          // Forwarded to the outer consumer as well, so enum declarators reach it before the enum
          // symbol itself.
          myProcessor.accept(symbolArg);
        }
      });

    // The member kinds visited depend on the built type. Class symbols visit every kind, enums
    // visit only their cases, and anything else visits only nested class and enum declarations.
    EnumSet<SwiftDeclarationKind> kinds;

    if (classSymbol instanceof OCClassSymbol) {
      kinds = EnumSet.allOf(SwiftDeclarationKind.class);
    } else if (classSymbol instanceof OCSwiftEnumSymbol) {
      kinds = SwiftDeclarationKind.enumCase.asEnumSet();
    } else {
      kinds = EnumSet.of(SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.enumDeclaration);
    }

    // The visitor always returns true, so every raw member of the selected kinds is visited. Kinds
    // with no branch below are skipped silently.
    symbol.processRawMembers(SwiftSymbolProcessor.create(null,
                                                         SwiftPlace.of(myProject),
                                                         kinds,
                                                         element -> {
                                                           if (element instanceof SwiftInitializerSymbol) {
                                                             innerBuilder.processInitializer((SwiftInitializerSymbol)element);
                                                           }
                                                           else if (element instanceof SwiftEnumCaseSymbol) {
                                                             innerBuilder.processEnumCase((SwiftEnumCaseSymbol)element);
                                                           }
                                                           else if (element instanceof SwiftVariableSymbol) {
                                                             innerBuilder.processVariable((SwiftVariableSymbol)element);
                                                           }
                                                           else if (element instanceof SwiftSubscriptSymbol) {
                                                             innerBuilder.processSubscript((SwiftSubscriptSymbol)element);
                                                           }
                                                           else if (element instanceof SwiftFunctionSymbol) {
                                                             innerBuilder.processFunction((SwiftFunctionSymbol)element);
                                                           }
                                                           else if (element instanceof SwiftClassSymbol || element instanceof SwiftEnumSymbol) {
                                                             // Nested types go to this builder rather than
                                                             // innerBuilder. They are therefore emitted through
                                                             // this builder's consumer as separate types, not
                                                             // added to the parent's member collections, and they
                                                             // are emitted before the parent.
                                                             processClass((SwiftTypeSymbol)element);
                                                           }
                                                           return true;
                                                         }),
                              ResolveState.initial()
    );

    // Emitted last, after the walk has filled the member collections the symbol was constructed
    // with.
    myProcessor.accept(classSymbol);

    // Enums also get a typedef declarator with the same name and type, scoped like the Swift enum.
    if (classSymbol.getKind() == OCSymbolKind.ENUM) {
      OCDeclaratorSymbol typedefSymbol =
        new OCSwiftEnumTypedefSymbol(myVirtualFile, classSymbol.getComplexOffset(), OCQualifiedName.with(classSymbol.getName()),
                                     classSymbol.getAttributes(), classSymbol.getType(),
                                     OCSwiftBuildingService.getInstance().getComplexScope(symbol));
      myProcessor.accept(typedefSymbol);
    }
  }

  /**
   * Emits the property first, then the getter, then the setter. Both accessors reference the
   * property as their original symbol. The assertion means this only runs inside a nested builder
   * for a class symbol.
   */
  public void processVariable(@NotNull SwiftVariableSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbol : myContainingClass;

    if (!isObjcRepresentable(symbol)) return;

    OCPropertySymbol objcProperty = buildObjcProperty(symbol);
    myProcessor.accept(objcProperty);

    SwiftStaticness staticness = symbol.getStaticness();
    OCSymbol getter = createGetterOrSetterForVariable(symbol, objcProperty, true, staticness);
    if (getter != null) myProcessor.accept(getter);

    // A settable variable that is read-only gets no setter. Other variable symbols still attempt
    // one, and createGetterOrSetterForVariable returns null when no setter name is found.
    if (symbol instanceof SwiftSettableVariableSymbol && ((SwiftSettableVariableSymbol)symbol).isReadOnlyNoResolve()) return;
    OCSymbol setter = createGetterOrSetterForVariable(symbol, objcProperty, false, staticness);
    if (setter != null) myProcessor.accept(setter);
  }

  /**
   * Only subscripts with exactly one index parameter are exported. A fake symbol stands for the
   * subscript: it is the original symbol of both accessors, and it is emitted only when at least
   * one accessor was built.
   */
  public void processSubscript(@NotNull SwiftSubscriptSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbol : myContainingClass;

    if (!isObjcRepresentable(symbol)) {
      return;
    }

    List<SwiftFunctionDomainType.ParameterItem> parameters = symbol.getSwiftDeclaredType().getDomain().getItems();
    // Example: a subscript declared with parameters i and j has two domain items and is skipped
    // entirely.
    if (parameters.size() != 1) {
      return;
    }

    // Converted from the image of the subscript's declared function type. A null result means no
    // Objective-C type exists, so nothing is emitted.
    OCType objcType = myBuildingService.buildObjcType(symbol.getSwiftDeclaredType().getImage(), myProject);
    if (objcType == null) {
      return;
    }

    final OCSymbol subscriptFakeSymbol =
      new OCSwiftSubscriptFakeSymbol(myVirtualFile, symbol.getComplexOffset(), symbol.getObjcName(myProject), (OCClassSymbol)myContainingClass);

    final OCMethodSymbol getter = buildSubscriptGetter(symbol, objcType, subscriptFakeSymbol);
    if (getter != null) {
      myProcessor.accept(getter);
    }

    final OCMethodSymbol setter = buildSubscriptSetter(symbol, parameters, objcType, subscriptFakeSymbol);
    if (setter != null) {
      myProcessor.accept(setter);
    }

    if (getter != null || setter != null) {
      myProcessor.accept(subscriptFakeSymbol);
    }
  }

  /**
   * Builds a two-part selector, the new value first and the index second, with a void return.
   * Returns null for read-only subscripts, an unresolved index parameter, a setter name list whose
   * size is not exactly two, or an index part that cannot be built.
   */
  @Nullable
  private OCMethodSymbol buildSubscriptSetter(@NotNull SwiftSubscriptSymbol symbol,
                                              @NotNull List<SwiftFunctionDomainType.ParameterItem> parameters,
                                              @NotNull OCType objcType,
                                              @NotNull OCSymbol subscriptFakeSymbol) {
    if (symbol.isReadOnly()) {
      return null;
    }

    // Relies on processSubscript having checked that there is exactly one parameter.
    final SwiftSymbol swiftIndexParameterSymbol = parameters.get(0).getResolveResult().getSymbol();
    if (swiftIndexParameterSymbol == null) {
      return null;
    }

    final List<String> setterSignature = myBuildingService.getModifierObjcName(symbol, myProject, SwiftModifierInfo.Modifier.SET);
    if (setterSignature.size() != 2) {
      return null;
    }

    // Example: setter names "a" and "b" give a first part named "a:" carrying the synthesized
    // newValue parameter and a second part built from "b".
    final SelectorPartSymbolImpl newValueParameter = buildNewValueSelectorPart(symbol, objcType, setterSignature.get(0) + ":");
    final SelectorPartSymbolImpl indexParameter = buildIndexSelectorPart(symbol, swiftIndexParameterSymbol, setterSignature.get(1));
    if (indexParameter == null) {
      return null;
    }

    // Wrapped in an ArrayList so the selector is a mutable list instead of the fixed-size
    // Arrays.asList view.
    final List<OCMethodSymbol.SelectorPartSymbol> selector =
      new ArrayList<OCMethodSymbol.SelectorPartSymbol>(Arrays.asList(newValueParameter, indexParameter));
    return doBuildObjcMethod(symbol, OCVoidType.instance(), false, selector, subscriptFakeSymbol);
  }

  /**
   * Derives the part name from an empty prefix and the given name, then binds it to the resolved
   * Swift index parameter. The result is null when the service cannot build the part.
   */
  @Nullable
  private SelectorPartSymbolImpl buildIndexSelectorPart(@NotNull SwiftSubscriptSymbol symbol,
                                                        @NotNull SwiftSymbol indexParameterSymbol,
                                                        @NotNull String parameterName) {
    final String indexSelectorName = myBuildingService.buildSelectorPartName("", false, parameterName);
    return myBuildingService.buildSelectorPart(symbol, indexParameterSymbol, indexSelectorName, myProject);
  }

  /**
   * The Swift subscript declares no newValue symbol, so one is synthesized. It is a PARAMETER
   * declarator named newValue, typed with the converted element type and placed at the subscript's
   * offset and scope.
   */
  @NotNull
  private SelectorPartSymbolImpl buildNewValueSelectorPart(@NotNull SwiftSubscriptSymbol symbol,
                                                           @NotNull OCType objcType,
                                                           @NotNull String parameterName) {
    final OCDeclaratorSymbol newValueParameter =
      new OCSwiftDeclaratorSymbol(symbol.getContainingFile(), symbol.getComplexOffset(), null, OCQualifiedName.interned("newValue"),
                                  symbol.getAttributes(), objcType, OCSymbolKind.PARAMETER, null, Collections.emptyList(), 0, 0,
                                  myBuildingService.getComplexScope(symbol), null);
    return new SelectorPartSymbolImpl(newValueParameter, parameterName);
  }

  /**
   * The getter has a single selector part and returns the converted type. A getter name list whose
   * size is not exactly one, or an unresolved index parameter, yields null.
   */
  @Nullable
  private OCMethodSymbol buildSubscriptGetter(@NotNull SwiftSubscriptSymbol symbol,
                                              @NotNull OCType objcType,
                                              @NotNull OCSymbol subscriptFakeSymbol) {
    final List<String> getterSignature = myBuildingService.getModifierObjcName(symbol, myProject, SwiftModifierInfo.Modifier.GET);
    if (getterSignature.size() != 1) {
      return null;
    }
    final String selectorName = myBuildingService.buildSelectorPartName(getterSignature.get(0), true, null);

    // Indexing item 0 relies on processSubscript having checked that there is exactly one domain
    // item.
    final SwiftSymbol parameterSymbol = symbol.getSwiftDeclaredType().getDomain().getItems().get(0).getResolveResult().getSymbol();
    if (parameterSymbol == null) {
      return null;
    }
    final SelectorPartSymbolImpl selectorPart = myBuildingService.buildSelectorPart(symbol, parameterSymbol, selectorName, myProject);

    final List<OCMethodSymbol.SelectorPartSymbol> selector = Collections.<OCMethodSymbol.SelectorPartSymbol>singletonList(selectorPart);
    return doBuildObjcMethod(symbol, objcType, false, selector, subscriptFakeSymbol);
  }

  /**
   * Initializers return instancetype, are never static, take their selector from the Swift name
   * and have no original symbol. A null selector yields no symbol.
   */
  public void processInitializer(@NotNull SwiftInitializerSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbol : myContainingClass;
    if (!isObjcRepresentable(symbol)) return;

    OCReferenceType instancetype = OCReferenceType.fromText("instancetype");
    OCSymbol initializer = doBuildObjcMethod(symbol, instancetype, false, myBuildingService.buildSelector(symbol.getName(), symbol, myProject), null);
    if (initializer != null) myProcessor.accept(initializer);
  }

  /**
   * Only SwiftDeclarationKind.method functions are exported. A null converted return type or a
   * null selector makes doBuildObjcMethod return null, so nothing is emitted.
   */
  public void processFunction(@NotNull SwiftFunctionSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbol : myContainingClass;

    if (!isObjcRepresentable(symbol)) return;
    if (symbol.getDeclarationKind() != SwiftDeclarationKind.method) return;

    List<OCMethodSymbol.SelectorPartSymbol> selector = myBuildingService.buildSelector(symbol.getName(), symbol, myProject);
    SwiftFunctionType type = symbol.getSwiftDeclaredType();

    OCType ocReturnType = OCVoidType.instance();
    // Async methods keep the void return. Only synchronous ones convert their declared type, and
    // throwing ones then have that type adjusted by adjustErrorReturnType.
    if (!symbol.isAsync()) {
      ocReturnType = myBuildingService.buildObjcType(type.getImage(), myProject);
      if (symbol.getThrowKind() != SwiftThrowKind.NONE) {
        ocReturnType = myBuildingService.adjustErrorReturnType(ocReturnType);
      }
    }
    OCMethodSymbol method = doBuildObjcMethod(symbol, ocReturnType, symbol.isStatic(), selector, null);
    if (method != null) myProcessor.accept(method);
  }

  /**
   * Only the imported module name and the offset are kept.
   */
  public void processImport(@NotNull SwiftImportSymbol symbol) {
    myProcessor.accept(new OCSwiftImportSymbol(myVirtualFile, symbol.getComplexOffset(), symbol.getImportedModuleName()));
  }

  /**
   * The containing type only needs to be non-null here, because inner builders for enums pass
   * cases to this method. Each case takes its type from the containing symbol and its name from
   * the Swift symbol's Objective-C name.
   */
  public void processEnumCase(@NotNull SwiftEnumCaseSymbol symbol) {
    assert myContainingClass != null;
    if (!isObjcRepresentable(symbol)) {
      return;
    }
    final String objcName = symbol.getObjcName(myProject);
    myProcessor.accept(new OCSwiftEnumCaseSymbol(
      symbol.getContainingFile(),
      symbol.getComplexOffset(),
      OCQualifiedName.interned(objcName),
      symbol.getAttributes(),
      myContainingClass.getType(),
      myBuildingService.getComplexScope(symbol)
    ));
  }

  private static boolean isObjcRepresentable(@NotNull SwiftMemberSymbol symbol) {
    if (symbol instanceof OCDelegatingSymbol) return false;
    if (symbol.getSwiftAttribute("nonobjc") != null) return false;

    final SwiftTypeSymbol containingTypeSymbol = symbol.getContainingTypeSymbol();
    final SwiftDeclarationKind containingType = containingTypeSymbol != null ? containingTypeSymbol.getDeclarationKind() : null;
    final SwiftDeclarationKind declarationKind = symbol.getDeclarationKind();

    if (symbol.getSwiftAttribute("objc") != null) {
      if (containingType == null) return true;
      // Example: an @objc enum's case passes, but a method declared inside that enum does not.
      if (containingType == SwiftDeclarationKind.enumDeclaration) return declarationKind == SwiftDeclarationKind.enumCase;
      // Inside an actor, @objc initializers always pass. Nonisolated members pass only as methods,
      // properties or subscripts. Any other @objc method passes only when async, and other kinds
      // fail.
      if (containingType == SwiftDeclarationKind.actorDeclaration) {
        if (declarationKind == SwiftDeclarationKind.initializer) return true;
        if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.NONISOLATED)) {
          return declarationKind == SwiftDeclarationKind.method || declarationKind == SwiftDeclarationKind.property || declarationKind ==
                                                                                                                       SwiftDeclarationKind.subscript;
        }
        if (declarationKind == SwiftDeclarationKind.method) return ((SwiftFunctionSymbol)symbol).isAsync();
        return false;
      }
      return true;
    }
    // Without @objc, no actor member is exported.
    if (containingType == SwiftDeclarationKind.actorDeclaration) return false;
    // Extensions pass even when not marked @objc, before the generic check below.
    if (declarationKind == SwiftDeclarationKind.extensionDeclaration) return true;

    // Any declaration with generic parameters fails here, including generic classes and methods.
    if (symbol instanceof SwiftGenericOwnerSymbol && !((SwiftGenericOwnerSymbol)symbol).getGenericParameters().isEmpty()) {
      return false;
    }

    // Structs and enums without @objc never pass, so processClass skips a plain Swift enum.
    if (declarationKind == SwiftDeclarationKind.structDeclaration || declarationKind == SwiftDeclarationKind.enumDeclaration) {
      return false;
    }
    if (declarationKind == SwiftDeclarationKind.classDeclaration ||
        declarationKind == SwiftDeclarationKind.protocolDeclaration ||
        declarationKind == SwiftDeclarationKind.actorDeclaration) {
      // Classes, protocols and actors pass only at top level. A class nested in another type needs
      // @objc.
      return symbol.getContainingTypeSymbol() == null;
    }
    if (declarationKind == SwiftDeclarationKind.method) {
      final SwiftFunctionSymbol function = (SwiftFunctionSymbol)symbol;
      final SwiftFunctionType type = function.getSwiftDeclaredType();
      // Methods pass unless their parameter list is variadic.
      return !type.getDomain().isVariadic();
    }
    // Properties, initializers, subscripts and enum cases pass. Every other kind, such as free
    // functions or type aliases, fails.
    return declarationKind == SwiftDeclarationKind.property
           || declarationKind == SwiftDeclarationKind.initializer
           || declarationKind == SwiftDeclarationKind.subscript
           || declarationKind == SwiftDeclarationKind.enumCase;
  }

  /**
   * Maps the Swift declaration kind to an Objective-C type symbol. Actors, classes, protocols and
   * extensions get a fresh member multimap and lazy collection. The same instances go into both
   * the symbol and the returned TypeInfo, so filling them in processClass fills the symbol.
   */
  @Nullable
  private TypeInfo buildClass(@NotNull SwiftTypeSymbol symbol, @NotNull List<SwiftClassType> superTypes) {
    final SwiftDeclarationKind kind = symbol.getDeclarationKind();

    if (kind == SwiftDeclarationKind.structDeclaration) {
      // Structs produce an empty TypeInfo, which makes processClass stop without emitting
      // anything.
      return new TypeInfo();
    }

    String objcName = symbol.getObjcName(myProject);
    // Falls back to the Swift name when no Objective-C name is given.
    if (objcName == null) objcName = symbol.getName();

    if (kind == SwiftDeclarationKind.enumDeclaration) {
      assert symbol instanceof SwiftEnumSymbol : symbol;
      // Enums get no member collections; their cases are added to the enum symbol directly by
      // processClass.
      return new TypeInfo(
        new OCSwiftEnumSymbol((SwiftEnumSymbol) symbol, myVirtualFile, symbol.getComplexOffset(), null, OCQualifiedName.with(objcName), symbol.getAttributes()),
        null,
        null
      );
    }

    final MostlySingularMultiMap<String, OCMemberSymbol> ocMembers = new MostlySingularMultiMap<String, OCMemberSymbol>();
    final OCSimpleLazyNamedSymbolCollection lazyNamedMembers = new OCSimpleLazyNamedSymbolCollection();

    if (kind == SwiftDeclarationKind.actorDeclaration) {
      assert symbol instanceof SwiftActorSymbol : symbol;
      return new TypeInfo(
        new OCSwiftActorSymbol((SwiftActorSymbol)symbol, myVirtualFile, symbol.getComplexOffset(), objcName, symbol.getAttributes(),
                               null, ocMembers, lazyNamedMembers, superTypes), ocMembers, lazyNamedMembers
      );
    }
    if (kind == SwiftDeclarationKind.classDeclaration) {
      assert symbol instanceof SwiftClassSymbol : symbol;
      return new TypeInfo(
        new OCSwiftClassSymbol((SwiftClassSymbol) symbol, myVirtualFile, symbol.getComplexOffset(), objcName, symbol.getAttributes(),
                               null, ocMembers, lazyNamedMembers, superTypes), ocMembers, lazyNamedMembers
      );
    }
    if (kind == SwiftDeclarationKind.protocolDeclaration) {
      assert symbol instanceof SwiftProtocolSymbol : symbol;
      // The protocol symbol's constructor takes the lazy collection before the multimap, the
      // reverse of the other kinds.
      return new TypeInfo(
        new OCSwiftProtocolSymbol((SwiftProtocolSymbol) symbol, myVirtualFile, symbol.getComplexOffset(), objcName,
                                  symbol.getAttributes(), null, lazyNamedMembers, ocMembers, superTypes), ocMembers, lazyNamedMembers
      );
    }
    if (kind == SwiftDeclarationKind.extensionDeclaration) {
      assert symbol instanceof SwiftExtensionSymbol : symbol;
      SwiftExtensionSymbol extensionSymbol = (SwiftExtensionSymbol) symbol;
      // Extensions are keyed by their base type and a category name instead of an Objective-C
      // name.
      SwiftType baseClassType = extensionSymbol.getBaseType();

      String categoryName = getCategoryName(extensionSymbol);

      return new TypeInfo(
        new OCSwiftExtensionSymbol(extensionSymbol, myProject, myVirtualFile, symbol.getComplexOffset(), baseClassType,
                                   symbol.getAttributes(), categoryName, ocMembers, lazyNamedMembers, superTypes), ocMembers,
        lazyNamedMembers
      );
    }

    // Any kind not handled above is logged and produces no symbol.
    OCLog.LOG.error("Unknown class kind: " + kind);
    return null;
  }

  @Nullable
  private String getCategoryName(@NotNull SwiftExtensionSymbol extensionSymbol) {
    OCResolveConfiguration configuration = myInclusionContext.getConfiguration();
    if (configuration == null) return null;
    String name = myModuleManager.getProductModuleName(configuration);
    if (name == null) return null;

    if (myDocument != null) {
      int textLength = myDocument.getTextLength();
      int offset = extensionSymbol.getOffset();
      // category name is the module name followed by the line of the extension
      if (offset < textLength) return name + myDocument.getLineNumber(offset);
      OCLog.LOG.error("Offset " + offset + " is out of bounds. Text length is " + textLength);
    }

    return name;
  }

  /**
   * Creates the Objective-C property for a Swift variable. Its type is computed lazily from the
   * Swift symbol, and static variables get the class flag. When canOverride holds, an overriding
   * variant receives the project and the Swift symbol; otherwise a plain property is built. The
   * OPTIONAL specifier is passed through as a flag.
   */
  @NotNull
  private OCPropertySymbol buildObjcProperty(@NotNull SwiftVariableSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbol : myContainingClass;

    OCType ocType = new OCSwiftLazyType(symbol, myProject);

    String name = symbol.getObjcName(myProject);
    if (name == null) name = symbol.getName();

    EnumSet<OCPropertySymbol.FlagAttribute> attributes = symbol.isStatic() ? ATTRIBUTES_CLASS : null;
    if (canOverride(symbol)) {
      return new OCSwiftOverridenPropertySymbol(symbol.getContainingFile(),
                                                myProject,
                                                symbol.getComplexOffset(),
                                                name,
                                                symbol.getAttributes(),
                                                (OCClassSymbol)myContainingClass,
                                                ocType,
                                                symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL),
                                                attributes,
                                                symbol);
    }
    return new OCSwiftPropertySymbol(
      symbol.getContainingFile(),
      symbol.getComplexOffset(),
      name,
      symbol.getAttributes(),
      (OCClassSymbol)myContainingClass,
      ocType,
      symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL),
      attributes,
      null
    );
  }

  /**
   * Synthesizes a Swift method symbol only so the shared buildSelector can name the accessor. The
   * getter has type () -> (). The setter takes the variable itself as its only parameter and
   * returns Void. With no name for the accessor, null is returned before anything is built.
   */
  @Nullable
  private OCSymbol createGetterOrSetterForVariable(@NotNull SwiftVariableSymbol symbol, @Nullable OCPropertySymbol generatedFromProperty,
                                                   boolean isGetter,
                                                   SwiftStaticness staticness) {
    SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
    SwiftFunctionType functionType =
      isGetter ? SwiftVoidVoidFunctionType.INSTANCE :
      factory.createFunctionType(factory.createDomainType(Collections.singletonList(symbol)), SwiftType.VOID);

    SwiftModifierInfo.Modifier accessorType = isGetter ? SwiftModifierInfo.Modifier.GET : SwiftModifierInfo.Modifier.SET;
    List<String> signature = myBuildingService.getModifierObjcName(symbol, myProject, accessorType);
    if (signature.isEmpty()) return null;

    // The synthetic method takes the first Objective-C accessor name, the variable's offset and
    // its containing type, with empty attributes.
    SymbolProps props = new SymbolProps(symbol.getProjectFile(), signature.get(0), symbol.getOffset(), SwiftAttributesInfo.EMPTY,
                                        symbol.getContainingTypeSymbol());
    SwiftFunctionSymbolImpl functionSymbol = new SwiftFunctionSymbolImpl(props, SwiftDeclarationKind.method, null);
    // Generics and declared type are set on the synthetic symbol before it is passed to
    // buildSelector.
    functionSymbol.setGenerics(SwiftGenericParametersInfo.EMPTY);
    functionSymbol.setDeclaredType(functionType);

    List<OCMethodSymbol.SelectorPartSymbol> selector = myBuildingService.buildSelector(functionSymbol.getName(), functionSymbol, myProject);
    // Getters return the variable's lazily computed type; setters return void.
    OCType returnType = isGetter ? new OCSwiftLazyType(symbol, myProject) : OCVoidType.instance();
    return doBuildObjcMethod(symbol, returnType, staticness.isStatic(), selector, generatedFromProperty);
  }

  /**
   * Shared factory for every method built here. A null return type or selector yields null, which
   * is how unconvertible types suppress a method. The name comes from the selector. Overridable
   * members become OCSwiftOverridenMethodSymbol, which also receives the Swift symbol.
   */
  @Nullable
  private OCMethodSymbol doBuildObjcMethod(@NotNull SwiftMemberSymbol symbol, @Nullable OCType objcReturnType, boolean isStatic,
                                           @Nullable List<? extends OCMethodSymbol.SelectorPartSymbol> selector,
                                           @Nullable OCSymbol originalSymbol) {
    assert myContainingClass instanceof OCClassSymbol : myContainingClass;
    if (objcReturnType == null) return null;
    if (selector == null) return null;

    String objcName = myBuildingService.buildObjcFunctionName(selector);

    if (canOverride(symbol)) {
      return new OCSwiftOverridenMethodSymbol(symbol.getContainingFile(), myProject, symbol.getComplexOffset(), objcName, symbol.getAttributes(),
                                              (OCClassSymbol)myContainingClass, isStatic, objcReturnType, selector, symbol,
                                              originalSymbol);
    }
    return new OCSwiftMethodSymbol(symbol.getContainingFile(), symbol.getComplexOffset(), objcName, symbol.getAttributes(),
                                   (OCClassSymbol)myContainingClass,
                                   isStatic, false, false, objcReturnType, selector, originalSymbol);
  }

  private static boolean canOverride(@NotNull SwiftMemberSymbol symbol) {
    final SwiftTypeSymbol typeSymbol = symbol.getContainingTypeSymbol();

    if (typeSymbol != null && (typeSymbol.getDeclarationKind() == SwiftDeclarationKind.extensionDeclaration
                               || !typeSymbol.getRawSuperTypes().isEmpty())) {
      final SwiftSymbolAttributeObjc attribute = symbol.getObjcAttribute();
      if (attribute != null && attribute.isRenamed()) return false;

      if (!(symbol instanceof SwiftModifierOwnerSymbol)) return true;

      return !hasModifierWithCustomObjcName((SwiftModifierOwnerSymbol)symbol, SwiftModifierInfo.Modifier.GET) &&
             !hasModifierWithCustomObjcName((SwiftModifierOwnerSymbol)symbol, SwiftModifierInfo.Modifier.SET);
    }

    return false;
  }

  /**
   * True when the given accessor has an Objective-C attribute that renames it.
   */
  private static boolean hasModifierWithCustomObjcName(@NotNull SwiftModifierOwnerSymbol symbol, SwiftModifierInfo.Modifier modifier) {
    SwiftSymbolAttributeObjc attribute = symbol.getModifierAttributes(modifier).getObjcAttribute();
    return attribute != null && attribute.isRenamed();
  }

  /**
   * Carries the built type symbol and the collections shared with it. All fields are null for
   * structs, and only typeSymbol is set for enums.
   */
  private static class TypeInfo {
    @Nullable
    OCSymbol typeSymbol;
    @Nullable
    MostlySingularMultiMap<String, OCMemberSymbol> members;
    @Nullable
    OCLazyNamedSymbolCollection lazyNamedMembers;

    private TypeInfo(@Nullable OCSymbol typeSymbol,
                     @Nullable MostlySingularMultiMap<String, OCMemberSymbol> members,
                     @Nullable OCLazyNamedSymbolCollection lazyNamedMembers) {
      this.typeSymbol = typeSymbol;
      this.members = members;
      this.lazyNamedMembers = lazyNamedMembers;
    }

    /**
     * Used for structs, which produce no Objective-C symbol.
     */
    private TypeInfo() {
      this(null, null, null);
    }
  }
}
