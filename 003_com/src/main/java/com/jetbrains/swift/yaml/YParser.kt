/*
 * Parses a small, indentation-based subset of YAML into maps, lists and string values, and parses
 * nested blocks only when they are read. Each parser reads the text between a cursor and an end
 * offset, at a fixed column indent. A nested block is stored as a new YParser over its own slice.
 * The map and list wrappers swap a stored string or parser for its parsed item on first access, so
 * each block is parsed at most once.
 */
package com.jetbrains.swift.yaml

internal class YParser(private val text: String, start: Int, private val end: Int, private val indent: Int) {

    private var cur = start
    /**
     * prevCur holds the cursor from before the last nextLine call, so skip3Dash and parseList can
     * push one line back.
     */
    private var prevCur = start

    constructor(text: String) : this(text, 0, text.length, 0)

    fun parse(): YItem {
        if (text.isEmpty()) {
            return YNull
        }
        // A leading "---" line is consumed; any other first line is pushed back.
        skip3Dash()
        return parseNested()
    }

    private fun parseNested(): YItem {
        val line = nextLine() ?: return YNull
        return when {
            // The character at the block's indent picks the kind: a dash starts a list, a colon
            // anywhere makes a map, and otherwise the line is one scalar.
            line[indent] == '-' -> parseList(line)
            line.contains(':') -> parseMap(line)
            else -> YValueImpl(line)
        }
    }

    private fun parseMap(line: String): YMap {
        var curLine = line
        // A repeated key overwrites the earlier value but keeps its first position in this
        // LinkedHashMap.
        val result = LinkedHashMap<String, Any>()
        while (true) {
            val i = curLine.indexOf(':')
            assert(i != -1)
            val name = curLine.substring(indent, i)

            // A key that ends in a colon owns the block below it, which is sliced off unparsed;
            // cur jumps past that block so the loop resumes at the next key.
            if (curLine.length == i + 1) {
                val nestedParser = buildNestedParserForMap()
                result[name] = nestedParser
                cur = nestedParser.end + 1
            } else {
                // Skips the colon and the one character after it, which is expected to be a space.
                val value = curLine.substring(i + 2).trim()
                result[name] = value
            }
            curLine = nextLine() ?: break
        }
        return YMapImpl(result)
    }

    private fun parseList(curLine: String): YItem {
        val result = mutableListOf<Any>()
        var line = curLine

        while (true) {
            if (line[indent] != '-') {
                // A line with no dash at this indent ends the list and is pushed back for the
                // caller.
                cur = prevCur
                break
            }

            if (line.contains(':')) {
                val nestedIndent = indent + 2
                val end = findEnd(cur, nestedIndent, false)
                // The nested map parser starts at the beginning of this dash line, stepping back
                // over its newline if one was consumed; with indent + 2 its first key is read
                // after the "- ".
                val parser = YParser(text, cur - line.length - (if (text[cur - 1] == '\n') 1 else 0), end, nestedIndent)
                result.add(parser)
                cur = end + 1
            } else {
                result.add(line.substring(indent + 2))
            }
            line = nextLine() ?: break
        }
        return YListImpl(result)
    }

    private fun buildNestedParserForMap(): YParser {
        skipCommentsAndEmptyLines()
        // Nothing is left, so the empty slice parses to YNull.
        if (cur == end) {
            return YParser(text, cur, end, 0)
        }
        val nextIndent = getIndent(cur)
        if (nextIndent == indent) {
            // A list may sit at the same column as its key; it then ends at the first line in that
            // column that does not start with a dash.
            if (text[cur + nextIndent] == '-') {
                val nestedIndent = indent
                val end = findEnd(cur, nestedIndent, true)
                return YParser(text, cur, end, nestedIndent)
            } else {
                // A sibling key follows, so the value is empty: end is cur - 1, which makes the
                // parser yield YNull and leaves cur where it is in parseMap.
                return YParser(text, cur, cur - 1, indent + 2)
            }
        }
        val nestedIndent = indent + 2
        val end = findEnd(cur, nestedIndent, false)
        return YParser(text, cur, end, nestedIndent)
    }

