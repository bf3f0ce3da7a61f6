/*
 * Uses the shared GCM service unchanged, adding no code of its own.
 */
package com.obbevia.celapp.tvf.activity;

public class GCMIntentService extends com.obbevia.celapp.utils.c2dm.GCMIntentService {
}
