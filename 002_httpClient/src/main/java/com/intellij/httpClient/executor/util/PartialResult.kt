package com.intellij.httpClient.executor.util

/**
 * The outcome of a step that may fail: a [Success] with its result, an [Error] with what went wrong,
 * or a [PartialSuccess] carrying both a result and the error met on the way. [ConcreteResult] is
 * the all-or-nothing kind (Success or Error).
 */
sealed class PartialResult<out R, out E> {
  sealed class ConcreteResult<out R, out E> : PartialResult<R, E>() {
    inline fun <T> map(transform: (R) -> T): ConcreteResult<T, E> = when (this) {
      is Success -> Success(transform(result))
      is Error -> this
    }

    inline fun <E2> mapError(transform: (E) -> E2): ConcreteResult<R, E2> = when (this) {
      is Success -> this
      is Error -> Error(transform(error))
    }

    /**
     * Runs the next step on a success; an error skips it and is passed on as the next step's error,
     * so the next step's error type must include this one's.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <T, E2> flatMap(next: (R) -> ConcreteResult<T, E2>): ConcreteResult<T, E2> = when (this) {
      is Success -> next(result)
      is Error -> this as Error<E2>
    }
  }

  data class Success<out R>(val result: R) : ConcreteResult<R, Nothing>()

  data class Error<out E>(val error: E) : ConcreteResult<Nothing, E>()

  data class PartialSuccess<out R, out E>(val result: R, val error: E) : PartialResult<R, E>()

  /** Calls [action] with the result, if there is one (a partial success has one). */
  inline fun onSuccess(action: (R) -> Unit): PartialResult<R, E> {
    when (this) {
      is Success -> action(result)
      is PartialSuccess -> action(result)
      is Error -> {}
    }
    return this
  }

  /** Calls [action] with the error, if there is one (a partial success has one). */
  inline fun onError(action: (E) -> Unit): PartialResult<R, E> {
    when (this) {
      is Success -> {}
      is PartialSuccess -> action(error)
      is Error -> action(error)
    }
    return this
  }
}

/** The result of a success, else null. */
fun <R, E> PartialResult.ConcreteResult<R, E>.unwrap(): R? = (this as? PartialResult.Success)?.result

/** The error of a failure, else null. */
fun <R, E> PartialResult.ConcreteResult<R, E>.unwrapError(): E? = (this as? PartialResult.Error)?.error
