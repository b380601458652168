/*
 * An empty open base type for the context that screens receive.
 */
package app.screen

open class GameContext
