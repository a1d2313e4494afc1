/*
 * Converts Swift names between backticked and plain forms, and decides whether a name needs
 * backticks in a given syntactic position by lexing it with the Swift lexer. It also recognises
 * completion placeholders and reads "<#...#>" template text. Dotted names are split on ".", and
 * the first part is escaped by a different rule from the later parts. The only static state is
 * DOLLAR and KEYWORDS, both fixed when the class loads.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.intellij.openapi.project.Project;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.parser.SwiftParserDefinition;
import com.jetbrains.swift.parser.SwiftParserUtil;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("AccessStaticViaInstance")
public class SwiftNameUtil {
  private final static String DOLLAR = "$";
  /**
   * Holds the string form of each keyword token type; isKeyword is a plain membership test against
   * this set.
   */
  private static final Set<String> KEYWORDS =
    Arrays.stream(SwiftTokenTypes.KEYWORDS.getTypes())
      .map(IElementType::toString)
      .collect(Collectors.toSet());

  @NotNull
  public static String unescapeQualifiedTypeName(@NotNull String name) {
    // Skips the split and join when there are no backticks. Otherwise each part is unescaped, so
    // "`Type`.A" becomes "Type.A".
    if (!name.contains("`")) return name;
    return StringUtil.join(ContainerUtil.map(StringUtil.split(name, "."), SwiftNameUtil::unescapeName), ".");
  }

  /** Each part of the name unescaped: `Type`.A becomes Type.A. */
  @NotNull
  public static QualifiedName unescapeQualifiedTypeName(@NotNull QualifiedName name) {
    return QualifiedName.interned(ContainerUtil.map(name.getParts(), SwiftNameUtil::unescapeName));
  }

  @NotNull
  public static String escapeQualifiedTypeName(@NotNull String name) {
    // In a dotted name, later parts go through escapeInnerTypeName. So "Foo.Type" becomes
    // "Foo.`Type`" when Foo is not a keyword, while a lone "Type" stays as it is.
    if (!name.contains(".")) return escapeName(name);
    return mapElements(name, SwiftNameUtil::escapeName, SwiftNameUtil::escapeInnerTypeName);
  }

  @NotNull
  private static String mapElements(@NotNull String name, @NotNull UnaryOperator<String> functionFirst, @NotNull UnaryOperator<String> functionRest) {
    List<String> elements = StringUtil.split(name, ".");
    // The first element and the others are mapped by separate operators, and the list is updated
    // in place before it is rejoined with ".".
    elements.set(0, functionFirst.apply(elements.get(0)));
    for (int i = 1; i < elements.size(); ++i) {
      elements.set(i, functionRest.apply(elements.get(i)));
    }
    return StringUtil.join(elements, ".");
  }

  @NotNull
  public static String unescapeName(@NotNull String name) {
    boolean prefix = name.startsWith("`") ? true : false;
    boolean suffix = name.endsWith("`") ? true : false;
    int length = name.length();

    // Strips one backtick from whichever ends have one. "`a`" becomes "a" and "`a" becomes "a",
    // but "``" and "`" come back unchanged because of the length checks.
    if (prefix && suffix) {
      // match both
      if (length > 2) return name.substring(prefix ? 1 : 0, (length - (suffix ? 1 : 0)));
    } else {
      // match one or none
      if (length > 1 && (prefix || suffix)) return name.substring(prefix ? 1 : 0, (length - (suffix ? 1 : 0)));
    }

    return name;
  }

  @NotNull
  public static String escapeName(@NotNull String name) {
    // A name with a backtick at either end is treated as already escaped. Otherwise only keywords
    // and "$" are wrapped, so "$" becomes "`$`".
    if (name.startsWith("`") || name.endsWith("`") || !isKeyword(name) && !DOLLAR.equals(name)) return name;
    return doEscape(name);
  }

  @NotNull
  private static String doEscape(@NotNull String name) {
    return "`" + name + "`";
  }

  @NotNull
  private static String escapeInnerTypeName(@NotNull String name) {
    if (isReservedMemberName(name)) return doEscape(name);
    return escapeName(name);
  }

  private static boolean isReservedMemberName(String unescapedName) {
    // Type and Protocol are Swift metatype member names, so after a dot they are always wrapped,
    // even though they are not in KEYWORDS.
    return unescapedName.equals("Type") || unescapedName.equals("Protocol");
  }


  public static boolean isKeyword(@NotNull String name) {
    return KEYWORDS.contains(name);
  }

  public static boolean isEscaped(@NotNull String name) {
    // The name must be non-empty; an empty string makes charAt throw.
    return name.charAt(0) == '`';
  }

  @Nullable
  public static IElementType getTokenType(@NotNull String text) {
    Lexer lexer = SwiftParserDefinition.getLexer();

    // Returns the first token's type only if the text is exactly one token. After advance, a null
    // type means the end was reached. Empty text yields null.
    lexer.start(text);

    final IElementType type = lexer.getTokenType();

    lexer.advance();

    return lexer.getTokenType() == null ? type : null;
  }

  public static boolean isValidName(@NotNull String name) {
    return SwiftParserUtil.isCorrectIdentifier(name);
  }

  public static boolean isTemplate(@Nullable String name) {
    return name != null && name.startsWith("<#") && name.endsWith("#>");
  }

  public static boolean isCompletionPlaceholder(@Nullable String name) {
    return name != null && name.endsWith(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED);
  }

  public static boolean isPlaceholder(@Nullable String name) {
    return isCompletionPlaceholder(name) || isTemplate(name);
  }

  @NlsSafe
  @NotNull
  public static String createTemplateText(@NotNull SwiftType type, @NotNull Project project) {
    // Builds "<#T##presentable##canonical#>". The two extractors below read the middle and last
    // segments back.
    return "<#T##" + type.getPresentableText() + "##" + type.getCanonicalText(project) + "#>";
  }
  
  @NotNull
  public static String getPlaceholderTextFromTemplate(@NotNull String text) {
    // Trace: "<#T##Int##Swift.Int#>" is stripped to "T##Int##Swift.Int". The first "##" is at 1,
    // which leaves "Int##Swift.Int", and the next "##" at 3 cuts that to "Int". A "##" at index 0
    // is ignored because of the i > 0 checks.
    text = StringUtil.trimStart(StringUtil.trimEnd(text, "#>"), "<#");
    int i = text.indexOf("##");
    if (i > 0) {
      text = text.substring(i + 2);
      i = text.indexOf("##");
      if (i > 0) {
        text = text.substring(0, i);
      }
    } 
    return text;
  }

  @NotNull
  public static String getTypeTextFromTemplate(@NotNull String text) {
    text = StringUtil.trimStart(StringUtil.trimEnd(text, "#>"), "<#");
    // Takes the text after the last "##", so "<#T##Int##Swift.Int#>" gives "Swift.Int". Without
    // "##", the stripped text is returned.
    int i = text.lastIndexOf("##");
    if (i > 0) {
      return text.substring(i + 2);
    }
    return text;
  }

  @Nullable
  public static String nullizeWildcard(@Nullable String name) {
    return "_".equals(name) ? null : name;
  }

  @Nullable
  public static String nullizeUnnamed(@Nullable String name) {
    return "<unnamed>".equals(name) ? null : name;
  }

  @NotNull
  public static String notNullizeWithWildcard(@Nullable String name) {
    return name != null ? name : "_";
  }

  @NotNull
  @NonNls
  public static String extractModule(@NotNull @NonNls String possiblyQualifiedName) {
    if (possiblyQualifiedName.contains("<")) {
      // Only logs the error and carries on. "A.B.C" gives "A.B", and a name with no dot gives "".
      OCLog.LOG.error("Don't pass here names with generics: " + possiblyQualifiedName);
    }
    int i = possiblyQualifiedName.lastIndexOf(".");
    if (i < 0) return "";
    return possiblyQualifiedName.substring(0, i);
  }

  @NotNull
  @NonNls
  public static String extractName(@NotNull @NonNls String possiblyQualifiedName) {
    if (possiblyQualifiedName.contains("<")) {
      OCLog.LOG.error("Don't pass here names with generics: " + possiblyQualifiedName);
    }
    int i = possiblyQualifiedName.lastIndexOf(".");
    // "A.B.C" gives "C", and a name with no dot is returned whole.
    if (i < 0) return possiblyQualifiedName;
    return possiblyQualifiedName.substring(i + 1);
  }

  public static boolean isCompileGeneratedName(@NotNull String number) {
    // True only for one or more digits, so "12" is true and "" is false.
    return number.matches("\\d+");
  }

  public static boolean isWildcard(@NotNull String name) {
    return "_".equals(name);
  }

  @NotNull
  public static String escapeName(@NotNull String name, @NotNull EscapeKind kind) {
    // Text that is not a single token falls back to the keyword-based escapeName. Otherwise the
    // kind selects which token types may appear bare in that position, and any other kind throws.
    final IElementType type = getTokenType(name);

    if (type == null) return escapeName(name);

    final TokenSet set;

    switch (kind) {
      case parameterDeclaration:
        set = SwiftTokenTypes.PARAMETER_NAMES;
        break;
      case trailingClosureArgument:
        set = SwiftTokenTypes.TRAILING_CLOSURE_ARGUMENT_NAMES;
        break;
      case qualifiedRef:
        set = SwiftTokenTypes.REFERENCE_NAMES;
        break;
      case memberDeclaration:
        set = SwiftTokenTypes.MEMBER_DECLARATION_NAMES;
        break;
      case nonQualifiedRef:
        set = SwiftTokenTypes.NON_QUALIFIED_REFERENCE_NAMES;
        break;
      default:
        throw new UnsupportedOperationException("Unsupported kind: " + kind);
    }

    // "$" is wrapped whatever the kind. Tokens allowed for the kind are kept, and the rest are
    // judged by keyword rules.
    if (DOLLAR.equals(name)) {
      return doEscape(name);
    }
    else if (set.contains(type)) {
      return name;
    }
    else {
      return escapeName(name);
    }
  }

  public static boolean isValidName(@NotNull String name, @NotNull EscapeKind kind) {
    // Only parameterDeclaration and qualifiedRef accept a single token from their allowed set;
    // every other kind, or a rejected token, falls back to the identifier check.
    if (kind == EscapeKind.parameterDeclaration || kind == EscapeKind.qualifiedRef) {
      final IElementType type = getTokenType(name);

      if (type != null) {
        final TokenSet set = kind == EscapeKind.parameterDeclaration ? SwiftTokenTypes.PARAMETER_NAMES : SwiftTokenTypes.REFERENCE_NAMES;

        if (set.contains(type)) {
          return true;
        }
      }
    }

    return isValidName(name);
  }

  public static int parseAnonymousClosureParameterIndex(@NotNull String name) {
    // $0, ...
    if (name.length() >= 2 && name.charAt(0) == '$' && Character.isDigit(name.charAt(1))) {
      try {
        return Integer.parseInt(name.substring(1));
      }
      catch (NumberFormatException exc) {
        return -1;
      }
    }

    return -1;
  }

}
