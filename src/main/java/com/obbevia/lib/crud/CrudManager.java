/*
 * Keeps a local SQLite copy of server-side objects in step with a remote API and answers queries
 * from both. A single instance is registered with setInst and reached through getInst. Subclasses
 * supply the Api used for each batch and the CrudObj class for each table name. A query is first
 * run against the local tables on a background thread, then sent as a batch of read requests whose
 * results are written back into those tables. Save, delete and increment send create, delete and
 * update requests, and on success apply the server's result to the local row.
 */
package com.obbevia.lib.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.obbevia.lib.api.Api;
import com.obbevia.lib.api.ApiRequest;
import com.obbevia.lib.api.ApiResponse;
import com.obbevia.lib.api.ApiResponseListener;
import com.obbevia.lib.utils.DBUtils;
import com.obbevia.lib.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CrudManager
{
   /**
    * The database that every local read, table creation and insert-or-update in this class goes
    * through.
    */
   private SQLiteDatabase db = null;
   /**
    * Process-wide instance used by the CrudObj and CrudQuery convenience methods; it stays null
    * until setInst is called.
    */
   private static CrudManager _inst = null;

   public CrudManager(SQLiteDatabase db)
   {
      this.db = db;
   }

   /**
    * Registers the shared manager; the debug assertion expects this to happen only once.
    */
   public static void setInst(CrudManager mgr)
   {
      Utils.debugAssert(_inst == null);
      _inst = mgr;
   }

   public static CrudManager getInst()
   {
      return _inst;
   }


   /**
    * Builds a request for the field list of one object type. When it succeeds asynchronously, a
    * local table named after the object type is created with one column per field. The id field
    * becomes the integer primary key and every other field a text column, so a schema of
    * ["id","name"] gives "id integer primary key" and "name text". If the array cannot be fully
    * read, the fields parsed before the error are still used for the table.
    */
   private ApiRequest buildSchemaReq(final String obj)
   {
      ApiRequest req = new ApiRequest("schema");

      req.addArg("obj", obj);

      req.setResponseListener
         (new ApiResponseListener() {
               public void onSyncSuccess(ApiResponse response)
               {
               }

               public void onSyncNetworkError(Exception e)
               {
                  Log.e("CrudManager:schema", e.getMessage(), e);
               }

               public void onSyncError(ApiResponse response)
               {
                  Log.e("CrudManager:schema", response.getError());
               }
         
               public void onAsyncSuccess(ApiResponse response)
               {
                  List<String> fields = new ArrayList<String>();

                  JSONArray schema = response.getArrayData();
                  try {
                     for (int i = 0; i < schema.length(); i++) {
                        String f = schema.getString(i);

                        String decl;
                        if (f.equals("id"))
                           decl = "id integer primary key";
                        else
                           decl = f + " text";

                        fields.add(decl);
                     }
                  }
                  catch (Exception e) {
                     Log.e("CrudManager:schemaCreate", e.getMessage(), e);
                  }

                  // Copies the declarations into the array form that DBUtils.createTable takes.
                  String[] fa = new String[fields.size()];
                  int idx = 0;
                  for (String f : fields) {
                     fa[idx] = f;
                     idx++;
                  }

                  DBUtils.createTable(db, obj, fa);
               }
            });

      return req;
   }

   /**
    * This method will first call queryLocal, which allows an immediate API callback.
    * Then it calls queryRemote which in turn may call the API callback again.
    *
    * @param list List of CrudQuery objects to process.
    */
   public void query(List<CrudQuery> list) throws Exception
   {
      queryLocal(list);
      queryRemote(list);
   }

   /**
    * Runs each query against the local tables on a background thread, then calls the listeners on
    * the main thread. Queries whose table does not exist yet, or whose rows could not be read,
    * are skipped and get no local callback.
    */
   public void queryLocal(final List<CrudQuery> list) throws Exception
   {
      // results and finalQList grow together, one entry per query that was read, so entry i of
      // results belongs to entry i of finalQList when the listeners are called.
      AsyncTask<Void[], Void, Void> task = new AsyncTask<Void[], Void, Void>() {
            List<List<CrudObj>> results = new ArrayList<List<CrudObj>>();
            List<CrudQuery> finalQList = new ArrayList<CrudQuery>();
         
            protected Void doInBackground(Void[]... args)
            {
               for (CrudQuery q : list) {
                  String obj = q.getObj();

                  if (DBUtils.tableExists(db, obj)) {
                     // Only one comparison filter is used, checked in the order equals, greater
                     // than, less than, like; CrudQuery lets only one be set.
                     String op = null;
                     String[] opts = q.getWhereEqualsTo();
                     if (opts != null)
                        op = "=";
                     else
                     {
                        opts = q.getWhereGreaterThan();
                        if (opts != null)
                           op = ">";
                        else
                        {
                           opts = q.getWhereLessThan();
                           if (opts != null)
                              op = "<";
                           else
                           {
                              opts = q.getWhereLike();
                              if (opts != null)
                                 op = "like";
                           }
                        }
                     }

                     String sel = null;
                     String[] selArgs = null;
                     // Builds a one-placeholder clause from the [key, value] pair, so
                     // whereGreaterThan("age", "30") gives "age > ?" with the argument "30".
                     if (opts != null) {
                        sel = opts[0] + " " + op + " ?";
                        selArgs = new String[1];
                        selArgs[0] = opts[1];
                     }

                     if (q.getInKey() != null) {
                        String k = q.getInKey();
                        String[] vs = q.getInSet();

                        // The set values are bound as arguments, one placeholder each.
                        String w = k + " in (";
                        for (int i = 0; i < vs.length; i++) {
                           if (i > 0)
                              w += ",";
                           w += "?";
                        }
                        w += ")";

                        // Joins the in-clause to any comparison clause and appends the set values
                        // after the comparison's argument. With whereIn("type", {"a","b"}) added
                        // to the example above, this gives "age > ? and type in (?,?)" with the
                        // arguments "30", "a", "b".
                        if (sel != null)
                           sel += " and ";
                        else
                           sel = "";
                        sel += w;

                        List<String> allArgs = new ArrayList<String>();
                        if (selArgs != null)
                           allArgs.addAll(Arrays.asList(selArgs));
                        allArgs.addAll(Arrays.asList(vs));
                        selArgs = allArgs.toArray(new String[0]);
                     }
                     // Rows come newest id first, and every matching row is read; only the remote
                     // request carries the limit.
                     Cursor cur = db.query(obj, null, sel, selArgs, null, null, "id DESC");

                     cur.moveToFirst();
                     List<CrudObj> data = new ArrayList<CrudObj>();
                     try {
                        // getObjClass must return a class with a public no-argument constructor,
                        // since every row object is built through it.
                        Constructor<?> con = getObjClass(obj).getConstructor();

                        Map<String, Method> setters = null;

                        while (!cur.isAfterLast()) {
                           CrudObj o = (CrudObj) con.newInstance();
                           data.add(o);

                           // The setter map is built once from the first object and reused for the
                           // other rows, since all of them share one class.
                           if (setters == null)
                              setters = o.getSetters();

                           o.populate(setters, cur);

                           cur.moveToNext();
                        }
                        cur.close();

                        results.add(data);
                        finalQList.add(q);
                     }
                     catch (Exception e) {
                        Log.e("CrudManager", e.getMessage(), e);
                     }
                  }
               }
               return null;
            }

            // Hands each read query's rows to its listener with isLocalDb true; idx walks results
            // in step with finalQList.
            protected void onPostExecute(Void result)
            {
               super.onPostExecute(result);
               
               int idx = 0;
               for (CrudQuery q : finalQList) {
                  CrudResponseListener l = q.getResponseListener();
                  if (l != null) {
                     List<CrudObj> data = results.get(idx);
                     l.onSuccess(data, true);
                  }
                  idx++;
               }
            }
         };
      task.execute();
   }

   /**
    * Writes the object into its table as an insert-or-update keyed on id. The row is looked up by
    * id and updated in place if present, and the debug assertion expects exactly one row to
    * change; otherwise a new row is inserted. Values come from the getters, so only Key-annotated
    * fields are written, and the table must already exist.
    */
   private void updateObjInLocalDb(Map<String, Method> getters, CrudObj o) throws Exception
   {
      ContentValues vals = o.convert(getters, null);

      int id = o.getId();
      String obj = o.getObj();

      Cursor cur = db.query(obj, null, "id=?", new String[] {"" + id}, null, null, null);
      if (cur.moveToFirst()) {
         cur.close();
         Utils.debugAssert(db.update(obj, vals, "id=?", new String[]{"" + id}) == 1);
      }
      else {
         cur.close();
         Utils.debugAssert(db.insert(obj, null, vals) != -1);
      }
   }

   /**
    * Sends all queries in one Api batch with one read request each, preceded by a schema request
    * for any object type whose table is missing locally. Each read's rows are stored in the local
    * tables and passed to the query's listener with isLocalDb false.
    */
   public void queryRemote(List<CrudQuery> list) throws Exception
   {
      Api api = createApi();

      for (final CrudQuery q : list) {
         final String obj = q.getObj();

         // The schema request is queued ahead of the read so that the table can be created before
         // the read's rows are stored locally.
         if (!DBUtils.tableExists(db, obj)) {
            ApiRequest schemaReq = buildSchemaReq(obj);
            api.addRequest(schemaReq);
         }

         ApiRequest req = new ApiRequest("read");
         api.addRequest(req);

         req.addArg("obj", obj);

         // Uses the same filter choice as queryLocal, but sends it under the API's names eq, gt,
         // lt and like, with the [key, value] pair as a JSON array, for example gt=["age","30"].
         String op = null;
         String[] opts = q.getWhereEqualsTo();
         if (opts != null)
            op = "eq";
         else
         {
            opts = q.getWhereGreaterThan();
            if (opts != null)
               op = "gt";
            else
            {
               opts = q.getWhereLessThan();
               if (opts != null)
                  op = "lt";
               else
               {
                  opts = q.getWhereLike();
                  if (opts != null)
                     op = "like";
               }
            }
         }

         if (opts != null) {
            JSONArray o = new JSONArray(Arrays.asList(opts));
            req.addArg(op, o.toString());
         }

         // The in-filter is sent as in_key plus in_set, with the values as a JSON array such as
         // ["a","b"].
         if (q.getInKey() != null) {
            req.addArg("in_key", q.getInKey());

            String[] vs = q.getInSet();
            JSONArray s = new JSONArray();
            for (int i = 0; i < vs.length; i++) {
               s.put(vs[i]);
            }
            req.addArg("in_set", s.toString());
         }

         // A limit of zero or less sends no limit argument.
         int limit = q.getLimit();
         if (limit > 0)
            req.addArg("limit", "" + limit);

         final CrudQuery query = q;
         req.setResponseListener
            (new ApiResponseListener() {
                  // Rows parsed by onAsyncSuccess are collected here, and onSyncSuccess hands this
                  // same list to the listener, so the listener sees them only if the async
                  // callback has run first.
                  private List<CrudObj> list = new ArrayList<CrudObj>();
      
                  public void onSyncSuccess(ApiResponse response)
                  {
                     CrudResponseListener l = query.getResponseListener();
                     if (l != null)
                        l.onSuccess(list, false);
                  }

                  public void onSyncNetworkError(Exception e)
                  {
                     Log.e("CrudManager", e.getMessage(), e);
                     CrudResponseListener l = query.getResponseListener();
                     if (l != null)
                        l.onFailure(e);
                  }

                  public void onSyncError(ApiResponse response)
                  {
                     String err = response.getError();
                     Log.e("CrudManager", err);
                     CrudResponseListener l = query.getResponseListener();
                     if (l != null)
                        l.onFailure(new Exception(err));
                  }
      
                  // Builds one object per JSON row, fills it by key through the setters and stores
                  // it locally. An error ends the loop; objects added before it, including the one
                  // being filled, stay in the list.
                  public void onAsyncSuccess(ApiResponse response)
                  {
                     JSONArray data = response.getArrayData();

                     int length = data.length();
                     try {
                        if (length > 0) {
                           Constructor<?> con = getObjClass(obj).getConstructor();

                           Map<String, Method> setters = null;
                           Map<String, Method> getters = null;

                           for (int i = 0; i < data.length(); i++) {
                              CrudObj o = (CrudObj) con.newInstance();
                              list.add(o);

                              if (setters == null)
                                 setters = o.getSetters();
                              if (getters == null)
                                 getters = o.getGetters();

                              JSONObject jo = data.getJSONObject(i);
                              o.populate(setters, jo);

                              updateObjInLocalDb(getters, o);
                           }
                        }
                     }
                     catch (Exception e) {
                        Log.e("CrudManager", e.getMessage(), e);
                     }
                  }
               });
      }

      api.getAsync(null);
   }


   /**
    * Sends one create request per object, preceded by a schema request for each object type whose
    * local table is missing. On async success the server's returned object is copied into the same
    * CrudObj, such as an assigned id, and stored locally. On sync success the object's own
    * listener receives it alone in a list.
    */
   public void save(List<CrudObj> list) throws Exception
   {
      Api api = createApi();

      {
         // objSet makes each object type ask for its schema at most once per batch, however many
         // objects of that type are saved.
         Set<String> objSet = new HashSet<String>();
         for (CrudObj o : list) {
            String obj = o.getObj();

            if (!objSet.contains(obj)) {
               objSet.add(obj);

               if (!DBUtils.tableExists(db, obj)) {
                  ApiRequest schemaReq = buildSchemaReq(obj);
                  api.addRequest(schemaReq);
               }
            }
         }
      }

      for (final CrudObj o : list) {
         ApiRequest req = new ApiRequest("create");
         api.addRequest(req);

         String obj = o.getObj();
         req.addArg("obj", obj);

         // The getters are read once and reused when the server's answer is written to the local
         // table.
         final Map<String, Method> getters = o.getGetters();
         // The row is sent as a JSON object of the Key-mapped fields, with every value a string.
         req.addArg("row", o.convert(getters).toString());

         req.setResponseListener
            (new ApiResponseListener() {
                  public void onSyncSuccess(ApiResponse response)
                  {
                     CrudResponseListener l = o.getResponseListener();
                     if (l != null) {
                        List<CrudObj> r = new ArrayList<CrudObj>();
                        r.add(o);
                        l.onSuccess(r, false);
                     }
                  }

                  public void onSyncNetworkError(Exception e)
                  {
                     Log.e("CrudManager", e.getMessage(), e);
                     CrudResponseListener l = o.getResponseListener();
                     if (l != null)
                        l.onFailure(e);
                  }

                  public void onSyncError(ApiResponse response)
                  {
                     String error = response.getError();
                     Log.e("CrudManager", error);
                     CrudResponseListener l = o.getResponseListener();
                     if (l != null)
                        l.onFailure(new Exception(error));
                  }

                  public void onAsyncSuccess(ApiResponse response)
                  {
                     JSONObject jo = response.getObjData();
                     try {
                        o.populate(o.getSetters(), jo);

                        updateObjInLocalDb(getters, o);
                     }
                     catch (Exception e) {
                        Log.e("CrudManager", e.getMessage(), e);
                     }
                  }
               });
      }

      api.postAsync(null);
   }


   /**
    * Sends one delete request per object, identified by type and id. The local row is removed only
    * after the server call succeeds, and no CrudResponseListener is notified either way.
    */
   public void delete(List<CrudObj> list) throws Exception
   {
      Api api = createApi();

      for (final CrudObj o : list) {
         ApiRequest req = new ApiRequest("delete");
         api.addRequest(req);

         final String obj = o.getObj();
         req.addArg("obj", obj);

         final int id = o.getId();
         req.addArg("id", "" + id);

         req.setResponseListener
            (new ApiResponseListener() {
                  public void onSyncSuccess(ApiResponse response)
                  {
                  }

                  public void onSyncNetworkError(Exception e)
                  {
                     Log.e("CrudManager", e.getMessage(), e);
                  }

                  public void onSyncError(ApiResponse response)
                  {
                     String error = response.getError();
                     Log.e("CrudManager", error);
                  }

                  public void onAsyncSuccess(ApiResponse response)
                  {
                     db.delete(obj, "id=?", new String[]{"" + id});
                  }
               });
      }

      api.postAsync(null);
   }


   /**
    * Asks the server to add val to column col of the object's row, using an update request with op
    * inc. The server's returned object refreshes this CrudObj and its local row, and the object's
    * listener then receives it in a one-item list.
    */
   public void increment(final CrudObj o, String col, int val) throws Exception
   {
      Api api = createApi();

      ApiRequest req = new ApiRequest("update");
      api.addRequest(req);

      String obj = o.getObj();
      req.addArg("obj", obj);

      final int id = o.getId();
      req.addArg("id", "" + id);
      req.addArg("col", col);
      req.addArg("value", "" + val);
      req.addArg("op", "inc");

      req.setResponseListener
         (new ApiResponseListener() {
               public void onSyncSuccess(ApiResponse response)
               {
                  CrudResponseListener l = o.getResponseListener();
                  if (l != null) {
                     List<CrudObj> list = new ArrayList<CrudObj>();
                     list.add(o);
                     l.onSuccess(list, false);
                  }
               }

               public void onSyncNetworkError(Exception e)
               {
                  Log.e("CrudManager", e.getMessage(), e);
                  CrudResponseListener l = o.getResponseListener();
                  if (l != null)
                     l.onFailure(e);
               }

               public void onSyncError(ApiResponse response)
               {
                  String error = response.getError();
                  Log.e("CrudManager", error);
                  CrudResponseListener l = o.getResponseListener();
                  if (l != null)
                     l.onFailure(new Exception(error));
               }

               public void onAsyncSuccess(ApiResponse response)
               {
                  JSONObject jo = response.getObjData();
                  try {
                     o.populate(o.getSetters(), jo);

                     updateObjInLocalDb(o.getGetters(), o);
                  }
                  catch (Exception e) {
                     Log.e("CrudManager", e.getMessage(), e);
                  }
               }
            });

      api.postAsync(null);
   }

   /**
    * Called once by every query, save, delete and increment, so each call sends its own batch.
    */
   public abstract Api createApi();
   /**
    * Maps a table name to its CrudObj subclass, which needs a public no-argument constructor.
    */
   public abstract Class<?> getObjClass(String obj) throws Exception;
}
