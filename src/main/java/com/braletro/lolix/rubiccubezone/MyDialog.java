/*
 * Confirmation dialog for erasing records. The caller supplies the owning fragment and the cube
 * type through the setters before showing it, and the cube type is kept across recreation through
 * the saved state. A checkbox switches the text between the per-cube question and a warning about
 * erasing everything. Yes opens the database and either empties both tables or deletes only that
 * cube type's records, then refreshes the fragment's lists and closes. No just closes.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class MyDialog extends DialogFragment {
    private String cubeType;
    private SecondFragmentOptions secFragmentObject;

    public void setFragment(SecondFragmentOptions secFragment){
        secFragmentObject=secFragment;
    }
    public void setCubeType(String cubeTypeFiltered){
        cubeType=cubeTypeFiltered;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system recreates, as on a rotation, gets no setters: the cube type comes
        // from its saved state and Options hands it the new fragment.
        if (savedInstanceState != null) {
            cubeType = savedInstanceState.getString("cubeType");
        }

        // Only constructed here; it is opened in the Yes handler, right before use.
        final Sql_database DatabaseObject = new Sql_database(getActivity()); // need for clear database/table if filter chosen

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(dialogView);

        final TextView dialogText = (TextView)dialogView.findViewById(R.id.dialogQuestion);
        // The cube type is inserted into HTML so that it shows bold and coloured inside the
        // question.
        dialogText.setText(Html.fromHtml("Erasing all <font color=#F30036><b>"+cubeType+"</b></font> cube records"));
        final TextView warningText = (TextView) dialogView.findViewById(R.id.wariningText);

        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.deleteALLcb);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // The two texts never show together: checked shows only the warning, unchecked
                 // only the question.
                 if (isChecked) {
                     warningText.setVisibility(View.VISIBLE);
                     dialogText.setVisibility(View.GONE);
                 } else {
                     warningText.setVisibility(View.GONE);
                     dialogText.setVisibility(View.VISIBLE);
                 }
            }
        });
        dialogView.findViewById(R.id.dialog_YES).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatabaseObject.open("times_database");

                // The checkbox state is read at click time, not when it was toggled.
                if (checkBox.isChecked()) { // if erasing whole database chosen, clean/delete whole tables
                    DatabaseObject.cleanTable("timesTABLE");
                    DatabaseObject.cleanTable("duelTABLE");
                    // The duel list is refreshed only in this branch.
                    secFragmentObject.updateDuelAdapter();
                }else
                {
                  DatabaseObject.deleteSelectedTimesDialog(cubeType);
                }

                // The general list is refreshed in both branches, since both change timesTABLE.
                secFragmentObject.updateGeneralAdapter();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialog_NO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateDialog reads back, so a recreated dialog keeps
        // naming the right cube type.
        outState.putString("cubeType", cubeType);
    }

}
