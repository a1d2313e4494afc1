/*
 * Builds the Swift source text of one member to be overridden or implemented inside a target type,
 * returning it as a single declaration string. generateElement drives the work. It finds the
 * context kind, looking through an extension to its base type. It then writes attributes,
 * declaration specifiers, the keyword and name, the generic clause, parameters, throws text,
 * return type and where-clause. It ends with protocol accessor modifiers, a default-value
 * initializer, or a body rendered from an IDE code template whose properties include a super-call
 * built by getCallSuperText and addCallSuperText. The Swift version is read once in the
 * constructor and steers several syntax choices, such as where a where-clause goes and whether
 * inout is written before the parameter name.
 */
package com.jetbrains.swift.lang.generate.handlers;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.SwiftCodeGenerationUtilsKt;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject;
import com.jetbrains.swift.presentation.Modifiers;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSettableSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolBuilder;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeImpl;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcCallableSymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftOverrideImplementGenerateHandler {
  private final Project myProject;
  private final SwiftTypeSymbol mySymbol;
  private final GenerationOptions myOptions;
  /**
   * Derived from the target type symbol and used for name escaping, type presentation and every
   * version-dependent syntax choice below.
   */
  private final Version mySwiftVersion;
  /**
   * Shared by every type rendered through getTypeText, so all types in one declaration use the
   * same presentation settings.
   */
  private final SwiftTypePresentationKind myPresentation;

  /**
   * Mutable flags read on each generateElement call. preferLet lets a stored property become let.
   * preferClass turns static into class in class contexts. preferPropertyBody forces accessor
   * bodies instead of stored properties.
   */
  public static class GenerationOptions {
    public boolean preferLet = false;
    public boolean preferClass = true;
    public boolean preferPropertyBody = false;
  }

  public SwiftOverrideImplementGenerateHandler(Project project, @NotNull SwiftTypeSymbol symbol, @NotNull GenerationOptions options) {
    myProject = project;
    mySymbol = symbol;
    myOptions = options;
    // Must be set before myPresentation, which is built from it.
    mySwiftVersion = SwiftCompilerSettings.getSwiftVersion(mySymbol);
    myPresentation = new SwiftTypePresentationKind(true, false, mySwiftVersion);
  }

  @NotNull
  public String generateElement(@NotNull SwiftMemberChooserObject object) {
    SwiftMemberSymbol symbol = object.getSymbol();

    SwiftDeclarationKind contextKind = mySymbol.getDeclarationKind();
    // For an extension this becomes the extended type's kind, so an extension of a class behaves
    // like a class for the class/static choice; it stays extensionDeclaration if the base type
    // does not resolve.
    SwiftDeclarationKind contextBaseKind = contextKind;
    if (contextKind == SwiftDeclarationKind.extensionDeclaration) {
      SwiftTypeSymbol baseTypeSymbol = ((SwiftExtensionSymbol)mySymbol).getBaseTypeSymbol();
      if (baseTypeSymbol != null)
        contextBaseKind = baseTypeSymbol.getDeclarationKind();
    }

    String objcGetterName = null, objcSetterName = null;
    OCSymbol<?> delegate = symbol.getDelegate();
    // An Objective-C property delegate may carry custom getter/setter selector names that the
    // generated accessors must keep.
    if (delegate instanceof OCPropertySymbol) {
      objcGetterName = ((OCPropertySymbol)delegate).getAttributeValue(OCPropertySymbol.PropertyAttribute.GETTER);
      objcSetterName = ((OCPropertySymbol)delegate).getAttributeValue(OCPropertySymbol.PropertyAttribute.SETTER);
      // A setter selector takes one argument, so the colon is appended; for example "setValue"
      // becomes "setValue:".
      if (objcSetterName != null)
        objcSetterName += ":";
    }

    boolean isProtocol = contextKind == SwiftDeclarationKind.protocolDeclaration;
    boolean isStatic = symbol instanceof SwiftCanBeStatic && ((SwiftCanBeStatic)symbol).isStatic();
    // True if any listed case holds. Non-static members of enums and extensions need computed
    // bodies because Swift allows no stored instance properties there, and custom Objective-C
    // accessor names need explicit get/set blocks to carry their attributes.
    boolean isGeneratePropertyBody =
        myOptions.preferPropertyBody ||
        symbol instanceof SwiftSubscriptSymbol ||
        object.isOverride() ||
        contextBaseKind == SwiftDeclarationKind.protocolDeclaration ||
        (contextKind == SwiftDeclarationKind.enumDeclaration && !isStatic) ||
        (contextKind == SwiftDeclarationKind.extensionDeclaration && !isStatic) ||
        objcSetterName != null ||
        objcGetterName != null;

    SwiftSubstitutor substitutor = object.getSubstitutor();
    StringBuilder text = new StringBuilder();
    // Attributes come first, joined by spaces and followed by a line break, so they sit on their
    // own line above the declaration.
    text.append(concatAttributes(collectAttributes(object, symbol), true));
    // Specifiers depend on isGeneratePropertyBody, which is why that flag is computed first.
    EnumSet<SwiftDeclarationSpecifiers> specifiers = collectSpecifiers(object, contextBaseKind, isGeneratePropertyBody);
    text.append(SwiftCodeGenerationUtilsKt.canonicalText(specifiers, true));

    if (symbol instanceof SwiftVariableSymbol) {
      // let is chosen only when no body and no setter are needed and preferLet is set; every other
      // variable gets var.
      text.append(!isGeneratePropertyBody && !object.isNeedsSetter() && myOptions.preferLet ? "let " : "var ");
      text.append(SwiftNameUtil.escapeName(symbol.getName(), mySwiftVersion, SwiftNameUtil.EscapeKind.basic));
    }
    else if (symbol instanceof SwiftFunctionSymbol) {
      text.append("func ").append(SwiftNameUtil.escapeName(symbol.getName(), mySwiftVersion, SwiftNameUtil.EscapeKind.basic));
    }
    else if (symbol instanceof SwiftSubscriptSymbol) {
      text.append("subscript");
    }
    else {
      // Any symbol that is not a variable, function or subscript is taken to be an initializer;
      // the assertion logs if that does not hold.
      OCLog.LOG.assertTrue(symbol instanceof SwiftInitializerSymbol);
      text.append(((SwiftInitializerSymbol)symbol).getInitializerName());
    }

    SwiftType returnType;
    if (symbol instanceof SwiftVariableSymbol) {
      // The type is passed through the chooser's substitutor so it fits the target context; if the
      // symbol has no type, no annotation is written and returnType stays null.
      returnType = symbol.getSwiftType() != null ? substitutor.substitute(symbol.getSwiftType()) : null;
      if (returnType != null) text.append(": ").append(getTypeText(returnType));
    }
    else {
      // The generic parameter clause must come before the parameter list.
      if (symbol instanceof SwiftGenericOwnerSymbol) {
        generateMethodGenericSignature(text, (SwiftGenericOwnerSymbol)symbol);
      }

      // Returns null for initializers, which then get no return value in their template
      // properties.
      returnType = generateMethodSignature(text, substitutor, (SwiftCallableSymbol)symbol);

      // From Swift 3.0 the where-clause follows the signature; before that,
      // generateMethodGenericSignature writes it inside the angle brackets.
      if (symbol instanceof SwiftGenericOwnerSymbol && mySwiftVersion.isOrGreaterThan(Integer.valueOf(3), Integer.valueOf(0))) {
        generateRequirements(text, ((SwiftGenericOwnerSymbol)symbol).getGenericParametersInfo());
      }
    }

    // Three endings: protocol requirements get no body, plain stored properties get an initial
    // value, and everything else gets a template body in braces.
    if (isProtocol) {
      if (symbol instanceof SwiftSettableSymbol) {
        // Only settable members print accessor modifiers in a protocol; functions and initializers
        // end at the signature.
        new Modifiers((SwiftSettableSymbol)symbol).print(text);
      }
    }
    else if (symbol instanceof SwiftVariableSymbol && !isGeneratePropertyBody) {
      // A stored property needs an initial value; without a known type the nil literal text is
      // used.
      text.append(" = ").append(returnType != null ? SwiftTemplateUtils.getDefaultReturnValue(returnType) : SwiftType.NIL.toString());
    }
    else {
      text.append(" {");
      // A member that is not an override is being implemented, so !isOverride selects the
      // Implemented templates.
      text.append(generateElementBody(!object.isOverride(), object.isNeedsSetter(), symbol, returnType, objcGetterName, objcSetterName));
      text.append("}");
    }

    return text.toString();
  }

  private EnumSet<SwiftDeclarationSpecifiers> collectSpecifiers(@NotNull SwiftMemberChooserObject object,
                                                                @NotNull SwiftDeclarationKind contextBaseKind,
                                                                boolean isGeneratePropertyBody) {
    SwiftMemberSymbol symbol = object.getSymbol();
    SwiftDeclarationKind declarationKind = mySymbol.getDeclarationKind();

    // Access modifiers start from what the chooser object supplies and are then adjusted for
    // setter visibility.
    EnumSet<SwiftDeclarationSpecifiers> modifiers = object.getAccessModifiers();
    if (!object.isNeedsSetter()) {
      // When no setter is needed, a plain stored var becomes private(set) so it stays read-only to
      // callers. In all other cases any setter modifier is dropped.
      if (symbol instanceof SwiftVariableSymbol && !myOptions.preferLet && !isGeneratePropertyBody)
        modifiers = SwiftAccessControlUtils.setSetter(modifiers, SwiftDeclarationSpecifiers.PRIVATE_SET);
      else
        modifiers = SwiftAccessControlUtils.removeSetter(modifiers);
    }
    else {
      // When a setter is needed, fileprivate(set) is widened to internal(set); other setter levels
      // are kept.
      if (modifiers.contains(SwiftDeclarationSpecifiers.FILEPRIVATE_SET))
        modifiers = SwiftAccessControlUtils.setSetter(modifiers, SwiftDeclarationSpecifiers.INTERNAL_SET);
    }

    // Later additions go to this copy, so the set held in modifiers is left unchanged.
    EnumSet<SwiftDeclarationSpecifiers> specifiers = modifiers.clone();
    specifiers.addAll(object.getAdditionalDeclarationSpecifiers());
    boolean isBaseProtocol = symbol.getContainingTypeSymbol() instanceof SwiftProtocolSymbol;

    // optional is copied only when an optional protocol requirement is generated into a protocol
    // that itself carries @objc.
    if (isBaseProtocol && declarationKind == SwiftDeclarationKind.protocolDeclaration && symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)
        && mySymbol.getSwiftAttribute(SwiftAttributesInfo.OBJC) != null) {
      specifiers.add(SwiftDeclarationSpecifiers.OPTIONAL);
    }

    if (object.isNeedsOverrideKeyword()) {
      specifiers.add(SwiftDeclarationSpecifiers.OVERRIDE);
    }

    if (symbol instanceof SwiftCanBeStatic && ((SwiftCanBeStatic)symbol).isStatic()) {
      // Static members become class only with preferClass in a class context. Stored variables
      // qualify only when they get a body, and operator functions never do. For example, a static
      // func in an extension of a class with preferClass set yields "class func".
      if (myOptions.preferClass && contextBaseKind == SwiftDeclarationKind.classDeclaration &&
          (!(symbol instanceof SwiftVariableSymbol) || isGeneratePropertyBody) && !symbol.getDeclarationKind().isOperatorFunction()) {
        specifiers.add(SwiftDeclarationSpecifiers.CLASS);
      }
      else {
        specifiers.add(SwiftDeclarationSpecifiers.STATIC);
      }
    }

    // Prefix and postfix operator functions must restate their fixity in the declaration.
    if (symbol.getDeclarationKind() == SwiftDeclarationKind.prefixOperatorFunction) {
      specifiers.add(SwiftDeclarationSpecifiers.PREFIX);
    }
    else if (symbol.getDeclarationKind() == SwiftDeclarationKind.postfixOperatorFunction) {
      specifiers.add(SwiftDeclarationSpecifiers.POSTFIX);
    }

    // required is added only when the target type can be subclassed; otherwise convenience is
    // carried over from the original member.
    if (object.isNeedsRequiredKeyword() && isSymbolOverridable()) {
      specifiers.add(SwiftDeclarationSpecifiers.REQUIRED);
    }
    else if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
      specifiers.add(SwiftDeclarationSpecifiers.CONVENIENCE);
    }

    return specifiers;
  }

  private static Collection<SwiftSymbolAttribute> collectAttributes(@NotNull SwiftMemberChooserObject object, SwiftMemberSymbol symbol) {
    // Copies the chooser's extra attributes so the list can be extended without touching the
    // object.
    ArrayList<SwiftSymbolAttribute> attributes = new ArrayList<>(object.getAdditionalAttributes());

    // The symbol's own nonobjc and noreturn attributes are added only if the extra attributes lack
    // one of the same name, so neither appears twice.
    if (!attributes.stream().anyMatch(attribute -> SwiftAttributesInfo.NONOBJC.getType().equals(attribute.getName()))) {
      ContainerUtil.addIfNotNull(attributes, symbol.getSwiftAttributes().getAttribute(SwiftAttributesInfo.NONOBJC));
    }
    if (!attributes.stream().anyMatch(attribute -> SwiftAttributesInfo.NORETURN.getType().equals(attribute.getName()))) {
      ContainerUtil.addIfNotNull(attributes, symbol.getSwiftAttributes().getAttribute(SwiftAttributesInfo.NORETURN));
    }
    String objcName = getObjCName(symbol);
    if (objcName != null) {
      attributes.add(createObjCNameAttribute(objcName));
    }

    return attributes;
  }

  private static String getObjCName(SwiftMemberSymbol symbol) {
    OCSymbol<?> delegate = symbol.getDelegate();
    // An Objective-C name is produced only for delegates that carry a swift_name attribute.
    if (delegate == null || delegate.getAttributeParameters("swift_name") == null) {
      return null;
    }
    else if (delegate instanceof OCPropertySymbol) {
      return delegate.getName();
    }
    else if (delegate instanceof OCMethodSymbol) {
      // For a method, the selector part names are joined with no separator into one selector
      // string.
      return ((OCMethodSymbol)delegate).getSelectors().stream().map(OCMethodSymbol.SelectorPartSymbol::getSelectorName).collect(Collectors.joining());
    }
    return null;
  }

  @NotNull
  private static SwiftSymbolAttributeImpl createObjCNameAttribute(String objcName) {
    return new SwiftSymbolAttributeImpl("objc", objcName);
  }

  private String getTypeText(SwiftType type) {
    return type.getPresentation(myPresentation);
  }

  private static String concatAttributes(@NotNull Collection<SwiftSymbolAttribute> attributes, boolean wrapAfter) {
    String string = attributes.stream().map(SwiftSymbolAttribute::getPresentableText).collect(Collectors.joining(" "));
    // An empty list yields "". Otherwise a line break follows for declaration attributes, or a
    // space for parameter attributes.
    return string.isEmpty() ? "" : wrapAfter ? string + "\n" : string + " ";
  }

  @NotNull
  private String generateElementBody(boolean implement,
                                     boolean isNeedsSetter,
                                     @NotNull SwiftMemberSymbol symbol,
                                     @Nullable SwiftType returnType,
                                     @Nullable final String objcGetterName,
                                     @Nullable String objcSetterName) {
    // Eight templates are possible: four member kinds, each with an Implemented and an Overridden
    // variant.
    String templateName;

    if (symbol instanceof SwiftVariableSymbol) {
      templateName = implement ? "Swift Implemented Property Body.swift" : "Swift Overridden Property Body.swift";
    }
    else if (symbol instanceof SwiftFunctionSymbol) {
      templateName = implement ? "Swift Implemented Method Body.swift" : "Swift Overridden Method Body.swift";
    }
    else if (symbol instanceof SwiftSubscriptSymbol) {
      templateName = implement ? "Swift Implemented Subscript Body.swift" : "Swift Overridden Subscript Body.swift";
    }
    else {
      templateName = implement ? "Swift Implemented Initializer Body.swift" : "Swift Overridden Initializer Body.swift";
    }

    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(myProject);
    FileTemplate bodyTemplate = fileTemplateManager.getCodeTemplate(templateName);
    if (bodyTemplate != null) {
      // Project defaults act as fallback values, so any key not set below still resolves from the
      // defaults.
      Properties templateProperties = new Properties(fileTemplateManager.getDefaultProperties());

      // RETURN_TYPE and DEFAULT_RETURN_VALUE are set only when a return type is known, which
      // leaves them out for initializers and untyped variables.
      if (returnType != null) {
        templateProperties.setProperty("RETURN_TYPE", SwiftTemplateUtils.getTemplateReturnType(returnType));
        templateProperties.setProperty("DEFAULT_RETURN_VALUE", SwiftTemplateUtils.getDefaultReturnValue(returnType));
      }
      // Only overrides get a CALL_SUPER expression; implemented members have nothing to call.
      if (!implement) {
        templateProperties.setProperty("CALL_SUPER", getCallSuperText(symbol));
      }
      if (isNeedsSetter) {
        templateProperties.setProperty("HAS_SET", "true");
        // The cast assumes isNeedsSetter is set only for settable symbols. HAS_SUPER_SET is added
        // when overriding a member that is not read-only.
        if (!implement && !((SwiftSettableSymbol)symbol).isReadOnly()) {
          templateProperties.setProperty("HAS_SUPER_SET", "true");
        }
      }
      // Both attribute keys are always set, possibly to "", so templates can reference them
      // unconditionally; the setter attribute is used only when a setter is generated.
      templateProperties.setProperty("SET_ATTRIBUTES", isNeedsSetter && objcSetterName != null ? createObjCNameAttribute(objcSetterName).getPresentableText() + "\n" : "");
      templateProperties.setProperty("GET_ATTRIBUTES", objcGetterName != null ? createObjCNameAttribute(objcGetterName).getPresentableText() + "\n" : "");
      try {
        // The rendered text is trimmed so it fits between the braces added by generateElement. A
        // rendering failure is logged and falls through to an empty body, as does a missing
        // template.
        return bodyTemplate.getText(templateProperties).trim();
      }
      catch (Throwable e) {
        OCLog.LOG.error(String.format("Unable to load template for file template '%s'!",
                                      fileTemplateManager.internalTemplateToSubject(templateName)), e);
      }
    }

    return "";
  }

  @NotNull
  private String getItemName(@NotNull SwiftFunctionDomainType.ParameterItem item, int index, boolean objc, SwiftDeclarationKind symbolKind) {
    StringBuilder text = new StringBuilder();

    // The assertion logs when a parameter item has no resolved parameter symbol; the code needs
    // that symbol for its attributes and names.
    SwiftParameterSymbol symbol = (SwiftParameterSymbol)item.getSymbolResult().getSymbol();
    OCLog.LOG.assertTrue(symbol != null);
    text.append(concatAttributes(symbol.getSwiftAttributes().getAttributes(), false));

    SwiftParameterNameInfo info = symbol.getNameInfo();
    String externalName = info.getFirstIdentifier();
    String internalName = info.getSecondIdentifier();

    boolean externalByDefault = SwiftSymbolBuilder.isParameterExternalByDefault(index, symbolKind, mySwiftVersion);
    // For Objective-C callables a duplicate internal name is dropped where the label is external
    // by default, so "count count: Int" becomes "count: Int".
    if (objc && internalName != null && internalName.equals(externalName) && externalByDefault) {
      internalName = null;
    }

    // A wildcard external name is written only where the position is labeled by default; elsewhere
    // it is left out.
    if (externalName != null && (externalByDefault || !SwiftNameUtil.isWildcard(externalName))) {
      text.append(SwiftNameUtil.escapeName(externalName, mySwiftVersion, SwiftNameUtil.EscapeKind.parameter));
    }

    if (internalName != null) {
      if (text.length() > 0) {
        text.append(' ');
      }
      text.append(SwiftNameUtil.escapeName(internalName, mySwiftVersion, SwiftNameUtil.EscapeKind.parameter));
    }

    // The colon is written only after a name or attribute, so a parameter with none of these is
    // rendered as its type alone.
    if (text.length() > 0) {
      text.append(": ");
    }

    return text.toString();
  }

  private void generateMethodGenericSignature(@NotNull StringBuilder text, @NotNull SwiftGenericOwnerSymbol symbol) {
    SwiftGenericParametersInfo info = symbol.getGenericParametersInfo();

    List<SwiftGenericParameterSymbol> parameters = info.getGenericParameters();
    // A non-generic member gets no angle brackets at all.
    if (parameters.isEmpty()) return;

    text.append("<");

    boolean separator = false;
    for (SwiftGenericParameterSymbol parameter : parameters) {
      if (separator) {
        text.append(", ");
      }
      separator = true;

      text.append(parameter.getName());

      List<SwiftClassType> superTypes = parameter.getSuperTypes();
      if (!superTypes.isEmpty()) {
        SwiftType type;

        // Several supertypes of one parameter are merged into one protocol composition, built with
        // a flag telling whether the version is at least 3.
        if (superTypes.size() > 1) type = SwiftProtocolCompositionTypeImpl.newInstance(superTypes, mySwiftVersion.isOrGreaterThan(
          Integer.valueOf(3)));
        else type = superTypes.get(0);

        text.append(": ").append(getTypeText(type));
      }
    }

    // Before Swift 3.0 requirements go inside the brackets, for example "<T: P where T == U>".
    if (mySwiftVersion.lessThan(Integer.valueOf(3), Integer.valueOf(0))) {
      generateRequirements(text, info);
    }

    text.append(">");
  }

  private void generateRequirements(@NotNull StringBuilder text, SwiftGenericParametersInfo info) {
    List<SwiftRequirementInfo> requirements = info.getRequirements();
    if (!requirements.isEmpty()) {
      text.append(" where ");

      boolean separator = false;
      for (SwiftRequirementInfo requirement : requirements) {
        if (separator) {
          text.append(", ");
        }
        separator = true;

        text.append(getTypeText(requirement.getTargetType()));

        // Same-type requirements use "==" and every other kind uses ":", giving text such as "
        // where T == Int, U: P".
        text.append(requirement.getKind() == SwiftRequirementInfo.Kind.sameType ? " == " : ": ");
        text.append(getTypeText(requirement.getExpectedType()));
      }
    }
  }

  @Nullable
  private SwiftType generateMethodSignature(@NotNull StringBuilder text, @NotNull SwiftSubstitutor substitutor, @NotNull SwiftCallableSymbol symbol) {
    SwiftFunctionType type = symbol.getSwiftDeclaredType();
    generateParameters(text, substitutor, symbol, type.getDomain());

    SwiftType image = type.getImage();

    // A curried function gets one parenthesised list per nested function level, for example "(a:
    // Int)(b: Int)", until the image is no longer a function type.
    if (symbol instanceof SwiftFunctionSymbol && ((SwiftFunctionSymbol)symbol).isCurrying()) {
      while (image instanceof SwiftFunctionType) {
        generateParameters(text, substitutor, symbol, ((SwiftFunctionType)image).getDomain());
        image = ((SwiftFunctionType)image).getImage();
      }
    }

    text.append(SwiftPresentationUtil.getThrowsText(symbol));

    // Initializers get no arrow and return null. Void results get no arrow but are still
    // substituted and returned.
    if (symbol instanceof SwiftInitializerSymbol) {
      return null;
    }
    else if (!SwiftTypeUtil.equalsToVoid(image)) {
      generateReturnType(text, substitutor, image);
    }

    return substitutor.substitute(image);
  }

  private void generateReturnType(@NotNull StringBuilder text, @NotNull SwiftSubstitutor substitutor, @NotNull SwiftType image) {
    text.append(" -> ");

    // substitutor is a local, so this change affects only the return type rendered here.
    if (isSymbolOverridable() && isSelfOrOptionalSelf(image.resolveType())) {
      // keep "Self"/"Self?" unsubstituted for an overridable type
      substitutor = substitutor.setSelf(null);
    }

    text.append(getTypeText(substitutor.substitute(image)));
  }

  private static boolean isSelfOrOptionalSelf(@NotNull SwiftType image) {
    // The optional's component is resolved before the check, so an optional wrapping a type that
    // resolves to Self also counts.
    return image instanceof SwiftSelfType ||
           image instanceof SwiftOptionalType && ((SwiftOptionalType)image).getComponent().resolveType() instanceof SwiftSelfType;
  }

  private void generateParameters(@NotNull StringBuilder text,
                                  @NotNull SwiftSubstitutor substitutor,
                                  @NotNull SwiftCallableSymbol symbol,
                                  @NotNull SwiftFunctionDomainType domain) {
    text.append("(");
    boolean separator = false;
    for (int i = 0; i < domain.itemCount(); i++) {
      SwiftFunctionDomainType.ParameterItem item = domain.get(i);

      if (separator) {
        text.append(", ");
      }
      separator = true;

      SwiftType parameterType = substitutor.substitute(item.getSwiftType());
      // Before Swift 3.0 inout is written before the parameter name, and only the component type
      // is printed after it; from 3.0 the type presentation renders it.
      if (parameterType instanceof SwiftInoutType && mySwiftVersion.lessThan(Integer.valueOf(3), Integer.valueOf(0))) {
        text.append("inout ");
        parameterType = ((SwiftInoutType)parameterType).getComponent();
      }

      // The index is passed because whether a parameter is labeled by default depends on its
      // position.
      text.append(getItemName(item, i, symbol instanceof SwiftObjcCallableSymbol, symbol.getDeclarationKind()));
      text.append(getTypeText(parameterType));
    }
    text.append(")");
  }

  private boolean isSymbolOverridable() {
    SwiftTypeSymbol symbol = mySymbol;
    // For an extension the base type decides; an unresolved base yields false because the
    // instanceof check fails.
    if (mySymbol instanceof SwiftExtensionSymbol) {
      symbol = ((SwiftExtensionSymbol)mySymbol).getBaseTypeSymbol();
    }

    return symbol instanceof SwiftClassSymbol && !isFinal(symbol);
  }

  private boolean isFinal(SwiftTypeSymbol symbol) {
    return symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL);
  }

  @NotNull
  private String getCallSuperText(@NotNull SwiftMemberSymbol symbol) {
    // A convenience initializer gets no super call, since Swift requires it to delegate through
    // self.init instead.
    if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
      return "";
    }

    // Throwing callables get "try" before super. Non-callable members such as variables get only
    // "super.name", with no argument list.
    boolean addTry = symbol instanceof SwiftCallableSymbol && ((SwiftCallableSymbol)symbol).getThrowKind() != SwiftCallableSymbol.ThrowKind.NONE;
    StringBuilder text = new StringBuilder(addTry ? "try super" : "super");
    String brace = "()";

    // Subscripts use brackets and no member name, initializers use ".init", and everything else
    // uses ".name"; for example a throwing method gives "try super.load(from: url)".
    if (symbol instanceof SwiftSubscriptSymbol) {
      brace = "[]";
    }
    else if (symbol instanceof SwiftInitializerSymbol) {
      text.append(".init");
    }
    else {
      String name = symbol.getName();
      text.append(".").append(SwiftNameUtil.escapeName(name, mySwiftVersion, SwiftNameUtil.EscapeKind.qualifiedRef));
    }

    if (symbol instanceof SwiftCallableSymbol) {
      SwiftFunctionType type = ((SwiftCallableSymbol)symbol).getSwiftDeclaredType();
      addCallSuperText(text, brace, type.getDomain());

      if (symbol instanceof SwiftFunctionSymbol && ((SwiftFunctionSymbol)symbol).isCurrying()) {
        SwiftType image = type.getImage();
        while (image instanceof SwiftFunctionType) {
          addCallSuperText(text, brace, ((SwiftFunctionType)image).getDomain());
          image = ((SwiftFunctionType)image).getImage();
        }
      }
    }

    return text.toString();
  }

  private void addCallSuperText(@NotNull StringBuilder text, @NotNull String brace, @NotNull SwiftFunctionDomainType domain) {
    // brace holds the opening and closing characters, "()" or "[]".
    text.append(brace.charAt(0));
    boolean separator = false;
    for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
      if (separator) {
        text.append(", ");
      }
      separator = true;

      // inout arguments are passed with & before the value.
      String inout = item.getSwiftType() instanceof SwiftInoutType ? "&" : "";

      String name = item.getExternalName();
      String internalName = item.getInternalName();
      // A parameter without an external name is passed positionally by its internal name alone.
      if (StringUtil.isEmpty(name)) {
        if (!StringUtil.isEmpty(internalName)) {
          text.append(inout).append(SwiftNameUtil.escapeName(internalName, mySwiftVersion, SwiftNameUtil.EscapeKind.basic));
        }
        continue;
      }

      // Labels use "label:value" with no space. A missing internal name reuses the external name,
      // so external "with" and internal "count" give "with:count".
      text
        .append(SwiftNameUtil.escapeName(name, mySwiftVersion, SwiftNameUtil.EscapeKind.parameter))
        .append(":")
        .append(inout)
        .append(SwiftNameUtil.escapeName(StringUtil.isEmpty(internalName) ? name : internalName, mySwiftVersion, SwiftNameUtil.EscapeKind.basic));
    }
    text.append(brace.charAt(1));
  }
}
