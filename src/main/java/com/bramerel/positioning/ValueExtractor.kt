/*
 * Exposes LinearNorm's norm function as a reusable function reference.
 */
package com.bramerel.positioning

internal val ValueExtractor = LinearNorm::norm
