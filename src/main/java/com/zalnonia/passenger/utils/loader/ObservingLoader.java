package com.zalnonia.passenger.utils.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * A loader that can keep observing its data source through a {@link ContentObserver}
 * and deliver a new result without the consumer starting a new load.
 * <p>
 *     The current value is handed to {@link #onValueChanged(Object)} when it is replaced,
 *     when the load is cancelled and when the loader is reset.
 * </p>
 * @param <T> the data type
 */
public abstract class ObservingLoader<T> extends android.support.v4.content.AsyncTaskLoader<T> {
    /**
     * Callbacks reach the delegate only while the gate is enabled, so a change that arrives after
     * stopObserving is dropped even if unregistration has not taken effect yet.
     */
    final GatedObserver observer = new GatedObserver(new ForceLoadContentObserver());
    /**
     * Set between startObserving and stopObserving; ensureObserving reads it so the observer is
     * registered only once.
     */
    boolean observing;
    T value;

    public ObservingLoader(final Context context) {
        super(context);
    }

    @Override
    public void deliverResult(final T newValue) {
        // A reset loader only hands the value to onValueChanged.
        if (isReset()) {
            onValueChanged(newValue);
            return;
        }


        // The old value is read before setValue so it can be handed to onValueChanged once it has
        // been replaced.
        final T oldValue = getValue();
        setValue(newValue);

        // Only deliver result when we are started
        if (isStarted()) {
            // If value was changed, or nothing is observed yet, start observing again.
            if (oldValue != newValue || !observing) {
                ensureObserving(newValue);
            }
            super.deliverResult(newValue);
        }

        // Hand the replaced value to onValueChanged.
        if (oldValue != newValue && oldValue != null) {
            onValueChanged(oldValue);
        }
    }

    @Override
    public void onCanceled(final T data) {
        super.onCanceled(data);
        onValueChanged(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        stopObserving();
        onStopLoading();

        // The value is handed over before it is cleared, so onValueChanged may receive null here
        // if nothing was loaded.
        onValueChanged(getValue());
        value = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached value is delivered at once; forceLoad() also runs when the content changed or
        // when nothing is cached.
        final T value = getValue();
        if (value != null) {
            deliverResult(value);
        }

        if (takeContentChanged() || value == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onAbandon() {
        stopObserving();
    }

    /**
     * Registers at most once until the next stopObserving.
     */
    protected void ensureObserving(final T value) {
        if (!observing) {
            startObserving();
        }
    }

    /**
     * Subscribe to your database on this method
     *
     * @param observer the observer to register with the data source
     */
    protected abstract void registerObserver(ContentObserver observer);

    protected abstract void unregisterObserver(ContentObserver observer);

    protected abstract void onValueChanged(T value);

    protected T getValue() {
        return value;
    }

    protected void setValue(final T value) {
        this.value = value;
    }

    protected void startObserving() {
        // The gate is enabled before registering, so a change that arrives right after
        // registration is forwarded.
        observer.setEnabled(true);
        observing = true;

        registerObserver(observer);
    }

    protected void stopObserving() {
        // The gate is disabled before unregistering, so callbacks already queued on the handler
        // are ignored.
        observer.setEnabled(false);

        unregisterObserver(observer);
        observing = false;
    }

    /**
     * This class gates the actual observer by an {@link #enabled} flag.
     */
    static final class GatedObserver extends ContentObserver {
        boolean enabled = true;
        final ContentObserver delegate;

        public GatedObserver(ContentObserver delegate) {
            // Handler() binds to the Looper of the constructing thread and throws on a thread that
            // has none.
            super(new Handler());
            this.delegate = delegate;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (enabled) {
                delegate.onChange(selfChange);
            }
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
