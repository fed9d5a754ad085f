/*
 * Performs blocking HTTP GET or POST requests and returns the whole response body as one string.
 * makeServiceCall maps the GET/POST constants to a method name and delegates to executePost, which
 * serves both methods. getQuery builds the form-encoded body for POST. Every failure is logged and
 * answered with the static response field.
 */
package catalog.ccavenue_utils;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class ServiceHandler 
{
	 /**
	  * Starts as null and is returned on every exception. The local StringBuffer in executePost
	  * has the same name and shadows it, so a successful read never changes this field.
	  */
	 static String response = null;
	    public final static int GET = 1;
	    public final static int POST = 2;
	 
	    /**
	     * Making service call
	     * @serviceURL - url to make request
	     * @serviceParams - list of POST params or null for GET request
	     * @serviceType - GET or POST
	     * @return - response all as string 
	     * */
	    public String makeServiceCall(String serviceURL, int serviceType) {
	        return makeServiceCall(serviceURL, serviceType, null);
	    }
	 
	    public String makeServiceCall(String serviceURL, int serviceType, List<Pair> serviceParams) {
	    	// Any serviceType other than GET, including unknown values, is sent as POST.
	    	return executePost(serviceURL,serviceParams, serviceType == GET ? "GET" : "POST");
	    }

		public String executePost(String targetURL, List<Pair> serviceParams, String method) {
			HttpURLConnection connection = null;
			try {
				// Create connection
				URL url = new URL(targetURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(method);
				connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				// Only POST writes a body. A POST with a null params list throws inside getQuery
				// and ends in the exception fallback.
				if(method.equalsIgnoreCase("POST")){
					connection.setDoOutput(true);
					
			
					// Send request
					DataOutputStream wr = new DataOutputStream(
							connection.getOutputStream());
					wr.writeBytes(getQuery(serviceParams));
					wr.flush();
					wr.close();
				}

				// Get Response
				InputStream is = connection.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				String line;
				StringBuffer response = new StringBuffer();
				// readLine strips line terminators, so a carriage return follows each line: a body
				// of "a\nb" comes back as "a\rb\r".
				while ((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\r');
				}
				rd.close();
				return response.toString();

			} catch (ConnectException e) {
				e.printStackTrace();
				return response;
			} catch (IOException e) {
				e.printStackTrace();
				return response;
			} catch (Exception e) {

				e.printStackTrace();
				return response;

			} finally {

				// Runs on success and on failure, after the body has been read or the exception
				// handled.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}


		/**
		 * Joins pairs as URL-encoded key=value separated by &, so (name, A B) and (x, 1) give
		 * name=A+B&x=1. An empty list yields an empty body.
		 */
		private String getQuery(List<Pair> params) throws UnsupportedEncodingException
		{
		    StringBuilder result = new StringBuilder();
		    boolean first = true;
				
		    Iterator<Pair> iter = params.iterator();
		    
		    while(iter.hasNext())
		    {
		    	Pair pair = iter.next();
		        if (first)
		            first = false;
		        else
		            result.append("&");
		 
		        result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
		        result.append("=");
		        result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		    }
		    
		    return result.toString();
		}
	    
	}
