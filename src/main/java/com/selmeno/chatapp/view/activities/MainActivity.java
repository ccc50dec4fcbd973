package com.selmeno.chatapp.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.presenter.AccountPresenter;
import com.selmeno.chatapp.view.fragments.ChatListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: hosts the chat list, takes text shared into the app and opens the chat of a tapped
 * notification.
 */
public class MainActivity extends AppCompatActivity {

    AccountPresenter deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((App) getApplication()).getComponent().inject(this);

        if (savedInstanceState == null) {
            ChatListFragment fragment = new ChatListFragment();
            Intent intent = getIntent();
            // Shared text goes to the list as its "text" argument; the list forwards it to the
            // chat that is picked.
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (Intent.ACTION_SEND.equals(intent.getAction()) && text != null) {
                Bundle args = new Bundle();
                args.putString("text", text.toString());
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

            // A notification payload, copied here by the splash screen, names the chat to open.
            String payload = intent.getStringExtra("nameValuePairs");
            if (payload != null) {
                openChat(payload);
            }
        }
    }

    private void openChat(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            if (json.getString("type").equals("chat")) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chatRoom", json.getString("object"));
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            FragmentActivity.start(this, 1);
            return true;
        }
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
