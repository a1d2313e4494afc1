/*
 * Builds the Objective-C view of Swift callables and accessors: selector parts with parameter
 * declarators, completion-handler block types, error out-parameters and getter/setter/subscript
 * names. buildSelector drives the main path: it takes the method name and any explicit part names
 * from a renamed @objc attribute, fills the remaining names from Swift external labels, and emits
 * one selector part per parameter. For throwing methods it inserts an NSError** part at the index
 * from getErrorParameterIndex, and for async methods it appends a completion-handler block part.
 * Parameter types come from buildObjcType or a lazy wrapper, and any failure yields null for the
 * whole selector. The only shared state is the two constant NSError pointer types, and the service
 * is obtained per application through getInstance.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.ComplexTextRange;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.SelectorPartSymbolImpl;
import com.jetbrains.cidr.lang.types.OCBlockPointerType;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCNullability;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.SwiftThrowKind;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeConverter;
import com.jetbrains.swift.symbols.swiftoc.naming.PrepositionKind;
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcNameConverterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Service that builds OC symbols based on Swift elements.
 * These symbols are necessary to build an objective-c facade of swift file
 */
@Service
public final class OCSwiftBuildingService {
  /**
   * Single-pointer NSError, used as the last argument of a completion-handler block when the async
   * method also throws.
   */
  private final OCType NS_ERROR_POINTER = OCPointerType.to(OCReferenceType.fromText("NSError"));
  /**
   * Double-pointer NSError, the out-parameter type of the error selector part of a synchronous
   * throwing method.
   */
  private final OCType NS_ERROR_POINTER_POINTER = OCPointerType.to(OCReferenceType.fromText("NSError"), 2);

  public static OCSwiftBuildingService getInstance() {
    return ApplicationManager.getApplication().getService(OCSwiftBuildingService.class);
  }

  /**
   * Builds a selector part for an error parameter if a swift method is "throws"
   *
   * @param methodSymbol a symbol of a swift method
   * @param firstPart    a flag indicating if an appended selector part will be the first one
   * @param parameterName a non-null name if one was specified explicitly,
   *                      null if it needs to be inferred based on methodName
   */
  @NotNull
  private OCMethodSymbol.SelectorPartSymbol buildErrorSelectorPart(@NotNull SwiftCallableSymbol methodSymbol,
                                                                   @NotNull String methodName,
                                                                   boolean firstPart,
                                                                   @Nullable String parameterName) {
    // There is no Swift parameter behind this declarator, so it is named "error", typed NSError**,
    // and placed at the method's own offset with no attributes or scope.
    OCDeclaratorSymbol paramDeclarator = new OCSwiftDeclaratorSymbol(methodSymbol.getContainingFile(),
                                                                     methodSymbol.getComplexOffset(),
                                                                     null,
                                                                     OCQualifiedName.interned("error"),
                                                                     Collections.emptyList(),
                                                                     NS_ERROR_POINTER_POINTER,
                                                                     OCSymbolKind.PARAMETER,
                                                                     null,
                                                                     Collections.emptyList(),
                                                                     0, 0, null, null);
    // An explicit name only gets ":" appended. Example: method "load" as the first part gives
    // "loadAndReturnError:", and in any later position it gives "error:".
    if (parameterName == null) {
      // NB: foo()       would convert to -fooAndReturnError:(NSError **) error
      //     foo(_ bar:) would convert to -foo:(Bar)bar error:(NSError **) error
      parameterName = firstPart ? methodName + "AndReturnError" : "error";
    }
    return new SelectorPartSymbolImpl(paramDeclarator, parameterName + ":");
  }

