/*
 * Pre-request handler with an optional inline script and an optional script file path.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpPreRequestHandler extends HttpHandlerScriptDescriptor {
  @Nullable HttpPreRequestScript getPreRequestScript();

  @Nullable HttpFilePath getFilePath();
}
