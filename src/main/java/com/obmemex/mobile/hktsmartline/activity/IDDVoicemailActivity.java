/*
 * Lists the voice messages of an IMAP mailbox, plays them, or hands a sender's number back to the
 * calling screen. onCreate first shows the list cached in the ".vm" preferences; then, when a
 * server is configured and data is available, LoadVoicemailAsyncTask reads every INBOX message
 * that has a .wav part and replaces both the entries and the cache. Tapping a row offers play,
 * which downloads the attachment through DownloadVoicemailAsyncTask unless a local file already
 * exists, or call back, which returns the number as the activity result. The entries list backs
 * the adapter and is replaced only on the UI thread. Both tasks use the one progress dialog field.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.VoicemailXmlResult;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ImaAdpcm2Pcm;
import com.obmemex.mobile.hktsmartline.util.VoicemailEntry;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;

/**
 * The voicemail list of the voicemail tab (from MessagingOptionActivity, extra from=MSGOPT). The
 * messages are the mails of the voice messaging mailbox (IMAP, the profile's netServerAddr,
 * netEmail and netEmailPwd) that carry a .wav; the last list is kept in the ".vm" preferences for
 * offline use. A tap plays a message (downloaded to files/On-the-go/Voicemail, IMA ADPCM turned
 * into PCM) or calls its sender back on the keypad (result VM_CALL with "number"); the button dials
 * in to the voicemail box (*90) over SIP.
 */
public class IDDVoicemailActivity extends CustomActivity {
	/**
	 * Subfolder of the app's private files directory; voicemailFile places every download here,
	 * and the login screen deletes the same folder when a different account signs in.
	 */
	public static final String VOICEMAIL_PATH = "/On-the-go/Voicemail";
	/**
	 * Dialled as-is by dialIn through the SIP service.
	 */
	private static final String VOICEMAIL_ACCESS_CODE = "*90";
	/**
	 * JSON keys for one cached entry. Each key's position must match the order of the value array
	 * in saveCache and the order of the add calls in addEntry, because all three work by index;
	 * for example, index 8 is the uid in each of them.
	 */
	private static final String[] FIELDS = {"sender", "from", "address", "size", "date", "time", "unseen", "filename", "uid"};

	/**
	 * Backing list for the adapter. It is cleared and refilled only in loadCache and in the tasks'
	 * onPostExecute, and each refill is followed by showList, which notifies the adapter.
	 */
	private final List<VoicemailEntry> entries = new ArrayList<>();
	private VoicemailAdapter adapter;
	private TextView panelText;
	private SharedPreferences vmPrefs;
	private DataManipulate dm;
	/**
	 * At most one player exists at a time; the field is null when nothing is playing. startPlaying
	 * releases any earlier player before creating a new one.
	 */
	private MediaPlayer player;
	/**
	 * Shared by both tasks. Each task's onPostExecute dismisses whichever dialog is current.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idd_voicemail);
		dm = new DataManipulate(this);
		// This is the same preferences file that the login screen clears when a different account
		// signs in, so a new account starts with an empty cache.
		vmPrefs = getSharedPreferences("com.obmemex.mobile.hktsmartline.vm", MODE_PRIVATE);

		// Opening the list clears the new-voicemail badge and its notification.
		dm.setHaveVMNoti("FALSE");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1012);

		panelText = (TextView) findViewById(R.id.vm_panel_text);
		adapter = new VoicemailAdapter();
		ListView list = (ListView) findViewById(R.id.vm_list);
		list.setAdapter(adapter);
		// The click position indexes entries directly, because the adapter's rows map one to one
		// onto list positions.
		list.setOnItemClickListener((parent, view, position, id) -> showActions(entries.get(position)));
		findViewById(R.id.vm_dial_in_btn).setOnClickListener(v -> dialIn());

		// The cache is shown first, so the last list stays on screen even when the server check or
		// the connection check below fails.
		loadCache();
		String server = dm.getNetServerAddr();
		// An empty value, or "NA" in any letter case, means that no voicemail server is
		// configured.
		if (server.equals("") || server.equalsIgnoreCase("NA")) {
			showMessage(getString(R.string.vm_not_available));
		} else if (!AppUtil.hasDataConnection(this)) {
			showMessage(getString(R.string.common_no_data_connection));
		} else {
			new LoadVoicemailAsyncTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player so that playback does not continue after the screen is gone.
		stopPlaying();
		super.onDestroy();
	}

	private void showActions(final VoicemailEntry entry) {
		// The dialog title is the entry's "from" value. Item 0 plays the message and item 1 tries
		// to call back.
		new IosDialog(this).setTitle(entry.getVmFrom())
				.setListView(new String[] {getString(R.string.vm_play), getString(R.string.vm_call_back)}, (parent, view, which, id) -> {
					if (which == 0) {
						play(entry);
					} else if (entry.getVmSender().matches("[+]?[0-9]+")) {
						// The number reaches MessagingOptionActivity under the "number" extra with
						// result code VM_CALL, and this screen closes.
						setResult(MessagingOptionActivity.VM_CALL, new Intent().putExtra("number", entry.getVmSender()));
						finish();
					} else {
						showMessage(getString(R.string.vm_no_number));
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).builder().show();
	}

	/** The voicemail box over SIP, as the voicemail tab's own dial-in does; it needs a SIP session. */
	private void dialIn() {
		// Dialling in needs a connected SIP session. Without one, a failure message is shown and
		// nothing is queued.
		if (!MobileSipService.getInstance().isConnected()) {
			showMessage(getString(R.string.metaswitch_vm_call_fail));
		} else {
			MobileSipService.getInstance().call(VOICEMAIL_ACCESS_CODE, this, false);
		}
	}