  /**
   * Builds a selector part for a completion handler parameter if a swift method is "async"
   *
   * @param method a symbol of a swift method
   * @param isFirst a flag indicating if an appended selector part will be the first one
   * @param parameterName non-null name if one was specified explicitly,
   *                      null if it needs to be inferred based on methodName
   * @param project used to declare ObjC classes and types
   */
  @NotNull
  private OCMethodSymbol.SelectorPartSymbol buildCompletionHandlerSelectorPart(@NotNull SwiftCallableSymbol method,
                                                                               @NotNull String methodName,
                                                                               boolean isFirst,
                                                                               @Nullable String parameterName,
                                                                               @NotNull Project project) {
    // Any throw kind other than NONE adds an NSError* argument to the handler block, even though
    // buildSelector suppresses the separate error part for async methods.
    boolean isThrows = method.getThrowKind() != SwiftThrowKind.NONE;
    SwiftType returnType = method.getSwiftDeclaredType().getImage();
    OCType parameterType = getCompletionHandlerType(isThrows, returnType, project);
    OCDeclaratorSymbol parameter = new OCSwiftDeclaratorSymbol(
      method.getContainingFile(),
      method.getComplexOffset(),
      null,
      OCQualifiedName.interned("completionHandler"),
      Collections.emptyList(),
      parameterType,
      OCSymbolKind.PARAMETER,
      null, Collections.emptyList(), 0, 0, null, null);
    // getCompletionHandlerSelectorName already ends with a colon, so only an explicit name needs
    // ":" added here.
    if (parameterName == null) {
      parameterName = getCompletionHandlerSelectorName(methodName, isFirst);
    }
    else {
      parameterName = parameterName + ":";
    }
    return new SelectorPartSymbolImpl(parameter, parameterName);
  }

  /**
   * Maps the Swift return type to the handler block's arguments: Void adds none, a tuple adds one
   * per element in order, and any other type adds one. Throwing appends NSError* last. Example: an
   * async throwing method returning (A, B) yields a nullable void-returning block taking A, B and
   * NSError*.
   */
  public @NotNull OCType getCompletionHandlerType(boolean isThrows, @NotNull SwiftType returnType, @NotNull Project project) {
    List<OCType> handlerParameters = new ArrayList<>();
    // This is a reference comparison against the shared VOID instance.
    if (returnType != SwiftType.VOID) {
      if (returnType instanceof SwiftTupleType) {
        for (SwiftSequencedType.Item item : ((SwiftTupleType)returnType).getItems()) {
          handlerParameters.add(buildObjcType(item.getSwiftType(), project));
        }
      }
      else {
        handlerParameters.add(buildObjcType(returnType, project));
      }
    }
    if (isThrows) handlerParameters.add(NS_ERROR_POINTER);

    return OCBlockPointerType.blockPtr(new OCFunctionType(OCVoidType.instance(), handlerParameters), null, OCNullability.NULLABLE, false, false);
  }

  /**
   * Example: "fetch" as the first part gives "fetchWithCompletionHandler:", otherwise the result
   * is "completionHandler:".
   */
  public static @NotNull String getCompletionHandlerSelectorName(@NotNull String methodName, boolean isFirst) {
    return isFirst ? methodName + "WithCompletionHandler:" : "completionHandler:";
  }

