package org.cocos2dx.javascript;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fenvorio.rummyculture.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AppActivity extends Cocos2dxActivity {

	static String TAG;
	static AppActivity app;
	private static int webviewReloadCount = 0;
	private static String referralUrl;
	private static String referralText;


	public static void pushAppointmentsToCalender(String eventName, String eventInfo, String startDate, String tournamentId, String eventType) {

		try {

			// The key is eventType + tournamentId, so each event type for the same tournament is
			// tracked on its own. A stored non-zero event id means the event was already created.
			Long longValueForKey = SharedPreferenceUtil.getLongValueForKey(app.getApplicationContext(), eventType + tournamentId);
			if (longValueForKey != 0) {
				//event already there in calendar, no need to create.
				return;
			}

			eventInfo += " Click here: " + "https://invite.example/event";

			ContentValues event = new ContentValues();

			int calendarId = getCalendarId();

			String title = "CClub " + eventName + " Tourny";

			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.ORGANIZER, "CardClub");
			event.put(CalendarContract.Events.TITLE, title);

			final SpannableString s = new SpannableString(eventInfo);
			Linkify.addLinks(s, Linkify.WEB_URLS);

			event.put(CalendarContract.Events.DESCRIPTION, s.toString());
			// startDate must be epoch milliseconds as a decimal string. A non-numeric value throws
			// NumberFormatException, which the outer catch reports as CalendarEventError.
			Long startTime = Long.parseLong(startDate);
			event.put(CalendarContract.Events.DTSTART, startTime);
			// 5 * 60 * 1000 is 300,000 ms, so a start of 1,000,000 gives an end of 1,300,000.
			event.put(CalendarContract.Events.DTEND, startTime + (5 * 60 * 1000)); // 5 mins
			event.put(CalendarContract.Events.ALL_DAY, 0);
			event.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

			event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC/GMT +5:30");

			event.put(CalendarContract.Events.HAS_ALARM, 1); 

			String url = "content://com.android.calendar/events";

			Uri insert = app.getApplicationContext().getContentResolver().insert(Uri.parse(url), event);

			// The new row id is the last path segment of the returned URI. It is stored under the
			// same key below, so removeEventFromCalendar can delete it later.
			long eventId = Long.parseLong(insert.getLastPathSegment());
			
			boolean foundCreatedEvent = true;

			/*Start of initial event creation check*/
			
			Uri singleEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

			Cursor cursor = null;


			// The read-back query runs only on API 26 and above. On older versions cursor stays
			// null, foundCreatedEvent keeps its initial true, and the event counts as created.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

				cursor = app.getApplicationContext().getContentResolver().query(
											singleEventUri, null, null, null);

			}

			// Each row overwrites foundCreatedEvent, so only the last row's title decides the
			// result. A single-event URI yields at most one row.
			if (cursor != null && cursor.moveToFirst()) {

				do
				{
					String etitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));

					if(etitle.equals(title)) {
						System.out.println("GAME: Calendar Title matched");
					    foundCreatedEvent= true;
					}
					else
					{
						System.out.println("GAME: Calendar Title didn't matched");
						foundCreatedEvent= false;
					}
				}
				while(cursor.moveToNext());
			}
			/*End of initial event creation check*/

			if (!foundCreatedEvent)
			{
				System.out.println("GAME: Fail to create Calendar Event.");
				// Script evaluation is posted to the GL thread, the thread the Cocos2d-x JS engine
				// runs on.
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showEventCreatedStrip(\"" + "Failed to create calendar event." + "\",\"true\")");
					}
				});
				return;
			}

			System.out.println("GAME: Calendar Event Created Successfully.");

			ContentValues values = new ContentValues();
			values.put(CalendarContract.Reminders.EVENT_ID, eventId);
			// With the 5-minute event above, this alert fires 5 minutes before DTSTART.
			values.put(CalendarContract.Reminders.MINUTES, 5); // 5 mins before
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

			String remURL = "content://com.android.calendar/reminders";

			app.getApplicationContext().getContentResolver().insert(Uri.parse(remURL), values);

			// The id is recorded only after both inserts, so a failure earlier leaves the key
			// unset and a later call tries again.
			SharedPreferenceUtil.addNewKey(app.getApplicationContext(), eventType + tournamentId, eventId);

			// On the widget path, the widget callback replaces the strip. The flag is then cleared
			// so the next request shows the strip.
			if (accessCalendarFromWidget) {
				callWidgetFunction("gkCalendarPermissionCallback", "\"eventCreated\"");
				accessCalendarFromWidget = false;
			} else {
				String toastText = "Calendar Event Created!";

				if (eventType.equals("join"))
					toastText += " You will be notified before tournament starts";
				else
					toastText += " You will be notified before tournament registration starts";

				String finalToastText = toastText;
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The text sits inside a double-quoted JS string literal, so it must not
						// contain a double quote or a backslash.
						Cocos2dxJavascriptJavaBridge.evalString("webViewInterface.showEventCreatedStrip(\"" + finalToastText + "\")");
					}
				});
			}

			Context context = Cocos2dxActivity.getContext();
			String userId = SharedPreferenceUtil.getValueForKey(context, Constants.COOKIE_USER_ID);

			// Analytics failures are caught here, so the created event and its stored id are kept.
			// The error is reported as CalendarEventError.
			try {
				// Mixpanel event
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userId);
				jsonObject.put("brandId", "1");
				jsonObject.put("tournamentId", tournamentId);
				jsonObject.put("action", eventType);

				AppUtil.sendMixPanelEventWithData(app, jsonObject, "calendarSuccessfulEventCreated");

				// clever tap
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("userId", userId);
				map2.put("brandId", "1");
				map2.put("tournamentId", tournamentId);
				map2.put("action", eventType);

				AppUtil.cleverTapEventWithData("calendarSuccessfulEventCreated", map2, app);

				//Analytics
				GkAnalytics.sendAnalyticsEvent(app.getApplicationContext(), "calendarSuccessfulEventCreated", null, map2.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");

			} catch (Exception e) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", e.getMessage());
				AppUtil.sendMixPanelEventWithData(app, jsonObject, "CalendarEventError");
			}

		} catch (Exception exception) {
			System.out.println("GAME: Exception caught while creating android calendar event" + exception.getMessage());

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", exception.getMessage());
				AppUtil.sendMixPanelEventWithData(app, jsonObject, "CalendarEventError");
			} catch (Exception e) {
				System.out.println("GAME: Exception caught while sending event to mix panel" + e.getMessage());
			}
		}
	}

	private static void referralIntent(String type) {

		if (type.equals("image")) {
			// Share image
			target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					try {
						// The file name is the last '/'-separated segment of referralUrl, placed
						// in the public Downloads directory. An existing file of that name is
						// replaced.
						String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + referralUrl.split("/")[referralUrl.split("/").length - 1];
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						boolean isImg = false;
						try {
							if (!file.createNewFile()) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("fileCreation", "failed");
								AppUtil.sendNewRelicEventWithData("referralShareStatus", map);
								Log.d(TAG, "referral 3.3 file creation failed");
							} else {
								FileOutputStream ostream = null;

								ostream = new FileOutputStream(file);

								// Only names ending in ".jpg" or ".png", matched case-sensitively,
								// are encoded. Any other extension leaves isImg false and falls
								// back to text sharing.
								if (path.split("\\.").length > 0 && path.split("\\.")[path.split("\\.").length - 1].equals("jpg")) {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
									isImg = true;
								} else if (path.split("\\.").length > 0 && path.split("\\.")[path.split("\\.").length - 1].equals("png")) {
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
									isImg = true;
								} else {
									isImg = false;
								}

								ostream.flush();
								ostream.close();
							}
						} catch (IOException e) {
							// Every failure path in this callback falls back to sharing
							// referralText alone: an I/O error, an unsupported extension, any
							// exception, or a failed download.
							referralIntent("text");
						}
						if (isImg) {
							Log.d(TAG, "??? 3 path = " + path);
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

							shareIntent.putExtra(Intent.EXTRA_TEXT, referralText);
							shareIntent.setPackage("com.whatsapp");

							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(file.getAbsolutePath()));
							shareIntent.setType("image/*");

							if (AppUtil.isIntentResolverAvailable(app, shareIntent)) {
								app.startActivity(shareIntent);

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("type", "image");

								AppUtil.cleverTapEventWithData("AndroidReferralViaWhatsapp", map, app);
							} else {
								Toast.makeText(app, "Desired application is not installed", Toast.LENGTH_SHORT).show();
							}
						} else {
							referralIntent("text");
						}
					} catch (Exception mException) {
						referralIntent("text");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("errorOccured", mException.getMessage());
						AppUtil.sendNewRelicEventWithData("referralShareStatus", map);
						AppUtil.sendCrashlyticsException(mException, mException.getMessage());
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("imageDownload", "failed");
					AppUtil.sendNewRelicEventWithData("referralShareStatus", map);
					referralIntent("text");
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			// Picasso keeps only a weak reference to a Target, so the loader is stored in the
			// static field target to stay reachable until the download finishes.
			Picasso.with(app.getApplicationContext()).setLoggingEnabled(true);
			Picasso.with(app.getApplicationContext()).load(referralUrl).into(target);
		} else if (type.equals("text")) {
			// Share as text only
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

			shareIntent.putExtra(Intent.EXTRA_TEXT, referralText);
			shareIntent.setPackage("com.whatsapp");
			shareIntent.setType("text/*");

			if (AppUtil.isIntentResolverAvailable(app, shareIntent)) {
				app.startActivity(shareIntent);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "text");

				AppUtil.cleverTapEventWithData("AndroidReferralViaWhatsapp", map, app);
			} else {
				Toast.makeText(app, "Desired package is not installed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void removeEventFromCalendar(String eventId) {

		// The parameter is the tournament id. Only entries stored with eventType "join" are found,
		// matching the key written by pushAppointmentsToCalender.
		Long eventValInSharedPreferences = SharedPreferenceUtil.getLongValueForKey(app.getApplicationContext(), "join" + eventId);

		if (eventValInSharedPreferences != null && eventValInSharedPreferences != 0) {
			Uri deleteUri = null;

			deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(String.valueOf(eventValInSharedPreferences)));

			app.getApplicationContext().getContentResolver().delete(deleteUri, null, null);

			SharedPreferenceUtil.removeLongKey(app.getApplicationContext(), "join" + eventId);
		}

	}

	public static void removeInternetStatusOnWidgets(final boolean shouldNotifyBack, final boolean withDelay) {
		// Runs only when the status layout exists and is currently visible.
		if (app != null && m_internetStatusLayout != null && m_internetStatusLayout.getVisibility() == View.VISIBLE) {
			try {
				app.runOnUiThread(new Runnable() {
					public void run() {
						Animation animation = null;
						animation = AnimationUtils.loadAnimation(app, R.anim.push_up_out);

						if (withDelay)
							animation.setStartOffset(2000L);

						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								m_internetStatusText.setVisibility(View.GONE);
								m_internetStatusStripGrey.setVisibility(View.GONE);
								m_internetStatusStripGreen.setVisibility(View.GONE);
								m_internetStatusLayout.setVisibility(View.GONE);
								tickImage.setVisibility(View.GONE);
								errorImage.setVisibility(View.GONE);

								// The back-online message is shown only after the hide animation
								// has ended.
								if (shouldNotifyBack)
									showInternetStatusOnWidgets(Constants.INTERNET_BACK_MESSAGE, true, false);

							}
						});
						m_internetStatusLayout.startAnimation(animation);
					}
				});
			} catch (Exception exception) {
				AppUtil.sendCrashlyticsException(exception, "Exception in removeInternetStatusOnWidgets");
			}
		}
	}

	public static void removeValueFromNativeStorage(String key) {
		SharedPreferenceUtil.removeKey(app.getApplicationContext(), key);
	}


	public static void removeWebView() {
		webViewType = 0;
		// The script is held in a static field that the UI-thread runnable reads. On API 19+ the
		// layout is removed from the evaluation callback. On older versions it is removed right
		// after loadUrl.
		toBeEvaluatedJavascript = "javascript: gkCloseRightSideBar();";

		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						webView.evaluateJavascript(toBeEvaluatedJavascript, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								System.out.println(s);
								removeWebViewAndReload(R.anim.push_right_out);
							}
						});
					} else {
						webView.loadUrl(toBeEvaluatedJavascript);
						removeWebViewAndReload(R.anim.push_right_out);
					}

				} catch (Exception exception) {
					// Any exception still removes the layout.
					removeWebViewAndReload(R.anim.push_right_out);

					AppUtil.sendCrashlyticsException(exception, "Exception in removeWebview ");
				}
			}
		});
	}

	public static void removeWebViewAndReload(int animationId)
	{
		callCocos("webViewInterface.removeOverLay()");

		AppUtil.hideSoftKeyboard(Cocos2dxHelper.getActivity(), webView);

		// The overlay removal and keyboard hide above run even when the layout is already hidden.
		if (m_webLayout.getVisibility() != View.VISIBLE)
			return;

		Animation animationRight = AnimationUtils.loadAnimation(app, animationId);
		m_webLayout.startAnimation(animationRight);
		isWebViewShown = false;

		// remove internet status strip on web view removal
		removeInternetStatusOnWidgets(false, false);

		m_webLayout.setVisibility(View.GONE);
		// If the web view shows a page other than widgetUrl, it is pointed back at widgetUrl and
		// webViewUrlLoading is set to ";".
		if (widgetUrl != null && !widgetUrl.equals(currentUrl) && webView != null) {
			webView.loadUrl(widgetUrl);
			webViewUrlLoading = ";";
		}
	}

	public static String saveImage(Bitmap finalBitmap) {
		String path = "";
		// The name has minute resolution, so two captures in the same minute get the same file
		// name.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
		String imageFileName = "MI_"+ timeStamp + ".png";
		String isScreenShotGenerated = "Failed";

		// On API 29+ the image goes through MediaStore with IS_PENDING set while it is written.
		// The returned path is the app-specific copy under "Report", not the gallery entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.IS_PENDING, true);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);

			ContentResolver resolver = RummyApplication.context.getContentResolver();
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				try {
					File imageFile = new File(app.getExternalFilesDir("Report"), imageFileName);
					saveImageToStream(finalBitmap, new FileOutputStream(imageFile));
					path = imageFile.getAbsolutePath();
					saveImageToStream(finalBitmap, resolver.openOutputStream(uri));
					// the image is written, so it is no longer pending
					values.put(MediaStore.Images.Media.IS_PENDING, false);
					// IS_PENDING is cleared only after both copies have been written.
					resolver.update(uri, values, null, null);
					isScreenShotGenerated = "Successful";
				} catch (FileNotFoundException e) {
					Log.e(TAG, "screenshot error while saving Report image to MediaStore");
					e.printStackTrace();
					values.put(MediaStore.Images.Media.IS_PENDING, false);
					resolver.delete(uri, null, null);
				}
				values.put(MediaStore.Images.Media.IS_PENDING, false);
			} else {
				Log.e(TAG, "screenshot error while saving Report image to MediaStore :: uri is null");
			}
		} else {
			// Before API 29 the file is written straight into public Pictures and registered
			// through the DATA column.
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			File image = new File(storageDir.toString(), imageFileName);

			try {
				saveImageToStream(finalBitmap, new FileOutputStream(image));
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

				RummyApplication.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				path = image.getPath();
				isScreenShotGenerated = "Successful";
			} catch (FileNotFoundException e) {
				Log.e(TAG, "screenshot error while saving Report image to FileOutputStream");
				e.printStackTrace();
			}
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Permission", "Granted");
			jsonObject.put("Screenshot", isScreenShotGenerated);
			AppUtil.sendMixPanelEventWithData(app, jsonObject, "ReportScreenshot");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "screenshot filePath generated ::" + path);
		// Empty string when no file was saved.
		return path;
	}

	public static void saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
		if (outputStream != null) {
			try {
				// PNG is lossless, so compress ignores the quality value of 60. The stream is
				// closed here, so callers must not reuse it. A null stream is skipped.
				bitmap.compress(Bitmap.CompressFormat.PNG, 60, outputStream);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, ">>>>>> Failed to save image");
			}
		}
	}

	public static void scheduleWebviewReload( final WebView webViewToReload) {
		// At most WEBVIEW_RELOAD_MAX_ATTEMPTS reloads are scheduled. The count rises only when a
		// timer fires, so calls made before that reuse the same delay.
		if (webviewReloadCount >= Constants.WEBVIEW_RELOAD_MAX_ATTEMPTS)
			return;

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				webviewReloadCount++;
				Log.d(TAG, "DEBUGAN reloading webview, attempt: " + webviewReloadCount);
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The flag is reset before reloading so that a failure of this load can be
						// seen.
						webViewLoadFailed = false;
						webViewToReload.reload();
					}
				});
			}
		}, (webviewReloadCount + 1) * 200);
	}

	public static void screenShotForResultWindow(String type, String data) {

		activityApp.getScreenshot(type, data);
	}


	static AppActivity activityApp;
	private static Boolean accessCalendarFromWidget;
	static String currentUrl;
	static WebView webView;
	static String widgetUrl;
	static String toBeEvaluatedJavascript;
	static ImageView tickImage, errorImage;
	static int webViewType;
	static RelativeLayout m_webLayout, m_internetStatusLayout;
	static TextView m_internetStatusText;
	static ImageView m_internetStatusStripGreen, m_internetStatusStripGrey;
	static boolean isWebViewShown = false;
	public static String  webViewUrlLoading;
	public static boolean webViewLoadFailed;

	public static Target target;



}
