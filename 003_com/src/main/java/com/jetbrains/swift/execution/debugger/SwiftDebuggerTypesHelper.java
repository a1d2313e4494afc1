/*
 * Answers the debugger's type questions for Swift values by re-parsing names and expressions as
 * Swift code fragments at the paused source position. For member values, findSymbolIfSwift splits
 * a runtime type name into a module and a class, finds that class in the workspace configurations
 * for the context file, and looks up the named property. computeSourcePosition, resolveProperty
 * and isNullableType all build on that lookup. isCastRequired compares a parsed expression's
 * static type with a runtime type name, and bitCast builds the Swift text for a raw pointer cast.
 */
package com.jetbrains.swift.execution.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrMemberValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.swift.codeinsight.resolve.SwiftProcessSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftTypedElement;
import com.jetbrains.swift.psi.impl.SwiftCodeFragment;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDebuggerTypesHelper extends CidrDebuggerTypesHelper {
  public SwiftDebuggerTypesHelper(CidrDebugProcess process) {
    super(process);
  }

  @Nullable
  @Override
  protected OCReference<?> createReferenceFromText(@NotNull LLValue var, @NotNull PsiElement context) {
    // Walks up to the nearest Swift PSI ancestor, parses the variable name as a fragment there and
    // returns the first reference expression in it. Returns null if there is no valid Swift
    // ancestor.
    SwiftPsiElement contextToPG =
      PsiTreeUtil.getParentOfType(context, SwiftPsiElement.class);
    if (contextToPG != null && contextToPG.isValid()) {
      SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(contextToPG);
      SwiftCodeFragment fragment = factory.expressionOrStatementsCodeFragment(var.getName(), contextToPG, false, false);
      return PsiTreeUtil.findChildOfType(fragment, SwiftReferenceExpression.class);
    }
    return null;
  }

  @Override
  @Nullable
  public Boolean isImplicitContextVariable(@NotNull XSourcePosition position, @NotNull LLValue var) {
    // Only a variable literally named self counts as implicit; the position is not consulted and
    // the result is never null.
    return var.getName().equals("self");
  }

  @Override
  @Nullable
  public XSourcePosition computeSourcePosition(@NotNull CidrMemberValue value) {
    Pair<Boolean, SwiftMemberSymbol> info = findSymbolIfSwift(value, null);
    // Returns null both when the type name is not module-qualified and when no matching property
    // symbol is found.
    return info.first ? createPosition(info) : null;
  }

  @Override
  @Nullable
  public XSourcePosition resolveProperty(@NotNull CidrMemberValue value, @Nullable String dynamicTypeName) {
    Pair<Boolean, SwiftMemberSymbol> info = findSymbolIfSwift(value, dynamicTypeName);
    return info.first ? createPosition(info) : null;
  }

  @Override
  @Nullable
  public Boolean isNullableType(@NotNull CidrMemberValue value, @Nullable String dynamicTypeName) {
    Pair<Boolean, SwiftMemberSymbol> memberInfo = findSymbolIfSwift(value, dynamicTypeName);
    SwiftMemberSymbol symbol = memberInfo.second;
    SwiftType type = symbol != null ? symbol.getSwiftType() : null;
    // Ignores the pair's flag: an unknown symbol or type gives null, otherwise the result is true
    // only for an optional property type.
    return type == null ? null : type instanceof SwiftOptionalType;
  }


  @NotNull
  private Pair<Boolean, SwiftMemberSymbol> findSymbolIfSwift(@NotNull CidrMemberValue value, @Nullable String dynamicTypeName) {
    XSourcePosition pos = value.getSourcePosition();
    PsiElement context = getContextElement(pos);
    if (pos == null || context == null) {
      return Pair.create(true, null);
    }

    // Without an explicit runtime type, the parent variable's declared type is used, passed
    // through the inherited unwrapping helper.
    dynamicTypeName = dynamicTypeName != null ? dynamicTypeName : unwrapSwiftOptionalTypeIfNecessary(value.getParent().getVar().getType());
    String moduleName = dynamicTypeName.split("\\.")[0];
    // For example, App.Box<Int> gives module App; its length of 12 exceeds 4, and the class name
    // becomes Box. A bare Foo, or App., leaves no class name and yields a false flag.
    if (dynamicTypeName.length() <= moduleName.length() + 1) return Pair.create(false, null);
    // drop the module prefix and any generic arguments
    String className = dynamicTypeName.substring(moduleName.length() + 1).replaceAll("(.*?)(?:<.*>)", "$1");
    SwiftTypeSymbol classSymbol = findSwiftClass(context, QualifiedName.of(moduleName), className);
    if (classSymbol == null) {
      return Pair.create(true, null);
    }

    // Collects at most one member: a property declaration matching the value's name, looked up
    // from the context place.
    SingleItemCollector<SwiftMemberSymbol> collector =
      new SingleItemCollector<SwiftMemberSymbol>(value.getName(), SwiftPlace.of(context), SwiftDeclarationKind.property.asEnumSet());
    SwiftProcessSymbols.processClassSymbolMembers(classSymbol, ResolveState.initial(), collector);
    return Pair.create(true, collector.getFoundValue());
  }

  @Override
  public boolean isCastRequired(@NotNull CidrPhysicalValue value, @Nullable String dynamicTypeName) {
    XSourcePosition pos = value.getSourcePosition();
    // Falls back to the value's own reported type when no dynamic type name is given.
    dynamicTypeName = dynamicTypeName != null ? dynamicTypeName : value.getType();
    String expression = value.getEvaluationExpression();
    return isCastRequired(pos, myProcess.getProject(), expression, dynamicTypeName);
  }

  /**
   * Returns true whenever the comparison cannot be made, so a cast is assumed needed by default.
   * Example: an expression of type Foo? against runtime type Foo unwraps both to Foo, compares
   * equal and returns false.
   */
  public static boolean isCastRequired(@Nullable XSourcePosition pos,
                                        @NotNull Project project,
                                        @NotNull String evaluationExpression,
                                        @NotNull String dynamicTypeName) {
    PsiElement context = getContextElement(pos, project);
    SwiftPsiElement contextToPG = PsiTreeUtil.getParentOfType(context, SwiftPsiElement.class);
    if (contextToPG != null && contextToPG.isValid()) {
      SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(contextToPG);
      SwiftCodeFragment fragment = factory.expressionOrStatementsCodeFragment(evaluationExpression, contextToPG, false, false);
      SwiftTypedElement typedElement = PsiTreeUtil.findChildOfType(fragment, SwiftTypedElement.class);
      if (typedElement != null) {
        SwiftType resolvedType = typedElement.getType().resolveType();
        // The runtime type name is parsed as a type element in the same context, so both types
        // resolve against the same scope.
        SwiftType dynamicType = factory.createTypeElement(dynamicTypeName, contextToPG).getType().resolveType();

        // Only one optional layer is stripped from each side before the comparison.
        if (resolvedType instanceof SwiftOptionalType) {
          resolvedType = ((SwiftOptionalType)resolvedType).getComponent();
        }

        if (dynamicType instanceof SwiftOptionalType) {
          dynamicType = ((SwiftOptionalType)dynamicType).getComponent();
        }

        return !resolvedType.equalsInContext(dynamicType, SwiftContext.of(contextToPG));
      }
    }
    return true;
  }

  @Nullable
  protected SwiftTypeSymbol findSwiftClass(@NotNull PsiElement element, @NotNull QualifiedName moduleName, @NotNull String className) {
    SwiftPlace place = SwiftPlace.of(element);
    PsiFile psiFile = element.getContainingFile();
    VirtualFile contextFile = psiFile.getVirtualFile();
    OCWorkspace workspace = OCWorkspace.getInstance(myProcess.getProject());
    for (OCResolveConfiguration config : workspace.getConfigurationsForFile(contextFile)) {
      SwiftModule module = SwiftModuleManager.cacheForConfiguration(config).getSourceModule();
      // Skips configurations without a source module as well as those for other modules.
      if (module == null || !moduleName.equals(module.getName())) {
        continue;
      }
      SwiftTypeSymbol symbol = SwiftResolveUtil.findClass(className, moduleName, place, config);
      if (symbol != null) return symbol;
    }
    return null;
  }

  @Nullable
  private static XSourcePosition createPosition(@NotNull Pair<Boolean, SwiftMemberSymbol> info) {
    SwiftMemberSymbol var = info.second;
    return var == null ? null : XDebuggerUtil.getInstance().createPositionByOffset(var.getContainingFile(), var.getOffset());
  }


  @NonNls
  public static @NotNull String bitCast(@NotNull String expr, @NotNull String type) {
    return "unsafeBitCast(UnsafeRawPointer(bitPattern: " + expr + "), to: " + type + ".self)";
  }
}
