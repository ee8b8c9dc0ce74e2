/*
 * Lets a subclass get one photo, either picked from the gallery or taken with the camera. The
 * photo is scaled to fit within 800 by 800 and saved to a file, and the file's path is passed to
 * onImageSelected. showPhotoSelectDialog opens a bottom dialog whose buttons go to
 * PickerClickListener, which starts the picker or the camera. onActivityResult then runs an
 * ImageLoadTask thread that decodes and saves the image and reports back through
 * ImageResultHandler. Each helper holds the fragment only through a weak reference and stops once
 * the fragment is gone or inactive. photoUri is state shared by the click listener, the result
 * callback, the saved state and the background task.
 */
package com.zalnonia.passenger.hitch.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.hitch.util.ImagePicker;

import java.lang.ref.WeakReference;

public abstract class PhotoPickerFragment extends BaseFragment {

    private static final String TAG = PhotoPickerFragment.class.getSimpleName();

    /**
     * Request codes passed to the picker and the camera; onActivityResult and ImageLoadTask branch
     * on them.
     */
    private static final int REQUEST_CUSTOM_PHOTO = 10001;

    private static final int REQUEST_CAMERA = 10002;

    /**
     * Bundle key for photoUri, so a camera result that arrives after the fragment is recreated can
     * still find the entry the camera wrote to.
     */
    private static final String STATE_FILE_URI = "state_file_uri";

    /**
     * Message codes sent from ImageLoadTask to ImageResultHandler; MSG_IMAGE_LOAD_FINISHED carries
     * the saved file path in obj.
     */
    private static final int MSG_LOAD_FAILED = 10006;

    private static final int MSG_IMAGE_LOAD_FINISHED = 10005;

    /**
     * Bounds for the decoded image. On the camera path, resize(800, 800).centerInside() keeps the
     * aspect ratio, so a 4000x3000 photo comes out as 800x600.
     */
    private final int requestWidth = 800;

    private final int requestHeight = 800;

    /**
     * Content Uri of the MediaStore entry the camera writes into. It is set just before capture
     * starts and cleared when the capture is cancelled.
     */
    private Uri photoUri;

    private PickerClickListener clickListener;

    private Dialog photoDialog;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * onImageSelected runs on that thread rather than on the worker thread.
     */
    private ImageResultHandler handler = new ImageResultHandler(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is absent, photoUri stays null, meaning no camera capture is pending.
            photoUri = savedInstanceState.getString(STATE_FILE_URI) != null ? Uri.parse(savedInstanceState.getString(STATE_FILE_URI)) : null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only while a capture is pending, which matches the null check on
        // restore.
        if (outState != null && photoUri != null) {
            outState.putString(STATE_FILE_URI, photoUri.toString());
        }
    }

    protected void showPhotoSelectDialog() {
        LayoutInflater  inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);;
        View view = inflater.inflate(R.layout.fragment_hitch_photo_select, null, false);
        View btnPhoto = view.findViewById(R.id.btnPhoto);
        View btnCapture = view.findViewById(R.id.btnCapture);
        View btnCancel = view.findViewById(R.id.btnCancel);

        // One listener is created lazily and reused every time the dialog is opened.
        if(clickListener == null){
            clickListener = new PickerClickListener(this);
        }

