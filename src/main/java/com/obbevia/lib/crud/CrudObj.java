/*
 * Base class for records stored both on the server and in a local table named by getObj. Fields
 * marked with Key are found by reflection across the class hierarchy and paired with string
 * getters and setters. These convert objects to JSON or ContentValues and fill them from JSON rows
 * or database cursors. The save, delete and increment methods pass the object to the shared
 * CrudManager.
 */
package com.obbevia.lib.crud;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbevia.lib.utils.GetSetHelper;
import com.obbevia.lib.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CrudObj
{
   /**
    * Marks a field that is stored and sent, with map giving its column and JSON key; the
    * annotation is kept at runtime so reflection can read it.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public @interface Key {
      public String map();
   }

   public abstract String getObj();

   @Key(map = "id")
   private int id = 0;

   /**
    * Set by save or increment and read by CrudManager when the server answers. The debug
    * assertions expect it to be unset beforehand, and it stays set after the call, so a second
    * save on the same object trips them.
    */
   private CrudResponseListener listener = null;

   public CrudObj()
   {
   }

   public int getId()
   {
      return id;
   }

   public String getStringId()
   {
      return "" + id;
   }

   /**
    * Parses the string as a decimal integer; a non-numeric id throws NumberFormatException.
    */
   public void setStringId(String id)
   {
      this.id = new Integer(id);
   }

   public void setResponseListener(CrudResponseListener listener)
   {
      this.listener = listener;
   }

   public CrudResponseListener getResponseListener()
   {
      return listener;
   }

   public void save(CrudResponseListener listener) throws Exception
   {
      Utils.debugAssert(this.listener == null);
      this.listener = listener;

      List<CrudObj> list = new ArrayList<CrudObj>();
      list.add(this);

      CrudManager mgr = CrudManager.getInst();
      mgr.save(list);
   }

   /**
    * Unlike save, this takes no listener, and the debug assertion expects that none has been set.
    */
   public void delete() throws Exception
   {
      Utils.debugAssert(listener == null);

      List<CrudObj> list = new ArrayList<CrudObj>();
      list.add(this);

      CrudManager mgr = CrudManager.getInst();
      mgr.delete(list);
   }

   public void increment(String field, int value, CrudResponseListener listener) throws Exception
   {
      Utils.debugAssert(this.listener == null);
      this.listener = listener;

      CrudManager mgr = CrudManager.getInst();
      mgr.increment(this, field, value);
   }


   /**
    * Every mapped getter must return a String, since each result is cast before it is put under
    * its mapped key.
    */
   public JSONObject convert(Map<String, Method> getters) throws Exception
   {
      JSONObject obj = new JSONObject();

      for (String k : getters.keySet()) {
         String v = (String) getters.get(k).invoke(this);

         obj.put(k, v);
      }

      return obj;
   }

   public ContentValues convert(Map<String, Method> getters, ContentValues valsHack) throws Exception
   {
      ContentValues vals = new ContentValues();

      for (String k : getters.keySet()) {
         String v = (String) getters.get(k).invoke(this);

         vals.put(k, v);
      }

      return vals;
   }

   /**
    * Only keys that have a setter are applied; other JSON keys are ignored, and every value is
    * read as a string.
    */
   public void populate(Map<String, Method> setters, JSONObject obj) throws Exception
   {
      Iterator<String> iter = obj.keys();
      while (iter.hasNext()) {
         String k = iter.next();
         String v = obj.getString(k);

         Method m = setters.get(k);
         if (m != null)
            m.invoke(this, v);
      }
   }

   /**
    * Reads the cursor's current row by column position and gives each column's string value to the
    * setter mapped to that column's name.
    */
   public void populate(Map<String, Method> setters, Cursor cur) throws Exception
   {
      int idx = 0;
      for (String k : cur.getColumnNames()) {
         String v = cur.getString(idx);

         Method m = setters.get(k);
         if (m != null)
            m.invoke(this, v);
         idx++;
      }
   }


   /**
    * Collects declared fields from cls up through CrudObj itself; cls must be CrudObj or a
    * subclass, since the walk stops only on reaching CrudObj.
    */
   private void getAllFields(Class<?> cls, List<Field> fields)
   {
      Field[] fs = cls.getDeclaredFields();
      
      for (Field f : fs)
         fields.add(f);

      if (cls != CrudObj.class)
         getAllFields(cls.getSuperclass(), fields);
   }

   /**
    * Maps each Key's map name to the string setter for its field, for example the inherited id
    * field under "id"; a new map is built on each call.
    */
   public Map<String, Method> getSetters() throws Exception
   {
      Class<?> cls = getClass();

      List<Field> fields = new ArrayList<Field>();
      getAllFields(cls, fields);
      
      Map<String, Method> methods = new HashMap<String, Method>();
      for (Field f : fields) {
         Key k = f.getAnnotation(Key.class);
         if (k != null) {
            String map = k.map();
            if (map == null)
               map = f.getName();
            Method m = GetSetHelper.getStringSetter(cls, f.getName());

            methods.put(map, m);
         }
      }

      return methods;
   }

   /**
    * Uses the same field walk as getSetters, pairing each map name with the field's string getter.
    */
   public Map<String, Method> getGetters() throws Exception
   {
      Class<?> cls = getClass();

      List<Field> fields = new ArrayList<Field>();
      getAllFields(cls, fields);
      
      Map<String, Method> methods = new HashMap<String, Method>();
      for (Field f : fields) {
         Key k = f.getAnnotation(Key.class);
         if (k != null) {
            String map = k.map();
            if (map == null)
               map = f.getName();
            Method m = GetSetHelper.getStringGetter(cls, f.getName());

            methods.put(map, m);
         }
      }

      return methods;
   }
}
