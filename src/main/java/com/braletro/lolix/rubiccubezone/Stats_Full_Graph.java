/*
 * Reads the cube type chosen in settings, loads that cube's solve times oldest first, and plots
 * them both as a line and as dots on a graph the user can zoom. Each solve becomes a point of
 * solve number against whole seconds. The Y axis runs from zero to 10% above the slowest solve. A
 * double click on the graph closes the screen, detected by an inner listener that compares the
 * times of consecutive clicks.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.util.List;

public class Stats_Full_Graph extends Activity {

    private Sql_database DatabaseObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_full_graph);

        //getting shared preferences for getting scramble type from settings
        SharedPreferences prefs = getSharedPreferences(Tools.MyPREFERENCES, Context.MODE_PRIVATE);
        String cubeType = prefs.getString("ScrambleType", "3x3x3");

        //creating database object
        DatabaseObject = new Sql_database(this);
        DatabaseObject.open("times_database");

        // Ordering by _id ascending puts the oldest solve first, so list position i becomes solve
        // number i+1.
        List<Integer> l = DatabaseObject.getStatsDataByQuery("SELECT time, cube, scramble, date, _id FROM timesTABLE WHERE cube ='" + cubeType + "' ORDER BY _id ASC");

        DataPoint[] serie;
        if (l.size() > 0) {
            serie = new DataPoint[l.size()];
            for (int i  = 0 ; i < serie.length; i++){
                // The millisecond time is divided as an int, so it is cut to whole seconds: 12345
                // ms becomes 12.
                serie[i] = new DataPoint(i+1, l.get(i)/1000);
            }
        }
        else {
            // With no solves, this single point at the origin keeps the series non-empty, and the
            // X range below becomes 1 to 1.
            serie = new DataPoint[]{ new DataPoint(0, 0)};
        }

        GraphView graph = (GraphView) findViewById(R.id.graph);
        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(serie);
        // Both series are built from the same array, so each dot sits on a corner of the line.
        PointsGraphSeries<DataPoint> pointsSeries = new PointsGraphSeries<DataPoint>(serie);

        //if user doubleclicks on graph then finish activity
        graph.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //do nothing
            }

            @Override
            public void onDoubleClick(View v) {
                finish();
            }
        });

        series.setColor(Color.parseColor("#F30036"));
        pointsSeries.setColor(Color.parseColor("#F30036"));
        pointsSeries.setShape(PointsGraphSeries.Shape.POINT);
        pointsSeries.setSize(11);

        graph.addSeries(series);
        graph.addSeries(pointsSeries);

        //graph options:

        //background color
        graph.getViewport().setBackgroundColor(Color.parseColor("#292929"));
        //labels
        graph.getGridLabelRenderer().setHorizontalLabelsColor(Color.parseColor("#F30036"));
        graph.getGridLabelRenderer().setVerticalLabelsColor(Color.parseColor("#F30036"));
        //grid color
        graph.getGridLabelRenderer().setGridColor(Color.parseColor("#d9d9d9"));
        //title
        graph.setTitle("Your progress curve [seconds / solves]");
        graph.setTitleColor(Color.parseColor("#F30036"));
        //over zero line
        graph.getGridLabelRenderer().setHighlightZeroLines(false);

        //Set manual X bounds
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(1);
        // The largest solve number equals the point count, so the X range spans every solve.
        graph.getViewport().setMaxX(serie.length);

        //Set manual Y bounds
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0);
        // This adds 10% headroom above the slowest solve: a worst time of 20000 ms gives 22.0
        // seconds as the top of the Y axis.
        double d = DatabaseObject.getTimeByQuery("SELECT MAX(time) FROM timesTABLE WHERE cube='" + cubeType + "'") * 1.1 / 1000;
        graph.getViewport().setMaxY(d);

        graph.getGridLabelRenderer().reloadStyles();

        // And now let users scroll around
        graph.getViewport().setScalable(true);
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    //click listener telling single clicks from double clicks
    public abstract class DoubleClickListener implements View.OnClickListener {

        /**
         * Two clicks closer together than this many milliseconds count as a double click.
         */
        private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

        /**
         * Starting at zero makes the very first click fall far outside the window, so it is
         * handled as a single click.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
                onDoubleClick(v);
            }
            else {
                onSingleClick(v);
            }
            // This is updated after every click, so each click is compared only with the one just
            // before it, and a third quick click also counts as a double click.
            lastClickTime = clickTime;
        }

        public abstract void onSingleClick(View v);

        public abstract void onDoubleClick(View v);
    }
}
