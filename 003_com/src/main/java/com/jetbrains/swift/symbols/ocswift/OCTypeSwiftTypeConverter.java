/*
 * Converts Swift types into Objective-C types by visiting them. Each visit returns an OCType, or
 * null when the Swift type has no Objective-C form. Class types are tried first against a table of
 * builtin scalar names, then against apinotes bridges, type alias targets and the symbol's
 * Objective-C name, and OCSwiftConvertKind picks the result kind. Nested parts (function results
 * and parameters, optional components, alias targets) go through a second converter with topLevel
 * false, where the top-level fallbacks give null. A null from any function part makes the whole
 * function type null.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.types.OCBlockPointerType;
import com.jetbrains.cidr.lang.types.OCEllipsisType;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCIdType;
import com.jetbrains.cidr.lang.types.OCIntType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCRealType;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCUnknownType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftExistentialType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOpaqueType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPartialType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.swiftoc.OCSwiftTranslateResult;
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotesManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCTypeSwiftTypeConverter extends SwiftTypeVisitor<OCType> {
  /**
   * True only for the converter built by the public constructor; converters from getInstance get
   * false, which turns the id and ellipsis fallbacks into null.
   */
  private final boolean myTopLevel;
  @NotNull
  private final Project myProject;
  @NotNull
  private final SwiftApinotesManager myApinotesManager;

  /**
   * Callers always start with a top-level converter.
   */
  public OCTypeSwiftTypeConverter(@NotNull Project project) {
    this(project, true);
  }

  private OCTypeSwiftTypeConverter(@NotNull Project project, boolean topLevel) {
    myProject = project;
    myTopLevel = topLevel;
    myApinotesManager = SwiftApinotesManager.getInstance(myProject);
  }

  @Override
  public OCType visitFunctionDomainType(@NotNull SwiftFunctionDomainType type) {
    // visitFunctionType converts a domain item by item instead of accepting it, so a domain is not
    // expected to reach this visitor.
    throw new UnsupportedOperationException();
  }

  @Override
  public OCType visitType(@NotNull SwiftType type) {
    // Any Swift type kind without its own override here ends in this exception rather than a null
    // result.
    throw new RuntimeException(type.getClass() + "is not processed");
  }

  @Override
  public OCType visitUnknown(@NotNull SwiftType unknown) {
    return OCUnknownType.INSTANCE;
  }

  @Override
  public OCType visitClassType(@NotNull SwiftClassType type) {
    // Scalars and Selector are matched by canonical text before any symbol lookup, so Swift.Int
    // becomes NSInteger even if it resolves.
    OCType ocType = tryConvertFoundationType(type);
    if (ocType != null) {
      return ocType;
    }

    String name = type.getPresentableText();
    SwiftTypeSymbol symbol = type.resolveToSymbol();
    if (symbol != null) {
      // An apinotes bridge for the symbol wins over the alias, Objective-C name and kind rules
      // below.
      OCSwiftTranslateResult bridge = myApinotesManager.getObjcBridge(symbol);
      if (bridge != null) {
        return bridge.getObjcType();
      }

      if (symbol instanceof SwiftTypeAliasSymbol) {
        // The alias target is converted by a nested converter, so an alias of a function type
        // yields a block pointer or null.
        return ((SwiftTypeAliasSymbol)symbol).getTargetType().accept(getInstance());
      }

      // When the symbol declares an Objective-C name, it replaces the presentable text before
      // OCSwiftConvertKind builds the type.
      String objcName = symbol.getObjcName(myProject);
      if (objcName != null) {
        name = objcName;
      }

      return OCSwiftConvertKind.fromSymbol(symbol).getType(name);
    }
    else if (type.getGenericArguments().isEmpty()) {
      // An unresolved non-generic class is taken as an Objective-C object named by its text, so
      // Foo becomes Foo *.
      return OCPointerType.to(OCReferenceType.fromText(name));
    }

    // An unresolved generic class becomes id * only at top level; nested, it gives null, which
    // makes an enclosing function type null.
    if (myTopLevel) {
      return OCIdType.pointerToID();
    }

    return null;
  }

  @Override
  public OCType visitArrayType(@NotNull SwiftArrayType type) {
    // Element types are ignored, so every Swift array becomes NSArray *; dictionaries below
    // likewise become NSDictionary *.
    return OCPointerType.to(OCReferenceType.fromText("NSArray"));
  }

  @Override
  public OCType visitDictionaryType(@NotNull SwiftDictionaryType type) {
    return OCPointerType.to(OCReferenceType.fromText("NSDictionary"));
  }

  @Override
  public OCType visitEllipsisType(@NotNull SwiftEllipsisType type) {
    // A variadic marker has an Objective-C form only at top level.
    return myTopLevel ? OCEllipsisType.instance() : null;
  }

  @Override
  public OCType visitFunctionType(@NotNull SwiftFunctionType type) {
    SwiftType image = type.getImage();
    // The result type is converted first; if it has no Objective-C form, the block has none and
    // the parameters are not examined.
    OCType objcImage = image.accept(getInstance());
    if (objcImage == null) {
      return null;
    }

    ArrayList<OCType> objcParameters = new ArrayList<>();

    SwiftFunctionDomainType domain = type.getDomain();
    // Parameters keep domain order. One unconvertible parameter drops the block: for (Int, (Int,
    // Int)) -> Void, Int gives NSInteger but the tuple gives null, so the result is null.
    for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
      SwiftType parameterType = item.getSwiftType();
      OCType objcParameterType = parameterType.accept(getInstance());
      if (objcParameterType == null) {
        return null;
      }

      objcParameters.add(objcParameterType);
    }

    // For example (Int) -> Bool becomes a block pointer to a function returning BOOL and taking
    // NSInteger.
    return OCBlockPointerType.blockPtr(new OCFunctionType(objcImage, objcParameters));
  }

  @Override
  public OCType visitOptionalType(@NotNull SwiftOptionalType type) {
    OCType objcComponent = type.getComponent().accept(getInstance());
    // Only pointer results survive the optional: Foo? with Foo unresolved keeps Foo *, while Int?
    // gives null because NSInteger is not an OCPointerType.
    if (objcComponent instanceof OCPointerType) {
      return objcComponent;
    }

    return null;
  }

  @Override
  public OCType visitTupleType(@NotNull SwiftTupleType type) {
    // Tuples, opaque, existential and inout-isolated types have no Objective-C form here.
    return null;
  }

  @Override
  public OCType visitProtocolCompositionType(@NotNull SwiftProtocolCompositionType type) {
    // At most one base class is kept; protocol names collect in the order the parts appear.
    String baseClass = null;
    List<String> protocols = new ArrayList<>();

    for (SwiftClassType part : type.getProtocols()) {
      SwiftTypeSymbol symbol = part.resolveToSymbol();
      // Parts that do not resolve are skipped without affecting the result.
      if (symbol == null) {
        continue;
      }

      SwiftDeclarationKind declKind = symbol.getDeclarationKind();
      if (declKind == SwiftDeclarationKind.protocolDeclaration) {
        String objcName = getProtocolCompositionElementName(symbol);
        if (objcName != null) {
          protocols.add(objcName);
        }
      }
      else if (declKind == SwiftDeclarationKind.classDeclaration) {
        // If several class parts appear, the last one wins.
        baseClass = getProtocolCompositionElementName(symbol);
      }
    }

    String[] protocolNames = ArrayUtilRt.toStringArray(protocols);

    // With no class part the result is id<P, Q>, which is not a pointer type; with a class part it
    // is Base<P> *.
    if (baseClass == null) {
      return OCReferenceType.fromText("id", protocolNames);
    }
    else {
      return OCPointerType.to(OCReferenceType.fromText(baseClass, protocolNames));
    }
  }

  @Override
  public OCType visitPartialType(@NotNull SwiftPartialType type) {
    // Partially substituted types are reported as errors and still converted to null.
    OCLog.LOG.error("Partially substituted type " + type + " should not be converted to ObjC");
    return null;
  }

  @Override
  public OCType visitOpaqueType(@NotNull SwiftOpaqueType type) {
    return null;
  }

  @Override
  public OCType visitExistentialType(@NotNull SwiftExistentialType type) {
    return null;
  }

  @Override
  public OCType visitInoutIsolatedType(@NotNull SwiftInoutIsolatedType type) {
    return null;
  }

  @Nullable
  private String getProtocolCompositionElementName(@NotNull SwiftTypeSymbol symbol) {
    // AnyObject contributes no name, so AnyObject & P becomes id<P>.
    if (symbol.hasQualifiedName(SwiftCommonClassNames.swiftAnyObject, myProject)) {
      return null;
    }

    OCSwiftTranslateResult bridge = myApinotesManager.getObjcBridge(symbol);
    if (bridge != null) {
      return bridge.getName();
    }

    String objcName = symbol.getObjcName(myProject);
    // Without a bridge or Objective-C name the plain Swift name is used.
    return objcName != null ? objcName : symbol.getName();
  }

  // Maps builtin Swift scalar types (optionally qualified by the Swift module) and ObjectiveC.Selector to their ObjC counterparts
  @Nullable
  private OCType tryConvertFoundationType(@Nullable SwiftClassType type) {
    if (type == null) {
      return null;
    }

    @NlsSafe
    String[] presentation = type.getCanonicalText(myProject).split("\\.");
    if (presentation.length > 2 || presentation.length == 0) {
      return null;
    }

    @NlsSafe
    String moduleName = presentation.length == 2 ? presentation[0] : null;
    @NlsSafe
    String typeName = presentation[presentation.length == 2 ? 1 : 0];

    // Unqualified names and names in the Swift module use the table, so "Int32" gives int32_t and
    // "Double" gives OCRealType.DOUBLE.
    if (moduleName == null || "Swift".equals(moduleName)) {
      return switch (typeName) {
        case "Int" -> OCReferenceType.fromText("NSInteger");
        case "UInt" -> OCReferenceType.fromText("NSUInteger");
        case "Bool" -> OCReferenceType.fromText("BOOL");
        case "Int8" -> OCReferenceType.fromText("int8_t");
        case "UInt8" -> OCReferenceType.fromText("uint8_t");
        case "Int16" -> OCReferenceType.fromText("int16_t");
        case "UInt16" -> OCReferenceType.fromText("uint16_t");
        case "Int32" -> OCReferenceType.fromText("int32_t");
        case "UInt32" -> OCReferenceType.fromText("uint32_t");
        case "Int64" -> OCReferenceType.fromText("int64_t");
        case "UInt64" -> OCReferenceType.fromText("uint64_t");

        case "CChar" -> OCIntType.CHAR;
        case "CSignedChar" -> OCIntType.SCHAR;
        case "CUnsignedChar" -> OCIntType.UCHAR;
        case "CShort" -> OCIntType.SHORT;
        case "CUnsignedShort" -> OCIntType.USHORT;
        case "CInt" -> OCIntType.INT;
        case "CUnsignedInt" -> OCIntType.UINT;
        case "CLong" -> OCIntType.LONG;
        case "CUnsignedLong" -> OCIntType.ULONG;
        case "CLongLong" -> OCIntType.LONGLONG;
        case "CUnsignedLongLong" -> OCIntType.ULONGLONG;
        case "CWideChar" -> OCIntType.WCHAR;
        case "CChar16" -> OCIntType.CHAR16;
        case "CChar32" -> OCIntType.CHAR32;

        case "Float", "CFloat", "Float32" -> OCRealType.FLOAT;
        case "Float64", "Double", "CDouble" -> OCRealType.DOUBLE;

        // An unqualified Selector also maps to SEL, as does ObjectiveC.Selector below.
        case "Selector" -> OCReferenceType.fromText("SEL");

        default -> null;
      };
    }

    if ("ObjectiveC".equals(moduleName)) {
      return switch (typeName) {
        case "Selector" -> OCReferenceType.fromText("SEL");
        default -> null;
      };
    }

    // Names from any other module give null, so visitClassType goes on to resolve the symbol.
    return null;
  }

  @Override
  public OCType visitNil(@NotNull SwiftType type) {
    // Nil, soft and metatypes have no Objective-C form and convert to null.
    return null;
  }

  @Override
  public OCType visitSoftType(@NotNull SwiftSoftType type) {
    return null;
  }

  @Override
  public OCType visitSelfType(@NotNull SwiftSelfType type) {
    // Swift Self maps to instancetype at any nesting level.
    return OCReferenceType.fromText("instancetype");
  }

  @Override
  public OCType visitVoidType(@NotNull SwiftVoidType type) {
    return OCVoidType.instance();
  }

  @Override
  public OCType visitMetaType(@NotNull SwiftMetaType type) {
    return null;
  }

  // Nested types are converted by a non-top-level converter
  private OCTypeSwiftTypeConverter getInstance() {
    return myTopLevel ? new OCTypeSwiftTypeConverter(myProject, false) : this;
  }
}
