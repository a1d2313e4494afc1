// Stand-in for the IDE platform: two HTML chunks one after the other.
package com.intellij.openapi.util.text

operator fun HtmlChunk.plus(other: HtmlChunk): HtmlChunk = HtmlChunk.fragment(this, other)
