/*
 * Fragment listing chat rooms supplied by RoomListPresenter, which calls back through showRooms,
 * showError and showRoomEvent. onCreateView injects dependencies, builds the list with a shimmer
 * placeholder and calls presenter.start. Pull-to-refresh and onResume call start again, while the
 * endless-scroll listener calls refresh for further pages. Every batch of rooms triggers loadRooms
 * for all room ids currently listed, and onStart repeats that call while onStop calls dispose.
 * Tapping a room opens ChatActivity with the room as JSON.
 */
package com.selmeno.chatapp.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.presenter.RoomListPresenter;
import com.selmeno.chatapp.view.ChatRoomListView;
import com.selmeno.chatapp.view.activities.ChatActivity;
import com.selmeno.chatapp.view.activities.ChatMembersActivity;
import com.selmeno.chatapp.view.adapters.ChatsRecyclerViewAdapter;
import com.selmeno.chatapp.view.miscs.DividerItemDecoration;
import com.selmeno.chatapp.view.miscs.EndlessScrollListener;

import java.util.ArrayList;

public class ChatListFragment extends Fragment implements ChatRoomListView, ChatsRecyclerViewAdapter.OnChatRoomClickListener {

    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rvChats)
    ShimmerRecyclerView rvChats;
    @BindView(R.id.nothingHere)
    TextView nothingHere;
    @BindView(R.id.btnAddChat)
    FloatingActionButton btnAdd;
    /**
     * Both are filled by the component injection at the start of onCreateView and stay null until
     * then.
     */
    RoomListPresenter presenter;
    Gson gson;

    private ChatsRecyclerViewAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Taken from the "text" argument; when set, tapping a room forwards it and closes this screen
     * instead of opening the chat for a result.
     */
    private String pendingText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((App) getActivity().getApplication()).getComponent().inject(this);
        View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        ButterKnife.bind(this, rootView);
        // The presenter exists only after the injection call at the start of this method, so that
        // call must stay first.
        presenter.setView(this);
        if(getArguments() != null) {
            pendingText = getArguments().getString("text");
        }
        Log.d("chatListFragment", "text:" + pendingText);
        swipeRefreshLayout.setOnRefreshListener(this::refreshChats);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        adapter = new ChatsRecyclerViewAdapter(getResources().getInteger(R.integer.chat_items_per_ad));
        rvChats.setHasFixedSize(true);

        DividerItemDecoration listDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvChats.addItemDecoration(listDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvChats.setLayoutManager(layoutManager);
        rvChats.setAdapter(adapter);

        // page and totalItemsCount are unused; the presenter decides what to fetch next.
        // resetState in showRooms re-arms the listener after a fresh first page.
        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.refresh();
            }
        };
        rvChats.addOnScrollListener(scrollListener);
        rvChats.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = ((LinearLayoutManager) rvChats.getLayoutManager()).findLastVisibleItemPosition();
                int firstVisibleItemPosition = ((LinearLayoutManager) rvChats.getLayoutManager()).findFirstVisibleItemPosition();
                // Hides the add button near the end of a scrolled list. For example, with 10
                // items, last visible 8 and first visible 3, it hides; if first visible is 0 the
                // whole list fits on screen, so the button stays shown.
                if (lastVisibleItemPosition >= (rvChats.getAdapter().getItemCount() - 2) && firstVisibleItemPosition > 0) {
                    btnAdd.hide();
                } else if(btnAdd.getVisibility() != View.VISIBLE) {
                    btnAdd.show();

                }

            }
        });


        adapter.setOnChatRoomClickListener(this);

        presenter.start();
        // The placeholder shows until the first showRooms call hides it.
        rvChats.showShimmerAdapter();
        return rootView;
    }

    private void refreshChats() {
        presenter.start();
    }

    @Override
    public void onDestroy() {
        presenter.clearView();
        super.onDestroy();
    }

    /**
     * Shows the rooms in the UI
     */
    @Override
    public void showRooms(long olderThan, ArrayList<ChatRoom> rooms) {
        // Long.MAX_VALUE marks the newest page, which replaces the whole list and resets scroll
        // paging; any other bound is an older page appended at the end.
        if (olderThan== Long.MAX_VALUE){
            adapter.setChatRooms(rooms);
            scrollListener.resetState();
        } else {
            adapter.addChatRooms(rooms);
        }
        // A non-empty batch hides the empty label and an empty adapter shows it; an empty page
        // appended to a non-empty list leaves the label as it was.
        if(rooms.size()>0){
            nothingHere.setVisibility(View.GONE);
        }
        if(adapter.getItemCount()==0){
            nothingHere.setVisibility(View.VISIBLE);
        }
        // Requests per-room updates for every id now in the adapter; their results arrive through
        // showRoomEvent.
        presenter.loadRooms(adapter.getRoomIds());
        rvChats.hideShimmerAdapter();
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Shows an error message in the UI
     */
    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void showRoomEvent(Integer adapterPos, Long count, String lastMessage) {
        adapter.updateRoomInfo(adapterPos, count, lastMessage);
    }

    @Override
    public void onChatRoomClicked(ChatRoom roomName) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chatRoom", gson.toJson(roomName));
        // Without pending text the chat is started from the activity with request code 21, so its
        // result goes to the activity's onActivityResult, not to this fragment.
        if(pendingText != null){
            intent.putExtra("text", pendingText);
            // A chat screen already open below takes the room and text in onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            getActivity().startActivityForResult(intent, 21);
        }
        Log.d("chatListFragment", "Chat opened!");
    }

    @Override
    public void onResume() {
        super.onResume();
        swipeRefreshLayout.setRefreshing(true);

        presenter.start();


    }

    @OnClick(R.id.btnAddChat)
    public void addChat() {
        startActivity(new Intent(getActivity(), ChatMembersActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts room updates for ids already listed whenever the screen becomes visible,
        // matching the dispose call in onStop.
        presenter.loadRooms(adapter.getRoomIds());
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.dispose();
    }
}
