/*
 * Runs one HTTP GET on its own thread and stores the body in the public output field, which starts
 * as an empty string. The constructor appends USER_ID, taken from DashboardActivity.usrId at that
 * moment, and APP_NAME using &, so the URL passed in must already contain a query string.
 */
package com.prirovik.etechschoolbus.util;

import com.prirovik.etechschoolbus.DashboardActivity;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Webservice extends Thread {
	public String url;
	public Object output = "";
	public Integer usrId = 0;

	/**
	 * Function to Call Webservice
	 * 
	 * @param url
	 */
	public Webservice(String url) {
		usrId = DashboardActivity.usrId;
		this.url = url + "&USER_ID=" + usrId + "&APP_NAME=eTechSchoolBusV2";
	}

	/**
	 * Function to Get Response String from Web service URL
	 * 
	 * @return
	 */
	public Object callRestfulWebService() {

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		String responseBody;

		BasicResponseHandler responseHandler = new BasicResponseHandler();
		try {
			// BasicResponseHandler returns the body only for status codes below 300 and throws
			// otherwise, so HTTP errors also reach the catch and end as an empty string.
			responseBody = client.execute(get, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			responseBody = null;
		}
		client.getConnectionManager().shutdown();
		if (responseBody == null) {
			return "";
		} else {
			return responseBody;
		}

	}

	@Override
	public void run() {

		output = callRestfulWebService();
		super.run();

	}

}
