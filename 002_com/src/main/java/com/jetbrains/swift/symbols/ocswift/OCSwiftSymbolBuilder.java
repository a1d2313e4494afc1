/*
 * Translates Swift declarations into Objective-C symbols and passes each finished symbol to a
 * Processor. processClass first builds the Objective-C container with buildClass. It then makes an
 * inner builder bound to that container, whose processor files member symbols into the container's
 * member map (or, for enums, adds declarators to the enum). It walks the Swift members, sending
 * each kind to the matching process method of the inner builder. It reports the container only
 * after its members are collected. Method names come from buildSelector, which joins the function
 * name, any @objc names and the parameter labels, and inserts an NSError** part for throwing
 * functions.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.preprocessor.OCModuleResolver;
import com.jetbrains.cidr.lang.symbols.OCDelegatingSymbol;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbolImpl;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbolImpl;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitSelfMethodTypeImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftObjcPointerTypeImpl;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbolImpl;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftImportSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SymbolProps;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftSymbolBuilder {
  @NotNull private final Project myProject;
  @NotNull private final Processor<OCSymbol> myProcessor;
  @NotNull private final Version mySwiftVersion;
  /**
   * Passed unchanged to inner builders and used as the context of the Swift function symbols
   * synthesized for property accessors.
   */
  @Nullable private final SwiftMemberSymbol myContext; // OutMost Context
  /**
   * Null for builders made with the public constructor. processClass sets it to the Objective-C
   * container, and every member method asserts it is present, so members must go through a builder
   * created here.
   */
  @Nullable private final OCSymbol myContainingClass;
  @Nullable private final VirtualFile myVirtualFile;
  @NotNull private final OCInclusionContext myInclusionContext;

  /**
   * Makes a top-level builder with no containing class. With assertions enabled, only processClass
   * and processImport can be called on it, because every member method asserts on the containing
   * class.
   */
  public OCSwiftSymbolBuilder(
    @NotNull final Project project,
    @NotNull final Processor<OCSymbol> processor,
    @NotNull final Version compilerVersion,
    @Nullable final SwiftMemberSymbol context,
    @Nullable final VirtualFile file,
    @NotNull final OCInclusionContext inclusionContext
  ) {
    this(project, processor, compilerVersion, context, null, file, inclusionContext);
  }

  /**
   * Used by processClass for the inner builder. It binds the container that produced methods and
   * properties are attached to, and the processor that collects them.
   */
  protected OCSwiftSymbolBuilder(
    @NotNull final Project project,
    @NotNull final Processor<OCSymbol> processor,
    @NotNull final Version compilerVersion,
    @Nullable final SwiftMemberSymbol context,
    @Nullable final OCSymbol containingClass,
    @Nullable final VirtualFile file,
    @NotNull final OCInclusionContext inclusionContext
  ) {
    this.myProject = project;
    this.myProcessor = processor;
    this.mySwiftVersion = compilerVersion;
    this.myContext = context;
    this.myContainingClass = containingClass;
    this.myVirtualFile = file;
    myInclusionContext = inclusionContext;
  }

  public void processClass(@NotNull final SwiftTypeSymbol symbol, @Nullable final String categoryName) {
    // Symbols rejected here produce nothing, not even their members or nested types.
    if (!isObjcRepresentable(symbol))
      return;

    final List<SwiftClassType> superTypes = symbol.getRawSuperTypes();
    // For a struct, buildClass returns an empty pair, so ocClass is null and the method stops
    // below. For an enum, the member map is null.
    final Pair<OCSymbol, MostlySingularMultiMap<String, OCMemberSymbol>> builtClass = buildClass(symbol, superTypes, categoryName);
    final OCSymbol ocClass = builtClass.first;
    final MostlySingularMultiMap<String, OCMemberSymbol> members = builtClass.second;

    if (ocClass == null)
      return;

    // The inner processor does not forward member symbols directly. They are stored in the
    // container's member map, which buildClass shares with the container, so they are reached
    // through the class reported at the end. The map is a multimap, so several members with the
    // same name, such as a getter and a method, are all kept.
    final OCSwiftSymbolBuilder innerBuilder = new OCSwiftSymbolBuilder(myProject, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCMemberSymbol) {
          members.add(symbol.getName(), (OCMemberSymbol)symbol);
        }
        else if (ocClass.getKind() == OCSymbolKind.ENUM && symbol instanceof OCDeclaratorSymbol) {
          final OCStructSymbol structSymbol = (OCStructSymbol)ocClass;
          if (!structSymbol.isPredeclaration()) {
            structSymbol.addMember(symbol);
            myProcessor.process(symbol);
          }
        }
        return true;
      }
    }, mySwiftVersion, myContext, ocClass, myVirtualFile, myInclusionContext);

    // Chooses which Swift member kinds the walk visits. An OCClassSymbolImpl container takes every
    // kind, an enum takes only its cases, and any other container takes only nested class and enum
    // declarations.
    final EnumSet<SwiftDeclarationKind> classProcessingSet;

    if (ocClass instanceof OCClassSymbolImpl) {
      classProcessingSet = EnumSet.allOf(SwiftDeclarationKind.class);
    }
    else if (ocClass instanceof OCSwiftEnumSymbol) {
      classProcessingSet = EnumSet.of(SwiftDeclarationKind.enumCase);
    }
    else {
      classProcessingSet = EnumSet.of(SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.enumDeclaration);
    }

    symbol.processMembers(new SwiftAbstractSymbolProcessor<SwiftSymbol>(null, null, classProcessingSet) {
      @Override
      protected boolean processImpl(@NotNull final SwiftSymbol symbol, @NotNull final ResolveState state) {
        if (symbol instanceof SwiftInitializerSymbol) {
          innerBuilder.processInitializer((SwiftInitializerSymbol)symbol);
        }
        else if (symbol instanceof SwiftPropertySymbol) {
          innerBuilder.processVariable((SwiftPropertySymbol)symbol);
        }
        else if (symbol instanceof SwiftSubscriptSymbol) {
          innerBuilder.processSubscript((SwiftSubscriptSymbol)symbol);
        }
        else if (symbol instanceof SwiftFunctionSymbol) {
          innerBuilder.processFunction((SwiftFunctionSymbol)symbol);
        }
        else if (symbol instanceof SwiftEnumCaseSymbol) {
          innerBuilder.processEnumCase((SwiftEnumCaseSymbol) symbol);
        }
        else if (symbol instanceof SwiftClassSymbol || symbol instanceof SwiftEnumSymbol) {
          // Nested types are processed by this outer builder, not the inner one. They are
          // therefore reported to the outer processor as separate symbols, with no category name,
          // and never enter the container's member map.
          processClass((SwiftTypeSymbol)symbol, null);
        }
        return true;
      }
    }, ResolveState.initial());

    // Reported after the member walk so that the member map is complete when the processor
    // receives the class.
    myProcessor.process(ocClass);

    // An enum is also reported as a typedef with the same name, offset, attributes and type, so
    // the name can be used directly as a type.
    if (ocClass.getKind() == OCSymbolKind.ENUM) {
      final OCDeclaratorSymbol typedefSymbol = new OCSwiftEnumTypedefSymbol(
        myProject,
        myVirtualFile,
        ocClass.getOffset(),
        OCQualifiedName.with(ocClass.getName()),
        ocClass.getAttributes(),
        ocClass.getType(),
        symbol.getScope()
      );
      myProcessor.process(typedefSymbol);
    }
  }

  /**
   * Emits an Objective-C property (instance variables only), then a getter method, then a setter
   * unless the variable is read-only. The property is linked to both accessors.
   */
  public void processVariable(@NotNull final SwiftPropertySymbol symbol) {
    assert myContainingClass instanceof OCClassSymbolImpl;

    if (!isObjcRepresentable(symbol))
      return;

    OCPropertySymbol generatedProperty = null;

    // Static variables get no property object. generatedProperty stays null, yet their accessors
    // are still built and marked static.
    if (!symbol.isStatic()) {
      generatedProperty = buildObjcProperty(symbol);

      if (generatedProperty != null) {
        myProcessor.process(generatedProperty);
      }
    }

    final SwiftCanBeStatic.Staticness staticness = symbol.getStaticness();
    final OCSymbol ocGetter = createGetterOrSetterForVariable(symbol, generatedProperty, true, staticness);

    if (ocGetter != null) {
      myProcessor.process(ocGetter);
    }

    if (symbol.isReadOnly()) {
      return;
    }

    final OCSymbol ocSetter = createGetterOrSetterForVariable(symbol, generatedProperty, false, staticness);

    if (ocSetter != null) {
      myProcessor.process(ocSetter);
    }
  }

  /**
   * Emits a getter and possibly a setter for a subscript. The subscript's type image is converted
   * once and used as the getter's return type and as the type of the setter's newValue parameter.
   */
  public void processSubscript(@NotNull final SwiftSubscriptSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbolImpl;

    if (!isObjcRepresentable(symbol))
      return;

    final List<SwiftFunctionDomainType.ParameterItem> parameters = symbol.getSwiftType().getDomain().getItems();
    // Subscripts without parameters are skipped. getModifierObjcName also relies on at least one
    // parameter being present.
    if (parameters.isEmpty())
      return;

    final OCType objcType = buildObjcType(symbol.getSwiftType().getImage(), myProject);
    if (objcType == null) {
      return;
    }

    OCMethodSymbol ocGetter = null;
    final List<String> getSelectorList = getModifierObjcName(symbol, SwiftModifierInfo.Modifier.get);

    // The getter needs exactly one name. Without an explicit @objc, the default is
    // objectAtIndexedSubscript or objectForKeyedSubscript, and buildSelector then appends the
    // subscript parameters to it.
    if (getSelectorList.size() == 1) {
      ocGetter = doBuildObjcMethod(symbol, objcType, false, buildSelector(getSelectorList.get(0), symbol, myProject), false, null);
    }

    if (ocGetter != null) {
      myProcessor.process(ocGetter);
    }

    OCMethodSymbol ocSetter = null;
    final SwiftFunctionDomainType.ParameterItem domainTypeItem = parameters.get(0);

    // A setter is built only for a writable subscript whose first parameter resolves to a symbol,
    // because that symbol becomes the second selector part.
    if (!symbol.isReadOnly() && domainTypeItem.getSymbolResult().getSymbol() != null) {
      final OCDeclaratorSymbol ocObjectParameter = new OCSwiftDeclaratorSymbol(
        symbol.getProject(), symbol.getContainingFile(), symbol.getOffset(),
        null, OCQualifiedName.interned("newValue"),
        symbol.getAttributes(), objcType, OCSymbolKind.PARAMETER,
        ArrayUtil.EMPTY_INT_ARRAY, null, Collections.emptyList(), 0, 0, symbol.getScope(), null
      );

      List<OCMethodSymbol.SelectorPartSymbol> selector = ContainerUtil.newArrayList();
      final List<String> objcMethodNames = getModifierObjcName(symbol, SwiftModifierInfo.Modifier.set);

      // The setter needs exactly two names. With the defaults ["setObject", "forKeyedSubscript"],
      // the parts are setObject: (newValue) and forKeyedSubscript: (first subscript parameter),
      // joined as setObject:forKeyedSubscript:. Parameters after the first are not used.
      if (objcMethodNames.size() == 2) {
        selector.add(new OCMethodSymbolImpl.SelectorPartSymbolImpl(ocObjectParameter, objcMethodNames.get(0) + ":"));
        String selectorName = buildSelectorPartName("", false, objcMethodNames.get(1));
        selector.add(buildSelectorPart(symbol, (SwiftSymbol)domainTypeItem.getSymbolResult().getSymbol(), selectorName, myProject));
        ocSetter = new OCSwiftMethodSymbol(
          symbol.getProject(), symbol.getContainingFile(), symbol.getOffset(),
          buildObjcFunctionName(selector),
          symbol.getAttributes(), (OCClassSymbolImpl)myContainingClass, false, false, false, OCVoidType.instance(), selector
        );
      }
    }

    if (ocSetter != null) {
      myProcessor.process(ocSetter);
    }
  }

  /**
   * Emits an initializer typed as returning instancetype, with the selector built from the
   * initializer's name and parameters. If any parameter type cannot be converted, the selector is
   * null and nothing is emitted.
   */
  public void processInitializer(@NotNull final SwiftInitializerSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbolImpl;

    if (!isObjcRepresentable(symbol))
      return;

    final OCReferenceType instancetype = OCReferenceType.fromText("instancetype");
    final OCSymbol initializer = doBuildObjcMethod(symbol, instancetype, false, buildSelector(symbol.getName(), symbol, myProject), false, null);

    if (initializer != null) {
      myProcessor.process(initializer);
    }
  }

  public void processFunction(@NotNull final SwiftFunctionSymbol symbol) {
    assert myContainingClass instanceof OCClassSymbolImpl;

    if (!isObjcRepresentable(symbol))
      return;

    // Only SwiftDeclarationKind.method is turned into an Objective-C method; other function kinds
    // that pass isObjcRepresentable are dropped here.
    if (symbol.getDeclarationKind() != SwiftDeclarationKind.method)
      return;

    final List<OCMethodSymbol.SelectorPartSymbol> selector = buildSelector(symbol.getName(), symbol, myProject);
    final SwiftFunctionType ft = symbol.getSwiftDeclaredType();
    final OCType ocReturnType = buildObjcType(ft.getImage(), myProject);
    // A throwing method whose converted type is void becomes BOOL, matching the error part that
    // buildSelector adds. Other return types are kept as they are.
    final OCType ocReturnTypeT = symbol.getThrowKind() != SwiftCallableSymbol.ThrowKind.NONE ? adjustErrorReturnType(ocReturnType) : ocReturnType;
    final OCSymbol method = doBuildObjcMethod(symbol, ocReturnTypeT, symbol.isStatic(), selector, false, null);

    if (method != null) {
      myProcessor.process(method);
    }
  }

  /**
   * Resolves the imported module name in the inclusion context. Each resolved item is treated as a
   * VirtualFile and becomes an import symbol at offset 0 pointing to that file's path.
   */
  public void processImport(@NotNull final SwiftImportSymbol symbol) {
    OCModuleResolver.processModuleImports(myInclusionContext, Collections.singletonList(symbol.getModuleName()), item -> {
      final VirtualFile file = (VirtualFile)item;
      final OCIncludeSymbol.IncludePath includePath = new OCIncludeSymbol.IncludePath(file.getPath(), true);
      myProcessor.process(new OCSwiftImportSymbol(myProject, myVirtualFile, 0, file, includePath, true, false, 0));
      return true;
    });
  }

  /**
   * Null and non-void types pass through unchanged.
   */
  @Nullable
  private static OCType adjustErrorReturnType(@Nullable OCType type) {
    if (type instanceof OCVoidType) {
      return OCReferenceType.fromText("BOOL");
    }

    return type;
  }

  /**
   * Emits one Objective-C constant per enum case, named enum name plus case name and typed with
   * the containing enum's type. For enum Color with case red, the name is ColorRed for Swift 3 or
   * later and Colorred for earlier versions.
   */
  public void processEnumCase(@NotNull final SwiftEnumCaseSymbol symbol) {
    assert myContainingClass != null;
    if (!isObjcRepresentable(symbol))
      return;

    // A case without a containing type cannot be named, so it is skipped.
    if (symbol.getContainingTypeSymbol() == null)
      return;

    String enumCaseName = symbol.getName();
    if (mySwiftVersion.isOrGreaterThan(3)) {
      enumCaseName = StringUtil.capitalize(enumCaseName);
    }

    myProcessor.process(new OCSwiftEnumCaseSymbol(
      symbol.getProject(), symbol.getContainingFile(),
      symbol.getOffset(), OCQualifiedName.interned(symbol.getContainingTypeSymbol().getName() + enumCaseName),
      symbol.getAttributes(), myContainingClass.getType(),
      symbol.getScope()
    ));
  }

  private static boolean isObjcRepresentable(@NotNull final SwiftMemberSymbol symbol) {
    if (symbol instanceof OCDelegatingSymbol) {
      return false;
    }

    if (symbol.getSwiftAttribute(SwiftAttributesInfo.NONOBJC) != null) {
      return false;
    }

    if (symbol.getSwiftAttribute(SwiftAttributesInfo.OBJC) != null) {
      SwiftTypeSymbol ctx = symbol.getContainingTypeSymbol();
      if (ctx != null) {
        return ctx.getDeclarationKind() != SwiftDeclarationKind.enumDeclaration;
      }

      return true;
    }

    if (symbol instanceof SwiftGenericOwnerSymbol) {
      if (!((SwiftGenericOwnerSymbol)symbol).getGenericParameters().isEmpty()) {
        return false;
      }
    }

    final SwiftDeclarationKind declarationKind = symbol.getDeclarationKind();

    if (declarationKind == SwiftDeclarationKind.extensionDeclaration) {
      return true;
    }

    if (declarationKind == SwiftDeclarationKind.structDeclaration
        || declarationKind == SwiftDeclarationKind.enumDeclaration
        || declarationKind == SwiftDeclarationKind.protocolDeclaration) {
      return false;
    }

    if (declarationKind == SwiftDeclarationKind.classDeclaration) {
      return symbol.getContainingTypeSymbol() == null; // nested classes are visible in scope only
    }

    if (declarationKind == SwiftDeclarationKind.method) {
      final SwiftFunctionSymbol function = (SwiftFunctionSymbol)symbol;
      final SwiftFunctionType symbolType = function.getSwiftDeclaredType();

      // variadic and curried functions are not represented in Objective-C
      if (!symbolType.getDomain().isVariadic() && !function.isCurrying()) {
        return true;
      }
      else {
        return false;
      }
    }

    if (declarationKind == SwiftDeclarationKind.field
        || declarationKind == SwiftDeclarationKind.initializer
        || declarationKind == SwiftDeclarationKind.subscript
        || declarationKind == SwiftDeclarationKind.enumCase) {
      return true;
    }

    return false;
  }

  /**
   * Returns the Objective-C container paired with its member map. The same map object is handed to
   * the container, so members added to the map later appear in the container. Structs yield an
   * empty pair, enums an enum symbol with a null map, and unknown kinds raise an AssertionError.
   */
  @NotNull
  private Pair<OCSymbol, MostlySingularMultiMap<String, OCMemberSymbol>> buildClass(
    @NotNull final SwiftTypeSymbol symbol,
    @NotNull final List<SwiftClassType> superTypes,
    @Nullable final String categoryName) {

    final SwiftDeclarationKind kind = symbol.getDeclarationKind();
    if (kind == SwiftDeclarationKind.structDeclaration)
      return Pair.empty();

    // The @objc name, when present, replaces the Swift name for enums, classes and protocols.
    // Extensions ignore it and take their base type's name.
    String objcName = symbol.getObjcName();
    if (objcName == null) {
      objcName = symbol.getName();
    }

    if (kind == SwiftDeclarationKind.enumDeclaration) {
      return Pair.create(new OCSwiftEnumSymbol(myProject, myVirtualFile, symbol.getOffset(), null,
                                               OCQualifiedName.with(objcName), symbol.getAttributes()), null);
    }

    final MostlySingularMultiMap<String, OCMemberSymbol> ocMembers = new MostlySingularMultiMap<>();
    // For super types [NSObject, P, Q], the superclass is NSObject and the protocol list is [P,
    // Q].
    final List<String> protocolNames = getObjcProtocolNames(superTypes);
    final OCReferenceType superClass = getObjcSuperType(superTypes);

    if (kind == SwiftDeclarationKind.classDeclaration) {
      return Pair.create(new OCSwiftClassSymbol(myProject, myVirtualFile, symbol.getOffset(), objcName, symbol.getAttributes(), null, ocMembers,
                                                protocolNames, superClass), ocMembers);
    }
    else if (kind == SwiftDeclarationKind.protocolDeclaration) {
      return Pair.create(new OCSwiftProtocolSymbol(myProject, myVirtualFile, symbol.getOffset(), objcName, symbol.getAttributes(), null, ocMembers,
                                                   protocolNames, superClass), ocMembers);
    }

    if (kind == SwiftDeclarationKind.extensionDeclaration) {
      assert (symbol instanceof SwiftExtensionSymbol);

      final SwiftExtensionSymbol extensionSymbol = (SwiftExtensionSymbol)symbol;
      final SwiftType baseClassType = extensionSymbol.getBaseType();
      final String name = baseClassType.getPresentableText();
      // An extension becomes a class symbol named after its base type, with categoryName as the
      // category, so its members attach under the base class's name.
      return Pair.create(new OCSwiftClassSymbol(myProject, myVirtualFile, symbol.getOffset(), name, symbol.getAttributes(), categoryName, ocMembers,
                                                protocolNames, superClass), ocMembers);
    }

    throw new AssertionError("Unknown class kind: " + kind);
  }

  /**
   * The first raw super type is treated as the superclass, so only the entries after it count as
   * protocols. A list with fewer than two entries gives no protocols.
   */
  @NotNull
  private static List<String> getObjcProtocolNames(@NotNull final List<SwiftClassType> swiftSuperTypes) {
    if (swiftSuperTypes.size() < 2)
      return Collections.emptyList();

    final List<String> result = ContainerUtil.newArrayList();

    for (final SwiftClassType type : ContainerUtil.subList(swiftSuperTypes, 1)) {
      result.add(type.getPresentableText());
    }

    return result;
  }

  /**
   * With no super types, the superclass is a reference type built from empty text, not null.
   */
  @NotNull
  private static OCReferenceType getObjcSuperType(@NotNull final List<SwiftClassType> swiftSuperTypes) {
    if (swiftSuperTypes.isEmpty())
      return OCReferenceType.fromText("");

    return OCReferenceType.fromText(swiftSuperTypes.get(0).getPresentableText());
  }

  /**
   * Returns null when buildSelector cannot convert a parameter type.
   */
  @Nullable
  public static String buildObjcFunctionName(@NotNull final SwiftCallableSymbol symbol, @NotNull final Project project) {
    final List<OCMethodSymbol.SelectorPartSymbol> selectors = buildSelector(symbol.getName(), symbol, project);
    return selectors == null ? null : buildObjcFunctionName(selectors);
  }

  /**
   * Selector names are joined with no separator. Parts "initWithName:" and "age:" give
   * "initWithName:age:".
   */
  @NotNull
  public static String buildObjcFunctionName(@NotNull final List<OCMethodSymbol.SelectorPartSymbol> selectors) {
    return StringUtil.join(
      selectors,
      selector -> selector.getSelectorName(),
      ""
    );
  }

  @Nullable
  public static List<OCMethodSymbol.SelectorPartSymbol> buildSelector(@NotNull final String functionName, @NotNull final SwiftCallableSymbol symbol,
                                                                      @NotNull final Project project) {
    final List<OCMethodSymbol.SelectorPartSymbol> selectorParts = ContainerUtil.newArrayList();

    final SwiftFunctionType swiftFunctionType = symbol.getSwiftDeclaredType();

    final SwiftFunctionDomainType swiftDomain = swiftFunctionType.getDomain();
    final List<SwiftFunctionDomainType.ParameterItem> swiftParameters = swiftDomain.getItems();

    boolean isError = symbol.getThrowKind() != SwiftCallableSymbol.ThrowKind.NONE;

    List<String> objcParameterNames = ContainerUtil.newArrayList();

    String objcThisName = functionName;
    boolean objcHasName = false;

    final SwiftSymbolAttributeObjc attrObjc = symbol.getSwiftAttributes().getAttribute(SwiftAttributesInfo.OBJC);
    if (attrObjc != null && attrObjc.getValueKind() != SwiftSymbolAttributeObjc.ValueKind.EMPTY) {
      objcHasName = true;
      objcThisName = attrObjc.getObjcName();
      // The first signature entry is cleared so that the first selector part is the @objc name
      // plus ":" with no "With" label.
      objcParameterNames.addAll(attrObjc.getObjcSignature());
      objcParameterNames.set(0, null);
    }

    // With no parameters, the selector is a single part. A throwing function gets
    // fooAndReturnError: from name foo, or the @objc name plus ":" when one is given. A
    // non-throwing function gets the bare name with no parameter.
    if (swiftParameters.isEmpty()) {
      if (isError) {
        String selectorName = objcThisName + (objcHasName ? ":" : "AndReturnError:");
        return Collections.<OCMethodSymbol.SelectorPartSymbol>singletonList(buildErrorSelectorPart(symbol, objcThisName, true, objcHasName ? objcThisName : null));
      }
      else {
        return Collections.singletonList(new OCMethodSymbolImpl.SelectorPartSymbolImpl(null, objcThisName));
      }
    }

    // The parameter list is not empty here, so this equals the parameter count. Labels are filled
    // in from external names only for the parameters the @objc signature did not cover.
    final int expectedParmsLength = Integer.max(1, swiftParameters.size());
    if (objcParameterNames.size() < expectedParmsLength) {
      List<SwiftFunctionDomainType.ParameterItem> computableParameters = swiftParameters.subList(objcParameterNames.size(), swiftParameters.size());

      objcParameterNames.addAll(ContainerUtil.map(computableParameters, parameter -> getSymbolExternalParameterName((SwiftSymbol)parameter.getSymbolResult().getSymbol())));
    }

    int index = 0;
    // The index counts selector parts, not parameters, so the error part is inserted once the
    // number of parameter parts reaches errorIndex. The value -1 never matches.
    int errorIndex = isError ? getErrorParameterIndex(swiftParameters) : -1;
    Iterator<String> objcParameterNameIt = objcParameterNames.iterator();

    // When every parameter is a closure, the error part comes first and takes the base name, and
    // the following parameters are then never treated as first. An extra signature name is used
    // for the error part only when the signature supplied more names than there are parameters.
    if (errorIndex == 0) {
      selectorParts.add(
        buildErrorSelectorPart(symbol, objcThisName, true, objcParameterNames.size() == expectedParmsLength ? null : objcParameterNameIt.next()));
      index++;
    }

    for (SwiftFunctionDomainType.ParameterItem parameter : swiftParameters) {
      final SwiftSymbol parameterSymbol = (SwiftSymbol)parameter.getSymbolResult().getSymbol();
      assert parameterSymbol != null;

      // Each parameter takes the next label from the iterator, which must stay in step with the
      // error parts that may also take a label.
      final String selectorPartName = buildSelectorPartName(objcThisName, index == 0, objcParameterNameIt.next());
      OCMethodSymbol.SelectorPartSymbol selectorPartAdded = buildSelectorPart(symbol, parameterSymbol, selectorPartName, project);

      if (selectorPartAdded == null)
        return null;

      selectorParts.add(selectorPartAdded);

      index++;
      if (index == errorIndex) {
        selectorParts.add(buildErrorSelectorPart(symbol, objcThisName, false,
                                                 objcParameterNames.size() == expectedParmsLength ? null : objcParameterNameIt.next()));
        index++;
      }
    }

    return selectorParts;
  }

  /**
   * Walks back over trailing parameters of function type. For (count: Int, completion: () -> ())
   * it returns 1, so the error part goes between the two. If every parameter is a function type it
   * returns 0.
   */
  private static int getErrorParameterIndex(List<SwiftFunctionDomainType.ParameterItem> swiftParameters) {
    int errorIndex = swiftParameters.size();
    while (errorIndex > 0) {
      final SwiftFunctionDomainType.ParameterItem parameter = swiftParameters.get(errorIndex - 1);
      if (!(parameter.getSwiftType() instanceof SwiftFunctionType))
        break;

      errorIndex--;
    }
    return errorIndex;
  }

  @Nullable
  public static String getSymbolExternalParameterName(@Nullable final SwiftSymbol parameterSymbol) {
    return parameterSymbol instanceof SwiftParameterSymbol ? ((SwiftParameterSymbol)parameterSymbol).getNameInfo().getExternalName() : null;
  }

  /**
   * The first part joins the base name and the label. ("load", true, "name") gives loadWithName:,
   * and ("load", true, null) gives load:. Later parts are the label plus ":", or just ":" when
   * there is no label.
   */
  @NotNull
  public static String buildSelectorPartName(@NotNull final String baseName, final boolean isFirstParameter, @Nullable final String externalName) {
    final boolean hasExternalName = externalName != null;
    if (isFirstParameter) {
      if (hasExternalName) {
        return baseName + "With" + StringUtil.capitalize(externalName) + ":";
      }

      return baseName + ":";
    }

    if (hasExternalName) {
      return externalName + ":";
    }

    return ":";
  }

  /**
   * Class types are wrapped in OCLazyType, so their resolution is deferred. Every other type goes
   * through OCTypeSwiftTypeConverter and may come back null when it cannot be converted.
   */
  @Nullable
  public static OCType buildObjcType(@Nullable final SwiftType image, @NotNull final Project project) {
    if (image == null)
      return null;

    if (image instanceof SwiftClassType) {
      return new OCLazyType((SwiftClassType)image, project);
    }

    return image.accept(new OCTypeSwiftTypeConverter(project, null));
  }

  /**
   * Returns null when the parameter type cannot be converted, which makes buildSelector return
   * null. The Objective-C parameter is named with the parameter's internal name, not its label.
   */
  @Nullable
  private static OCMethodSymbolImpl.SelectorPartSymbolImpl buildSelectorPart(@NotNull final SwiftCallableSymbol methodSymbol,
                                                                             @NotNull final SwiftSymbol parameterSymbol,
                                                                             @NotNull final String selectorName, @NotNull final Project project) {
    final OCType ocType = buildSymbolType(parameterSymbol, project);
    if (ocType == null)
      return null;

    final String parameterName = getSymbolInternalParameterName(parameterSymbol);
    final OCDeclaratorSymbol ocParameter = new OCSwiftDeclaratorSymbol(
      methodSymbol.getProject(),
      methodSymbol.getContainingFile(),
      parameterSymbol.getOffset(),
      null,
      OCQualifiedName.interned(parameterName),
      parameterSymbol.getAttributes(),
      ocType,
      OCSymbolKind.PARAMETER,
      ArrayUtil.EMPTY_INT_ARRAY, null,
      Collections.emptyList(),
      0,
      0,
      parameterSymbol.getScope(), null
    );
    return new OCMethodSymbolImpl.SelectorPartSymbolImpl(ocParameter, selectorName);
  }

  /**
   * Always builds a parameter named error of type NSError**. Without a label, the part is
   * fooAndReturnError: when it comes first for base name foo, and error: when it comes later.
   */
  @NotNull
  private static OCMethodSymbol.SelectorPartSymbol buildErrorSelectorPart(@NotNull final SwiftCallableSymbol methodSymbol, @NotNull String name,
                                                                          boolean isFirst, @Nullable String externalName) {
    final OCType objectType = OCPointerType.to(OCReferenceType.fromText("NSError"), 2);
    final OCDeclaratorSymbol parmSymbol = new OCSwiftDeclaratorSymbol(
      methodSymbol.getProject(),
      methodSymbol.getContainingFile(),
      methodSymbol.getOffset(),
      null,
      OCQualifiedName.interned("error"),
      Collections.emptyList(),
      objectType,
      OCSymbolKind.PARAMETER,
      ArrayUtil.EMPTY_INT_ARRAY, null,
      Collections.emptyList(),
      0,
      0, null, null
    );

    if (externalName == null) {
      externalName = isFirst ? name + "AndReturnError" : "error";
    }

    return new OCMethodSymbolImpl.SelectorPartSymbolImpl(parmSymbol, externalName + ":");
  }

  /**
   * Parameter symbols give their internal name. Any other symbol, such as a variable passed as a
   * setter argument, gives its plain name.
   */
  private static String getSymbolInternalParameterName(@NotNull final SwiftSymbol parameterSymbol) {
    if (parameterSymbol instanceof SwiftParameterSymbol) {
      final SwiftParameterNameInfo nameInfo = ((SwiftParameterSymbol)parameterSymbol).getNameInfo();
      return nameInfo.getInternalName();
    }
    else {
      return parameterSymbol.getName();
    }
  }

  /**
   * Variables get a lazy type built from the symbol itself rather than from its Swift type, so
   * they never return null.
   */
  @Nullable
  private static OCType buildSymbolType(@NotNull final SwiftSymbol symbol, @NotNull final Project project) {
    if (symbol instanceof SwiftVariableSymbol) {
      return new OCLazyType((SwiftVariableSymbol)symbol, project);
    }
    return buildObjcType(symbol.getSwiftType(), project);
  }

  @Nullable
  private OCPropertySymbol buildObjcProperty(@NotNull final SwiftPropertySymbol symbol) {
    assert myContainingClass instanceof OCClassSymbolImpl;

    final OCType ocType = new OCLazyType(symbol, myProject);
    String name = symbol.getObjcName();
    if (name == null) {
      name = symbol.getName();
    }

    assert !symbol.isStatic();

    return new OCSwiftPropertySymbol(
      symbol.getProject(),
      symbol.getContainingFile(),
      symbol.getOffset(),
      name,
      symbol.getAttributes(),
      (OCClassSymbolImpl)myContainingClass,
      ocType,
      symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL),
      EnumSet.noneOf(OCPropertySymbol.PropertyAttribute.class),
      new EnumMap<OCPropertySymbol.PropertyAttribute, String>(OCPropertySymbol.PropertyAttribute.class)
    );
  }

  /**
   * Builds an accessor by synthesizing a Swift method symbol named with the accessor's Objective-C
   * name and sending it through buildSelector. The getter type has a void domain and the setter
   * type takes the variable itself as its one parameter, so the setter gains a parameter part
   * while the getter does not. It returns null when no accessor name is found.
   */
  @Nullable
  private OCSymbol createGetterOrSetterForVariable(@NotNull final SwiftPropertySymbol symbol,
                                                   @Nullable final OCPropertySymbol generatedFromProperty, final boolean isGetter,
                                                   SwiftCanBeStatic.Staticness isStatic) {
    SwiftFunctionType functionType = isGetter ? new SwiftFunctionTypeImpl(SwiftType.VOID, SwiftType.VOID, false)
                                              : new SwiftFunctionTypeImpl(SwiftFunctionDomainTypeImpl.buildDomainType(Collections.singletonList(symbol)),
                                                                          SwiftType.VOID, false);
    assert symbol.getContainingTypeSymbol() != null;
    // Wrapped as an implicit-self method type, so the synthesized symbol is typed like a member
    // method.
    functionType = new SwiftImplicitSelfMethodTypeImpl(functionType);

    final SwiftModifierInfo.Modifier modifier = isGetter ? SwiftModifierInfo.Modifier.get : SwiftModifierInfo.Modifier.set;
    final List<String> objcNames = getModifierObjcName(symbol, modifier);
    if (objcNames.isEmpty())
      return null;

    final SymbolProps props = new SymbolProps(symbol.getProject(), symbol.getContainingFile(), objcNames.get(0), symbol.getComplexOffset(),
                                              SwiftAttributesInfo.EMPTY, symbol.getContainingTypeSymbol(), myContext);
    final SwiftFunctionSymbolImpl functionSymbol = new SwiftFunctionSymbolImpl(props, SwiftCallableSymbol.ThrowKind.NONE, false,
                                                                               SwiftDeclarationKind.method, null);

    functionSymbol.setGenerics(SwiftGenericParametersInfo.EMPTY);
    functionSymbol.setType(functionType);

    final List<OCMethodSymbol.SelectorPartSymbol> selector = buildSelector(functionSymbol.getName(), functionSymbol, myProject);

    // The getter returns the variable's lazy type and the setter returns void. Any staticness
    // other than NOT_STATIC makes the accessor a class method.
    final OCType ocReturnType = isGetter ? new OCLazyType(symbol, myProject) : OCVoidType.instance();
    boolean isMethodStatic = isStatic != SwiftCanBeStatic.Staticness.NOT_STATIC;

    return doBuildObjcMethod(functionSymbol, ocReturnType, isMethodStatic, selector, true, generatedFromProperty);
  }

  @NotNull
  private static List<String> getModifierObjcName(@NotNull final SwiftModifierOwnerSymbol symbol, @NotNull final SwiftModifierInfo.Modifier modifier) {
    final SwiftSymbolAttributeObjc attrObjc = symbol.getModifierAttributes(modifier).getAttribute(SwiftAttributesInfo.OBJC);
    if (attrObjc != null && attrObjc.getValueKind() != SwiftSymbolAttributeObjc.ValueKind.EMPTY) {
      return attrObjc.getObjcSignature();
    }

    if (symbol instanceof SwiftSubscriptSymbol) {
      final List<SwiftFunctionDomainType.ParameterItem> param = ((SwiftSubscriptSymbol)symbol).getSwiftType().getDomain().getItems();
      // This assumes the subscript has at least one parameter. processSubscript checks for that
      // before calling here.
      final SwiftFunctionDomainType.ParameterItem first = param.get(0);

      final String prefix = SwiftObjcPointerTypeImpl.INTEGER_C_TYPE_MIRRORS.contains(first.getSwiftType().getPresentableText())
                            ? "atIndexedSubscript" : "forKeyedSubscript";

      if (modifier == SwiftModifierInfo.Modifier.get) {
        return Collections.singletonList("object" + StringUtil.capitalize(prefix));
      }
      else if (modifier == SwiftModifierInfo.Modifier.set) {
        return ContainerUtil.newArrayList("setObject", prefix);
      }
    }

    if (symbol instanceof SwiftVariableSymbol) {
      String name = symbol.getObjcName();
      if (name == null) name = symbol.getName();

      if (modifier == SwiftModifierInfo.Modifier.get) {
        return Collections.singletonList(name);
      }
      else if (modifier == SwiftModifierInfo.Modifier.set) {
        return Collections.singletonList("set" + StringUtil.capitalize(name));
      }
    }

    return Collections.emptyList();
  }

  /**
   * Returns null when either the return type or the selector is missing, which lets callers pass
   * unconverted results straight through. The method name is the joined selector. Property
   * accessors become OCSwiftPropertyAccessorSymbol linked to their property, and everything else
   * becomes OCSwiftMethodSymbol.
   */
  @Nullable
  private OCMethodSymbol doBuildObjcMethod(@NotNull final SwiftCallableSymbol symbol, @Nullable final OCType ocReturnType,
                                           boolean isStatic, @Nullable final List<OCMethodSymbol.SelectorPartSymbol> selector,
                                           boolean isFromProperty,
                                           @Nullable final OCPropertySymbol generatedFromProperty) {
    assert myContainingClass instanceof OCClassSymbolImpl;

    if (ocReturnType == null) return null;
    if (selector == null) return null;

    final String name = buildObjcFunctionName(selector);

    return isFromProperty ? new OCSwiftPropertyAccessorSymbol(
      symbol.getProject(),
      symbol.getContainingFile(),
      symbol.getOffset(),
      name,
      symbol.getAttributes(),
      (OCClassSymbolImpl)myContainingClass,
      isStatic, false, false, ocReturnType,
      selector, generatedFromProperty
    ) : new OCSwiftMethodSymbol(
      symbol.getProject(),
      symbol.getContainingFile(),
      symbol.getOffset(),
      name,
      symbol.getAttributes(),
      (OCClassSymbolImpl)myContainingClass,
      isStatic, false, false, ocReturnType,
      selector
    );
  }
}
