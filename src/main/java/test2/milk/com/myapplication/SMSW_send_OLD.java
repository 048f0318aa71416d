/*
 * Lets the user send queued SMS texts from a file on external storage through the device's
 * messaging app, fetch that file from a sync server over a socket, toggle a stored flag and edit
 * the sync address. A send runs on a worker thread that reads the sent log to collect numbers
 * already messaged, counts the pending entries to size the progress bar, then walks the text file
 * and opens a send screen for each pending entry. The worker and the UI meet only through the
 * static progress fields and through messages posted to the handler, which runs on the main thread
 * and hides the bar, plays a sound and vibrates when the worker ends. The "Caption" extra picks a
 * mode, and two captions hand straight over to ScrollPage and close this screen.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SMSW_send_OLD extends Activity {
	/**
	 * Message codes read by the handler; GET_IP_ADDRESS reuses the value 1 only as a menu item id
	 * and a request code, so it never meets these.
	 */
	private static final int FINISED_LOUD = 1;
	private static final int SHOW_WHAT_WE_ARE_WAITING_FOR = 2;
	private static final int DISMISS_MESSAGE = 3;
	private static final int JUST_WAITING = 4;
	private static final int GET_IP_ADDRESS = 1;
	/**
	 * Static so the worker thread in do_SMS_Invoice can set its maximum and test_sendSMS can
	 * advance it.
	 */
	private static ProgressBar pB;
	private ProgressDialog pd;
	Menu menu;
	/**
	 * count is the number of pending messages found by the counting pass, and pos is how many have
	 * been reported so far; both outlive the instance and go into the saved state.
	 */
	private static int count;
	private static int pos;
	private static int oldpos;
	PowerManager.WakeLock mWakeLock;

	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	public Button SMS_Send;
	public Button SMS_Log;
	public Button SMS_Getlist;
	public CheckBox SMScheckBox;
	public TextView IP;
	public TextView Port;
	public TextView Title;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (icicle != null) {
			RestoreInstanceState(icicle);
		}

		setContentView(R.layout.sms_send);

		IP = (TextView) findViewById(R.id.sms_ip);
		IP.setText("Sync_IP = " + GlobalData.syncIP);
		Port = (TextView) findViewById(R.id.sms_port);
		Port.setText("Port = 55155");

		pB = (ProgressBar) findViewById(R.id.progressBar1);
		pB.setVisibility(View.GONE);

		SMS_Getlist = (Button) findViewById(R.id.sms_Button01);
		SMS_Getlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The fetch runs only when both permission checks pass; otherwise the click does
				// nothing here.
				if (!app().alreadyhasPermissions2(SMSW_send_OLD.this, GlobalData.PERMISSIONS_REQUEST_READ)) {
				} else if (!app().alreadyhasPermissions2(SMSW_send_OLD.this, GlobalData.PERMISSION__FINE_LOCATION)) {
				} else {
					new getInvoiceData(SMSW_send_OLD.this).execute();
				}
			}
		});

		SMScheckBox = (CheckBox) findViewById(R.id.SMScheckBox);
		SMScheckBox.setChecked(GlobalData.IsO2);
		SMScheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Preferences are written only when the box differs from GlobalData.IsO2, which
				// keeps the stored value and the static copy in step.
				if (GlobalData.IsO2 == SMSW_send_OLD.this.SMScheckBox
						.isChecked()) {

				} else {
					SharedPreferences prefs = getSharedPreferences(app()
							.get_PREF_FILE_NAME(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("IsO2",
							SMSW_send_OLD.this.SMScheckBox.isChecked());
					editor.apply();
					GlobalData.IsO2 = SMSW_send_OLD.this.SMScheckBox
							.isChecked();
				}
			}
		});

		SMS_Send = (Button) findViewById(R.id.sms_Button02);
		SMS_Send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!app().alreadyhasPermissions2(SMSW_send_OLD.this, GlobalData.PERMISSIONS_READ_PHONE_STATE)) {
				} else if (!app().alreadyhasPermissions2(SMSW_send_OLD.this, GlobalData.PERMISSIONS_WAKE_LOCK)) {
				} else {
					/*
					 * a wake lock is a mechanism to indicate that your app
					 * needs to have the device stay on
					 */
					PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
					mWakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "for_sms:");

					try {
						// Releasing in finally means the lock is freed even if starting the send
						// throws.
						mWakeLock.acquire();
						SmsManager sManager = SmsManager.getDefault();
						do_SMS_Invoice();
					} finally {
						mWakeLock.release();
					} // try

					pB.setMax(101);
				} // perms
			} // onclick
		});
		SMS_Log = (Button) findViewById(R.id.sms_Button03);
		SMS_Log.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent s = new Intent(SMSW_send_OLD.this, ScrollPage.class);
				s.putExtra("SMS_Log", true);
				startActivity(s);
			}
		});

		/* process intent data and pass data */
		Intent i = getIntent();
		// A caller asking for a single send gets one automatic send 1.5 s after creation, after
		// which the screen closes.
		boolean AutoClick = i.getBooleanExtra("SMS_Send_Single", false);
		if (AutoClick == true) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					/*
					 * a wake lock is a mechanism to indicate that your app
					 * needs to have the device stay on
					 */
					PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
					mWakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "for_sms:");

					try {
						mWakeLock.acquire();
						do_SMS_Invoice();
					} finally {
						mWakeLock.release();
					} // try

					finish();
				}

			}, 1500L);
		}

		String cap = i.getStringExtra("Caption");
		// The "Send Card" and "Send Now" modes differ only in their captions; both open ScrollPage
		// on the SMS text and finish this activity.
		if (cap.equalsIgnoreCase("Send Card")) {
			// set caption to button
			Title = (TextView) findViewById(R.id.sms_TextView01);
			Title.setText("Send SMS Business Card");
			SMS_Send.setText("Send SMS Card");
			IP.setVisibility(View.GONE);
			Port.setVisibility(View.GONE);
			SMS_Getlist.setVisibility(View.GONE);

			Intent s2 = new Intent(SMSW_send_OLD.this, ScrollPage.class);
			s2.putExtra("SMS_Text", true);
			startActivity(s2);
			finish();
		}
		if (cap.equalsIgnoreCase("Send Now")) {
			// set caption to button
			Title = (TextView) findViewById(R.id.sms_TextView01);
			Title.setText("Send You Were Out");
			SMS_Send.setText("Send Message");
			IP.setVisibility(View.GONE);
			Port.setVisibility(View.GONE);
			SMS_Getlist.setVisibility(View.GONE);

			Intent s2 = new Intent(SMSW_send_OLD.this, ScrollPage.class);
			s2.putExtra("SMS_Text", true);
			startActivity(s2);
			finish();
		}

		int oldpos = SMSW_send_OLD.oldpos;

	}// onCreate

	/**
	 * Only count and pos are saved; the saved "pos" comes back as oldpos, not pos.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("count", count);
		savedInstanceState.putInt("pos", pos);
	}

	public void RestoreInstanceState(Bundle savedInstanceState) {
		// Restore value of members from saved state
		count = savedInstanceState.getInt("count");
		oldpos = savedInstanceState.getInt("pos");
	}

	private void do_SMS_Invoice() {
		pB.setVisibility(View.VISIBLE);
		/* simple progress bar includes worker thread and handler */
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Numbers found in the sent log; entries for these numbers are skipped in both
				// later passes.
				ArrayList<String> sentList = new ArrayList<String>();

				try {
					/* read sent SMS messages and save to list */
					try {
						BufferedReader f = new BufferedReader(new FileReader(
								(app().mysdcard + "Milk_SMS/SMS_Log.log")));
						String line = "";
						String temp = "";
						count = 0;
						while ((line = f.readLine()) != null) {
							// A log entry is a "_yyMMdd_HHmmss" line, then the phone line, then
							// the message (see sms_log). The number is cut from the first message
							// line at its first space; a line with no space is the number itself,
							// and a log that ends inside an entry ends the reading.
							if (line.startsWith("_")) {
								temp = f.readLine();
								temp = f.readLine();
								if (temp == null) {
									break;
								}
								temp = temp.split(" ")[0];
								// An entry for this one fixed number is never added to the list,
								// so it is never treated as already sent.
								if (temp.matches("07700900000")) {
								}
								else {
									if (!sentList.contains(temp)) {
										sentList.add(temp);
									}
								} // else
							} // (line.startsWith("_"))

						} // while loop
						f.close();
					} // try
					catch (IOException e) {
						Log.d("do_SMS_Invoice", "Log File not Found");
					}

					/* detect msgs length and show progress bar */
					try {
						BufferedReader f = new BufferedReader(new FileReader(
								(app().mysdcard + "Milk_SMS/SMS_Text")));
						String line = "";
						count = 0;
						while ((line = f.readLine()) != null) {
							// A header line looks like ";number;rest"; each header needs a second
							// ';', since the number is cut at it.
							if (line.startsWith(";")) {
								String reciepient = line.substring(1);
								reciepient = reciepient.substring(
										0,
										reciepient.indexOf(";"));
								if (!sentList.contains(reciepient)) {
									// Only unsent recipients count, so the bar's maximum matches
									// the number of messages that will really be sent.
									count++;
								}
							}
						} // while loop
						pB.setMax(count);
						f.close();
					} // try
					catch (IOException e) {
						Log.d("do_SMS_Invoice", "File not Found");
					}

					/*
					 * read msgs text and send each message not already sent
					 */
					try {
						BufferedReader f = new BufferedReader(new FileReader(
								(app().mysdcard + "Milk_SMS/SMS_Text")));
						String line = "";
						String rec = null;
						String subdate = null;
						String msg = null;
						while ((line = f.readLine()) != null) {
							// An entry is sent only when the next header arrives, because only
							// then is its body complete; the last entry is handled after the loop.
							if (line.startsWith(";")) {
								if (rec != null && msg != null && msg.length() != 0) {
									if (!sentList.contains(rec)) {
										// conv to international prefix "+44"
										if (rec.startsWith("07")) {
											// Conversion happens after the sent-log check, so the
											// log is compared with the number as written in the
											// file; e.g. "07123" becomes "+447123".
											rec = rec.replaceFirst("0", "+44");
										}
										sendSMS(rec, subdate, msg);
									}
								}
								line = line.substring(1);
								// Given ";07123;note", line becomes "07123;note", so subdate is
								// "note" and rec is "07123".
								subdate = line.substring(line.indexOf(";") + 1);
								rec = line.substring(0, line.indexOf(";"));
								msg = "";
							}// if
							else {
								// Every body line is kept with a line separator, so an entry whose
								// header is followed by no lines has an empty body and is skipped.
								msg += line + System.getProperty("line.separator");
							}
						} // while
						if (msg != null && msg.length() != 0) {
							if (!sentList.contains(rec)) {
								/* conv to international prefix "+44" */
								if (rec.startsWith("07")) {
									rec = rec.replaceFirst("0", "+44");
								}
								sendSMS(rec, subdate, msg);
							}
						}
						f.close();
					}// try
					catch (IOException e) {
						Log.d("do_SMS_Invoice", "File not Found");
					}
				}

				finally {
					Message message2 = new Message();
					message2.what = FINISED_LOUD;
					message2.obj = "Close Progress Bar";
					// Sent on every exit, even after a read failure, so the progress bar is always
					// hidden and the finish alert always plays.
					SMSW_send_OLD.this.handler.sendMessage(message2);

					pos = 0;
				}

			}
		};
		thread.start();
	}// SMS_Invoice_Data()

	/*
	 * advance the progress for one sent message and report how many are left
	 */
	public void test_sendSMS(String phoneNumber, String message, String date) {

		// Reports progress for one message: counts it, updates the bar and posts the time still
		// needed.
		Log.d("Send SMS", pos + " - " + phoneNumber + " - " + message);

		pB.setProgress(++pos);
		Message message2 = new Message();
		// With one message in total, the finish alert is posted instead of a waiting dialog.
		if (count == 1) {
			message2.what = FINISED_LOUD;
		} else {
			message2.what = SHOW_WHAT_WE_ARE_WAITING_FOR;
		}
		int messagesleft = count - pos;
		// Assumes 37 s per remaining message; e.g. count 5 and pos 2 leave 3, giving 111 s, and
		// integer division shows 1 min.
		int secstowait = messagesleft * 37;
		int pastmin = secstowait / 60;

		message2.obj = messagesleft + " Left to Send - Complete in " + pastmin
				+ "min";
		SMSW_send_OLD.this.handler.sendMessage(message2);

	} // test_sendSMS

	/* log to SMS Log */
	public void sms_log(long logdate, String phone, String message) {
		// Appends one entry: a "_yyMMdd_HHmmss" time line, the phone line, then the message and a
		// blank line, which is the layout the reader in do_SMS_Invoice expects.
		try {

			// log to SMS Log
			BufferedWriter f1 = new BufferedWriter(new FileWriter(app().mysdcard
					+ "Milk_SMS/SMS_Log.log", true));
			SimpleDateFormat sdf = new SimpleDateFormat("_yyMMdd_HHmmss");
			f1.write(sdf.format(logdate) + System.getProperty("line.separator"));
			f1.write(phone + System.getProperty("line.separator"));
			f1.write(message + System.getProperty("line.separator")
					+ System.getProperty("line.separator"));
			f1.flush();
			f1.close();
		} // try
		catch (IOException e) {
			Toast.makeText(getBaseContext(), "SMS Log Write Failure",
					Toast.LENGTH_LONG).show();
		}

	} // sms_log

	/* send sms using users sms app */
	public void sendSMS(String phoneNumber, String date, String message) {
		// The SENDTO intent only opens the user's messaging app with the number and body filled
		// in; that app does the actual sending.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("smsto:" + phoneNumber));
		i.putExtra("smsto", phoneNumber);
		// The date part from the header line goes first, on its own line, before the message body.
		i.putExtra("sms_body", date + "\n" + message);
		try {
			startActivity(i);
			Log.d("Finished sending SMS...", "");
		} catch (android.content.ActivityNotFoundException ex) {
			// Reached when no app on the device can handle an smsto: intent.
			Toast.makeText(this, "SMS faild, please try again later.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/* super profile bar dialog box that handles messages sent from threads */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FINISED_LOUD) {

				pB.setVisibility(View.GONE);

				// Any failure to play the notification sound is ignored, so the vibration still
				// happens.
				try {
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(
							getApplicationContext(), notification);
					r.play();
				} catch (Exception e) {
				}
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// vibrate for 1 second
				v.vibrate(1000);
			} else if (msg.what == SHOW_WHAT_WE_ARE_WAITING_FOR) {
				// The dialog cannot be cancelled and is kept in pd so DISMISS_MESSAGE can close
				// it.
				pd = ProgressDialog.show(SMSW_send_OLD.this, "Waiting 37 sec.", msg.obj.toString(), true, false);
			} else if (msg.what == DISMISS_MESSAGE) {
				pd.dismiss();
			} else if (msg.what == JUST_WAITING) {
				pd = ProgressDialog.show(SMSW_send_OLD.this, "Waiting", msg.obj.toString(), true, false);
			}

		}
	};

	/* set up menu for ip address input */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The single menu item shows the current sync address as its title.
		menu.add(0, GET_IP_ADDRESS, 0, "SyncIP= " + GlobalData.syncIP);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		SharedPreferences prefs = getSharedPreferences(app()
				.get_PREF_FILE_NAME(), Context.MODE_PRIVATE);
		switch (item.getItemId()) {

		case GET_IP_ADDRESS:

			// The address is read again from preferences, falling back to a default, before it is
			// offered for editing.
			GlobalData.syncIP = prefs.getString("Sync_IP", "192.168.1.1");
			Intent i1 = new Intent(this, String_input_Activity.class);
			i1.putExtra("Caption", "Sync_IP Address");
			i1.putExtra("input", GlobalData.syncIP);
			i1.putExtra("keyboard", "phone");
			this.startActivityForResult(i1, GET_IP_ADDRESS);

			break;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The new address is taken from GlobalData.result_string rather than from the returned
		// intent.
		if (requestCode == GET_IP_ADDRESS && resultCode == RESULT_OK) {
			SharedPreferences prefs = getSharedPreferences(app()
					.get_PREF_FILE_NAME(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Sync_IP", GlobalData.result_string);
			GlobalData.syncIP = GlobalData.result_string;
			editor.apply();

			IP = (TextView) findViewById(R.id.sms_ip);
			IP.setText("Sync_IP = " + GlobalData.syncIP);
		}
	}

	/* simple profile bar cycling */
	private class Send_Inv extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Posts a waiting message once a second for about 100 s, and each message opens a new
			// waiting dialog.
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(1000);

					Message message = new Message();
					message.what = JUST_WAITING;
					message.obj = toString();
					SMSW_send_OLD.this.handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Message message = new Message();
			message.what = FINISED_LOUD;
			message.obj = "Close Progress Bar";
			SMSW_send_OLD.this.handler.sendMessage(message);

		}
	}

	private class getInvoiceData extends AsyncTask<Void, Void, String> {
		Context context;

		public getInvoiceData(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Asks the sync server for data on port 55155 and, after the exchange, removes the
			// sent log.
			Socket ssocket = null;

			try {
				ssocket = new Socket(GlobalData.syncIP, 55155);
				// Reads time out after 30 s, and close lingers up to 30 s so pending output can go
				// out.
				ssocket.setSoTimeout(1000 * 30);
				ssocket.setSoLinger(true, 30);

				OutputStream sout = ssocket.getOutputStream();
				InputStream sin = ssocket.getInputStream();

				// The request is five bytes with 'Y' first and the rest left at zero.
				byte bsend[] = new byte[5];
				bsend[0] = 'Y';

				front.sendmess(sout, bsend, bsend.length);

				int rslt = 1;
				// Reading repeats until front.readfile returns zero or less.
				while (rslt > 0) {
					rslt = front.readfile(sin);
				}

				ssocket.close();

				// delete sms_file
				File del_file = new File(app().mysdcard
						+ "Milk_SMS/SMS_Log.log");
				// With the log gone, no number counts as already sent on the next send.
				del_file.delete();

			} catch (FileNotFoundException fe) {
				// The toast is shown on the UI thread; this background thread has no Looper.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "File Not Found!!", Toast.LENGTH_LONG)
								.show();
					}
				});
			} catch (IOException ioe) {
				front.BIG_ERROR(ioe.getMessage());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// ScrollPage opens whether or not the fetch succeeded.
			Intent i = new Intent(context, ScrollPage.class);
			i.putExtra("SMS_Text", true);
			context.startActivity(i);
		}
	}

}
