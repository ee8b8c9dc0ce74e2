package com.zalnonia.passenger;

/**
 * Base of the tracking screen's dialogs: the same contract as TrackedFragment (screen name and a
 * tracking token registered on the bus while started).
 */
public abstract class BaseDialogFragment extends TrackedFragment {
}
