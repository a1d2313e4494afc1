/*
 * Renders Core Data managed objects in Swift debugger frames by adding Swift-specific steps to the
 * shared NSManagedObject renderer. The nested factory screens each value by Swift context,
 * renderer settings and type class, then builds a renderer, treating a failed construction as "not
 * applicable". A class name without a module prefix is replaced by a module-qualified name
 * evaluated in the debuggee. That name is then used for display, for casting the object pointer,
 * and for building child evaluation expressions. Setting a key runs a Key-Value Coding
 * `setValue(_:forKey:)` call on the object reinterpreted as Swift.AnyObject.
 */
package com.jetbrains.swift.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException;
import com.jetbrains.cidr.execution.debugger.backend.EvaluationContext;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.LLValueData;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrMemberValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.ValueRendererFactory;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.NSManagedObjectValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;
import com.jetbrains.swift.execution.debugger.SwiftDebuggerTypesHelper;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftNSManagedObjectValueRenderer extends NSManagedObjectValueRenderer {
  public static class Factory implements ValueRendererFactory {
    @Nullable
    public ValueRenderer createRenderer(@NotNull final FactoryContext context) throws ExecutionException {
      // Only values from a Swift context are handled here; null means this renderer does not
      // apply.
      if (!context.getPhysicalValue().isSwiftContext()) {
        return null;
      }
      // Both the Cocoa and the Core Data renderer settings must be enabled.
      if (!context.getSettings().isCocoaRenderersEnabled() || !context.getSettings().isCoreDataRenderersEnabled()) {
        return null;
      }
      final LLValue.TypeClass typeClass = context.getLLValue().getTypeClass();
      // Only object pointers, class or struct values and Swift optionals are tried; other type
      // classes return null without running any debugger command.
      if (typeClass == LLValue.TypeClass.OBJC_POINTER || typeClass == LLValue.TypeClass.CLASS_STRUCT ||
          context.getPhysicalValue().isSwiftOptional()) {
        try {
          // The base constructor decides whether the value is a managed object;
          // NotApplicableException or a failed debugger command is swallowed, so the factory falls
          // through to null.
          return new SwiftNSManagedObjectValueRenderer(context.getPhysicalValue(), context.getEvaluationContext());
        }
        catch (NotApplicableException | DebuggerCommandException ignored) {
        }
      }
      return null;
    }
  }

  private SwiftNSManagedObjectValueRenderer(@NotNull final CidrPhysicalValue value, @NotNull final EvaluationContext context) throws ExecutionException, DebuggerCommandException, NotApplicableException {
    super(value, context);
  }

  @Override
  @NotNull
  protected String determineClassName(@NotNull EvaluationContext context) throws ExecutionException, DebuggerCommandException {
    String className = super.determineClassName(context);
    // For Swift class names we may have mangled names in lldb. Swift types in lldb are always in the form of module.classname
    if (!className.contains(".") && !isManagedObjectClass(className)) {
      // A dotless name that is not NSManagedObject itself is treated as mangled and replaced with
      // the qualified name read back from the debuggee.
      className = getDemangledTypeName(context, myValue.getVarData(context));
    }
    return className;
  }

  @NotNull
  private static String getDemangledTypeName(@NotNull EvaluationContext context, @NotNull LLValueData value) throws DebuggerCommandException, ExecutionException {
    // Casting to Swift.AnyObject makes type(of:) yield the object's dynamic class. With qualified:
    // true the result is a quoted string such as "MyApp.Item", which is unquoted before it is
    // returned.
    String pointer = SwiftDebuggerTypesHelper.bitCast(value.getPointer(), "Swift.AnyObject");
    @NonNls final String getTypeExpr = "_typeName(type(of:" + pointer + "), qualified: true)";
    return StringUtil.unquoteString(context.evaluateData(getTypeExpr).getPresentableValue());
  }

  @NotNull
  public String getChildEvaluationExpression(@NotNull CidrPhysicalValue child, boolean lvalue) {
    final SwiftDebuggerTypesHelper typesHelper = (SwiftDebuggerTypesHelper)myValue.getTypesHelper();
    final ValueRenderer parentRenderer = myValue instanceof CidrMemberValue ? ((CidrMemberValue)myValue).getParent().getPreparedRenderer() : null;
    // If this value is a member of another managed object, nullability comes from the member's
    // declared type in the parent's class and is computed under a read action. Otherwise it is
    // whether the value is a Swift optional. A null answer counts as non-nullable.
    final Boolean isNullable = parentRenderer instanceof SwiftNSManagedObjectValueRenderer ?
      ReadAction.compute(() -> typesHelper.isNullableType((CidrMemberValue)myValue, ((SwiftNSManagedObjectValueRenderer)parentRenderer).myClassName)) :
      myValue.isSwiftOptional();
    return SwiftValueRendererExtension.getChildEvaluationExpressionWithCast(child, ".", myValue, isNullable != null && isNullable, myClassName,
                                                                            myClassName);
  }

  @NotNull
  public String getDisplayType() {
    // Shows the resolved, possibly demangled class name rather than the raw debugger type.
    return myClassName;
  }

  protected String valueCastedToManagedObject(LLValueData data) throws DebuggerCommandException {
    // Reinterprets the raw pointer as the resolved class, so expressions built on it use that
    // type.
    return SwiftDebuggerTypesHelper.bitCast(data.getPointer(), myClassName);
  }

  @Override
  protected boolean isManagedObjectClass(@NotNull String className) {
    // Also accepts the Swift-qualified name CoreData.NSManagedObject, including its optional form
    // once unwrapped.
    return super.isManagedObjectClass(className) || CidrDebuggerTypesHelper.unwrapSwiftOptionalTypeIfNecessary(className).equals("CoreData.NSManagedObject");
  }

  protected void invokeSetValue(@NotNull Pair<LLValue, String> valuePair, @NotNull EvaluationContext evaluationContext, @NotNull LLValueData parentVarData, @NotNull String keyName) throws ExecutionException, DebuggerCommandException {
    final String pointer = SwiftDebuggerTypesHelper.bitCast(parentVarData.getPointer(), "Swift.AnyObject");
    // Builds an expression such as `ptr.setValue(newValue, forKey: "name")`. valuePair.second is
    // inserted as expression text, and keyName is placed inside quotes.
    evaluationContext.evaluate(String.format("%s.setValue(%s, forKey: \"%s\")", pointer, valuePair.second, keyName));
  }
}
