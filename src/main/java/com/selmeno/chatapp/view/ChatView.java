/*
 * The view type of ChatBasePresenter; it receives whole message lists or single messages, profiles
 * keyed by string id, and presence per id.
 */
package com.selmeno.chatapp.view;

import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.Presence;
import com.selmeno.chatapp.model.beans.Profile;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Chat screen callbacks: messages, member profiles and presence, typing, attachments and upload
 * progress.
 */
public interface ChatView {
    void showMessages(ArrayList<ChatMessage> messages);

    void showMessage(ChatMessage message);

    void showProfiles(Map<String, Profile> profiles);

    void showPresence(Presence presence, String id);

    void showMembers(Set<String> members);

    void showTypingUser(String userId);

    /**
     * Delivers an attachment's raw bytes together with its room id and message.
     */
    void showAttachment(String roomId, ChatMessage chatMessage, byte[] data);

    /**
     * Upload progress is reported per message id.
     */
    void showUploadProgress(String messageId, int progress);

    void showError(String message);

    void onIncomingMessage();

    void closeRoom();

    void showEmpty();
}
