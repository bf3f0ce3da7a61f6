package com.obbevia.celapp.adapter.dynamic;

/**
 * An entry that a ViewHolder renders.
 */
public interface AdapterItem {
}
