/*
 * Runs one service call off the UI thread and reports the outcome to a ServiceClientDelegate.
 * onPreExecute shows a blocking progress dialog. doInBackground calls ServiceClient.doServiceCall
 * with the method, parameter arrays and POST flag given to the constructor. onPostExecute
 * dismisses the dialog and picks the outcome. A timeout shows an alert and reaches neither
 * delegate method; any other exception, or a normal result, goes to the delegate with the
 * ServiceCalls value, so one delegate can tell several calls apart.
 */
package com.evrelix.eblockwatch.ServiceAccess;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AsyncServiceLoader extends AsyncTask<String, Void, JSONObject> {
	
	private ServiceClientDelegate serviceClientDelegate;
	private String method;
	private String[] paramNames;
	private String[] paramValues;
	Context context;
	private Boolean isPost; 
	private ServiceCalls serviceCalls;
	private ProgressDialog progressDialog;

    /**
     * Written on the worker thread and read in onPostExecute; when set, it wins over any stored
     * error.
     */
    private boolean timeOutStatus = false;
    private Exception error;

    public AsyncServiceLoader(ServiceClientDelegate serviceClientDelegate, String method, String[] paramNames,String[] paramValues, Boolean isPost, ServiceCalls serviceCalls, Context context) {
        this.method = method;
        this.paramNames = paramNames;
        this.paramValues = paramValues;
        this.isPost = isPost;
        this.serviceClientDelegate = serviceClientDelegate;
        this.serviceCalls = serviceCalls;
        this.context = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
       super.onPostExecute(result);
        progressDialog.dismiss();

        if(timeOutStatus)
        new AlertDialog.Builder(this.context)
                .setMessage("Service timeout please try again." )
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })

                .show();
        else {
            try {
                // Rethrowing the stored exception sends it to the same catch as failures inside
                // the handler, so the delegate gets handleError instead of a result. If
                // doServiceCall returned null without throwing, result.toString() throws and also
                // ends in handleError.
                if (error != null) throw error;
                System.out.println("testing:"+result.toString());
                serviceClientDelegate.doServiceCallHandler(result,serviceCalls);
            } catch (Exception ex) {
                serviceClientDelegate.handleError(ex);
            }
      }

    }






    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

          super.onPreExecute();

    }



	@Override
	protected JSONObject doInBackground(String... params) {
		ServiceClient client = new ServiceClient();
		JSONObject json = null;
        try {

              json = client.doServiceCall(this.method, this.paramNames, this.paramValues, isPost);
        } catch (SocketTimeoutException e) {
            timeOutStatus = true;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            timeOutStatus = true;
            e.printStackTrace();
        }catch (IOException ex) {
            error = ex;
            ex.printStackTrace();
        } catch (Exception ex) {
            error = ex;
            ex.printStackTrace();
        }


         return json;

	}

}
