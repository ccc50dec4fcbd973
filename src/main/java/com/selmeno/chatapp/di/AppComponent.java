/*
 * Declares one inject method for each class that receives dependencies: the App, seven activities,
 * two fragments, two RecyclerView adapters and the Firebase messaging service. Each method fills
 * in the fields of an object the caller has already created; the component never constructs these
 * classes itself. AppComponentImpl implements every method by forwarding to a members injector
 * that is built once, when the component is created. Java picks an overload by the argument's
 * static type, so a subclass passed through its parent's type gets only the parent's fields
 * injected.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.App;
import com.selmeno.chatapp.ChatFirebaseMessagingService;
import com.selmeno.chatapp.view.activities.AttachmentsActivity;
import com.selmeno.chatapp.view.activities.ChatActivity;
import com.selmeno.chatapp.view.activities.ChatMembersActivity;
import com.selmeno.chatapp.view.activities.EditChatActivity;
import com.selmeno.chatapp.view.activities.MainActivity;
import com.selmeno.chatapp.view.activities.SignUpActivity;
import com.selmeno.chatapp.view.activities.SplashActivity;
import com.selmeno.chatapp.view.adapters.ChatMessagesRecyclerViewAdapter;
import com.selmeno.chatapp.view.adapters.ContactsRecyclerViewAdapter;
import com.selmeno.chatapp.view.fragments.ChatListFragment;
import com.selmeno.chatapp.view.fragments.EditProfileFragment;

/**
 * The component that injects dependencies into the app's classes
 */
public interface AppComponent {

    void inject(App app);

    void inject(SignUpActivity signUpActivity);

    void inject(SplashActivity splashActivity);

    void inject(EditProfileFragment editProfileFragment);

    void inject(ChatMembersActivity chatMembersActivity);

    void inject(ContactsRecyclerViewAdapter adapter);

    void inject(EditChatActivity editChatActivity);

    void inject(ChatListFragment chatListFragment);

    void inject(ChatActivity chatActivity);

    void inject(MainActivity mainActivity);

    void inject(ChatMessagesRecyclerViewAdapter adapter);

    void inject(ChatFirebaseMessagingService chatFirebaseMessagingService);

    void inject(AttachmentsActivity attachmentsActivity);
}
