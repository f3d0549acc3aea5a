package com.evtadex;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Runs one HTTP request off the main thread: execute(url, jsonString) with apiTag as the method.
 * A JSON body (the constructor's JSONObject, else a non-empty jsonString) is sent as the request
 * body; the reply's body, or null on any failure, reaches the interface on the main thread.
 */
public class GetDataTask extends AsyncTask<String, Void, String>
{
	ApiCallInterface responseInterface;
	String apiTag;
	JSONObject jsonBody;

	public GetDataTask(Activity activity,ApiCallInterface responseInterface,String apiTag)
	{
		this(activity,responseInterface,apiTag,null);
	}

	public GetDataTask(Activity activity,ApiCallInterface responseInterface,String apiTag,JSONObject jsonBody)
	{
		this.responseInterface=responseInterface;
		this.apiTag=apiTag;
		this.jsonBody=jsonBody;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			HttpURLConnection connection=(HttpURLConnection) new URL(params[0]).openConnection();
			// apiTag must be a method HttpURLConnection accepts, such as "GET" or "POST"; any
			// other throws, and the result is null.
			connection.setRequestMethod(apiTag);
			// With no JSONObject, params[1] must be passed; calling execute(url) alone throws here
			// and yields null.
			String body=jsonBody!=null?jsonBody.toString():params[1];
			if(body!=null && body.length()>0)
			{
				// Output must be enabled before getOutputStream, or it throws.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type","application/json");
				OutputStream out=connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// An error status makes getInputStream throw, so HTTP errors also reach the interface
			// as null.
			InputStream in=connection.getInputStream();
			ByteArrayOutputStream reply=new ByteArrayOutputStream();
			byte[] buffer=new byte[4096];
			for(int n;(n=in.read(buffer))>0;)
			{
				reply.write(buffer,0,n);
			}
			in.close();
			// An empty reply body gives "" rather than null.
			return reply.toString("UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Runs on the main thread, so the interface may touch views.
		responseInterface.response(result);
	}
}
