/*
 * Maps source keywords to punctuator token types. Each type built with a keyword records itself in
 * one shared static map, so findByKeyword only finds types already constructed.
 */
package com.jetbrains.objc.parser;

import gnu.trove.THashMap;
import com.jetbrains.cidr.lang.parser.OCElementType;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OCPunctuatorElementType extends OCElementType {
  private static final Map<String, OCPunctuatorElementType> keywordMap = new THashMap<String, OCPunctuatorElementType>();

  public OCPunctuatorElementType(String name, @Nullable String keyword) {
    super("OCPunctuator:", name);
    // A repeated keyword replaces the earlier entry. Types built with no keyword are never stored.
    if (keyword != null)
      keywordMap.put(keyword, this);
  }

  public OCPunctuatorElementType(String name) {
    this(name, null);
  }

  /**
   * Returns null for text that no constructed type has registered.
   */
  public static OCPunctuatorElementType findByKeyword(String text) {
    return keywordMap.get(text);
  }
}
