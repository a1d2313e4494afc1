/*
 * Supplies the initializer symbols that resolution sees for a Swift type. It covers declared
 * initializers of classes, actors, enums, structs and other types, plus synthetic ones built on
 * demand: the member-wise and default initializers of structs, the empty default initializer of
 * classes and actors, the failable rawValue initializer of enums, the code/userInfo and _nsError
 * initializers of Objective-C error enum classes, and a tuple initializer. processTypeInitializers
 * picks a branch by symbol kind, and each branch feeds symbols to the caller's
 * SwiftSymbolProcessor, stopping and returning false as soon as that processor returns false. For
 * classes, MySuperClassWalker forwards inherited initializers while inheritsSuperInitializers
 * decides, class by class, whether the walk may go one superclass further. Every synthetic
 * initializer gets a function type from its parameters to Self, wrapped as optional when failable.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleParameterItem;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftActorSymbol;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;
import com.jetbrains.swift.symbols.SwiftFailableStatus;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSyntheticInitializerSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol;
import com.jetbrains.swift.symbols.impl.parameter.SwiftRawValueParameterSymbol;
import com.jetbrains.swift.symbols.impl.variable.DefaultInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationAndInitializerInfo;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcErrorEnumClassSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcStructSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project-level service with no state besides the project; obtain it through getInstance.
 */
@Service
final public class SwiftInitializers {

  /**
   * Used to build the SwiftPlace and SwiftContext values that lookups and synthetic symbols need.
   */
  @NotNull
  private final Project myProject;

  private SwiftInitializers(@NotNull final Project project) {
    myProject = project;
  }

  public static SwiftInitializers getInstance(@NotNull Project project) {
    return project.getService(SwiftInitializers.class);
  }

  /**
   * Offers one public synthetic init whose parameters mirror the tuple's items, returning the
   * alias type when an alias is given; returns true without offering anything when the processor
   * skips initializers or an item cannot be resolved.
   */
  public boolean processTupleInitializers(@NotNull SwiftTupleType tupleType,
                                          @Nullable SwiftTypeAliasSymbol typeAliasSymbol,
                                          @NotNull SwiftSymbolProcessor processor) {
    // Returning true here means "continue resolution": a processor that rejects initializers
    // simply gets nothing from this method.
    if (!processor.acceptsKind(SwiftDeclarationKind.initializer)) {
      return true;
    }
    SwiftAttributesInfo attributes = SwiftAttributesInfo.create(SwiftAccessLevel.PUBLIC.getAccessModifiers());
    SymbolProps props = new SymbolProps(SwiftContext.of(myProject), "init", 0, attributes, typeAliasSymbol);
    SwiftSyntheticInitializerSymbolImpl init = new SwiftSyntheticInitializerSymbolImpl(props, false);
    SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
    // Items whose resolve result carries no symbol map to null, so the check below can reject the
    // whole tuple instead of building an init with a missing parameter.
    List<SwiftTupleParameterItem> items = ContainerUtil.map(tupleType.getItems(), item -> {
      SwiftSymbol symbol = item.getResolveResult().getSymbol();
      return symbol != null ? new SwiftTupleParameterItem(symbol) : null;
    });
    // An error is logged but true is returned, so resolution carries on without a tuple
    // initializer rather than being stopped.
    if (items.contains(null)) {
      OCLog.LOG.error("Cannot create a tuple initializer for non-tuple type");
      return true;
    }
    // With an alias of a two-item tuple the init takes two parameters and returns the alias type,
    // so results read as the alias name instead of the raw tuple.
    SwiftType image = typeAliasSymbol != null ? typeAliasSymbol.getSwiftType() : tupleType;
    init.setDeclaredType(factory.createFunctionType(factory.createDomainTypeOfItems(items), image));
    // The state is marked static because an initializer is reached through the type, not through
    // an instance.
    return processor.process(init, SwiftResolveStateUtil.withStatic(ResolveState.initial()));
  }

  /**
   * Public entry point; its one flag turns on both the extension/protocol walk and the superclass
   * walk together.
   */
  public boolean processTypeInitializers(@NotNull SwiftTypeSymbol typeSymbol,
                                         @NotNull ResolveState state,
                                         @NotNull final SwiftSymbolProcessor processor,
                                         boolean processExtensionsAndSuperDeclarations) {
    return processTypeInitializers(typeSymbol, state, processor, processExtensionsAndSuperDeclarations, processExtensionsAndSuperDeclarations);
  }

