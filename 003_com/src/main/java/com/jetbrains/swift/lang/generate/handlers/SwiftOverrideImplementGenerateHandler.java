/*
 * Builds the Swift source text for one member that is being overridden or implemented inside a
 * type declaration. The text is assembled in a fixed order: attributes, declaration specifiers,
 * the declaration head for a variable, function, subscript or initializer, and then an ending. The
 * ending is a protocol-style accessor body, a default initial value, or a body rendered from an
 * IDE code template. A substitutor is threaded through every signature helper so that generic
 * parameters of the inherited member come out with the target type's concrete types and, where
 * needed, renamed names. The GenerationOptions instance is read by several methods and decides let
 * versus var, class versus static, explicit access modifiers and extra attributes or specifiers.
 */
package com.jetbrains.swift.lang.generate.handlers;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.swift.codeinsight.SwiftCodeGenerationUtils;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeUtil;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.lang.generate.SwiftGenerateUtils;
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject;
import com.jetbrains.swift.lang.generate.SwiftParameterName;
import com.jetbrains.swift.lang.generate.SwiftSuperCallUtils;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.EscapeKind;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.types.SwiftFakeRenamedType;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.refactoring.SwiftNameSuggestionUtils;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSettableSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeObjcImpl;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcDelegateSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generator bound to a single target declaration and its type symbol; generateElement can be
 * called once per chosen member, and each call returns a self-contained declaration string without
 * changing this object's fields.
 */
public class SwiftOverrideImplementGenerateHandler implements SwiftTypeGenerateAbstractGenerator<SwiftMemberChooserObject> {
    /**
     * Declaration that receives the generated text; its containing file supplies template defaults
     * and the super-call context, and it is also the place used to print template return types.
     */
    @NotNull private final SwiftTypeDeclaration myPlace;
    /**
     * Resolution context derived from the place once in the constructor; used only to compute
     * default return values.
     */
    @NotNull private final SwiftContext myContext;
    @NotNull private final Project myProject;
    /**
     * Type symbol of the target; it may be an extension, in which case the overridability and
     * context-kind checks look through to the extended type.
     */
    @NotNull private final SwiftTypeSymbol mySymbol;
    /**
     * Options object whose fields are public and mutable; because it is stored rather than copied
     * here, changes the caller makes later are seen by later generateElement calls.
     */
    @NotNull private final GenerationOptions myOptions;

    public SwiftOverrideImplementGenerateHandler(@NotNull final SwiftTypeDeclaration place,
                                                 @NotNull final SwiftTypeSymbol symbol,
                                                 @NotNull final GenerationOptions options) {
        myPlace = place;
        myContext = SwiftContext.of(place);
        myProject = place.getProject();
        mySymbol = symbol;
        myOptions = options;
    }

    @Override
    @NotNull
    public SwiftTypeDeclaration getDeclaration() {
        return myPlace;
    }

