/*
 * Parses an Objective-C attribute's raw value once, at construction, into a value kind and a list
 * of name parts, which the getters then read. A blank or null value gives EMPTY with no parts. A
 * value without a colon gives BASIC, with the whole value as its only part. A value with a colon
 * gives CALLABLE_WITH_PARAMS, split on each colon.
 */
package com.jetbrains.swift.symbols.attribute;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolAttributeObjcImpl extends SwiftSymbolAttributeImpl implements SwiftSymbolAttributeObjc {
  @NotNull private ValueKind myValueKind;
  @NotNull private List<String> myNameParts;

  /**
   * Leaves both fields unset until they are filled in some other way.
   */
  @SuppressWarnings("unused")
  public SwiftSymbolAttributeObjcImpl() {
  }

  public SwiftSymbolAttributeObjcImpl(@NotNull String name, @Nullable String rawValue) {
    super(name, rawValue);
    if (StringUtil.isEmptyOrSpaces(rawValue)) {
      myValueKind = ValueKind.EMPTY;
      myNameParts = Collections.emptyList();
    }
    else {
      if (rawValue.contains(":")) {
        // A trailing colon leaves an empty token after the last separator, and that token is
        // dropped. Without a trailing colon every token is kept, so "a:b" gives a and b.
        boolean keepLastPart = !rawValue.endsWith(":");
        myValueKind = ValueKind.CALLABLE_WITH_PARAMS;
        List<String> parts = StringUtil.split(rawValue, ":", true, false);
        myNameParts = ContainerUtil.newArrayList(keepLastPart ? parts : parts.subList(0, parts.size() - 1));
      }
      else {
        myValueKind = ValueKind.BASIC;
        myNameParts = Collections.singletonList(rawValue);
      }
    }
  }

  @NotNull
  @Override
  public ValueKind getValueKind() {
    return myValueKind;
  }

  @Nullable
  @Override
  public String getObjcName() {
    // Null only for EMPTY. Otherwise this is the first part, so "a:b" yields "a".
    if (myValueKind==ValueKind.EMPTY) return null;
    return myNameParts.get(0);
  }

  @NotNull
  @Override
  public List<String> getObjcSignature() {
    if (myValueKind==ValueKind.EMPTY) return Collections.emptyList();
    // Read-only view over the stored parts.
    return Collections.unmodifiableList(myNameParts);
  }
}
