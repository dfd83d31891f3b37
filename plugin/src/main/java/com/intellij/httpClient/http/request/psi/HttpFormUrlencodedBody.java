/*
 * PSI view of a form-urlencoded request body and its key=value parameters.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpFormUrlencodedBody extends HttpRequestBody {
  @NotNull List<HttpFormUrlencodedParameter> getFormUrlencodedParameterList();
}
