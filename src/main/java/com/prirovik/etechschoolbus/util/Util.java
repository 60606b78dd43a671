/*
 * Builds GET URLs for the tracking backend's endpoints and returns the responses as raw strings or
 * parsed JSON. Each method appends its path and query to strMainUrl, hands the URL to a new
 * Webservice thread, starts it, waits at most 30 seconds with join, and then reads the thread's
 * output field. Integer arguments are inserted with String.valueOf, while free-text arguments are
 * URL-encoded. Methods returning String pass the body back as it is, with an empty string when the
 * request failed or did not finish in time. Methods returning JSON parse that body and return null
 * when it does not have the expected shape.
 */
package com.prirovik.etechschoolbus.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
	/**
	 * Base URL ending in a slash, with every endpoint path appended directly to it. It is read
	 * from the webservice.url system property each time a Util is constructed.
	 */
	private String strMainUrl = System.getProperty("webservice.url", "http://203.0.113.10/webservices/");
	private boolean isDemoVersion = false;

	/**
	 * Percent-encodes one query value as UTF-8; for example "a b&c" becomes "a+b%26c". A null
	 * value returns null, which string concatenation then writes into the URL as the text null.
	 * Every Java platform supports UTF-8, so the checked exception is only rewrapped, and callers
	 * need no throws clause.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This function call mobile device token validation Service
	 * 
	 * @param token
	 *            Input mobile device token
	 * @return
	 */
	public String authenticateToken(String token) {
		// The query already starts with ?, and Webservice relies on that because its constructor
		// appends &USER_ID and &APP_NAME.
		Webservice webservice = new Webservice(strMainUrl + "vehicleTracker/validateToken?token=" + encodeParam(token));
		webservice.start();
		try {
			// join returns after 30 seconds even if the request is still running. In that case
			// output still holds its initial empty string unless the thread has just stored a
			// result, so an empty string is normally what the caller receives.
			webservice.join(30000);
		} catch (InterruptedException e) {

			// An interrupt is only logged, and the interrupt flag stays cleared. The method then
			// goes on to read output, whatever state the request is in.
			e.printStackTrace();
		}
		// output is declared as Object, so toString gives the response body, or an empty string
		// when the call failed.
		return webservice.output.toString();
	}

	/**
	 * This function call User Authentication Service
	 * 
	 * @param userName
	 *            Input userName
	 * @param password
	 *            Input password
	 * @return
	 */
	public String authenticateUser(String userName, String password) {
		// Both credentials are URL-encoded, so characters such as & or = in a password cannot
		// split the query. A null name or password is sent as the text null.
		Webservice webservice = new Webservice(strMainUrl + "users/authenticateAndroidUser?"  + "pwd=" + encodeParam(password) + "&usrName=" + encodeParam(userName));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	/**
	 * Same flow as authenticateUser but against a different endpoint; the raw reply text is
	 * returned for the caller to interpret.
	 */
	public String authenticateZicomUser(String userName, String password) {
		Webservice webservice = new Webservice(strMainUrl + "users/authenticateZicomUser?" + "pwd=" + encodeParam(password) + "&usrName=" + encodeParam(userName));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	/**
	 * This function call live data GPS tracking Service
	 * 
	 * @param token
	 *            mobile device token
	 * @return
	 */
	public JSONArray getTokenLiveData(String token) {

		Webservice webservice = new Webservice(strMainUrl + "vehicleTracker/vehicleDataByToken?token=" + encodeParam(token));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		try {
			// The body is expected to be a JSON array whose second element, at index 1, is an
			// object holding a data array; for example [{...},{"data":[...]}] yields the inner
			// array.
			JSONArray jaOutput = new JSONArray(webservice.output.toString());
			return jaOutput.getJSONObject(1).getJSONArray("data");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This function call for Complete Live Data Service
	 * 
	 * @param orgId
	 *            Organization Id
	 * @param depId
	 *            Department Id
	 * @return
	 */
	public JSONArray getLiveData(Integer orgId, Integer depId) {
		// String.valueOf on a null Integer gives "null", so a missing id is sent as that literal
		// text instead of failing here.
		String strOrgId = String.valueOf(orgId);
		String strDepId = String.valueOf(depId);

		Webservice webservice = new Webservice(strMainUrl + "gpstransactionLive/getAllDataForZicom?orgId=" + strOrgId + "&depId=" + strDepId);
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			// Unlike getTokenLiveData, this endpoint returns a JSON object with the data array at
			// its top level.
			JSONObject jobOutput = new JSONObject(webservice.output.toString());
			return jobOutput.getJSONArray("data");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This function call for RASID specific detailed Live Service
	 * 
	 * @param rasId
	 *            Rasid
	 * @return
	 */
	public JSONObject getLiveDataForRasId(Integer rasId) {
		String strRasId = String.valueOf(rasId);

		Webservice webservice = new Webservice(strMainUrl + "gpstransactionLive/getAllDataForAssetV2?rasId=" + strRasId);
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		try {
			// The whole response object is returned. An empty or non-JSON body makes the
			// constructor throw, and the method then returns null.
			return new JSONObject(webservice.output.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This function call for Vehicle Number specific latest location Service
	 * 
	 * @param vehicleNumber
	 * @return
	 */
	public JSONObject getLiveDataForVehicle(String vehicleNumber) {
		Webservice webservice;
		try {
			// Encodes the text directly; for example "AB 12 3" becomes "AB+12+3". Unlike
			// encodeParam, a null number throws NullPointerException here, and the outer catch
			// turns it into a null result.
			vehicleNumber = URLEncoder.encode(vehicleNumber, "UTF-8");
			webservice = new Webservice(strMainUrl + "vehicle/getLatestLocation?veh=" + vehicleNumber);
			webservice.start();

			try {
				webservice.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				return new JSONObject(webservice.output.toString());
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Overload keyed by numeric vehicle id. It follows the same flow and null-on-failure rule as
	 * the String version, but needs no encoding.
	 */
	public JSONObject getLiveDataForVehicle(Integer vehId) {
		Webservice webservice;
		try {
			String strVehId = String.valueOf(vehId);
			webservice = new Webservice(strMainUrl + "vehicle/getLatestLocationByVehId?vehId=" + strVehId);
			webservice.start();

			try {
				webservice.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				return new JSONObject(webservice.output.toString());
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public String getStudentRemarks(Integer org, Integer ins, Integer ayr, Integer id, String usrRole) {
		String strOrgId = String.valueOf(org);
		String strInsId = String.valueOf(ins);
		String strIdId = String.valueOf(id);
		String strAyrId = String.valueOf(ayr);
		// The parameter order differs from the query order: ayr is the third parameter but is sent
		// after id, just before usrRole.
		Webservice webservice = new Webservice(strMainUrl + "disciplinaryAction/getActions?org=" + strOrgId + "&ins=" + strInsId + "&id=" + strIdId + "&ayr=" + strAyrId
				+ "&usrRole=" + encodeParam(usrRole));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	/**
	 * This function call to set Android Device Id Service
	 * 
	 * @param usr
	 *            User Id
	 * @param androidId
	 *            Android Device Id
	 * @return
	 */
	public String setAndroidRegId(Integer usr, String androidId) {
		String strusr = String.valueOf(usr);
		// Only the free-text device id is URL-encoded; the numeric user id goes in through
		// String.valueOf.
		Webservice webservice = new Webservice(strMainUrl + "users/setAndroidRegId?usr=" + strusr + "&androidId=" + encodeParam(androidId));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}
	
	public String setFcmRegId(Integer usr, String androidId) {
		String strusr = String.valueOf(usr);
		// Same pattern as setAndroidRegId but against a different registration endpoint; the
		// server's reply text is returned unchanged.
		Webservice webservice = new Webservice(strMainUrl + "users/seteTechSchoolBusFcmAndroidId?usr=" + strusr + "&androidId=" + encodeParam(androidId));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	/**
	 * This function call to get All Route Names Service
	 * 
	 * @param org
	 *            Organization Id
	 * @param dep
	 *            Department Id
	 * @return
	 */
	public String getAllRoutes(Integer org, Integer dep) {
		String strOrg = String.valueOf(org);
		String strDep = String.valueOf(dep);
		// Parsing the result is left to the caller, which must also handle the empty string
		// returned on timeout or failure.
		Webservice webservice = new Webservice(strMainUrl + "geofence/getRoutesForZicom?org=" + strOrg + "&dep=" + strDep);
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	public String getRoutesForAsset(Integer org, Integer dep, Integer ras) {
		String strOrg = String.valueOf(org);
		String strDep = String.valueOf(dep);
		String strRas = String.valueOf(ras);
		// Same lookup as getAllRoutes, with the ras id added to the query as a third filter.
		Webservice webservice = new Webservice(strMainUrl + "geofence/getRoutesForAsset?org=" + strOrg + "&dep=" + strDep + "&ras=" + strRas);
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	/**
	 * This function call to get Associated Route Name by Vehicle Number Service
	 * 
	 * @param veh
	 *            Vehicle Number
	 * @return
	 */
	public String getAssociatedRoutesByVehNumber(String veh) {
		Webservice webservice;
		try {
			// A null veh makes encode throw, so the method logs the error and returns null. Most
			// other String-returning methods here return an empty string on failure instead.
			veh = URLEncoder.encode(veh, "UTF-8");
			webservice = new Webservice(strMainUrl + "vehicle/getAssociatedRoutes?veh=" + veh);
		
			webservice.start();
			try {
				webservice.join(30000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			return webservice.output.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * This function call to get Associated Route Details by Asset Id Service
	 * 
	 * @param rasId
	 *            Asset Id
	 * @return
	 */
	public String getAssociatedRouteByAsset(Integer rasId) {
		// Any exception while building, starting or reading the request is logged and turned into
		// a null result.
		try {
			String strRasId = String.valueOf(rasId);
			Webservice webservice = new Webservice(strMainUrl + "rfidAsset/getAssociatedRoute?rasId=" + strRasId);
			webservice.start();
			try {
				webservice.join(30000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			return webservice.output.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getPOIS(Integer org, Integer dep, Integer geg) {
		String strOrg = String.valueOf(org);
		String strDep = String.valueOf(dep);
		String strGeg = String.valueOf(geg);

		// geg is sent as a third filter next to org and dep, and null ids are sent as the text
		// null.
		Webservice webservice = new Webservice(strMainUrl + "geofence/getPois?org=" + strOrg + "&dep=" + strDep + "&geg=" + strGeg);
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	public String getSmsHistory(Integer rasId, Integer maxResults) {
		String strRas = String.valueOf(rasId);
		String strResults = String.valueOf(maxResults);
		// maxResults gets no range check here, so zero or negative values are sent to the server
		// as they are.
		Webservice webservice = new Webservice(strMainUrl + "alertSystem/getMySms?ras=" + strRas + "&maxResults=" + strResults);
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return webservice.output.toString();
	}

	public String getNotificationHistory(Integer usr, Integer maxResults, String usrRasFlag) {
		String strUsr = String.valueOf(usr);
		String strResults = String.valueOf(maxResults);
		// Only usrRasFlag is free text and is therefore encoded; the two numeric ids go in through
		// String.valueOf.
		Webservice webservice = new Webservice(strMainUrl + "alertSystem/getNotificationsDataV2?usr=" + strUsr + "&maxResults=" + strResults + "&usrRasFlag=" + encodeParam(usrRasFlag));
		webservice.start();
		try {
			webservice.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return webservice.output.toString();
	}
}
