/*
 * Asks the server at check-in whether a newer app version exists, stores the answer in AppConfig,
 * and shows an update dialog that either opens the Play Store or downloads the APK in-app.
 * reportCheckIn posts device data, and its success callback feeds handleUpdateResponse. That
 * method stores applastver and appminver, then decides at once for a manual check or hands off to
 * checkLocalUpdate, which applies the minimum-version rule and a weekly limit. DownloadThread
 * reports progress, completion and failure to the handler as messages 1, 2 and 4. Forced updates
 * use a modal progress dialog and end by killing the process; other updates show a status-bar
 * notification.
 */
package com.uc.tudoo.boot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class AppUpdater{
    private BaseApplication app;
	private Activity activity;
	private String downloadUrl;
	private String latestVersion;
    private String gpUrl;
    private String gpSwitch;
	private String downloadDir;
	private String apkFileName;
	private String releaseNotes;
	private ProgressBar progressBar;
	private Dialog progressDialog;
	/**
	 * Last percent (0–100) sent to the UI; it only advances in steps of at least 2, and the
	 * handler reads it to draw the progress.
	 */
	private int downloadProgress = 0;
	/**
	 * Set by the progress dialog's cancel button and checked by the download loop after each chunk
	 * is written.
	 */
	private boolean downloadCancelled = false;
    /**
     * Chooses between the modal-dialog path (process killed after install or exit) and the
     * notification path; set from the server's isforce flag or by checkLocalUpdate when appminver
     * is above the current version.
     */
    boolean forceUpdate = false;
    /**
     * When true, an up-to-date result shows a toast; when false, the decision goes through
     * checkLocalUpdate and its weekly limit.
     */
    boolean manualCheck;
	
	private NotificationManager notificationManager; 
	private Notification notification;
    /**
     * Used both as the notification id and as the PendingIntent request code.
     */
    private int notificationId = 1;

	public AppUpdater(Activity activity) {
		this.activity = activity;
		this.app = BaseApplication.getInstance();
	}
	
	/**
	 * The result arrives later through the reportCheckIn callback, so manualCheck must be set
	 * before the request is sent.
	 */
	public void checkUpdate(boolean manual) {
        manualCheck = manual;

        reportCheckIn();
	}
	
	/**
	 * Works only from stored config values. For example, with applastver "2.1", appver "2.0" and
	 * an empty appminver, the update is not forced: if update_auto is on and update_time is more
	 * than 604800 seconds from now, it stores the current time and shows the dialog, and otherwise
	 * does nothing.
	 */
	public void checkLocalUpdate(){
        String lastVer = AppConfig.getConfig("applastver");
        String minVer = AppConfig.getConfig("appminver");
        String verNow = AppConfig.getConfig("appver");
        if (lastVer != null && !lastVer.equals("") && compareVersions(lastVer, verNow) > 0) {
            if (minVer != null && !minVer.equals("") && compareVersions(minVer, verNow) > 0) {
                forceUpdate = true;
                showUpdateDialog();
            } else {
                boolean needUpdate = AppConfig.getBoolean("update_auto", true);
                if (needUpdate) {
                    int updateTime = AppConfig.getInt("update_time");
                    // Seconds since the epoch, the same unit as the int stored under update_time.
                    long nowTime = (new Date().getTime()) / 1000;
                    // Taking the absolute difference means a stored time in the future also counts
                    // as elapsed.
                    int interval = updateTime - (int) nowTime;
                    if (interval < 0) {
                        interval = -interval;
                    }

                    if (interval > 86400 * 7) {
                        AppConfig.setInt("update_time", (int) nowTime);
                        showUpdateDialog();
                    }
                }
            }
        }
    }
	
	/**
	 * Only a response with status 1 is acted on; any parse or UI exception is caught and printed,
	 * and nothing is shown.
	 */
	public void handleUpdateResponse(String result){
		try {
			JSONObject object = new JSONObject(result);
			if (object != null && object.has("status") && object.getInt("status") == 1) {
                // The resetup flag makes CheckinManager resend setup info, independently of the
                // version data below.
                if (object.has("resetup") && object.getInt("resetup") == 1) {
                    CheckinManager cm = new CheckinManager(activity);
                    cm.sendSetupInfo();
                }

				if(object.has("data")){
					JSONObject dataObj = object.optJSONObject("data");
					latestVersion = dataObj.optString("appver");
					releaseNotes = dataObj.optString("content");
                    forceUpdate = dataObj.optBoolean("isforce", false);
                    gpSwitch = dataObj.optString("gp_switch");
                    gpUrl = dataObj.optString("gp_url");

                    // A forced version is also stored as appminver, so later runs of
                    // checkLocalUpdate keep forcing it until appver reaches it.
                    AppConfig.setConfig("applastver", latestVersion);
                    if (forceUpdate) {
                        AppConfig.setConfig("appminver", latestVersion);
                    }

					// For example, an app name "My App" and version "1.2" give "My App_1.2.apk",
					// which becomes "My_App_1.2.apk"; installApk looks for this same name.
					apkFileName = activity.getResources().getString(R.string.app_name) + "_" + latestVersion + ".apk";
					apkFileName = toSafeFileName(apkFileName);

					downloadUrl = dataObj.optString("url");

                    String version = AppConfig.getConfig("appver");
                    // A manual check compares the versions directly; an automatic check adds the
                    // minimum-version rule and the weekly limit.
                    if (manualCheck) {
                        if (compareVersions(latestVersion, version) > 0) {
                            showUpdateDialog();
                        } else {
                            Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        checkLocalUpdate();
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Buttons close over the local dialog; the dialog is 85% of the screen width, so a 1080 px
	 * wide screen gives 918 px.
	 */
	private void showUpdateDialog(){
        Analytics.getInstance().log("update");
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.update_dialog, null);
		final Dialog dialog = new Dialog(activity, R.style.DialogTransparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A forced update cannot be dismissed with back; its cancel button, relabeled as exit,
		// kills the process instead.
		dialog.setCancelable(!forceUpdate);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentView);
		
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int width = (int) (dm.widthPixels * 0.85);

		LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.width = width;

        if (forceUpdate) {
            Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
            btnCancel.setText(activity.getString(R.string.g_exit));
        }

		TextView tvVer = (TextView)contentView.findViewById(R.id.tv_update_version);
		tvVer.setText("Version:"+latestVersion);
		
		TextView tvReleaseNotes = (TextView)contentView.findViewById(R.id.tv_update_des);
		if(releaseNotes != null && !releaseNotes.equals("")){
			tvReleaseNotes.setText(releaseNotes);
		}
		
		Button btnCancel = (Button)contentView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}

                if (forceUpdate) {
                    Analytics.getInstance().log("update_reject", "updatever", AppConfig.getConfig("applastver"));
                    Process.killProcess(Process.myPid());
                } else {
                    Analytics.getInstance().log("update", "action", "later");
                }
			}
		});
			
		Button btnOk = (Button)contentView.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}

				// The store route is used only when gp_switch is "1" and gp_url is non-empty;
				// otherwise the APK is downloaded in-app, with a progress dialog if forced and a
				// notification if not.
				if (gpSwitch != null && gpSwitch.equals("1") && gpUrl != null && !gpUrl.equals("")) {
                    boolean gpInstalled = AppUtils.isGooglePlayInstalled(activity);
                    if (gpInstalled) {
                        openInStore();
                    } else {
                        openPlayStoreWeb();
                    }
                } else {
                    if (forceUpdate) {
                        showProgressDialog();
                    } else { //非强制升级
                        startNotificationDownload();
                    }
                }

                Analytics.getInstance().log("update", "action", "yes");
			}
		});

		dialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (forceUpdate) {
                    progressBar.setProgress(downloadProgress);
                } else {
                    // The RemoteViews is rebuilt on every update, so each notify call carries the
                    // full current state.
                    notification.contentView = new RemoteViews(app.getPackageName(), R.layout.update_notify);// 对Notification进行修改
                    notification.contentView.setProgressBar(R.id.updateNotifyProgress, 100, downloadProgress, false);
                    notification.contentView.setTextViewText(R.id.updateNotifyProgressTv, downloadProgress + "%");

                    notificationManager.notify(notificationId, notification);
                }
				break;
			case 2:
                if (!forceUpdate) {
                    // The progress notification is removed before the installer is launched.
                    notificationManager.cancel(notificationId);
                }
				installApk();
				break;
			case 3:
				// Sent with a 2-second delay from installApk, only for forced updates.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case 4:
                if (forceUpdate) {
                    Toast.makeText(activity, "Download failed", Toast.LENGTH_LONG).show();
                } else {
                    notification.contentView = new RemoteViews(app.getPackageName(), R.layout.update_notify);// 对Notification进行修改
                    notification.contentView.setProgressBar(R.id.updateNotifyProgress, 100, downloadProgress, false);
                    notification.contentView.setTextViewText(R.id.updateNotifyProgressTv, "Download failed, please try again");//下载失败，需手动下载

                    notificationManager.notify(notificationId, notification);
                }
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Needs downloadUrl and apkFileName from handleUpdateResponse, and either progressBar or
	 * notification to be set up before it starts.
	 */
	private class DownloadThread extends Thread {

		@Override
		public void run() {
			try {
				String sdcard = Environment.getExternalStorageDirectory() + "/";
				String state = Environment.getExternalStorageState();
				// When storage isn't mounted, nothing is downloaded and no message is sent.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					String downloadPath = sdcard + "download";

					// installApk later reads this field to find the file.
					downloadDir = downloadPath;
					URL url = new URL(downloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int filesize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = null;
					try {

					File apkfile = new File(downloadPath);
					if (!apkfile.exists()) {
						apkfile.mkdir();
					}
					
					apkfile = new File(downloadDir,apkFileName);
					fos = new FileOutputStream(apkfile);
					byte[] buffer = new byte[1024];
					int readsize = 0;
					int total = 0;
					int currentProgress;
					do {
						readsize = is.read(buffer);
						total += readsize;
						// The percent comes from the Content-Length header; for example, 512000 of
						// 1024000 bytes gives 50.
						currentProgress = (int)((total / (float) filesize) * 100);
                        //每变化2%通知一次ui
						if(currentProgress - downloadProgress >=2){
							downloadProgress = currentProgress;
							handler.sendEmptyMessage(1);
						}
						// End of stream is checked before writing, so the completion message 2,
						// which starts the install, is sent without writing a negative length.
						if (readsize <= 0) {
							handler.sendEmptyMessage(2);
							break;
						}
						fos.write(buffer, 0, readsize);
					} while (!downloadCancelled);
					
					} finally {
						// The nested finally closes the input stream even if closing the output
						// throws.
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							is.close();
						}
					}
				}
			} catch (Exception e) {
				// Any network or file error shows as a failure toast or failure notification
				// through message 4.
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
	
			 // Runs after both success and failure, closing the modal dialog in forced mode.
			 if (forceUpdate) {
                progressDialog.dismiss();
             }
		}
	}

	/**
	 * progressBar is assigned before the thread starts, because message 1 writes to it in forced
	 * mode.
	 */
	private void showProgressDialog() {
		AlertDialog.Builder progressBuilder = new AlertDialog.Builder(activity);
		progressBuilder.setTitle("Downloading...");
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar) contentView.findViewById(R.id.update_progress);

		progressBuilder.setView(contentView);
	
        if (!forceUpdate) {
            // The cancel button sets downloadCancelled, which ends the loop after the current
            // chunk.
            progressBuilder.setNegativeButton(R.string.g_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int paramInt) {
                            di.dismiss();
                            downloadCancelled = true;//try to cancel the downloading thread
                        }
                    }
            );
        }

		progressDialog = progressBuilder.create();
        // Back presses and outside taps can't close the dialog; only the download's end or the
        // cancel button can.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		DownloadThread downloadThread = new DownloadThread();
		downloadThread.start();
	}
	
	/**
	 * The notification is created and posted before the thread starts, because the handler's
	 * non-forced cases write into it.
	 */
	private void startNotificationDownload(){
		Toast.makeText(activity, "Start the download", Toast.LENGTH_SHORT).show();
		
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;//应用的图标
		notification.tickerText = "Tudoo Update";//通知时在状态栏显示的内容		
				
		notification.contentView = new RemoteViews(app.getPackageName(), R.layout.update_notify);// 对Notification进行修改
		
		Intent intent = new Intent(activity,MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, notificationId, intent, 0);		
		notification.contentIntent = contentIntent;//下载安装之后点击后进入的界面

		notificationManager.notify(notificationId, notification);	
		
		DownloadThread downloadThread = new DownloadThread();
		downloadThread.start();
	}
	
	/**
	 * Does nothing if the file is missing; otherwise it starts the package installer through
	 * ACTION_VIEW with the APK MIME type.
	 */
	private void installApk(){
		File updateFile = new File(downloadDir, apkFileName);
		
		if (updateFile.exists()) {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.parse("file://" + updateFile.toString()), "application/vnd.android.package-archive");
	        activity.startActivity(intent);	        
	        
	        if(forceUpdate){
	        	// In forced mode, message 3 kills the process 2 seconds after the installer is
	        	// started.
	        	handler.sendEmptyMessageDelayed(3, 2000);//send it in 2 seconds
	        }
		}
	}
	
	/**
	 * Only spaces are replaced; other characters are left unchanged.
	 */
	private String toSafeFileName(String name) {
		return name.replaceAll(" ", "_");
	}

	/**
	 * Compares dot-separated segments in order and returns the sign of the first difference.
	 * "1.10" vs "1.9" is positive, since 10 > 9 as numbers. A missing segment counts as "0", so
	 * "1.0" equals "1". Segments that aren't numbers are compared as strings, so "0b" is greater
	 * than "0a".
	 */
	private int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

    /**
     * Sends a signed check-in with the SDK level, the last known GPS fix and the last known
     * version; a successful response goes to handleUpdateResponse and errors are ignored.
     */
    public void reportCheckIn(){
        Analytics.getInstance().log("checkin", "type", "signin");

        RequestParams params = RequestParams.createSigned();
        params.putExtra("os_ver", String.valueOf(Build.VERSION.SDK_INT));

        // Any location exception is caught so the check-in still goes out, though then gps_status
        // may be absent.
        try {
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    params.putExtra("gps_status", "1");
                    params.putExtra("gps_longitude", String.valueOf(location.getLongitude()));
                    params.putExtra("gps_latitude", String.valueOf(location.getLatitude()));
                } else {
                    params.putExtra("gps_status", "0");
                }
            } else {
                params.putExtra("gps_status", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Before any server answer has been stored, the installed version is reported instead.
        String lastVer = AppConfig.getConfig("applastver");
        if (lastVer == null || lastVer.equals("")) {
            lastVer = AppConfig.getConfig("appver");
        }
        params.putExtra("lastver", lastVer);

        HttpClient.getInstance().postRequest(ApiUrls.appUrl(ApiUrls.signinPath), params, new HttpClient.ResponseCallback() {
            @Override
            public boolean onSuccess(String result) {
                handleUpdateResponse(result);
                return false;
            }

            @Override
            public void onError(HttpException e) {
            }
        });
    }


    /**
     * Limits the intent to the Play Store app package; exceptions such as no matching activity are
     * caught and printed.
     */
    private void openInStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(gpUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the store app isn't installed, opening the store's web page for this package in
     * whatever app handles it.
     */
    private void openPlayStoreWeb() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.uc.tudoo"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
