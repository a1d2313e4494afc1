// Stand-in for the C-family engine: a block of statements with its own scope (the Swift code block is one too).
package com.jetbrains.cidr.lang.psi;


public interface OCLocalBlock extends OCElement {
}
