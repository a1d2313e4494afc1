package com.jetbrains.objc.symbols;

import com.intellij.lang.NodeStructure;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.objc.OCLanguageKind;
import com.jetbrains.objc.parser.OCElementTypes;
import com.jetbrains.objc.parser.OCPragmaOnceContentElementType;
import com.jetbrains.objc.parser.OCTokenTypes;
import com.jetbrains.objc.preprocessor.OCInclusionContext;
import com.jetbrains.objc.preprocessor.OCInclusionContextUtil;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafType;
import com.jetbrains.objc.preprocessor.OCModuleResolverHack;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.refactoring.OCNameSuggester;
import com.jetbrains.objc.types.OCAutoType;
import com.jetbrains.objc.types.OCConstantTypeArgument;
import com.jetbrains.objc.types.OCExpressionArgument;
import com.jetbrains.objc.types.OCFunctionType;
import com.jetbrains.objc.types.OCIdType;
import com.jetbrains.objc.types.OCMagicType;
import com.jetbrains.objc.types.OCPointerType;
import com.jetbrains.objc.types.OCReferenceType;
import com.jetbrains.objc.types.OCStructType;
import com.jetbrains.objc.types.OCType;
import com.jetbrains.objc.types.OCTypeArgument;
import com.jetbrains.objc.types.OCTypeBuilder;
import com.jetbrains.objc.types.OCUnknownType;
import com.jetbrains.objc.types.OCVoidType;
import com.jetbrains.objc.types.visitors.OCTypeParentSymbolSetter;
import com.jetbrains.objc.util.OCElementUtil;
import com.jetbrains.objc.workspace.OCResolveConfiguration;
import com.jetbrains.objc.workspace.compiler.OCCompilerKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance handles one file and is tied to one inclusion context; the processor passed in as
 * builder receives every top-level symbol.
 */
public class OCBuilderDriver<T> extends BuilderDriverBase<T, OCFile> {
  /**
   * Set only by the constructor that takes a start rule, and only when the context has a resolve
   * configuration; otherwise it stays null. processNamespace compares it against clang to decide
   * how std::__1 is treated.
   */
  protected OCCompilerKind myCompilerKind;
  protected boolean myImplicitBridgingOn;

  /**
   * Passes a null start rule and leaves myCompilerKind null, so the non-clang branch of the
   * std::__1 check in processNamespace applies to files built with this constructor.
   */
  public OCBuilderDriver(OCFile file,
                         OCInclusionContext context,
                         FlyweightCapableTreeStructure<T> tree,
                         BuilderDriverBase.NamedNodeStructure<T> delegate,
                         Processor<OCSymbol> builder) {
    super(file, context, null, tree, delegate, builder, OCInclusionContextUtil.getVirtualFile(file));
  }

  public OCBuilderDriver(OCFile file,
                         OCInclusionContext context,
                         String startRule,
                         FlyweightCapableTreeStructure<T> tree,
                         NodeStructure<T> delegate,
                         Processor<OCSymbol> builder) {
    super(file, context, startRule, tree, delegate, builder, OCInclusionContextUtil.getVirtualFile(file));
    // The compiler kind depends on the language kind of the context, so the same configuration can
    // give different compilers for different languages.
    OCResolveConfiguration resolveConfiguration = context.getConfiguration();
    if (resolveConfiguration != null) {
      myCompilerKind = resolveConfiguration.getCompilerSettings().getCompiler(context.getLanguageKind());
    }
  }

  public void processDeclarationsList(T declarationsList) {
    IElementType lastClassKeyword = null;
    for (T declaration : getChildren(declarationsList)) {
      IElementType type = type(declaration);
      if (type == OCElementTypes.DECLARATION || type == OCElementTypes.FUNCTION_PREDEFINITION ||
          type == OCElementTypes.FUNCTION_DEFINITION || type == OCElementTypes.FUNCTION_KR_DEFINITION) {
        // Only full function definitions get FUNCTION_DECLARATION. Predefinitions, K&R definitions
        // and plain declarations pass a null kind, so processDeclarator picks the kind from the
        // parent, the initializer and the typedef flag.
        processDeclaration(declaration, builder, new DeclarationContext<T>(type == OCElementTypes.FUNCTION_DEFINITION ?
                                                                           OCSymbolKind.FUNCTION_DECLARATION :
                                                                           null));
      }
      // This test starts a new if chain rather than continuing the one above. The element types
      // tested are all distinct, so at most one branch of each chain runs for a child.
      if (type == OCElementTypes.OBJC_KEYWORD) {
        for (T classKeyword : getChildren(declaration)) {
          IElementType kw = type(classKeyword);
          if (kw == OCTokenTypes.CLASS_KEYWORD || kw == OCTokenTypes.PROTOCOL_KEYWORD) {
            // When a keyword node holds several class or protocol keywords, the last one found
            // wins.
            lastClassKeyword = kw;
          }
        }
      }
      else if (OCElementTypes.CLASSES.contains(type) || type == OCElementTypes.CLASS_PREDEF) {
        // Both full class bodies and forward declarations go here. The keyword is only consulted
        // for CLASS_PREDEF nodes.
        processClassDeclaration(declaration, builder, lastClassKeyword);
      }
      else if (type == OCElementTypes.COMPATIBILITY_ALIAS) {
        processCompatibilityAlias(declaration, builder, new DeclarationContext());
      }
      else if (type == OCElementTypes.IMPORT_MODULE_STATEMENT) {
        processImportModuleStatement(declaration);
      }
      else if (type == OCElementTypes.CLASS_PREDEF_LIST) {
        // The recursive call has its own lastClassKeyword, which starts at null, so any keyword
        // node inside the list decides the kind of the entries in that list.
        processDeclarationsList(declaration);
      }
      else if (type == OCElementTypes.CPP_NAMESPACE) {
        // A top-level namespace starts with an empty context, so its parent symbol is null and the
        // name it produces is not qualified.
        processNamespace(declaration, builder, new DeclarationContext(), null);
      }
      else if (type == OCElementTypes.CPP_NAMESPACE_ALIAS) {
        processNamespaceAlias(declaration, builder, new DeclarationContext());
      }
      else if (type == OCElementTypes.CPP_USING_STATEMENT) {
        processUsingStatement(declaration, builder, new DeclarationContext());
      }
      else if (type == OCElementTypes.CPP_EXTERN_BLOCK) {
        // An extern block is flattened into the same processing as the enclosing list, so its
        // declarations are emitted as if they were written at this level.
        processDeclarationsList(declaration);
      }
      // This runs for the other children, including ones already handled above, so directives
      // nested inside them are also found. Namespaces and extern blocks scan their own children.
      if (type != OCElementTypes.CPP_NAMESPACE && type != OCElementTypes.CPP_EXTERN_BLOCK) {
        processTopLevelNode(declaration);
      }
    }
  }

  private void processTopLevelNode(T declaration) {
    final IElementType declarationType = type(declaration);
    if (declarationType == OCElementTypes.MACRO_DEFINITION) {
      processDefineDirective(declaration, true);
    }
    else if (declarationType == OCElementTypes.MACRO_UNDEFINITION) {
      processDefineDirective(declaration, false);
    }
    else if (declarationType == OCElementTypes.IMPORT_DIRECTIVE) {
      processImportDirective(declaration);
    }
    else if (declarationType == OCElementTypes.CPP_PRAGMA) {
      for (T childNode : getChildren(declaration)) {
        IElementType childNodeType = type(childNode);
        if (childNodeType == OCTokenTypes.STRING_LITERAL) {
          String content = nodeText(childNode);
          // The comparison includes the surrounding double quotes, because nodeText returns the
          // literal as it is written in the source.
          if ("\"clang arc_cf_code_audited begin\"".equals(content)) {
            myImplicitBridgingOn = true;
          }
          if ("\"clang arc_cf_code_audited end\"".equals(content)) {
            myImplicitBridgingOn = false;
          }
        }
      }
    }
    else if (declarationType == OCElementTypes.PRAGMA) {
      processPragmaOnce(declaration);
    }
    else {
      // Recursion goes through every descendant of nodes that are not directives, so the cost
      // grows with the size of the subtree.
      for (T child : getChildren(declaration)) {
        processTopLevelNode(child);
      }
    }
  }

