/*
 * Wraps one RoutePointDao.insert2 call in an AsyncTask so it runs on a worker thread, and makes
 * the DAO's Boolean the task's result.
 */
package com.zalnonia.passenger.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.solrazo.passenger.db.dao.RoutePointDao;
import com.solrazo.passenger.model.RoutePoint;

/**
 * Stores the driver's latest route point of a booking off the main thread. RoutePointDao keys
 * points by booking id, so the new point replaces the booking's earlier one.
 */
class RoutePointUploadTask extends AsyncTask<Void, Void, Boolean> {

    private final RoutePoint routePoint;

    /**
     * @param context when given, attached to RoutePointDao; may be null when the DAO already has
     *                one
     */
    RoutePointUploadTask(Context context, RoutePoint routePoint) {
        // Runs on the calling thread when the task is built, so the DAO has its context before
        // doInBackground starts.
        if (context != null) {
            RoutePointDao.getInstance().attachContext(context);
        }
        this.routePoint = routePoint;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return RoutePointDao.getInstance().insert2(routePoint);
    }
}