        btnPhoto.setOnClickListener(clickListener);
        btnCapture.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        // The dialog is kept in a field so the click listener can dismiss it before acting on the
        // chosen button.
        photoDialog = createPhotoDialog(view);
        photoDialog.show();
    }

    /**
     * Builds a full-width dialog that wraps its content height and sits at the bottom of the
     * window. Tapping outside the dialog closes it.
     */
    public Dialog createPhotoDialog(View v){
        final Dialog dialog = new Dialog(getContext(), R.style.HitchPopupDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, apart from removing the empty camera entry. Decoding and
        // saving a bitmap run on their own thread so they stay off the main thread.
        if (Activity.RESULT_OK == resultCode) {
            // The task reads photoUri itself for camera results, because the camera writes to that
            // Uri and returns no image data in the intent.
            Thread imageLoadTask = new Thread(new ImageLoadTask(requestCode, data, PhotoPickerFragment.this));
            imageLoadTask.start();
        } else if (requestCode == REQUEST_CAMERA && photoUri != null) {
            // Removes the empty MediaStore entry that was inserted before the camera started.
            // Clearing the field stops a later saved state from restoring a stale Uri.
            getContext().getContentResolver().delete(photoUri, null, null);
            photoUri = null;
        }
    }

    @Override
    protected String getScreenName(){
        return null;
    }

    @Override
    protected Object createEventSubscriber(){
        return null;
    }

    /**
     * Called with the non-empty path returned by ImagePicker.saveBitmap, on the handler's thread.
     * Failures never reach this method; they are only logged.
     */
    protected abstract void onImageSelected(String picPath);

    /**
     * Runs once for each successful activity result, on a new thread. It decodes the image, saves
     * it, and posts exactly one success or failure message.
     */
    private static class ImageLoadTask implements Runnable{
        private int requestCode;
        private Intent data;
        private final WeakReference<PhotoPickerFragment> activityRef;

        public ImageLoadTask(int requestCode, Intent data, PhotoPickerFragment photoPickerFragment) {
            this.requestCode = requestCode;
            this.data = data;
            this.activityRef = new WeakReference<>(photoPickerFragment);
        }

        @Override
        public void run() {
            PhotoPickerFragment photoPickerFragment = activityRef.get();
            // The fragment is checked only before work starts. ImageResultHandler checks again
            // before delivering, so a fragment that goes away during decoding gets no callback.
            if (photoPickerFragment == null || !photoPickerFragment.isFragmentActive()) {
                return;
            }

            // Lowers this thread's priority so decoding and saving compete less with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if(requestCode == REQUEST_CUSTOM_PHOTO){
                // A gallery result without an intent has nothing to decode, so it is reported as a
                // failure.
                if (data == null){
                    photoPickerFragment.handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    return;
                }

                Bitmap bitmap = ImagePicker.decodeResultBitmap(photoPickerFragment.getActivity(), data, photoPickerFragment.requestWidth, photoPickerFragment.requestHeight);
                if(bitmap != null){
                    Logger.debug(TAG, "bitmap from gallery:" + bitmap.getByteCount());
                }

                String savePath = ImagePicker.saveBitmap(bitmap);
                // TextUtils.isEmpty treats a null path as empty, so a save that returns null also
                // counts as a failure.
                if(!TextUtils.isEmpty(savePath)){
                    photoPickerFragment.handler.sendMessage(photoPickerFragment.handler.obtainMessage(MSG_IMAGE_LOAD_FINISHED, savePath));
                } else {
                    photoPickerFragment.handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }

            // This is a separate if rather than else-if, but the two request codes differ, so at
            // most one branch runs. Any other request code posts no message.
            if(requestCode == REQUEST_CAMERA){
                try{
                    // Picasso's get() loads synchronously and is not allowed on the main thread,
                    // which is one reason this work runs here. Any exception on this path becomes
                    // MSG_LOAD_FAILED.
                    Bitmap bitmap = Picasso.with(photoPickerFragment.getContext()).load(photoPickerFragment.photoUri).resize(photoPickerFragment.requestWidth, photoPickerFragment.requestHeight).centerInside().get();
                    if(bitmap != null) {
                        Logger.debug(TAG, "bitmap from camera:" + bitmap.getByteCount());
                    }

                    String savePath = ImagePicker.saveBitmap(bitmap);
                    if(!TextUtils.isEmpty(savePath)) {
                        photoPickerFragment.handler.sendMessage(photoPickerFragment.handler.obtainMessage(MSG_IMAGE_LOAD_FINISHED, savePath));
                    } else {
                        photoPickerFragment.handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } catch (Exception e){
                    photoPickerFragment.handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    Logger.debug(TAG, e.getMessage());
                }
            }
        }
    }

    private static class ImageResultHandler extends Handler{

        private final WeakReference<PhotoPickerFragment> activityRef;

        public ImageResultHandler(PhotoPickerFragment photoPickerFragment) {
            this.activityRef = new WeakReference<>(photoPickerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoPickerFragment photoPickerFragment = activityRef.get();
            if (photoPickerFragment == null || !photoPickerFragment.isFragmentActive()) {
                return;
            }

            switch (msg.what){
                case MSG_IMAGE_LOAD_FINISHED:
                    // A null path is ignored. A failure only logs, so the subclass is never told
                    // that loading failed.
                    if(msg.obj != null){
                        photoPickerFragment.onImageSelected((String)msg.obj);
                    }
                    break;
                case MSG_LOAD_FAILED:
                    Logger.debug(TAG, "load picture failed!");
                    break;
            }
        }
    }

    private static class PickerClickListener implements View.OnClickListener {

        private final WeakReference<PhotoPickerFragment> activityRef;

        public PickerClickListener(PhotoPickerFragment photoPickerFragment) {
            this.activityRef = new WeakReference<>(photoPickerFragment);
        }

        @Override
        public void onClick(View v) {
            PhotoPickerFragment photoPickerFragment = activityRef.get();
            if (photoPickerFragment == null || !photoPickerFragment.isFragmentActive()) {
                return;
            }

            // The dialog is dismissed before any button is handled. Cancel has no case below, so
            // dismissing the dialog is all it does.
            if(photoPickerFragment.photoDialog != null){
                photoPickerFragment.photoDialog.dismiss();
            }

            switch (v.getId()) {
                case R.id.btnPhoto:
                    ImagePicker.startPickImage(photoPickerFragment, REQUEST_CUSTOM_PHOTO);
                    break;
                case R.id.btnCapture:
                    String stringSDCardStatus = Environment.getExternalStorageState();
                    // Capture needs mounted external storage and a pictures directory. Without
                    // them the click only logs, and photoUri is left unchanged.
                    if (!Environment.MEDIA_MOUNTED.equals(stringSDCardStatus)) {
                        Logger.debug(TAG, "No SD Card.");
                        break;
                    }

                    if(!ImagePicker.hasExternalPicturesDir()) {
                        Logger.debug(TAG, "PICTURES DIRECTORY NOT EXIST.");
                        break;
                    }

                    try {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        // An empty JPEG entry is inserted first so the camera writes its full-size
                        // image to a known Uri. The camera branches of onActivityResult and
                        // ImageLoadTask read that Uri later.
                        photoPickerFragment.photoUri = photoPickerFragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        ImagePicker.startCameraCapture(photoPickerFragment, REQUEST_CAMERA, photoPickerFragment.photoUri);
                    } catch (ActivityNotFoundException e) {
                        Logger.debug(TAG, e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
