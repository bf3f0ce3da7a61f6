/*
 * Receives query or write results, flagged by whether they came locally.
 */
package com.obbevia.lib.crud;

import java.util.List;

public interface CrudResponseListener
{
   public void onSuccess(List<CrudObj> list, boolean isLocalDb);
   public void onFailure(Exception e);
}
