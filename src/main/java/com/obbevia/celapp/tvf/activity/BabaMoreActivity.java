/*
 * Subclass of MoreActivity that adds no members, so it behaves as its parent.
 */
package com.obbevia.celapp.tvf.activity;

import com.obbevia.celapp.activity.MoreActivity;

public class BabaMoreActivity extends MoreActivity { 
}
