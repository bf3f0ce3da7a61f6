/*
 * Links processing steps into a chain. process runs this step's workload and hands the result,
 * with the same state, to the nested step. Without a nested step, process returns the workload
 * result itself, so the last link's output is the output of the whole chain.
 */
package com.obbevia.celapp.utils.process;

public abstract class NestedProcessResult<T,T2> implements ProcessResult<T> {

    private NestedProcessResult<T2,? extends Object> nested = null;

    private NestedProcessResult()
    {
    }

    public NestedProcessResult(NestedProcessResult<T2,? extends Object> nested)
    {
        this.nested = nested;
    }

    protected void setNested(NestedProcessResult<T2,? extends Object> nested)
    {
        this.nested = nested;
    }
    protected Object nestedCall(T2 res, Object state) throws Exception
    {
        Object ret = res;
        if (this.nested != null)
          ret = this.nested.process(res, state);
        return ret;
    }

    abstract protected T2 workload(T res, Object state) throws Exception;

    @Override
    public Object process(T res, Object state) throws Exception {
        T2 nr = workload(res, state);
        return nestedCall(nr, state);
    }
}