    @Override
    @NlsSafe
    @NotNull
    public String generateElement(@NotNull SwiftMemberChooserObject object) {
        // The chosen member's symbol drives every branch below; the chooser object adds override,
        // setter, required-keyword and access-level decisions made elsewhere.
        final SwiftMemberSymbol symbol = object.getSymbol();

        SwiftDeclarationKind contextBaseKind;
        final SwiftDeclarationKind contextKind = mySymbol.getDeclarationKind();
        // For an extension the rules for actors, stored properties and static specifiers must
        // follow the extended type, so the base kind replaces the extension kind; if the base
        // cannot be resolved it stays extensionDeclaration.
        contextBaseKind = contextKind;
        if (contextKind == SwiftDeclarationKind.extensionDeclaration) {
            final SwiftTypeSymbol baseTypeSymbol = ((SwiftExtensionSymbol) mySymbol).resolveBaseTypeSymbol();
            if (baseTypeSymbol != null) contextBaseKind = baseTypeSymbol.getDeclarationKind();
        }

        String objcGetterName = null;
        String objcSetterName = null;
        // Members backed by an Objective-C property may carry custom getter and setter names,
        // which later become objc attributes on the generated accessors.
        if (symbol instanceof SwiftObjcDelegateSymbol) {
            final OCSymbol delegate = ((SwiftObjcDelegateSymbol) symbol).getRawDelegate();
            if (delegate instanceof OCPropertySymbol) {
                objcGetterName = ((OCPropertySymbol) delegate).getAttributeValue(OCPropertySymbol.PropertyAttribute.GETTER);
                objcSetterName = ((OCPropertySymbol)delegate).getAttributeValue(OCPropertySymbol.PropertyAttribute.SETTER);
                // An Objective-C setter selector takes one argument, so it needs a trailing colon;
                // for example a setter name setFoo becomes setFoo:.
                if (objcSetterName != null) objcSetterName += ":";
            }
        }

        // Uses the target's own kind, not the base kind, so a protocol extension is not treated as
        // a protocol and its members get real bodies.
        final boolean isProtocol = contextKind == SwiftDeclarationKind.protocolDeclaration;
        final boolean isStatic = symbol.isStatic();

        // Only instance members of an actor, or of an extension of an actor, can be nonisolated,
        // and only when they are not async; a symbol that is neither callable nor a modifier owner
        // never qualifies.
        final boolean isNonisolated = contextBaseKind == SwiftDeclarationKind.actorDeclaration &&
                                      !symbol.isStatic() &&
                 ((symbol instanceof SwiftCallableSymbol && !((SwiftCallableSymbol) symbol).isAsync()) ||
                  (symbol instanceof SwiftModifierOwnerSymbol && !((SwiftModifierOwnerSymbol) symbol).isAsync()));

        // Any one of these conditions forces a variable to get a computed body instead of a stored
        // declaration: the option, a subscript, an override, a context that cannot hold stored
        // properties, a nonisolated member, custom Objective-C accessor names, or getter effects
        // such as async or throws.
        final boolean isGeneratePropertyBody = myOptions.preferPropertyBody ||
                symbol instanceof SwiftSubscriptSymbol ||
                object.isOverride() ||
                !SwiftCodeGenerationUtils.isAllowsStoredProperties(contextBaseKind, contextKind == SwiftDeclarationKind.extensionDeclaration,
                                                                   isStatic) ||
                isNonisolated ||
                objcSetterName != null || objcGetterName != null ||
                (symbol instanceof SwiftModifierOwnerSymbol && ((SwiftModifierOwnerSymbol) symbol).getHasGetterEffects());

        // Maps the generic parameters of the member's owner to the types seen from the target; the
        // function, subscript and initializer branches replace it with a copy that also carries
        // renamed parameters.
        SwiftSubstitutor substitutor = object.getSubstitutor();

        final @NlsSafe StringBuilder text = new StringBuilder();
        // Attributes come first and end with a newline, so the specifiers and declaration start on
        // the next line.
        text.append(concatAttributesAndWrapAfter(collectAttributes(symbol)));

        final EnumSet<SwiftDeclarationSpecifiers> specifiers = collectSpecifiers(object, contextBaseKind, isNonisolated,
                                                                                 isGeneratePropertyBody);
        // The trailing space lets the declaration keyword be appended directly after the
        // specifiers.
        text.append(SwiftCodeGenerationUtils.presentation(specifiers, /*push trail space*/ true));

        List<SwiftParameterName> parameterNames;
        SwiftType returnType;
        if (symbol instanceof SwiftVariableSymbol) {
            parameterNames = Collections.emptyList();
            // let is chosen only when no body is generated, no setter is needed and the option
            // asks for it; every other case uses var so that accessors or mutation stay legal.
            text.append(!isGeneratePropertyBody && !object.isNeedsSetter() && myOptions.preferLet ? "let " : "var ");
            text.append(SwiftNameUtil.escapeName(symbol.getName(), EscapeKind.memberDeclaration));

            // The substituted type is kept as returnType so the same concrete type is used for the
            // initial value or the template's return placeholders.
            returnType = substitutor.substitute(((SwiftVariableSymbol) symbol).getSwiftType());
            text.append(": ").append(getTypeText(returnType));
        } else if (symbol instanceof SwiftFunctionSymbol) {
            text.append("func ").append(SwiftNameUtil.escapeName(symbol.getName(), EscapeKind.memberDeclaration));

            // Renaming must happen before the generic clause, parameters and where clause are
            // printed, so that all three use the same new names.
            substitutor = renameGenericParameters(substitutor, (SwiftGenericOwnerSymbol) symbol, object.getProject());
            generateMethodGenericSignature(text, substitutor, (SwiftGenericOwnerSymbol) symbol);

            final SwiftFunctionType type = ((SwiftCallableSymbol) symbol).getSwiftDeclaredType();
            // Names are suggested from the declared parameter list and reused later when the
            // template builds the super call, so signature and call always agree.
            parameterNames = SwiftGenerateUtils.suggestParameterNames(mySymbol.getDeclarationKind(), type.getDomain().getItems(),
                                                                      object.getProject());
            returnType = generateMethodSignature(text, substitutor, (SwiftCallableSymbol) symbol, parameterNames);

            generateRequirements(text, substitutor, ((SwiftGenericOwnerSymbol) symbol).getGenericParametersInfo());
        } else if (symbol instanceof SwiftSubscriptSymbol) {
            text.append("subscript");

            substitutor = renameGenericParameters(substitutor, (SwiftGenericOwnerSymbol) symbol, object.getProject());
            generateMethodGenericSignature(text, substitutor, (SwiftGenericOwnerSymbol) symbol);

            final SwiftFunctionType type = ((SwiftCallableSymbol) symbol).getSwiftDeclaredType();
            parameterNames = SwiftGenerateUtils.suggestParameterNames(mySymbol.getDeclarationKind(), type.getDomain().getItems(),
                                                                      object.getProject());
            returnType = generateMethodSignature(text, substitutor, (SwiftCallableSymbol) symbol, parameterNames);

            generateRequirements(text, substitutor, ((SwiftGenericOwnerSymbol) symbol).getGenericParametersInfo());
        } else {
            // The final branch assumes an initializer; the assertion only logs, so any other
            // symbol kind would then fail at the cast.
            OCLog.LOG.assertTrue(symbol instanceof SwiftInitializerSymbol);
            text.append(((SwiftInitializerSymbol) symbol).getInitializerName());

            substitutor = renameGenericParameters(substitutor, (SwiftGenericOwnerSymbol) symbol, object.getProject());
            generateMethodGenericSignature(text, substitutor, (SwiftGenericOwnerSymbol) symbol);

            final SwiftFunctionType type = ((SwiftCallableSymbol) symbol).getSwiftDeclaredType();
            parameterNames = SwiftGenerateUtils.suggestParameterNames(mySymbol.getDeclarationKind(), type.getDomain().getItems(),
                                                                      object.getProject());
            returnType = generateMethodSignature(text, substitutor, (SwiftCallableSymbol) symbol, parameterNames);

            generateRequirements(text, substitutor, ((SwiftGenericOwnerSymbol) symbol).getGenericParametersInfo());
        }

        // In a protocol only the accessor requirements derived from the member's modifiers are
        // appended; a member that is not a modifier owner gets no ending at all.
        if (isProtocol) {
            if (symbol instanceof SwiftModifierOwnerSymbol) {
                text.append(SwiftCodeGenerationUtils.generateBody(((SwiftModifierOwnerSymbol) symbol).getModifiers()));
            }
        } else if (symbol instanceof SwiftVariableSymbol && !isGeneratePropertyBody) {
            final String returnValue = SwiftTemplateUtils.getDefaultReturnValue(returnType, myContext);
            if (returnValue != null) {
                text.append(" = ").append(returnValue);
            }
        } else {
            text.append(" {");
            // The template body is wrapped in braces; a failed template yields an empty body, so
            // the element ends with an empty pair of braces.
            text.append(generateElementBody(!object.isOverride(), object.isNeedsSetter(), symbol, returnType, objcGetterName, objcSetterName,
                                            parameterNames));
            text.append("}");
        }

        return text.toString();
    }

