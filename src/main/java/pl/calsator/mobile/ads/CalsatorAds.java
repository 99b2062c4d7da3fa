/*
 * Downloads a JSON list of ads in the background, caches up to three of their images as PNG files,
 * and records each ad's title, link and image path in a metadata file in the cache directory.
 * getAd later reads that metadata file and picks one entry at random. showAd then opens
 * CalsatorAdActivity with that entry after a short delay. The metadata file and the image files in
 * the cache directory are the only link between the download step and the display step, so getAd
 * returns ads only after doInBackground has stored some.
 */
package pl.calsator.mobile.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.learning.app.CalsatorAdActivity;
import pl.calsator.portal.tools.Tools;

public class CalsatorAds extends AsyncTask<Void, Void, Void> {

	private static final String username = "YOUR_USERNAME";
	private static final String password = "YOUR_PASSWORD";
	private static final String index = "index.json";
	/**
	 * Delay in milliseconds before showAd opens the ad screen.
	 */
	private static final int ad_delay = 1500;
	/**
	 * Most ads that doInBackground downloads and records per refresh.
	 */
	private static final int ad_limit = 3;
	private static String META_FILE_NAME = "ad_meta";
	private String adUrl;
	private Activity activity;

	public CalsatorAds(Activity activity) {
		this.activity = activity;
		// Base URL; both the index file name and each ad's image path are appended to it.
		adUrl = activity.getResources().getString(R.string.calsator_ads_url);
	}

	public static MetaDataModel getAd(Context context) {
		List<MetaDataModel> dataModels = new ArrayList<MetaDataModel>();
		File mfile = new File(context.getCacheDir(), META_FILE_NAME);
		try {
			FileInputStream fis = new FileInputStream(mfile);
			BufferedReader buffer = new BufferedReader(
					new InputStreamReader(fis));
			String line;
			while ((line = buffer.readLine()) != null) {

				String[] fields = line.split(";");
				MetaDataModel m = new MetaDataModel(fields[0], fields[1], fields[2]);
				dataModels.add(m);
			}
			buffer.close();
		} catch (Exception e) {
			Log.e("CalsatorAds", e.getMessage());
		}
		// A missing or empty metadata file leaves the list empty, so callers get null and must
		// handle having no ad.
		if (dataModels.size() == 0) {
			return null;
		}
		// With three stored lines, nextInt(3) returns 0, 1 or 2, so each entry has an equal
		// chance.
		int ad_index = new Random().nextInt(dataModels.size());
		return dataModels.get(ad_index);
	}

	public static void showAd(Context context, MetaDataModel ad) {
		Handler handle = new Handler();
		// A Handler made with no arguments uses the calling thread's Looper, so showAd must be
		// called on a thread that has one, such as the UI thread.
		handle.postDelayed(CalsatorAds.showCalsatorAd(context, ad), ad_delay);
	}

	private static Runnable showCalsatorAd(final Context context,
			final MetaDataModel ad) {
		return new Runnable() {

			@Override
			public void run() {

				Intent i = new Intent(context, CalsatorAdActivity.class);
				i.putExtra(CalsatorAdActivity.AD_IMAGE_LOCATION,
						ad.getImageLocation());
				i.putExtra(CalsatorAdActivity.AD_TITLE, ad.getTitle());
				i.putExtra(CalsatorAdActivity.AD_URL, ad.getUrl());
				context.startActivity(i);

			}

		};
	}

	private String authString() {
		// Basic authentication header value
		byte[] encodedAuthorisation = Base64.encode(
				(username + ":" + password).getBytes(), Base64.NO_WRAP);
		return "Basic " + new String(encodedAuthorisation);
	}

	private HttpHeaders createHeaders() {
		return new HttpHeaders() {
			{
				set("Authorization", authString());
			}
		};
	}

	@Override
	protected Void doInBackground(Void... params) {

		// With no connection the method returns before the cleanup below, so the ads cached
		// earlier remain available.
		if(!Tools.isConnected(activity)){return null;}
		try {

			File[] cached_files = activity.getCacheDir().listFiles();
            for(File cached_file:cached_files){
                // The metadata file name also starts with the same prefix, so this loop removes
                // the old images and the old metadata before the new download.
                if(cached_file.getName().startsWith("ad_")){
                    cached_file.delete();
                }
            }

			RestTemplate restTemplate = new RestTemplate();
			// Adds a JSON converter so the response body can be read as an AdModel array.
			restTemplate.getMessageConverters().add(
					new MappingJackson2HttpMessageConverter());

			// Populate the Object Array with the data from the REST call.
			ResponseEntity<AdModel[]> entity = restTemplate.exchange(adUrl +
                            index, HttpMethod.GET, new HttpEntity<Object>(createHeaders()),
                    AdModel[].class);
			AdModel[] response = entity.getBody();
			if(!activity.getCacheDir().exists()){
				activity.getCacheDir().mkdirs();
			}
			File mfile = new File(activity.getCacheDir(), META_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(mfile);
			// With five ads in the response, only indexes 0 to 2 are handled, which produces the
			// files ad_0 to ad_2.
			for (int i = 0; i < response.length && i < ad_limit ; i++) {
				try {
					URL url = new URL(adUrl + response[i].getImage());
					URLConnection conn = url.openConnection();
					conn.setRequestProperty("Authorization", authString());
					InputStream input = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					input.close();
					// The prefix lets the next refresh find and delete this image in the cleanup
					// loop.
					File file = new File(activity.getCacheDir(),"ad_"+i);
					OutputStream outputStream = new FileOutputStream(file);
					try {
						bitmap.compress(CompressFormat.PNG, 85, outputStream);
					} finally {
						outputStream.close();
					}
					PrintStream ps = new PrintStream(fos);
					// Each line holds title, link and image path in the same order that getAd
					// reads them with split.
					ps.print(response[i].getTitle() +";"+ response[i].getUrl() +";"+file.getAbsolutePath()+"\n");
					file.deleteOnExit();
				} catch (Exception e) {
					// A failed ad is logged and skipped, and no metadata line is written for it.
					Log.e("CalsatorAds", e.getMessage(),e);
				}
			}
			fos.close();
            mfile.deleteOnExit();
		} catch (Exception e) {
			Log.e("CalsatorAds", e.getMessage(),e);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Void result) {
	}
}
