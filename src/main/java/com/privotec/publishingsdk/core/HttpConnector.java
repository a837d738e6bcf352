package com.privotec.publishingsdk.core;

import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnector implements Connector {
    private static final String TAG = HttpConnector.class.getSimpleName();
    /**
     * Set to Ready only when a file download completes, and to Failed on a non-200 reply or an
     * exception in downloadToFile; postData and the one-argument startDownload never change it.
     */
    private ConnectorStatus mStatus = ConnectorStatus.NotInitialized;
    private int mTotal;
    /**
     * Taken from the response header by downloadToFile; HttpURLConnection gives -1 when the length
     * is unknown, and the field stays 0 until the first file download.
     */
    private int mContentLength;
    private String mDomain;
    /**
     * Set to true when the destination volume lacks space; on the exception path it is set to
     * whether the exception was an IOException.
     */
    private boolean mHadIOException = false;
    private volatile HttpURLConnection mConnection = null; // != null iff downloadToFile() is running
    /**
     * Set by cancel, read by the download loop after each chunk, and reset at the start of each
     * downloadToFile.
     */
    private volatile boolean mIsCancelled = false;
	
    public HttpConnector(String domain) {
        mDomain = domain;
    }

    @Override
    public int getDownloadPercentage() {
        // 0 before any file download or for an empty body; -1 tells the caller the percentage is
        // unknown.
        if (mContentLength == 0) {
            return -1;
        }
        // Computed in double so that 100 * mTotal cannot overflow an int on large files; e.g.
        // 2,500 of 10,000 bytes gives 25.0, truncated to 25.
        return (int)(100.0 * mTotal / mContentLength);
    }
    
    @Override
    public ConnectorStatus getStatus() {
        return mStatus;
    }
    
    /**
     * Returns the server's status code, or 500 when the URL is malformed or any I/O step fails.
     */
    public int postData(String postUrl, String postData) {
        try {
            URL url = new URL(postUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Encoded before the header is set so content-length counts bytes, not characters; "é"
            // is one char but two UTF-8 bytes.
            byte[] body = postData.getBytes("UTF-8");
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("content-type", "application/json");
            urlConnection.setRequestProperty("content-length", Integer.toString(body.length));
            urlConnection.setUseCaches(false);
            // Must be set before connect and getOutputStream, otherwise the connection refuses a
            // request body.
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(body);
            wr.flush();
            wr.close();

            return urlConnection.getResponseCode();
        } catch (MalformedURLException e) {
            Log.e(TAG, "postData MalformedURLException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "postData IOException: " + e.getMessage());
        }

        return 500;
    }
    
    /**
     * Buffers the whole response in memory and returns it as a string. It returns null on any
     * exception or a non-200 reply, because str is only created on HTTP_OK. It leaves mStatus,
     * mConnection and the cancel flag alone.
     */
    public String startDownload(final String url) {
            InputStream is = null;
            OutputStream os = null;
            StringBuilder str = null;

            HttpURLConnection urlConnection = null;

            try
            {
                    String fullUrl = url;
                    if( fullUrl.indexOf("http") != 0 )
                    	fullUrl = "http://" + mDomain + url;
                    
                    URL u = new URL(fullUrl);
                    urlConnection = (HttpURLConnection) u.openConnection();
                    urlConnection.connect();

                    if( urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK )
                    {
                        is = urlConnection.getInputStream();
                        os = new ByteArrayOutputStream();
                        str = new StringBuilder();

                        int len;
                        byte[] buf = new byte[4096];
                        mTotal = 0;

                        while ( (len = is.read(buf)) != -1 )
                        {
                            os.write(buf, 0, len);
                        }
                        // ByteArrayOutputStream.toString decodes with the platform default
                        // charset.
                        str.append( os.toString() );
                    }
                    else
                    {
                        Log.e(TAG, "startDownload: Server returned HTTP " + urlConnection.getResponseCode()
                                + " " + urlConnection.getResponseMessage());
                    }
            }
            catch (Exception e)
            {
                    e.printStackTrace();
                    Log.e(TAG, "startDownload: " +e.getMessage());
                    return null;
            }
            finally
            {
                    try
                    {
                            if (os != null)
                            {
                                    os.close();
                            }
                            if (is != null)
                            {
                                    is.close();
                            }
                    }
                    catch (IOException ignored)
                    {
                            // no point in trying to handle this
                    }

                    // Disconnects only after the streams are closed, releasing the socket on every
                    // path, including the early return.
                    if( urlConnection != null )
                    {
                            urlConnection.disconnect();
                    }
            }

            return str == null ? null: str.toString();
    }

    @Override
    public boolean startDownload(final String url, final String destinationFolder) {
        String filename = url.substring(url.lastIndexOf('/') + 1);
        String destination = destinationFolder + "/" + filename;
        return downloadToFile(url, destination);
    }
    
    public boolean downloadToFile(String url, final String destination) {
        // Cleared so that a cancellation of an earlier download does not abort this one.
        mIsCancelled = false;
        
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;

        try
        {
            if(url.indexOf("http") != 0) {
                String str = "Url does not start with http - url: " + url;
                ServiceManager.instance().getLogger().log("HttpConnector", str, 1);
                url = "http://" + mDomain + url;
            }
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.connect();

            if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
            {
                Log.e(TAG, "startDownload: Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                mStatus = ConnectorStatus.Failed;
                return false;
            }

            // Stays -1 when the server gives no length, in which case the space check is skipped.
            mContentLength = connection.getContentLength();

            // Check that the destination volume is big enough
            if (mContentLength > 0) {
                // Casts to long before multiplying: 4,096-byte blocks times 1,000,000 free blocks
                // is about 4.1e9, past the int maximum.
                StatFs destStat = new StatFs(new File(destination).getParent());
                final long size = (long) destStat.getBlockSize() * destStat.getAvailableBlocks();

                // Rejects the download before the file is created, and hadIOException then reports
                // true.
                if (size < mContentLength) {
                    mHadIOException = true;
                    return false;
                }
            }

            // Set only after the status and space checks pass, so cancel returns false while
            // connecting.
            mConnection = connection; // so that isDownloadingToFile() returns true
            input = connection.getInputStream();

            output = new FileOutputStream(destination);
            byte data[] = new byte[4096];

            int count;
            mTotal = 0;
            // The cancel flag is tested only after each read, so up to one more 4,096-byte chunk
            // may arrive before the abort.
            while ((count = input.read(data)) != -1)
            {
                if (mIsCancelled) { // download was cancelled, drop the partial file
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                    // Streams are closed first so the partial file can be deleted.
                    new File(destination).delete();
                    return false;
                }

                mTotal += count;

                output.write(data, 0, count);
            }

            mStatus = ConnectorStatus.Ready;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "startDownload: " + e.getMessage());
            mStatus = ConnectorStatus.Failed;
            // Lets callers tell network or disk failures from other exceptions, such as a
            // malformed URL.
            mHadIOException = e instanceof IOException;
            return false;
        }
        finally
        {
            try
            {
                if (output != null)
                {
                    output.close();
                }
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException ignored)
            {
                // no point in trying to handle this
            }

            // Cleared before disconnecting, so from here on cancel returns false and
            // isDownloadingToFile reports no transfer.
            mConnection = null;
            if( connection != null )
            {
                connection.disconnect();
            }
        }

        return true;
    }

    /**
     * Only sets a flag; the downloading thread sees it after its next read. Returns false when no
     * file download is running or one was already cancelled.
     */
    public boolean cancel() {
        if (mIsCancelled || !isDownloadingToFile()) {
            return false;
        }
        mIsCancelled = true;
        return true;
    }

    public boolean hadIOException() {
        return mHadIOException;
    }

    public boolean isDownloadingToFile() {
        return mConnection != null;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }
}
