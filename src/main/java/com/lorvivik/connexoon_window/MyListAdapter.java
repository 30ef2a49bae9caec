/*
 * Supplies a WearableListView with one row per WearScenario: each row is a new MyItemView whose
 * text shows the scenario name and whose circled image always shows the same drawable. The adapter
 * holds the caller's list itself, so the owner changes that list in place and then calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.lorvivik.connexoon_window;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivik.connexoonwear.model.WearScenario;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends WearableListView.Adapter {
    private List<WearScenario> mScenarios = new ArrayList<WearScenario>();
    private Context context;



    /**
     * Replaces the empty list from the field initializer with the caller's list object, not a
     * copy.
     */
    public MyListAdapter(Context context,List<WearScenario> scenarios) {
        this.context = context;
        this.mScenarios = scenarios;
    }
    /**
     * The id is just the row position, so row 3 has id 3.
     */
    public long getItemId(int position) {
        return position;
    }
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        return new WearableListView.ViewHolder(
                new MyItemView(context));


    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder,
                                 int position) {
        MyItemView itemView = (MyItemView) holder.itemView;

        TextView textView = (TextView) itemView.findViewById(R.id.text);

        textView.setText(mScenarios.get(position).getName());

        CircledImageView itemImage = (CircledImageView) itemView
                .findViewById(R.id.image);
        itemImage.setImageResource(R.drawable.button_scenerio_big);

    }


    @Override
    public int getItemCount() {
        return mScenarios.size();
    }
}
