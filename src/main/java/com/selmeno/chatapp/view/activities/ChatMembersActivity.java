/*
 * Lets the user pick the members of a chat room from the device contacts and hands that choice to
 * CreateRoomPresenter, which reports back through the ChatRoomDetailView methods here. onCreate
 * injects dependencies, binds views, attaches the presenter, passes it the optional "chatRoom"
 * JSON extra, then asks for contacts permission. Only a grant starts loadContacts, and every edit
 * of the search field reloads the contacts with the typed text. Contacts arrive in showContacts,
 * which builds the adapter once and reuses it. The done item sends the checked entries to
 * saveRoom, and the result callbacks show progress text and a confirm dialog, then open the next
 * screen and finish this one.
 */
package com.selmeno.chatapp.view.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Contact;
import com.selmeno.chatapp.presenter.CreateRoomPresenter;
import com.selmeno.chatapp.view.ChatRoomDetailView;
import com.selmeno.chatapp.view.adapters.ContactsRecyclerViewAdapter;
import com.selmeno.chatapp.view.miscs.DividerItemDecoration;
import com.selmeno.chatapp.view.miscs.ViewUtils;

import java.util.ArrayList;

import javax.inject.Inject;

public class ChatMembersActivity extends AppCompatActivity implements ChatRoomDetailView {


    @BindView(R.id.rvContacts)
    RecyclerView rvContacts;

    @BindView(R.id.etSearch)
    EditText etSearch;

    @BindView(R.id.btnAddContact)
    FloatingActionButton btnAdd;

    @BindView(R.id.progressBar)
    View progressBar;

    @BindView(R.id.tvProgressMessage)
    TextView tvProgressMessage;

    /**
     * Attached in onCreate and detached in onDestroy, so the two calls bracket the activity's
     * lifetime.
     */
    @Inject
    CreateRoomPresenter presenter;

    /**
     * Stays null until the first showContacts call. Later calls hand new contacts to this same
     * instance instead of building another adapter.
     */
    private ContactsRecyclerViewAdapter adapter;

    /**
     * Serializes the ChatRoom into the "chatRoom" extra for whichever screen opens next.
     */
    @Inject
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        ((App)getApplication()).getComponent().inject(this);

        setContentView(R.layout.activity_chat_members);

        // Binding must follow setContentView, because the views are looked up in the layout that
        // call inflates.
        ButterKnife.bind(this);

        // Attached before setRoomJson and before any contacts load, so the presenter has its view
        // before it can produce results.
        presenter.setView(this);

        String json = null;

        // json stays null when the intent has no "chatRoom" extra, and setRoomJson is called
        // either way.
        if(getIntent().getExtras()!= null && getIntent().getExtras().containsKey("chatRoom")) {
            json = getIntent().getStringExtra("chatRoom");
        }
        presenter.setRoomJson(json);

        // Contacts are not loaded here. Loading waits for the answer in
        // onRequestPermissionsResult, which matches the same request code 13.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 13);

        // Tells RecyclerView that adapter changes don't change its own size, so it can skip
        // re-measuring itself.
        rvContacts.setHasFixedSize(true);

        DividerItemDecoration divider = new DividerItemDecoration(this, 1);
        rvContacts.addItemDecoration(divider);

        rvContacts.setLayoutManager(new LinearLayoutManager(this));

        // Created through VectorDrawableCompat and set as the left compound drawable of the search
        // field, at its intrinsic size.
        Drawable d = VectorDrawableCompat.create(getResources(), R.drawable.ic_search_tinted_24dp, null);

