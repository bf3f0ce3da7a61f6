/*
 * One step that maps an input and shared state to a result.
 */
package com.obbevia.celapp.utils.process;

public interface ProcessResult<T> 
{
    public Object process(T res, Object state) throws Exception;
}