    @NotNull
    private SwiftSubstitutor renameGenericParameters(@NotNull SwiftSubstitutor substitutor,
                                                     @NotNull SwiftGenericOwnerSymbol symbol,
                                                     @NotNull Project project) {
        // Each generic parameter of the member is checked against names already visible in the
        // target type and renamed one at a time, every step building on the previous substitutor.
        for (SwiftGenericParameterSymbol genericParameter : symbol.getGenericParametersInfo().getGenericParameters()) {
            substitutor = ensureUnique(substitutor, genericParameter, mySymbol, project);
        }
        return substitutor;
    }

    @NotNull
    private static SwiftSubstitutor ensureUnique(@NotNull final SwiftSubstitutor substitutor,
                                                 @NotNull SwiftGenericParameterSymbol genericParameter,
                                                 @NotNull SwiftTypeSymbol context,
                                                 @NotNull Project project) {
        final String name = genericParameter.getName();
        // The escaped name differs from the original only when it would clash in the target; then
        // the parameter is mapped to a type that prints under the new name while keeping its
        // original type, and otherwise the substitutor is returned unchanged.
        final String newName = SwiftNameSuggestionUtils.escapeTypeName(name, context, project);
        if (!name.equals(newName)) {
            return substitutor.withSubstitution(genericParameter, new SwiftFakeRenamedType(genericParameter.getSwiftType(), newName));
        }
        return substitutor;
    }

