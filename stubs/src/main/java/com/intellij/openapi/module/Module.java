// Stand-in for the host IDE API: a module of a project. The stand-in's projects have none.
package com.intellij.openapi.module;

public interface Module {
}
