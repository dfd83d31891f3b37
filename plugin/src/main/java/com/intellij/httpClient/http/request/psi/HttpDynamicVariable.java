/*
 * PSI view of a dynamic `{{$…}}` variable, with its name and optional argument list.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpDynamicVariable extends HttpVariableBase {
  @Nullable HttpDynamicVariableArgs getDynamicVariableArgs();

  @Nullable String getName();
}