	/**
	 * Checks run in this order. A file already on disk plays even when offline. With no file, data
	 * is required, and on a 3G connection the download runs only if allow3GDownloadVoicemail is
	 * exactly "TRUE", which the login screen sets for a new account.
	 */
	private void play(VoicemailEntry entry) {
		File file = voicemailFile(entry);
		if (file.exists()) {
			startPlaying(file);
		} else if (!AppUtil.hasDataConnection(this)) {
			showMessage(getString(R.string.common_no_data_connection));
		} else if (AppUtil.getDataConnectionStatus(this) == AppUtil.DATA_CONNECTION_3G
				&& !"TRUE".equals(dm.getAllow3GDownloadVoicemail())) {
			showMessage(getString(R.string.vm_not_allow_3g_download));
		} else {
			new DownloadVoicemailAsyncTask(entry).execute();
		}
	}

	private File voicemailFile(VoicemailEntry entry) {
		// The name is keyed on the IMAP UID, so a message downloaded once is replayed from disk.
		// For example, UID 42 maps to files/On-the-go/Voicemail/vm_42.wav.
		return new File(getFilesDir() + VOICEMAIL_PATH, "vm_" + entry.getVmUid() + ".wav");
	}

	private void startPlaying(File file) {
		// Releasing the earlier player first keeps two taps from producing overlapping playback.
		stopPlaying();
		try {
			player = new MediaPlayer();
			player.setDataSource(file.getAbsolutePath());
			// The player is released when the message ends, so a finished player is not held until
			// the next tap or onDestroy.
			player.setOnCompletionListener(mp -> stopPlaying());
			// Preparation is synchronous, which works here because the source is always a local
			// file.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Any failure in set-up or start leaves player null and shows vm_play_fail.
			if (!Constants.release) Log.d("On-the-go", "IDDVoicemailActivity - play failed: " + e);
			stopPlaying();
			showMessage(getString(R.string.vm_play_fail));
		}
	}

	private void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void showMessage(String message) {
		new IosDialog(this).setMessage(message).setPositiveButton(getString(R.string.common_ok), null).builder().show();
	}

	private void showList() {
		// Counts the entries whose unseen flag is "1". For example, 5 entries with 2 unseen fill
		// vm_panel with 5 and 2, an empty list shows vm_zero_message, and the unseen count is
		// stored under VM_UNSEEN.
		int unseen = 0;
		for (VoicemailEntry entry : entries) if (entry.getVmUnseen().equals("1")) unseen++;
		panelText.setText(entries.isEmpty() ? getString(R.string.vm_zero_message) : getString(R.string.vm_panel, entries.size(), unseen));
		vmPrefs.edit().putInt("VM_UNSEEN", unseen).apply();
		adapter.notifyDataSetChanged();
	}

