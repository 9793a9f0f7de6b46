/*
 * List adapter for the record lists in SecondFragmentOptions. whatData picks the kind of row: 1
 * for general time records (SingleRow, timesTABLE) and 2 for duel records (SingleRowDuel,
 * duelTABLE). For each row, getView inflates the matching layout, binds the record's texts and
 * attaches touch listeners. Pressing a row flashes its background, and tapping the cube label
 * either filters the fragment's list by that cube or reloads it. getView also installs a
 * long-press handler on the fragment's list that slides the row out, deletes its database record
 * and has the fragment reload. setFragment must be called before the first getView, since getView
 * uses the fragment.
 */
package com.braletro.lolix.rubiccubezone;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose elements must match whatData: SingleRow objects for 1, SingleRowDuel objects
     * for 2, or the casts below throw.
     */
    private ArrayList list;
    /**
     * getView only handles 1 and 2; any other value leaves rowView null.
     */
    private int whatData;
    private SecondFragmentOptions secFragmentObject;
    /**
     * One animator shared by all rows; it holds the latest press animation so that the release can
     * cancel it.
     */
    private ValueAnimator colorAnim;
    /**
     * Replaced and reopened on every getView call; the delayed delete uses whichever instance was
     * opened last.
     */
    private Sql_database DatabaseObject;

    public MyAdapter(Context context, ArrayList list, int whatData) {
        this.context = context;
        this.list = list;
        this.whatData = whatData;
    }

    public void setFragment(SecondFragmentOptions secFragmentObject) {
        this.secFragmentObject = secFragmentObject;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id; the database id is read separately through the
        // two methods below.
        return position;
    }

    /**
     * Returns the record's database key, used as the argument to deleteSelectedTime; callable only
     * when whatData is 1.
     */
    public long getItemDatabaseID(int position) { // general records
        Sql_database.SingleRow currentItem = (Sql_database.SingleRow) list.get(position);
        return currentItem.ID_In_Database;
    }

    public long getItemDatabaseIDDuel(int position) { // duel records
        Sql_database.SingleRowDuel currentItem = (Sql_database.SingleRowDuel) list.get(position);
        return currentItem.ID_In_Database;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        switch (whatData) {
            case 1:
                rowView = inflater.inflate(R.layout.second_fragment_row, parent, false);
                break;
            case 2:
                rowView = inflater.inflate(R.layout.second_fragment_row_duel, parent, false);
                break;
        }

        // pobierz bazy danych
        DatabaseObject = new Sql_database(context);
        // The handle is opened here because the long-press delete below runs later and uses it
        // without opening it.
        DatabaseObject.open("times_database");


        TextView txt1 = (TextView) rowView.findViewById(R.id.firstLine);
        TextView txt2 = (TextView) rowView.findViewById(R.id.secondLine);
        TextView txt3 = (TextView) rowView.findViewById(R.id.thirdLine);
        TextView filtrTextView = (TextView) rowView.findViewById(R.id.sideText);
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.firstPart);

        switch (whatData) {
            case 1:
                Sql_database.SingleRow singleRowObject1 = (Sql_database.SingleRow) list.get(position);

                txt1.setText(singleRowObject1.timeTXT);
                txt2.setText(singleRowObject1.scrambleTXT);
                txt3.setText(singleRowObject1.dateTXT);
                filtrTextView.setText(singleRowObject1.cubeTXT);
                // Each label gets its own listener that captures this row's cube type, which is
                // the value the fragment filters by.
                filtrTextView.setOnTouchListener(new filterListener(singleRowObject1.cubeTXT));

                break;
            case 2:
                Sql_database.SingleRowDuel singleRowObject2 = (Sql_database.SingleRowDuel) list.get(position);

                txt1.setText(singleRowObject2.devicesTXT);
                txt2.setText(singleRowObject2.scoreTXT);
                txt3.setText(singleRowObject2.dateTXT);
                filtrTextView.setText(singleRowObject2.cubeTXT);
                filtrTextView.setOnTouchListener(new filterListenerDuel(singleRowObject2.cubeTXT));
                break;
        }


        // The whole row area flashes while pressed, as a hint that holding it deletes the record.
        layout.setOnTouchListener(new animationListener());

        // The handler is set on the whole list, not the row, and is re-set on each getView; the
        // position it receives is the list position that getItemDatabaseID resolves to a record
        // key.
        secFragmentObject.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Animation slideOut = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                // The 500 ms duration also times the delete below, because postDelayed waits
                // getDuration().
                slideOut.setDuration(500);
                view.startAnimation(slideOut);
                // delete the record once the slide-out animation has finished
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (whatData) {
                            case 1:
                                DatabaseObject.deleteSelectedTime(getItemDatabaseID(position), "timesTABLE");

                                secFragmentObject.updateGeneralAdapter();
                                break;
                            case 2:
                                DatabaseObject.deleteSelectedTime(getItemDatabaseIDDuel(position), "duelTABLE");

                                secFragmentObject.updateDuelAdapter();
                                break;
                        }
                    }
                }, slideOut.getDuration());

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;

            }
        });


        return rowView;

    }


    /**
     * Animates the background from getSolidColor (0 on a plain View) to a fixed colour over 500
     * ms, then back over another 500 ms, because of one REVERSE repeat, for about 1000 ms in
     * total.
     */
    private void deleteAnimationColor(View v) {
        int colorFrom = v.getSolidColor();
        int colorTo = Color.parseColor("#C11B3A");
        colorAnim = ObjectAnimator.ofInt(v, "backgroundColor", colorFrom, colorTo);
        colorAnim.setDuration(500);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(1);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }

    /**
     * Relies on deleteAnimationColor having run first, since colorAnim is only assigned there.
     */
    private void cancelDeleteAnimation() {
        colorAnim.cancel();
    }

    private class animationListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                deleteAnimationColor(v);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancelDeleteAnimation();
                // Cancelling stops the animation at whatever colour it reached, so the background
                // is reset to 0 (transparent) afterwards.
                v.setBackgroundColor(0);
            }
            // Returns false, leaving the event unconsumed here.
            return false;
        }

    }



    /*
        Listeners for filtering
     */

    private class filterListenerDuel implements View.OnTouchListener {
        private String cubeType;


        public filterListenerDuel(String cubeTypePassed) {
            cubeType = cubeTypePassed;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each touch listener on the filter label highlights it while pressed and acts only on
            // release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.parseColor("#666666"));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(0);
                // Tools.filterCubesDuel chooses the action: when set, the duel list is narrowed to
                // this row's cube type; otherwise it is reloaded in full.
                if (Tools.filterCubesDuel) //if already filtered, filter Adapter
                {
                    secFragmentObject.filterDuelAdapter(cubeType);
                } else {
                    secFragmentObject.updateDuelAdapter();
                }
            }
            // Consuming the events keeps ACTION_UP coming to this listener, which is where the
            // filter action happens.
            return true;
        }
    }


    private class filterListener implements View.OnTouchListener {
        private String cubeType;


        public filterListener(String cubeTypePassed) {
            cubeType = cubeTypePassed;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.parseColor("#666666"));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(0);
                // Same choice for general records, driven by Tools.filterCubes.
                if (Tools.filterCubes) //if already filtered, filter Adapter
                {
                    secFragmentObject.filterGeneralAdapter(cubeType);
                } else {
                    secFragmentObject.updateGeneralAdapter();
                }
            }
            return true;
        }
    }


}
