/*
 * Shows a list of AppointmentRecord rows in a RecyclerView and forwards taps on a row's edit
 * button, call icon and photo button to one ItemActionListener. onCreateViewHolder inflates each
 * row and wraps it in a ListingViewHolder, which looks up the row's widgets once. onBindViewHolder
 * then fills those widgets from the record at the holder's position and attaches click handlers.
 * Each handler passes the position, a fixed action string and the record to the listener given to
 * setListener. The context, set in the constructor or by setContext, supplies the string resources
 * read while binding, so it must be set before rows are bound.
 */
package com.synerel.spnetwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import app.helpers.AppointmentRecord;

public final class ListingAdapter extends RecyclerView.Adapter {

    /**
     * Receives every row action. It is read only when a click happens, so it may be set after the
     * adapter is attached.
     */
    private ItemActionListener listener;
    /**
     * Source of the string resources read in onBindViewHolder. It is public and can also be
     * replaced through setContext.
     */
    public Context c;
    /**
     * List of AppointmentRecord objects, held by reference, so a list the caller changes is what
     * later binds and counts read.
     */
    private final ArrayList items;

    public void setContext(Context context) {
        c = context;
    }

    /**
     * A null context is skipped, which leaves c unset until setContext is called.
     */
    public ListingAdapter(ArrayList s, Context context) {
        items = s;
        if (null != context) {
            setContext(context);
        }

    }

    @Override
    public int getItemCount() {
        // Starts at 0, so the count is 0 when the size lookup throws.
        int i = 0;
        try {
            ArrayList s = this.items;
             i = s.size();
        } catch (Exception e) {
        }
        return i;
    }

    // This method is used to specify the type of the view depending
    // on item position
    @Override
    public int getItemViewType(int position) {
        // Records whose index is 1 get view type 1 and all others get -1. onCreateViewHolder
        // ignores the type and inflates the same layout for both.
        int result;
        ArrayList s = this.items;
        AppointmentRecord sh = (s != null) ? (AppointmentRecord) s.get(position) : null;
        if (sh.index == 1) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    // This method is called each time a view item is bound to data,
    // here you do all the stuff related to data manipulation and event listeners on the view item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // Uses the holder's current adapter position rather than the position argument, and the
        // click handlers below capture this same value.
        int position1 = holder1.getBindingAdapterPosition();
        AppointmentRecord obj = null;
        ArrayList s = this.items;
        if (s != null) {
            obj = (AppointmentRecord) s.get(position1);
        }
        // Only records with index 1 have their widgets filled in and get click handlers.
        if (obj != null && obj.index == 1) {
            final ListingViewHolder vh = (ListingViewHolder) holder1;
            final AppointmentRecord sh = obj;
            vh.getNameText().setText(sh.fullName);

            vh.getCallIcon().setImageResource(R.drawable.ara);

            vh.getDistrictText().setText(sh.district);

            vh.getTypeText().setText(sh.appointmentType);

            // An empty status, or the literal text "null", is replaced by a fixed placeholder
            // label.
            String a = (Objects.equals(sh.visitStatus, "") || Objects.equals(sh.visitStatus, "null")) ? "Durum Girilmemiş" : sh.visitStatus;
            vh.getStatusText().setText(a);

            String ran_tar_girilmemis = getContext().getString(R.string.ran_tar_girilmemis);
            // Both date labels are built up front, and the date's length below picks which one is
            // shown.
            String ran_tar = getContext().getString(R.string.ran_tar) + " :  " + sh.appointmentDate;

            // The photo button shows the record's photo count followed by the foto_cek string.
            final String fotoS = sh.photoCount + " " + getContext().getString(R.string.foto_cek);

            // A date shorter than 4 characters counts as not entered and shows the
            // ran_tar_girilmemis text. Otherwise the ran_tar label, " :  " and the date are shown.
            if (sh.appointmentDate.length() < 4) {
                vh.getDateText().setText(ran_tar_girilmemis);
            } else {
                vh.getDateText().setText(ran_tar);
            }
            vh.getPhotoButton().setText(fotoS);

            vh.getCallIcon().setImageResource(R.drawable.ara);

            // Each handler captures position1 and the record as they were at bind time, and a
            // later rebind replaces all three handlers.
            vh.getEditButton().setOnClickListener(view -> onNameClick(ListingAdapter.this, position1, sh, view));

            vh.getCallIcon().setOnClickListener(view -> onCallClick(ListingAdapter.this, position1, sh, view));

            vh.getPhotoButton().setOnClickListener(view -> onPhotoClick(ListingAdapter.this, position1, sh, view));
        }
    }

