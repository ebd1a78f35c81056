package cn.telvebex.gamebilling.network;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Brings up a mobile data feature of a given APN type and binds sockets to its interface. Must be
 * built on a thread with a Looper, since broadcasts reach ServiceHandler there.
 */
public class ConnectByAp {

	public ConnectByAp(Context context) {
		mContext = context;

		mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		mServiceHandler = new ServiceHandler(Looper.myLooper(), mContext);
	}

	/**
	 * Returns true once an interface is known. An empty mNetInterface means the default route, so
	 * sockets are unbound. Makes at most three attempts.
	 */
	public boolean connect(String apType, long millisec) {
		if (apType == null) {
			return false;
		}
		if (mServiceHandler == null) {
			return false;
		}
		this.apType = apType;

		int status = -1;
		int try_count = 0;
		// null means not yet connected; the loop and the handler both write this field.
		mNetInterface = null;
		while (TextUtils.isEmpty(mNetInterface) && try_count < 3) {
			Log.d(TAG, "Using network feature, apType:" + apType);
			// Wakes from broadcasts that came while no connect was waiting are dropped.
			semaphore.drainPermits();
			status = mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apType);
			switch (status) {
			case 0: // feature already active
				Log.d(TAG, "FEATURE_ALREADY_ACTIVE, apType:" + apType);
				// The default internet type needs no dedicated interface, so an empty string
				// stands for success.
				if (TextUtils.equals("internet", apType)) {
					mNetInterface = "";
					break;
				} else {
					NetworkInfo[] infos = mConnMgr.getAllNetworkInfo();
					for (NetworkInfo ni : infos) {
						if (TextUtils.equals(apType, ni.getApType()) && ni.isConnected()) {
							mNetInterface = ni.getInterfaceName();
							break;
						}
					}
				}
				break;
			case 1: // request started, wait for the connectivity broadcast
				Log.d(TAG, "wait for notify from ServiceHandler...");
				// Returns when ServiceHandler releases the semaphore for this apType, or on
				// timeout.
				waitNotification(millisec);
				Log.d(TAG, "wait for notify from ServiceHandler...returned, mNetInterface:" + mNetInterface);
				break;
			default:
				break;
			}
			// Only a null result costs an attempt; an empty string ends the loop as success.
			if (mNetInterface == null) {
				try_count++;
			} else {
				if (mNetInterface.length() > 0)
					Socket.setInterface(mNetInterface);
				else {
					Socket.setInterface(null);
				}
				break;
			}
		}
		Log.d(TAG, "Using network feature, interface:" + mNetInterface);
		if (mNetInterface != null)
			return true;
		return false;
	}

	/**
	 * Looks up the row's type column and connects by that type; an unknown id gives a null type
	 * and so false.
	 */
	public boolean connect(int apnId, long millisec) {

		if (apnId == -1) {
			return false;
		}

		Cursor cursor = mContext.getContentResolver().query(QueryApList.Carriers.CONTENT_URI, new String[] { "type" },
				String.format("%s=\"%s\"", "_id", apnId), null, null);
		if (cursor == null) {
			return false;
		}
		String apnType = null;
		if (cursor.moveToNext()) {
			apnType = cursor.getString(0);
		}
		cursor.close();
		return connect(apnType, millisec);
	}

	/**
	 * After this, both connect overloads return false until a new instance is made.
	 */
	public void disconnect() {
		Socket.setInterface(null);
		mServiceHandler.disconnect();
		mServiceHandler = null;
	}

	public class ServiceHandler extends Handler {
		private static final int	EVENT_DATA_STATE_CHANGED	= 1;
		private NetworkConnectivityListener	mConnectivityListener;

		public ServiceHandler(Looper looper, Context context) {
			super(looper);
			mConnectivityListener = new NetworkConnectivityListener(context);
			mConnectivityListener.setServiceHandler(this, EVENT_DATA_STATE_CHANGED);
			mConnectivityListener.startListening();
		}

		public void handleMessage(Message msg) {
			NetworkInfo info = null;
			switch (msg.what) {
			case ConnectByAp.ServiceHandler.EVENT_DATA_STATE_CHANGED:
				if (mConnectivityListener == null) {
					break;
				}
				info = mConnectivityListener.getNetworkInfo();
				if (info != null) {
					String type = info.getApType();
					NetworkInfo.State state = info.getState();
					// Only the requested type's connection sets the interface.
					if (state == NetworkInfo.State.CONNECTED && TextUtils.equals(type, apType)) {
						if (TextUtils.equals("internet", type)) {
							if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
								mNetInterface = "";
							} else {
								//wifi or others
								mNetInterface = null;
							}
						} else {
							mNetInterface = info.getInterfaceName();
						}
					} else if (state == NetworkInfo.State.DISCONNECTED) {
						NetworkInfo.DetailedState detailState = info.getDetailedState();
						String reason = info.getReason();
						if (detailState == NetworkInfo.DetailedState.FAILED) {
							Log.d(TAG, "!!!FAILED to connect.");
						} else if (TextUtils.equals(reason, "deactivedByNetwork")) {
							Log.d(TAG, "!!!Connection was broken by network.");
						} else if (TextUtils.equals(reason, "roamingOn")) {
							Log.d(TAG, "!!!Connection was broken for roaming.");
						} else {
							Log.d(TAG, "Network status changed, apType: " + info.getApType() + ", detailState: " + detailState + ", reason: " + reason);
						}
					}
				}
				// Wakes a waiting connect only for the requested type, on connect and on
				// disconnect alike.
				if (info != null && TextUtils.equals(info.getApType(), apType)) {
					notifyState();
				}
				break;
			}
		}

		public void disconnect() {
			mConnectivityListener.stopListening();
		}
	}

	/**
	 * Splits millisec into about 100 waits. For example, 5000 ms gives 50 ms slices, and 100 ms or
	 * less gives 1 ms slices. When millisec is 0 or less, count never advances, so it waits in 300
	 * ms slices until notified.
	 */
	private void waitNotification(long millisec) {
		long try_delay = 0;

		if (millisec <= 0) {
			try_delay = 300;
		} else if (millisec <= 100) {
			try_delay = 1;
		} else {
			try_delay = millisec / 100;
		}
		int count = 1;
		int try_count = 100;
		while (count < try_count) {
			if (waitState(try_delay)) {
				break;
			} else {
				if (millisec > 0) {
					count++;
				}
			}
		}
	}

	private Semaphore semaphore = new Semaphore(0);

	/**
	 * When millisec is 0 or less, this blocks until released. An interrupt returns false, which
	 * the caller treats as a timeout.
	 */
	public boolean waitState(long millisec) {
		try {
			if (millisec > 0) {
				return semaphore.tryAcquire(millisec, TimeUnit.MILLISECONDS);
			} else {
				semaphore.acquire();
			}
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void notifyState() {
		semaphore.release();
	}

	private static final String			TAG				= ConnectByAp.class.getSimpleName();

	private Context						mContext;

	private ServiceHandler				mServiceHandler;
	public ConnectivityManager			mConnMgr;
	public String						mNetInterface;
	private String						apType			= null;
}