  private boolean processTypeInitializers(@NotNull SwiftTypeSymbol typeSymbol,
                                          @NotNull ResolveState state,
                                          @NotNull final SwiftSymbolProcessor processor,
                                          boolean processExtensionsAndProtocols,
                                          boolean processSuperClasses) {
    // Nothing is offered when the processor does not accept initializers; true keeps the
    // surrounding resolution going.
    if (!processor.acceptsKind(SwiftDeclarationKind.initializer)) {
      return true;
    }
    // A lookup by any name other than "init" cannot match an initializer, while a null name means
    // all names are wanted.
    if (processor.getName() != null && !processor.getName().equals("init")) {
      return true;
    }
    // Narrows the kinds the processor reports to initializers only, so members handed through
    // below are filtered to initializers even when the caller also accepts other kinds.
    SwiftSymbolProcessor actualProcessor = strictProcessorKinds(processor, SwiftDeclarationKind.initializer.asEnumSet());
    state = SwiftResolveStateUtil.withStatic(state);

    // Classes, actors and enums are picked by symbol class and structs by declaration kind; any
    // other type falls through to plain member processing.
    if (typeSymbol instanceof SwiftClassSymbol) {
      return processClassInitializers(((SwiftClassSymbol)typeSymbol), state, actualProcessor, processExtensionsAndProtocols, processSuperClasses);
    }
    else if (typeSymbol instanceof SwiftActorSymbol) {
      return processActorInitializers(((SwiftActorSymbol)typeSymbol), state, actualProcessor, processExtensionsAndProtocols);
    }
    else if (typeSymbol instanceof SwiftEnumSymbol) {
      return processEnumInitializers(((SwiftEnumSymbol)typeSymbol), state, actualProcessor, processExtensionsAndProtocols);
    }
    else if (typeSymbol.getDeclarationKind() == SwiftDeclarationKind.structDeclaration) {
      return processStructInitializers(typeSymbol, state, actualProcessor, processExtensionsAndProtocols);
    }
    else {
      // With the flag set all class members are processed, otherwise only the type's own members.
      if (processExtensionsAndProtocols) {
        return SwiftProcessSymbols.processClassSymbolMembers(typeSymbol, state, actualProcessor);
      }
      else {
        return SwiftProcessSymbols.processClassOwnMembers(typeSymbol, actualProcessor, state);
      }
    }
  }

  /**
   * Declared initializers come first; the synthetic member-wise and default ones are offered only
   * if none arrived, then extensions and super protocols when requested.
   */
  private boolean processStructInitializers(@NotNull SwiftTypeSymbol struct,
                                            @NotNull ResolveState resolveState,
                                            @NotNull SwiftSymbolProcessor processor,
                                            boolean processExtensionsAndSuperDeclarations) {
    // A Ref so the anonymous processor below can record that at least one initializer passed
    // through it.
    Ref<Boolean> hasExplicitInits = Ref.create(false);
    // Forwards every initializer to the caller's processor unchanged and only flips the flag on
    // the way.
    SwiftSymbolProcessor collector = new SwiftDelegatingProcessor<SwiftInitializerSymbol>(processor) {
      @Override
      protected boolean processImpl(@NotNull SwiftInitializerSymbol symbol, @NotNull ResolveState state) {
        hasExplicitInits.set(true);
        return super.processImpl(symbol, state);
      }
    };

    // Must run before the check below, which reads the flag this walk sets.
    if (!struct.processMembers(collector, resolveState)) {
      return false;
    }
    if (!hasExplicitInits.get() && !processDefaultStructInits(struct, resolveState, processor)) {
      return false;
    }
    return !processExtensionsAndSuperDeclarations || processExtensionsAndSuperProtocols(struct, resolveState, processor);
  }

  /**
   * Walks extensions and supertypes of the type; the callback returns true for any type that is
   * neither protocol nor extension, so those are passed over, and feeds members of protocols and
   * extensions to the processor, whose false ends the walk.
   */
  private static boolean processExtensionsAndSuperProtocols(@NotNull SwiftTypeSymbol struct,
                                                            @NotNull ResolveState resolveState,
                                                            @NotNull SwiftSymbolProcessor processor) {
    SwiftSuperTypesWalker
      walker = new SwiftSuperTypesWalker(
        processor.getPlace(),
        (t, s) -> !SwiftDeclarationKind.PROTOCOL_OR_EXTENSION.contains(t.getDeclarationKind()) || t.processMembers(processor, s)
      ).withContext(processor.getPlace());
    return walker.walkExtensionsAndSuperTypes(struct, resolveState);
  }

  /**
   * Objective-C structs take their own path; other structs get the member-wise initializer and
   * possibly an extra no-argument one.
   */
  private boolean processDefaultStructInits(@NotNull SwiftTypeSymbol struct,
                                            @NotNull ResolveState resolveState,
                                            @NotNull SwiftSymbolProcessor processor) {
    if (struct instanceof SwiftObjcStructSymbol) {
      return processDefaultObjcStructInits(((SwiftObjcStructSymbol)struct), resolveState, processor);
    }
    // The member-wise initializer is always offered here, even for a struct whose property list is
    // empty.
    SwiftInitializerSymbol allPropertyInitializer = buildAllPropertiesInitializer(struct);
    if (!processor.process(allPropertyInitializer, resolveState)) return false;
    // Default initializer has the same signature and the access control as an all property initializer if it exists
    if (SwiftAccessControlUtils.getAccessLevel(allPropertyInitializer).compareTo(SwiftAccessLevel.INTERNAL) < 0 &&
        allStoredPropertiesHaveDefaultValue(struct)) {
      // The no-argument default initializer is offered as well only when the access-level test
      // passes and every stored property has a default value, so a plain init() call can resolve.
      if (!processDefaultInitializer(struct, processor, resolveState, true)) return false;
    }
    return true;
  }

  /**
   * Objective-C structs always get a valid default initializer; unions then get one initializer
   * per member, other structs one member-wise initializer when they have properties.
   */
  private boolean processDefaultObjcStructInits(@NotNull SwiftObjcStructSymbol struct,
                                                @NotNull ResolveState resolveState,
                                                @NotNull SwiftSymbolProcessor processor) {
    if (!processDefaultInitializer(struct, processor, resolveState, true)) return false;
    List<SwiftVariableSymbol> properties = collectPropertiesToInitialize(struct);
    if (struct.isUnion()) {
      for (SwiftVariableSymbol property : properties) {
        // each union member gets its own 'open' initializer
        SwiftInitializerSymbol initializer = buildSwiftInitializer(struct, Collections.singletonList(property), SwiftAccessLevel.OPEN);
        if (!processor.process(initializer, resolveState)) return false;
      }
    }
    else {
      // no all-properties initializer for a struct without properties
      if (!properties.isEmpty() &&
          !processor.process(buildAllPropertiesInitializer(struct), resolveState)) return false;
    }
    return true;
  }

