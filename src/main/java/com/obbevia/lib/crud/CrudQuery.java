/*
 * Describes a read of one object type. It holds at most one comparison filter, an optional in-set
 * filter, a row limit and a listener, which CrudManager reads through the getters.
 */
package com.obbevia.lib.crud;

import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CrudQuery
{
   private CrudResponseListener listener = null;
   private String obj = null;
   /**
    * Each filter holds a [key, value] pair, and null means the filter is unused.
    */
   private String[] equalTo = null;
   private String[] like = null;
   private String[] greaterThan = null;
   private String[] lessThan = null;
   private String[] inSet = null;
   private String inKey = null;
   /**
    * Zero means no limit is sent to the server.
    */
   private int limit = 0;

   public CrudQuery(String obj)
   {
      this.obj = obj;
   }

   public String getObj()
   {
      return obj;
   }

   /**
    * The debug assertion allows only one of the four comparison filters per query; the same check
    * guards whereLike, whereGreaterThan and whereLessThan.
    */
   public void whereEqualsTo(String key, String val)
   {
      Utils.debugAssert((equalTo == null) &&
                        (greaterThan == null) &&
                        (lessThan == null) &&
                        (like == null));
      equalTo = new String[] {key, val};
   }

   public String[] getWhereEqualsTo()
   {
      return equalTo;
   }


   /**
    * Can be combined with any comparison filter; a later call replaces the earlier key and set.
    */
   public void whereIn(String key, String[] inSet)
   {
      inKey = key;
      this.inSet = inSet;
   }

   public String getInKey()
   {
      return inKey;
   }

   public String[] getInSet()
   {
      return inSet;
   }

   public void whereLike(String key, String val)
   {
      Utils.debugAssert((equalTo == null) &&
                        (greaterThan == null) &&
                        (lessThan == null) &&
                        (like == null));
      like = new String[] {key, val};
   }

   public String[] getWhereLike()
   {
      return like;
   }

   public void whereGreaterThan(String key, String val)
   {
      Utils.debugAssert((equalTo == null) &&
                        (greaterThan == null) &&
                        (lessThan == null) &&
                        (like == null));
      greaterThan = new String[] {key, val};
   }

   public String[] getWhereGreaterThan()
   {
      return greaterThan;
   }

   public void whereLessThan(String key, String val)
   {
      Utils.debugAssert((equalTo == null) &&
                        (greaterThan == null) &&
                        (lessThan == null) &&
                        (like == null));
      lessThan = new String[] {key, val};
   }

   public String[] getWhereLessThan()
   {
      return lessThan;
   }

   public void setLimit(int limit)
   {
      this.limit = limit;
   }

   public int getLimit()
   {
      return limit;
   }

   public void setResponseListener(CrudResponseListener listener)
   {
      this.listener = listener;
   }

   public CrudResponseListener getResponseListener()
   {
      return listener;
   }

   /**
    * Registers the listener and runs the query through the shared manager, so the listener may be
    * called twice: once with local rows and once with server rows.
    */
   public void query(CrudResponseListener listener) throws Exception
   {
      Utils.debugAssert(this.listener == null);
      setResponseListener(listener);

      CrudManager mgr = CrudManager.getInst();
      List<CrudQuery> list = new ArrayList<CrudQuery>();
      list.add(this);
      mgr.query(list);
   }
}
