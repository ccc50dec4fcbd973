/*
 * Lists contacts so that one phone number can be chosen for each, with a section of already
 * checked entries above them. Rows run in this order: checkedStates entries, then contacts, with
 * extraCount phone-number rows inserted right after expandedPosition while a contact is expanded.
 * Phone numbers come from contactsManager, which the adapter registers itself with on attach; the
 * ContactView callbacks showSyncedContacts and showContacts then update the selection and the
 * phone rows.
 */
package com.selmeno.chatapp.view.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selmeno.chatapp.R;
import com.selmeno.chatapp.view.ContactView;
import com.selmeno.chatapp.model.beans.Contact;
import com.selmeno.chatapp.presenter.ContactSyncPresenter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactsRecyclerViewAdapter extends RecyclerView.Adapter implements ContactView {

    /**
     * Maps a contact id to its chosen phone number; getCheckedNames reports these values for
     * contacts.
     */
    private LongSparseArray<String> selectedNumbers;
    /**
     * Numbers recorded through saveNumber. When canManage is false, these cannot be deselected.
     */
    private LongSparseArray<String> adminNumbers;
    /**
     * Entries shown in the top section, keyed by their displayed text, with true meaning checked.
     */
    private android.support.v4.util.ArrayMap<String, Boolean> checkedStates;
    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Phone rows keyed by phone index, so showContacts can find the holder it should fill.
     */
    private SparseArrayCompat<ContactHolder> phoneHolders;
    private int extraCount = 0;
    /**
     * -1 means nothing is expanded. Every path that sets it to -1 also sets extraCount to 0, and
     * bindHolder relies on that.
     */
    private int expandedPosition = -1;
    /**
     * Must be assigned before the adapter is attached, because attaching calls setView on it.
     */
    ContactSyncPresenter contactsManager;
    /**
     * The contact row clicked last. showSyncedContacts writes its number there and uses its
     * context for the toast.
     */
    private ContactHolder selectedHolder;
    private boolean canManage = true;

    public ContactsRecyclerViewAdapter(ArrayList<Contact> contacts, boolean canManage) {
        this.checkedStates = new android.support.v4.util.ArrayMap<>();
        this.selectedNumbers = new LongSparseArray<>();
        adminNumbers = new LongSparseArray<>();
        this.contacts = contacts;
        this.canManage = canManage;
        this.phoneHolders = new SparseArrayCompat<>();
    }

    /**
     * New contacts collapse any expanded contact, because its position would no longer match the
     * new list.
     */
    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
        extraCount = 0;
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        contactsManager.setView(this);
    }

    /**
     * The held holders are dropped so that none outlive the RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        contactsManager.clearView();
        selectedHolder = null;
        phoneHolders.clear();
    }

    @Override
    public int getItemCount() {
        if (contacts != null) {
            // For example, 2 checked entries, 10 contacts and 3 visible phone rows give 15 rows.
            return checkedStates.size() + contacts.size() + getExtraCount();
        } else
            return checkedStates.size();
    }

    @Override
    public long getItemId(int position) {
        if (contacts != null)
            return contacts.get(position).contactId;
        else return 0;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    private int getExpandedPosition() {
        return expandedPosition;
    }

    private int getExtraCount() {
        return extraCount;
    }

    /**
     * With expandedPosition 4 and extraCount 3, rows 5 to 7 are phone rows (type 1) and every
     * other row is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        // rows right below the expanded contact list its phone numbers
        if (getExpandedPosition() != -1 && position > getExpandedPosition() && position <=
                (getExpandedPosition() + getExtraCount())) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Both view types use ContactHolder, so each layout must contain tvName, tvNumber and ivPhoto
     * for the binding to succeed.
     */
    public ContactHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.layout_contact_item, parent, false);
            return new ContactHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.layout_contact_phone_item, parent, false);
            return new ContactHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ContactHolder) holder, position);
    }

    /**
     * Maps a row to its data. Phone rows get an index counted from the row just below the expanded
     * contact. Other rows below the checked section subtract the phone rows above them: with 2
     * checked entries, expandedPosition 4 and 3 phone rows, row 8 becomes 5, which is contact 3. A
     * row that maps outside the data throws IllegalStateException.
     */
    public void bindHolder(ContactHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            int i = getExpandedPosition() - checkedStates.size();
            if (i >= 0 && i < contacts.size()) {
                bindPhone(holder, position - (getExpandedPosition() + 1));
            } else
                throw new IllegalStateException("couldn't move cursor to position " + getExpandedPosition());
        } else {
            if (position > -1 && position < checkedStates.size()) {
                bindContact(holder, position);
            } else {
                int i = position;
                if (position > getExpandedPosition()) {
                    i = position - getExtraCount();
                }
                Log.d("ContactsRecyclerView", "postion i :" + i);
                if (i >= 0 && i < (contacts.size() + checkedStates.size()))
                    bindContactWithNumber(holder, i);
                else throw new IllegalStateException("couldn't move cursor to position " +
                        position);
            }
        }
    }

    /**
     * position indexes checkedStates. The click lambda keeps that index, and it stays valid
     * because toggling only changes the value of an existing key.
     */
    public void bindContact(ContactHolder holder, final int position) {
        holder.tvName.setText(checkedStates.keyAt(position));
        holder.ivPhoto.setVisibility(View.VISIBLE);
        holder.tvNumber.setVisibility(View.INVISIBLE);

        holder.ivPhoto.setDisableCircularTransformation(true);
        holder.ivPhoto.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(),
                R.drawable.ic_account_circle_tinted_24dp, null));

        if (checkedStates.valueAt(position)) {
            holder.ivPhoto.setDisableCircularTransformation(true);
            holder.ivPhoto.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(),
                    R.drawable.ic_check_circle_accent_24dp, null));
        } else {
            holder.ivPhoto.setDisableCircularTransformation(true);
            holder.ivPhoto.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(),
                    R.drawable.ic_account_circle_tinted_24dp, null));
        }
        holder.itemView.setOnClickListener(view -> toggleChecked(position, holder, view));
    }

    /**
     * Flips the checked flag of the entry at position and redraws. Without canManage it only shows
     * a toast.
     */
    private void toggleChecked(int position, ContactHolder holder, final View view) {
        if (canManage) {
            if (checkedStates.valueAt(position))
                checkedStates.put(checkedStates.keyAt(position), false);
            else checkedStates.put(checkedStates.keyAt(position), true);
            notifyDataSetChanged();
        } else {
            Context context = holder.itemView.getContext();
            Toast.makeText(context,
                    context.getString(R.string.only_admin_may_remove),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position is the row index with the phone rows removed, which is also the row the contact
     * takes once any expansion collapses. The click passes it on to syncContacts.
     */
    public void bindContactWithNumber(ContactHolder holder, int position) {
        final int i = position - checkedStates.size();
        holder.tvName.setText(contacts.get(i).name);
        final long photoId = contacts.get(i).photoId;
        final Long contactId = contacts.get(i).contactId;

        holder.ivPhoto.setVisibility(View.VISIBLE);
        holder.tvNumber.setVisibility(View.VISIBLE);
        // A photoId of 0 means there is no photo, so the account icon is shown without the
        // circular crop. Otherwise the photo is read from the contacts Data URI for that id.
        if (photoId != 0) {
            holder.ivPhoto.setDisableCircularTransformation(false);
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
            holder.ivPhoto.setImageURI(photoUri);
        } else {
            holder.ivPhoto.setDisableCircularTransformation(true);
            holder.ivPhoto.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(),
                    R.drawable.ic_account_circle_tinted_24dp, null));
        }
        // A chosen number replaces the picture with a check mark and appears under the name.
        // Without one, the number text is cleared so a recycled row shows nothing stale.
        if (selectedNumbers.get(contactId, null) != null) {
            holder.ivPhoto.setDisableCircularTransformation(true);
            holder.ivPhoto.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(),
                    R.drawable.ic_check_circle_accent_24dp, null));
            holder.tvNumber.setText(selectedNumbers.get(contactId));
        } else holder.tvNumber.setText("");
        holder.itemView.setOnClickListener(v -> onPhoneHolderClick(holder, contactId, position, v));
    }

    private void onPhoneHolderClick(ContactHolder holder, Long contactId, int i, View view) {
        selectedHolder = holder;
        contactsManager.syncContacts(contactId, i);
    }

    /**
     * i is the phone index below the expanded contact. The holder is registered under i before
     * loadContacts asks for the numbers, so showContacts can find it.
     */
    private void bindPhone(ContactHolder holder, int i) {
        Contact contact = contacts.get(getExpandedPosition() - checkedStates.size());
        final Long contactId = contact.contactId;
        Log.d("ContactsRecyclerView", "contact:" + contact.name);
        holder.tvNumber.setVisibility(View.GONE);
        holder.ivPhoto.setDisableCircularTransformation(true);
        holder.ivPhoto.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(),
                R.drawable.ic_phone_tinted_24dp, null));
        phoneHolders.put(i, holder);
        contactsManager.loadContacts(contactId, i);
    }

    /**
     * Selected contact numbers come first, then checked entries; nothing here removes duplicates.
     */
    public ArrayList<String> getCheckedNames() {
        ArrayList<String> checkedNames = new ArrayList<>();
        for (int i = 0; i < selectedNumbers.size(); i++) {
            checkedNames.add(selectedNumbers.valueAt(i));
        }
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.valueAt(i))
                checkedNames.add(checkedStates.keyAt(i));
        }
        return checkedNames;
    }

    /**
     * Stores the number as both selected and protected, then redraws.
     */
    public void saveNumber(Long contactId, String phoneNumber) {
        selectedNumbers.put(contactId, phoneNumber);
        adminNumbers.put(contactId, phoneNumber);
        notifyDataSetChanged();
    }

    /**
     * Adds an entry to the checked section, or marks an existing one, without redrawing.
     */
    public void setChecked(String numberCode) {
        checkedStates.put(numberCode, true);
    }

    /**
     * With several numbers: tapping the expanded contact collapses it, tapping a contact with no
     * chosen number expands it with one row per number, and tapping one that already has a number
     * deselects it. With a single number, that number is chosen or deselected directly and shown
     * on selectedHolder. Deselection is refused with a toast when canManage is false and the
     * number is in adminNumbers.
     */
    @Override
    public void showSyncedContacts(Long contactId, ArrayList<String> contacts, int position) {
        if (contacts.size() > 1) {
            if (expandedPosition == position) {
                extraCount = 0;
                expandedPosition = -1;
            } else if (selectedNumbers.get(contactId, null) == null) {
                extraCount = contacts.size();
                expandedPosition = position;
            } else {
                extraCount = 0;
                expandedPosition = -1;
                if (canManage || adminNumbers.get(contactId, null) == null)
                    selectedNumbers.remove(contactId);
                else {
                    Context context = selectedHolder.itemView.getContext();
                    Toast.makeText(context,
                            context.getString(R.string.only_admin_may_remove),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            extraCount = 0;
            expandedPosition = -1;
            String number = contacts.get(0);
            selectedHolder.tvNumber.setText(number);
            if (selectedNumbers.get(contactId, null) == null)
                selectedNumbers.put(contactId, number);
            else {
                if (canManage || adminNumbers.get(contactId, null) == null)
                    selectedNumbers.remove(contactId);
                else {
                    Context context = selectedHolder.itemView.getContext();
                    Toast.makeText(context,
                            context.getString(R.string.only_admin_may_remove),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * i serves both as the index into the numbers and as the key of the phone row holder. The row
     * shows the number as its name and selects it on click.
     */
    @Override
    public void showContacts(Long contactId, ArrayList<String> contacts, int i) {
        String number = contacts.get(i);
        phoneHolders.get(i).tvName.setText(number);
        phoneHolders.get(i).itemView.setOnClickListener(view ->
                onPhoneNameClick(i, number, contactId, view));
    }

    /**
     * Choosing a number collapses the expansion and records the number for the contact.
     */
    private void onPhoneNameClick(int i, String number, Long contactId, View view) {
        extraCount = 0;
        expandedPosition = -1;
        phoneHolders.get(i).tvNumber.setText(number);
        selectedNumbers.put(contactId, number);
        notifyDataSetChanged();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvNumber)
        TextView tvNumber;
        @BindView(R.id.ivPhoto)
        CircleImageView ivPhoto;

        public ContactHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
