/*
 * Shared static helpers and process-wide flags used across the app's screens. MsToSec turns a
 * millisecond count into a minutes:seconds.millis display string, and overrideFonts walks a view
 * tree to apply a font asset to every text view. sendString frames text as a tagged UTF-8 packet
 * and writes it to the connection service held by Timer_main, but only while that service reports
 * a connected state. The public static fields are mutable and shared, so any screen that changes
 * them affects every other reader.
 */
package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class Tools {

    public static final String MyPREFERENCES = "MyPrefsOptions" ;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;

    public static boolean filterCubes = true;
    public static boolean filterCubesDuel = true;

    public static boolean reset_NOT_Initiated = true;

    public static final int TIME_INTERVAL = 2000;

    public static ArrayList<String> opTIMES = new ArrayList<String>();

    /**
     * The absolute value is used, so a negative input formats like its positive counterpart.
     * Minutes are not padded or capped at hours; for example, 75250 gives 75 seconds, which
     * becomes 1 minute and 15 seconds with 250 millis, producing "1:15.250".
     */
    public static String MsToSec(long given_mili){
        long absTime = Math.abs(given_mili);
        int seconds = (int) (absTime / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int milis = (int) (absTime % 1000);

        String min = minutes +":";
        String sec = (String.format("%02d", seconds));
        String msec = (String.format("%03d", milis));
        return min + sec + "." + msec;
    }

    /**
     * Depth-first recursion. Each call has its own try block, so a failed font load on one text
     * view is logged and its siblings are still processed.
     */
    public static void overrideFonts(final Context context, final View v, String sourceFont) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    Tools.overrideFonts(context, child, sourceFont);
                }
            } else if (v instanceof TextView ) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), sourceFont + ".ttf"));
            }
        } catch (Exception e) {
            Log.d("Tools","Error");
        }
    }

    /**
     * When the state is anything other than connected, the string is dropped silently with no
     * error or queueing.
     */
    public static void sendString(String str){
        if(Timer_main.connectService.getState() == ConnectionLogic.STATE_CONNECTED){
            byte[] send = str.getBytes(Charset.forName("UTF-8"));
            // One extra byte is allocated for the leading tag, so the buffer is exactly full and
            // array() returns only tag plus payload.
            ByteBuffer bBuf = ByteBuffer.allocate(send.length+1);
            // Tag 2 marks a text packet; it must stay first so the receiver can tell the message
            // kind before the UTF-8 payload.
            bBuf.put((byte) 2);
            bBuf.put(send);

            Timer_main.connectService.write(bBuf.array());
        }

    }


}
