/*
 * Downloads a URL through DownloadProcess, reads the whole body as text and passes it to the
 * nested step. I/O failures are retried up to retry times. Any other exception stops further
 * attempts, and the final attempt's exception is rethrown.
 */
package com.obbevia.celapp.utils.process;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

public class DownloadTextProcess extends NestedProcessResult<String, String>
{
    /**
     * Total number of attempts; 1 means a single try.
     */
    private int retry = 1;

    public DownloadTextProcess(NestedProcessResult<String, ? extends Object> nested)
    {
        super(nested);
    }

    public void setRetry(int retry)
    {
        this.retry = retry;
    }

    @Override
    protected String workload(String url, Object state) throws Exception
    {
        boolean canRetry = true;
        for (int i = 1; i <= this.retry && canRetry; i++)
        {
            Exception lastEx = null;
            Log.d("DownloadFile", "Retrying " + url + " -> " + i);


            try
            {
                DownloadProcess downloadProcess = new DownloadProcess(null);

                BufferedReader r = new BufferedReader(new InputStreamReader(downloadProcess.workload(url, null)));
                StringBuilder sb = new StringBuilder();
                while (true)
                {
                    String line = r.readLine();
                    if (line == null) break;
                    // Lines are joined without separators, so a body with lines "a" and "b"
                    // becomes "ab".
                    sb.append(line);
                }
                r.close();
                downloadProcess.close();
                return sb.toString();
            } catch (SocketTimeoutException e)
            {
                canRetry = true;
                lastEx = e;
            }
            catch (IOException e)
            {
                canRetry = true;
                lastEx = e;
            } catch (Exception e)
            {
                // we will not retry on these
                canRetry = false;
                lastEx = e;
            }
            // Only the final attempt rethrows; earlier I/O failures fall through to the next
            // iteration.
            if (i == this.retry)
                throw lastEx;
        }
        // Reached when the loop ends without returning or rethrowing, for example when retry is
        // below 1.
        throw new Exception("Should not reach here");
    }
}