        etSearch.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        // hide the add button near the end of the list so it doesn't cover the last items
        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both positions are read again from the list's LinearLayoutManager on every
                // scroll state change, rather than cached.
                int lastItemPosition = ((LinearLayoutManager) ChatMembersActivity.this.rvContacts.getLayoutManager()).findLastVisibleItemPosition();
                int firstItemPosition = ((LinearLayoutManager) ChatMembersActivity.this.rvContacts.getLayoutManager()).findFirstVisibleItemPosition();
                // With 20 items, lastItemPosition 18 and firstItemPosition 5, the button hides,
                // since 18 >= 20-2 and 5 > 0. Whenever firstItemPosition is 0, the else branch
                // runs instead and the button is shown.
                if(lastItemPosition >= rvContacts.getAdapter().getItemCount()-2 && firstItemPosition > 0) {
                    btnAdd.hide();
                } else if(btnAdd.getVisibility()!=View.VISIBLE)
                {
                    // show is only called when the button is not already visible.
                    btnAdd.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setView in onCreate.
        presenter.clearView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Anything other than exactly one granted result for request 13 counts as a refusal. The
        // activity then shows an error and closes, because the list has nothing to show without
        // contacts.
        if(requestCode != 13 || grantResults.length!=1
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ChatMembersActivity.this,getString(R.string.err_contacts_permission),Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Passes null as the filter, while onSearch passes the typed text to the same method.
            presenter.loadContacts(null);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnTextChanged(value = R.id.etSearch, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onSearch(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Fires on every text change, each keystroke included, so the presenter reloads once per
        // change.
        presenter.loadContacts(text.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_done supplies the done item that onOptionsItemSelected checks for.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.done) {
            // The adapter's checked entries become the list passed to saveRoom; none before the
            // first contacts have loaded.
            ArrayList<String> nums = adapter == null ? new ArrayList<>() : adapter.getCheckedNames();
            // An empty selection only shows a toast, and saveRoom is not called.
            if(nums.size() ==0) {
                Toast.makeText(ChatMembersActivity.this, getString(R.string.zero_selected),Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            // Only the presenter acts on the selection; this screen changes nothing itself at this
            // point.
            presenter.saveRoom(nums);
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btnAddContact)
    public void addContact() {
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_contact, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ChatMembersActivity.this);
        builder.setView(dialogView);

        // show() builds and displays the dialog in one step. It returns the instance the two
        // button listeners use to dismiss it.
        AlertDialog dialog = builder.show();

        EditText etContactName = (EditText) dialogView.findViewById(R.id.etName);
        EditText etCountryCode = (EditText) dialogView.findViewById(R.id.etCountryCode);
        EditText etContactNumber = (EditText) dialogView.findViewById(R.id.etPhoneNumber);

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        // Hands the three fields and the dialog to insertContact, which reads them only when the
        // button is pressed.
        dialogView.findViewById(R.id.btnCreate).setOnClickListener(v -> insertContact(etContactName, etCountryCode, etContactNumber, dialog, v));
    }

    /**
     * Used by the cancel button. It closes the dialog without reading any field.
     */
    private static void dismissDialog(final AlertDialog dialog, final View v) {
        dialog.dismiss();
    }

    private void insertContact(final EditText etContactName, final EditText etCountryCode, final EditText etContactNumber, final AlertDialog dialog, final View v) {
        // If any field fails ViewUtils.isFilled, nothing happens and the dialog stays open so the
        // user can correct it.
        if(ViewUtils.isFilled(etContactName) && ViewUtils.isFilled(etCountryCode) && ViewUtils.isFilled(etContactNumber)) {

            dialog.dismiss();

            String name = etContactName.getText().toString();
            // The country code and number are joined with no separator: "1" and "5550100" give
            // "15550100".
            String number = etCountryCode.getText().toString() + etContactNumber.getText().toString();

            // ACTION_INSERT with the RawContacts content type hands the name and mobile number to
            // the system contact editor. The contact is saved there, and this method does not
            // reload the list afterwards.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE)
                    .putExtra(ContactsContract.Intents.Insert.NAME, name)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, number)
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            startActivity(intent);
        }
    }

    @Override
    public void showContacts(ArrayList<Contact> contacts, ArrayList<String> nums, boolean isDialog) {
        // The adapter, and its isDialog flag, come from the first call only. Later calls pass just
        // the contacts, so any later isDialog value is ignored.
        if(adapter == null) {
            adapter = new ContactsRecyclerViewAdapter(contacts, isDialog);
            ((App)getApplication()).getComponent().inject(adapter);
            rvContacts.setAdapter(adapter);
        } else {
            adapter.setContacts(contacts);
        }

        // Member numbers are looked up only while nothing is checked. Once any entry is checked,
        // later calls, such as those after a search, skip these lookups.
        if(nums!=null && adapter.getCheckedNames().size()==0) {
            for (String num : nums) {
                presenter.loadRoomById(num);
            }
        }
    }

    @Override
    public void showMember(Long id, String num) {
        // A non-negative id stores the id with the number in the adapter. A negative id, such as
        // -1, only marks that number as checked.
        if(id >= 0) adapter.saveNumber(id, num);
        else adapter.setChecked(num);
    }

    @Override
    public void showCount(int count) {
        // Makes the progress view visible for any count. Only 0, 1 and 2 change the message; other
        // values keep the previous text.
        progressBar.setVisibility(View.VISIBLE);

        switch (count) {
            case 0: tvProgressMessage.setText(getString(R.string.extracting_contacts)); break;
            case 1: tvProgressMessage.setText(getString(R.string.adding_members)); break;
            case 2: tvProgressMessage.setText(getString(R.string.creating_chat)); break;
        }
    }

    @Override
    public void hideProgress() {
        // Hides the progress view that showCount makes visible.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(ChatMembersActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRoomOptions(ChatRoom room, boolean exists, boolean isEdit) {
        // When exists is false, a created or updated toast is shown and confirming opens
        // EditChatActivity. When it is true, no toast is shown and confirming opens ChatActivity.
        if(!exists) {
            if(isEdit)
                Toast.makeText(ChatMembersActivity.this, getString(R.string.chat_updated),Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ChatMembersActivity.this, getString(R.string.chat_created),Toast.LENGTH_SHORT).show();

            ViewUtils.showConfirmDialog(this, room.getName(), room.getNumbersArray(), () -> {

                openEditChat(room);
            });
        }
        else {
            // open chat screen
            ViewUtils.showConfirmDialog(this, room.getName(), room.getNumbersArray(), () -> {
                openChat(room);
            });
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps this screen out of the way when the
     * user goes back from the editor.
     */
    private void openEditChat(final ChatRoom room) {
        Intent intent = new Intent(this, EditChatActivity.class);
        intent.putExtra("chatRoom", gson.toJson(room));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off as openEditChat, but the target is ChatActivity.
     */
    private void openChat(final ChatRoom room) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatRoom", gson.toJson(room));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showRoomStatus(ChatRoom room, boolean isEdit) {

        // Chooses the toast text only; the confirm dialog after it is the same in both cases.
        if(isEdit) {
            Toast.makeText(ChatMembersActivity.this, getString(R.string.chat_updated),Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ChatMembersActivity.this, getString(R.string.chat_created),Toast.LENGTH_SHORT).show();
        }

        ViewUtils.showConfirmDialog(this, room.getName(), room.getNumbersArray(), () -> {

            openChatScreen(room);
        });
    }

    /**
     * Serializes the room with gson into the "chatRoom" extra, starts ChatActivity and closes this
     * screen.
     */
    private void openChatScreen(final ChatRoom room) {

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatRoom", gson.toJson(room));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
