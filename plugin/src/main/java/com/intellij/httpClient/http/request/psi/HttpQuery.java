/*
 * Query part of a request target, exposing its list of parameters.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpQuery extends HttpParametersList {
  @NotNull List<HttpQueryParameter> getQueryParameterList();
}