	/** The list of the last successful load, kept as one JSON object per message. */
	private void loadCache() {
		// The cached entries are rebuilt through the same VoicemailXmlResult model that the server
		// load uses, so both sources produce the same entry objects.
		VoicemailXmlResult result = new VoicemailXmlResult(this);
		result.startOfVoicemailXML();
		// VM_COUNT defaults to 0, so a cache that was never written gives an empty list. A corrupt
		// entry is skipped on its own, and the others still load.
		for (int i = 0; i < vmPrefs.getInt("VM_COUNT", 0); i++) {
			try {
				// A missing key reads as "{}", and optString then gives empty strings for every
				// field.
				JSONObject json = new JSONObject(vmPrefs.getString("VM" + i, "{}"));
				String[] v = new String[FIELDS.length];
				for (int f = 0; f < FIELDS.length; f++) v[f] = json.optString(FIELDS[f]);
				addEntry(result, v);
			} catch (Exception e) {
				if (!Constants.release) Log.d("On-the-go", "IDDVoicemailActivity - bad cache entry " + i);
			}
		}
		// The list is replaced only after the whole cache has been parsed.
		entries.clear();
		entries.addAll(result.getVoicemailEntryList());
		showList();
	}

	private void saveCache() {
		// clear() removes keys left over from a longer list; going from 5 messages to 3 drops VM3
		// and VM4. It also removes VM_UNSEEN, which is why both tasks call saveCache before
		// showList writes that count again.
		SharedPreferences.Editor editor = vmPrefs.edit().clear().putInt("VM_COUNT", entries.size());
		for (int i = 0; i < entries.size(); i++) {
			VoicemailEntry e = entries.get(i);
			String[] v = {e.getVmSender(), e.getVmFrom(), e.getVmAddress(), e.getVmSize(), e.getVmDate(), e.getVmTime(), e.getVmUnseen(), e.getVmFilename(), e.getVmUid()};
			JSONObject json = new JSONObject();
			try {
				// If a put fails, that field is left out, and loadCache later reads it as an empty
				// string.
				for (int f = 0; f < FIELDS.length; f++) json.put(FIELDS[f], v[f]);
			} catch (Exception ignored) {
			}
			editor.putString("VM" + i, json.toString());
		}
		editor.apply();
	}

	/** Builds one entry through the model, which also shows the sender's contact name. */
	private static void addEntry(VoicemailXmlResult result, String[] v) {
		// The add calls follow the FIELDS order: v[0] is the sender and v[8] is the uid.
		result.startOfVoicemailEntry();
		result.addSender(v[0]);
		result.addFrom(v[1]);
		result.addAddress(v[2]);
		result.addSize(v[3]);
		result.addDate(v[4]);
		result.addTime(v[5]);
		result.addUnseen(v[6]);
		result.addFilename(v[7]);
		result.addUid(v[8]);
		result.endOfVoicemailEntry();
	}

	/**
	 * Opens the voicemail mailbox; netServerAddr may name a fallback host after ";" and a port after
	 * ":". Without one, JavaMail's settings in the system properties apply, as in the eFax quota check.
	 */
	private Store openStore() throws Exception {
		// The system properties act as defaults, so JavaMail settings made there still apply. The
		// two 15000 ms (15 second) timeouts set here override them for this session.
		Properties props = new Properties(System.getProperties());
		props.put("mail.imap.connectiontimeout", "15000");
		props.put("mail.imap.timeout", "15000");
		Store store = Session.getInstance(props).getStore("imap");
		// This is thrown only when no non-empty host is listed. Otherwise the error from the last
		// failed host is thrown.
		Exception failure = new Exception("no voicemail server");
		// Hosts are tried from left to right, and the first successful connect wins. For example,
		// "hostA:993;hostB" tries hostA on port 993, then hostB on port -1, which is JavaMail's
		// default port.
		for (String host : dm.getNetServerAddr().split(";")) {
			if (host.trim().equals("")) continue;
			String[] hostPort = host.trim().split(":");
			try {
				// A non-numeric port makes parseInt throw; that exception is caught like a failed
				// connect, and the next host is tried.
				store.connect(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : -1, dm.getNetEmail(), dm.getNetEmailPwd());
				return store;
			} catch (Exception e) {
				failure = e;
			}
		}
		throw failure;
	}

