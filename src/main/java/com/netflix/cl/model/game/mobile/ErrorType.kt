/*
 * Kinds of error the error reporter writes into each log line.
 */
package com.netflix.cl.model.game.mobile

enum class ErrorType {
    network,
    identity
}
