/*
 * Shows menu entries in a RecyclerView using two row kinds. The adapter keeps the caller's full
 * list plus a filtered list of visible entries. Positions, counts and view types all refer to the
 * filtered list, which is rebuilt only in the constructor and in refresh(). Each item's TYPE
 * ordinal selects the layout and holder class. Holders record their position and item on every
 * bind and report taps and switch changes through OnMenuItemClickListener. The WIFI row also keeps
 * an expanded or collapsed state, stored in Preferences.
 */
package com.ralvidor.connect.main.menu;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ralvidor.connect.CApplication;
import com.ralvidor.connect.R;
import com.ralvidor.connect.custom.CustomSwitch;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.Preferences;
import unnamed.ResourceUtils;
import unnamed.SimpleMenuHolderClickListener;
import unnamed.SimpleMenuItem;
import unnamed.WifiArrowClickListener;
import unnamed.WifiMenuItem;
import unnamed.WifiSwitchListener;

public class MenuAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list itself. Changing an item's visible flag and then calling refresh()
     * updates which rows appear.
     */
    private final List<BaseMenuItem> allItems;
    private final List<BaseMenuItem> items = new ArrayList<>();
    /**
     * Holders copy this listener when they are created. It must therefore be set before the first
     * rows are built, because later calls do not reach holders that already exist.
     */
    private OnMenuItemClickListener listener;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseMenuHolder) holder, position);
    }


    public MenuAdapter(Context context, List<BaseMenuItem> items) {
        allItems = items;
        filterVisibleItems();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The only view types here are the two TYPE ordinals that getItemViewType returns. For
     * example, SIMPLE (0) inflates menu_get_premium_item and WIFI (1) inflates menu_wifi_item.
     */
    public BaseMenuHolder createHolder(ViewGroup parent, int viewType) {
        BaseMenuHolder holder = null;
        if (viewType == BaseMenuItem.TYPE.SIMPLE.ordinal()) {
            View itemView = inflater.inflate(R.layout.menu_get_premium_item, parent, false);
            holder = new SimpleMenuHolder(itemView, listener);

        } else if (viewType == BaseMenuItem.TYPE.WIFI.ordinal()) {
            View itemView = inflater.inflate(R.layout.menu_wifi_item, parent, false);
            holder = new WIFIMenuHolder(itemView, listener);
        }

        return holder;
    }

    public void bindHolder(BaseMenuHolder holder, int position) {
        // The position indexes the filtered list, not allItems.
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * For example, five items with one hidden yield four rows, and every item after the hidden one
     * moves up one position.
     */
    private void filterVisibleItems() {
        items.clear();
        for (BaseMenuItem item : allItems) {
            if (item.visible) items.add(item);
        }
    }

    public void refresh() {
        filterVisibleItems();
        // A full change notice is needed because filtering can change both the row count and each
        // item's position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Position and item are overwritten on every bind, so a recycled holder's callbacks report the
     * row it currently shows.
     */
    abstract class BaseMenuHolder extends RecyclerView.ViewHolder {
        OnMenuItemClickListener listener;
        BaseMenuItem item;
        int position;

        BaseMenuHolder(View itemView, OnMenuItemClickListener listener) {
            super(itemView);
            this.listener = listener;
        }

        void bind(int position, BaseMenuItem item) {
            this.position = position;
            this.item = item;
        }
    }

    public class SimpleMenuHolder extends BaseMenuHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.marked_circle)
        View markedCircle;


        SimpleMenuHolder(View itemView, OnMenuItemClickListener listener) {
            super(itemView, listener);
            // The views must be bound before bind() writes to icon, name and markedCircle.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(SimpleMenuHolderClickListener.create(this));
        }

        @Override
        void bind(int position, BaseMenuItem item) {
            super.bind(position, item);
            // A SIMPLE item must be a SimpleMenuItem here; any other class throws
            // ClassCastException.
            SimpleMenuItem simpleMenuItem = (SimpleMenuItem) item;
            icon.setImageResource(simpleMenuItem.iconRes);
            name.setText(simpleMenuItem.titleRes);
            markedCircle.setVisibility(simpleMenuItem.marked ? View.VISIBLE : View.GONE);
        }

        /**
         * The click listener created in the constructor calls this, passing the holder's current
         * position and item to the adapter's listener.
         */
        public static void onItemClicked(SimpleMenuHolder holder, View host) {
            holder.listener.onItemClick(holder.position, holder.item);
        }
    }

    public class WIFIMenuHolder extends BaseMenuHolder {
        private final String key = "wifi_open_state";
        @BindView(R.id.icon)
        AppCompatImageView icon;
        @BindView(R.id.arrow)
        ImageView arrow;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.description_layout)
        ConstraintLayout checkBoxLayout;
        @BindView(R.id.switchShowWifiNotification)
        CustomSwitch wifiSwitch;
        @Inject
        public Preferences preferences;

        private boolean wifiOpen;

        WIFIMenuHolder(View itemView, OnMenuItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this, itemView);
            // Injection must run before the next line reads preferences.
            CApplication.getComponent().inject(this);
            // The row is expanded when nothing has been stored yet.
            wifiOpen = preferences.getBoolean(key, true);
            // This sets the expanded look first. applyWifiOpenState then redoes it, or collapses
            // the row with an animation if the stored state was closed.
            checkBoxLayout.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.arrow_drop_down_opened);
            icon.setColorFilter(ResourceUtils.getColor(itemView.getContext(), R.color.menu_item_selected), PorterDuff.Mode.SRC_IN);
            name.setTextColor(ResourceUtils.getColor(itemView.getContext(), R.color.menu_item_selected));

            itemView.setOnClickListener(WifiArrowClickListener.create(this));
            wifiSwitch.setOnCheckedChangeListener(WifiSwitchListener.create(this));
            // This also writes the state back to preferences under the same key.
            applyWifiOpenState(wifiOpen);
        }

        @Override
        void bind(int position, BaseMenuItem item) {
            super.bind(position, item);
            WifiMenuItem wifiMenuItem = (WifiMenuItem) item;
            icon.setImageResource(wifiMenuItem.iconRes);
            name.setText(wifiMenuItem.titleRes);

            wifiSwitch.setTrackEnableColor("#f79001");
            // The listener is removed while the stored checked value is restored, so rebinding
            // does not fire onSwitchChanged and report a spurious click. It is reattached
            // afterwards.
            wifiSwitch.setOnCheckedChangeListener(null);
            wifiSwitch.setChecked(wifiMenuItem.checked);
            wifiSwitch.setOnCheckedChangeListener(WifiSwitchListener.create(this));
        }

        /**
         * Each tap on the row flips the expanded state, for example from open to closed.
         */
        public static void onArrowClick(WIFIMenuHolder holder, View host) {
            holder.applyWifiOpenState(!holder.wifiOpen);

        }

        /**
         * Saves the new state to the field and to preferences. Opening recolors the row, shows the
         * panel, sets the arrow to 0 degrees and slides the panel in over 200 ms. Closing turns
         * the row white, rotates the arrow to -90 degrees and slides the panel out.
         */
        private void applyWifiOpenState(boolean open) {
            wifiOpen = open;
            preferences.putBoolean(key, open);
            if (open) {
                icon.setColorFilter(ResourceUtils.getColor(itemView.getContext(), R.color.menu_item_selected), PorterDuff.Mode.SRC_IN);
                name.setTextColor(ResourceUtils.getColor(itemView.getContext(), R.color.menu_item_selected));
                arrow.setColorFilter(ResourceUtils.getColor(itemView.getContext(), R.color.menu_item_selected), PorterDuff.Mode.SRC_IN);
                checkBoxLayout.setVisibility(View.VISIBLE);
                arrow.setRotation(0);
                YoYo.with(Techniques.SlideInDown).duration(200).playOn(checkBoxLayout);

            } else {
                name.setTextColor(ResourceUtils.getColor(itemView.getContext(), R.color.white));
                icon.setColorFilter(ResourceUtils.getColor(itemView.getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
                arrow.setRotation(-90);
                arrow.setColorFilter(ResourceUtils.getColor(itemView.getContext(), R.color.white), PorterDuff.Mode.SRC_IN);

                YoYo.with(Techniques.SlideOutUp)
                        .duration(200)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The panel stays in the layout while it slides out and is hidden
                                // only when the animation ends. A cancelled animation leaves it
                                // visible, because the cancel callback does nothing.
                                checkBoxLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(checkBoxLayout);
            }
        }

        /**
         * The item's checked flag is updated before the listener runs, so the listener reads the
         * new value.
         */
        public static void onSwitchChanged(WIFIMenuHolder holder, CompoundButton buttonView, boolean isChecked) {
            ((WifiMenuItem) holder.item).checked = isChecked;
            holder.listener.onItemClick(holder.position, holder.item);
        }
    }

    /**
     * Receives the filtered-list position and the item for row taps and WIFI switch changes.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int position, BaseMenuItem item);
    }
}
