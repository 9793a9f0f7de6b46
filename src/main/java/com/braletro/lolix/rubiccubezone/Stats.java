package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.List;

/**
 * Shows lifetime and rolling statistics for the cube type chosen in settings, plus a small
 * progress graph of every saved solve of that type.
 */
public class Stats extends Activity {

    private String cubeType;
    private Sql_database DatabaseObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        //getting shared preferences for getting scramble type from settings
        SharedPreferences prefs = getSharedPreferences(Tools.MyPREFERENCES, Context.MODE_PRIVATE);
        // Every query below filters on this value, so it must be read before the database is
        // opened and queried.
        this.cubeType = prefs.getString("ScrambleType", "3x3x3");

        //creating database object
        DatabaseObject = new Sql_database(this);
        DatabaseObject.open("times_database");

        // Runs after the database is opened because every text it fills comes from a query.
        settingTexts();

        //generating series of points (solve number, whole seconds)
        List<Integer> l = DatabaseObject.getStatsDataByQuery("SELECT time, cube, scramble, date, _id FROM timesTABLE WHERE cube ='" + cubeType + "' ORDER BY _id ASC");

        DataPoint[] serie;
        // An empty result still gets one point at (0, 0) so the graph always has at least one
        // point to draw.
        if (l.size() > 0) {
            serie = new DataPoint[l.size()];
            for (int i  = 0 ; i < serie.length; i++){
                // Integer division keeps whole seconds only, so 12345 ms becomes 12. The X value
                // starts at 1, so the first solve is solve 1.
                serie[i] = new DataPoint(i+1, l.get(i)/1000);
            }
        }
        else {
            serie = new DataPoint[]{ new DataPoint(0, 0)};
        }

        GraphView graph = (GraphView) findViewById(R.id.graph);
        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(serie);

        series.setColor(Color.parseColor("#F30036"));
        graph.addSeries(series);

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
        // The X range runs from solve 1 to the number of points, matching the indexes given to the
        // points; with no solves the placeholder keeps it at 1 to 1.
        graph.getViewport().setMaxX(serie.length);

        //Set manual Y bounds
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0);
        // Leaves 10% of headroom above the slowest solve, in seconds. For example, 20000 ms gives
        // 20000 * 1.1 / 1000 = 22.0.
        double d = DatabaseObject.getTimeByQuery("SELECT MAX(time) FROM timesTABLE WHERE cube='" + cubeType + "'") * 1.1 / 1000;
        // Rounded to a whole second here; the full graph keeps the unrounded value.
        graph.getViewport().setMaxY(Math.round(d));

        // Applied last so the label and grid colours set above are used.
        graph.getGridLabelRenderer().reloadStyles();
    }

    /**
     * Fills every statistic field. Each one shows "- - - - -" when too few solves of this cube
     * exist.
     */
    private void settingTexts() {

        TextView cubetype = (TextView)findViewById(R.id.cubeTypeTitle);
        TextView avg5v = (TextView)findViewById(R.id.avg5V);
        TextView avg10v = (TextView)findViewById(R.id.avg10V);
        TextView avg12v = (TextView)findViewById(R.id.avg12V);
        TextView avg100v = (TextView)findViewById(R.id.avg100V);
        TextView avg1000v = (TextView)findViewById(R.id.avg1000V);
        TextView avgAllv = (TextView)findViewById(R.id.avgLifeTime);
        TextView bestv = (TextView)findViewById(R.id.bestV);
        TextView worstv = (TextView)findViewById(R.id.worstV);

        cubetype.setText("Statistics of " + cubeType);
        bestv.setText(getBESTtime());
        avg5v.setText(getAVGtime(5));
        avg10v.setText(getAVGtime(10));
        avg12v.setText(getAVGtime(12));
        avg100v.setText(getAVGtime(100));
        avg1000v.setText(getAVGtime(1000));
        avgAllv.setText(getAVGall());
        worstv.setText(getWORSTtime());
    }

    /**
     * Averages only the newest amount solves, newest meaning highest _id. With 7 solves and amount
     * 5, the two oldest are left out. With fewer than amount solves, it shows the placeholder
     * instead of a shorter average.
     */
    private String getAVGtime(int amount) {
        // if current cube has at least the amount of data saved then calc the avg of the latest solves filtered by the cube and return it as string
        String returnvalue;

        if (DatabaseObject.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE cube='" + cubeType + "'") >= amount) {
            // The LIMIT has to sit in the inner select, so AVG sees only the newest rows and not
            // the whole table.
            returnvalue = Tools.MsToSec(DatabaseObject.getTimeByQuery("SELECT AVG(items.time) FROM (SELECT time FROM timesTABLE WHERE cube='" + cubeType + "' ORDER BY _id DESC LIMIT " + amount + ") items"));
            return returnvalue;
        } else {
            returnvalue = "- - - - -";
        }

        return returnvalue;
    }

    private String getAVGall() {
        // if current cube has any data saved then calc the avg filtered by the cube and return it as string

        String returnvalue;

        // One saved solve is enough for the lifetime average, worst time and best time.
        if (DatabaseObject.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE cube='" + cubeType + "'") >= 1) {
            returnvalue = Tools.MsToSec(DatabaseObject.getTimeByQuery("SELECT AVG(items.time) FROM (SELECT time FROM timesTABLE WHERE cube='" + cubeType + "') items"));
            return returnvalue;
        } else {
            returnvalue = "- - - - -";
        }

        return returnvalue;
    }

    private String getWORSTtime() {
        //if current cube has any data saved then calc the worst time filtered by the cube and return it as string
        String returnvalue;

        if (DatabaseObject.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE cube='" + cubeType + "'") >= 1) {
            returnvalue = Tools.MsToSec(DatabaseObject.getTimeByQuery("SELECT MAX(time) FROM timesTABLE WHERE cube='" + cubeType + "'"));
            return returnvalue;
        } else {
            returnvalue = "- - - - -";
        }

        return returnvalue;
    }

    private String getBESTtime() {
        //if current cube has any data saved then calc the best time filtered by the cube and return it as string
        String returnvalue;

        if (DatabaseObject.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE cube='" + cubeType + "'") >= 1) {
            returnvalue = Tools.MsToSec(DatabaseObject.getTimeByQuery("SELECT MIN(time) FROM timesTABLE WHERE cube='" + cubeType + "'"));
            return returnvalue;
        } else {
            returnvalue = "- - - - -";
        }

        return returnvalue;
    }

    /**
     * Click handler, bound from the layout's graph button, that opens the larger graph.
     */
    public void openFULLGraph(View v){
        Intent open_full_graph = new Intent(Stats.this, Stats_Full_Graph.class);
        startActivity(open_full_graph);
    }

    /**
     * Closes only this screen and returns to the one that opened it.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
}
