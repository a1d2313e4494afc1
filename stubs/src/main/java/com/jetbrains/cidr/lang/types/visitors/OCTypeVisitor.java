// Stand-in for the C-family engine: a visitor over the kinds of C-family types.
package com.jetbrains.cidr.lang.types.visitors;

import com.jetbrains.cidr.lang.types.*;

public interface OCTypeVisitor<T> {
  T visitObjectType(OCObjectType type);
  T visitStructType(OCStructType type);
  T visitArrayType(OCArrayType type);
  T visitPointerType(OCPointerType type);
  T visitBlockPointerType(OCBlockPointerType type);
  T visitCppReferenceType(OCCppReferenceType type);
  T visitIdType(OCIdType type);
  T visitIntType(OCIntType type);
  T visitRealType(OCRealType type);
  T visitReferenceType(OCReferenceType type);
  T visitVoidType(OCVoidType type);
  T visitFunctionType(OCFunctionType type);
  T visitEllipsisReferenceType(OCEllipsisType type);
  T visitMagicType(OCMagicType type);
  T visitUnknownType(OCUnknownType type);
  T visitTypeParameterType(OCTypeParameterType type);
  T visitAutoType(OCAutoType type);
  T visitVariadicType(OCVariadicType type);
  T visitExpansionPackType(OCExpansionPackType type);
  T visitBracedInitListType(OCBracedInitListType type);
  T visitStructuredBindingType(OCStructuredBindingType type);
  T visitDeferredType(OCDeferredType type);
}
