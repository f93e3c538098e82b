/*
 * An activity that inflates a ring-list layout and keeps its RecyclerView, plus a holder and an
 * adapter meant to bind ScannedDevice items into item_scan_result cards. The adapter inflates one
 * card per row and wraps it in a ScannedViewHolder. onBindViewHolder then reads the device at that
 * position from mList and passes it to bindView. mList must be set before any row is bound, or the
 * lookup throws.
 */
package com.welrafen.yrktp.ui.testing;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.bean.ScannedDevice;

import java.util.List;

public class SearchRingRecycle extends BaseActivity {

    private RecyclerView mRecyclerView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ring_list);
        initView();
        initSearchBluh();
    }

    private void initView(){
        mRecyclerView = findViewById(R.id.recycler_ring_id);
    }

    private void initSearchBluh() {
    }


    /**
     * Holds the text views of one scan-result card; the constructor casts the row's root view to
     * CardView.
     */
    class ScannedViewHolder extends RecyclerView.ViewHolder {


        private CardView mCardView;
        private TextView mMc, mSn, mName, mNumber;
        private ImageView mImageViewSize;

        public ScannedViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of item_scan_result must be a CardView, or this cast throws
            // ClassCastException when the row is created.
            mCardView = (CardView) itemView;
            mMc = itemView.findViewById(R.id.tv_singnal_mac);
            mSn = itemView.findViewById(R.id.tv_singnal_sn);
            mName = itemView.findViewById(R.id.tv_singnal_name);
            mNumber = itemView.findViewById(R.id.tv_singnal_number);

        }

        public void bindView(final ScannedDevice device) {
            // The click listener goes on the whole card, so a tap anywhere on the row reaches it.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        }

    }

    class ScannedAdapter extends RecyclerView.Adapter<ScannedViewHolder>{

        private List< ScannedDevice> mList;
        @NonNull
        @Override
        public ScannedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against parent gives the row correct layout params, and attachToRoot is
            // false because RecyclerView adds the view itself.
            View v = LayoutInflater.from(SearchRingRecycle.this).inflate(R.layout.item_scan_result,parent,false);
            ScannedViewHolder holder = new ScannedViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ScannedViewHolder holder, int position) {

            ScannedDevice item = mList.get(position);
            holder.bindView(item);

        }

        @Override
        public int getItemCount() {
            // RecyclerView binds only as many positions as this returns, so with 0
            // onBindViewHolder is never called.
            return 0;
        }
    }
}
