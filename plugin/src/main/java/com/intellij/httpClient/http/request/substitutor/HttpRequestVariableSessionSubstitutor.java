package com.intellij.httpClient.http.request.substitutor;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;

/**
 * A substitutor that carries the session variables of one request run (the ones its pre-request
 * script set) besides its other sources, as the substitutor a response handler script gets.
 * {@link com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl} is one.
 */
public interface HttpRequestVariableSessionSubstitutor extends HttpRequestVariableSubstitutor {
}
