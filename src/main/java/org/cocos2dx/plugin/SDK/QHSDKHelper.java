/*
 * Builds the Intents that open the SDK's ContainerActivity for login, account switching and
 * payment, each tagged with a function_code and a screen_orientation flag that callers usually
 * take from isLandscape. Payment copies order fields from a string Hashtable, mostly keyed
 * res_client_*, into a Bundle that the Intent carries as extras. HttpRequestQuid runs as an
 * AsyncTask: it fetches the user profile for an access token and passes the "id" field, or an
 * empty string, to a GetQuidCallback.
 */
package org.cocos2dx.plugin.SDK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QHSDKHelper {

    /**
     * Undefined and square orientations fall into the portrait branch, so the result is true only
     * when the configuration is exactly ORIENTATION_LANDSCAPE.
     */
    public static boolean isLandscape(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        int orientation;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	return true;
        }
        
        return false;
    }

    public static Intent getLoginIntent(Context ctx, boolean isLandScape) {
        Intent intent = new Intent(ctx, ContainerActivity.class);
        // SDK function code for login
        intent.putExtra("function_code", 257);
        // The orientation travels as a boolean extra, true for landscape, not as a Configuration
        // constant.
        intent.putExtra("screen_orientation",
                isLandScape);
        return intent;
    }

    public static Intent getSwitchAccountIntent(Context ctx, boolean isLandScape) {
        Intent intent = new Intent(ctx, ContainerActivity.class);
        intent.putExtra("screen_orientation",
                isLandScape);
        // SDK function code for switching account
        intent.putExtra("function_code", 258);
        return intent;
    }

    /**
     * Precondition: pInfo must hold res_client_amount as numeric text, because a null or
     * non-numeric value throws from parseFloat and nothing here catches it.
     */
    public static Intent getPayIntent(Context ctx, boolean isLandScape, Hashtable<String, String> pInfo, String accesstoken) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                isLandScape);
        bundle.putString("access_token", accesstoken);
        bundle.putString("qihoo_user_id", pInfo.get("res_client_qihoo_user_id"));
        String strPrice = pInfo.get("res_client_amount");
        float fPrice = Float.parseFloat(strPrice);
        // The cast drops any fraction toward zero, so "9.99" is sent as "9" and "0.5" as "0".
        int nPrice = (int)fPrice;
        bundle.putString("amount", "" + nPrice);
        bundle.putString("rate", pInfo.get("res_client_rate"));
        bundle.putString("product_name", pInfo.get("res_client_product_name"));
        bundle.putString("product_id", pInfo.get("res_client_product_id"));
        bundle.putString("notify_uri", pInfo.get("res_client_notify_uri"));
        // A failure while loading the application label is only logged, and the Bundle is then
        // sent without app_name.
        try {
            PackageManager pm = ctx.getPackageManager();
            String appName = ctx.getApplicationInfo().loadLabel(pm).toString();
            bundle.putString("app_name", appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("app_user_name", pInfo.get("res_client_app_user_name"));
        bundle.putString("app_user_id", pInfo.get("res_client_app_user_id"));
        bundle.putString("app_order_id", pInfo.get("res_client_app_order_id"));
        
        // Each optional extra is copied only when it is present and non-empty.
        String ext1 = pInfo.get("QHExtra1");
        if(ext1 != null && !TextUtils.isEmpty(ext1)) {
        	bundle.putString("app_ext_1", ext1);
        }
        
        String ext2 = pInfo.get("QHExtra2");
        if(ext2 != null && !TextUtils.isEmpty(ext2)) {
        	bundle.putString("app_ext_2", ext2);
        }
        
        // A non-empty QHAppOrderID replaces the app_order_id set from res_client_app_order_id
        // above, so this step must stay after that one.
        String appOrderId = pInfo.get("QHAppOrderID");
        if (appOrderId != null && !TextUtils.isEmpty(appOrderId)) {
        	bundle.putString("app_order_id", appOrderId);
        }
        
        // SDK function code for payment
        bundle.putInt("function_code", 1025);
        
        
        Intent intent = new Intent(ctx, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    /**
     * onCompleted is called from doInBackground, so the callback runs on the background thread,
     * not the UI thread.
     */
    public static class HttpRequestQuid extends AsyncTask<Void, Void, Void> {
    	
    	String qToken;
    	GetQuidCallback qcallback;
    	
    	public HttpRequestQuid(String _qToken, GetQuidCallback _qcallback) {
    		qToken = _qToken;
    		qcallback = _qcallback;
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			
			// The base address can be replaced through the qh360.openapi system property, and the
			// token is appended as the access_token query parameter.
			String url = System.getProperty("qh360.openapi", "https://openapi.360.cn") + "/user/me.json?access_token=" + qToken;
			HttpGet getMethod = new HttpGet(url);
			HttpClient httpClient =new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(getMethod);
			
				String text = EntityUtils.toString(response.getEntity(), "utf-8");
				JSONObject json = new JSONObject(text);
				// A reply without "id" gives the same empty string as a network or parse failure,
				// so callers cannot tell the two apart.
				if (json.has("id")) {
					qcallback.onCompleted(json.getString("id"));
				}else{
					qcallback.onCompleted("");
				}
			} catch (Exception e) {
				qcallback.onCompleted("");
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases this task's own client whether or not the
				// request succeeded.
				httpClient.getConnectionManager().shutdown();
			}
			
			
			return null; 
		} 
	}
    
    /**
     * Receives the user id, or an empty string when none could be obtained.
     */
    public static interface GetQuidCallback {
    	void onCompleted(String quid);
    }
    
    
}