    /**
     * Returns the offset of the newline before the first line that leaves the block, or end if no
     * line does; a dedented comment line does not end the block. For "a:\n  b: 1\nc: 2", scanning
     * from 3 at indent 2 reaches "c" at 10 with indent 0, so 9 is returned.
     */
    private fun findEnd(cur: Int, indent: Int, forSameIndentList: Boolean): Int {
        var i = cur
        while (i != end) {
            val curIndent = getIndent(i)
            if (text[i + curIndent] != '#' && curIndent < indent) return i - 1
            if (curIndent == indent && forSameIndentList && text[i + curIndent] != '-') return i - 1
            val next = text.indexOf('\n', i)
            if (next == -1 || next >= end) {
                i = end
                break
            }
            i = next + 1
        }
        return i
    }


    private fun getIndent(cur: Int): Int {
        var i = cur
        while (i < end && text[i] == ' ') i++
        return i - cur
    }

    private fun skip3Dash() {
        val line = nextLine()
        if (line != "---") cur = prevCur
    }

    private fun skipCommentsAndEmptyLines() {
        while (cur < end) {
            var i = cur
            while (i < end && text[i] == ' ') i++
            if (i == end) {
                cur = end
                break
            }
            // Blank lines and lines whose first non-space character is '#' are skipped whole.
            if (text[i] == '#' || text[i] == '\n') {
                val next = text.indexOf('\n', i)
                if (next == -1 || next >= end) {
                    cur = end
                    break
                }

                cur = next + 1
            } else {
                break
            }
        }
    }

    /**
     * Returns the next line that is neither blank nor a comment, without its newline, or null at
     * end. prevCur is set before the skip, so a push-back also restores the skipped lines.
     */
    private fun nextLine(): String? {
        prevCur = cur
        skipCommentsAndEmptyLines()
        if (cur >= end) return null
        val start = cur
        val next = text.indexOf('\n', start)
        if (next == -1 || next >= end) {
            cur = end
            return text.substring(start, end)
        }
        cur = next + 1
        return text.substring(start, next)
    }

    /**
     * Values stay as raw strings or unparsed YParser slices until get converts and stores them; a
     * missing key yields YNull.
     */
    private class YMapImpl(private val result: MutableMap<String, Any>) : YMap {
        override operator fun get(key: String): YItem {
            return when (val value = result[key]) {
                null -> YNull
                is String -> YValueImpl(value).also { result[key] = it }
                is YParser -> value.parseNested().also { result[key] = it }
                is YItem -> value
                else -> throw AssertionError(value)
            }
        }

        override fun iterator() = object : Iterator<Pair<String, YItem>> {
            // Keys are copied once, in insertion order, and each value is resolved through get
            // when it is reached.
            val keys = result.keys.toList()
            var i = 0
            override fun hasNext() = i < keys.size
            override fun next(): Pair<String, YItem> {
                val key = keys[i]
                val value = get(key)
                i += 1
                return key to value
            }
        }
    }

    private class YListImpl(private val result: MutableList<Any>) : YList {
        override fun iterator() = object : Iterator<YItem> {
            var index = 0
            override fun hasNext() = index < result.size
            override fun next() = get(index).also { index += 1 }
        }

        /**
         * Same lazy conversion as the map; an index outside the list fails in the backing list.
         */
        override fun get(i: Int) = when (val value = result[i]) {
            is String -> YValueImpl(value).also { result[i] = it }
            is YParser -> value.parseNested().also { result[i] = it }
            is YItem -> value
            else -> throw AssertionError(value)
        }

        override val size: Int
            get() = result.size
    }

    private class YValueImpl(override val value: String): YValue
}
