/*
 * Starts network requests through GetDataTask after first checking connectivity. Each connect
 * overload takes a caller (an Activity, or a Fragment whose activity is used), a tag that is
 * passed to the task, the URL, an optional body and the callback interface. When offline, no task
 * is built and the callback hears isNetWorkAvailable(false); when the URL does not parse, it hears
 * response(null). Otherwise the task runs with the encoded URL and a body string, which is empty
 * when there is none.
 */
package com.evtadex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class ApiConnection
{

	/**
	 * Holds the task of the latest connect call; each call replaces it, so only the most recent
	 * one stays reachable here.
	 */
	GetDataTask dataTask;
	public ApiConnection()
	{

	}
	public void connect(Activity activity,String apiTag,String url,String jsonString,final ApiCallInterface responseInterface) 
	{

		if (isOnline(activity)) 
		{
				dataTask=new GetDataTask(activity,responseInterface,apiTag);
			try {
				// Only spaces are percent-encoded before parsing; any other illegal character
				// throws URISyntaxException and the interface hears response(null).
				URI uri = new URI(url.replace(" ", "%20"));
				dataTask.execute(uri.toString(),jsonString);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				responseInterface.response(null);
			}

		}
		else
		{
			responseInterface.isNetWorkAvailable(false);
		}
	}

	/**
	 * The JSONObject goes into the task's constructor instead, and the body slot of execute gets
	 * an empty string.
	 */
	public void connect(Activity activity,String apiTag,String url,JSONObject jsonBody,final ApiCallInterface responseInterface)
	{

		if (isOnline(activity))
		{
			dataTask=new GetDataTask(activity,responseInterface,apiTag,jsonBody);
			try {
				// For example "?q=red car" becomes "?q=red%20car" before parsing.
				URI uri = new URI(url.replace(" ", "%20"));
				dataTask.execute(uri.toString(),"");
			} catch (URISyntaxException e) {
				e.printStackTrace();
				responseInterface.response(null);
			}

		}
		else
		{
			responseInterface.isNetWorkAvailable(false);
		}
	}

	public void connect(Activity activity,String apiTag,String url,final ApiCallInterface responseInterface) 
	{

		if (isOnline(activity)) 
		{
			dataTask=new GetDataTask(activity,responseInterface,apiTag);
			try 
			{
				URI uri = new URI(url.replace(" ", "%20"));
				dataTask.execute(uri.toString(),"");
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
				responseInterface.response(null);
			}

		}
		else
		{
			responseInterface.isNetWorkAvailable(false);
		}
	}

	@SuppressLint("NewApi") 
	public void connect(Fragment fragment,String apiTag,String url,String jsonString,final ApiCallInterface responseInterface)
	{

		// A Fragment caller is resolved to its host activity for both the connectivity check and
		// the task; a detached fragment gives null, which isOnline reports as offline.
		if (isOnline(fragment.getActivity())) 
		{
			dataTask=new GetDataTask(fragment.getActivity(),responseInterface,apiTag);
			try {
				URI uri = new URI(url.replace(" ", "%20"));
				dataTask.execute(uri.toString(),jsonString);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				responseInterface.response(null);
			}

		}
		else
		{
			responseInterface.isNetWorkAvailable(false);
		}
	}

	@SuppressLint("NewApi") 
	public void connect(Fragment fragment,String apiTag,String url,final ApiCallInterface responseInterface) 
	{

		if (isOnline(fragment.getActivity())) 
		{
			dataTask=new GetDataTask(fragment.getActivity(),responseInterface,apiTag);
			try {
				URI uri = new URI(url.replace(" ", "%20"));
				dataTask.execute(uri.toString(),"");
			} catch (URISyntaxException e) {
				e.printStackTrace();
				responseInterface.response(null);
			}

		}
		else
		{
			responseInterface.isNetWorkAvailable(false);
		}
	}

	/**
	 * Returns false when the service is missing, when there is no active network (the null network
	 * info throws inside the try), or on any other exception.
	 */
	public boolean isOnline(Activity activity)
	{
		try 
		{
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm!=null)
			{
				return cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
			else
			{
				return false;
			}
		} 
		catch (Exception e) {
		}
		return false;
	}
}
