/*
 * Bottom sheet offering three attachment sources: gallery, camera photo and camera video. Each
 * button dismisses the sheet, checks the host activity given through setActivity, and starts a
 * two-step RxActivityResult chain on that activity. The first step launches the picker or camera,
 * and the second opens FilePreviewActivity on the resulting Uri. Only when both steps return
 * RESULT_OK is the preview's Result handed to the activity's
 * AttachmentResultListener.onAttachmentResult. setActivity must be called with an activity that
 * implements that listener before any button is tapped.
 */
package com.selmeno.chatapp.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmeno.chatapp.R;
import com.selmeno.chatapp.view.activities.FilePreviewActivity;
import com.selmeno.chatapp.view.miscs.FileUtils;

import java.io.File;
import java.io.IOException;

import rx.Observable;

import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class AddAttachmentsBottomSheet<T extends Activity> extends BottomSheetDialogFragment {


    @BindView(R.id.btnGallery)
    View btnGallery;
    @BindView(R.id.btnCamera)
    View btnCamera;
    @BindView(R.id.btnRecord)
    View btnRecord;
    /**
     * Host that launches every intent and receives results; null until setActivity is called.
     */
    private T activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with an AppTheme wrapper so the picker layout resolves its
        // attributes from R.style.AppTheme rather than from the dialog's own theme.
        LayoutInflater contextThemeWrapper = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        View rootView = contextThemeWrapper.inflate(R.layout.layout_dialog_picker, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    public void setActivity(T activity) {
        this.activity = activity;
    }

    /**
     * Uses explicit throws rather than assert statements, so the check runs in every build; the
     * casts in the handle methods depend on it passing.
     */
    private void checkCallback() {
        if (activity == null) {
            throw new AssertionError();
        }
        if (!(activity instanceof AttachmentResultListener)) {
            throw new AssertionError();
        }
    }

    @OnClick(R.id.btnGallery)
    public void gallery() {
        // The chain below is started on the host activity, not on this fragment, so dismissing the
        // sheet first does not stop the result from arriving.
        dismiss();
        checkCallback();
        pickFromGallery(activity)
                .subscribe(this::handleGalleryResult);
    }

    private void handleGalleryResult(Result result) {
        ((AttachmentResultListener) activity).onAttachmentResult(result);
    }

    @OnClick(R.id.btnCamera)
    public void camera() {
        dismiss();
        checkCallback();
        Observable<Result<T>> captureImageObservable = captureImage(activity);
        // A null Observable means either that no app resolves the capture intent or, for photos,
        // that the output file could not be created; both cases show the same toast.
        if (captureImageObservable == null) {
            Toast.makeText(getActivity(), R.string.no_camera_found, Toast.LENGTH_LONG).show();
            return;
        }
        captureImageObservable
                .subscribe(this::handleCameraResult);
    }

    private void handleCameraResult(Result result) {
        ((AttachmentResultListener) activity).onAttachmentResult(result);

    }

    @OnClick(R.id.btnRecord)
    public void record() {
        dismiss();
        checkCallback();
        Observable<Result<T>> captureVideoObservable = captureVideo(activity);
        if (captureVideoObservable == null) {
            Toast.makeText(getActivity(), R.string.no_camera_found, Toast.LENGTH_LONG).show();
            return;
        }
        captureVideoObservable
                .subscribe(this::handleRecordResult);
    }

    private void handleRecordResult(Result result) {
        ((AttachmentResultListener) activity).onAttachmentResult(result);

    }

    /**
     * Builds the gallery chain: document picker, then preview. A cancel at either step is filtered
     * out, so the subscriber sees nothing and the listener is not called.
     */
    private static <T extends Activity> Observable<Result<T>> pickFromGallery(T activity) {
        final Intent intent = new Intent();
        // The comma-joined type is kept as the single type for ACTION_GET_CONTENT below API 19; on
        // 19 and above the same families are also given one by one through EXTRA_MIME_TYPES.
        intent.setType("image/*,text/*,audio/*,video/*,application/*");
        if (Build.VERSION.SDK_INT >= 19) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "text/*", "audio/*", "video/*", "application/*"});
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        // The emitted Result is the preview activity's result, not the picker's; the picked Uri
        // only travels inside the preview intent.
        return RxActivityResult.on(activity)
                .startIntent(intent)
                .filter(AddAttachmentsBottomSheet::isPickResultOk)
                .flatMap(result -> openPickedFile(activity, result))
                .filter(AddAttachmentsBottomSheet::isFilePreviewOk);
    }

    private static Boolean isPickResultOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    private static <T extends Activity> Observable<Result<T>> openPickedFile(T activity, Result result) {
        // Reads the picked content Uri from the returned Intent and forwards it unchanged as the
        // preview's data.
        Uri uri = result.data().getData();
        Log.d("attachBottomSheet", "uri:" + uri);
        Intent pickFileIntent = new Intent(activity, FilePreviewActivity.class);
        pickFileIntent.setData(uri);
        return RxActivityResult.on(activity)
                .startIntent(pickFileIntent);
    }

    private static Boolean isFilePreviewOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    /**
     * For photos the app supplies the destination: a file from FileUtils is turned into a Uri and
     * passed as EXTRA_OUTPUT, and that same Uri is captured by the lambda because the camera's
     * result Intent is not read here.
     */
    private static <T extends Activity> Observable<Result<T>> captureImage(T activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            File imageFile = null;
            try {
                imageFile = FileUtils.createImageFile(activity);
            } catch (IOException e) {
                // On IOException imageFile stays null, which makes the method return null and the
                // caller show the no-camera toast.
                e.printStackTrace();
            }
            if (imageFile == null) {
                return null;
            }
            Uri uri = FileUtils.getUriForFile(activity, imageFile);

            // The camera app writes the full image to this Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            return RxActivityResult.on(activity)
                    .startIntent(intent)
                    .filter(AddAttachmentsBottomSheet::isImageCaptureOk)
                    .flatMap((Result result) -> openCapturedImage(uri, activity, result))
                    .filter(AddAttachmentsBottomSheet::isImagePreviewOk);
        }
        return null;
    }

    private static Boolean isImageCaptureOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    /**
     * The capture Result is ignored; the preview opens the Uri chosen before the camera started.
     */
    private static <T extends Activity> Observable<Result<T>> openCapturedImage(Uri uri, T activity, Result result) {
        Log.d("attachBottomSheet", "uri:" + uri);
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.setData(uri);
        return RxActivityResult.on(activity)
                .startIntent(intent);
    }

    private static Boolean isImagePreviewOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    /**
     * Unlike photos, no EXTRA_OUTPUT is given, so the recorded video's location comes back in the
     * result Intent's data.
     */
    private static <T extends Activity> Observable<Result<T>> captureVideo(T activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            return RxActivityResult.on(activity)
                    .startIntent(intent)
                    .filter(AddAttachmentsBottomSheet::isVideoCaptureOk)
                    .flatMap(result -> openRecordedVideo(activity, result))
                    .filter(AddAttachmentsBottomSheet::isVideoPreviewOk);
        }
        return null;
    }

    private static Boolean isVideoCaptureOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    private static <T extends Activity> Observable<Result<T>> openRecordedVideo(T activity, Result result) {
        // Depends on the recording app returning an Intent whose data is the video Uri.
        Uri uri = result.data().getData();
        Log.d("attachBottomSheet", "uri:" + uri);
        Intent video = new Intent(activity, FilePreviewActivity.class);
        video.setData(uri);
        return RxActivityResult.on(activity)
                .startIntent(video);
    }

    private static Boolean isVideoPreviewOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    /**
     * Implemented by the host activity; it receives the preview step's Result for whichever of the
     * three sources completed.
     */
    public interface AttachmentResultListener<T extends Activity> {
        void onAttachmentResult(Result<T> result);
    }
}
