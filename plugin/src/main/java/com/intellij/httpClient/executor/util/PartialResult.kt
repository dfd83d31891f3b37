package com.intellij.httpClient.executor.util

/**
 * The outcome of a step that may fail: a [Success] with its result, an [Error] with what went wrong,
 * or a [PartialSuccess] carrying both a result and the error met on the way. [ConcreteResult] is
 * the all-or-nothing kind (Success or Error).
 */
sealed class PartialResult<out R, out E> {
  sealed class ConcreteResult<out R, out E> : PartialResult<R, E>() {
    override fun <T> map(transform: (R) -> T): ConcreteResult<T, E> = when (this) {
      is Success -> Success(transform(result))
      is Error -> this
    }

    override fun <E2> mapError(transform: (E) -> E2): ConcreteResult<R, E2> = when (this) {
      is Success -> this
      is Error -> Error(transform(error))
    }
  }

  data class Success<out R>(val result: R) : ConcreteResult<R, Nothing>()

  data class Error<out E>(val error: E) : ConcreteResult<Nothing, E>()

  data class PartialSuccess<out R, out E>(val result: R, val error: E) : PartialResult<R, E>() {
    override fun <T> map(transform: (R) -> T): PartialSuccess<T, E> = PartialSuccess(transform(result), error)

    override fun <E2> mapError(transform: (E) -> E2): PartialSuccess<R, E2> = PartialSuccess(result, transform(error))
  }

  /** The result transformed; an error (also that of a partial success) is kept. */
  abstract fun <T> map(transform: (R) -> T): PartialResult<T, E>

  /** The error transformed (also that of a partial success); a result is kept. */
  abstract fun <E2> mapError(transform: (E) -> E2): PartialResult<R, E2>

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

/**
 * Runs the next step on a success; an error skips it and is passed on as the next step's error, so the next step's
 * error type must include this one's.
 */
inline fun <R, T, E> PartialResult.ConcreteResult<R, E>.flatMap(next: (R) -> PartialResult.ConcreteResult<T, E>): PartialResult.ConcreteResult<T, E> =
  when (this) {
    is PartialResult.Success -> next(result)
    is PartialResult.Error -> this
  }

/** The result of a success, or the error of a failure when both are of one type. */
fun <R> PartialResult.ConcreteResult<R, R>.get(): R = when (this) {
  is PartialResult.Success -> result
  is PartialResult.Error -> error
}

/** The result, or [action] with the failure (which returns from the caller). */
inline fun <R, E> PartialResult.ConcreteResult<R, E>.whenError(action: (PartialResult.Error<E>) -> Nothing): R = when (this) {
  is PartialResult.Success -> result
  is PartialResult.Error -> action(this)
}

/** A success with a null result fails with [error]. */
inline fun <R : Any, E> PartialResult.ConcreteResult<R?, E>.nonNull(error: () -> E): PartialResult.ConcreteResult<R, E> =
  flatMap { it?.toSuccess() ?: error().toError() }

fun nullSuccess(): PartialResult.Success<Nothing?> = PartialResult.Success(null)

fun <R> R.toSuccess(): PartialResult.Success<R> = PartialResult.Success(this)

fun <E> E.toError(): PartialResult.Error<E> = PartialResult.Error(this)

/** A success with this value, or a failure with [error] when it is null. */
inline fun <R : Any, E> R?.toSuccessOr(error: () -> E): PartialResult.ConcreteResult<R, E> = this?.toSuccess() ?: error().toError()

/** The results (of successes and partial successes) and the errors (of errors and partial successes). */
fun <R, E> Iterable<PartialResult<R, E>>.partitionBySuccessAndErrors(): Pair<List<R>, List<E>> {
  val results = mutableListOf<R>()
  val errors = mutableListOf<E>()
  forEach { it.onSuccess(results::add).onError(errors::add) }
  return results to errors
}

fun <R, E> Iterable<PartialResult<R, E>>.unwrapSuccess(): List<R> = partitionBySuccessAndErrors().first

fun <R, E> Iterable<PartialResult<R, E>>.unwrapErrors(): List<E> = partitionBySuccessAndErrors().second
