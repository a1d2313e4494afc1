/*
 * Helpers for Swift code templates: they look up live templates in the Swift group, build
 * file-template property maps, and suggest literal return values from the literal protocols a type
 * conforms to. Return-value suggestion recurses into closure result types, and the first
 * suggestion serves as the default. Visible-variable listing resolves a placeholder reference at a
 * place, filters the symbols it finds and orders them with doCompareStatic and its offset weights.
 * The editor helpers open a file at an element and start a template later on the EDT; the class
 * holds no mutable state.
 */
package com.jetbrains.swift.codeinsight.template;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.settings.SwiftCodeStyleSettings;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTemplateUtils {

  /**
   * Group under which getTemplate looks templates up in TemplateSettings.
   */
  @NlsSafe
  public static final String SWIFT_TEMPLATE_GROUP = "Swift";
  @NlsSafe public static final String SWIFT_FILE_TEMPLATE_NAME = "Swift File.swift";
  @NlsSafe public static final String SWIFT_CLASS_TEMPLATE_NAME = "Swift Class.swift";
  @NlsSafe public static final String SWIFT_ENUM_TEMPLATE_NAME = "Swift Enum.swift";
  @NlsSafe public static final String SWIFT_STRUCT_TEMPLATE_NAME = "Swift Struct.swift";
  @NlsSafe public static final String SWIFT_PROTOCOL_TEMPLATE_NAME = "Swift Protocol.swift";

  @NlsSafe public static final String IMPLEMENTED_INIT_TEMPLATE_NAME =
    "Swift Implemented Initializer Body.swift";
  @NlsSafe public static final String OVERRIDDEN_INIT_TEMPLATE_NAME =
    "Swift Overridden Initializer Body.swift";
  @NlsSafe public static final String IMPLEMENTED_METHOD_TEMPLATE_NAME =
    "Swift Implemented Method Body.swift";
  @NlsSafe public static final String OVERRIDDEN_METHOD_TEMPLATE_NAME =
    "Swift Overridden Method Body.swift";
  @NlsSafe public static final String IMPLEMENTED_SUBSCRIPT_TEMPLATE_NAME =
    "Swift Implemented Subscript Body.swift";
  @NlsSafe public static final String OVERRIDDEN_SUBSCRIPT_TEMPLATE_NAME =
    "Swift Overridden Subscript Body.swift";
  @NlsSafe public static final String IMPLEMENTED_VAR_TEMPLATE_NAME =
    "Swift Implemented Property Body.swift";
  @NlsSafe public static final String OVERRIDDEN_VAR_TEMPLATE_NAME =
    "Swift Overridden Property Body.swift";

  /**
   * Keys of template properties; of these, createDefaultProperties fills the compiler version pair
   * and PREFER_EXPLICIT_RETURN.
   */
  @NonNls public static final String RETURN_TYPE_TEMPLATE_PROPERTY = "RETURN_TYPE";
  @NonNls public static final String DEFAULT_RETURN_VALUE_TEMPLATE_PROPERTY = "DEFAULT_RETURN_VALUE";
  @NonNls public static final String CALL_SUPER_TEMPLATE_PROPERTY = "CALL_SUPER";
  @NonNls public static final String HAS_GET_ONLY = "HAS_GET_ONLY";
  @NonNls public static final String HAS_GET = "HAS_GET";
  @NonNls public static final String HAS_SET = "HAS_SET";
  @NonNls public static final String HAS_SUPER_SET = "HAS_SUPER_SET";
  @NonNls public static final String HAS_DID_SET = "HAS_DID_SET";
  @NonNls public static final String HAS_WILL_SET = "HAS_WILL_SET";
  @NonNls public static final String GET_ATTRIBUTES = "GET_ATTRIBUTES";
  @NonNls public static final String SET_ATTRIBUTES = "SET_ATTRIBUTES";
  @NonNls public static final String SIGNATURE = "SIGNATURE";
  @NonNls public static final String COMPILER_VERSION_MAJOR = "COMPILER_VERSION_MAJOR";
  @NonNls public static final String COMPILER_VERSION_MINOR = "COMPILER_VERSION_MINOR";
  @NonNls public static final String PREFER_EXPLICIT_RETURN = "PREFER_EXPLICIT_RETURN";

  @Nullable
  public static TemplateImpl getTemplate(@NonNls String templateName) {
    // Null when the Swift group holds no template with this name.
    return TemplateSettings.getInstance().getTemplate(templateName, SWIFT_TEMPLATE_GROUP);
  }

  /**
   * {@link FileTemplateManager#getDefaultProperties()} with
   * {@link SwiftTemplateUtils#COMPILER_VERSION_MAJOR COMPILER_VERSION_MAJOR}
   * {@link SwiftTemplateUtils#COMPILER_VERSION_MINOR COMPILER_VERSION_MINOR}
   * {@link SwiftTemplateUtils#PREFER_EXPLICIT_RETURN PREFER_EXPLICIT_RETURN}
   */
  public static Map<String, Object> createDefaultProperties(@NotNull FileTemplateManager fileTemplateManager, @NotNull PsiFile file) {
    Map<String, Object> properties = new HashMap<>();
    // Copies the manager's default properties into a fresh map so the Swift keys can be added; the
    // cast fails with ClassCastException if any key is not a String.
    for (Map.Entry<Object, Object> entry: fileTemplateManager.getDefaultProperties().entrySet()) {
      properties.put((String) entry.getKey(), entry.getValue());
    }

    // Splits the configured compiler version into its parts, so a 5.9 compiler gives 5 and 9.
    Version version = SwiftCompilerSettings.getCompilerVersion();
    properties.put(COMPILER_VERSION_MAJOR, version.major);
    properties.put(COMPILER_VERSION_MINOR, version.minor);

    // Read per file, so the flag follows the code style settings that apply to this file.
    SwiftCodeStyleSettings swiftSettings = CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings.class);
    properties.put(PREFER_EXPLICIT_RETURN, swiftSettings.PREFER_EXPLICIT_RETURN);
    return properties;
  }

  @Nullable
  public static String getDefaultReturnValue(@NotNull SwiftType type, @NotNull SwiftContext context) {
    // The first candidate becomes the default, so an optional type defaults to "nil"; null when no
    // candidate exists.
    return getCommonReturnValues(type, context).stream().findFirst().orElse(null);
  }

  @NotNull
  public static List<@NlsSafe String> getCommonReturnValues(@NotNull SwiftType type, @NotNull SwiftContext context) {
    List<@NlsSafe String> result = new ArrayList<>();

    type = type.resolveType();
    // Returns an immutable empty list for an unknown type, so callers must not add to this result.
    if (type == SwiftType.UNKNOWN) return Collections.emptyList();

    // The nil check runs before unwrapping, so an optional Int gives "nil" and then "0" from the
    // unwrapped Int.
    if (isTypeExpected(type, "Swift.ExpressibleByNilLiteral", context)) {
      result.add("nil");
    }

    type = SwiftOptionalUtil.unwrapOptional(type);

    // Function types return from inside this block, so the literal checks below never apply to
    // them.
    SwiftFunctionType functionType = SwiftTypeUtilKt.asFunctionType(type); // @escaping () -> Void
    if (functionType != null) {
      SwiftType image = functionType.getImage().resolveType();
      // A Void result gives one empty body and so "{}"; any other result recurses, so () -> Int
      // gives "{0}".
      List<String> imageReturnValues = SwiftTypeUtilKt.isVoidType(image)
                                       ? Collections.singletonList("")
                                       : getCommonReturnValues(image, context);

      List<SwiftFunctionDomainType.ParameterItem> parameters = functionType.getDomain().getItems();
      // With no parameters and no values known for the result type, no closure is added, not "{}".
      if (parameters.isEmpty()) {
        result.addAll(ContainerUtil.map(imageReturnValues, each -> "{" + each + "}"));   // {}
        return result;
      } else {
        // Each parameter's external name goes through notNullizeWithWildcard; parameters named a
        // and b give "a, b".
        String arguments = parameters.stream().map(it -> SwiftNameUtil.notNullizeWithWildcard(it.getExternalName()))
                                           .collect(Collectors.joining(", "));  // arg1, arg2
        // Even with no known values for the result, a closure listing the parameters is still
        // offered.
        if (imageReturnValues.isEmpty()) {
          result.add("{" + arguments + " in}");           // {arg1, arg2 in}
          return result;
        }
        result.addAll(ContainerUtil.map(imageReturnValues, each -> "{" + arguments + " in " + each + "}")); // {arg1, arg2 in 42}
        return result;
      }
    }

    // The checks are independent, so a type may collect several values; Double conforms to both
    // the integer and float literal protocols and gives "0" then "0.0".
    if (isTypeExpected(type, "Swift.ExpressibleByArrayLiteral", context)) {
      result.add("[]");
    }
    if (isTypeExpected(type, "Swift.ExpressibleByDictionaryLiteral", context)) {
      result.add("[:]");
    }
    if (isTypeExpected(type, "Swift.ExpressibleByIntegerLiteral", context)) {
      result.add("0");
    }
    if (isTypeExpected(type, "Swift.ExpressibleByFloatLiteral", context)) {
      result.add("0.0");
    }
    // Both Boolean values are offered, false first, so false becomes the default.
    if (isTypeExpected(type, "Swift.ExpressibleByBooleanLiteral", context)) {
      result.add("false");
      result.add("true");
    }
    if (isTypeExpected(type, "Swift.ExpressibleByStringLiteral", context)) {
      result.add("\"\"");
    }

    return result;
  }

  private static boolean isTypeExpected(@NotNull SwiftType type, @NotNull @NonNls String expectedTypeName, @NotNull SwiftContext context) {
    // Conformance is tested as assignability of the given type to the protocol built as a class
    // type in the same context.
    SwiftClassType expectedType = SwiftTypeFactory.getInstance().createClassType(expectedTypeName, context);
    return expectedType.isAssignableFrom(type, context);
  }

  @NotNull
  public static List<SwiftSymbolResult<? extends SwiftSymbol>> getVariablesVisibleAt(@NotNull PsiElement place,
                                                            @NotNull Condition<? super SwiftSymbolResult<? extends SwiftSymbol>> variableSymbolCondition) {
    // The reference text is a placeholder; only the symbols its multi-resolve reports at place are
    // used, and an empty list comes back if it cannot be built.
    SwiftReferenceExpression refExpr = SwiftPsiElementFactory.getInstance(place).createReferenceExpressionFromText("dummy", place, false);
    if (refExpr == null) return Collections.emptyList();

    List<SwiftSymbolResult<? extends SwiftSymbol>> result = new SmartList<>();
    // A name is recorded once a symbol is accessible, even if the later checks reject it, so any
    // later symbol with that name is skipped.
    Set<String> added = new HashSet<>();
    refExpr.doMultiResolve(true, true, it -> {
      for (SwiftSymbolResult<? extends SwiftSymbol> each : it) {
        SwiftSymbol symbol = each.getSymbol();
        if (each.isAccessible() && added.add(symbol.getName()) && canBeReferenced(symbol, place) && variableSymbolCondition.value(each)) {
          result.add(each);
        }
      }
      // Returning true keeps the resolver delivering further batches.
      return true;
    });
    // Sorted with doCompareStatic, so the highest weighted offset comes first.
    Collections.sort(result, (s1, s2) -> doCompareStatic(s1.getSymbol(), s2.getSymbol(), place));
    return result;
  }

  /**
   * Returns s2 weighted minus s1 weighted, which sorts by weighted offset in descending order.
   */
  public static int doCompareStatic(final SwiftSymbol s1, final SwiftSymbol s2, final PsiElement place) {
    final int s1Offset = s1.getOffset();
    final int s2Offset = s2.getOffset();

    // Locals of the same file at offsets 10 and 50 weigh 30000 and 150000, so the one at 50,
    // declared later and nearer a place below it, sorts first.
    int s1Mul = getOffsetWeight(s1, place);
    int s2Mul = getOffsetWeight(s2, place);
    return s2Offset * s2Mul - s1Offset * s1Mul;
  }

  /**
   * Weight of the symbol's offset used by {@link #doCompareStatic}: local symbols of the same file first,
   * symbols from cached modules last.
   */
  private static int getOffsetWeight(SwiftSymbol s, PsiElement place) {
    // Same-file locals get a positive weight and all other symbols a negative one, so locals
    // always precede them; with a negative weight a smaller offset ranks higher, since -1×10
    // exceeds -1×50.
    int weight;
    PsiFile otherFile = s.getContainingPsiFile(place.getProject());
    PsiFile ourFile = place.getContainingFile();
    // Files are compared by identity.
    if (otherFile == ourFile) {
      if (s.getDeclarationKind().isLocal()) {
        weight = 3000;
      } else {
        // Non-local symbols of the same file rank after the locals but ahead of symbols from other
        // files whose weighted offsets are larger.
        weight = -1;
      }
    }
    else {
      VirtualFile otherVFile = SwiftResolveUtil.getVirtualFile(otherFile);
      // Symbols from files in the module cache get the lowest weight, after the other files'
      // symbols at -1000.
      if (SwiftModuleIOCache.getInstance().isInCache(otherVFile)) {
        weight = -3000;
      }
      else {
        weight = -1000;
      }
    }
    return weight;
  }

  private static boolean canBeReferenced(@NotNull SwiftSymbol symbol, @NotNull PsiElement element) {
    // In the same file only symbols declared before the element's text offset count; symbols from
    // other files always pass.
    return !isSameFile(symbol, element) || element.getTextOffset() > symbol.getOffset();
  }

  private static boolean isSameFile(@NotNull SwiftSymbol symbol, @NotNull PsiElement element) {
    return element.getContainingFile() == symbol.getContainingPsiFile(element.getProject());
  }

  @Nullable(
    "null means unable to open the editor"
  )
  public static Editor positionCursor(@NotNull Project project,
                                      @NotNull PsiFile targetFile,
                                      @NotNull PsiElement element) {
    // Places the caret at the start of the element.
    return positionCursor(project, targetFile, element, false);
  }

  @Nullable("null means unable to open the editor")
  public static Editor positionCursor(@NotNull Project project,
                                      @NotNull PsiFile targetFile,
                                      @NotNull PsiElement element,
                                      boolean endOffset) {
    TextRange range = element.getTextRange();
    // The endOffset flag picks the end of the element's range instead of its start.
    final int textOffset = endOffset ? range.getEndOffset() : range.getStartOffset();
    VirtualFile file = targetFile.getVirtualFile();
    // When the target file has no virtual file, the element's own file is used; if that is missing
    // too, no editor is opened.
    if (file == null) {
      file = PsiUtilCore.getVirtualFile(element);
      if (file == null) return null;
    }
    OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file, textOffset);
    // Opens the file with focus at the offset; null when no text editor can be opened.
    return FileEditorManager.getInstance(project).openTextEditor(descriptor, true);
  }

  /**
   * Starts a template in the editor later on the EDT, inside a command,
   * unless the project or the editor has been disposed by then.
   *
   * @see TemplateManager#startTemplate(Editor, Template, TemplateEditingListener)
   * @see com.intellij.openapi.command.CommandProcessor#executeCommand(Project, Runnable, String, Object)
   */
  public static void startTemplate(@NotNull final Editor editor,
                                   final Template template,
                                   @NotNull final Project project,
                                   final TemplateEditingListener listener,
                                   @NotNull @NlsContexts.Command final String commandName) {
    ApplicationManager.getApplication().invokeLater(() -> {
      // Checked inside the deferred task, since the project or editor may be disposed between
      // scheduling and running.
      if (project.isDisposed() || editor.isDisposed()) return;
      // The command name also serves as the group id, so the template start becomes one undoable
      // command.
      CommandProcessor.getInstance().executeCommand(project, () -> {
        TemplateManager.getInstance(project).startTemplate(editor, template, listener);
      }, commandName, commandName);
    });
  }

  /**
   * Returns the type text for the RETURN_TYPE template property, with "()" shown as "Void".
   */
  @NotNull
  public static String getTemplateReturnType(@NotNull SwiftType returnType) {
    String returnTypeText = SwiftPresentationUtil.getTypeText(returnType);
    if (returnTypeText.equals("()")) {
      returnTypeText = "Void";
    }
    return returnTypeText;
  }
}