    // This method is called when item view is created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.kayit_satiri, parent, false);
        final View view = itemView1;
        holder = new ListingViewHolder(view);
        return holder;
    }

    /**
     * Must be set before any row is tapped, since each click handler calls the stored listener
     * directly.
     */
    public final void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a tap on the edit button with the action "adSoyad".
     */
    private static final void onNameClick(ListingAdapter this$0, int $position1, AppointmentRecord $sh, View it) {
        ItemActionListener itemListener = this$0.listener;
        itemListener.onItemAction($position1, "adSoyad", $sh);
    }

    /**
     * Reports a tap on the call icon with the action "numarayiAra".
     */
    private static final void onCallClick(ListingAdapter this$0, int $position1, AppointmentRecord $sh, View it) {
        ItemActionListener itemListener = this$0.listener;
        itemListener.onItemAction($position1, "numarayiAra", $sh);
    }

    /**
     * Reports a tap on the photo button with the action "fotoCek".
     */
    private static final void onPhotoClick(ListingAdapter this$0, int $position1, AppointmentRecord $sh, View it) {
        ItemActionListener itemListener = this$0.listener;
        itemListener.onItemAction($position1, "fotoCek", $sh);
    }

    public final Context getContext() {
        return this.c;
    }

    // Holds references to the row's views so they are looked up only once.
    public static final class ListingViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        private TextView typeText;

        private Button editButton;

        private Button photoButton;

        private TextView statusText;

        private TextView districtText;

        private ImageView callIcon;

        private TextView dateText;

        /**
         * Looks up each widget by id once per holder. The casts require kayit_satiri to hold views
         * of these types under these ids.
         */
        public ListingViewHolder(View itemView1) {
            super(itemView1);

            // get reference to widgets
            View found = itemView1.findViewById(R.id.adSoyad);
            this.nameText = (TextView) found;
            found = itemView1.findViewById(R.id.ilceAdi);
            this.districtText = (TextView) found;
            found = itemView1.findViewById(R.id.randevuTar);
            this.dateText = (TextView) found;
            found = itemView1.findViewById(R.id.fotoCek);
            this.photoButton = (Button) found;

            found = itemView1.findViewById(R.id.numarayiAra);
            this.callIcon = (ImageView) found;
            found = itemView1.findViewById(R.id.gittiDurum);
            this.statusText = (TextView) found;

            found = itemView1.findViewById(R.id.bilgileriDüzenle);
            this.editButton = (Button) found;
            found = itemView1.findViewById(R.id.beklemeTuru);
            this.typeText = (TextView) found;
        }

        public final TextView getNameText() {
            return this.nameText;
        }

        public final TextView getTypeText() {
            return this.typeText;
        }

        public final Button getEditButton() {
            return this.editButton;
        }

        public final Button getPhotoButton() {
            return this.photoButton;
        }

        public final TextView getStatusText() {
            return this.statusText;
        }

        public final TextView getDistrictText() {
            return this.districtText;
        }

        public final ImageView getCallIcon() {
            return this.callIcon;
        }

        public final TextView getDateText() {
            return this.dateText;
        }
    }

    /**
     * action is one of "adSoyad", "numarayiAra" or "fotoCek", as sent by the three click handlers
     * above, and position is the holder's position at bind time.
     */
    public interface ItemActionListener {
        void onItemAction(int position, String action, AppointmentRecord record);
    }

}
