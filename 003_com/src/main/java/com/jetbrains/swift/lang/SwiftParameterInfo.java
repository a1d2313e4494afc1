/*
 * Builds the parameter hint text for one Swift function type and highlights the parameter the
 * caret is on. The constructor splits the type into its parameter list and its return type, and
 * keeps the optional symbol used to print a name. updateEnabled should run before updateUI. It
 * stores the current parameter index, which updateUI reads to choose the span to highlight, and it
 * enables the hint only when that index is not -1.
 */
package com.jetbrains.swift.lang;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUIContextEx;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftParameterInfo {

  @NotNull
  private final SwiftFunctionDomainType myDomain;
  @NotNull
  private final SwiftType myImage;
  @Nullable
  private final SwiftSymbol mySymbol;

  /**
   * Index of the parameter under the caret; -1 means none, so nothing is highlighted and the hint
   * is shown as disabled.
   */
  private int myCurrentParameter = -1;

  public SwiftParameterInfo(@Nullable SwiftSymbol symbol, @NotNull SwiftFunctionType functionType) {
    mySymbol = symbol;
    myDomain = functionType.getDomain();
    myImage = functionType.getImage();
  }

  private void printName(@NotNull StringBuilder text) {
    // An initializer prints its owning type's name, or nothing if that is unknown. An enum case
    // prints the case name qualified by the function's return type, e.g. Color.red.
    if (mySymbol instanceof SwiftInitializerSymbol) {
      SwiftTypeSymbol targetClass = ((SwiftInitializerSymbol)mySymbol).getTargetClass();
      if (targetClass != null) {
        text.append(targetClass.getName());
      }
    } else if (mySymbol instanceof SwiftEnumCaseSymbol) {
      text.append(myImage.getPresentableText()).append(".").append(mySymbol.getName());
    } else if (mySymbol != null) {
      text.append(mySymbol.getName());
    }
  }

  public void updateUI(@NotNull ParameterInfoUIContext context) {
    StringBuilder text = new StringBuilder();
    int highlightStartOffset = -1;
    int highlightEndOffset = -1;
    final boolean showFullSignature = CodeInsightSettings.getInstance().SHOW_FULL_SIGNATURES_IN_PARAMETER_INFO;
    if (showFullSignature) {
      printName(text);
      text.append("(");
    }
    final List<SwiftFunctionDomainType.ParameterItem> items = myDomain.getItems();
    if (items.isEmpty()) {
      text.append(CodeInsightBundle.message("parameter.info.no.parameters"));
    } else {
      // printParameter wraps unlabelled parameter names in §I§ and §.I§ markers, and this escape
      // function turns them into italic tags; only the extended context receives the conversion.
      if (context instanceof ParameterInfoUIContextEx) {
        ((ParameterInfoUIContextEx)context).setEscapeFunction(s ->
          StringUtil.replace(StringUtil.replace(s, "§I§", "<i>"), "§.I§", "</i>"));
      }
      for (int i = 0; i < items.size(); i++) {
        int startOffset = text.length();
        SwiftFunctionDomainType.ParameterItem parameter = items.get(i);
        printParameter(text, parameter);
        // Records the span of the current parameter: for x: Int, y: Int with index 1 and no full
        // signature, the span runs from 8 to 14.
        if (i == myCurrentParameter && context.isUIComponentEnabled()) {
          highlightStartOffset = startOffset;
          highlightEndOffset = text.length();
        }
        text.append(", ");
      }
      // Cuts the separator added after the last parameter; items is non-empty here, so at least
      // two characters exist to cut.
      text.setLength(text.length() - 2);
    }
    if (showFullSignature) {
      text.append(")");
      // Initializers, enum cases and functions returning Void show no return type.
      if (!isConstructor() && myImage != SwiftType.VOID) {
        text.append(": ").append(myImage.getPresentableText());
      }
    }

    context.setupUIComponentPresentation(
      text.toString(), highlightStartOffset, highlightEndOffset, !context.isUIComponentEnabled(), false, false, context.getDefaultParameterColor()
    );
  }

  private static void printParameter(@NlsSafe @NotNull StringBuilder text, @NotNull SwiftFunctionDomainType.ParameterItem item) {
    String name = item.getExternalName();
    // An empty external label means the parameter is passed unlabelled. Its internal name, if it
    // has one, is shown in italics; with neither name, only the type is printed.
    if (StringUtil.isEmpty(name)) {
      String internalName = item.getInternalName();
      if (!StringUtil.isEmpty(internalName)) {
        text.append("§I§").append(internalName).append(":§.I§ ");
      }
    } else {
      text.append(name).append(": ");
    }
    SwiftType type = item.getSwiftType();
    text.append(type.getPresentableText());
    if (item.isOptional()) {
      SwiftExpression initializer = item.getInitializer();
      // Optional parameters show their default value, e.g. count: Int = default when no
      // initializer expression is available.
      text.append(" = ").append(initializer != null ? SwiftExpressionTrimRenderer.render(initializer) : "default");
    }
  }

  private boolean isConstructor() {
    return mySymbol instanceof SwiftInitializerSymbol || mySymbol instanceof SwiftEnumCaseSymbol;
  }

  public void updateEnabled(@NotNull UpdateParameterInfoContext context, int infoIndex, @NotNull SwiftArgument argument) {
    // Maps the argument to its parameter index within this domain, then passes that index to the
    // other overload.
    updateEnabled(context, infoIndex, SwiftResolveUtil.getFunctionParameterIndexByArgument(argument, myDomain));
  }

  public void updateEnabled(@NotNull UpdateParameterInfoContext context, int infoIndex, int currentParameter) {
    myCurrentParameter = currentParameter;
    context.setUIComponentEnabled(infoIndex, myCurrentParameter != -1);
  }
}
