package com.intellij.httpClient.http.request.run.console.single

/** Folds what a console printed of a response (its headers); the single-response console of a run folds nothing. */
interface HttpResponseFoldingModelFactory
