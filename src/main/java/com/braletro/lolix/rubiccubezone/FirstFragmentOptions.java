/*
 * Edits the options kept in the "MyPrefsOptions" preferences, which Duel_Table also reads for its
 * date format. onCreate takes the hosting activity and one shared editor. onCreateView picks a
 * layout by orientation and hands each control to a set-up method that loads its stored value and
 * attaches a listener writing changes back. Spinners, check boxes and the round field save as they
 * change, while the inspection time is written only in onPause. Because onCreateView uses the
 * preferences and editor set in onCreate, onCreate must run before the view is built.
 */
package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class FirstFragmentOptions extends Fragment {

    /**
     * The hosting activity, taken in onCreate; the set-up methods use it for adapters, fonts, the
     * input filter and system services.
     */
    private Context context;
    private SharedPreferences sharedpreferences;
    /**
     * One editor shared by every listener and by onPause; commit writes at once and blocks, while
     * apply writes in the background.
     */
    private SharedPreferences.Editor prefEditor;

    private NumberPicker numberPicker;
    private int pickedNumber;

    private Spinner spinnerFont;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = getActivity();
        sharedpreferences = context.getSharedPreferences(Tools.MyPREFERENCES, Context.MODE_PRIVATE);
        prefEditor = sharedpreferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View v;

        // Pick the layout for the current orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            v = inflater.inflate(R.layout.first_fragment, container, false);
        } else {
            v = inflater.inflate(R.layout.first_fragment_landscape, container, false);
        }

        Spinner spinnerDate = (Spinner) v.findViewById(R.id.spinnerDate);
        spinnerFont = (Spinner) v.findViewById(R.id.spinnerFont);
        Spinner spinnerScramble = (Spinner) v.findViewById(R.id.spinnerScramble);
        setSpinners(spinnerDate, spinnerFont, spinnerScramble);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        CheckBox hideCB = (CheckBox) v.findViewById(R.id.hideCB);
        setCheckBox(checkBox, hideCB);


        numberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
        setNumberPicker(numberPicker);

        EditText et = (EditText) v.findViewById(R.id.editTextRound);
        setEditText(et);

        // The stored font is applied to spinnerFont in a message posted to the main looper, so it
        // runs only after this method has returned the view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Tools.overrideFonts(context, spinnerFont, sharedpreferences.getString("FontStyle", "DroidSans"));
            }
        });

        return v;
    }

    /**
     * Stores the text under "msg" in the arguments; using setArguments on a no-argument instance
     * lets the system rebuild the fragment with the same arguments.
     */
    public static FirstFragmentOptions newInstance(String text) {
        FirstFragmentOptions f = new FirstFragmentOptions();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    /**
     * Fills three spinners from fixed lists and preselects each stored value. Only after that does
     * it attach listeners that write the picked item back under DateFormat, FontStyle or
     * ScrambleType.
     */
    private void setSpinners(Spinner spinnerDate, final Spinner spinnerFont, Spinner spinnerScramble) {

        // Duel_Table.saveData passes these entries straight to SimpleDateFormat, so each must stay
        // a valid pattern.
        final List<String> categoriesDate = new ArrayList<>();
        categoriesDate.add("dd-MM-yyyy");
        categoriesDate.add("yyyy-MM-dd");
        categoriesDate.add("MM-dd-yyyy");

        // The picked name is stored as is and handed to Tools.overrideFonts; the default when
        // nothing is stored is DroidSans.
        final List<String> categoriesFont = new ArrayList<>();
        categoriesFont.add("Larabiefont");
        categoriesFont.add("Trypewriter");
        categoriesFont.add("DroidSans");
        categoriesFont.add("Unispace");
        categoriesFont.add("Clock");

        // The picked label is stored under ScrambleType exactly as listed; the default is "3x3x3".
        final List<String> categoriesScramble = new ArrayList<>();
        categoriesScramble.add("2x2x2");
        categoriesScramble.add("3x3x3");
        categoriesScramble.add("3x3x3 OH");
        categoriesScramble.add("3x3x3 FM");
        categoriesScramble.add("3x3x3 BF");
        categoriesScramble.add("4x4x4");
        categoriesScramble.add("4x4x4 BF");
        categoriesScramble.add("5x5x5");
        categoriesScramble.add("5x5x5 BF");
        categoriesScramble.add("6x6x6");
        categoriesScramble.add("7x7x7");
        categoriesScramble.add("Skewb");
        categoriesScramble.add("Megaminx");
        categoriesScramble.add("Pyramix");
        categoriesScramble.add("Square-1");

        // Each adapter wraps its own list, so a spinner position is also an index into that list,
        // which the listeners rely on in get(position).
        ArrayAdapter<String> dataAdapterDate = new ArrayAdapter<>(context, R.layout.spinner_item, categoriesDate);
        ArrayAdapter<String> dataAdapterFont = new ArrayAdapter<>(context, R.layout.spinner_item, categoriesFont);
        ArrayAdapter<String> dataAdapterScramble = new ArrayAdapter<>(context, R.layout.spinner_item, categoriesScramble);

        dataAdapterDate.setDropDownViewResource(R.layout.spinner_dropdown_item);
        dataAdapterFont.setDropDownViewResource(R.layout.spinner_dropdown_item);
        dataAdapterScramble.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerDate.setAdapter(dataAdapterDate);
        spinnerFont.setAdapter(dataAdapterFont);
        spinnerScramble.setAdapter(dataAdapterScramble);

        final String currentDateFormat = sharedpreferences.getString("DateFormat", "dd-MM-yyyy");
        String currentFont = sharedpreferences.getString("FontStyle", "DroidSans");
        String currentScramble = sharedpreferences.getString("ScrambleType", "3x3x3");

        // A linear search selects the stored value, e.g. a stored "MM-dd-yyyy" selects index 2. If
        // the stored text matches no entry, the spinner stays at position 0 and nothing is written
        // until the user picks.
        for (int i = 0; i < spinnerDate.getCount(); i++) {
            if (currentDateFormat.equals(spinnerDate.getItemAtPosition(i).toString())) {
                spinnerDate.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < spinnerFont.getCount(); i++) {
            if (currentFont.equals(spinnerFont.getItemAtPosition(i).toString())) {
                spinnerFont.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < spinnerScramble.getCount(); i++) {
            if (currentScramble.equals(spinnerScramble.getItemAtPosition(i).toString())) {
                spinnerScramble.setSelection(i);
                break;
            }
        }

        //Add listener without notify on change
        spinnerDate.post(new Runnable() {

            public void run() {
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Reads from the same list the adapter shows, so the stored text is
                        // exactly the item label.
                        prefEditor.putString("DateFormat", categoriesDate.get(position));
                        prefEditor.commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
            }
        });

        //Add listener without notify on change
        spinnerFont.post(new Runnable() {

            public void run() {
                spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // After committing, it reads the font back from preferences and re-applies
                        // it, so spinnerFont shows the new face at once.
                        prefEditor.putString("FontStyle", categoriesFont.get(position));
                        prefEditor.commit();

                        Tools.overrideFonts(context, spinnerFont, sharedpreferences.getString("FontStyle", "DroidSans"));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
            }
        });

        //Add listener without notify on change
        spinnerScramble.post(new Runnable() {

            public void run() {
                spinnerScramble.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        prefEditor.putString("ScrambleType", categoriesScramble.get(position));
                        prefEditor.commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
            }
        });
    }

    /**
     * The boxes load their stored state, with AnimationState defaulting to true and HideTimerState
     * to false. Each change is committed at once with the box's new value.
     */
    private void setCheckBox(CheckBox checkBox, CheckBox hideCheckBox) {
        checkBox.setChecked(sharedpreferences.getBoolean("AnimationState", true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    prefEditor.putBoolean("AnimationState", true);
                    prefEditor.commit();
                } else {
                    prefEditor.putBoolean("AnimationState", false);
                    prefEditor.commit();
                }
            }
        });

        hideCheckBox.setChecked(sharedpreferences.getBoolean("HideTimerState", false));
        hideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    prefEditor.putBoolean("HideTimerState", true);
                    prefEditor.commit();
                } else {
                    prefEditor.putBoolean("HideTimerState", false);
                    prefEditor.commit();
                }
            }
        });

    }

    /**
     * The wheel offers 0 to 59 through an explicit label array whose index equals the value; the
     * stored InspectionTime, default 0, is preselected.
     */
    private void setNumberPicker(NumberPicker numberPicker) {
        String[] weelValues = new String[60];
        for (int i = 0; i < weelValues.length; i++)
            weelValues[i] = String.valueOf(i);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(59);
        numberPicker.setDisplayedValues(weelValues);
        numberPicker.setValue(sharedpreferences.
                getInt("InspectionTime", 0));
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wrapping lets the wheel pass from 59 to 0 and back.
        numberPicker.setWrapSelectorWheel(true);

        setNumberPickerDividerColor(numberPicker);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedNumber = newVal;
            }
        });
    }

    /**
     * The round field starts from RoundCounter, default 5, and typed input passes through
     * InputFilterMinMax before the watcher sees it.
     */
    private void setEditText(final EditText et) {
        et.setText(String.valueOf(sharedpreferences.getInt("RoundCounter", 5)));
        et.setFilters(new InputFilter[]{new InputFilterMinMax(context)});
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field keeps the last stored count; any
                // other text is parsed and applied.
                if (!s.toString().equals("")) {
                    prefEditor.putInt("RoundCounter", Integer.parseInt(s.toString()));
                    prefEditor.apply();
                }
            }
        });

        //Hide keyboard when pressing "enter"
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the Enter key-down it hides the keyboard, refills an empty field with "5",
                // which the watcher then stores, and clears focus.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    String userInput = et.getText().toString();
                    if (TextUtils.isEmpty(userInput)) {
                        et.setText("5");
                    }
                    et.clearFocus();
                }
                // Returning false lets the field's default key handling run as well.
                return false;
            }
        });
    }

    /**
     * Looks up NumberPicker's declared field named mSelectionDivider by reflection and sets it to
     * R.drawable.transparent_divider for this picker. If no field has that name, the loop ends
     * with no change; errors while setting are only printed.
     */
    private void setNumberPickerDividerColor(NumberPicker picker) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, getResources().getDrawable(R.drawable.transparent_divider));
                } catch (IllegalArgumentException | Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Field names within one class are unique, so the search stops at the first match.
                break;
            }
        }
    }

    /**
     * Picker changes are saved only here, when the fragment pauses, from the wheel's current
     * value. Any edits still pending in the shared editor go out in the same apply.
     */
    public void onPause() {
        super.onPause();
        // Save the chosen inspection time
        prefEditor.putInt("InspectionTime", numberPicker.getValue());

        // Commit to storage
        prefEditor.apply();
    }
}