    @NotNull
    private EnumSet<SwiftDeclarationSpecifiers> collectSpecifiers(@NotNull SwiftMemberChooserObject object,
                                                                  @NotNull SwiftDeclarationKind contextBaseKind,
                                                                  boolean isNonisolated,
                                                                  boolean isGeneratePropertyBody) {
        final SwiftMemberSymbol symbol = object.getSymbol();

        SwiftAccessLevels accessLevels = object.getAccessLevels();
        // When no setter will be generated, because the result is a let or a read-only computed
        // body, a separate setter access level would be meaningless, so it is dropped before
        // specifiers are computed.
        if (!object.isNeedsSetter() && (myOptions.preferLet || isGeneratePropertyBody)) {
            accessLevels = accessLevels.removeCustomSetter();
        }
        // Access specifiers are first reduced to those that differ from what the target type
        // implies; the explicit-modifier options below can then add back the ones that were
        // dropped.
        EnumSet<SwiftDeclarationSpecifiers> specifiers = SwiftCodeGenerationUtils.simplifiedAccessModifiers(accessLevels, mySymbol, false);
        if (isNonisolated) {
            specifiers.add(SwiftDeclarationSpecifiers.NONISOLATED);
        }

        // An explicit getter access modifier is added only when the option is on and none is
        // present, so the simplified set never ends up with two getter levels.
        if (myOptions.preferExplicitAccessModifier &&
                SwiftAccessControlUtils.getDeclaredAccessModifierForGetter(specifiers) == null) {
            specifiers.add(accessLevels.getGetter().getAccessModifier());
        }
        if (myOptions.preferExplicitAccessModifierForSetter &&
                SwiftAccessControlUtils.getDeclaredAccessModifierForSetter(specifiers) == null) {
            specifiers.add(accessLevels.getSetter().getAccessModifierForSetter());
        }

        // Caller-supplied specifiers are merged in; being an EnumSet, duplicates of ones already
        // added collapse into one.
        specifiers.addAll(myOptions.additionalDeclarationSpecifiers);

        // optional is emitted only for optional requirements of an objc protocol when generating
        // inside a protocol.
        if (isGenerateOptional(symbol)) {
            specifiers.add(SwiftDeclarationSpecifiers.OPTIONAL);
        }
        if (object.isNeedsOverrideKeyword()) {
            specifiers.add(SwiftDeclarationSpecifiers.OVERRIDE);
        }
        // The static or class keyword depends on the member kind, the base context kind, the
        // preferClass option and whether the result is a stored property.
        if (symbol.isStatic()) {
            specifiers.add(SwiftCodeGenerationUtils.getStaticnessSpecifier(symbol.getDeclarationKind(), contextBaseKind,
                                                                           myOptions.preferClass,
                                                                           symbol instanceof SwiftVariableSymbol && !isGeneratePropertyBody));
        }
        if (symbol.getDeclarationKind() == SwiftDeclarationKind.prefixOperatorFunction) {
            specifiers.add(SwiftDeclarationSpecifiers.PREFIX);
        }
        else if (symbol.getDeclarationKind() == SwiftDeclarationKind.postfixOperatorFunction) {
            specifiers.add(SwiftDeclarationSpecifiers.POSTFIX);
        }
        // required is only meaningful in a non-final class or an extension of one; otherwise a
        // convenience specifier on the original member is carried over instead.
        if (object.isNeedsRequiredKeyword() && isSymbolOverridable()) {
            specifiers.add(SwiftDeclarationSpecifiers.REQUIRED);
        }
        else if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
            specifiers.add(SwiftDeclarationSpecifiers.CONVENIENCE);
        }

