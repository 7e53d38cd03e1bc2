/*
 * Sends a PPMarketOrder to a remote server. getEncodeData writes the order as "key:value" lines,
 * runs the bytes through the JNISDK_SUPERMARKET native encoder and returns the encoded bytes or
 * null. executeCommand then posts those bytes (Command_Send_Data), or sends a check request with
 * no body (Command_Check), to SERVER_URL_EZ, and returns true only when the reply text is "ok:1".
 * The file also holds two independent helpers: unbindDrawables for tearing down a view tree and
 * getBuildTime for a version label.
 */
package com.zenvetia.bcr.worldcard.superstore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvetia.supermarket.JNISDK_SUPERMARKET;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

public class SuperStoreUtility
{
	private static String TAG = "SuperStoreUtility";
	
	/**
	 * log writes only when this is true; the class never sets it, so logging stays off unless
	 * changed here.
	 */
	private static boolean DEBUG = false;
	/**
	 * Command codes are compared with ==; any other value sends neither "&cc=1" nor a body, yet
	 * still reads a reply.
	 */
	public static int Command_Check = 0;
	public static int Command_Send_Data = 1;
	
	/**
	 * The note must not be null: replaceAll is called on it, so setNote(null) on the Builder makes
	 * this throw NullPointerException.
	 */
	public static byte[] getEncodeData(PPMarketOrder order)
	{
		String urlData = "";
		
		urlData += JNISDK_SUPERMARKET.PP_INFO_CMD + ":" + JNISDK_SUPERMARKET.PP_CMD_order + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_ProductName + ":" + order.getProductName() + "\n";
		// The Price line carries the total (unit price times count), not the unit price.
		urlData += JNISDK_SUPERMARKET.PP_INFO_Price + ":" + order.getProductTotalPrice() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_BuyCount + ":" + order.getProductCount() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_UserName + ":" + order.getCustomerName() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_UserMobile + ":" + order.getCustomerPhone() + "\n";
		// A boolean is appended as the text "true" or "false".
		urlData += JNISDK_SUPERMARKET.PP_INFO_Need_UN + ":" + order.getIsNeedBusinessNumber() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_UN + ":" + order.getBusinessNumber() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_UN_Title + ":" + order.getBusinessTitle() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_StoreNo + ":" + order.getFamilyStoreNumber() + "\n";
		urlData += JNISDK_SUPERMARKET.PP_INFO_Info + ":" + order.getInfo() + "\n";
		// Escape line breaks in the memo so it stays on one line
		String userMemo = order.getNote().replaceAll("\n", "\\\\n");
		// In the replacement "\\\\n" the regex engine reads an escaped backslash followed by n, so
		// each newline becomes the two characters backslash and n. Only the memo is escaped; the
		// other values are appended as they are.
		urlData += JNISDK_SUPERMARKET.PP_INFO_UserMemo + ":" + userMemo + "\n";
		
		log("urlData = " + urlData);
		
		// Encodes with the platform default charset.
		byte[] byteData = urlData.getBytes();
		// Output buffer is 10 bytes plus twice the byte count, e.g. 100 bytes gives 210
		// bytes.
		byte[] encodeArray = new byte[10 + (byteData.length * 2)];
		// The returned count is the number of bytes written; zero or a negative value is treated
		// as failure and null is returned.
		int outcount = JNISDK_SUPERMARKET.UrlEasyEncodeEx_Bin(byteData, byteData.length, encodeArray);
		if(outcount > 0)
		{
			// Keeps only the first outcount bytes so the spare room in the buffer is not sent.
			byte[] resultData = new byte[outcount];
			for(int i=0; i<outcount; i++)
			{
				resultData[i] = encodeArray[i];
			}
			return resultData;
		}
		return null;
	}
	private static void log(String message)
	{
		if(DEBUG)
		{
			Log.d(TAG, message);
		}
	}
	/**
	 * Returns false on any exception, when a send has no data, or when the reply is anything other
	 * than "ok:1".
	 */
	public static boolean executeCommand(int Command_Type, byte[] mEncodeData)
	{
        HttpURLConnection urlConnection=null;

        try {

    		String mURL = JNISDK_SUPERMARKET.SERVER_URL_EZ;
    		
    		int dataLength = (mEncodeData != null) ? mEncodeData.length : 0;
    		
    		if(Command_Type == Command_Check)
    		{
    			mURL += "&cc=1";
    		}
    		
        	urlConnection = (HttpURLConnection) new URL(mURL).openConnection();
            if(urlConnection!=null)
            {               
        		urlConnection.setRequestMethod( "POST" );        		
        		urlConnection.setDoOutput( true );
        		urlConnection.setDoInput(true);
        		urlConnection.setUseCaches( false );
        		
        		// Only the connect timeout is set; with no read timeout, reading the reply can
        		// wait indefinitely.
        		urlConnection.setConnectTimeout(10000);
     
        		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            	// The length of mEncodeData is sent even for a check request, which writes no
            	// body.
            	urlConnection.setRequestProperty("Content-Length", String.valueOf(dataLength));
        		if(Command_Type == Command_Send_Data)
        		{
        			if(mEncodeData != null && mEncodeData.length > 0)
        			{
        				// Send Post Data
        				DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());
        				try {
        					outStream.write(mEncodeData);
        				} finally {
        					outStream.close();
        				}
        			}
        			else
        			{
        				// Returning here sends nothing, because the request is only made when the
        				// output or input stream is opened.
        				return false;
        			}
        		}
            	
                // Read the server's reply; "ok:1" means success
                BufferedReader rd=new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF8"));

                {
                    String responseStr="";
                    String line;
                    try {
                    	// Lines are joined with no separator, so a reply of "ok:" and "1" on two
                    	// lines also counts as success.
                    	while ((line = rd.readLine()) != null)
                    	{
                    		responseStr += line;
                    	}
                    } finally {
                    	rd.close();
                    }
                    if(responseStr.equals("ok:1")){
                    	return true;
                    }
                    else{
                    	return false;
                    }
                }                	
           }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();            
        } catch (IOException e) {
            e.printStackTrace();            
        } catch (Exception e) {
            e.printStackTrace();            
        }
        return false;
	}
	
	/** 頁面轉出結束，還原圖像資源 */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback stops the drawable from keeping a reference to this view.
            view.getBackground().setCallback(null);
        }
        // AdapterView rejects removeAllViews with UnsupportedOperationException, so it and its
        // children are skipped.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
	/**
	 * Returns the versionName, an underscore and the yyyyMMdd form of buildDate; returns an empty
	 * string if the package lookup fails.
	 */
	public static String getBuildTime(Context context)
	{
        // A fixed literal, not read at run time, so the date part is the same on every install of
        // a given build.
        long buildDate = 1555063920974L; // this gets buildtime
        String build_time = "";

        try
        {
            build_time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "_" + DateFormat.format("yyyyMMdd", new Date(buildDate));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        } 
        catch(Exception ex)
        {
            ex.printStackTrace();
            Log.d(TAG, "Exception: " + ex.getMessage());
        }

        return build_time;
    }
}
