// Stand-in for the C-family engine: a dotted name, as Module.Type.member: parsed from and printed to its dotted text.
package com.jetbrains.cidr.lang.qualifiedName

import java.util.concurrent.ConcurrentHashMap

class QualifiedName(val qualifier: QualifiedName?, val name: String) : Comparable<QualifiedName> {
  override fun compareTo(other: QualifiedName): Int = toString().compareTo(other.toString())

  /** The parts from the outermost, e.g. [Module, Type, member]. */
  val parts: List<String>
    get() {
      val result = ArrayList<String>()
      var q: QualifiedName? = this
      while (q != null) {
        result.add(q.name)
        q = q.qualifier
      }
      result.reverse()
      return result
    }

  val size: Int
    get() = parts.size

  val isQualified: Boolean
    get() = qualifier != null

  /** The outermost part, e.g. Module of Module.Type.member. */
  val leftmostName: String
    get() = leftmost().name

  /** The top-level module a module name lies in: Foundation for Foundation.NSString (a one-part name is itself). */
  val leftmostModuleName: QualifiedName
    get() = leftmost()

  /** This name with the other's parts appended: Foo + Bar.Baz is Foo.Bar.Baz. */
  operator fun plus(other: QualifiedName): QualifiedName = append(other)

  /** The interned instance of this name. */
  fun intern(): QualifiedName = interned(this)

  fun leftmost(): QualifiedName {
    var q = this
    while (q.qualifier != null) q = q.qualifier!!
    return q
  }

  /** This name, then its qualifier, then the qualifier's qualifier, ...: for A.B.C the names C, B, A. */
  fun sequenceOfQualifiers(): Sequence<QualifiedName> = generateSequence(this) { it.qualifier }

  fun append(name: String): QualifiedName = QualifiedName(this, name)

  /** Whether the dotted form of this name is exactly [text]. */
  fun equalsToString(text: String): Boolean = toString() == text

  fun append(other: QualifiedName): QualifiedName {
    var result = this
    for (part in other.parts) result = QualifiedName(result, part)
    return result
  }

  fun startsWith(prefix: QualifiedName): Boolean {
    val own = parts
    val other = prefix.parts
    return other.size <= own.size && own.subList(0, other.size) == other
  }

  /** For `val (qualifier, name) = qualifiedName`. */
  operator fun component1(): QualifiedName? = qualifier

  operator fun component2(): String = name

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is QualifiedName) return false
    return name == other.name && qualifier == other.qualifier
  }

  override fun hashCode(): Int = 31 * (qualifier?.hashCode() ?: 0) + name.hashCode()

  override fun toString(): String = if (qualifier == null) name else "$qualifier.$name"

  companion object {
    private val INTERNED = ConcurrentHashMap<String, QualifiedName>()

    /** A one-part name. */
    @JvmStatic
    fun of(name: String): QualifiedName = QualifiedName(null, name)

    /** A name of the given parts, outermost first. */
    @JvmStatic
    fun of(parts: List<String>): QualifiedName {
      require(parts.isNotEmpty()) { "A qualified name needs at least one part" }
      var result: QualifiedName? = null
      for (part in parts) result = QualifiedName(result, part)
      return result!!
    }

    @JvmStatic
    fun of(qualifier: QualifiedName?, name: String): QualifiedName = QualifiedName(qualifier, name)

    /** A one-part name, shared. */
    @JvmStatic
    fun interned(name: String): QualifiedName = INTERNED.computeIfAbsent("\u0000$name") { QualifiedName(null, name) }

    @JvmStatic
    fun interned(parts: List<String>): QualifiedName = INTERNED.computeIfAbsent(parts.joinToString(".")) { of(parts) }

    @JvmStatic
    fun interned(name: QualifiedName): QualifiedName = INTERNED.computeIfAbsent(name.toString()) { name }

    /** A name parsed from its dotted text, e.g. "PackageDescription.Target". */
    @JvmStatic
    fun asQualifiedName(dotted: String): QualifiedName = of(dotted.split('.'))

    @JvmStatic
    fun asInternedQualifiedName(dotted: String): QualifiedName = INTERNED.computeIfAbsent(dotted) { asQualifiedName(it) }

    @JvmName("asQualifiedNameOf")
    fun String.asQualifiedName(): QualifiedName = asQualifiedName(this)
  }
}
