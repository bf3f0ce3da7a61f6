/*
 * Downloads a URL through DownloadProcess, writes the body to a fixed output file and passes that
 * file's path on to the nested step. The binary flag picks a raw byte copy or a line-by-line text
 * copy. Each attempt opens a fresh DownloadProcess. I/O failures are retried up to retry times,
 * and other exceptions stop further attempts.
 */
package com.obbevia.celapp.utils.process;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class DownloadAndSaveProcess extends NestedProcessResult<String, String>
{
    static final int MAX_BUF = 1000;
    private String  outFile = null;
    private boolean binary = false;
    /**
     * Total number of attempts; the default of 1 means a single try with no retry.
     */
    private int     retry = 1;

    public DownloadAndSaveProcess(NestedProcessResult<String, Object> nested, String outFile, boolean binary)
    {
        super(nested);
        this.outFile = outFile;
        this.binary  = binary;
    }

    /**
     * Each line is rewritten with the platform line separator, so line endings are normalized and
     * a final newline is added even if the source had none.
     */
    private void saveDataInTextFile(BufferedWriter out, BufferedReader in) throws Exception
    {
        while (true)
        {
            String line = in.readLine();
            if (line == null)
                break;
            out.write(line);
            out.newLine();
        }
    }

    private void saveDataInBinFile(OutputStream out, InputStream  in) throws Exception
    {
        byte[] d = new byte[MAX_BUF];

        while (true)
        {
            int sz = in.read(d);
            // read returns -1 at end of stream; a zero count also ends the copy.
            if (sz <= 0) break;

            out.write(d, 0, sz);
        }
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    @Override
    protected String workload(String url, Object state) throws Exception
    {
        boolean canRetry = true;
        // Example: with retry 3, two IOExceptions and then a success, attempts 1 and 2 are caught
        // and attempt 3 returns the path.
        for (int i = 1; i <= this.retry && canRetry; i++)
        {
            Exception lastEx = null;
            Log.d("DownloadFile", "Retrying(" + i + ") " + url);
            canRetry = true;

            try
            {
                DownloadProcess downloadProcess = new DownloadProcess(null);
                InputStream is = (InputStream) downloadProcess.process(url, null);
                if (this.binary)
                {
                    FileOutputStream out = new FileOutputStream(this.outFile);
                    this.saveDataInBinFile(out, is);
                    out.close();
                } else
                {
                    BufferedWriter out = new BufferedWriter(
                            new FileWriter(this.outFile));
                    this.saveDataInTextFile(out, new BufferedReader(
                            new InputStreamReader(is)));
                    out.close();
                }
                is.close();
                downloadProcess.close();
                Log.d("DownloadFile", "success " + outFile);
                // we are done!
                return this.outFile;

            } catch (SocketTimeoutException e)
            {
                // SocketTimeoutException is an IOException, so it is retried just like the branch
                // below.
                lastEx = e;
            } catch (IOException e)
            {
                // will retry
                lastEx = e;
            } catch (Exception e)
            {
                // we will not retry on these
                canRetry = false;
                lastEx = e;
            }
            // On the last attempt the captured exception is rethrown instead of retried.
            if (i == this.retry)
            {
                Log.e("DownloadFile", "Last retry failed " + outFile);
                throw lastEx;
            }

        }
        // Reached when the loop ends without returning or throwing, for example when retry is
        // below 1.
        throw new Exception("Should not reach here");
    }
}