  /**
   * Builds an objective-c representation of a method for objective-c world.
   * Builds a set of {@link com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol.SelectorPartSymbol} based on swift function
   * and attributes that exist on this function.
   *
   * @return Returns null if build fails
   */
  public @Nullable List<OCMethodSymbol.SelectorPartSymbol> buildSelector(@NotNull String methodName,
                                                                        @NotNull SwiftCallableSymbol methodSymbol,
                                                                        @NotNull Project project) {
    SwiftFunctionType type = methodSymbol.getSwiftDeclaredType();
    SwiftFunctionDomainType domain = type.getDomain();
    List<SwiftFunctionDomainType.ParameterItem> parameters = domain.getItems();
    boolean isAsync = methodSymbol.isAsync();
    // Async takes precedence, so an async throwing method gets no NSError** part. Its error is
    // reported through the completion handler's NSError* argument instead.
    boolean isThrows = !isAsync && methodSymbol.getThrowKind() != SwiftThrowKind.NONE;

    List<String> parameterNames = new ArrayList<>();
    SwiftSymbolAttributeObjc objc = methodSymbol.getSwiftAttributes().getObjcAttribute();
    // With a renamed @objc attribute, its name replaces the Swift method name and its signature
    // supplies the part names in order.
    boolean hasObjcName = objc != null && objc.isRenamed();
    if (hasObjcName) {
      methodName = Objects.requireNonNull(objc.getObjcName());
      parameterNames.addAll(objc.getObjcSignature());
      // Clearing the first entry makes the first parameter's part become just methodName + ":".
      // This requires the signature to have at least one entry, or set(0) throws.
      parameterNames.set(0, null);
    }

    // With no parameters the result is a single part. Under a rename the explicit method name is
    // passed on, so an error part becomes methodName + ":" rather than the "AndReturnError" form.
    if (parameters.isEmpty()) {
      String parameterName = hasObjcName ? methodName : null;
      if (isThrows) {
        return Collections.singletonList(buildErrorSelectorPart(methodSymbol, methodName, true, parameterName));
      }
      if (isAsync) {
        return Collections.singletonList(buildCompletionHandlerSelectorPart(methodSymbol, methodName, true, parameterName, project));
      }
      // A plain unary selector: no declarator and no colon.
      return Collections.singletonList(new SelectorPartSymbolImpl(null, methodName));
    }

    // Names missing from the @objc signature, or all names when there is no rename, are filled
    // from the Swift external labels. Each is null when a label is absent or the symbol is not a
    // parameter symbol.
    int expectedParametersAmount = parameters.size();
    if (parameterNames.size() < expectedParametersAmount) {
      List<SwiftFunctionDomainType.ParameterItem> parametersToAdd = parameters.subList(parameterNames.size(), parameters.size());
      parameterNames.addAll(ContainerUtil.map(parametersToAdd, item -> getSymbolExternalParameterName(item.getResolveResult().getSymbol())));
    }

    List<OCMethodSymbol.SelectorPartSymbol> selectors = new ArrayList<>();
    // The error part goes before the run of trailing function-typed parameters. Example: with
    // parameters (Int, closure), errorIndex is 1, so the order becomes Int part, error part,
    // closure part.
    int errorIndex = isThrows ? getErrorParameterIndex(parameters) : -1;

    // i counts emitted parts rather than parameters. It serves both as the "first part" flag and
    // as the position compared with errorIndex.
    int i = 0;
    Iterator<String> parameterNameIterator = parameterNames.iterator();
    // When every parameter is a closure, the error part comes first and takes the "AndReturnError"
    // form. It consumes an explicit name only when the signature listed more names than there are
    // parameters.
    if (errorIndex == 0) {
      selectors.add(buildErrorSelectorPart(
        methodSymbol, methodName, true,
        parameterNames.size() == expectedParametersAmount ? null : parameterNameIterator.next()
      ));
      i++;
    }

    for (SwiftFunctionDomainType.ParameterItem parameter : parameters) {
      SwiftSymbol parameterSymbol = parameter.getResolveResult().getSymbol();
      assert parameterSymbol != null;
      // The iterator has at least one name per parameter because of the padding above, so next()
      // does not run out inside this loop.
      String selectorName = buildSelectorPartName(methodName, i == 0, parameterNameIterator.next());

      OCMethodSymbol.SelectorPartSymbol selectorPartSymbol = buildSelectorPart(methodSymbol, parameterSymbol, selectorName, project);
      // If any parameter type cannot be built, the whole selector fails with null.
      if (selectorPartSymbol == null) {
        return null;
      }
      selectors.add(selectorPartSymbol);

      // After the part at position errorIndex-1 is emitted, the error part follows. The extra
      // increment keeps i equal to the number of parts, so the comparison cannot match again.
      if (++i == errorIndex) {
        selectors.add(buildErrorSelectorPart(
          methodSymbol, methodName, false,
          parameterNames.size() == expectedParametersAmount ? null : parameterNameIterator.next()
        ));
        i++;
      }
    }
    // The completion-handler part is always last. It takes an explicit name only when the @objc
    // signature has one beyond the parameters.
    if (isAsync) {
      selectors.add(buildCompletionHandlerSelectorPart(
        methodSymbol, methodName, false,
        parameterNames.size() == expectedParametersAmount ? null : parameterNameIterator.next(), project)
      );
    }
    return selectors;
  }

  /**
   * Only parameter symbols carry a label. Anything else, including null, gives null.
   */
  public @Nullable String getSymbolExternalParameterName(@Nullable SwiftSymbol parameterSymbol) {
    return parameterSymbol instanceof SwiftParameterSymbol ? ((SwiftParameterSymbol)parameterSymbol).getNameInfo().getExternalName() : null;
  }

  /** Takes into account that the error param goes before all trailing closure params */
  public @Nullable Integer getErrorParameterIndex(@NotNull SwiftCallableSymbol symbol) {
    // Returns null for non-throwing callables so that callers can tell "no error part" apart from
    // index 0.
    if (symbol.getThrowKind() == SwiftThrowKind.NONE) return null;
    return getErrorParameterIndex(symbol.getSwiftDeclaredType().getDomain().getItems());
  }

