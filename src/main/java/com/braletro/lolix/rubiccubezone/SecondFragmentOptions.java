/*
 * Shows either saved solve times or duel results in one list, chosen by the name given to
 * newInstance. Every reload or cube filter builds a new adapter from a database query. onCreate
 * opens the database before onCreateView fills the list. Each reload sets a Tools flag: true for
 * the full list, false for a filtered one.
 */
package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SecondFragmentOptions extends Fragment
{

    public ListView listView;
    private MyAdapter adapterGeneral;
    private Sql_database DatabaseObject;
    private Context context;
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        createObjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The fragment must be created through newInstance, or getArguments is null. Any name
        // other than the first instance shows duel data.
        String fragmentARGS = getArguments().getString("FragmentInstanceName");

        v = inflater.inflate(R.layout.second_fragment, container, false);
        listView = (ListView)v.findViewById(R.id.times_listView);

        if (fragmentARGS.equals("SecondFragment, Instance 1"))
        {
            updateGeneralAdapter();
        }
        else
        {
            updateDuelAdapter();
        }

        return v;
    }

    public static SecondFragmentOptions newInstance(String text) {
        SecondFragmentOptions fragment = new SecondFragmentOptions();
        Bundle args = new Bundle();
        args.putString("FragmentInstanceName", text);
        fragment.setArguments(args);
        return fragment;
    }

    private void createObjects()
    {
        // Runs from onCreate, after the fragment is attached, so getActivity returns the host.
        context = getActivity();
        DatabaseObject = new Sql_database(context);
        DatabaseObject.open("times_database");
    }

    public void updateGeneralAdapter()
    {
        // The query's column order must match what getDataByQuery reads: time, cube, scramble,
        // date, _id. Newest rows come first.
        adapterGeneral = new MyAdapter(context,
                DatabaseObject.getDataByQuery(
                "SELECT time, cube, scramble, date, _id FROM timesTABLE ORDER BY _id DESC"), 1);
        adapterGeneral.setFragment(this);
        listView.setAdapter(adapterGeneral);
        Tools.filterCubes = true;
    }

    public void updateDuelAdapter()
    {
        // The column order must match getDataByQueryDuel: score, devicesNames, cube, date, _id.
        adapterGeneral = new MyAdapter(context,
                DatabaseObject.getDataByQueryDuel(
                "SELECT score, devicesNames, cube, date, _id FROM duelTABLE ORDER BY _id DESC"), 2);
        adapterGeneral.setFragment(this);
        listView.setAdapter(adapterGeneral);
        Tools.filterCubesDuel = true;
    }

    public void filterGeneralAdapter(String cubeType)
    {
        // Single quotes in the cube name are doubled, so a'b becomes 'a''b' and stays one SQL
        // literal.
        adapterGeneral = new MyAdapter(context,
                DatabaseObject.getDataByQuery(
                "SELECT time, cube, scramble, date, _id FROM timesTABLE WHERE cube ='"
                + String.valueOf(cubeType).replace("'", "''") + "' ORDER BY _id DESC"), 1);
        adapterGeneral.setFragment(this);
        listView.setAdapter(adapterGeneral);
        Tools.filterCubes = false;
    }

    public void filterDuelAdapter(String cubeType)
    {
        adapterGeneral = new MyAdapter(context,
                DatabaseObject.getDataByQueryDuel(
                "SELECT score, devicesNames, cube, date, _id FROM duelTABLE WHERE cube ='"
                + String.valueOf(cubeType).replace("'", "''") + "' ORDER BY _id DESC"), 2);
        adapterGeneral.setFragment(this);
        listView.setAdapter(adapterGeneral);
        Tools.filterCubesDuel = false;
    }

}
