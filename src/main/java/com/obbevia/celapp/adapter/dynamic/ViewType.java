/*
 * Declares a four-constant enum, Empty, Progress, Unavailable and Data, with nothing else.
 */
package com.obbevia.celapp.adapter.dynamic;

public enum ViewType {
	Empty,
	Progress,
	Unavailable,
	Data
}