  private void processCompatibilityAlias(T aliasDeclaration, Processor<OCSymbol> builder, DeclarationContext context) {
    String alias = null;
    int offset = -1;
    OCType type = null;
    for (T declaration : getChildren(aliasDeclaration)) {
      IElementType elementType = type(declaration);
      if (elementType == OCTokenTypes.IDENTIFIER) {
        alias = nodeText(declaration);
        offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, declaration);
      }
      else if (elementType == OCElementTypes.REFERENCE_ELEMENT) {
        OCTypeBuilder typeBuilder = new OCTypeBuilder(myLanguageKind, project, context);
        // The context passed in is shared with the type builder, so any attributes the type
        // collects end up in that same context object.
        type = processTypeElement(declaration, typeBuilder, builder, context);
      }
    }
    if (!StringUtil.isEmptyOrSpaces(alias) && type != null) {
      builder.process(new OCCompatibilityAliasSymbol(project, myVirtualFile, offset, alias, type));
    }
  }

  /**
   * Works in two passes. The first loop sorts the children into methods, properties, synthesize
   * lists, instance variables, superclass, protocols and attributes. The second part builds the
   * class symbol and then fills its members. The members map is passed to the constructor while
   * still empty and filled afterwards, so the symbol and the member processors share that one map.
   * Declarations found inside the class body are emitted straight to the outer builder and not
   * stored as members.
   */
  public void processClassDeclaration(final T classDeclaration, Processor<OCSymbol> builder, final IElementType lastClassKeyword) {
    ProgressManager.checkCanceled();
    final IElementType elementType = type(classDeclaration);

    String className = null;
    String categoryName = null;
    // The empty default means superClassRef can always be built, even for a root class or a
    // protocol with no superclass.
    String baseClassName = "";
    int offset = -1;

    final List<T> methodsRequired = new ArrayList<>();
    final List<T> methodsOptional = new ArrayList<>();
    final List<T> propertiesRequired = new ArrayList<>();
    final List<T> propertiesOptional = new ArrayList<>();
    final List<T> synthesizedProperties = new ArrayList<>();
    List<String> attributes = Collections.emptyList();
    T instanceVariables = null;
    List<String> protocolsList = Collections.emptyList();

    // Switched by @optional and @required as they appear in order, so each method or property
    // takes the state of the last such keyword before it. Methods and properties start as
    // required.
    boolean optionalContext = false;

    for (T child : getChildren(classDeclaration)) {
      IElementType type = type(child);
      if (type == OCTokenTypes.IDENTIFIER) {
        String identifier = nodeText(child);
        // The first identifier is the class name, and its complex offset becomes the offset of the
        // symbol.
        if (className == null) {
          className = identifier;
          offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
        }
        else {
          // Any later identifier ends the whole loop, so children after it are not sorted into the
          // lists.
          break;
        }
      }
      else if (type == OCElementTypes.CATEGORY_NAME) {
        // An empty string marks a category node without a name, for example a class extension
        // written as "()". A null categoryName means there was no category node at all.
        categoryName = "";
        for (T n : getChildren(child)) {
          if (type(n) == OCTokenTypes.IDENTIFIER) {
            categoryName = nodeText(n);
          }
        }
      }
      else if (type == OCElementTypes.OBJC_KEYWORD) {
        for (T k : getChildren(child)) {
          if (type(k) == OCTokenTypes.OPTIONAL_KEYWORD) {
            optionalContext = true;
          }
          else if (type(k) == OCTokenTypes.REQUIRED_KEYWORD) {
            optionalContext = false;
          }
        }
      }
      else if (type == OCElementTypes.SYNTHESIZED_PROPERTIES_LIST) {
        synthesizedProperties.add(child);
      }
      else if (type == OCElementTypes.METHOD) {
        if (optionalContext) {
          methodsOptional.add(child);
        }
        else {
          methodsRequired.add(child);
        }
      }
      else if (type == OCElementTypes.PROPERTY) {
        if (optionalContext) {
          propertiesOptional.add(child);
        }
        else {
          propertiesRequired.add(child);
        }
      }
      else if (type == OCElementTypes.INSTANCE_VARIABLES_LIST) {
        instanceVariables = child;
      }
      else if (type == OCElementTypes.SUPER_CLASS_REF) {
        List<String> baseClasses = getBaseClassNames(child);
        if (baseClasses.size() > 0) {
          // Only the first name in the superclass reference is used.
          baseClassName = baseClasses.get(0);
        }
      }
      else if (type == OCElementTypes.ATTRIBUTES) {
        attributes = processAttributeList(child);
      }
      else if (type == OCElementTypes.PROTOCOL_LIST) {
        protocolsList = getBaseClassNames(child);
      }
      else if (type == OCElementTypes.DECLARATION ||
               type == OCElementTypes.FUNCTION_PREDEFINITION ||
               type == OCElementTypes.FUNCTION_DEFINITION) {
        // Declarations nested in the class become global variables unless they are full function
        // definitions, and they are sent to the builder passed in, not to the members map.
        processDeclaration(child, builder, new DeclarationContext(
          type == OCElementTypes.FUNCTION_DEFINITION ? OCSymbolKind.FUNCTION_DECLARATION : OCSymbolKind.GLOBAL_VARIABLE));
      }
    }

    if (className != null) {
      // The members map is created here and handed to the constructors below, so methods and
      // properties added later are visible through the symbol.
      MostlySingularMultiMap<String, OCMemberSymbol> members = new MostlySingularMultiMap<>();
      OCClassSymbol symbol;
      OCReferenceType superClassRef = new OCReferenceType(baseClassName, Collections.emptyList());
      if (elementType == OCElementTypes.INTERFACE) {
        symbol = new OCInterfaceSymbol(project, myVirtualFile, offset, className, attributes, categoryName, members,
                                       protocolsList, superClassRef);
      }
      else if (elementType == OCElementTypes.IMPLEMENTATION) {
        symbol = new OCImplementationSymbol(project, myVirtualFile, offset, className, attributes, categoryName, members, superClassRef);
      }
      else if (elementType == OCElementTypes.PROTOCOL) {
        symbol = new OCProtocolSymbol(project, myVirtualFile, offset, className, attributes, categoryName, members, protocolsList,
                                      superClassRef);
      }
      else if (elementType == OCElementTypes.CLASS_PREDEF) {
        // Forward declarations get a null category, a null members map and no protocols. Whether
        // they become protocols or interfaces depends only on the keyword remembered by
        // processDeclarationsList.
        if (lastClassKeyword == OCTokenTypes.PROTOCOL_KEYWORD) {
          symbol = new OCProtocolSymbol(project, myVirtualFile, offset, className, attributes, null, null, Collections.emptyList(),
                                        superClassRef);
        }
        else {
          symbol =
            new OCInterfaceSymbol(project, myVirtualFile, offset, className, attributes, null, null, Collections.emptyList(), superClassRef);
        }
      }
      else {
        // Reached for any element type that is not an interface, implementation, protocol or
        // forward declaration, so callers must pass only those.
        throw new AssertionError("Unknown class kind");
      }

      // Members are added in a fixed order: required methods, optional methods, required
      // properties, optional properties, synthesize lists and then instance variables. Under a key
      // shared by an explicit method and a property accessor, the explicit method therefore comes
      // first in the multimap.
      for (T declaration : methodsRequired) {
        processMethod(declaration, members, symbol, false);
      }
      for (T declaration : methodsOptional) {
        processMethod(declaration, members, symbol, true);
      }
      for (T declaration : propertiesRequired) {
        processProperty(declaration, members, symbol, elementType, false);
      }
      for (T declaration : propertiesOptional) {
        processProperty(declaration, members, symbol, elementType, true);
      }
      for (T declaration : synthesizedProperties) {
        processSynthesizedProperties(declaration, members, symbol);
      }
      if (instanceVariables != null) {
        // Instance variables are handled after every other member. Symbols that are not members,
        // such as types declared inline, go to the outer builder.
        processInstanceVariableBlock(instanceVariables, members, symbol, builder);
      }
      // The class symbol is emitted only after all its members have been added.
      builder.process(symbol);
    }
  }

  /**
   * Handles one synthesize list. The dynamic flag is set when the keyword node holds
   * SYNTHESIZE_KEYWORD. Each synthesized item adds an OCSynthesizeSymbol to the members map and,
   * while the flag is set, also an instance variable symbol of unknown type.
   */
  private void processSynthesizedProperties(T node, MostlySingularMultiMap<String, OCMemberSymbol> builder, OCClassSymbol parent) {
    boolean dynamic = false;

    for (T n : getChildren(node)) {
      IElementType type = type(n);
      if (type == OCElementTypes.OBJC_KEYWORD) {
        for (T k : getChildren(n)) {
          if (type(k) == OCTokenTypes.SYNTHESIZE_KEYWORD) {
            dynamic = true;
          }
        }
      }
      else if (type == OCElementTypes.SYNTHESIZED_PROPERTY) {
        // The first reference element is the property. A second one, written after "=", is the
        // backing instance variable.
        T property = null;
        T instanceVariable = null;
        for (T p : getChildren(n)) {
          if (type(p) == OCElementTypes.REFERENCE_ELEMENT) {
            if (property == null) {
              property = p;
            }
            else {
              instanceVariable = p;
            }
          }
        }
        // With no explicit variable, both names come from the same node. For example, "foo = _foo"
        // gives property foo and variable _foo, while a bare "foo" gives foo for both.
        if (instanceVariable == null) {
          instanceVariable = property;
        }

        String name = nodeText(property);
        String ivar = nodeText(instanceVariable);
        // The synthesize symbol records a variable name only when one was written separately. The
        // node identity test leaves it null for a bare item.
        builder
          .add(name,
               new OCSynthesizeSymbol(project, parent.getContainingFile(), nodeStructure.getStartOffset(n), name, Collections.emptyList(),
                                      parent,
                                      dynamic, instanceVariable != property ? ivar : null));

        if (dynamic) {
          // The added instance variable is private, has unknown type and is linked back to the
          // property by name. It is keyed by the variable name, so "foo = _foo" registers "_foo".
          builder
            .add(ivar, new OCInstanceVariableSymbol(project, parent.getContainingFile(), nodeStructure.getStartOffset(instanceVariable),
                                                    ivar, Collections.emptyList(), parent, OCUnknownType.INSTANCE, OCVisibility.PRIVATE, name));
        }
      }
    }
  }

  /**
   * Collects the trimmed and interned text of each reference element child, for example superclass
   * or protocol names in source order. The list is allocated only when the first reference is
   * found. With no references, the shared immutable empty list is returned, so callers must not
   * add to it.
   */
  private List<String> getBaseClassNames(final T child) {
    List<String> baseClasses = null;
    for (T n : getChildren(child)) {
      if (type(n) == OCElementTypes.REFERENCE_ELEMENT) {
        if (baseClasses == null) {
          baseClasses = new ArrayList<>();
        }
        baseClasses.add(OCNamesInternary.intern(nodeTextNoIntern(n).trim()));
      }
    }
    return baseClasses != null ? baseClasses : Collections.emptyList();
  }

  public void processProperty(final T declaration, final MostlySingularMultiMap<String, OCMemberSymbol> builder,
                              final OCClassSymbol owner, final IElementType elementType, final boolean optional) {
    ProgressManager.checkCanceled();
    final EnumSet<OCPropertySymbol.PropertyAttribute> attributeSet =
      EnumSet.noneOf(OCPropertySymbol.PropertyAttribute.class);
    final EnumMap<OCPropertySymbol.PropertyAttribute, String> stringAttributes =
      new EnumMap<>(OCPropertySymbol.PropertyAttribute.class);
    for (T child : getChildren(declaration)) {
      IElementType type = type(child);
      if (type == OCElementTypes.PROPERTY_ATTRIBUTES_LIST) {
        for (T a : getChildren(child)) {
          if (type(a) == OCElementTypes.PROPERTY_ATTRIBUTE) {
            // The first identifier in an attribute names it. For getter or setter, the next
            // identifier is the method name; for example "getter=isOn" stores GETTER mapped to
            // "isOn". An unknown name parses to null, so the next identifier in that attribute is
            // tried as a name too.
            OCPropertySymbol.PropertyAttribute attribute = null;
            for (T n : getChildren(a)) {
              if (type(n) == OCTokenTypes.IDENTIFIER) {
                if (attribute == null) {
                  String attributeName = nodeText(n);
                  attribute = OCPropertySymbol.parseAttribute(attributeName);
                  // Getter and setter are kept out of the flag set. They are stored only in
                  // stringAttributes, together with their method names.
                  if (attribute != null && attribute != OCPropertySymbol.PropertyAttribute.GETTER &&
                      attribute != OCPropertySymbol.PropertyAttribute.SETTER) {
                    attributeSet.add(attribute);
                  }
                }
                else if (attribute == OCPropertySymbol.PropertyAttribute.GETTER ||
                         attribute == OCPropertySymbol.PropertyAttribute.SETTER) {
                  stringAttributes.put(attribute, nodeText(n));
                }
              }
            }
          }
        }
      }
      else if (type == OCElementTypes.DECLARATION || type == OCElementTypes.FUNCTION_PREDEFINITION) {
        // The flag set and the string map are shared by every declarator in the declaration. In
        // "@property (nonatomic) int a, b;" both properties get the same attributes.
        processDeclaration(child, new Processor<OCSymbol>() {
          @Override
          public boolean process(OCSymbol symbol) {
            if (symbol instanceof OCDeclaratorSymbol) {
              OCPropertySymbol property = new OCPropertySymbol(project, symbol.getContainingFile(), symbol.getOffset(), symbol.getName(),
                                                               symbol.getAttributes(), owner, symbol.getType(), attributeSet,
                                                               stringAttributes);
              // The property is keyed by its own name, and the accessors are keyed by their
              // selectors, so a lookup by property name and one by accessor selector reach
              // different entries.
              builder.add(symbol.getName(), property);

              String getterName = property.getGetterName();
              // The getter is an instance method that returns the property type. It has one
              // selector part with no parameter and is linked back to the property.
              builder.add(getterName, new OCMethodSymbol(project,
                                                         symbol.getContainingFile(),
                                                         symbol.getOffset(),
                                                         getterName,
                                                         symbol.getAttributes(),
                                                         owner,
                                                         false,
                                                         optional,
                                                         false,
                                                         symbol.getType(),
                                                         Collections.singletonList(new OCMethodSymbol.SelectorPartSymbol(null, getterName)),
                                                         property));

              // The setter has one parameter named after the property and of the property type,
              // and it returns void. It is registered only when the property is not read-only.
              if (!property.isReadonly()) {
                String setterName = property.getSetterName();
                OCDeclaratorSymbol parameter = new OCDeclaratorSymbol(project,
                                                                      symbol.getContainingFile(),
                                                                      symbol.getOffset(),
                                                                      null,
                                                                      symbol.getName(),
                                                                      symbol.getAttributes(),
                                                                      symbol.getType(),
                                                                      OCSymbolKind.PARAMETER);
                builder.add(setterName, new OCMethodSymbol(project,
                                                           symbol.getContainingFile(),
                                                           symbol.getOffset(),
                                                           setterName,
                                                           symbol.getAttributes(),
                                                           owner,
                                                           false,
                                                           optional,
                                                           false,
                                                           OCVoidType.instance(), Collections
                                                             .singletonList(new OCMethodSymbol.SelectorPartSymbol(parameter, setterName)),
                                                           property));
              }

              // Only interfaces get the implicit backing variable; protocols and implementations
              // do not. Its name comes from the name suggester, built from the property name.
              if (elementType == OCElementTypes.INTERFACE) {
                final String ivarName = OCNameSuggester.getClang4ImplicitIvarName(symbol.getName());
                // implicit backing instance variable of the property
                builder.add(ivarName,
                            new OCInstanceVariableSymbol(project, symbol.getContainingFile(), 2097152,
                                                         ivarName, Collections.emptyList(), owner,
                                                         symbol.getType(), OCVisibility.PRIVATE, property.getName()));
              }
            }

            return true;
          }
        }, new DeclarationContext());
      }
    }
  }

  /**
   * Builds one method symbol from its children. Selector parts add their keywords to
   * selectorBuilder and may add argument declarators. A "+" token makes it a class method, and an
   * ellipsis makes it variadic. The offset comes from the first keyword identifier, or from the
   * node start when there is none. Nothing is added when the selector text stays empty. Without a
   * type element, the return type defaults to a pointer to id.
   */
  private void processMethod(final T declaration, final MostlySingularMultiMap<String, OCMemberSymbol> builder, OCClassSymbol parent,
                             boolean optional) {
    ProgressManager.checkCanceled();
    boolean classMethod = false;
    boolean variadic = false;
    StringBuilder selectorBuilder = new StringBuilder();
    int offset = -1;
    OCType type = null;
    List<OCMethodSymbol.SelectorPartSymbol> selectorParts = new ArrayList<>();

    List<String> attributes = null;
    for (T child : getChildren(declaration)) {
      IElementType childType = type(child);
      if (childType == OCElementTypes.METHOD_SELECTOR_PART) {
        Ref<Integer> complexOffset = new Ref<>();
        // Each part appends its keyword and colon. For example, "setX:" followed by "y:" gives the
        // selector "setX:y:", which becomes the key in the members map.
        OCMethodSymbol.SelectorPartSymbol part = processSelectorPart(child, selectorBuilder, null, complexOffset);
        if (part != null) {
          selectorParts.add(part);
        }
        // Only the first part that reports an offset sets the method offset.
        if (offset == -1 && !complexOffset.isNull()) {
          offset = complexOffset.get();
        }
      }
      else if (childType == OCElementTypes.PARAMETER_DECLARATION) {
        // A separate parameter declaration gets a selector part with a null keyword. Its argument
        // is the first declarator the parameter produced, which may be null if none was produced.
        CommonProcessors.FindFirstProcessor<OCDeclaratorSymbol> processor = new CommonProcessors.FindFirstProcessor<>();
        processParameter(child, processor);
        selectorParts.add(new OCMethodSymbol.SelectorPartSymbol(processor.getFoundValue(), null));
      }
      else if (childType == OCElementTypes.ATTRIBUTES) {
        if (attributes == null) {
          // processAttributeList returns a new mutable list, so later attributes can be appended
          // to it.
          attributes = processAttributeList(child);
        }
        else {
          attributes.addAll(processAttributeList(child));
        }
      }
      else if (childType == OCElementTypes.TYPE_ELEMENT) {
        DeclarationContext context = new DeclarationContext();
        OCTypeBuilder delegate = new OCTypeBuilder(myLanguageKind, project, context);
        // The return type is built with the driver-level builder and not the members map, so any
        // type declared inline in the return type goes to the top-level output.
        type = processTypeElement(child, delegate, this.builder, context);
        List<String> declarationAttributes = context.getAttributes();

        if (attributes == null) {
          // The list taken from the context becomes the method's list, and later addAll calls
          // append to that same object.
          attributes = declarationAttributes;
        }
        else if (declarationAttributes != null) {
          attributes.addAll(declarationAttributes);
        }
      }
      else if (childType == OCTokenTypes.PLUS) {
        classMethod = true;
      }
      else if (childType == OCTokenTypes.ELLIPSIS) {
        variadic = true;
      }
    }
    if (attributes == null) {
      attributes = Collections.emptyList();
    }
    // Used when no selector part reported an identifier offset, for example a method whose parts
    // are all bare colons.
    if (offset == -1) {
      offset = nodeStructure.getStartOffset(declaration);
    }
    if (selectorBuilder.length() > 0) {
      builder.add(selectorBuilder.toString(), new OCMethodSymbol(project, myVirtualFile, offset, selectorBuilder.toString(), attributes,
                                                                 parent, classMethod, optional, variadic, type != null ? type : OCIdType.pointerToID(project), selectorParts, null));
    }
  }

  /**
   * Adapts the symbol stream of the instance variable block. Member symbols are stored in the
   * class members map under their names, and all other symbols are passed to the outer processor,
   * so nothing produced inside the block is dropped.
   */
  private void processInstanceVariableBlock(T block, final MostlySingularMultiMap<String, OCMemberSymbol> builder, OCClassSymbol parent,
                                            final Processor<OCSymbol> processor) {
    Processor<OCSymbol> localProcessor = new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCMemberSymbol) {
          builder.add(symbol.getName(), (OCMemberSymbol)symbol);
        }
        else {
          processor.process(symbol);
        }
        return true;
      }
    };
    processInstanceVariables(block, localProcessor, parent);
  }

  /**
   * Parses one selector part into its keyword, the argument name, the argument type and
   * attributes. The keyword text, with a colon when present, is appended to selectorBuilder. The
   * offset of the first identifier is written into the offset reference. The result is null when
   * the part has neither an identifier nor a colon. An argument declarator is made only when a
   * second identifier, the argument name, is present.
   */
  @Nullable
  public OCMethodSymbol.SelectorPartSymbol processSelectorPart(final T item, StringBuilder selectorBuilder,
                                                               TextRange contextOffset, Ref<Integer> offset) {
    String keywordPart = null;
    String argumentPart = null;
    // Objective-C arguments without an explicit type default to a pointer to id.
    OCType type = OCIdType.pointerToID(project);
    boolean referenceType = false;
    int complexOffset = nodeStructure.getStartOffset(item);
    List<String> attributes = null;
    for (T child : getChildren(item)) {
      IElementType type_ = type(child);
      if (type_ == OCTokenTypes.IDENTIFIER) {
        // This is updated for every identifier, so after the loop it holds the offset of the
        // argument name, which becomes the declarator offset.
        complexOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
        if (keywordPart == null) {
          offset.set(complexOffset);
          keywordPart = nodeText(child);
          selectorBuilder.append(keywordPart);
        }
        else {
          argumentPart = nodeText(child);
        }
      }
      else if (type_ == OCTokenTypes.COLON) {
        // A colon with no keyword before it gives ":" as the keyword, as in the second part of
        // "foo:(int)a :(int)b".
        if (keywordPart != null) {
          keywordPart += ":";
        }
        else {
          keywordPart = ":";
        }
        selectorBuilder.append(':');
      }
      else if (type_ == OCElementTypes.TYPE_ELEMENT) {
        DeclarationContext context = new DeclarationContext();
        OCTypeBuilder delegate = new OCTypeBuilder(myLanguageKind, project, context);
        type = processTypeElement(child, delegate, builder, context);
        // Whether the type is passed by reference is recorded here and later stored in the
        // attribute flags of the argument declarator.
        referenceType = delegate.isPassByReference();

        List<String> declarationAttributes = context.getAttributes();
        if (declarationAttributes != null) {
          if (attributes != null) {
            attributes.addAll(declarationAttributes);
          }
          else {
            attributes = declarationAttributes;
          }
        }
      }
      else if (type_ == OCElementTypes.ATTRIBUTES) {
        if (attributes != null) {
          attributes.addAll(processAttributeList(child));
        }
        else {
          attributes = processAttributeList(child);
        }
      }
    }
    OCMethodSymbol.SelectorPartSymbol selectorPartSymbol = null;
    if (keywordPart != null) {
      OCDeclaratorSymbol argument = null;
      if (argumentPart != null) {
        if (attributes == null) {
          attributes = Collections.emptyList();
        }
        // Among the attribute flags, only the pass-by-reference bit can be set for a selector
        // argument; all the others are false.
        int features = OCDeclaratorSymbol.Attributes.create(false, false, false, false, false, false, referenceType, false);
        // contextOffset is the range handed in by the caller. processMethod passes null here.
        argument =
          new OCDeclaratorSymbol(project, myVirtualFile, complexOffset, null, OCQualifiedName.interned(argumentPart), attributes, type,
                                 OCSymbolKind.PARAMETER, ArrayUtil.EMPTY_INT_ARRAY, Collections.emptyList(), features, contextOffset, null);
      }
      selectorPartSymbol = new OCMethodSymbol.SelectorPartSymbol(argument, keywordPart);
    }
    return selectorPartSymbol;
  }

  private void processInstanceVariables(final T item, Processor<OCSymbol> builder, final OCClassSymbol symbol) {
    OCVisibility visibility = OCVisibility.getDefaultObjCVisibility(OCSymbolKind.INSTANCE_VARIABLE);
    for (T instanceVariableItem : getChildren(item)) {
      IElementType type = type(instanceVariableItem);
      if (type == OCElementTypes.OBJC_KEYWORD) {
        for (T child : getChildren(instanceVariableItem)) {
          IElementType childType = type(child);
          if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(childType)) {
            visibility = OCVisibility.getVisibilityFromElementType(childType);
          }
        }
      }
      if (type == OCElementTypes.DECLARATION) {
        // With the class as parent and a non-null visibility, processDeclarator takes its
        // OCInstanceVariableSymbol branch, so these declarators become instance variables and not
        // plain variables.
        processDeclaration(instanceVariableItem, builder,
                           new DeclarationContext(null, symbol, null, visibility, null));
      }
    }
  }

  /**
   * Handles "namespace Alias = Target;". The identifier gives the alias name and the reference
   * element gives the qualified target. The target becomes a global reference from the parent
   * symbol that only matches namespaces. Nothing is emitted when no reference element is present.
   * parentRange is set only when the parent is a PSI element, which is the case for aliases inside
   * a function body.
   */
  public void processNamespaceAlias(T namespaceItem, Processor<OCSymbol> builder, DeclarationContext context) {
    String namespaceAlias = null;
    OCQualifiedName qualifiedName = null;

    Object parent = context.getParent();
    TextRange parentRange = parent instanceof OCElement? ((OCElement)parent).getTextRange() : null;

    for (T child : getChildren(namespaceItem)) {
      IElementType type = type(child);
      if (type == OCTokenTypes.IDENTIFIER) {
        namespaceAlias = nodeText(child);
      }
      else if (type == OCElementTypes.REFERENCE_ELEMENT) {
        // Passing the current qualifiedName as qualifier means a second reference element would be
        // treated as qualified by the first.
        qualifiedName = processQualifiedName(child, qualifiedName, context);
      }
    }

    if (qualifiedName != null) {
      int complexOffset = nodeStructure.getStartOffset(namespaceItem);
      OCSymbolReference reference = OCSymbolReference.getGlobalReference(qualifiedName, context.getParentSymbol(), OCSymbolReference.SymbolKindFilter.ONLY_NAMESPACE);
      builder.process(new OCNamespaceAliasSymbol(project, myVirtualFile, complexOffset,  namespaceAlias, reference, parentRange));
    }
  }

  /**
   * Handles three forms: "using A::b;" gives a symbol using, "using namespace A;" gives a
   * namespace using, and "using Name = type;", optionally with templates, gives an alias symbol.
   * An identifier written before "=" fixes the alias name and stops later reference elements from
   * being read as the target.
   */
  public void processUsingStatement(T usingItem, Processor<OCSymbol> builder, DeclarationContext<T> context) {
    OCSymbolKind usingSymbolKind = OCSymbolKind.SYMBOL_USING_SYMBOL;
    OCQualifiedName qualifiedName = null;

    String usingImportName= null;
    OCType type = null;
    int complexOffset = 0;

    Object parent = context.getParent();
    TextRange parentRange = parent instanceof OCElement? ((OCElement)parent).getTextRange() : null;

    OCSymbol usingSymbol = null;

    for (T child : getChildren(usingItem)) {
      IElementType type1 = type(child);
      if (type1 == OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST) {
        // Template parameter nodes are added to the list of the caller's context, so that context
        // is changed by this call.
        context.getTemplateParameters().add(child);
      }
      else if (type1 == OCTokenTypes.USING_CPP_KEYWORD) {
        // nothing to do
      }
      else if (type1 == OCTokenTypes.NAMESPACE_CPP_KEYWORD) {
        usingSymbolKind = OCSymbolKind.NAMESPACE_USING_SYMBOL;
      }
      else if (type1 == OCTokenTypes.IDENTIFIER) {
        usingImportName = nodeText(child);
        complexOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
      }
      // This starts a new if chain, so a leading "::" sets the global qualifier even when the
      // token was already handled above. It applies only while no qualifier exists.
      if (type1 == OCTokenTypes.COLON2X && qualifiedName == null) {
        qualifiedName = OCQualifiedName.GLOBAL;
      }
      else if (type1 == OCElementTypes.REFERENCE_ELEMENT) {
        if (usingImportName == null) {
          qualifiedName = processQualifiedName((T)child, qualifiedName, context);
          // The offset is taken from the deepest first child of the reference, as computed by
          // getComplexOffsetFromNode.
          complexOffset = getComplexOffsetFromNode((T)child);
        }
      }
      else if (type1 == OCElementTypes.TYPE_ELEMENT) {
        List<OCTypeParameterSymbol> templateArgumentList;
        // The trimToSize cast only runs on the ArrayList created just above. The shared empty list
        // is used only when there are no template parameters.
        if (!context.getTemplateParameters().isEmpty()) {
          templateArgumentList = new ArrayList<>();
          for (Object node : context.getTemplateParameters()) {
            processTemplateParameters((T)node, templateArgumentList, context);
            ((ArrayList)templateArgumentList).trimToSize();
          }
        } else {
          templateArgumentList = Collections.emptyList();
        }
        // The alias symbol is created before its type is processed, so it can serve as parent
        // symbol for names inside the aliased type. The type is set on it once processing is done.
        usingSymbol = new OCAliasUsingSymbol(project, myVirtualFile, complexOffset, usingImportName != null ? usingImportName : "",
                                             context.getParentSymbol(), templateArgumentList, parentRange);
        DeclarationContext<T> newContext = new DeclarationContext<>(null, null, (OCSymbolWithQualifiedName)usingSymbol, null, null);
        OCTypeBuilder typeBuilder = new OCTypeBuilder(myLanguageKind, project, newContext);
        type = processTypeElement(child, typeBuilder, builder, newContext);
        ((OCAliasUsingSymbol)usingSymbol).setType(type);
      }
    }

    // A qualified target with a name replaces any alias symbol built earlier with an
    // OCUsingSymbol. Namespace usings filter to namespaces only.
    if (qualifiedName != null && qualifiedName.getName() != null) {
      OCSymbolReference.SymbolFilter filter = OCSymbolReference.SymbolFilter.NONE;
      if (usingSymbolKind == OCSymbolKind.NAMESPACE_USING_SYMBOL) {
        filter = OCSymbolReference.SymbolKindFilter.ONLY_NAMESPACE;
      }
      OCSymbolReference reference;
      // A using inside a function body, where the local context is a PSI element, resolves from
      // that local scope. Elsewhere it resolves globally from the parent symbol.
      if (context.getLocalContext() instanceof PsiElement) {
        reference = OCSymbolReference.getLocalReference(qualifiedName, context.getLocalContext(), filter);
      } else {
        reference = OCSymbolReference.getGlobalReference(qualifiedName, context.getParentSymbol(), filter);
      }
      usingSymbol = new OCUsingSymbol(project, myVirtualFile, complexOffset, reference, usingSymbolKind, context.getVisibility(),
                                      Collections.emptyList(), parentRange);
    }
    // At most one symbol is emitted per using statement.
    if (usingSymbol != null) {
      builder.process(usingSymbol);
    }
  }

  /**
   * The namespace symbol is created lazily at the first child that can hold content: a
   * declaration, a nested namespace, an alias, a using statement or the opening brace. Keywords
   * and the name must therefore come before that child. A named namespace collects its members
   * through its own builder. An unnamed namespace reuses the parent symbol and the outer builder,
   * so its members land directly in the enclosing scope. When the loop ends, a named namespace is
   * emitted; an inline one also gets a namespace using, so its members are visible from the
   * parent.
   */
  public void processNamespace(T namespaceItem, Processor<OCSymbol> builder, DeclarationContext context, @Nullable String namespaceName) {
    ProgressManager.checkCanceled();
    boolean inline = false;
    OCSymbolWithQualifiedName namespaceSymbol = null;
    Processor<OCSymbol> namespaceBuilder = null;
    for (T child : getChildren(namespaceItem)) {
      IElementType type = type(child);
      boolean processNamespaceElement = false;
      if (type == OCTokenTypes.NAMESPACE_CPP_KEYWORD) {
        // do nothing
      }
      else if (type == OCTokenTypes.INLINE_KEYWORD) {
        inline = true;
      }
      else if (type == OCTokenTypes.IDENTIFIER) {
        namespaceName = nodeText(child);
        // std::__1 is made inline unless the compiler is clang. When myCompilerKind is null, as
        // with the first constructor, the test is true and the namespace is made inline.
        if (myCompilerKind != OCCompilerKind.clang() &&
            namespaceName.equals("__1") && // std::__1 is treated as an inline namespace
            context.getParentSymbol() != null &&
            "std".equals(context.getParentSymbol().getNameWithParent())) {
          inline = true;
        }
      }
      else if (type == OCElementTypes.CPP_EXTERN_BLOCK) {
        // An extern block inside a namespace is processed as a namespace with the current name and
        // the outer builder. It therefore produces its own namespace symbol with the same name,
        // emitted separately.
        processNamespace(child, builder, context, namespaceName);
      }
      else {
        processNamespaceElement = (type == OCElementTypes.DECLARATION ||
            type == OCElementTypes.FUNCTION_PREDEFINITION ||
            type == OCElementTypes.FUNCTION_DEFINITION ||
            type == OCElementTypes.CPP_NAMESPACE ||
            type == OCElementTypes.CPP_NAMESPACE_ALIAS ||
            type == OCElementTypes.CPP_USING_STATEMENT ||
            type == OCTokenTypes.LBRACE);
      }
      if (processNamespaceElement) {
        if (namespaceBuilder == null) {
          // namespaceName may also have come in as a parameter, which is how the extern block
          // recursion keeps the name of the enclosing namespace.
          if (namespaceName != null) {
            int complexOffset = nodeStructure.getStartOffset(namespaceItem);
            OCNamespaceSymbol namespace = new OCNamespaceSymbol(project, myVirtualFile, complexOffset, context.getParentSymbol(),
                                                                OCQualifiedName.interned(namespaceName),
                                                                Collections.emptyList(), null, null, null, inline);
            namespaceSymbol = namespace;
            namespaceBuilder = namespace.getBuilder();
          }
          else {
            namespaceSymbol = context.getParentSymbol();
            namespaceBuilder = builder;
          }
        }
        if (type == OCElementTypes.DECLARATION ||
            type == OCElementTypes.FUNCTION_PREDEFINITION ||
            type == OCElementTypes.FUNCTION_DEFINITION) {
          // Members are built with the namespace as parent symbol, so their qualified names are
          // nested under it.
          processDeclaration(child, namespaceBuilder,
                             new DeclarationContext(type == OCElementTypes.FUNCTION_DEFINITION ?
                                                    OCSymbolKind.FUNCTION_DECLARATION :
                                                    null, null, namespaceSymbol, null, null));
        }
        else if (type == OCElementTypes.CPP_NAMESPACE) {
          processNamespace(child, namespaceBuilder, new DeclarationContext(null, null, namespaceSymbol, null, null), null);
        }
        else if (type == OCElementTypes.CPP_NAMESPACE_ALIAS) {
          processNamespaceAlias(child, namespaceBuilder, new DeclarationContext(null, null, namespaceSymbol, null, null));
        }
        else if (type == OCElementTypes.CPP_USING_STATEMENT) {
          processUsingStatement(child, namespaceBuilder, new DeclarationContext(null, null, namespaceSymbol, null, null));
        }
      }
      // Directives inside the namespace body are still found. Nested namespaces and extern blocks
      // are skipped because their own processing scans their children.
      if (type != OCElementTypes.CPP_NAMESPACE && type != OCElementTypes.CPP_EXTERN_BLOCK) {
        processTopLevelNode(child);
      }
    }
    // namespaceSymbol is non-null only if a content child was seen; the brace alone is enough. So
    // "namespace a {}" is still emitted, while an unnamed namespace never is.
    if (namespaceName != null && namespaceSymbol != null && builder != null) {
      builder.process(namespaceSymbol);
      if (inline) {
        // The using symbol for an inline namespace has no file and offset 0, and it refers to the
        // namespace by its plain name, resolved from the parent symbol.
        builder.process(new OCUsingSymbol(project, null, 0,
                                          OCSymbolReference
                                            .getGlobalReference(OCQualifiedName.with(namespaceName), context.getParentSymbol()),
                                          OCSymbolKind.NAMESPACE_USING_SYMBOL, null, Collections.emptyList(), null));
      }
    }
  }

  /**
   * Processes one declaration. Modifier keywords and attributes are recorded on the context, a
   * type element is fed into one shared type builder, and each declarator is then built by
   * processDeclarator from a copy of that builder. The children are copied into a list because the
   * type element needs to look ahead for a following declarator. The context is changed in place,
   * so modifiers written before a declarator apply to it. After all declarators, constants of an
   * enum declared here get the enum type and its attributes.
   */
  public void processDeclaration(@NotNull T declarationItem, @NotNull final Processor<OCSymbol> builder,
                                 @NotNull DeclarationContext context) {
    ProgressManager.checkCanceled();

    List<T> items = ContainerUtil.collect(getChildren(declarationItem).iterator());

    boolean typeFound = false;
    OCTypeBuilder typeBuilder = new OCTypeBuilder(myLanguageKind, project, context);
    if (type(declarationItem) == OCElementTypes.FUNCTION_KR_DEFINITION) {
      // The loop runs backwards and overwrites the field each time, so it ends holding the first
      // parameter list of the K&R definition. processDeclarator then uses that list in place of
      // the declarator's own list.
      for (int i = items.size() - 1; i >= 0; --i) {
        T item = items.get(i);
        if (type(item) == OCElementTypes.PARAMETER_LIST) {
          context.myKRParamterList = item;
        }
      }
    }
    for (int i = 0; i < items.size(); ++i) {
      T item = items.get(i);
      IElementType type = type(item);
      if (type == OCElementTypes.ATTRIBUTES) {
        context.addAttributes(processAttributeList(item));
      }
      else if (type == OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST) {
        context.getTemplateParameters().add(item);
      }
      else if (type == OCTokenTypes.EXTERN_KEYWORD) {
        // "extern" makes the declarator a global variable predefinition, and this overrides any
        // kind the caller put in the context.
        context.setDeclaratorType(OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION);
        context.setExtern(true);
      }
      else if (type == OCTokenTypes.EXPLICIT_CPP_KEYWORD) {
        context.setExplicit(true);
      }
      else if (type == OCTokenTypes.STATIC_KEYWORD) {
        context.setStatic(true);
      }
      else if (type == OCTokenTypes.MUTABLE_CPP_KEYWORD) {
        context.setMutable(true);
      }
      else if (type == OCTokenTypes.VIRTUAL_CPP_KEYWORD) {
        context.setVirtual(true);
      }
      else if (type == OCTokenTypes.CONSTEXPR_CPP_KEYWORD) {
        context.setConstexpr(true);
      }
      else if (type == OCTokenTypes.FRIEND_CPP_KEYWORD) {
        context.setFriend(true);
      }
      else if (type == OCElementTypes.DECLARATOR) {
        if (!typeFound) {
          // Marks declarators that come before any type, such as "Foo();" inside a struct.
          // processDeclarator uses this flag to recognise constructors.
          context.setDeclarationWithoutType(true);
        }
        processDeclarator(item, typeBuilder, builder, context);
      }
      else if (type == OCElementTypes.TYPE_ELEMENT) {
        typeFound = true;
        boolean followedByDeclarator = false;
        // Looks ahead only for a declarator, so "struct S { ... };" is marked as having no
        // declarators. processStruct uses that flag to recognise anonymous members.
        for (int j = i + 1; j < items.size(); ++j) {
          T secondItem = items.get(j);
          if (type(secondItem) == OCElementTypes.DECLARATOR) {
            followedByDeclarator = true;
            break;
          }
        }
        context.setDeclarationWithoutDeclarators(!followedByDeclarator);
        // The returned type is not used here. The result stays in typeBuilder, which each
        // declarator copies.
        processTypeElement(item, typeBuilder, builder, context);
      }
      else if (type == OCTokenTypes.AUTO_KEYWORD) {
        // auto is given to the builder so that processDeclarator can later wrap the type in an
        // OCAutoType once it knows the initializer.
        typeBuilder.learn(type);
      }
    }

    OCType resultType = typeBuilder.getResult();
    // ENUM: register enum const type
    if (resultType instanceof OCStructType && ((OCStructType)resultType).getKind() == OCSymbolKind.ENUM) {
      // Enum constants are built while the enum body is parsed, before the full enum type exists.
      // This pass sets each constant's type to the enum and copies the enum attributes onto it.
      for (OCDeclaratorSymbol e : ((OCStructType)resultType).getFields()) {
        e.setType(resultType);
        e.addAttributes(((OCStructType)resultType).getSymbol().getAttributes());
      }
    }
  }

  /**
   * Follows the first-child chain down to a leaf and combines each level's complex offset with the
   * one below it through OCSymbolOffsetUtil.adjust. A node with no children returns its own
   * offset.
   */
  public int getComplexOffsetFromNode(T orIdentifier) {
    List<T> children = ContainerUtil.collect(getChildren(orIdentifier).iterator());
    int offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, orIdentifier);
    if (children.isEmpty()) {
      return offset;
    }
    return OCSymbolOffsetUtil.adjust(offset, getComplexOffsetFromNode(children.get(0)));
  }

  /**
   * Feeds the tokens of a type element into the delegate and returns the resulting type. A leading
   * parenthesis is skipped. Struct, enum and union bodies and reference names are handled by their
   * own helpers. A parameter list turns the result into a function type. Inside typeof or
   * decltype, the expression becomes an OCAutoType at the expression's offset, and the parentheses
   * around it are not given to the builder.
   */
  public OCType processTypeElement(T item, OCTypeBuilder delegate, Processor<OCSymbol> builder, DeclarationContext context) {
    ArrayList<OCType> parameterTypes = null;
    ArrayList<String> parameterNames = null;

    boolean inTypeof = false;
    boolean first = true;

    for (T child : getChildren(item)) {
      IElementType type = type(child);
      // Only the very first child can be a skipped parenthesis, because first becomes false after
      // any child.
      if (first && type == OCTokenTypes.LPAR) {
        first = false;
      }
      else if (type == OCElementTypes.STRUCT || type == OCElementTypes.ENUM || type == OCElementTypes.UNION) {
        // Structs are emitted through the builder passed in, so the caller decides where inline
        // struct declarations go.
        processStruct(child, delegate, builder, context);
      }
      else if (type == OCElementTypes.REFERENCE_ELEMENT) {
        processReferenceType(child, delegate, context);
      }
      else if (type == OCElementTypes.PARAMETER_LIST) {
        parameterTypes = new ArrayList<>();
        parameterNames = new ArrayList<>();
        // A null symbol list means only the types and names of the parameters are collected, with
        // no declarator symbols kept.
        processParameterList(child, null, parameterTypes, context, parameterNames);
      }
      else if (type == OCTokenTypes.BLOCK_KEYWORD) {
        context.setBlockModifiable(true);
      }
      else if (type == OCElementTypes.ATTRIBUTES) {
        context.addAttributes(processAttributeList(child));
      }
      else if (type == OCTokenTypes.STATIC_KEYWORD) {
        context.setStatic(true);
      }
      else if (type == OCTokenTypes.MUTABLE_CPP_KEYWORD) {
        context.setMutable(true);
      }
      else if (type == OCTokenTypes.TYPEOF_KEYWORD || type == OCTokenTypes.DECLTYPE_CPP_KEYWORD) {
        inTypeof = true;
      }
      else if (type == OCTokenTypes.IDENTIFIER) {
        delegate.learn(type, nodeText(child));
      }
      else if (OCElementTypes.EXPRESSIONS.contains(type) && inTypeof) {
        int offset = getComplexOffsetFromNode(child);
        delegate.learnBaseType(new OCAutoType(project, myVirtualFile, null, offset, false));
      }
      else if (!inTypeof || (type != OCTokenTypes.LPAR && type != OCTokenTypes.RPAR)) {
        delegate.learn(type);
      }
      first = false;
    }
    // The result is asked for as a function type only when a parameter list was seen. Otherwise
    // createFunction gets null lists.
    OCType result = delegate.getResult(parameterTypes != null);
    return delegate.createFunction(result, parameterTypes, parameterNames, true, result.isConst());
  }

  /**
   * Handles a struct, class, union or enum. The symbol is created at the first body element, such
   * as the opening brace, a member declaration or a using statement, with a members list and a
   * builder of its own; members are then processed into that builder. Without a body, a forward
   * declaration or reference symbol with null members is made after the loop. The type builder is
   * then given either a textual name, when there is no body, or the struct type itself. Constants
   * of unscoped enums, friend functions and members of anonymous nested structs are also passed to
   * the outer builder, so they are visible in the enclosing scope.
   */
  public void processStruct(T item, OCTypeBuilder typeBuilder, Processor<OCSymbol> packageBuilder, DeclarationContext<T> context) {
    ProgressManager.checkCanceled();

    T baseClause = null;
    T templateArgumentClause = null;

    OCStructSymbol symbol = null;
    String name = null;
    OCQualifiedName qualifier = null;
    OCQualifiedNameWithArguments nameWithArguments = null;
    ArrayList<OCTypeArgument> templateArguments = null;
    // Defaults to a struct with struct fields. The enum keyword switches the member kind to enum
    // constants.
    OCSymbolKind kind = OCSymbolKind.STRUCT;
    OCSymbolKind fieldKind = OCSymbolKind.STRUCT_FIELD;

    // Attributes already collected in the context, for example from a typedef, are added to this
    // symbol. The list may be null.
    List<String> attributes = context.getAttributes();
    boolean enumClass = false;
    boolean finalStruct = false;

    int offset = nodeStructure.getStartOffset(item);

    Object parent = context.getParent();
    TextRange parentRange = parent instanceof OCElement? ((OCElement)parent).getTextRange() : null;
    OCVisibility visibility = null;
    OCVisibility visibilityInBaseClause = null;

    Map<OCDeclaratorSymbol, String> enumInitializers = new HashMap<>();
    for (T child : getChildren(item)) {
      IElementType type = type(child);
      if (type == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      else if (type == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (type == OCTokenTypes.FINAL_CPP_KEYWORD) {
        finalStruct = true;
      }
      else if (type == OCTokenTypes.LBRACE ||
               type == OCElementTypes.CPP_USING_STATEMENT ||
               type == OCElementTypes.DECLARATION ||
               type == OCElementTypes.FUNCTION_PREDEFINITION ||
               type == OCElementTypes.FUNCTION_DEFINITION) {
        if (symbol == null) {
          // A mutable base list is used only when a base clause was seen. Base clauses must come
          // before the body to be seen here.
          List<Pair<OCType, OCVisibility>> baseClauses = baseClause != null ? new ArrayList<>() : Collections.emptyList();
          OCQualifiedName name1 = OCQualifiedName.interned(qualifier, name);
          List<OCTypeParameterSymbol> templateParameters;
          if (!context.getTemplateParameters().isEmpty()) {
            templateParameters = new ArrayList<>();
          } else {
            templateParameters = Collections.emptyList();
          }
          if (templateArgumentClause != null) {
            templateArguments = new ArrayList<>();
          }
          // This symbol is created without attributes; the attributes collected are added after
          // the loop. The false argument in place of the friend flag reflects that a struct with a
          // body is not treated as friend.
          symbol = new OCStructSymbol(project, myVirtualFile, offset, context.getParentSymbol(), name1, Collections.emptyList(), kind, baseClauses, templateParameters, templateArguments, new ArrayList<>(), new MostlySingularMultiMap<>(), parentRange, context.getVisibility(), false, enumClass, finalStruct);
          if (templateArgumentClause != null) {
            // Arguments of a specialization are resolved with the new struct as parent symbol.
            processTemplateArgumentList(templateArgumentClause, templateArguments, new DeclarationContext(null, null, symbol, null, null));
          }
          processBaseClauses(baseClause, symbol, visibilityInBaseClause, baseClauses, context);
          for (Object node : context.getTemplateParameters()) {
            processTemplateParameters((T)node, templateParameters, new DeclarationContext(null, null, symbol, null, null));
            ((ArrayList)templateParameters).trimToSize();
          }
        }
        // The brace only triggers creation of the symbol and has nothing to process itself.
        if (type == OCTokenTypes.LBRACE) {
          continue;
        }
        DeclarationContext childContext;
        OCStructSymbol finalSymbol = symbol;
        Processor<OCSymbol> finalPackageBuilder = symbol.getBuilder();
        OCSymbolKind finalKind = kind;
        boolean finalEnumClass = enumClass;
        // True for a nameless struct or union written as a member with no declarators, such as
        // "struct { int x; };" inside another struct. Its fields are then parented to the
        // enclosing symbol.
        boolean anonymousStruct = context.isDeclarationWithoutDeclarators && name == null && kind.isStructLike();
        if (type == OCElementTypes.CPP_USING_STATEMENT) {
          childContext = new DeclarationContext(null, null, symbol, visibility, null);
          processUsingStatement(child, symbol.getBuilder(), childContext);
        }
        else {
          OCSymbolKind localKind = fieldKind;
          if (type == OCElementTypes.FUNCTION_DEFINITION) {
            localKind = OCSymbolKind.FUNCTION_DECLARATION;
          }
          // Fields of anonymous structs and constants of unscoped enums are parented to the
          // enclosing symbol. For example, "enum E { A };" gives A in the outer scope, while "enum
          // class E { A };" keeps A under E.
          childContext = new DeclarationContext(localKind, context.getParent(),
                                                anonymousStruct || finalKind == OCSymbolKind.ENUM && !finalEnumClass ? symbol.getParent() : symbol,
                                                visibility, context.getLocalContext());
          // All declarators in this body share one map, which records each constant's initializer
          // text.
          childContext.enumInitializers = enumInitializers;
          processDeclaration(child, new Processor<OCSymbol>() {
            @Override
            public boolean process(OCSymbol symbol) {
              boolean enumFieldsAsExtern = false;
              if (symbol instanceof OCDeclaratorSymbol) {
                OCDeclaratorSymbol declaratorSymbol = (OCDeclaratorSymbol)symbol;
                //noinspection ConstantConditions
                enumFieldsAsExtern = !finalEnumClass && finalKind == OCSymbolKind.ENUM &&
                                     declaratorSymbol.getKind() == OCSymbolKind.ENUM_CONST;
              }
              else if (symbol instanceof OCFunctionSymbol) {
                // Friend functions declared in a class are also emitted to the outer builder.
                enumFieldsAsExtern = ((OCFunctionSymbol)symbol).isFriendFunction();
              }
              finalPackageBuilder.process(symbol);
              // The outer builder gets enum constants and friends, and also the members of an
              // anonymous struct whose parent is a struct.
              if (enumFieldsAsExtern || anonymousStruct && finalSymbol.getParent() instanceof OCStructSymbol && packageBuilder != null) {
                packageBuilder.process(symbol);
              }
              return true;
            }
          }, childContext);
        }
      }
      else {
        if (type == OCTokenTypes.STRUCT_KEYWORD || type == OCTokenTypes.CLASS_KEYWORD) {
          // Seeing struct or class after enum marks "enum class" or "enum struct", and the kind
          // stays ENUM.
          if (kind != OCSymbolKind.ENUM) {
            kind = OCSymbolKind.STRUCT;
            if (visibility == null) {
              // Default member visibility is public for struct and private for class. The same
              // value is the default for base clauses, and it is set only once.
              visibility = visibilityInBaseClause = type == OCTokenTypes.STRUCT_KEYWORD ? OCVisibility.PUBLIC : OCVisibility.PRIVATE;
            }
          }
          else {
            enumClass = true;
          }
        }
        else if (type == OCTokenTypes.ENUM_KEYWORD) {
          kind = OCSymbolKind.ENUM;
          fieldKind = OCSymbolKind.ENUM_CONST;
        }
        else if (type == OCTokenTypes.UNION_KEYWORD) {
          kind = OCSymbolKind.UNION;
        }
        else if (type == OCTokenTypes.IDENTIFIER) {
          name = nodeText(child);
          offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
        }
        else if (OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(type)) {
          visibility = OCVisibility.getVisibilityFromElementType(type);
        }
        else if (type == OCElementTypes.REFERENCE_ELEMENT) {
          // A reference name such as "A::B" or "Foo<int>" supplies the name, the qualifier and,
          // for specializations, the argument list.
          OCQualifiedName reference = processQualifiedName(child, (OCQualifiedName)null, context);
          name = reference.getName();
          offset = getComplexOffsetFromNode(child);
          qualifier = reference.getQualifier();
          if (reference instanceof OCQualifiedNameWithArguments) {
            nameWithArguments = (OCQualifiedNameWithArguments)reference;
          }
        }
        else if (type == OCElementTypes.CPP_BASE_CLAUSE_LIST) {
          baseClause = child;
        }
        else if (type == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
          templateArgumentClause = child;
        }
        else if (type == OCElementTypes.ATTRIBUTES) {
          if (attributes == null) {
            attributes = processAttributeList(child);
          }else {
            attributes.addAll(processAttributeList(child));
          }
        }
      }
    }

    if (attributes == null) {
      attributes = Collections.emptyList();
    }

    // No body was found: the symbol is created with null members and null builder, so it stands
    // for a forward declaration or a reference. It can carry the friend flag, as in "friend class
    // X;".
    if (symbol == null) {
      List<OCTypeParameterSymbol> templateParameters;
      if (!context.getTemplateParameters().isEmpty()) {
        templateParameters = new ArrayList<>();
      } else {
        templateParameters = Collections.emptyList();
      }
      OCQualifiedName qualifiedName = nameWithArguments != null? nameWithArguments : OCQualifiedName.interned(qualifier, name);
      List<Pair<OCType, OCVisibility>> baseClasses = baseClause != null ? new ArrayList<>() : Collections.emptyList();
      symbol =
        new OCStructSymbol(project, myVirtualFile, offset, context.getParentSymbol(), qualifiedName,
                           attributes,
                           kind, baseClasses, templateParameters, templateArguments, null, null,
                           parentRange, context.getVisibility(), context.isFriend(), enumClass, false);
      processBaseClauses(baseClause, symbol, visibilityInBaseClause, baseClasses, context);
      for (Object node : context.getTemplateParameters()) {
        processTemplateParameters((T)node, templateParameters, new DeclarationContext(null, null, symbol, null, null));
        ((ArrayList)templateParameters).trimToSize();
      }
    } else {
      // The symbol was created before all attributes were known, so the rest are added to it here.
      symbol.addAttributes(attributes);
    }

    // Members are null only when there was no body. The builder then learns a textual name, made
    // of the lowercase kind name, a space and the tag name, plus the qualifier and any template
    // arguments, so the type can be resolved later.
    if (symbol.getMembers() == null) {
      typeBuilder.setLocalContext(context);
      typeBuilder.learn(OCTokenTypes.IDENTIFIER, kind.getNameLowercase() + " " + name);
      typeBuilder.learnNamespaceQualifier(qualifier);
      if (nameWithArguments != null) {
        typeBuilder.learnTypeArguments(nameWithArguments.getArguments());
      }
    } else {
      // For a struct with a body, the base type is the concrete struct type, and a const the
      // builder had seen is moved into the struct type.
      boolean erasureWasConst = typeBuilder.eraseWasConst();
      typeBuilder.learnBaseType(new OCStructType(Collections.singletonList(symbol), null, erasureWasConst));
    }
    // Only non-empty initializer maps are stored on the symbol.
    if (!enumInitializers.isEmpty()) {
      symbol.myEnumInitializers = enumInitializers;
    }
    // Only named types are emitted here. Anonymous ones are reached only through the types that
    // use them.
    if (name != null && symbol != null && packageBuilder != null) {
      packageBuilder.process(symbol);
    }
  }

  /**
   * Builds one entry per base type, each with a fresh type builder and a context marked as a base
   * clause, with the struct as parent symbol. A visibility keyword applies only to the next base,
   * after which the default applies again. For example, "struct D : private A, B" gives A private
   * and B public.
   */
  private void processBaseClauses(T baseClause, OCStructSymbol symbol, OCVisibility visibilityInBaseClause,
                                  List<Pair<OCType, OCVisibility>> baseClauses, DeclarationContext<T> context) {
    if (baseClause != null) {
      OCVisibility visibility = visibilityInBaseClause;
      for (T clauses : getChildren(baseClause)) {
        for (T child : getChildren(clauses)) {
          IElementType type = type(child);
          if (type == OCElementTypes.REFERENCE_ELEMENT || type == OCElementTypes.TYPE_ELEMENT) {
            DeclarationContext<T> baseClauseContext = new DeclarationContext<>(null, null, symbol, null, context.getLocalContext());
            OCTypeBuilder baseClauseTypeBuilder = new OCTypeBuilder(myLanguageKind, project, baseClauseContext);
            baseClauseContext.setBaseClause(true);
            if (type == OCElementTypes.TYPE_ELEMENT) {
              processTypeElement(child, baseClauseTypeBuilder, this.builder, baseClauseContext);
            } else {
              processReferenceType(child, baseClauseTypeBuilder, baseClauseContext);
            }
            // Each entry pairs the base type with the visibility in force for it, and the
            // visibility is then reset for the next base.
            baseClauses.add(Pair.create(baseClauseTypeBuilder.getResult(), visibility)); 
            visibility = visibilityInBaseClause;
          } else if (OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(type)) {
            visibility = OCVisibility.getVisibilityFromElementType(type);
          }
        }
      }
      ((ArrayList)baseClauses).trimToSize();
    }
  }

  /**
   * Builds a qualified name, recursing into nested qualifier nodes so that each outer level
   * becomes the qualifier of the next. A leading "::" starts from GLOBAL when no qualifier was
   * given. For example, "::a::b<int>" gives qualifier GLOBAL then a, name b and arguments [int].
   * Names with template arguments are built as OCQualifiedNameWithArguments and are not interned.
   */
  private OCQualifiedName processQualifiedName(T item, OCQualifiedName qualifier, DeclarationContext context) {
    String name = null;
    ArrayList<OCTypeArgument> templateArguments = null;

    for (T child : getChildren(item)) {
      IElementType type = type(child);
      if (type == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      else if (type == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (type == OCTokenTypes.IDENTIFIER) {
        name = nodeText(child);
      }
      else if (type == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
        templateArguments = new ArrayList<>();
        processTemplateArgumentList(child, templateArguments, context);
      }
    }
    OCQualifiedName result;
    if (templateArguments != null) {
      result = new OCQualifiedNameWithArguments(qualifier, name, templateArguments);
    }
    else {
      result = OCQualifiedName.interned(qualifier, name);
    }
    return result;
  }

  /**
   * Turns each element of a template argument list into a type argument. Type elements are built
   * with a C++ type builder whatever the file language. Literal expressions become constant
   * arguments, and other expressions become expression arguments that keep their source text.
   */
  private void processTemplateArgumentList(T templateArgumentClause, @NotNull List<OCTypeArgument> templateArguments, DeclarationContext context) {
    for (T listElement : getChildren(templateArgumentClause)) {
      if (type(listElement) == OCElementTypes.TYPE_ELEMENT) {
        OCType type =
          processTypeElement(listElement, new OCTypeBuilder(OCLanguageKind.CPP, project, context), builder, context);
        if (type != null) {
          templateArguments.add(type);
        }
      }
      else if (OCElementTypes.EXPRESSIONS.contains(type(listElement))) {
        // getLiteralValue returns null both for non-literal expressions and for literals that fail
        // to parse, and both cases fall back to an expression symbol.
        Object value = getLiteralValue(listElement);
        if (value != null) {
          templateArguments.add(new OCConstantTypeArgument(value));
        }
        else {
          OCExpressionSymbol expressionSymbol = createExpressionSymbol(listElement);
          templateArguments.add(expressionSymbol != null ? new OCExpressionArgument(expressionSymbol) : new OCMagicType());
        }
      }
    }
  }

  /**
   * Builds the symbol for a template type parameter. The last identifier is its name and a type
   * element is its default type. Nested template parameters are always given as an empty list
   * here.
   */
  public OCTypeParameterTypeSymbol processTypeParameter(T item, DeclarationContext context) {
    int offset = nodeStructure.getStartOffset(item);
    List<OCTypeParameterSymbol> templateParameters = Collections.emptyList();
    String name = null;
    OCType defaultType = null;
    for (T child : getChildren(item)) {
      IElementType type = type(child);
      if (type == OCTokenTypes.IDENTIFIER) {
        name = nodeText(child);
      }
      else if (type == OCElementTypes.TYPE_ELEMENT) {
        defaultType = processTypeElement(child, new OCTypeBuilder(myLanguageKind, project, context), builder, context);
      }
    }
    Object parent = context.getParent();
    TextRange parentRange = parent instanceof OCElement? ((OCElement)parent).getTextRange() : null;
    return new OCTypeParameterTypeSymbol(project, myVirtualFile, offset, name, defaultType, templateParameters, parentRange);
  }

  /**
   * Feeds a reference type into the builder: identifiers as names, template arguments, nested
   * references through recursion, and other tokens as they are. The qualifier is applied last,
   * after all names have been given to the builder.
   */
  private void processReferenceType(T sourceItem, OCTypeBuilder typeBuilder, @SuppressWarnings("rawtypes") DeclarationContext context) {
    OCQualifiedName qualifier = null;
    for (T child : getChildren(sourceItem)) {
      IElementType type = type(child);
      if (type == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      else if (type == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(child, qualifier, context);
      }
      else if (type == OCTokenTypes.IDENTIFIER) {
        typeBuilder.learn(type, nodeText(child));
      }
      else if (type == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
        ArrayList<OCTypeArgument> templateArguments = new ArrayList<>();
        processTemplateArgumentList(child, templateArguments, context);
        typeBuilder.learnTypeArguments(templateArguments);
      }
      else if (type == OCElementTypes.REFERENCE_ELEMENT) {
        processReferenceType(child, typeBuilder, context);
      }
      else {
        typeBuilder.learn(type);
      }
    }
    typeBuilder.learnNamespaceQualifier(qualifier);
  }

  /**
   * Builds the symbol for one declarator from a copy of the declaration's type builder, so
   * pointer, array and function parts stay with this declarator. The name, an operator, a
   * destructor tilde, parameter lists, initializers, array sizes and qualifiers are read first.
   * The result then becomes an instance variable, a function or constructor, or a variable,
   * typedef, field or parameter. Parameter lists are processed last so their parent symbol can be
   * the function just built.
   */
  private void processDeclarator(@NotNull T declaratorItem, @NotNull OCTypeBuilder delegate,
                                 @NotNull Processor<OCSymbol> builder, @NotNull DeclarationContext<T> context) {
    OCTypeBuilder originalBuilder = delegate;
    // The copy stops "int *a, b;" from giving the pointer to b. originalBuilder is changed only
    // when naming an anonymous typedef struct.
    delegate = delegate.copy();

    int compositeOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, declaratorItem);
    String name = null;
    OCQualifiedName qualifier = null;

    List<T> parameterLists = new ArrayList<>();
    List<String> attributes = context.getAttributes();
    boolean isFunction = false;
    boolean isDestructor = false;
    boolean operatorsMayFollow = false;
    boolean initialized = false;
    boolean inParensOrParams = false;
    boolean isInConstQualifier = false;
    boolean isOverride = false;

    OCType declaredOperatorReturnType = null;

    // The initializer may come from the context, as for the collection of a for-in loop, before
    // any initializer in the declarator itself.
    Object initializerItem = context.getForCollection();

    for (T resultItem : getChildren(declaratorItem)) {
      final IElementType type = type(resultItem);
      // This test is separate from the chain below, so a "::" token also reaches the final else
      // and is passed to the builder.
      if (type == OCTokenTypes.COLON2X && qualifier == null) {
        qualifier = OCQualifiedName.GLOBAL;
      }
      if (type == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
        qualifier = processQualifiedName(resultItem, qualifier, context);
      }
      else if (operatorsMayFollow && !inParensOrParams && (type == OCTokenTypes.IDENTIFIER || OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(type))) {
        // After the operator keyword, operator tokens are added to the name one by one; for
        // example, "operator" followed by "[" and "]".
        name = OCElementUtil.getOperatorName(name, type, nodeText(resultItem));
      }
      else if (operatorsMayFollow && type == OCElementTypes.TYPE_ELEMENT) {
        // A type after the operator keyword marks a conversion operator. Its type is kept as the
        // return type and its text is added to the name, giving for example "operator int".
        declaredOperatorReturnType = processTypeElement(resultItem, new OCTypeBuilder(OCLanguageKind.CPP, project, context), builder, context);
        name += " " + nodeText(resultItem);
      }
      else if ((type == OCTokenTypes.IDENTIFIER || type == OCTokenTypes.OPERATOR_CPP_KEYWORD) && !inParensOrParams) {
        name = nodeText(resultItem);
        compositeOffset = OCSymbolOffsetUtil.adjust(compositeOffset, OCSymbolOffsetUtil.getComplexOffset(nodeStructure, resultItem));
        operatorsMayFollow = (type == OCTokenTypes.OPERATOR_CPP_KEYWORD);
        // A name inside parentheses, as in "int (*fp)(int)", is not a function; a plain "int
        // f(int)" is.
        if (!delegate.isInsideParentheses()) {
          isFunction = true;
        }
      }
      else if (type == OCTokenTypes.TILDE && !inParensOrParams) {
        isDestructor = true;
      }
      else if (type == OCElementTypes.PARAMETER_LIST) {
        inParensOrParams = true;
        // For a K&R definition, the parameter list saved by processDeclaration replaces the
        // declarator's own list once, and is then cleared so later lists are not replaced.
        if (context.myKRParamterList != null){
          parameterLists.add((T)context.myKRParamterList);
          context.myKRParamterList = null;
        }
        else {
          parameterLists.add(resultItem);
        }
      }
      else if (type == OCElementTypes.ATTRIBUTES) {
        if (attributes == null) {
          attributes = processAttributeList(resultItem);
        } else {
          attributes.addAll(processAttributeList(resultItem));
        }
      }
      else if (type == OCTokenTypes.BLOCK_KEYWORD) {
        context.setBlockModifiable(true);
      }
      else if (type == OCTokenTypes.EQ) {
        initialized = true;
      }
      else if (OCElementTypes.EXPRESSIONS.contains(type) && (initialized || type == OCElementTypes.COMPOUND_INITIALIZER)) {
        initialized = true;
        initializerItem = resultItem;
      }
      else if (type == OCElementTypes.ARGUMENT_LIST) {
        // A constructor-style initializer such as "T x(1)" keeps its single expression. With two
        // or more expressions the initializer is cleared, but the declarator stays marked as
        // initialized.
        for (T child : getChildren(resultItem)) {
          IElementType type1 = type(child);
          if (OCElementTypes.EXPRESSIONS.contains(type1)) {
            if (!initialized) {
              initialized = true;
              initializerItem = child;
            }
            else {
              initializerItem = null;
            }
          }
        }
      }
      else if (type == OCTokenTypes.CONST_KEYWORD) {
        isInConstQualifier = true;
        // A const after the parameter list qualifies the method. It is recorded in
        // isInConstQualifier and not given to the builder as part of the type.
        if (!inParensOrParams) {
          delegate.learn(type);
        }
      }
      else if (type == OCElementTypes.LITERAL_EXPRESSION) {
        // A literal inside the declarator is taken as an array size. Anything other than an int
        // literal is passed on as -1.
        Object literalValue = getLiteralValue(resultItem);
        if (literalValue instanceof Integer) {
          delegate.learn((int)literalValue);
        }
        else {
          delegate.learn(-1);
        }
      }
      else if (type == OCElementTypes.CPP_QUALIFIED_POINTER) {
        // A qualified pointer such as "A::*" records its class qualifier and is then treated as a
        // pointer.
        for (T childType : getChildren(resultItem)) {
          if (type(childType) == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
            OCQualifiedName pointerQualifier = processQualifiedName(childType, (OCQualifiedName)null, context);
            delegate.setPointerQualifier(pointerQualifier);
          }
        }
        delegate.learn(OCTokenTypes.MUL);
      }
      else if (type == OCElementTypes.TYPE_ELEMENT) {
        processTypeElement(resultItem, delegate, builder, context);
      }
      else if (type == OCTokenTypes.DEFAULT_KEYWORD) {
        context.setDefault(true);
      }
      else if (type == OCTokenTypes.DELETE_CPP_KEYWORD) {
        context.setDelete(true);
      }
      else if (type == OCTokenTypes.FINAL_CPP_KEYWORD) {
        // A final specifier sets isOverride, which is passed on in the function attribute flags.
        isOverride = true;
      }
      else {
        delegate.learn(type);
      }
    }

    int parameterListCount = parameterLists.size();
    List<List<OCDeclaratorSymbol>> parameterSymbols = new ArrayList<>(parameterListCount);
    List<List<OCType>> parameterTypes = new ArrayList<>(parameterListCount);
    List<List<String>> parameterNames = new ArrayList<>(parameterListCount);

    OCType type = delegate.getResult(!parameterLists.isEmpty());
    // An open array gets its length from a compound initializer. For example, "int a[] = {1, 2,
    // 3}" gives 3, and the result is rebuilt with that length.
    if (initializerItem != null && type((T)initializerItem) == OCElementTypes.COMPOUND_INITIALIZER) {
      delegate.updateArrayLength(getArgumentCount((T)initializerItem, type.isPointerToChar()));
      type = delegate.getResult(!parameterLists.isEmpty());
    }

    // One set of lists is made per parameter list. They are still empty here and are filled by
    // processParameterList at the end of this method.
    for (int i = 0; i < parameterListCount; ++i) {
      parameterSymbols.add(new ArrayList<>());
      parameterTypes.add(new ArrayList<>());
      parameterNames.add(new ArrayList<>());
    }

    for (int i = 0; i < parameterListCount; ++i) {
      // Each parameter list wraps the type in another function layer. The flag is true only for
      // the last list.
      type = delegate.createFunction(type, parameterTypes.get(i), parameterNames.get(i), i == parameterListCount - 1, isInConstQualifier);
    }

    // A non-array expression seen by the builder also counts as an initialization.
    initialized |= delegate.wasNonArrayExpression();

    // An auto declaration with an initializer gets an OCAutoType that points at the initializer
    // offset, so it can be inferred later.
    if (initializerItem != null && delegate.wasAuto()) {
      int offset = getComplexOffsetFromNode((T)initializerItem);
      type = new OCAutoType(project, myVirtualFile, type, offset, false);
    }

    // The bridging attribute is added to the attribute list the declarator already has.
    if (myImplicitBridgingOn) {
      if (attributes == null) {
        attributes = Collections.singletonList("ImplicitBridging");
      }
      else {
        attributes.add("ImplicitBridging");
      }
    }

    if (attributes == null) {
      attributes = Collections.emptyList();
    }

    // For "typedef struct { ... } Foo;", the unnamed struct is given the typedef name. The
    // original builder learns the named type, so later declarators in the same declaration see the
    // name too.
    if (delegate.isTypedef() && type instanceof OCStructType) {
      List<OCStructSymbol> structs = ((OCStructType)type).getStructs();
      if (structs.size() == 1) {
        OCStructSymbol struct = structs.get(0);
        if (struct.isUnnamed()) {
          type = new OCStructType(struct, name);
          originalBuilder.learnBaseType(type);
        }
        struct.addAttributes(attributes);
      }
    }

    // The tilde is put back in front of the name after parsing, giving names such as "~Foo".
    if (isDestructor) {
      name = "~" + name;
    }

    OCSymbol symbol = null;
    OCSymbolKind declaratorType = context.getDeclaratorType();

    Object parent = context.getParent();
    // Friends get the NULL visibility and not the context's visibility.
    OCVisibility visibility = context.isFriend() ? OCVisibility.NULL : context.getVisibility();
    OCSymbolWithQualifiedName nameWithParent = context.getParentSymbol();

    // A function-typed parameter is changed to a pointer to function, as in "void f(int g(int))".
    if (type instanceof OCFunctionType && context.getDeclaratorType() == OCSymbolKind.PARAMETER) {
      type = OCPointerType.to(type);
    }

    // A class parent with a non-null visibility, as set by processInstanceVariables, always gives
    // an instance variable, whatever the type.
    if (parent instanceof OCClassSymbol && visibility != null) {
      symbol = new OCInstanceVariableSymbol(project,
                                            myVirtualFile, compositeOffset, name, attributes, (OCClassSymbol)parent, type, visibility,
                                            null);
    }
    else {
      OCQualifiedName qualifiedName = OCQualifiedName.interned(qualifier, name);
      List<OCTypeParameterSymbol> templateParameters;
      if (!context.getTemplateParameters().isEmpty()) {
        templateParameters = new ArrayList<>();
      } else {
        templateParameters = Collections.emptyList();
      }

      // A function symbol needs an unparenthesized name, at least one parameter list, no typedef
      // and a function type. Anything else falls through to the variable branch.
      if (isFunction && !parameterLists.isEmpty() && !delegate.isTypedef() && type instanceof OCFunctionType) {
        // The pure flag is virtual and initialized together, as in "virtual void f() = 0;". Static
        // and friend share one flag.
        int flags = OCFunctionSymbol.Attributes.create(context.isVirtual(), context.isConstexpr(), context.isVirtual() && initialized,
                                                       context.isStatic() || context.isFriend(), context.isExplicit(), context.isDefault(),
                                                       context.isDelete(), operatorsMayFollow, declaredOperatorReturnType != null,
                                                       !context.getTemplateParameters().isEmpty(), context.isFriend(), isOverride);

        // A constructor is detected in four ways: a destructor, a name equal to its own qualifier
        // as in "A::A", a name equal to the enclosing struct, or a declaration without a type
        // inside a struct that is not an operator.
        boolean isConstructor = isDestructor || (qualifier != null && name.equals(qualifier.getName())) || (nameWithParent instanceof OCStructSymbol && name.equals(nameWithParent.getName())) || (nameWithParent instanceof OCStructSymbol && context.isDeclarationWithoutType && !operatorsMayFollow && declaredOperatorReturnType == null);

        OCSymbolKind functionDeclKind;
        if (isConstructor) {
          // The context kind decides between a definition and a declaration. Only
          // FUNCTION_DECLARATION gives a definition kind.
          functionDeclKind = declaratorType == OCSymbolKind.FUNCTION_DECLARATION ? OCSymbolKind.CPP_CONSTRUCTOR_DECLARATION
                                                                                                        : OCSymbolKind.CPP_CONSTRUCTOR_PREDECLARATION;
        } else {
          functionDeclKind = declaratorType == OCSymbolKind.FUNCTION_DECLARATION ? declaratorType
                                                                                                        : OCSymbolKind.FUNCTION_PREDECLARATION;
        }
        TextRange parentRange = parent instanceof OCElement? ((OCElement) parent).getTextRange() : null;

        // add parameters from parameter list, process parameter details
        List<OCDeclaratorSymbol> parameterSymbols1 = parameterSymbols.get(0);
        List<OCType> parameterTypes1 = parameterTypes.get(0);
        List<String> parameterNames1 = parameterNames.get(0);
        // A function declared inside a callable becomes a local function symbol with the parent's
        // range and no visibility.
        if (parent instanceof OCElement && PsiTreeUtil.getContextOfType(((OCElement)parent), OCCallable.class) != null) {
          symbol = new OCLocalFunctionSymbol(project, myVirtualFile, compositeOffset, nameWithParent, qualifiedName, templateParameters,
                                             flags, attributes, (OCFunctionType)type,
                                             parameterSymbols1, functionDeclKind, parentRange);
        } else {
          symbol =
            new OCFunctionSymbol(project, myVirtualFile, compositeOffset, nameWithParent, qualifiedName, templateParameters, flags,
                                 attributes, (OCFunctionType)type, parameterSymbols1, functionDeclKind, visibility);
        }

        DeclarationContext context2 = new DeclarationContext(null, null, (OCSymbolWithQualifiedName)symbol, null, null);

        // Template parameters are attached to the function, so type names in its signature can
        // refer to them.
        for (Object node : context.getTemplateParameters()) {
          processTemplateParameters((T)node, templateParameters, context2);
          ((ArrayList)templateParameters).trimToSize();
        }
        delegate.setLocalContext(context2);
        OCType returnType;
        if (templateParameters.isEmpty()) {
          returnType = delegate.getResult();
        }
        else {
          // With template parameters, the return type, any operator return type and the qualifier
          // are re-parented to the function symbol.
          OCTypeParentSymbolSetter setter = new OCTypeParentSymbolSetter((OCSymbolWithQualifiedName)symbol);
          returnType = delegate.getResult().accept(setter);
          if (declaredOperatorReturnType != null) {
            declaredOperatorReturnType = declaredOperatorReturnType.accept(setter);
          }
          ((OCFunctionSymbol)symbol).setQualifier(setter.replaceQualifiedName(qualifier));
        }
        // The function type is rebuilt from the return type found here and the first set of
        // parameter lists.
        type = (OCFunctionType)delegate.createFunction(returnType, parameterTypes1, parameterNames1, false, isInConstQualifier);

        if (isConstructor) {
          if (isDestructor) {
            // Destructors return void. Constructors return their struct type, or a reference to
            // the qualifier when they are defined out of line.
            type = new OCFunctionType(OCVoidType.instance(), parameterTypes1, parameterNames1);
          }
          else if (nameWithParent instanceof OCStructSymbol && name.equals(nameWithParent.getName())) {
            type = new OCFunctionType(new OCStructType((OCStructSymbol)nameWithParent), parameterTypes1, parameterNames1);
          }
          else {
            type = new OCFunctionType(
              new OCReferenceType(qualifier, Collections.<OCTypeArgument>emptyList(), nameWithParent, null, false),
              parameterTypes1, parameterNames1);
          }
        }
        // The type of a conversion operator overrides any return type found above.
        if (declaredOperatorReturnType != null) {
          type = new OCFunctionType(declaredOperatorReturnType, parameterTypes1, parameterNames1, isInConstQualifier);
        }
        ((OCFunctionSymbol)symbol).setType((OCFunctionType)type);

      }
      else {
        OCSymbolKind symbolKind = null;

        // Typedef comes first. Then only the listed context kinds pass through, and any other kind
        // falls to the default choice below.
        if (delegate.isTypedef()) symbolKind = OCSymbolKind.TYPEDEF;
        else if (declaratorType != null)
        switch (declaratorType) {
          case ENUM_CONST:
          case STRUCT_FIELD:
          case PARAMETER:
          case CATCH_EXCEPTION_VARIABLE:
          case GLOBAL_VARIABLE_PREDEFINITION:
          case TEMPLATE_VALUE_PARAMETER:
            symbolKind = declaratorType;
        }

        if (symbolKind == null) {
          // With no kind given, a declarator with a parent is a local variable. At file level, one
          // with an initializer is a global variable and one without is a predefinition.
          symbolKind = parent != null? OCSymbolKind.LOCAL_VARIABLE :
                       initialized? OCSymbolKind.GLOBAL_VARIABLE : OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION;
        }
        TextRange parentRange = parent instanceof OCElement? ((OCElement)parent).getTextRange() : null;
        for (Object node : context.getTemplateParameters()) {
          processTemplateParameters((T)node, templateParameters, context);
          ((ArrayList)templateParameters).trimToSize();
        }
        int flags = OCDeclaratorSymbol.Attributes.create(
          delegate.isConst(), context.isConstexpr(), context.isMutable(), context.isStatic(), context.isExtern(), context.isBlockModifiable(),
          false, initialized);

        // Set by processTemplateParameters, so non-type template parameters become value parameter
        // symbols that keep their default expression.
        if (context.isTemplateValueParameter()) {
          OCExpressionSymbol initializerExpressionSymbol = initializerItem != null ? createExpressionSymbol((T)initializerItem) : null;
          symbol = new OCTypeParameterValueSymbol(project, myVirtualFile, compositeOffset, nameWithParent, qualifiedName,
                                                  initializerExpressionSymbol, Collections.emptyList(), type,
                                                  OCSymbolKind.TEMPLATE_VALUE_PARAMETER, delegate.getArrayLengths(), templateParameters, flags, parentRange, visibility);
        }
        else {
          symbol =
            new OCDeclaratorSymbol(project, myVirtualFile, compositeOffset, nameWithParent, qualifiedName, attributes, type, symbolKind,
                                   delegate.getArrayLengths(), templateParameters, flags, parentRange, visibility);
        }
        // A templated variable has its type re-parented to the symbol, so names in the type
        // resolve against its template parameters.
        if (!templateParameters.isEmpty()) {
          type = type.accept(new OCTypeParentSymbolSetter((OCSymbolWithQualifiedName)symbol));
          ((OCDeclaratorSymbol)symbol).setType(type);
        }
        // The initializer text is recorded only for declarators in a struct or enum body, where
        // processStruct supplies the map.
        if (initialized && initializerItem != null && context.enumInitializers != null) {
          context.enumInitializers.put((OCDeclaratorSymbol)symbol, nodeText((T)initializerItem));
        }
      }
    }

    // Parameters are processed after the symbol exists, so the function or variable symbol can be
    // their parent symbol.
    for (int i = 0; i < parameterListCount; ++i) {
      ArrayList<OCDeclaratorSymbol> localParameterSymbols = (ArrayList<OCDeclaratorSymbol>)parameterSymbols.get(i);
      ArrayList<OCType> localParameterTypes = (ArrayList<OCType>)parameterTypes.get(i);
      List<String> localParameterNames = parameterNames.get(i);

      DeclarationContext<T> parameterContext = new DeclarationContext<>();
      parameterContext.myParentSymbol = (symbol instanceof OCSymbolWithQualifiedName)? (OCSymbolWithQualifiedName)symbol : nameWithParent;
      processParameterList(parameterLists.get(parameterListCount - i - 1), localParameterSymbols, localParameterTypes, parameterContext, localParameterNames);
      localParameterSymbols.trimToSize();
      localParameterTypes.trimToSize();
    }

    builder.process(symbol);
  }

  /**
   * Counts the expression children of a compound initializer to get an array length. For a char
   * pointer type initialized with a string literal, it returns the literal's text length minus one
   * instead. For example, "abc" written with its quotes has length 5, giving 4: three characters
   * plus the terminator.
   */
  private int getArgumentCount(T initializerItem, boolean isPointerToChar) {
    int count = 0;
    for (T item : getChildren(initializerItem)) {
      IElementType type = type(item);
      if (isPointerToChar && type == OCElementTypes.LITERAL_EXPRESSION) {
        Iterator<T> iterator = getChildren(item).iterator();
        if (iterator.hasNext()) {
          T item2 = iterator.next();
          if (type(item2) == OCTokenTypes.STRING_LITERAL) {
            return nodeText(item2).length() - 1;
          }
        }
      }
      if (OCElementTypes.EXPRESSIONS.contains(type)) {
        ++count;
      }
    }
    return count;
  }

  /**
   * Flattens an attribute list into strings. Each identifier is added as it is, and each parameter
   * block is added as the most recent identifier, "#", and the parameter text. For example,
   * attribute foo with parameters P gives "foo" and "foo#P". The list returned is a new mutable
   * ArrayList, so callers can append to it.
   */
  public List<String> processAttributeList(T annotationItem) {
    List<String> attributes = new ArrayList<>();
    for (T child : getChildren(annotationItem)) {
      if (type(child) == OCElementTypes.ATTRIBUTE) {
        String annotationName = "";
        for (T item : getChildren(child)) {
          if (type(item) == OCTokenTypes.IDENTIFIER) {
            annotationName = nodeText(item);
            attributes.add(annotationName);
          }
          if (type(item) == OCElementTypes.ATTRIBUTE_PARAMETERS) {
            attributes.add(annotationName + "#" + nodeText(item));
          }
        }
      }
    }
    return attributes;
  }

  /**
   * Returns the constant value of the first literal token among the children. It returns null when
   * a number fails to parse or when no literal token is present.
   */
  private Object getLiteralValue(T item) {
    for (T child: getChildren(item)) {
      final IElementType type = type(child);
      if (OCTokenTypes.LITERALS.contains(type) || OCTokenTypes.CPP_LITERALS.contains(type)) {
        try {
          return OCElementUtil.getConstValue(type, nodeText(child));
        }
        catch (NumberFormatException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Keeps the expression's source text and start offset, without evaluating it.
   */
  private OCExpressionSymbol createExpressionSymbol(T child) {
    int offset = nodeStructure.getStartOffset(child);
    String expressionText = nodeText(child);
    return new OCExpressionSymbol(project, myVirtualFile, offset, expressionText, ContainerUtil.emptyList());
  }

  /**
   * Builds template parameter symbols into the given list. The context is marked as a template
   * value parameter, so non-type parameters are built by processDeclarator as value parameter
   * symbols; only symbols that are template parameters are kept. The parent symbol comes from the
   * caller's context.
   */
  private void processTemplateParameters(T item, List<OCTypeParameterSymbol> parameters, DeclarationContext context) {
    DeclarationContext<T> newContext = new DeclarationContext<>(null, null, context.getParentSymbol(), null, null);
    newContext.setTemplateValueParameter(true);
    for (T param: getChildren(item)) {
      if (type(param) == OCElementTypes.CPP_TYPE_PARAMETER_DECLARATION) {
        OCTypeParameterTypeSymbol typeParameter = processTypeParameter(param, newContext);
        parameters.add(typeParameter);
      }
      else if (type(param) == OCElementTypes.PARAMETER_DECLARATION) {
        processDeclaration(param, new Processor<OCSymbol>() {
          @Override
          public boolean process(OCSymbol symbol) {
            if (symbol instanceof OCTypeParameterSymbol) {
              parameters.add((OCTypeParameterSymbol)symbol);
            }
            return true;
          }
        }, newContext);
      }
    }
  }

  /**
   * Processes each parameter declaration in order and appends its symbol, type and name to the
   * lists. The symbol and name lists may be null, in which case only types are collected.
   */
  private void processParameterList(T parameterList2, @Nullable List<OCDeclaratorSymbol> symbols, final List<OCType> types, DeclarationContext context,
                                    @Nullable List<String> labels) {
    for (T item : getChildren(parameterList2)) {
      if (type(item) == OCElementTypes.PARAMETER_DECLARATION) {
        processParameterDeclaration(item, context, new Processor<OCDeclaratorSymbol>() {
          @Override
          public boolean process(OCDeclaratorSymbol declaratorSymbol) {
            if (symbols != null) {
              symbols.add(declaratorSymbol);
            }
            types.add(declaratorSymbol.getType());
            if (labels != null) {
              labels.add(declaratorSymbol.getName());
            }
            return true;
          }
        });
      }
    }
  }

  /**
   * Uses an empty context, so the parameter has no parent symbol.
   */
  private void processParameter(T processorSymbol, Processor<OCDeclaratorSymbol> processor) {
    processParameterDeclaration(processorSymbol, new DeclarationContext(), processor);
  }

  /**
   * Parameters are always declared with the PARAMETER kind and inherit only the parent symbol of
   * the caller. Symbols that are not declarators are dropped.
   */
  private void processParameterDeclaration(T item, DeclarationContext context, Processor<OCDeclaratorSymbol> processor) {
    DeclarationContext paramaterContext = new DeclarationContext(OCSymbolKind.PARAMETER);
    paramaterContext.myParentSymbol = context.myParentSymbol;
    processDeclaration(item, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCDeclaratorSymbol) {
          processor.process((OCDeclaratorSymbol)symbol);
        }
        return true;
      }
    }, paramaterContext);
  }

  /**
   * Handles a module import by feeding each name part to the module resolver to get a path, which
   * is then resolved through the inclusion context. The include symbol is emitted even when the
   * file is not found, with a null file. The end offset of the statement is stored as its
   * compilation dependency.
   */
  public void processImportModuleStatement(T item) {
    OCModuleResolverHack moduleNameFromMap = new OCModuleResolverHack();
    for (T name : getChildren(item)) {
      if (type(name) == OCTokenTypes.IDENTIFIER) {
        moduleNameFromMap.learnNamePart(nodeText(name));
      }
    }
    OCIncludeSymbol.IncludePath includePath = new OCIncludeSymbol.IncludePath(moduleNameFromMap.getPathAndDispose(), true);
    VirtualFile file = context.resolvePath(includePath, this.file);
    int startOffset = nodeStructure.getStartOffset(item);
    int compilationDependency = nodeStructure.getEndOffset(item);
    builder.process(new OCIncludeSymbol(project, myVirtualFile, startOffset, file, includePath, true, false, compilationDependency));
    if (file == null && LOG_UNRESOLVED_SYMBOLS) {
      System.out.println("Can't resolve: " + includePath.getPath());
    }
  }

  /**
   * Handles an include or import directive. The import token sets the text flag and include_next
   * switches to next-file resolution. Only the first content child is used, because the loop stops
   * there. When the content came from a macro, the macro name is resolved as a path and, if that
   * file is valid, it becomes the context file for resolving the include.
   */
  public void processImportDirective(T node) {
    String representation = null;
    boolean includeNext = false;
    boolean text = false;
    for (T child : getChildren(node)) {
      if (type(child) == OCTokenTypes.IMPORT_DIRECTIVE) {
        text = true;
      }
      else if (type(child) == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE) {
        includeNext = true;
      }
      else if (type(child) == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT) {
        representation = nodeText(child);
        OCIncludeSymbol.IncludePath includePath = OCInclusionContext.extractPath(representation);
        PsiFile contextFile = file;
        if (nodeStructure.getTokenType(child) instanceof OCMacroForeignLeafType) {
          String unexpandedMacroName = ((OCMacroForeignLeafType)nodeStructure.getTokenType(child)).getMacroName();
          if (unexpandedMacroName != null) {
            OCIncludeSymbol.IncludePath path = OCInclusionContext.extractPath(unexpandedMacroName);
            VirtualFile enclosingFile = context.resolvePath(path, this.file);
            if (enclosingFile != null && enclosingFile.isValid()) {
              contextFile = PsiManager.getInstance(((OCFile)file).getProject()).findFile(enclosingFile);
            }
          }
        }
        // include_next looks for the next match after the context file, while other includes use
        // normal resolution from the context file.
        VirtualFile actualFile = includeNext ? context.resolveNextImportedFile(representation, contextFile) : context.resolveImportedFile(representation, contextFile);
        int startOffset = nodeStructure.getStartOffset(node);
        int compilationDependency = nodeStructure.getEndOffset(node);
        OCIncludeSymbol symbol = new OCIncludeSymbol(project, myVirtualFile, startOffset, actualFile, includePath, text, includeNext, compilationDependency);
        builder.process(symbol);
        if (actualFile == null && LOG_UNRESOLVED_SYMBOLS) {
          System.out.println("Can't resolve: " + representation);
        }
        break;
      }
    }
  }

  /**
   * Takes the first identifier, keyword or macro reference as the start of the macro and reads the
   * directive content from there to the end of the node. For macro-expanded tokens, the content is
   * rebuilt token by token, with each whitespace or comment becoming one space; otherwise it is
   * sliced from the driver's text. Definitions are added to the inclusion context and
   * undefinitions removed from it, and the symbol is emitted in both cases; a null parse result
   * leaves the context unchanged. Only the first such token is handled.
   */
  public void processDefineDirective(T node, boolean define) {
    List<T> items = ContainerUtil.collect(getChildren(node).iterator());
    for (int i = 0; i < items.size(); ++i) {
      T child = items.get(i);
      IElementType type = type(child);
      if (type != OCTokenTypes.IDENTIFIER && !OCTokenTypes.KEYWORDS.contains(type) && type != OCElementTypes.MACRO_REF) continue;
      String macroContent;
      int macroStartOffset = nodeStructure.getStartOffset(child);
      if (nodeStructure.getTokenType(child) instanceof OCMacroForeignLeafType) {
        StringBuilder builder = new StringBuilder();
        for (int j = i; j < items.size(); ++j) {
          T item = items.get(j);
          if (OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type(item))) {
            builder.append(" ");
          }
          else {
            builder.append(nodeTextNoIntern(item));
          }
        }
        macroContent = builder.toString();
      }
      else {
        macroContent = text.substring(macroStartOffset, nodeStructure.getEndOffset(node));
      }
      if (define) {
        OCMacroSymbol macroSymbol = OCMacroSymbol.parseFromDirectiveContent(macroContent, (OCFile)file, macroStartOffset);
        if (macroSymbol != null) {
          context.define(macroSymbol);
          this.builder.process(macroSymbol);
        }
      }
      else {
        OCUndefMacroSymbol macroSymbol = OCUndefMacroSymbol.parseFromDirectiveContent(macroContent, (OCFile)file, nodeStructure.getStartOffset(child));
        if (macroSymbol != null) {
          context.undef(macroSymbol.getName());
          this.builder.process(macroSymbol);
        }
      }
      break;
    }
  }

  private void processPragmaOnce(T node) {
    for (T child : getChildren(node)) {
      IElementType type = type(child);
      if (type instanceof OCPragmaOnceContentElementType) {
        String name = OCInclusionContextUtil.pragmaOnceId(((OCPragmaOnceContentElementType)type).getFile());
        builder.process(OCMacroSymbol.inclusionGuard(name));
        break;
      }
    }
  }

}
