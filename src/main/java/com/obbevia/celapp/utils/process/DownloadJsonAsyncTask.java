/*
 * Declares an empty class with no fields or methods.
 */
package com.obbevia.celapp.utils.process;

public class DownloadJsonAsyncTask 
{
}
