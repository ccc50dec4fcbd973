/*
 * Fragment for creating or updating the user's profile name and picture. onCreateView injects the
 * presenter, loads the profile (returned through showProfile) and requests both storage
 * permissions, finishing the activity if any is denied. Tapping the picture runs a gallery-pick,
 * square-crop chain that writes into profile.jpg in the app's files directory and displays the
 * result. Submitting the name from the button or the keyboard calls saveProfile with the name and
 * that file. The presenter then drives showProgress, hideProgress, showSaved and showError.
 */
package com.selmeno.chatapp.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.bumptech.glide.Glide;
import com.soundcloud.android.crop.Crop;
import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.presenter.ProfileEditPresenter;
import com.selmeno.chatapp.view.ProfileView;
import com.selmeno.chatapp.view.activities.MainActivity;
import com.selmeno.chatapp.view.miscs.ArrayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class EditProfileFragment extends Fragment implements ProfileView {
    @BindView(R.id.ivPic)
    CircleImageView ivPic;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.btnCreate)
    Button btnCreate;
    @BindView(R.id.progressBar)
    View progressBar;
    @BindView(R.id.secProfile)
    View secProfile;
    ProfileEditPresenter presenter;

    /**
     * Assigned in startCrop; null until a picture is chosen, in which case saveProfile receives
     * null.
     */
    private File profileImageFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((App) getActivity().getApplication()).getComponent().inject(this);
        presenter.setView(this);

        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        ButterKnife.bind(this, rootView);
        // The placeholder vector icon is shown without circular clipping until a real picture
        // replaces it.
        ivPic.setDisableCircularTransformation(true);
        ivPic.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_account_circle_tinted_24dp, null));
        etName.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_person_tinted_24dp, null), null, null, null);
        etName.setSelection(etName.length());
        etName.requestFocus();
        presenter.loadProfile();
        // Request code 18 is what onRequestPermissionsResult matches on.
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 18);
        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 18) {
            // Any single denial finishes the host activity; an empty grantResults array finishes
            // nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearView();
    }

    @OnEditorAction(R.id.etName)
    public boolean onProfileNameSubmitted(TextView v, int actionId, KeyEvent event) {
        onCreateClicked();
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after the save attempt.
        return false;
    }

    @OnClick(R.id.btnCreate)
    public void onCreateClicked() {
        // Saves only when ArrayUtils.isValid accepts the name field.
        if (ArrayUtils.isValid(etName))
            presenter.saveProfile(etName.getText().toString(), profileImageFile);
    }

    @OnClick(R.id.ivPic)
    public void onPhotoSelect() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Pick, then crop. A cancel at either step is filtered out, so only a completed crop
        // reaches onNext.
        RxActivityResult.on(this)
                .startIntent(intent)
                .filter(EditProfileFragment::isResultOk)
                .map(this::getPickedImageUri)
                .flatMap(new Func1<Uri, Observable<Result<EditProfileFragment>>>() {
                    @Override
                    public Observable<Result<EditProfileFragment>> call(Uri uri) {
                        return startCrop(uri);
                    }
                })
                .filter(EditProfileFragment::isCropResultOk)
                .subscribe(new Observer<Result<EditProfileFragment>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Result<EditProfileFragment> result) {
                        // targetUI is the fragment instance RxActivityResult returns; the file
                        // path is read from the instance that started the chain and copied onto
                        // it.
                        EditProfileFragment activity = result.targetUI();
                        activity.profileImageFile = profileImageFile;
                        activity.showProfileImage(profileImageFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The isAdded check skips the toast once the fragment is detached, when
                        // getActivity would no longer give a context.
                        if (isAdded())
                            showError(e.getMessage());
                    }
                });
    }

    private static Boolean isResultOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    private Uri getPickedImageUri(Result result) {
        return ArrayUtils.getImageUri(getActivity(), result.data().getData());
    }

    private static Boolean isCropResultOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    private Observable<Result<EditProfileFragment>> startCrop(Uri originalUri) {
        profileImageFile = new File(getActivity().getFilesDir(), "profile.jpg");
        // Crops to a square at most 256×256 and overwrites the same profile.jpg on every pick.
        Intent intent = Crop.of(originalUri, Uri.fromFile(profileImageFile)).asSquare().withMaxSize(256, 256).getIntent(getActivity());
        return RxActivityResult.on(this)
                .startIntent(intent);
    }

    private void showProfileImage(File profileImage) {
        // A real photo is clipped to a circle, unlike the placeholder icon.
        ivPic.setDisableCircularTransformation(false);
        ivPic.setImageURI(Uri.fromFile(profileImage));
    }

    @Override
    public void showProgress() {

        // showProgress and hideProgress are exact opposites: the section is hidden and the inputs
        // are disabled while the save runs.
        secProfile.setVisibility(View.GONE);
        etName.setEnabled(false);
        ivPic.setEnabled(false);
    }

    @Override
    public void hideProgress() {

        secProfile.setVisibility(View.VISIBLE);
        etName.setEnabled(true);
        ivPic.setEnabled(true);
    }

    @Override
    public void showProfile(Profile profile) {
        etName.setText(profile.getName());
        // Without a stored URL the unclipped placeholder returns; in both cases the button is
        // relabelled to update, since a profile was loaded.
        if (profile.getUrl() != null) {
            ivPic.setDisableCircularTransformation(false);
            Glide.with(getActivity()).load(profile.getUrl()).into(ivPic);
        } else {
            ivPic.setDisableCircularTransformation(true);
            ivPic.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_account_circle_tinted_24dp, null));
        }
        btnCreate.setText(getString(R.string.update));
    }

    @Override
    public void showSaved() {
        Toast.makeText(getActivity(), getString(R.string.profile_created), Toast.LENGTH_SHORT).show();
        // After saving, the app moves to MainActivity and finishes this activity so Back does not
        // return to the editor.
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
