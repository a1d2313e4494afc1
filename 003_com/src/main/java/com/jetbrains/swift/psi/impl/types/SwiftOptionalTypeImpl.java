/*
 * Models an optional type as a reference to a global generic type, by default the standard
 * Optional name, whose only type argument is the wrapped component. The constructor builds that
 * reference through the supplied factory and passes it to the superclass. It also keeps an inlined
 * form of the component, which getComponent turns back into a SwiftType on each call.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.impl.SwiftInlineUtils;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class SwiftOptionalTypeImpl extends SwiftAbstractReferenceClassTypeImpl implements SwiftOptionalType {

  /**
   * Typed as Object because it holds whatever SwiftInlineUtils.inline returns; in this class it is
   * read only through getInlinedSwiftType in getComponent.
   */
  @NotNull
  private Object myComponent;

  public SwiftOptionalTypeImpl(@NotNull SwiftType component,
                               @NotNull SwiftContext context,
                               @NotNull SwiftTypeReferenceFactory referenceFactory) {
    this(component, context, SwiftCommonClassNames.swiftOptional, referenceFactory);
  }

  /**
   * Protected so that subclasses can supply a different generic type name; the component still
   * becomes the single type argument of the reference.
   */
  protected SwiftOptionalTypeImpl(@NotNull SwiftType component,
                                  @NotNull SwiftContext context,
                                  @NotNull QualifiedName typeName,
                                  @NotNull SwiftTypeReferenceFactory referenceFactory) {
    super(referenceFactory.createGlobalTypeReference(typeName, Collections.<SwiftType>singletonList(component), context));
    myComponent = SwiftInlineUtils.inline(component);
  }

  @Deprecated
  public SwiftOptionalTypeImpl() {
  }

  @Override
  public <T> T accept(@NotNull final SwiftTypeVisitor<T> visitor) {
    return visitor.visitOptionalType(this);
  }

  @Override
  @NotNull
  public SwiftType getComponent() {
    return SwiftInlineUtils.getInlinedSwiftType(myComponent);
  }
}
