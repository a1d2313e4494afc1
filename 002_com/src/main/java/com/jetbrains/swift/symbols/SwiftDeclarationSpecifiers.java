/*
 * Maps every Swift declaration specifier keyword to a constant that holds its exact spelling, and
 * groups the constants into sets that callers test membership against. The static block runs after
 * all constants are built and fills a text-to-constant map, which get then reads. getText gives
 * back the same spelling, so get(s.getText()) returns s for every constant.
 */
package com.jetbrains.swift.symbols;

import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiers for methods/classes/computed properties. "weak", "mutating" etc.
 */
public enum SwiftDeclarationSpecifiers {
  MUTATING("mutating"),
  NONMUTATING("nonmutating"),
  CONSUMING("consuming"),
  OVERRIDE("override"),
  STATIC("static"),
  /**
   * The parenthesized forms are separate keys, so "unowned(safe)" maps to UNOWNED_SAFE and never
   * to UNOWNED, because get matches whole strings only.
   */
  UNOWNED_SAFE("unowned(safe)"),
  UNOWNED_UNSAFE("unowned(unsafe)"),
  UNOWNED("unowned"),
  WEAK("weak"),
  OWNED("__owned"),
  SHARED("__shared"),
  CONVENIENCE("convenience"),
  OPTIONAL("optional"),
  LAZY("lazy"),
  FINAL("final"),
  DYNAMIC("dynamic"),
  REQUIRED("required"),
  POSTFIX("postfix"),
  PREFIX("prefix"),
  INDIRECT("indirect"),
  DISTRIBUTED("distributed"),
  CLASS("class"),
  PRIVATE("private"),
  PRIVATE_SET("private(set)"),
  FILEPRIVATE("fileprivate"),
  FILEPRIVATE_SET("fileprivate(set)"),
  INTERNAL("internal"),
  INTERNAL_SET("internal(set)"),
  PUBLIC("public"),
  PUBLIC_SET("public(set)"),
  OPEN("open"),
  OPEN_SET("open(set)"),
  ASYNC("async"),
  THROWS("throws"),
  ISOLATED("isolated"),
  NONISOLATED("nonisolated");


  /**
   * Keyed by each constant's text, this map is filled once in the static block below and
   * afterwards only read by get.
   */
  private static Map<String, SwiftDeclarationSpecifiers> ourMap = ContainerUtil.newHashMap();

  /**
   * The three groups cover every constant except INDIRECT, OWNED, SHARED, ASYNC, THROWS and ISOLATED, so a new
   * specifier belongs to no group until it is added to one.
   */
  public static final EnumSet<SwiftDeclarationSpecifiers> accessModifiers = EnumSet.of(OPEN, OPEN_SET, PUBLIC, PUBLIC_SET, INTERNAL, INTERNAL_SET, FILEPRIVATE, FILEPRIVATE_SET, PRIVATE, PRIVATE_SET);
  public static final EnumSet<SwiftDeclarationSpecifiers> mutationModifiers = EnumSet.of(MUTATING, NONMUTATING, CONSUMING);
  public static final EnumSet<SwiftDeclarationSpecifiers> declarationModifiers = EnumSet.of(CLASS, CONVENIENCE, DYNAMIC, FINAL, LAZY, OPTIONAL, OVERRIDE, POSTFIX, PREFIX, REQUIRED, STATIC,
                                                                                            UNOWNED, UNOWNED_SAFE, UNOWNED_UNSAFE, WEAK, NONISOLATED, DISTRIBUTED);
  /**
   * This is the same set object as accessModifiers, not a copy, so a change made through either
   * field shows in both.
   */
  public static final EnumSet<SwiftDeclarationSpecifiers> accessModifiersAll = accessModifiers;
  /**
   * The getter and setter sets split accessModifiers in two, with the plain levels here and their
   * "(set)" forms below, five in each.
   */
  public static final EnumSet<SwiftDeclarationSpecifiers> accessModifiersGetter = EnumSet.of(OPEN, PUBLIC, INTERNAL, FILEPRIVATE, PRIVATE);
  public static final EnumSet<SwiftDeclarationSpecifiers> accessModifiersSetter = EnumSet.of(OPEN_SET, PUBLIC_SET, INTERNAL_SET, FILEPRIVATE_SET, PRIVATE_SET);
  public static final EnumSet<SwiftDeclarationSpecifiers> staticnessModifiers = EnumSet.of(STATIC, CLASS);
  public static final EnumSet<SwiftDeclarationSpecifiers> EMPTY_ENUM_SET = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);

  static {
    // All texts are distinct, so no put overwrites an earlier constant.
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
    // Lookup is exact and case-sensitive, so "Public" or " public" matches nothing and, with
    // assertions on, fails with the text as the message.
    assert value != null : text;
    return value;
  }

  @NotNull
  public String getText() {
    return myText;
  }
}
