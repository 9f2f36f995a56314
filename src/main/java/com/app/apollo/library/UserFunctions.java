/*
 * Builds request parameter lists for remote endpoints and hands each one, with its URL, to a
 * single shared JSONParser, returning the JSONObject it gives back. Every request carries a "tag"
 * pair naming the operation. That pair matters because several methods share one URL: the
 * notification check and the news list use the notification URL, and the city, clinic and branch
 * lists all use the clinics URL, so only the tag tells them apart. Form fields are passed on
 * exactly as given, with no checks here.
 */
package com.app.apollo.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

	/**
	 * Created once per UserFunctions instance and reused by every request method.
	 */
	private JSONParser jsonParser;

	private static String makeappURL = "https://www.clinicapp.example/android/makeapp.php";
	private static String askexpertURL = "https://www.clinicapp.example/android/askexpert.php";
	private static String notificationURL = "http://www.clinicapp.example/android/notification.php";
	private static String clinicURL = "http://www.clinicapp.example/android/clinics.php";
	private static String serviceURL = "http://www.clinicapp.example/android/services.php";

	/**
	 * Each of these strings is sent as the "tag" value, so changing one changes which operation
	 * the request names.
	 */
	private static String makeapp_tag = "MakeApp";
	private static String askexpert_tag = "AskExpert";
	private static String notification_tag = "Notification";
	private static String news_tag = "NewsList";
	private static String city_tag = "CityList";
	private static String clinic_tag = "ClinicList";
	private static String branch_tag = "BranchList";
	private static String service_tag = "ServiceDetail";

	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	public JSONObject makeApp(Context context, String name, String gender,
			String age, String phone, String email, String appdate,
			String apptime, String city, String branch, String complaint) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The tag goes first, followed by the ten booking fields in a fixed order. The date and
		// time are sent as the caller formatted them and are not parsed here.
		params.add(new BasicNameValuePair("tag", makeapp_tag));

		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("gender", gender));
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("appdate", appdate));
		params.add(new BasicNameValuePair("apptime", apptime));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("branch", branch));
		params.add(new BasicNameValuePair("complaint", complaint));

		return jsonParser.getJSONFromUrl(makeappURL, params);
	}

	public JSONObject askAnExpert(Context context, String name, String phone,
			String email, String query, String dontshare) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The dontshare value is sent as whatever string the caller supplies.
		params.add(new BasicNameValuePair("tag", askexpert_tag));

		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("query", query));
		params.add(new BasicNameValuePair("dontshare", dontshare));

		return jsonParser.getJSONFromUrl(askexpertURL, params);
	}

	public JSONObject isNewNotification(Context context, int newscount) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", notification_tag));

		// The count is sent as decimal text, so 7 becomes "7".
		params.add(new BasicNameValuePair("newscount", Integer
				.toString(newscount)));

		return jsonParser.getJSONFromUrl(notificationURL, params);
	}

	// Get All News
	public JSONObject getNewsArray() {
		// Uses the same URL as isNewNotification and differs from it only in the tag, with no
		// count sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", news_tag));
		// getting JSON String from URL
		return jsonParser.getJSONFromUrl(notificationURL, params);
	}

	// Get All City List
	public JSONObject getCityArray() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the tag is sent, and it alone separates this request from the clinic and branch
		// requests on the same URL.
		params.add(new BasicNameValuePair("tag", city_tag));
		// getting JSON String from URL
		return jsonParser.getJSONFromUrl(clinicURL, params);
	}

	// Get Clinic list of a City
	public JSONObject getClinicList(String cityname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", clinic_tag));
		// Adds the city under the name "cityname", the one extra pair that separates this from the
		// city-list request.
		params.add(new BasicNameValuePair("cityname", cityname));
		// getting JSON String from URL
		return jsonParser.getJSONFromUrl(clinicURL, params);
	}

	// Get List of City Branches
	public JSONObject getBranches() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Unlike getClinicList, this sends no city, so the request carries only the tag.
		params.add(new BasicNameValuePair("tag", branch_tag));
		// getting JSON String from URL
		return jsonParser.getJSONFromUrl(clinicURL, params);
	}

	// Get Detail of a Service
	public JSONObject getServiceDetail(String servicename) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", service_tag));
		// The only request sent to the services URL, carrying the service name after the tag.
		params.add(new BasicNameValuePair("servicename", servicename));
		// getting JSON String from URL
		return jsonParser.getJSONFromUrl(serviceURL, params);
	}
}
