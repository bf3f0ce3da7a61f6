/*
 * Builds FQL query text in one of two forms. A single query renders as SELECT fields FROM table,
 * with optional WHERE, ORDER BY and LIMIT clauses. A batch query renders as a JSON-style object
 * that maps each member's tag to that member's rendered text. addQuery works only on an instance
 * built with the list constructor, since the other constructors leave the batch list null.
 */
package com.obbevia.lib.fb;

import java.util.List;

public class FQLQuery
{
    private String table = null;
    private String [] fields = null;
    private String where = null;
    private String orderBy = null;
    /**
     * Zero means no LIMIT clause is emitted.
     */
    private int limit = 0;
    private String tag = null;
    private List<FQLQuery> batch = null;

    public FQLQuery(String t, String[] f, String w)
    {
        table = t; fields = f; where = w;
    }
    public FQLQuery(String t, String[] f, String w, String orderBy, int limit)
    {
        table = t; fields = f; where = w;
        this.orderBy = orderBy;
        this.limit = limit;
    }
    public FQLQuery(List<FQLQuery> batch)
    {
        this.batch = batch;
    }
    public void setTag(String t) { tag = t; }
    public String getTag() { return tag; }
    public void addQuery(String tag, FQLQuery q)
    {
        q.setTag(tag);
        batch.add(q);
    }
    /**
     * Example: two members tagged "a" and "b" give {"a":"SELECT ...","b":"SELECT ..."}, and an
     * empty list gives {}.
     */
    private String batchString()
    {
        String q = "{";
        boolean first = true;
        for (FQLQuery f : batch)
        {
            String b = f.getTag();
            if (!first) q += ",";
            q += '"'+b+"\":\"";
            q += f + "\"";
            first = false;
        }
        q += '}';
        return q;
    }
    @Override
    public String toString()
    {
        // A non-null batch list takes precedence, so any fields, table or clauses set on the same
        // instance are ignored.
        if (batch !=null)
        {
            return batchString();
        }
        String q = "SELECT ";
        boolean first = true;
        // Fields are joined by commas with no spaces. For example, table "user", fields
        // {"uid","name"}, where "uid=1" and limit 5 give "SELECT uid,name FROM user WHERE uid=1
        // LIMIT 5".
        for (String f : fields)
        {
            if (!first) q += ",";
            q += f;
            first = false;
        }
        q += " FROM "+ table;
        if (where != null) q += " WHERE "+where;
        if (orderBy != null) q += " ORDER BY "+orderBy;
        if (limit != 0) q += " LIMIT "+limit;
        return q;
    }
};
