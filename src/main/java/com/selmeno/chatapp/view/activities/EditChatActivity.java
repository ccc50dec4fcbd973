/*
 * Creates or edits a chat room's title and picture through ChatRoomEditPresenter, then opens
 * ChatActivity with the saved room. onCreate attaches the presenter, binds views, shows a
 * placeholder icon and, if a "chatRoom" extra is present, asks the presenter to load that room so
 * showName and showUrl can fill the form. A chosen picture goes through a pick-then-crop sequence
 * that writes into photoFile, and onNextClicked passes the title and that file to saveRoom. The
 * presenter answers with showRoom or showError, and both hide the progress view.
 */
package com.selmeno.chatapp.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.bumptech.glide.Glide;
import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.presenter.ChatRoomEditPresenter;
import com.selmeno.chatapp.view.RoomView;
import com.selmeno.chatapp.view.miscs.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class EditChatActivity extends AppCompatActivity implements RoomView {

    @Inject
    ChatRoomEditPresenter presenter;

    @BindView(R.id.etTitle)
    EditText etTitle;

    @BindView(R.id.ivPic)
    CircleImageView ivPic;

    @BindView(R.id.btnNext)
    Button btnNext;

    @BindView(R.id.btnRemovePic)
    ImageView btnRemovePic;

    @BindView(R.id.progressBar)
    View progressBar;

    /**
     * Points to newChat.jpg in the app's files directory. The crop writes its output here, and
     * this same File is passed to saveRoom whether or not a picture was chosen.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ((App)getApplication()).getComponent().inject(this);
        presenter.setView(this);
        setContentView(R.layout.activity_edit_chat);
        ButterKnife.bind(this);

        // The circular shape is turned off while the placeholder icon shows. showCroppedPicture
        // turns it back on, and onRemoveImage turns it off again.
        ivPic.setDisableCircularTransformation(true);
        Drawable d = VectorDrawableCompat.create(getResources(),
                R.drawable.ic_photo_tinted_24dp, null);
        ivPic.setImageDrawable(d);

        // The remove button stays hidden until showUrl or showCroppedPicture displays a picture.
        btnRemovePic.setVisibility(View.INVISIBLE);

        if(getIntent().getExtras()!= null && getIntent().getExtras().containsKey("chatRoom")) {
            String roomJson =getIntent().getStringExtra("chatRoom");
            // Called after ButterKnife.bind, so the views are in place for showName and showUrl.
            presenter.loadRoom(roomJson);
        }

        photoFile = new File(getFilesDir(), "newChat.jpg");

        // Deletes a file left over from an earlier session so that it is not saved with this room;
        // the log records whether the delete succeeded.
        if(photoFile.exists()) {
            boolean deleted = photoFile.delete();
            Log.d("EditChatActivity", "existing image file was deleted? " + deleted);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.clearView();
        super.onDestroy();
    }

    @OnClick(R.id.btnNext)
    public void onNextClicked() {
        // An empty title, as judged by ViewUtils.isFilled, makes the whole click do nothing.
        if(ViewUtils.isFilled(etTitle)) {
            // The keyboard is only hidden when some view holds focus, since the window token comes
            // from that view.
            View v = getCurrentFocus();
            if(v!=null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // Stays visible until showRoom or showError hides it.
            progressBar.setVisibility(View.VISIBLE);

            presenter.saveRoom(etTitle.getText().toString(), photoFile);
        }
    }

    @OnEditorAction(R.id.etTitle)
    public boolean onTitleSubmitted(TextView view, int action, KeyEvent event) {
        onNextClicked();
        // Returning false leaves the editor action unconsumed, so the framework's default handling
        // for it still runs.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.done) {
            onNextClicked();
        } else if(id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showName(String name) {
        // A null name leaves the default title and an empty field. A non-null name switches the
        // title to edit_chat.
        if(name!=null) {
            this.setTitle(getString(R.string.edit_chat));
            etTitle.setText(name);
        }
    }

    @Override
    public void showUrl(String json) {
        // The string is handed to Glide as the image source; null keeps the placeholder and the
        // hidden remove button.
        if(json != null) {
            Glide.with(EditChatActivity.this)
                    .load(json)
                    .into(ivPic);

            btnRemovePic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(final String err) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(EditChatActivity.this, err, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRoom(final String result) {
        // The presenter's string is forwarded unchanged as the "chatRoom" extra.
        Intent intent = new Intent(EditChatActivity.this, ChatActivity.class);
        intent.putExtra("chatRoom", result);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        progressBar.setVisibility(View.GONE);
        EditChatActivity.this.finish();
    }

    @OnClick(R.id.ivPic)
    public void onPhotoSelect() {

        // pick an image, crop it into the photo file, then show the cropped result
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // isPickResultOk and isCropResultOk each get a Result to check. getPickedUri turns the
        // pick into a uri, and cropImage starts the crop on it.
        RxActivityResult.on(this)
                .startIntent(intent)
                .filter(result -> isPickResultOk(result))
                .map(result -> {
                    return getPickedUri(result);
                })
                .flatMap(uri -> {
                    return cropImage(uri);
                })
                .filter(result -> isCropResultOk(result))
                .subscribe(new Observer<Result<EditChatActivity>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failure only prints a stack trace; the user sees no message.
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Result<EditChatActivity> result) {
                        // The activity is reached through result.targetUI() rather than this, and
                        // the picture is read back from photoFile, where the crop wrote it.
                        result.targetUI().showCroppedPicture(Uri.fromFile(photoFile));
                    }
                });
    }

    /**
     * Compares the result code with RESULT_OK, so a cancelled pick gives false.
     */
    private static Boolean isPickResultOk(Result result) {
        return result.resultCode() == Activity.RESULT_OK;
    }

    private Uri getPickedUri(Result result) {
        Intent data = result.data();
        // The Uri from the returned intent goes through ViewUtils.toFileUri before cropping.
        return ViewUtils.toFileUri(this, data.getData());
    }

    private static Boolean isCropResultOk(Result result) {
        return result.resultCode() == RESULT_OK;
    }

    private void showCroppedPicture(Uri uri) {
        // Turns the circular shape back on for a real picture and shows the remove button.
        ivPic.setDisableCircularTransformation(false);
        ivPic.setImageURI(uri);
        btnRemovePic.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the crop intent from the picked uri and a file uri for photoFile. It starts the
     * intent through RxActivityResult, so the crop's Result moves on to the next step.
     */
    private Observable<Result<EditChatActivity>> cropImage(Uri source) {
        Intent intent = com.soundcloud.android.crop.Crop
                .of( source,  Uri.fromFile(photoFile))
                .asSquare()
                .withMaxSize(512,512).getIntent(this);
        return RxActivityResult.on(this).startIntent(intent);
    }

    @OnClick(R.id.btnRemovePic)
    public void onRemoveImage() {
        // Restores the same placeholder state that onCreate sets up.
        ivPic.setDisableCircularTransformation(true);
        ivPic.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_photo_tinted_24dp, null));
        btnRemovePic.setVisibility(View.INVISIBLE);
        photoFile.delete();
        presenter.removeUrl();
    }

}
