/*
 * Converts Swift types into Objective-C types by visiting them, where each visit method returns
 * the Objective-C equivalent or null when the type has no form there. A converter made with the
 * public constructor is top level and may carry a name override. Nested parts, namely function
 * results, function parameters and optional components, are converted by a converter from
 * getInstance that is not top level and has no name. So the override, and the cases that only
 * succeed at top level (generic classes and ellipsis), apply to the outermost type alone. Class
 * types are first looked up in a fixed table of standard, C and ObjectiveC module names.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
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
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCTypeSwiftTypeConverter extends SwiftTypeVisitor<OCType> {
  /**
   * True only for converters built by the public constructor. When false, generic classes and
   * ellipsis types return null instead of id or an ellipsis.
   */
  private final boolean myTopLevel;
  @NotNull
  private final Project myProject;
  /**
   * Replaces the presentable text of a non-generic, non-table class type; nested converters get
   * null here.
   */
  @Nullable
  private final String myName;

  /**
   * Always builds a top-level converter; the project is needed only to build the id pointer for
   * generic classes.
   */
  public OCTypeSwiftTypeConverter(Project project, String name) {
    this(project, true, name);
  }

  private OCTypeSwiftTypeConverter(@NotNull Project project, boolean topLevel, @Nullable String name) {
    myProject = project;
    myTopLevel = topLevel;
    myName = name;
  }

  @Override
  public OCType visitType(final SwiftType type) {
    // Any Swift type kind whose visit method is not overridden below lands here and throws, so the
    // caller gets an exception instead of a null result.
    throw new RuntimeException(type.getClass() + "is not processed");
  }

  @Override
  public OCType visitUnknown(final SwiftType unknown) {
    return OCUnknownType.INSTANCE;
  }

  @Override
  public OCType visitClassType(final SwiftClassType type) {
    // The table lookup comes first, so Swift.String gives NSString* even when myName is set.
    final OCType ocType = tryConvertFoundationType(type);
    if (ocType != null) {
      return ocType;
    }

    // A non-generic class becomes a pointer to a reference of that name, e.g. MyView gives
    // MyView*. A generic one becomes an id pointer only at top level; nested, it returns null,
    // which then fails any enclosing function or optional.
    if (type.getParameters().isEmpty()) {
      String name = (myName == null) ? type.getPresentableText() : myName; // todo add '<>' with parameter and/or 'id<Parameter>'
      return OCPointerType.to(OCReferenceType.fromText(name));
    }
    else if (myTopLevel) {
      return OCIdType.pointerToID(myProject);
    }
    return null;
  }

  @Override
  public OCType visitArrayType(final SwiftArrayType type) {
    // Element types are not examined: every array becomes NSArray* and every dictionary below
    // becomes NSDictionary*.
    return OCPointerType.to(OCReferenceType.fromText("NSArray"));
  }

  @Override
  public OCType visitDictionaryType(final SwiftDictionaryType type) {
    return OCPointerType.to(OCReferenceType.fromText("NSDictionary"));
  }

  @Override
  public OCType visitEllipsisType(final SwiftEllipsisType type) {
    return myTopLevel ? OCEllipsisType.instance() : null;
  }

  @Override
  public OCType visitFunctionType(final SwiftFunctionType type) {
    final SwiftType image = type.getImage();
    // The result type is converted first; if it has no Objective-C form, the whole function type
    // is null.
    final OCType objcImage = image.accept(getInstance());
    if (objcImage == null) {
      return null;
    }

    final ArrayList<OCType> objcParameters = ContainerUtil.newArrayList();
    final SwiftFunctionDomainType domain = type.getDomain();
    // Parameters are converted in order, and the first one that fails makes the whole function
    // null, so a partial parameter list is never built.
    for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
      final SwiftType parameterType = item.getSwiftType();
      final OCType objcParameterType = parameterType.accept(getInstance());
      if (objcParameterType == null) {
        return null;
      }
      objcParameters.add(objcParameterType);
    }

    return new OCFunctionType(objcImage, objcParameters);
  }

  @Override
  public OCType visitOptionalType(final SwiftOptionalType type) {
    final OCType objcComponent = type.getComponent().accept(getInstance());
    // Only a component that converts to an OCPointerType is kept, e.g. String? gives NSString*.
    // Anything else, including a failed conversion, gives null.
    return objcComponent instanceof OCPointerType ? objcComponent : null;
  }

  @Override
  public OCType visitTupleType(final SwiftTupleType type) {
    return null; // todo export tuple somehow
  }

  @Override
  public OCType visitProtocolCompositionType(final SwiftProtocolCompositionType type) {
    final List<SwiftClassType> protocols = type.getProtocols();
    // Becomes an unwrapped reference named id, carrying each protocol's presentable text as a
    // parameter, in the list's order.
    return OCReferenceType.fromText("id", ContainerUtil.map(protocols, protocol -> protocol.getPresentableText()));
  }

  @Override
  public OCType visitInoutType(final SwiftInoutType type) {
    return null;
  }

  @Nullable
  private static OCType tryConvertFoundationType(@Nullable final SwiftClassType type) {
    if (type == null) {
      return null;
    }
    // The presentable text is split on dots, e.g. "Swift.Int" gives module Swift and name Int,
    // which maps to NSInteger. A bare "Int" has no module, so it is checked against all three
    // tables. "Foundation.Int" matches none and three-part names are rejected, so both give null.
    final String[] presentation = type.getPresentation(SwiftTypePresentationKind.PRESENTABLE).split("\\.");
    if (presentation.length > 2 || presentation.length == 0) {
      return null;
    }

    final String moduleName = presentation.length == 2 ? presentation[0] : null;
    final String typeName = presentation[presentation.length == 2 ? 1 : 0];

    // Any maps to id only when written without a module name.
    if (moduleName == null) {
      switch (typeName) {
        case "Any":
          return OCReferenceType.fromText("id");
      }
    }

    if (moduleName == null || "Swift".equals(moduleName)) {
      switch (typeName) {
        case "String":
          return OCPointerType.to(OCReferenceType.fromText("NSString"));
        case "Error":
          return OCPointerType.to(OCReferenceType.fromText("NSError"));
        case "Int":
          return OCReferenceType.fromText("NSInteger");
        case "UInt":
          return OCReferenceType.fromText("NSUInteger");
        case "Bool":
          return OCReferenceType.fromText("BOOL");
        case "Int8":
          return OCReferenceType.fromText("int8_t");
        case "UInt8":
          return OCReferenceType.fromText("uint8_t");
        case "Int16":
          return OCReferenceType.fromText("int16_t");
        case "UInt16":
          return OCReferenceType.fromText("uint16_t");
        case "Int32":
          return OCReferenceType.fromText("int32_t");
        case "UInt32":
          return OCReferenceType.fromText("uint32_t");
        case "Int64":
          return OCReferenceType.fromText("int64_t");
        case "UInt64":
          return OCReferenceType.fromText("uint64_t");
        case "CChar":
          return OCIntType.CHAR;
        case "CSignedChar":
          return OCIntType.SCHAR;
        case "CUnsignedChar":
          return OCIntType.UCHAR;
        case "CShort":
          return OCIntType.SHORT;
        case "CUnsignedShort":
          return OCIntType.USHORT;
        case "CInt":
          return OCIntType.INT;
        case "CUnsignedInt":
          return OCIntType.UINT;
        case "CLong":
          return OCIntType.LONG;
        case "CUnsignedLong":
          return OCIntType.ULONG;
        case "CLongLong":
          return OCIntType.LONGLONG;
        case "CUnsignedLongLong":
          return OCIntType.ULONGLONG;
        case "CWideChar":
          return OCIntType.WCHAR;
        case "CChar16":
          return OCIntType.CHAR16;
        case "CChar32":
          return OCIntType.CHAR32;
        case "Float":
          return OCRealType.FLOAT;
        case "CFloat":
          return OCRealType.FLOAT;
        case "Float32":
          return OCRealType.FLOAT;
        case "Float64":
          return OCRealType.DOUBLE;
        case "Double":
          return OCRealType.DOUBLE;
        case "CDouble":
          return OCRealType.DOUBLE;
      }
    }

    if (moduleName == null || "ObjectiveC".equals(moduleName)) {
      switch (typeName) {
        case "Selector":
          return OCReferenceType.fromText("SEL");
      }
    }

    return null;
  }

  @Override
  public OCType visitNil(final SwiftType type) {
    return null;
  }

  @Override
  public OCType visitSoftType(final SwiftSoftType type) {
    return null;
  }

  @Override
  public OCType visitSelfType(final SwiftSelfType type) {
    // Self is rendered as instancetype; nil, soft, inout, tuple and metatypes all give null.
    return OCReferenceType.fromText("instancetype");
  }

  @Override
  public OCType visitVoidType(final SwiftVoidType type) {
    return OCVoidType.instance();
  }

  @Override
  public OCType visitMetaType(SwiftMetaType type) {
    return null;
  }

  private OCTypeSwiftTypeConverter getInstance() {
    // A top-level converter makes a fresh nested one with no name on each call. A nested converter
    // has no mutable state and already holds the nested settings, so it returns itself.
    return myTopLevel ? new OCTypeSwiftTypeConverter(myProject, false, null) : this;
  }

}