        return specifiers;
    }

    /**
     * True only when the member comes from a protocol, the target is itself a protocol, the member
     * is declared optional and the target is objc.
     */
    private boolean isGenerateOptional(SwiftMemberSymbol symbol) {
        return symbol.getContainingTypeSymbol() instanceof SwiftProtocolSymbol &&
                mySymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration &&
                symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL) &&
                SwiftAttributeUtil.isObjc(mySymbol, myProject);
    }

    @NotNull
    private Collection<SwiftSymbolAttribute> collectAttributes(@NotNull SwiftMemberSymbol symbol) {
        // Starts from a copy of the caller's attributes so the options list itself is never
        // modified.
        List<SwiftSymbolAttribute> attributes = new ArrayList<>(myOptions.additionalAttributes);
        // The member's own nonobjc attribute is copied unless the caller already supplied one,
        // which prevents it appearing twice.
        if (attributes.stream().noneMatch(attribute -> "nonobjc".equals(attribute.getName()))) {
            ContainerUtil.addIfNotNull(attributes, symbol.getSwiftAttributes().getAttribute("nonobjc"));
        }

        final String objcName = getObjCName(symbol);
        // An objc attribute is added with a name when the Objective-C declaration has a Swift
        // rename, or without a name when the optional-requirement rule needs it.
        if (objcName != null || isNeedsObjCAttribute(symbol)) {
            attributes.add(createObjCNameAttribute(objcName));
        }

        return attributes;
    }

    /**
     * Returns the Objective-C spelling for a member imported under a swift_name rename: a
     * property's own name, or a method's selector parts joined with no separator; any other
     * symbol, or one without swift_name, gives null.
     */
    @Nullable
    private static String getObjCName(@Nullable SwiftMemberSymbol symbol) {
        if (symbol instanceof SwiftObjcDelegateSymbol) {
            final OCSymbol delegate = ((SwiftObjcDelegateSymbol) symbol).getRawDelegate();
            if (delegate.getAttributeParameters("swift_name") != null) {
                if (delegate instanceof OCPropertySymbol) {
                    return delegate.getName();
                }
                else if (delegate instanceof OCMethodSymbol) {
                    return ((OCMethodSymbol)delegate).getSelectors().stream()
                            .map(OCMethodSymbol.SelectorPartSymbol::getSelectorName)
                            .collect(Collectors.joining());
                }
            }
        }
        return null;
    }

    /**
     * When the target type already makes its members objc, an explicit attribute would be
     * redundant, so none is requested; otherwise it is needed exactly for generated optional
     * requirements.
     */
    public boolean isNeedsObjCAttribute(@NotNull SwiftMemberSymbol symbol) {
        if (SwiftAttributeUtil.isObjcMemberType(mySymbol, myProject)) {
            return false;
        }
        return isGenerateOptional(symbol);
    }

    @NotNull
    private static SwiftSymbolAttribute createObjCNameAttribute(@Nullable String objcName) {
        return SwiftSymbolAttributeObjcImpl.create(objcName);
    }

    @NotNull
    private static String concatAttributesAndWrapAfter(@NotNull Collection<SwiftSymbolAttribute> attributes) {
        // An empty collection yields an empty string so no blank line is emitted; otherwise
        // attributes are joined by spaces and followed by one newline.
        if (attributes.isEmpty()) return "";
        return attributes.stream()
                .map(SwiftSymbolAttribute::getPresentableText)
                .collect(Collectors.joining(" ", "", "\n"));
    }


    /**
     * Picks one of eight code templates by member kind and by implement versus override, fills its
     * properties, and returns the rendered, trimmed text.
     */
    @NotNull
    private String generateElementBody(boolean implement,
                                       boolean isNeedsSetter,
                                       @NotNull SwiftMemberSymbol symbol,
                                       @Nullable SwiftType returnType,
                                       @Nullable String objcGetterName,
                                       @Nullable String objcSetterName,
                                       @NotNull List<SwiftParameterName> parameterNames) {
        String templateName;
        if (symbol instanceof SwiftVariableSymbol) {
            templateName = implement ? "Swift Implemented Property Body.swift" : "Swift Overridden Property Body.swift";
        } else if (symbol instanceof SwiftFunctionSymbol) {
            templateName = implement ? "Swift Implemented Method Body.swift" : "Swift Overridden Method Body.swift";
        } else if (symbol instanceof SwiftSubscriptSymbol) {
            templateName = implement ? "Swift Implemented Subscript Body.swift" : "Swift Overridden Subscript Body.swift";
        } else {
            templateName = implement ? "Swift Implemented Initializer Body.swift" : "Swift Overridden Initializer Body.swift";
        }
        final FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(myProject);
        final FileTemplate bodyTemplate = fileTemplateManager.getCodeTemplate(templateName);
        final Map<String, Object> templateProperties = SwiftTemplateUtils.createDefaultProperties(fileTemplateManager, myPlace.getContainingFile());

        // Initializers pass a null return type, so their templates never receive RETURN_TYPE or
        // DEFAULT_RETURN_VALUE.
        if (returnType != null) {
            templateProperties.put("RETURN_TYPE", SwiftTemplateUtils.getTemplateReturnType(returnType, myPlace));
            // A missing default value becomes an empty string so the template always has a value
            // to substitute.
            templateProperties.put("DEFAULT_RETURN_VALUE", ObjectUtils.coalesce(SwiftTemplateUtils.getDefaultReturnValue(returnType, myContext), ""));
        }

        // Only overrides get a super call; implementations of requirements have no superclass body
        // to call.
        if (!implement) {
            templateProperties.put("CALL_SUPER", buildSuperCallText(symbol, parameterNames));
        }

        if (isNeedsSetter) {
            templateProperties.put("HAS_SET", Boolean.TRUE);
            // The cast relies on a needed setter only being reported for settable symbols; a super
            // setter call is offered only when overriding a member whose setter is not read-only.
            if (!implement && !((SwiftSettableSymbol)symbol).isReadOnly()) {
                templateProperties.put("HAS_SUPER_SET", Boolean.TRUE);
            }
        }

        // Each accessor gets its own objc name line, and the setter one only when a setter is
        // actually generated.
        templateProperties.put("SET_ATTRIBUTES", isNeedsSetter && objcSetterName != null
                                                 ? createObjCNameAttribute(objcSetterName).getPresentableText() + "\n"
                                                 : "");
        templateProperties.put("GET_ATTRIBUTES", objcGetterName != null
                                                 ? createObjCNameAttribute(objcGetterName).getPresentableText() + "\n"
                                                 : "");
        // Getter effects such as async or throws are passed as specifier text so the template can
        // reproduce them on the getter.
        if (symbol instanceof SwiftModifierOwnerSymbol) {
            final SwiftAttributesInfo attributesInfo = ((SwiftModifierOwnerSymbol)symbol).getModifierAttributes(SwiftModifierInfo.Modifier.GET);
            templateProperties.put("GETTER_EFFECTS", SwiftCodeGenerationUtils.presentation(attributesInfo.getDeclarationSpecifiers()));
        }
        templateProperties.put("SIGNATURE", symbol.getSignature(myProject));

        final String body;
        // Any failure while rendering is logged with the template's name and turned into an empty
        // body, so generation still produces a declaration.
        try {
            body = bodyTemplate.getText(templateProperties).trim();
        } catch (Throwable e) {
            OCLog.LOG.error(String.format("Unable to load template for file template '%s'!", fileTemplateManager.internalTemplateToSubject(
                    templateName)), e);
            return "";
        }
        return body;
    }

    @NotNull
    private String buildSuperCallText(@NotNull SwiftMemberSymbol symbol, @NotNull List<SwiftParameterName> parameterNames) {
        // Convenience initializers must delegate within their own class, so no super call is
        // offered for them.
        if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) return "";

        final String superCall = SwiftSuperCallUtils.buildSuperCallText(symbol, parameterNames, myPlace.getContainingFile());

        return superCall;
    }

    /**
     * Appends the angle-bracket generic clause, printing each parameter through the substitutor so
     * renamed names appear; a member with no generic parameters adds nothing.
     */
    private void generateMethodGenericSignature(@NotNull StringBuilder text, @NotNull SwiftSubstitutor substitutor, @NotNull SwiftGenericOwnerSymbol symbol) {
        SwiftGenericParametersInfo info = symbol.getGenericParametersInfo();
        final List<SwiftGenericParameterSymbol> parameters = info.getGenericParameters();
        if (parameters.isEmpty()) return;

        text.append("<");
        boolean separator = false;
        for (SwiftGenericParameterSymbol parameter : parameters) {
            if (separator) text.append(", ");
            separator = true;

            text.append(getTypeText(substitutor.substitute(parameter.getSwiftType())));

            final List<SwiftClassType> rawSuperTypes = parameter.getRawSuperTypes();
            if (!rawSuperTypes.isEmpty()) {
                // Several raw supertypes are combined into one protocol composition type so the
                // parameter keeps a single constraint after the colon.
                SwiftType type = rawSuperTypes.size() > 1
                        ? SwiftTypeFactory.getInstance().createProtocolCompositionType(rawSuperTypes)
                        : rawSuperTypes.get(0);
                text.append(": ").append(getTypeText(substitutor.substitute(type)));
            }
        }
        text.append(">");
    }

    /**
     * Appends a where clause when the member has requirements; same-type requirements use ==,
     * every other kind uses a colon, and both sides go through the substitutor.
     */
    private void generateRequirements(@NlsSafe @NotNull StringBuilder text,
                                      @NotNull SwiftSubstitutor substitutor,
                                      @NotNull SwiftGenericParametersInfo info) {
        final List<SwiftRequirementInfo> requirements = info.getRequirements();
        if (!requirements.isEmpty()) {
            text.append(" where ");
            boolean separator = false;
            for (SwiftRequirementInfo requirement : requirements) {
                if (separator) text.append(", ");
                separator = true;

                text.append(getTypeText(substitutor.substitute(requirement.getTargetType())));
                text.append(requirement.getKind() == SwiftRequirementInfo.Kind.sameType ? " == " : ": ");
                text.append(getTypeText(substitutor.substitute(requirement.getExpectedType())));
            }
        }
    }

    /**
     * Writes the parameter list, the async and throws text (skipped for subscripts), and the
     * return arrow unless the result is Void; returns the substituted result type, or null for
     * initializers, so later steps can tell them apart.
     */
    @Nullable
    private SwiftType generateMethodSignature(@NlsSafe @NotNull StringBuilder text,
                                              @NotNull SwiftSubstitutor substitutor,
                                              @NotNull SwiftCallableSymbol symbol,
                                              @NotNull List<SwiftParameterName> parameterNames) {
        final SwiftFunctionType type = symbol.getSwiftDeclaredType();
        generateParameters(text, substitutor, symbol, type.getDomain(), parameterNames);
        final SwiftType image = type.getImage();

        if (!(symbol instanceof SwiftSubscriptSymbol)) {
            text.append(SwiftPresentationUtil.getAsyncThrowsText(symbol));
        }

        if (symbol instanceof SwiftInitializerSymbol) return null;
        if (!SwiftTypeUtil.equalsToVoid(image)) {
            generateReturnType(text, substitutor, image);
        }
        // A Void result is still returned here, so callers see a type even though no arrow was
        // printed.
        return substitutor.substitute(image);
    }

    private void generateReturnType(@NotNull StringBuilder text, @NotNull SwiftSubstitutor substitutor, @NotNull SwiftType image) {
        text.append(" -> ");
        // In an overridable class the Self binding is cleared before the arrow type is printed, so
        // the printed type differs from the value returned by the caller, which still uses the
        // full substitutor.
        if (isSymbolOverridable()) substitutor = substitutor.withSelf(null);
        text.append(getTypeText(substitutor.substitute(image)));
    }

    private void generateParameters(@NotNull StringBuilder text,
                                    @NotNull SwiftSubstitutor substitutor,
                                    @NotNull SwiftCallableSymbol symbol,
                                    @NotNull SwiftFunctionDomainType domain,
                                    @NotNull List<SwiftParameterName> parameterNames) {
        text.append("(");
        // parameterNames must hold at least itemCount entries; it does when it was suggested from
        // the same domain, as generateElement does.
        for (int i = 0; i < domain.itemCount(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(SwiftGenerateUtils.prepareParameterText(parameterNames.get(i), symbol.getDeclarationKind()));
            text.append(": ");
            text.append(getTypeText(substitutor.substitute(domain.get(i).getSwiftType())));
        }
        text.append(")");
    }

    /**
     * True only for a non-final class, or an extension whose base resolves to one; an unresolved
     * extension base gives null and therefore false.
     */
    private boolean isSymbolOverridable() {
        SwiftTypeSymbol symbol = mySymbol;
        if (mySymbol instanceof SwiftExtensionSymbol) {
            symbol = ((SwiftExtensionSymbol) mySymbol).resolveBaseTypeSymbol();
        }
        return symbol instanceof SwiftClassSymbol && !isFinal(symbol);
    }

    private static boolean isFinal(@NotNull SwiftTypeSymbol symbol) {
        return symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL);
    }

    /**
     * Caller toggles read by this generator; the defaults give var properties, the class keyword
     * for overridable statics, stored properties where allowed, and no forced explicit access
     * modifiers.
     */
    public static class GenerationOptions {
        public boolean preferLet = false;
        public boolean preferClass = true;
        public boolean preferPropertyBody = false;
        public boolean preferExplicitAccessModifier = false;
        public boolean preferExplicitAccessModifierForSetter = false;

        /**
         * Attributes prepended to every generated member; collectAttributes copies this list
         * before adding to it.
         */
        @NotNull
        public List<SwiftSymbolAttribute> additionalAttributes = Collections.emptyList();
        /**
         * Specifiers added to every generated member after the access modifiers are computed.
         */
        @NotNull
        public EnumSet<SwiftDeclarationSpecifiers> additionalDeclarationSpecifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
    }
}
