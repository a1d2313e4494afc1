package com.jetbrains.swift.psi.impl.expression

/**
 * An 'interpreter' reading capture group types from the supported (meaning that some constructs may be omitted)
 * subset of regex syntax (including Swift extensions).
 *
 * Most of regex syntax is out of the scope of this reader, entirely ignoring:
 *   - .char classes
 *   - .inverted character classes
 *   - .escape sequences
 *   - .character class operations
 *   - .quantifiers other than `?` and `*`
 *   - options
 * Some of the syntax still needs to be supported to achieve a decent accuracy:
 *   - .group alternations,
 *   - .group names,
 *   - .non-capturing groups,
 *   - .char ranges, but only to the extent of ignoring [] charsets (as they may contain unbalanced parentheses)
 */
internal class SwiftRegexCaptureTypesReader(
  private val regex: String
) {

  /**
   * Read position in regex. All consume helpers advance it, and only transaction moves it back.
   */
  private var position = 0

  /**
   * Groups come out breadth-first: every top-level group first, then the groups nested one level
   * down, and so on.
   */
  fun determineCaptureTypes(): List<RegexGroupKind.Capturing> {
    // ignoring root group
    return consumeAllGroupsInRegexNode()
      .flattenRecursively { it.subGroups }
      .mapNotNull { it.type as? RegexGroupKind.Capturing }

  }

  private data class RegexGroup(
    val type: RegexGroupKind,
    val subGroups: List<RegexGroup>,
  )

  /**
   * Pattern alternations transform all capturing groups into optional,
   * since each of the alternations can be omitted.
   */
  private fun RegexGroup.toOptional(): RegexGroup = RegexGroup(
    this.type.toOptional(),
    this.subGroups.map { it.toOptional() }
  )

  private fun currentCharIs(c: Char): Boolean =
    (position < regex.length && regex[position] == c)

  private fun consume(c: Char): Boolean = currentCharIs(c).alsoIfTrue { position++ }
  private fun consume(chars: String): Boolean = chars.equals(regex, position).alsoIfTrue { position += chars.length }

  // restores the reader position when the block yields null
  private fun <T : Any> transaction(block: (symbolStart: Int) -> T?): T? {
    val symbolStart = position
    // A null result rewinds to symbolStart, so a failed match consumes nothing.
    return block(symbolStart).also {
      if (it == null) {
        position = symbolStart
      }
    }
  }

  /**
   * Escapes and [] sets are skipped before each char, so the consumer never sees them. Returns
   * false when the end is reached without the consumer accepting.
   */
  private inline fun loopUntil(consumer: (Char) -> Boolean): Boolean {
    skipIgnoredCharacters()
    while (position < regex.length) {
      if (consumer(regex[position])) {
        return true
      }
      skipIgnoredCharacters()
    }
    return false
  }

  private fun skipIgnoredCharacters() {
    if (consume('\\')) {
      // we don't care what's escaped, just skip the following char
      position++
    }
    consumeCharacterGroup()
  }

  /**
   * The consumer must advance position when it returns false, or the loop would never end.
   */
  private fun forwardReaderUntilHitting(stoppingChar: Char): Boolean = loopUntil {
    (it == stoppingChar).alsoIfFalse { position++ }
  }

  private fun consumeCharacterGroup() {
    if (consume('[')) {
      // dedicated reader required
      if (forwardReaderUntilHitting(']')) {
        // Steps past ']'. Without a closing ']', the set runs to the end of the regex.
        position++
      }
    }
  }

  /**
   * | Swift | PCRE
   * | ?<name> | (?<name>)
   * | ?'name' | (?P<name>)
   * | ?P<name> | ---
   */
  private fun consumeGroupName() = transaction<String> { symbolStart ->
    if (!consume('?')) {
      return@transaction null
    }
    val closingChar = when {
      consume('\'') -> '\''
      consume('<') || consume("P<") -> '>'
      else -> return@transaction null
    }

    if (forwardReaderUntilHitting(closingChar)) {
      regex.substring("P".length + symbolStart + "?".length, position++)
        .removePrefix("<")
    }
    else {
      null
    }
  }

  private fun consumeAllGroupsInRegexNode(): List<RegexGroup> {
    val groups = mutableListOf<RegexGroup>()
    var regexNodeIsAnAlternation = false

    // ')' is left unconsumed so the enclosing consumeGroup can match it.
    loopUntil { char ->
      when (char) {
        ')' -> return groups
        else -> {
          consumeGroup()?.let {
            groups.add(when {
              // After a '|' in this node, every later group is optional too.
              regexNodeIsAnAlternation || consumeOptionalQuantifier() -> it.toOptional()
              else -> it
            })
          } ?: run {
            when {
              // Only the first '|' rewrites earlier groups. Later ones fall to position++.
              !regexNodeIsAnAlternation && consume('|') -> {
                regexNodeIsAnAlternation = true
                // Groups before the first '|' become optional, because that branch may not match.
                groups.replaceAll { it.toOptional() }
              }
              else -> position++
            }
          }
          false
        }
      }
    }
    return groups
  }

  private fun consumeOptionalQuantifier(): Boolean = consume('?') || consume('*')

  private fun consumeGroup(): RegexGroup? = transaction<RegexGroup> { symbolStart ->
    val group = when {
      // The kind is read first because it consumes the ?: or name prefix before any nested groups.
      consume('(') -> RegexGroup(consumeGroupKind(), consumeAllGroupsInRegexNode())
      else -> return@transaction null
    }
    // An unclosed '(' rolls back, and the outer loop then skips it as a plain char.
    if (!consume(')')) {
      return@transaction null
    }
    group
  }

  private fun consumeGroupKind(): RegexGroupKind {
    // Named groups are tried before the ?: and lookahead forms.
    consumeGroupName()?.let { name ->
      return RegexGroupKind.Named(name, RegexGroupKind.Unnamed.Required)
    }
    return when {
      consume("?:") -> RegexGroupKind.NonCapturing
      consume("?!") -> RegexGroupKind.NonCapturing
      consume("?=") -> RegexGroupKind.NonCapturing
      consume("?<!") -> RegexGroupKind.NonCapturing
      consume("?<=") -> RegexGroupKind.NonCapturing
      else -> RegexGroupKind.Unnamed.Required
    }
  }


}