  /** Takes into account that the error param goes before all trailing closure params */
  private int getErrorParameterIndex(List<SwiftFunctionDomainType.ParameterItem> items) {
    return getErrorParameterIndex(items, item -> item.getSwiftType());
  }

  /** Takes into account that the error param goes before all trailing closure params */
  public <T> int getErrorParameterIndex(@NotNull List<T> items, @NotNull Function<T, SwiftType> typeFunction) {
    // Walks back from the end while items are Swift function types and returns the index of the
    // first trailing closure. Examples: [Int, f, g] gives 1, [f] gives 0, [Int] gives 1, and an
    // empty list gives 0.
    int i = items.size();
    for (; i > 0; --i)
      if (!(typeFunction.apply(items.get(i - 1)) instanceof SwiftFunctionType))
        break;
    return i;
  }

  public @Nullable OCType buildObjcType(@Nullable SwiftType type, @NotNull Project project) {
    if (type == null) return null;
    // visitClassType returns false. When the visit of the whole type yields false, conversion is
    // deferred to OCSwiftLazyType; otherwise the type is converted eagerly by
    // OCTypeSwiftTypeConverter.
    if (!type.accept(new SwiftRecursiveTypeVisitor() {
      @Override
      public Boolean visitClassType(@NotNull SwiftClassType type) {
        return false;
      }
    })) {
      return new OCSwiftLazyType(type, project);
    } else {
      return type.accept(new OCTypeSwiftTypeConverter(project));
    }
  }

  @NlsSafe
  public @NotNull String buildSelectorPartName(@NotNull String methodName,
                                               boolean isFirstParameter,
                                               @Nullable String parameterName) {
    // A null label means the parameter has no external name in the selector.
    boolean hasExternalName = parameterName != null;
    if (isFirstParameter) {
      if (hasExternalName) {
        // "With" is inserted only when neither the label's first word nor the method name's last
        // word is a preposition kind. Example: "greet" with label "person" gives
        // "greetWithPerson:", assuming neither word is a preposition.
        boolean shouldAddWith = PrepositionKind.get(SwiftObjcNameConverterUtil.getFirstWord(parameterName)) == PrepositionKind.None &&
                                PrepositionKind.get(SwiftObjcNameConverterUtil.getLastWord(methodName)) == PrepositionKind.None;
        return methodName + (shouldAddWith ? "With" : "") + StringUtil.capitalize(parameterName) + ":";
      }
      return methodName + ":";
    } else {
      // Later parts use the label followed by ":", or a bare ":" when there is no label.
      return hasExternalName ? parameterName + ":" : ":";
    }
  }

  /**
   * Returns null when the parameter type cannot be built. The declarator uses the parameter's own
   * offset, internal name, attributes and scope, but the method's file.
   */
  @Nullable SelectorPartSymbolImpl buildSelectorPart(@NotNull SwiftCallableSymbol methodSymbol,
                                                     @NotNull SwiftSymbol parameterSymbol,
                                                     @NotNull String selectorName,
                                                     @NotNull Project project) {
    OCType objcType = buildSymbolType(parameterSymbol, project);
    if (objcType == null) return null;
    String internalParameterName = getSymbolInternalParameterName(parameterSymbol);

    OCDeclaratorSymbol ocParameter = new OCSwiftDeclaratorSymbol(methodSymbol.getContainingFile(),
                                                                 parameterSymbol.getComplexOffset(),
                                                                 null,
                                                                 OCQualifiedName.interned(internalParameterName),
                                                                 parameterSymbol.getAttributes(),
                                                                 objcType,
                                                                 OCSymbolKind.PARAMETER,
                                                                 null,
                                                                 Collections.emptyList(),
                                                                 0,
                                                                 0,
                                                                 getComplexScope(parameterSymbol),
                                                                 null);
    return new SelectorPartSymbolImpl(ocParameter, selectorName);
  }

  private @Nullable OCType buildSymbolType(@NotNull SwiftSymbol symbol, @NotNull Project project) {
    // Variable symbols are wrapped lazily as themselves. Other symbols are converted from their
    // Swift type, which may yield null.
    return symbol instanceof SwiftVariableSymbol ?
           new OCSwiftLazyType((SwiftVariableSymbol)symbol, project) :
           buildObjcType(symbol.getSwiftType(), project);
  }

