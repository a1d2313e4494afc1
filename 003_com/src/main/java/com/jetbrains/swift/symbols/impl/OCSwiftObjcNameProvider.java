package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.ocswift.OCSwiftBuildingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The Objective-C names a Swift method and its parameters get when the method or a parameter's label is renamed: the
 * selector the bridging builds for the method (OCSwiftBuildingService.buildSelector) with the new name put in.
 */
public final class OCSwiftObjcNameProvider {
  private OCSwiftObjcNameProvider() {
  }

  /**
   * The index of the selector part of the Swift parameter at parameterIndex: the parameter's own index, plus one when a
   * throwing method's error part comes before it (the error part goes ahead of the trailing closures).
   */
  public static int parameterIndexWithError(SwiftCallableSymbol symbol, int parameterIndex) {
    if (symbol == null || symbol.isAsync()) return parameterIndex;
    Integer errorIndex = OCSwiftBuildingService.getInstance().getErrorParameterIndex(symbol);
    return errorIndex != null && errorIndex <= parameterIndex ? parameterIndex + 1 : parameterIndex;
  }

  /**
   * The selector part (without its colon) of the parameter at parameterIndex labelled newName: the first part carries
   * the method name ({@code greetWithName}), a later one the label alone; "_" for a later part that loses its label.
   */
  public static String getParameterObjcName(SwiftCallableSymbol symbol, Project project, String newName, int parameterIndex) {
    String label = "_".equals(newName) || newName.isEmpty() ? null : newName;
    boolean first = parameterIndexWithError(symbol, parameterIndex) == 0;
    String part = OCSwiftBuildingService.getInstance().buildSelectorPartName(getObjcMethodName(symbol), first, label);
    String name = part.endsWith(":") ? part.substring(0, part.length() - 1) : part;
    return name.isEmpty() ? "_" : name;
  }

  /** The first selector part (without its colon) of the method renamed to newName; newName when no selector can be built. */
  public static String getMethodShortObjcName(SwiftCallableSymbol symbol, Project project, String newName) {
    List<OCMethodSymbol.SelectorPartSymbol> selectors = OCSwiftBuildingService.getInstance().buildSelector(newName, symbol, project);
    if (selectors == null || selectors.isEmpty()) return newName;
    String first = selectors.get(0).getSelectorName();
    return first.endsWith(":") ? first.substring(0, first.length() - 1) : first;
  }

  /** The whole selector of the method renamed to newName ({@code hello:times:}); null when no selector can be built. */
  public static String getMethodObjcName(SwiftCallableSymbol symbol, Project project, String newName) {
    List<OCMethodSymbol.SelectorPartSymbol> selectors = OCSwiftBuildingService.getInstance().buildSelector(newName, symbol, project);
    return selectors == null ? null : OCSwiftBuildingService.getInstance().buildObjcFunctionName(selectors);
  }

  /** The whole selector of the method when the parameter at parameterIndex is labelled newName; null when none can be built. */
  public static String getMethodObjcName(SwiftCallableSymbol symbol, Project project, String newName, int parameterIndex) {
    OCSwiftBuildingService service = OCSwiftBuildingService.getInstance();
    List<OCMethodSymbol.SelectorPartSymbol> selectors = service.buildSelector(symbol.getName(), symbol, project);
    if (selectors == null) return null;
    int index = parameterIndexWithError(symbol, parameterIndex);
    List<String> parts = new ArrayList<>();
    for (int i = 0; i < selectors.size(); i++) {
      if (i != index) {
        parts.add(selectors.get(i).getSelectorName());
        continue;
      }
      String part = getParameterObjcName(symbol, project, newName, parameterIndex);
      parts.add("_".equals(part) ? ":" : part + ":");
    }
    return String.join("", parts);
  }

  /** The method's Objective-C base name: the explicit {@code @objc} name, else the Swift name. */
  private static String getObjcMethodName(SwiftCallableSymbol symbol) {
    if (symbol == null) return "";
    SwiftSymbolAttributeObjc objc = symbol.getSwiftAttributes().getObjcAttribute();
    if (objc != null && objc.isRenamed() && objc.getObjcName() != null) return objc.getObjcName();
    return symbol.getName();
  }
}
