package com.jetbrains.swift.symbols;

import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiers for methods/classes/computed properties. "weak", "mutating" etc.
 */
public enum SwiftDeclarationSpecifiers {
  /**
   * Each text must be unique, because the lookup map is keyed by text and a duplicate would make
   * get return the later constant.
   */
  MUTATING("mutating"),
  NONMUTATING("nonmutating"),
  OVERRIDE("override"),
  STATIC("static"),
  UNOWNED_SAFE("unowned(safe)"),
  UNOWNED_UNSAFE("unowned(unsafe)"),
  UNOWNED("unowned"),
  WEAK("weak"),
  CONVENIENCE("convenience"),
  OPTIONAL("optional"),
  LAZY("lazy"),
  FINAL("final"),
  DYNAMIC("dynamic"),
  REQUIRED("required"),
  POSTFIX("postfix"),
  PREFIX("prefix"),
  INDIRECT("indirect"),
  CLASS("class"),
  PRIVATE("private"),
  PRIVATE_SET("private(set)"),
  FILEPRIVATE("fileprivate"),
  FILEPRIVATE_SET("fileprivate(set)"),
  INTERNAL("internal"),
  INTERNAL_SET("internal(set)"),
  PUBLIC("public"),
  PUBLIC_SET("public(set)"),
  OPEN("open");


  /**
   * Filled by the static block below. Enum constants exist before static initializers run, so
   * every constant gets registered.
   */
  private static Map<String, SwiftDeclarationSpecifiers> ourMap = ContainerUtil.newHashMap();

  /**
   * The three groups cover every constant except INDIRECT, so a new specifier belongs to no group
   * until it is added to one.
   */
  public static final EnumSet<SwiftDeclarationSpecifiers> accessModifiers = EnumSet.of(OPEN, PUBLIC, PUBLIC_SET, INTERNAL, INTERNAL_SET, FILEPRIVATE, FILEPRIVATE_SET, PRIVATE, PRIVATE_SET);
  public static final EnumSet<SwiftDeclarationSpecifiers> mutationModifiers = EnumSet.of(MUTATING, NONMUTATING);
  public static final EnumSet<SwiftDeclarationSpecifiers> declarationModifiers = EnumSet.of(CLASS, CONVENIENCE, DYNAMIC, FINAL, LAZY, OPTIONAL, OVERRIDE, POSTFIX, PREFIX, REQUIRED, STATIC,
                                                                                            UNOWNED, UNOWNED_SAFE, UNOWNED_UNSAFE, WEAK);

  static {
    for (SwiftDeclarationSpecifiers specifier : values()) {
      ourMap.put(specifier.myText, specifier);
    }
  }

  private final @NotNull String myText;

  SwiftDeclarationSpecifiers(@NotNull String text) {
    myText = text;
  }

  @NotNull
  public static SwiftDeclarationSpecifiers get(@NotNull String text) {
    SwiftDeclarationSpecifiers value = ourMap.get(text);
    assert value != null : text;
    return value;
  }

  @NotNull
  public String getText() {
    return myText;
  }
}