  /**
   * For parameter symbols the internal name is the one used inside the body, which may differ from
   * the external label used in the selector.
   */
  private @Nullable static String getSymbolInternalParameterName(@NotNull SwiftSymbol parameterSymbol) {
    if (parameterSymbol instanceof SwiftParameterSymbol) {
      SwiftParameterNameInfo nameInfo = ((SwiftParameterSymbol)parameterSymbol).getNameInfo();
      return nameInfo.getInternalName();
    }
    return parameterSymbol.getName();
  }

  /**
   * Supplies the declarator scope and returns the symbol's scope unchanged.
   */
  @Nullable ComplexTextRange getComplexScope(@NotNull SwiftSymbol symbol) {
    return symbol.getScope();
  }

  /**
   * A Void result becomes BOOL, which suits throwing methods reporting failure through NSError**.
   * Every other type, including null, passes through unchanged.
   */
  public @Nullable OCType adjustErrorReturnType(@Nullable OCType type) {
    if (type instanceof OCVoidType) {
      return OCReferenceType.fromText("BOOL");
    }
    else {
      return type;
    }
  }

  @Nullable
  public String buildObjcFunctionName(@NotNull SwiftCallableSymbol symbol, @NotNull Project project) {
    // Returns null whenever buildSelector does, that is, when some parameter type could not be
    // built.
    List<OCMethodSymbol.SelectorPartSymbol> symbols = buildSelector(symbol.getName(), symbol, project);
    return symbols == null ? null : buildObjcFunctionName(symbols);
  }

  @NotNull
  public String buildObjcFunctionName(@NotNull List<? extends OCMethodSymbol.SelectorPartSymbol> selectors) {
    // Concatenates part names with no separator. Example: "greetWithPerson:" and "age:" give
    // "greetWithPerson:age:".
    return StringUtil.join(selectors, OCMethodSymbol.SelectorPartSymbol::getSelectorName, "");
  }

  public @NotNull List<@NlsSafe String> getModifierObjcName(@NotNull SwiftModifierOwnerSymbol symbol,
                                                            @NotNull Project project,
                                                            @NotNull SwiftModifierInfo.Modifier modifier) {
    // An explicitly renamed @objc attribute on this accessor wins over every derived name.
    SwiftSymbolAttributeObjc attr = symbol.getModifierAttributes(modifier).getObjcAttribute();
    if (attr != null && attr.isRenamed()) {
      return attr.getObjcSignature();
    }


    String name;
    if (symbol instanceof SwiftSubscriptSymbol) {
      // The cast assumes a subscript's Swift type is a function type. A subscript without
      // parameters has no derivable name and returns an empty list.
      List<SwiftFunctionDomainType.ParameterItem> items = ((SwiftFunctionType)((SwiftSubscriptSymbol)symbol).getSwiftType()).getDomain().getItems();
      if (items.isEmpty()) {
        return Collections.emptyList();
      }
      SwiftFunctionDomainType.ParameterItem parameter = items.get(0);
      String parameterTypeName = parameter.getSwiftType().getPresentableText();
      // Only the first parameter's presentable type text decides the form: an integer C-type
      // mirror gives an indexed subscript, and anything else gives a keyed one.
      String suffix = SwiftObjcTypeConverter.isIntegerCTypeMirror(parameterTypeName) ? "atIndexedSubscript" : "forKeyedSubscript";

      if (modifier == SwiftModifierInfo.Modifier.GET) {
        // Getter example: "objectAtIndexedSubscript" as a single part. The setter instead returns
        // two parts, "setObject" and the suffix.
        return Collections.singletonList("object" + StringUtil.capitalize(suffix));
      } else if (modifier == SwiftModifierInfo.Modifier.SET) {
        return List.of("setObject", suffix);
      }
    }

    if (symbol instanceof SwiftVariableSymbol) {
      // The Objective-C name is preferred, with the Swift name as fallback.
      name = symbol.getObjcName(project);
      if (name == null) {
        name = symbol.getName();
      }

      if (modifier == SwiftModifierInfo.Modifier.GET) {
        return Collections.singletonList(name);
      } else if (modifier == SwiftModifierInfo.Modifier.SET) {
        // Example: a property "count" gives getter "count" and setter "setCount".
        return Collections.singletonList("set" + StringUtil.capitalize(name));
      }
    }


    // Other symbol kinds, and modifiers other than GET and SET, produce no name.
    return Collections.emptyList();
  }
}
