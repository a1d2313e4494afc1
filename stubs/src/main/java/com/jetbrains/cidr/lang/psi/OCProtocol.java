// Stand-in for the C-family engine: an Objective-C protocol declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCProtocol extends OCClassDeclaration {
}
