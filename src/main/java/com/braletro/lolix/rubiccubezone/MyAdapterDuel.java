/*
 * Adapter for one duel's result table. It takes three parallel lists: the user's times, the
 * opponent's times and the differences, all read at the same position. The row count comes from
 * the user's times alone. When the opponent list is empty, only the user's time and the row number
 * are shown; otherwise the other two lists must be at least as long as the first. The sign at the
 * start of a difference picks the row's background tint.
 */
package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapterDuel extends BaseAdapter {
    private Context context;
    private ArrayList mylist, oplist, difflist;

    public MyAdapterDuel(Context context, ArrayList mylist, ArrayList oplist, ArrayList difflist) {
        this.context = context;
        this.mylist = mylist;
        this.oplist = oplist;
        this.difflist = difflist;
    }

    @Override
    public int getCount() {
        return mylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_duel_row, parent, false);

        TextView txt1 = (TextView) rowView.findViewById(R.id.nr);
        TextView txt2 = (TextView) rowView.findViewById(R.id.myTime);
        TextView txt3 = (TextView) rowView.findViewById(R.id.opTime);
        TextView txt4 = (TextView) rowView.findViewById(R.id.diff);

        txt2.setText(mylist.get(position).toString());
        // For example, when the opponent's list is empty, every row shows just its number and the
        // user's time.
        if(oplist.size()!=0){ //if opponent's time exist, bind/set their data into textView's
            String diff = difflist.get(position).toString();
            txt3.setText(oplist.get(position).toString());
            txt4.setText(diff);
            // A difference starting with "+" and one starting with "-" get different tints; a
            // difference with neither sign keeps the default background.
            if(diff.startsWith("+")){
                rowView.setBackgroundColor(Color.parseColor("#647fb17f"));
            }
            if(diff.startsWith("-")){
                rowView.setBackgroundColor(Color.parseColor("#64f38d89"));
            }

        }
        else{ //if not, clear the opponent's fields
            txt3.setText("");
            txt4.setText("");
        }
        // Numbering starts at 1, so position 0 shows "1." and position 4 shows "5.".
        txt1.setText(String.valueOf(position+1)+".");//what executes an auto numeration

        return rowView;

    }
}
