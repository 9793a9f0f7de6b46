package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter for the training room; every row shows the case picture, its index and its
 * algorithm type (OLL or PLL).
 */
public class CustomSpinnerAdapter extends ArrayAdapter<TrainingRoom.SpinnerModel> {

    private Context context;
    private int layout;
    private Resources res;
    private LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, int layout, ArrayList<TrainingRoom.SpinnerModel> data, Resources res) {
        super(context, layout, data);

        this.context = context;
        this.layout = layout;
        this.res = res;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Builds one row for both the closed spinner and its drop-down list, reusing convertView when
     * one is given.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
        }

        TrainingRoom.SpinnerModel item = getItem(position);

        ImageView image = (ImageView) row.findViewById(R.id.spinnerImage);
        TextView index = (TextView) row.findViewById(R.id.spinnerIndex);
        TextView algType = (TextView) row.findViewById(R.id.spinnerAlgType);

        // The picture is found by its name (oll1..oll57, pll1..pll21) among the app's drawables.
        image.setImageResource(res.getIdentifier(item.getImageName(), "drawable", context.getPackageName()));
        index.setText(item.getIndex());
        algType.setText(item.getAlgorithmType());

        return row;
    }
}
