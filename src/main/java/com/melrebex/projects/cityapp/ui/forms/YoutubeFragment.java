package com.melrebex.projects.cityapp.ui.forms;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import info.cityapp.salzburg.R;

import java.util.Locale;

/**
 * Plays a YouTube link inside the story tab of a POI: the YouTube embedded player in a WebView.
 */
public class YoutubeFragment extends Fragment {

	private static final String TAG = "YoutubeFragment";
	private static final String ARG_URL = "youtubeurl";
	private static final String YOUTUBE_BASE_URL = "https://www.youtube.com";

	private WebView player = null;

	public static YoutubeFragment newInstance(String youtubeUrl) {
		YoutubeFragment fragment = new YoutubeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, youtubeUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.youtubefragment, container, false);
			player = (WebView) view.findViewById(R.id.youTubePlayerFragment);
			String url = (getArguments() != null) ? getArguments().getString(ARG_URL) : null;
			if (player != null && url != null) {
				player.getSettings().setJavaScriptEnabled(true);
				// HTML5 video in a WebView plays only with a chrome client
				player.setWebChromeClient(new WebChromeClient());
				player.loadDataWithBaseURL(YOUTUBE_BASE_URL, getHtmlForPlayer(getEmbedUrl(url)), "text/html", "utf-8", null);
			}
		} catch (Exception ex) {
			Log.e(TAG, "onCreateView() Exception=" + ex.getMessage());
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (player != null)
			player.onResume();
	}

	/** Stops the playback when the story is left */
	@Override
	public void onPause() {
		if (player != null)
			player.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (player != null) {
			player.destroy();
			player = null;
		}
		super.onDestroyView();
	}

	/**
	 * The player address of a video link: youtu.be/ID, youtube.com/watch?v=ID and youtube.com/v/ID
	 * become youtube.com/embed/ID, played inline. Any other link is used as it is.
	 */
	private String getEmbedUrl(String url) {
		try {
			Uri uri = Uri.parse(url.trim());
			String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.US) : "";
			String id = null;
			if (host.endsWith("youtu.be")) {
				id = uri.getLastPathSegment();
			} else if (uri.getQueryParameter("v") != null) {
				id = uri.getQueryParameter("v");
			} else if (uri.getPathSegments().size() >= 2 &&
					(uri.getPathSegments().get(0).equals("v") || uri.getPathSegments().get(0).equals("embed"))) {
				id = uri.getPathSegments().get(1);
			}
			if (id != null && id.length() > 0)
				return YOUTUBE_BASE_URL + "/embed/" + id + "?playsinline=1";
		} catch (Exception ex) {
			Log.e(TAG, "getEmbedUrl() Exception=" + ex.getMessage());
		}
		return url;
	}

	/** Page with the player filling the width, 16:9 high */
	private String getHtmlForPlayer(String embedUrl) {
		return "<!DOCTYPE html><html><head>" +
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" +
				"<style type=\"text/css\">" +
				"html, body {margin:0px; padding:0px; background-color:#000000;} " +
				"iframe {width:100%; aspect-ratio:16/9; height:auto; border:0px;}" +
				"</style>" +
				"</head><body>" +
				"<iframe id=\"yt\" src=\"" + TextUtils.htmlEncode(embedUrl) + "\" frameborder=\"0\" allowfullscreen></iframe>" +
				"</body></html>";
	}
}
