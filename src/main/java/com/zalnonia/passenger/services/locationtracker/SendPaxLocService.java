/*
 * Keeps sending the passenger's last known location to the server for one booking while the
 * service runs. onStartCommand parses the booking from its JSON extra and hands it to a background
 * HandlerThread, whose Handler sends one update at once. Each SendingPaxLocUpdateResponse event
 * from the EventBus then either schedules the next send or stops the service. A new start command
 * stops the previous thread before creating its own, so one booking is tracked at a time.
 * onDestroy stops the current thread, which cancels pending sends, unregisters from the bus and
 * quits the looper.
 */
package com.zalnonia.passenger.services.locationtracker;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.SendingPaxLocUpdateResponse;

import java.util.concurrent.TimeUnit;

public class SendPaxLocService extends Service
{
	private static final String TAG = SendPaxLocService.class.getSimpleName();
	private static final String EXTRA_BOOKING = "booking";
	/**
	 * Fallback interval of 15,000 ms, used when there is no response or the server gives no delay.
	 */
	private static final long DEFAULT_SCHEDULED_TIME = TimeUnit.SECONDS.toMillis(15L);
	/**
	 * Updates stop once the current time minus the pickup time reaches 10,800,000 ms (three
	 * hours).
	 */
	private static final long MAX_TIME_UNTIL_EXPIRED = TimeUnit.HOURS.toMillis(3L);
	/**
	 * Current worker; replaced on each valid start command and cleared on destroy.
	 */
	private SendPaxLocThread mThread;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Logger.debug(TAG, "Service is starting");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or a missing or empty booking extra stops the service, and
		// START_NOT_STICKY below keeps the system from restarting it for this command.
		if (intent == null || TextUtils.isEmpty(intent.getStringExtra(EXTRA_BOOKING)))
		{
			Logger.debug(TAG, "onStartCommand failed due to empty intent");
			stopSelf();
		}
		else
		{
			Booking booking = Booking.fromJsonString(intent.getStringExtra(EXTRA_BOOKING));
			if (booking == null)
			{
				Logger.debug(TAG, "onStartCommand failed due to booking POJO is null");
				stopSelf();
			}
			else
			{
				// if there are previous tasks, kill them
				if (mThread != null)
				{
					mThread.stopBackgroundWork();
					mThread = null;
				}

				mThread = new SendPaxLocThread(TAG, booking, this);
				mThread.startBackgroundWork();
				Logger.debug(TAG, "onStartCommand start scheduling for " + booking.getBookingId());
				// Asks the system to restart the service with this same intent if its process is
				// killed, so tracking resumes for the same booking.
				return START_REDELIVER_INTENT;
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		if (mThread != null)
		{
			mThread.stopBackgroundWork();
			mThread = null;
		}
		Logger.debug(TAG, "Service is stopping");
		super.onDestroy();
	}

	public static void startService(Activity activity, Booking booking)
	{
		activity.startService(getServiceIntent(activity, booking));
	}

	/**
	 * Stopping targets the service component, so the running tracker stops whichever booking is
	 * passed here.
	 */
	public static void stopService(Activity activity, Booking booking)
	{
		activity.stopService(getServiceIntent(activity, booking));
	}

	/**
	 * The booking travels as JSON in the extra; a null booking gives an intent without it, which
	 * onStartCommand rejects.
	 */
	private static Intent getServiceIntent(Activity activity, Booking booking)
	{
		Intent intent = new Intent(activity, SendPaxLocService.class);
		if (booking != null)
		{
			intent.putExtra(EXTRA_BOOKING, booking.toJsonString());
		}
		return intent;
	}

	/**
	 * Runs on the worker thread's looper; each UPDATE_PAX_LOC_MESSAGE triggers one send of the
	 * last known location for the booking id fixed at construction.
	 */
	private static final class SendPaxLocHandler extends Handler
	{
		private static final int UPDATE_PAX_LOC_MESSAGE = 1;
		private String mBookingId;

		public SendPaxLocHandler(String bookingId, Looper looper)
		{
			super(looper);
			mBookingId = bookingId;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Logged for every message, before its type is checked.
			Logger.debug(TAG, "Sending pax location to server");
			switch (msg.what)
			{
				case UPDATE_PAX_LOC_MESSAGE:
					Location loc = LocationProvider.getInstance().getLastKnownLocation();
					PassengerAPI.getInstance().sendPaxLocUpdate(mBookingId, loc);
					break;
			}
		}

		/**
		 * Schedule sending pax loc to the Handler with the specified delay milliseconds.
		 *
		 * @param delay
		 * 		the milliseconds of delay.
		 */
		private void scheduleSendingLocation(long delay)
		{
			// Dropping any pending message first keeps at most one send queued, so a reschedule
			// replaces the earlier one instead of adding to it.
			removeMessages(UPDATE_PAX_LOC_MESSAGE);
			sendEmptyMessageDelayed(UPDATE_PAX_LOC_MESSAGE, delay);
			Logger.debug(TAG, "Scheduled send pax location");
		}

		/**
		 * Cancelling any scheduled sending pax loc to server.
		 */
		private void cancelSendingLocation()
		{
			Logger.debug(TAG, "Cancelling scheduled send pax location");
			removeMessages(UPDATE_PAX_LOC_MESSAGE);
		}
	}

	private static final class SendPaxLocThread extends HandlerThread
	{
		private SendPaxLocHandler mHandler;
		private Booking mBooking;
		private SendPaxLocService mService;

		public SendPaxLocThread(String name, Booking booking, SendPaxLocService service)
		{
			// The thread must be started before getLooper, which returns a looper only for a
			// running thread; the handler then posts to this thread, keeping the network send off
			// the caller's thread.
			super(name, Process.THREAD_PRIORITY_BACKGROUND);
			start();
			mBooking = booking;
			mHandler = new SendPaxLocHandler(mBooking.getBookingId(), getLooper());
			mService = service;
		}

		/**
		 * Start the background task by scheduling messages.
		 */
		public void startBackgroundWork()
		{
			// Registers before the first send so the response event for it cannot be missed; a
			// delay of 0 sends right away.
			EventBus.register(this);
			mHandler.scheduleSendingLocation(0);
		}

		/**
		 * Stop the background task.
		 */
		public void stopBackgroundWork()
		{
			if (mHandler != null)
			{
				mHandler.cancelSendingLocation();
				// With the handler gone, any later response event stops the service instead of
				// rescheduling.
				mHandler = null;
			}
			EventBus.unregister(this);
			// Ends the looper, so any message still queued is discarded and the thread finishes.
			quit();
		}

		/**
		 * Triggered by sending pax loc to the server.
		 * @param updateResponse update pax loc response from the server.
		 */
		@Subscribe
		public void onSendPaxLocUpdate(SendingPaxLocUpdateResponse updateResponse)
		{
			if (mBooking == null)
			{
				// booking POJO is null
				Logger.debug(TAG, "onSendingPaxLocUpdate stopping service due to no next update needed");
				mService.stopSelf();
				return;
			}

			// A null pickup time counts as 0, so the elapsed time far exceeds the limit and the
			// service stops. Example: pickup at T and a response at T plus 10,800,000 ms gives
			// exactly the limit, which stops.
			long pickUpTime = (mBooking.getPickUpTime() == null ? 0 : mBooking.getPickUpTime());
			// Reads as expired OR (response present AND no next update); a null response alone
			// does not stop updates.
			if (System.currentTimeMillis() - pickUpTime >= MAX_TIME_UNTIL_EXPIRED
					|| updateResponse != null && !updateResponse.isNextUpdate())
			{
				// two conditions might cause service stop:
				// 1. no next update needed
				// 2. too long past the pickup time, service expired
				Logger.debug(TAG, "onSendPaxLocUpdate stopping service due to no next update needed");
				// stopSelf leads to onDestroy, which stops this thread.
				mService.stopSelf();
				return;
			}
			if (mHandler == null)
			{
				// if the update handler is already null, destroy service now
				mService.stopSelf();
			}
			else
			{
				// if it's next update, then schedule next update
				long millis;
				if (updateResponse == null || updateResponse.getUpdateDelay() == null)
				{
					// server does not provide the next update time
					millis = DEFAULT_SCHEDULED_TIME;
				}
				else
				{
					// server provide next update time
					millis = updateResponse.getUpdateDelay();
				}

				// The server's delay is used as milliseconds, as scheduleSendingLocation expects;
				// a delay of 30000 waits 30 s before the next send.
				Logger.debug(TAG, "onSendPaxLocUpdate reschedule with interval " + millis);
				mHandler.scheduleSendingLocation(millis);
			}
		}
	}
}
