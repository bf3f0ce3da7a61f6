/*
 * Declares a two-constant enum, Control and Data, with no fields or methods.
 */
package com.obbevia.celapp.adapter.dynamic;

public enum DataType {
	Control,
	Data
}