  /**
   * Declared members go first, then the synthetic init(rawValue:) when the enum has a raw value
   * type and no explicit one exists, then extensions and super protocols when requested.
   */
  private boolean processEnumInitializers(@NotNull SwiftEnumSymbol enumSymbol,
                                          @NotNull ResolveState resolveState,
                                          @NotNull SwiftSymbolProcessor processor,
                                          boolean processExtensionsAndSuperDeclarations) {
    if (!enumSymbol.processMembers(processor, resolveState)) {
      return false;
    }
    // The raw type check runs first, so the supertype walk in needToBuildRawValueInit is skipped
    // for enums without a raw type.
    if (enumSymbol.getRawValueType() != null && needToBuildRawValueInit(enumSymbol)) {
      SwiftSyntheticInitializerSymbolImpl initializer = buildRawValueEnumInitializer(enumSymbol);
      if (!processor.process(initializer, resolveState)) {
        return false;
      }
    }
    return !processExtensionsAndSuperDeclarations || processExtensionsAndSuperProtocols(enumSymbol, resolveState, processor);
  }

  /**
   * Searches the enum and its extensions for an explicit rawValue initializer; the search callback
   * returns false on the first match, which stops the walk and makes walkUnsubstituted return
   * false.
   */
  private boolean needToBuildRawValueInit(@NotNull SwiftEnumSymbol enumSymbol) {
    SwiftPlace ctx = SwiftPlace.of(enumSymbol, myProject);
    SwiftSymbolProcessor initSearcher = SwiftSymbolProcessor.<SwiftInitializerSymbol>create("init", ctx, SwiftDeclarationKind.initializer.asEnumSet(),
                                                                    (d, s) -> !isRawValueInitializer(d, s));
    // Protocols are skipped, so an init(rawValue:) requirement in a protocol does not suppress the
    // synthetic one, and extensions without members are not visited.
    SwiftSuperTypesWalker walker = SwiftSuperTypesWalker
      .withRawTypes(ctx, (t, s) -> t.processMembers(initSearcher, s))
      .skipProtocols()
      .skipEmptyExtensions();
    // For enum E: Int with an extension declaring init?(rawValue: Int), the walk stops at that
    // init, the flag becomes true and no synthetic initializer is built.
    boolean hasExplicitRawValueInit = !walker.walkUnsubstituted(enumSymbol);
    return !hasExplicitRawValueInit;
  }

