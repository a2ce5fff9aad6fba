package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * provides functions to access Weltaren BACKEND via HTTP(s)
 */
public final class ServerClient {

	
    /**
     * Async Task to get JSON via HTTP
     */
    private static final class JsonRequestTask extends AsyncTask<String, Void, String> {

        /** reference to listener for the async task who wants  json result */
        private JsonCallback listener;
        private Context context;
        private String url;

        public JsonRequestTask(JsonCallback listener) {
            this.listener = listener;
        }

        /** executes the request to the Weltaren Backend with a new HttpClient */
        @Override
        protected String doInBackground(String... params) {

            // params[0] is the single URL passed to execute.
            this.url = params[0];
            return ServerClient.httpGet(this.url);
        }

        @Override
		protected void onPostExecute(String result) {
			//http call will return some non json string in case of error
			if(result.startsWith("CONNECTION_ERROR")){
				
				 int responseCode;
				 try{
					 // "CONNECTION_ERROR 404" leaves "404" here. The bare marker, which comes from
					 // an exception or a null response, carries no code and becomes -1, so it is
					 // not reported.
					 String code = result.replaceFirst("CONNECTION_ERROR", "");
					 if(code.startsWith(" ")){
						 code = code.replaceFirst(" ", "");
					 }else{
						 code = "-1";//provide a default
					 }
					 responseCode = Integer.valueOf(code);
					 //204, and codes above 300 other than 500, are reported as unexpected
					 if(responseCode == HttpStatus.SC_NO_CONTENT || (responseCode > HttpStatus.SC_MULTIPLE_CHOICES && responseCode != HttpStatus.SC_INTERNAL_SERVER_ERROR)){
					     ErrorReporter.reportServerError(url, responseCode);
					     
					     if(Weltaren.verbose){
					    	 Log.d("WeltarenServer", "Unexpected response (" + responseCode + ") from server, reporting..");			         
					     }
					 }else{
					     if(Weltaren.verbose){
					         Log.d("WeltarenServer", "Server expected error (500), reporting..");
					     }
					 }
				 }catch (Exception e) {
					 // If the code cannot be parsed, the listener receives that exception instead
					 // of the raw result.
					 this.listener.onError(e);
					 return;
				 }
				
				 // The listener always receives an error for the marker, whether or not it was
				 // reported to the server.
				 this.listener.onError(new Exception(result));
				return;
			}
			
			try{
			    if(result == null){
			    	return;
			    }
				// A 204 response yields an empty string, which JSONObject rejects, so it reaches
				// the listener through onError.
				JSONObject response = new JSONObject(result);
				if(Weltaren.verbose ){
	    			Log.i("WeltarenServer", response.toString());
	    		}
				if (listener == null) {
					return;
				}
	            listener.onSuccess(response);
			} catch (JSONException ex) {
				if (listener != null) {
					listener.onError(ex);
				}
				return;
			}
		}
    

    }

    private static final class StringRequestTask extends AsyncTask<String, Void, String> {

        /** reference to listener for the async task who wants  string result */
        private StringCallback listener;
        private Context context;

        public StringRequestTask(ServerClient.StringCallback listener) {
            this.listener = listener;
        }

        /** executes the request to the Weltaren Backend with a new HttpClient */
        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            String responseText = ServerClient.httpGet(url);
            if (responseText == null) {
                responseText = "";
            }
            return responseText;
        }

        /** called after background process completes to notify listener */
        @Override
        protected void onPostExecute(String result) {
        	  //http call will return some non string in case of error
			if(result.startsWith("CONNECTION_ERROR")){
				if(listener != null){
	                this.listener.onError(new Exception(result));
				}
				return;
			}
			if(listener != null){
                // An empty string here can mean a 204 response.
                listener.onResult(result);
			}
        }
    }

    public interface StringCallback {

        public abstract void onResult(String string);

        public abstract void onError(Exception exception);

    }

   public interface JsonCallback {

        public abstract void onSuccess(JSONObject result);

        public abstract void onError(Exception exception);

    }

    /**
     * determine current network type
     * @param context current android context
     * @return <ul>
     *
     *         <li>NO_CONNECTION</li>
     *
     *         <li>WIFI: wifi connection</li>
     *
     *         <li>OTHER: connecten but unknown connection type</li>
     *
     *         <li>MOBILE: 3G/2G/etc</li> </ul>
     */
    public static String getConnectionType(Context context) {
        String connectionType = "NO_CONNECTION";

        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is the active network of any type. It is null when there is none.
        NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();

        // No active network, or one that is not yet connected, counts as NO_CONNECTION.
        if (activeNetwork == null || activeNetwork.isConnected() == false) {
            return connectionType;
        }

        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = "WIFI";
        } else if (activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectionType = "MOBILE";
        } else {
            // Any other connected type, such as ethernet, is reported as OTHER.
            connectionType = "OTHER";
        }

        return connectionType;
    }

    /**
     * Returns the body decoded as UTF-8 unless the entity names its own charset, and "" for a 204.
     * Statuses outside 200-299 return "CONNECTION_ERROR <code>", and exceptions or a null response
     * return a bare "CONNECTION_ERROR". Callers detect failure by that prefix, so a body that
     * itself starts with it is treated as an error.
     */
    public static String httpGet(String url) {
    	
    	if(Weltaren.verbose){
    		Log.v("WeltarenServer", "executeHttpGet start !!!! ");
    	}

	    if(Weltaren.verbose ){
    		Log.v("WeltarenServer", "requesting url: " + url);
    	}
        String responseText = null;
         
        try {
            // A new client is created per call. The call blocks, so it has to run off the main
            // thread, as the request tasks do.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet();
           
            get.setURI(new URI(url));
            if(Weltaren.verbose){
                Log.v("WeltarenServer", "Connecting " + url);
            }

            HttpResponse response = httpclient.execute(get);
            if(response !=null){
                
                StatusLine statusLine = response.getStatusLine();
                int responseCode = statusLine.getStatusCode();

                // Only statuses from 200 through 299 get past this check.
                if(responseCode < HttpStatus.SC_OK || responseCode >= HttpStatus.SC_MULTIPLE_CHOICES){
                    responseText = "CONNECTION_ERROR" + " "+ responseCode;
                    if (Weltaren.verbose ) {
                        Log.e("WeltarenServer", responseText);
                    }
                    return responseText;

                }
                 if(responseCode == HttpStatus.SC_NO_CONTENT){
                     return ""; 
                 }
                
                HttpEntity entity = response.getEntity();
                responseText = EntityUtils.toString(entity, "UTF-8");
                
            }else{
            	if(Weltaren.verbose ){
		    			Log.v("WeltarenServer", "result is null " + url);
		    	}
            	responseText = "CONNECTION_ERROR";
	    			  if (Weltaren.verbose ) {
	    		            Log.e("WeltarenServer", responseText);
	    		    }
            }
           
        } catch (Exception e) {
            responseText = "CONNECTION_ERROR";
            if (Weltaren.verbose ) {
                Log.e("WeltarenServer", responseText + "e: " + e.getLocalizedMessage());
            }
        }
        return responseText;
       
    }

    /** execute http get to specifed url, invokes JsonCallback on completion */
    public static void requestJson(String url, ServerClient.JsonCallback listener) {

        // The request runs on an AsyncTask background thread, and the callback is invoked from
        // onPostExecute on the main thread.
        new JsonRequestTask(listener).execute(url);
    }

    /** execute http get to specifed url, invokes String Callback on completion */
    public static void requestString(String url, ServerClient.StringCallback listener) {

        new StringRequestTask(listener).execute(url);
    }

}
