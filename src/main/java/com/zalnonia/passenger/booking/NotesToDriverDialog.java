/*
 * Shows a no-title dialog where the passenger edits a note for the driver. The note starts from
 * the text passed to show(), and earlier notes from PreferenceHelper.getNotesHistory are offered
 * as autocomplete suggestions. The host activity must implement OnNotesUpdateListener, which
 * onAttach checks. Confirm hands the trimmed text to the host and closes; Cancel closes without a
 * callback. The clear icon follows the field text through notesWatcher, and the current text is
 * saved under the same key the arguments use.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.TrackedFragment;

import android.support.v4.app.FragmentActivity;

import java.util.Set;

public class NotesToDriverDialog extends TrackedFragment implements View.OnClickListener {

    private static final String TAG = NotesToDriverDialog.class.getSimpleName();
    private static final String EXTRA_NOTES = "notes";

    /**
     * The notes go into the arguments under EXTRA_NOTES, so they survive recreation of the
     * fragment. The dialog is added to the activity's support fragment manager, tagged with the
     * class name.
     */
    public static void show(FragmentActivity activity, String notes) {
        NotesToDriverDialog dialog = new NotesToDriverDialog();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_NOTES, notes);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    private OnNotesUpdateListener listener;
    private AutoCompleteTextView notesField;
    /**
     * Package-visible and shared with notesWatcher, which toggles it; it is GONE whenever the
     * field is empty.
     */
    View clearButton;

    public interface OnNotesUpdateListener {
        void onNotesUpdated(String notes);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a descriptive message, so a host without the callback fails at attach
            // time rather than on Confirm.
            listener = (OnNotesUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNotesUpdateListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments there is no note to edit, so the dialog closes itself and supplies no
        // content view.
        if (getArguments() == null) {
            dismiss();
            return null;
        }
        String notes = getArguments().getString(EXTRA_NOTES);
        // Saved state wins over the arguments, so text typed before a rotation is restored instead
        // of the note first passed in.
        if (savedInstanceState != null) {
            notes = savedInstanceState.getString(EXTRA_NOTES);
        }

        View view = inflater.inflate(R.layout.dialog_fragment_notes_to_driver, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        clearButton = view.findViewById(R.id.img_clear);
        clearButton.setVisibility(TextUtils.isEmpty(notes) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(this);

        notesField = (AutoCompleteTextView) view.findViewById(R.id.tv_notes_to_driver);
        notesField.addTextChangedListener(notesWatcher);
        // The watcher is attached before setText, so filling the field also runs afterTextChanged
        // and keeps the clear icon in step.
        notesField.setText(notes);

        // The history set is copied into an array in the set's iteration order. An empty set
        // yields an empty adapter and no suggestions.
        Set<String> notesHists = PreferenceHelper.getNotesHistory(getContext());
        String[] notesHistories = new String[notesHists.size()];
        notesHistories = notesHists.toArray(notesHistories);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, notesHistories);
        notesField.setAdapter(adapter);

        notesField.requestFocus();
        // Asks for the keyboard as the dialog opens, since the field already has focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored trimmed, so surrounding spaces are dropped on restore: "  gate B " comes back as
        // "gate B".
        outState.putString(EXTRA_NOTES, notesField.getText().toString().trim());
        super.onSaveInstanceState(outState);
    }

    private TextWatcher notesWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        if (!isFragmentUsable()) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_clear:
                // Setting null empties the field. The watcher then hides the icon, and the
                // explicit GONE does the same.
                notesField.setText(null);
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_confirm:
                // Trimmed before delivery, so an all-space entry reaches the listener as an empty
                // string.
                String notes = notesField.getText().toString().trim();
                if (listener != null) {
                    listener.onNotesUpdated(notes);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "NOTES_TO_DRIVER";
    }

    @Override
    protected Object createTrackingToken() {
        return null;
    }
}