	/** The first .wav attachment of a message, or null. */
	private static Part wavPart(Part part) throws Exception {
		// Searches depth-first and returns the first .wav in part order. The file-name check
		// ignores case, so "MSG.WAV" matches.
		if (part.isMimeType("multipart/*")) {
			// Read from the part's data source: no content handler is needed.
			Multipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());
			for (int i = 0; i < multipart.getCount(); i++) {
				Part found = wavPart(multipart.getBodyPart(i));
				if (found != null) return found;
			}
		} else if (part.getFileName() != null && part.getFileName().toLowerCase().endsWith(".wav")) {
			return part;
		}
		return null;
	}

	private class LoadVoicemailAsyncTask extends AsyncTask<Void, Void, List<VoicemailEntry>> {
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(IDDVoicemailActivity.this, null, getString(R.string.common_loading), true, false);
		}

		@Override
		protected List<VoicemailEntry> doInBackground(Void... params) {
			// The store is closed in the finally block whether the load succeeds or fails.
			Store store = null;
			try {
				store = openStore();
				Folder inbox = store.getFolder("INBOX");
				// The folder is opened read-only, so listing the messages does not change their
				// seen flags.
				inbox.open(Folder.READ_ONLY);
				Message[] messages = inbox.getMessages();
				// The FetchProfile asks the server for envelope, flags, content info and UIDs for
				// all messages in one batch, instead of one request per message.
				FetchProfile profile = new FetchProfile();
				profile.add(FetchProfile.Item.ENVELOPE);
				profile.add(FetchProfile.Item.FLAGS);
				profile.add(FetchProfile.Item.CONTENT_INFO);
				profile.add(UIDFolder.FetchProfileItem.UID);
				inbox.fetch(messages, profile);

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
				VoicemailXmlResult result = new VoicemailXmlResult(IDDVoicemailActivity.this);
				result.startOfVoicemailXML();
				// Newest first.
				for (int i = messages.length - 1; i >= 0; i--) {
					Message message = messages[i];
					Part wav = wavPart(message);
					// Messages without a .wav part do not appear in the list at all.
					if (wav == null) continue;
					// The subject names the caller after "from", e.g. "Voicemail from 23456789".
					String subject = message.getSubject() == null ? "" : message.getSubject();
					// The last "from" in the subject is used. A subject without it gives an empty
					// sender, and call back then shows vm_no_number.
					int from = subject.toLowerCase().lastIndexOf("from");
					Address[] senders = message.getFrom();
					// The first From address is used, and its local part becomes the "from" field;
					// "box@host" becomes "box".
					String address = senders == null || senders.length == 0 ? "" : ((InternetAddress) senders[0]).getAddress();
					// The sent date is used first and the received date as a fallback. If both are
					// null, the date and time stay empty.
					Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
					addEntry(result, new String[] {from < 0 ? "" : subject.substring(from + 4).trim(),
							address.contains("@") ? address.substring(0, address.indexOf('@')) : address, address,
							String.valueOf(wav.getSize()), date == null ? "" : dateFormat.format(date), date == null ? "" : timeFormat.format(date),
							message.isSet(Flags.Flag.SEEN) ? "0" : "1", wav.getFileName(), String.valueOf(((UIDFolder) inbox).getUID(message))});
				}
				// close(false) closes the folder without expunging anything.
				inbox.close(false);
				return result.getVoicemailEntryList();
			} catch (Exception e) {
				if (!Constants.release) Log.d("On-the-go", "IDDVoicemailActivity - load failed: " + e);
				// Null means failure. onPostExecute then keeps the cached list on screen and shows
				// the error.
				return null;
			} finally {
				try {
					if (store != null) store.close();
				} catch (Exception ignored) {
				}
			}
		}

		@Override
		protected void onPostExecute(List<VoicemailEntry> loaded) {
			if (progress != null && progress.isShowing()) progress.dismiss();
			// The cache and the list stay as they were when the load fails.
			if (loaded == null) {
				showMessage(getString(R.string.imap_connection_server_fail));
				return;
			}
			entries.clear();
			entries.addAll(loaded);
			// saveCache runs before showList, so the VM_UNSEEN count that showList writes is not
			// removed by the cache's clear().
			saveCache();
			showList();
		}
	}

	/** Fetches a message's .wav (which marks it seen on the server) and plays it. */
	private class DownloadVoicemailAsyncTask extends AsyncTask<Void, Void, File> {
		private final VoicemailEntry entry;

		DownloadVoicemailAsyncTask(VoicemailEntry entry) {
			this.entry = entry;
		}

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(IDDVoicemailActivity.this, null, getString(R.string.efax_download_inprogress), true, false);
		}

		@Override
		protected File doInBackground(Void... params) {
			Store store = null;
			File file = voicemailFile(entry);
			// The data is downloaded to a ".part" file and only then renamed or converted, so an
			// interrupted download is not found by play's exists() check.
			File download = new File(file.getParentFile(), file.getName() + ".part");
			try {
				store = openStore();
				Folder inbox = store.getFolder("INBOX");
				// The folder is opened read-write because setting the SEEN flag below needs it.
				inbox.open(Folder.READ_WRITE);
				// The message is looked up by its stored UID. If it was deleted on the server,
				// this gives null and the download fails.
				Message message = ((UIDFolder) inbox).getMessageByUID(Long.parseLong(entry.getVmUid()));
				Part wav = message == null ? null : wavPart(message);
				if (wav == null) return null;
				file.getParentFile().mkdirs();
				try (InputStream in = wav.getInputStream(); OutputStream out = new FileOutputStream(download)) {
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns 0 or -1.
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				}
				// The message is marked seen only after the whole attachment has been copied.
				message.setFlag(Flags.Flag.SEEN, true);
				inbox.close(false);
				// WAVE format tag 0x11 is IMA ADPCM, which the player is given as PCM.
				int formatTag;
				// Byte offset 20 is the format tag in a canonical RIFF/WAVE header (a 12-byte RIFF
				// header plus an 8-byte fmt chunk header), stored little-endian. For example,
				// bytes 0x11 0x00 give 0x11, and bytes 0x01 0x00 give 1, which is renamed through
				// unchanged.
				try (RandomAccessFile raf = new RandomAccessFile(download, "r")) {
					raf.seek(20);
					formatTag = raf.read() | (raf.read() << 8);
				}
				if (formatTag == 0x11) {
					// The converter writes the final file from the .part file, and the .part file
					// is deleted afterwards.
					ImaAdpcm2Pcm.imaADPCM2PCM(download.getAbsolutePath(), file.getAbsolutePath());
					download.delete();
				} else if (!download.renameTo(file)) {
					return null;
				}
				return file;
			} catch (Exception e) {
				if (!Constants.release) Log.d("On-the-go", "IDDVoicemailActivity - download failed: " + e);
				// On any error, both the partial file and the final file are removed, so the next
				// tap downloads again.
				download.delete();
				file.delete();
				return null;
			} finally {
				try {
					if (store != null) store.close();
				} catch (Exception ignored) {
				}
			}
		}

		@Override
		protected void onPostExecute(File file) {
			if (progress != null && progress.isShowing()) progress.dismiss();
			if (file == null) {
				showMessage(getString(R.string.vm_download_fail));
				return;
			}
			// The entry is marked seen locally to match the flag set on the server, and the cache
			// is saved with the change.
			entry.setVmUnseen("0");
			saveCache();
			showList();
			startPlaying(file);
		}
	}

	private class VoicemailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the list position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one.
			View row = convertView != null ? convertView
					: LayoutInflater.from(IDDVoicemailActivity.this).inflate(R.layout.ifmc_voicemail_row, parent, false);
			// The unseen dot is shown only for "1". The size is rounded up to whole KB: 1 byte and
			// 1024 bytes both show 1 KB, and 1025 bytes shows 2 KB. A size that is not all digits,
			// such as JavaMail's -1 for an unknown size or an empty string, is shown as it is.
			VoicemailEntry entry = entries.get(position);
			ImageView unseen = (ImageView) row.findViewById(R.id.voicemail_row_unread_indi);
			unseen.setImageResource(R.drawable.indi_unseen);
			unseen.setVisibility(entry.getVmUnseen().equals("1") ? View.VISIBLE : View.INVISIBLE);
			((TextView) row.findViewById(R.id.voicemail_row_name)).setText(entry.getVmFrom());
			((TextView) row.findViewById(R.id.voicemail_row_number)).setText(entry.getVmSender());
			((TextView) row.findViewById(R.id.voicemail_row_file_size)).setText(entry.getVmSize().matches("[0-9]+")
					? (Long.parseLong(entry.getVmSize()) + 1023) / 1024 + " KB" : entry.getVmSize());
			((TextView) row.findViewById(R.id.voicemail_row_date)).setText(entry.getVmDate());
			((TextView) row.findViewById(R.id.voicemail_row_time)).setText(entry.getVmTime());
			return row;
		}
	}
}