  /**
   * Walks superclasses but not extensions or protocols; convenience initializers still reach the
   * processor but carry an invalid mark, so they appear as candidates that resolution can reject.
   * The boolean result is dropped.
   */
  public void processDesignatedInitializers(@NotNull SwiftTypeSymbol typeSymbol,
                                            @NotNull ResolveState state,
                                            @NotNull SwiftSymbolProcessor processor) {
    processTypeInitializers(
      typeSymbol, state,
      new SwiftDelegatingProcessor<SwiftInitializerSymbol>(processor) {
        @Override
        protected boolean processImpl(@NotNull SwiftInitializerSymbol symbol, @NotNull ResolveState _state) {
          if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
            _state = SwiftResolveStateUtil.withInvalidMark(_state);
          }
          return super.processImpl(symbol, _state);
        }
      },
      false, true
    );
  }

  /**
   * Builds a public, failable init(rawValue:) whose single parameter has the enum's raw type; for
   * enum Color: String it reads as init?(rawValue: String) with result Color optional.
   */
  @NotNull
  private SwiftSyntheticInitializerSymbolImpl buildRawValueEnumInitializer(@NotNull SwiftEnumSymbol enumSymbol) {
    SwiftSyntheticInitializerSymbolImpl initializer = createSyntheticInitializerWithoutType(enumSymbol, false, SwiftAccessLevel.PUBLIC);
    SwiftClassType rawValueType = enumSymbol.getRawValueType();
    // Holds because the only caller checks getRawValueType for null first.
    assert rawValueType != null;
    // The parameter is owned by the initializer and placed at the enum's own offset, as the
    // synthetic initializer is.
    SymbolProps props = new SymbolProps(enumSymbol.getProjectFile(), "rawValue", enumSymbol.getOffset(), SwiftAttributesInfo.EMPTY, initializer);
    SwiftRawValueParameterSymbol parameterSymbol = new SwiftRawValueParameterSymbol(props, rawValueType);
    SwiftFunctionDomainType dom =
      SwiftTypeFactory.getInstance().createDomainTypeOfItems(Collections.singletonList(parameterSymbol));
    initializer.setDeclaredType(createInitializerType(initializer, dom, SwiftFailableStatus.optional));
    return initializer;
  }


  /**
   * True for an initializer declared in an enum or an extension whose substituted signature has
   * exactly one parameter with external label rawValue; the parameter type is not checked.
   */
  private static boolean isRawValueInitializer(@NotNull SwiftInitializerSymbol initializer, @NotNull SwiftSubstitutor substitutor) {
    SwiftTypeSymbol containingType = initializer.getContainingTypeSymbol();
    if (containingType == null) return false;
    SwiftDeclarationKind kind = containingType.getDeclarationKind();
    if (kind != SwiftDeclarationKind.enumDeclaration && kind != SwiftDeclarationKind.extensionDeclaration) return false;

    // Substitution is applied before reading the domain so initializers in generic extensions are
    // examined with concrete types.
    SwiftFunctionType signature = ((SwiftFunctionType)substitutor.substitute(initializer.getSwiftType()));
    SwiftFunctionDomainType domain = signature.getDomain();
    if (domain.itemCount() != 1) return false;

    SwiftFunctionDomainType.ParameterItem parameter = domain.get(0);
    return "rawValue".equals(parameter.getExternalName());
  }

  /**
   * Returns the processor unchanged when its kinds equal the requested set; otherwise a wrapper
   * that reports the intersection of both sets.
   */
  @NotNull
  private static SwiftSymbolProcessor strictProcessorKinds(@NotNull SwiftSymbolProcessor processor,
                                                           @NotNull EnumSet<SwiftDeclarationKind> kinds) {
    if (processor.getKinds().equals(kinds)) return processor;

    EnumSet<SwiftDeclarationKind> newKinds = EnumSet.copyOf(kinds);
    // Removing the complement of the processor's kinds leaves the intersection; requested
    // {initializer} against accepted {initializer, method} gives {initializer}.
    newKinds.removeAll(EnumSet.complementOf(processor.getKinds()));

    return new SwiftDelegatingProcessor<SwiftSymbol>(processor) {
      @NotNull
      @Override
      public EnumSet<SwiftDeclarationKind> getKinds() {
        return newKinds;
      }
    };
  }

  /**
   * Actors are processed without a superclass walk: own members, then the synthetic default
   * initializer, then extensions and super protocols when requested.
   */
  private boolean processActorInitializers(@NotNull SwiftActorSymbol symbol,
                                           @NotNull ResolveState initialState,
                                           @NotNull SwiftSymbolProcessor processor,
                                           boolean processExtensionsAndProtocols) {
    if (!SwiftProcessSymbols.processClassOwnMembers(symbol, processor, initialState)) return false;
    // the default initializer is marked invalid unless all stored properties have default values
    boolean isValid = allStoredPropertiesHaveDefaultValue(symbol);
    if (!processDefaultInitializer(symbol, processor, initialState, isValid)) return false;
    return !processExtensionsAndProtocols || processExtensionsAndSuperProtocols(symbol, initialState, processor);
  }

  /**
   * Error enum classes get their two synthetic initializers first; then either only own members or
   * a superclass walk, and the default initializer is synthesized only after a walk that met no
   * designated initializer.
   */
  private boolean processClassInitializers(@NotNull SwiftClassSymbol classSymbol,
                                           @NotNull ResolveState initialState,
                                           @NotNull SwiftSymbolProcessor processor,
                                           boolean processExtensionsAndProtocols,
                                           boolean processSuperClasses) {
    if (!processErrorEnumInitializers(classSymbol, initialState, processor)) return false;

    // Without the superclass walk no default initializer is synthesized at all.
    if (!processSuperClasses) {
      if (!SwiftProcessSymbols.processClassOwnMembers(classSymbol, processor, initialState)) return false;
    }
    else {
      SwiftPlace context = processor.getPlace();
      // The walker keeps state across classes: whether the next superclass may be visited, whether
      // designated initializers are skipped and whether any were seen.
      MySuperClassWalker implementationWalkerProcessor = new MySuperClassWalker(processor);
      SwiftSuperTypesWalker implementationWalker = new SwiftSuperTypesWalker(context, implementationWalkerProcessor).onlyClasses();
      // if `implementationWalker` walk was canceled correctly add default initializer
      if (!implementationWalker.walk(classSymbol, initialState) && !implementationWalkerProcessor.isPlannedExit()) {
        return false;
      }

      // The flag covers designated initializers from the class and from any superclass actually
      // visited, not only those declared in the class itself.
      if(!implementationWalkerProcessor.hasDesignatedInitializers()) {
        // the default initializer is marked invalid unless all stored properties have default values
        boolean isValid = allStoredPropertiesHaveDefaultValue(classSymbol);
        if (!processDefaultInitializer(classSymbol, processor, initialState, isValid)) {
          return false;
        }
      }
    }
    return !processExtensionsAndProtocols || processExtensionsAndSuperProtocols(classSymbol, initialState, processor);
  }

  /**
   * Only Objective-C error enum classes get these, in order init(code:userInfo:) then
   * init(_nsError:); every other type returns true at once.
   */
  private boolean processErrorEnumInitializers(@NotNull SwiftTypeSymbol classSymbol,
                                               @NotNull ResolveState resolveState,
                                               @NotNull SwiftSymbolProcessor processor) {
    if (!(classSymbol instanceof SwiftObjcErrorEnumClassSymbol)) return true;
    SwiftInitializerSymbol initializer = buildCodeAndUserInfoInitializer(((SwiftObjcErrorEnumClassSymbol)classSymbol));
    if (!processor.process(initializer, resolveState)) return false;
    if (!processor.process(buildNSErrorInitializer(classSymbol), resolveState)) return false;
    return true;
  }

  /**
   * Offers a no-argument, non-failable init; Objective-C types get OPEN access, others INTERNAL,
   * and an invalid one is still offered but with an invalid mark in its state.
   */
  private boolean processDefaultInitializer(@NotNull SwiftTypeSymbol typeSymbol,
                                            @NotNull SwiftSymbolProcessor processor,
                                            @NotNull ResolveState state,
                                            boolean valid) {
    SwiftAccessLevel accessLevel = typeSymbol instanceof SwiftObjcTypeSymbol
                                   ? SwiftAccessLevel.OPEN
                                   : SwiftAccessLevel.INTERNAL;
    SwiftSyntheticInitializerSymbolImpl initializerSymbol =
      createSyntheticInitializerWithoutType(typeSymbol, true, accessLevel);
    initializerSymbol.setDeclaredType(createInitializerType(initializerSymbol, SwiftFunctionDomainType.VOID_DOMAIN, SwiftFailableStatus.none));
    return processor.process(initializerSymbol, valid ? state : SwiftResolveStateUtil.withInvalidMark(state));
  }

  /**
   * Creates an init named "init" at the type's offset and file, owned by the type, with no
   * declared type yet; callers must call setDeclaredType before offering it.
   */
  @NotNull
  public SwiftSyntheticInitializerSymbolImpl createSyntheticInitializerWithoutType(@NotNull SwiftTypeSymbol containingType,
                                                                                   boolean isDefault,
                                                                                   @NotNull SwiftAccessLevel accessLevel) {
    SwiftAttributesInfo attributes = SwiftAttributesInfo.create(accessLevel.getAccessModifiers());
    SymbolProps props = new SymbolProps(containingType.getProjectFile(),
                                        "init",
                                        containingType.getOffset(),
                                        attributes,
                                        containingType);
    return new SwiftSyntheticInitializerSymbolImpl(props, isDefault);
  }

  /**
   * Returns true only if every property is either initialized or of optional type: the callback's
   * false stops processMembers and becomes the result.
   */
  private boolean allStoredPropertiesHaveDefaultValue(@NotNull SwiftTypeSymbol symbol) {
    boolean isStruct = symbol.getDeclarationKind() == SwiftDeclarationKind.structDeclaration;
    return symbol.processMembers(
      SwiftSymbolProcessor.create(
        null,
        SwiftPlace.of(symbol, myProject),
        SwiftDeclarationKind.property.asEnumSet(),
        property -> {
          SwiftVariableSymbol variable = ((SwiftVariableSymbol)property);
          if (!variable.isUninitialized()) return true;
          SwiftType type = variable.getSwiftType();
          // For a class a property of implicitly unwrapped type such as String! still counts as
          // defaulted, since asOptionalType accepts it, while a struct needs a plain optional.
          if (isStruct) {
            // Struct properties CANNOT have implicitly unwrapped optional types
            return type instanceof SwiftOptionalType;
          }
          else {
            return SwiftTypeUtilKt.asOptionalType(type) != null;
          }
        }
      ), ResolveState.initial());
  }

  /**
   * Builds dom -> Self, wrapped as Self? for optional status, Self! for implicitly unwrapped, and
   * left bare for none.
   */
  private SwiftFunctionType createInitializerType(@NotNull SwiftInitializerSymbol initializer,
                                                  @NotNull SwiftFunctionDomainType dom,
                                                  @NotNull SwiftFailableStatus failableStatus) {
    SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
    SwiftSelfType self = factory.createSelfType(initializer, false);
    SwiftType result = failableStatus == SwiftFailableStatus.optional
                       ? factory.createOptionalType(self, SwiftContext.of(initializer, myProject))
                       : failableStatus == SwiftFailableStatus.implicitlyUnwrapped
                         ? factory.createImplicitlyUnwrappedType(self, SwiftContext.of(initializer, myProject))
                         : self;
    return factory.createFunctionType(dom, result);
  }

  /**
   * How a class passes superclass initializers on: no stops the walk at the next class,
   * onlyConvenienceInits makes later classes drop designated initializers, onlyDynamicInits clears
   * that again, and yes leaves the skip setting as it was.
   */
  private enum InheritsSuperInits {
    yes, no, onlyDynamicInits, onlyConvenienceInits
  }

  /**
   * Classes from a wrapped Objective-C module always give onlyDynamicInits; a class without
   * designated initializers inherits all when its stored properties all have defaults; a class
   * with some inherits only convenience ones when it overrides every designated initializer of its
   * superclass.
   */
  @NotNull
  private InheritsSuperInits inheritsSuperInitializers(@NotNull SwiftClassSymbol symbol) {
    if (SwiftObjcModuleDetector.isInWrappedObjCModule(symbol, myProject)) {
      return InheritsSuperInits.onlyDynamicInits;
    }
    if (symbol.getDesignatedInitializers(myProject).isEmpty()) {
      return allStoredPropertiesHaveDefaultValue(symbol) ? InheritsSuperInits.yes : InheritsSuperInits.no;
    }

    return checkClassOverridesAllSuperDesignatedInits(symbol) ? InheritsSuperInits.onlyConvenienceInits : InheritsSuperInits.no;
  }

  /**
   * Matches own initializers to super designated ones by external labels, requiring enough own
   * initializers under each label set and then an inheritance link for each super one; any super
   * initializer left unmatched gives false.
   */
  private boolean checkClassOverridesAllSuperDesignatedInits(@NotNull SwiftClassSymbol symbol) {
    // All own initializers, convenience ones too: an override of a super designated one may be either.
    CollectingSymbolProcessor<SwiftInitializerSymbol> ownInitializers =
      new CollectingSymbolProcessor<>(null, SwiftPlace.of(symbol, myProject), SwiftDeclarationKind.initializer.asEnumSet());
    symbol.processMembers(ownInitializers, ResolveState.initial());
    List<SwiftInitializerSymbol> initializers = ownInitializers.getCollectedSymbols();
    List<SwiftSymbolResult<SwiftInitializerSymbol>> superInitializers = collectSuperDesignatedInitializers(symbol);
    // A cheap early reject: with two super designated initializers and only one own initializer
    // the class cannot override them all.
    if (superInitializers.size() > initializers.size()) return false;


    // Strategy:
    //   1) treat initializers as same if their param names matches
    //   2) check that super initializers number is no more than normal initializers number
    //   3) check that each normal initializer has corresponding super constraint

    MultiMap<String, SwiftInitializerSymbol> signatureMap =
      ContainerUtil.groupBy(initializers, initializer -> buildInitializerSignatureString(initializer));

    MultiMap<String, SwiftSymbolResult<SwiftInitializerSymbol>> superSignatureMap =
      ContainerUtil.groupBy(superInitializers, superInitializer -> buildInitializerSignatureString(superInitializer.getSymbol()));

    // Super keys come first and the set drops duplicates; a key present only among own
    // initializers has zero super entries and always passes.
    Set<String> allSignatures = new LinkedHashSet<>(superSignatureMap.keySet());
    allSignatures.addAll(signatureMap.keySet());

    for (String key : allSignatures) {
      Collection<SwiftInitializerSymbol> signatures = signatureMap.get(key);
      Collection<SwiftSymbolResult<SwiftInitializerSymbol>> superSignatures = superSignatureMap.get(key);
      // For key "x:" with one own and two super initializers the counts alone already fail.
      if(signatures.size() < superSignatures.size()) {
        return false;
      }
    }

    SwiftContext context = SwiftContext.of(symbol, myProject);
    SwiftInheritanceService inheritanceService = SwiftInheritanceService.getInstance(context);
    // Each own initializer removes at most one super initializer it overrides, so two super ones
    // with the same labels need two overriding own ones.
    for (String key : signatureMap.keySet()) {
      Collection<SwiftInitializerSymbol> signatures = signatureMap.get(key);
      Collection<SwiftSymbolResult<SwiftInitializerSymbol>> superSignatures = superSignatureMap.get(key);

      Iterator<SwiftInitializerSymbol> iterator = signatures.iterator();
      while (iterator.hasNext()) {
        SwiftInitializerSymbol initializer = iterator.next();

        // Check if this initializer is an override constraint for any super initializer
        Iterator<SwiftSymbolResult<SwiftInitializerSymbol>> superIterator = superSignatures.iterator();
        while (superIterator.hasNext()) {
          SwiftSymbolResult<SwiftInitializerSymbol> superInitializerResult = superIterator.next();
          if(inheritanceService.checkInheriting(superInitializerResult.getSymbol(), initializer, symbol)) {
            // Removing from the grouped collection ensures a matched super initializer cannot be
            // claimed again by another own initializer.
            superIterator.remove();
            break;
          }
        }
      }
      if(!superSignatures.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only the first listed supertype is taken as the superclass; when it does not resolve to a
   * class, as with a protocol, there are no super designated initializers.
   */
  @NotNull
  private List<SwiftSymbolResult<SwiftInitializerSymbol>> collectSuperDesignatedInitializers(@NotNull SwiftClassSymbol symbol) {
    List<SwiftClassType> superTypes = symbol.getSuperTypes(myProject);
    if (superTypes.isEmpty()) return Collections.emptyList();

    SwiftResolveResult<? extends SwiftTypeSymbol> superResult = SwiftTypeUtil.resolveSymbolResult(superTypes.get(0));
    SwiftTypeSymbol firstSuperType = superResult.getSymbol();
    if (!(firstSuperType instanceof SwiftClassSymbol)) return Collections.emptyList();

    // The superclass's substitutor is passed on so generic superclass parameters appear
    // substituted in the collected results.
    return collectAllDesignatedInitializers(((SwiftClassSymbol)firstSuperType), superResult.getSubstitutor());
  }

  /**
   * Joins external parameter labels, each followed by a colon, ignoring types: init(name:age:)
   * gives "name:age:", so initializers differing only in parameter types share one key.
   */
  @NotNull
  private static String buildInitializerSignatureString(@NotNull SwiftInitializerSymbol dom) {
    List<SwiftFunctionDomainType.ParameterItem> params = dom.getSwiftDeclaredType().getDomain().getItems();
    StringBuilder buffer = new StringBuilder();
    for (SwiftFunctionDomainType.ParameterItem param : params) {
      buffer.append(param.getExternalName()).append(':');
    }
    return buffer.toString();
  }

  /**
   * Collects designated initializers of the class and continues to its superclass only while a
   * class contributed none and has all stored properties defaulted, which is when it would inherit
   * its superclass's designated ones.
   */
  @NotNull
  private List<SwiftSymbolResult<SwiftInitializerSymbol>> collectAllDesignatedInitializers(@NotNull SwiftClassSymbol symbol,
                                                                                           @NotNull SwiftSubstitutor substitutor) {
    SwiftPlace context = SwiftPlace.of(symbol, myProject);

    List<SwiftSymbolResult<SwiftInitializerSymbol>> list = new ArrayList<>();
    SwiftAbstractSymbolProcessor<SwiftInitializerSymbol>
      designatedInitializerProcessor = new MyDesignatedInitializerProcessor(list, context);

    SwiftSuperTypesWalker
      walker = new SwiftSuperTypesWalker(context, (s, t) -> {
      // Comparing sizes before and after tells whether this class contributed any designated
      // initializer; returning false ends the walk, whose own result is ignored.
      int oldSize = list.size();
      SwiftProcessSymbols.processClassOwnMembers(s, designatedInitializerProcessor, t);
      return list.size() == oldSize && allStoredPropertiesHaveDefaultValue(s);
    }).onlyClasses();
    walker.walk(symbol, substitutor.asResolveState());
    return list;
  }

  /**
   * Parameters follow declaration order by source offset, and the access level is the minimum of
   * INTERNAL and every collected property's level.
   */
  @NotNull
  public SwiftInitializerSymbol buildAllPropertiesInitializer(@NotNull SwiftTypeSymbol symbol) {
    List<SwiftVariableSymbol> propertySymbols = collectPropertiesToInitialize(symbol);
    propertySymbols.sort(Comparator.comparingInt(OCSymbol::getOffset));

    // Specific case for initializers
    // Example:
    //   private struct Foo {
    //     public private(set) var x = ""
    //   }
    // mutation of x is internal so can't be `public`
    SwiftAccessLevel minimumGetterAccessLevel = propertySymbols.stream()
      .map(SwiftAccessControlUtils::getAccessLevel)
      .reduce(SwiftAccessLevel.INTERNAL, SwiftAccessControlUtils::min);

    return buildSwiftInitializer(symbol, propertySymbols, minimumGetterAccessLevel);
  }

  /**
   * Selects the properties that become member-wise parameters: never synthetic or static ones, a
   * let only when uninitialized, a var unless it is a computed property.
   */
  @NotNull
  public List<SwiftVariableSymbol> collectPropertiesToInitialize(@NotNull SwiftTypeSymbol type) {
    CollectingSymbolProcessor<SwiftVariableSymbol> collector = new CollectingSymbolProcessor<>(
      null,
      SwiftPlace.of(type, myProject),
      SwiftDeclarationKind.property.asEnumSet(),
      symbol -> {
        if (symbol.isSynthetic() || symbol.isStatic()) {
          return false;
        }
        // The wrapper check returns a Boolean that may be null; only an explicit FALSE, together
        // with the access test, drops the property, so an unknown answer keeps it.
        if (SwiftPropertyWrapperUtil.isWrappedValueUninitialized(symbol, myProject) == Boolean.FALSE &&
            SwiftAccessControlUtils.getAccessLevel(symbol).compareTo(SwiftAccessLevel.INTERNAL) < 0) {
          return false;
        }
        // Under this rule let a = 1 is left out, while let b: Int, var c = 0 and var d: Int all
        // become parameters; a computed var is dropped.
        return symbol.isLet() ? symbol.isUninitialized() : !(symbol instanceof SwiftPropertySymbol && ((SwiftPropertySymbol)symbol).isComputed());
      });
    type.processMembers(collector, ResolveState.initial());
    return collector.getCollectedSymbols();
  }

  /**
   * Creates a default-flagged, non-failable init whose parameters are the given properties in list
   * order, so callers decide the order and the access level.
   */
  @NotNull
  public SwiftInitializerSymbol buildSwiftInitializer(@NotNull SwiftTypeSymbol symbol,
                                                      @NotNull List<SwiftVariableSymbol> properties,
                                                      @NotNull SwiftAccessLevel accessLevel) {
    SwiftSyntheticInitializerSymbolImpl init = createSyntheticInitializerWithoutType(symbol, true, accessLevel);
    init.setDeclaredType(createInitializerType(init, SwiftTypeFactory.getInstance().createDomainType(properties), SwiftFailableStatus.none));
    return init;
  }

  /**
   * Builds an open init(_nsError:) taking Foundation's NSError, for error enum classes.
   */
  private SwiftInitializerSymbol buildNSErrorInitializer(@NotNull SwiftTypeSymbol symbol) {
    SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
    SwiftType nsErrorType = typeFactory.createClassType(SwiftCommonClassNames.foundationNSError, SwiftContext.of(symbol, myProject));
    SwiftSyntheticInitializerSymbolImpl initializer = createSyntheticInitializerWithoutType(symbol, false, SwiftAccessLevel.OPEN);

    SymbolProps nsErrorParameterProps =
      new SymbolProps(symbol.getProjectFile(), "_nsError", symbol.getOffset(), SwiftAttributesInfo.EMPTY, null);
    SwiftGlobalParameterSymbol nsErrorParameter = new SwiftGlobalParameterSymbol(
      nsErrorParameterProps, initializer, new TypeAnnotationInfo(nsErrorType), SwiftParameterNameInfo.create("_nsError", null, true));

    SwiftFunctionDomainType domain = typeFactory.createDomainTypeOfItems(Collections.singletonList(nsErrorParameter));
    SwiftFunctionType functionType = createInitializerType(initializer, domain, SwiftFailableStatus.none);
    initializer.setDeclaredType(functionType);
    return initializer;
  }

  /**
   * Builds an open init(code:userInfo:), where code has the class's code type and userInfo a
   * dictionary from String to Any.
   */
  private SwiftInitializerSymbol buildCodeAndUserInfoInitializer(@NotNull SwiftObjcErrorEnumClassSymbol classSymbol) {
    SwiftSyntheticInitializerSymbolImpl initializer = createSyntheticInitializerWithoutType(classSymbol, false, SwiftAccessLevel.OPEN);
    SwiftGlobalParameterSymbol codeParameter = createCodeParameterSymbol(classSymbol, initializer);
    SwiftGlobalParameterSymbol userInfoParameter = createUserInfoParameterSymbol(classSymbol, initializer);
    SwiftFunctionDomainType domain =
      SwiftTypeFactory.getInstance().createDomainTypeOfItems(Arrays.asList(codeParameter, userInfoParameter));
    SwiftFunctionType functionType = createInitializerType(initializer, domain, SwiftFailableStatus.none);
    initializer.setDeclaredType(functionType);
    return initializer;
  }

  @NotNull
  private SwiftGlobalParameterSymbol createUserInfoParameterSymbol(@NotNull SwiftTypeSymbol classSymbol,
                                                                   @NotNull SwiftInitializerSymbol initializer) {
    SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
    SwiftContext context = SwiftContext.of(classSymbol, myProject);
    SwiftType stringType = typeFactory.createClassType(SwiftCommonClassNames.swiftString, context);
    SwiftType stringToAnyDict = SwiftDictionaryTypeImpl.createMaybeDictionaryType(stringType, SwiftType.ANY, context);

    SymbolProps props = new SymbolProps(classSymbol.getProjectFile(), "userInfo", classSymbol.getOffset(), SwiftAttributesInfo.EMPTY, null);
    // Unlike code, userInfo pairs its type with DefaultInitializerInfo.INSTANCE as its initializer
    // part.
    TypeAnnotationAndInitializerInfo typeInfo = new TypeAnnotationAndInitializerInfo(stringToAnyDict, DefaultInitializerInfo.INSTANCE);
    SwiftParameterNameInfo nameInfo = SwiftParameterNameInfo.create("userInfo", null, true);
    return new SwiftGlobalParameterSymbol(props, initializer, typeInfo, nameInfo);
  }

  @NotNull
  private SwiftGlobalParameterSymbol createCodeParameterSymbol(@NotNull SwiftObjcErrorEnumClassSymbol classSymbol,
                                                               @NotNull SwiftInitializerSymbol initializer) {
    SymbolProps props = new SymbolProps(classSymbol.getProjectFile(), "code", classSymbol.getOffset(), SwiftAttributesInfo.EMPTY, null);
    TypeAnnotationInfo typeInfo = new TypeAnnotationInfo(classSymbol.getCodeClassType());
    SwiftParameterNameInfo nameInfo = SwiftParameterNameInfo.create("code", null, false);
    return new SwiftGlobalParameterSymbol(props, initializer, typeInfo, nameInfo);
  }

  /**
   * Appends every non-convenience initializer it sees, with the substitutor from the state and
   * marked valid; it always returns true, so a class's whole member list is scanned.
   */
  private static class MyDesignatedInitializerProcessor extends SwiftAbstractSymbolProcessor<SwiftInitializerSymbol> {
    private final List<SwiftSymbolResult<SwiftInitializerSymbol>> myList;

    MyDesignatedInitializerProcessor(List<SwiftSymbolResult<SwiftInitializerSymbol>> list, @NotNull SwiftPlace context) {
      super(null, context, SwiftDeclarationKind.initializer.asEnumSet());
      myList = list;
    }

    @Override
    protected boolean processImpl(@NotNull SwiftInitializerSymbol symbol, @NotNull ResolveState state) {
      if (!symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
        myList.add(SwiftSymbolResult.create(symbol, SwiftResolveStateUtil.getSubstitutor(state), SwiftResolveResult.Validity.VALID));
      }
      return true;
    }
  }

  /**
   * Visited subclass-first along the class chain; each class's inheritance kind, decided after its
   * members are processed, controls whether and how the next superclass is handled.
   */
  private class MySuperClassWalker implements SymbolStateProcessor {
    private final MyInitializerProcessor myInitializerProcessor;
    private boolean myPlannedExit = false;
    private boolean myProcessNextClass = true;
    private boolean mySkipDesignatedInitializersFromSuperClass = false;
    boolean myHasDesignatedInitializers = false;


    MySuperClassWalker(@NotNull SwiftSymbolProcessor processor) {
      myInitializerProcessor = new MyInitializerProcessor(processor);
    }

    @Override
    public boolean process(@NotNull SwiftTypeSymbol symbol, @NotNull ResolveState state) {
      boolean isClass = symbol.getDeclarationKind() == SwiftDeclarationKind.classDeclaration;
      // A class reached after a no decision ends the walk; the planned-exit flag lets
      // processClassInitializers tell this stop apart from a stop by the caller.
      if (isClass && !myProcessNextClass) {
        myPlannedExit = true;
        return false;
      }
      // Members are processed with the skip setting left by the previous, lower class, so a
      // class's own designated initializers are never dropped by its own decision.
      if (!symbol.processMembers(myInitializerProcessor, state)) {
        return false;
      }
      if (isClass) {
        InheritsSuperInits inheritanceKind = inheritsSuperInitializers((SwiftClassSymbol)symbol);
        // For class B: A that declares a designated init yet does not override all of A's, the
        // kind is no, and A is never visited.
        myProcessNextClass = inheritanceKind != InheritsSuperInits.no;
        if (inheritanceKind == InheritsSuperInits.onlyDynamicInits) {
          mySkipDesignatedInitializersFromSuperClass = false;
        }
        else if (inheritanceKind == InheritsSuperInits.onlyConvenienceInits) {
          mySkipDesignatedInitializersFromSuperClass = true;
        }
      }

      return true;
    }

    public boolean isPlannedExit() {
      return myPlannedExit;
    }

    public boolean hasDesignatedInitializers() {
      return myHasDesignatedInitializers;
    }

    private class MyInitializerProcessor extends SwiftDelegatingProcessor<SwiftInitializerSymbol> {

      MyInitializerProcessor(SwiftSymbolProcessor processor) {
        super(processor);
      }

      @Override
      protected boolean processImpl(@NotNull SwiftInitializerSymbol initializer, @NotNull ResolveState state) {
        // Convenience initializers always pass through; designated ones from class types are
        // dropped while skipping is on and otherwise mark that a designated initializer was seen.
        if (!initializer.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
          if (initializer.getContainingTypeSymbol() instanceof SwiftClassSymbol) {
            if (mySkipDesignatedInitializersFromSuperClass) {
              return true;
            }
            myHasDesignatedInitializers = true;
          }
        }
        return super.processImpl(initializer, state);
      }
    }
  }
}
